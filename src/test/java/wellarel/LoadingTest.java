/*
 * Starts a game and, under the canvas lock, checks the state that loading a screen builds. The
 * collision grid is indexed by column then row, and must have a wall at the left edge and open
 * floor at the centre. The path heap is sized from the grid. The player and cursor must stand at
 * the centre tile, and one NPC or item is active per record in the loaded data.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoadingTest {

    /**
     * Counts the units whose isActive() returns true, so the totals can be compared with the
     * number of records.
     */
    private static int active(Cartoon[] units) {
        int n = 0;
        for (int i = 0; i < units.length; i++) {
            n += units[i].isActive() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loadingBuildsTheGridSpawnsTheScreenAndPlacesThePlayerAtItsCentre() {
        Game.play();
        synchronized (StartGame.gameCanvas) {
            int w = GameResources.mapTiles[0].length;
            int h = GameResources.mapTiles.length;
            assertEquals(w, GameResources.collisionGrid.length);
            assertEquals(h, GameResources.collisionGrid[0].length);
            // Column 0 at the middle row is the left edge, which must be a wall (1). The centre
            // cell must be open (0).
            assertEquals(1, GameResources.collisionGrid[0][h / 2]);
            assertEquals(0, GameResources.collisionGrid[w / 2][h / 2]);
            // Two more slots than there are grid cells.
            assertEquals(w * h + 2, GameResources.openHeap.length);
            // The centre tile index is turned into pixels, at 16 per tile, plus 8 to reach the
            // tile's middle. For example, w = 30 gives (15 << 4) + 8 = 248.
            assertEquals(((w >> 1) << 4) + 8, GameState.player.posX);
            assertEquals(((h >> 1) << 4) + 8, GameState.player.posY);
            assertEquals(GameState.player.posX, GameState.cursor.posX);
            assertEquals(GameResources.npcData.length / 5, active(GameState.npcs));
            assertEquals(GameResources.remoraData.length / 4, active(GameState.items));
            assertNotNull(Game.actor(99));
            assertNotNull(GameResources.images[0]);
        }
    }
}
