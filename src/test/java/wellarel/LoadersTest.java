/*
 * Checks that the resource loaders in GameResources read data whose sizes match the offset tables
 * stored in its private fields. For each of 65 screens, each data array's length must equal the
 * count worked out from that screen's offsets, and must be a whole multiple of its record size. It
 * then loads every tile group of all six worlds and checks the grid sizes. Last, it loads the
 * picture and mission tables and checks that each mission's string indices lead to non-empty text.
 * The whole check runs while holding the canvas lock.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class LoadersTest {

    /**
     * Reads a private static int array from GameResources by reflection, so the test can see the
     * offset tables without any accessor.
     */
    private static int[] offsets(String name) throws Exception {
        Field field = GameResources.class.getDeclaredField(name);
        field.setAccessible(true);
        return (int[]) field.get(null);
    }

    /**
     * Takes the gap between this screen's offset and the next, subtracts a header of head units
     * and halves the rest. For example, offsets 10 and 30 with head 4 give (30 - 10 - 4) / 2 = 8.
     */
    private static int implied(int[] offsets, int screen, int head) {
        return (offsets[screen + 1] - offsets[screen] - head) / 2;
    }

    @Test
    public void everyLoaderReadsEveryScreenWithTheCountsItsOffsetsImply() throws Exception {
        Game.start();
        // Holding the canvas lock keeps the game thread from changing the shared static arrays
        // between a load and its assertions.
        synchronized (StartGame.gameCanvas) {
            GameResources res = GameState.resources;
            for (int screen = 0; screen < 65; screen++) {
                res.loadEnemyData(screen);
                res.loadNpcData(screen);
                res.loadRemoraData(screen);
                res.loadTrapData(screen);
                res.loadDoorData(screen);
                assertEquals(implied(offsets("enemyOffsets"), screen, 4), GameResources.enemyData.length);
                assertEquals(implied(offsets("npcOffsets"), screen, 4), GameResources.npcData.length);
                assertEquals(implied(offsets("remoraOffsets"), screen, 4), GameResources.remoraData.length);
                assertEquals(implied(offsets("trapOffsets"), screen, 2), GameResources.trapData.length);
                assertEquals(implied(offsets("doorOffsets"), screen, 4), GameResources.doorData.length);
                // Array lengths are never negative, so their remainders are not either. The sum is
                // therefore zero only when each length is a whole multiple of its record size: 8,
                // 5, 4, 6 and 9.
                assertEquals(0, GameResources.enemyData.length % 8 + GameResources.npcData.length % 5
                        + GameResources.remoraData.length % 4 + GameResources.trapData.length % 6
                        + GameResources.doorData.length % 9);
            }
            for (byte world = 0; world < 6; world++) {
                // The map loader reads the world from stageIndex, so it is set before each group
                // of loads.
                GameState.stageIndex = world;
                for (int slot = 0; slot < GameResources.tileGroups[world].length; slot++) {
                    // Clearing both arrays first makes sure each assertion checks data from this
                    // load, not data left from the last one.
                    GameResources.mapTiles = null;
                    GameResources.mapExtras = null;
                    GameResources.loadMapImage(GameResources.tileGroups[world][slot]);
                    res.loadMapData();
                    assertTrue(GameResources.mapTiles.length >= 15 && GameResources.mapTiles[0].length >= 15);
                    assertTrue(GameResources.mapExtras.length > 0);
                }
            }
            GameState.stageIndex = 0;
            res.loadPicInfo();
            // Expected number of sequences in each of the six picture sheets, in sheet order.
            int[] sequences = {6, 48, 16, 16, 20, 8};
            for (int sheet = 0; sheet < sequences.length; sheet++) {
                assertEquals(sequences[sheet], GameResources.picInfoData[sheet].length);
            }
            assertTrue(GameResources.picFrames[4].length >= 200);
            res.loadMissionInfo();
            res.loadDialogStrings();
            res.loadOtherStrings();
            assertEquals(6, GameResources.missionInfoA.length);
            // Each mission's dialog indices and its first B and C indices must point at non-empty
            // strings.
            for (int m = 0; m < 6; m++) {
                for (int i = 0; i < GameResources.missionInfoA[m].length; i++) {
                    assertTrue(GameResources.dialogStrings[GameResources.missionInfoA[m][i]].length() > 0);
                }
                assertTrue(GameResources.otherStrings[GameResources.missionInfoB[m][0]].length() > 0);
                assertTrue(GameResources.otherStrings[GameResources.missionInfoC[m][0]].length() > 0);
            }
        }
    }
}
