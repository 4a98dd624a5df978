/*
 * Walks from the title into the mission list and its briefing, then starts the mission. The
 * briefing lines are joined and must contain the first mission's dialog string and both of its
 * other strings. Key 53, which is Canvas.KEY_NUM5, is pressed under the lock so that the level
 * fields are read before the game thread moves on.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionScreenTest {

    @Test
    public void startOpensTheMissionsThenTheBriefingAndFiveStartsIt() {
        Game.start();
        Game.press(-5);
        // Mission screens need otherStrings, which may not be loaded yet when the key returns, so
        // the test waits for them.
        Game.waitFor(() -> GameResources.otherStrings != null);
        assertEquals(3, GameState.screenId);
        assertEquals(0, GameState.screenStep);
        Game.paint();
        Game.press(-5);
        assertEquals(2, GameState.screenStep);
        Game.paint();
        // The subsections are joined into one string, so a string that runs across a line break
        // still matches.
        String page = "";
        for (int i = 0; i < GameResources.subsectionCount; i++) {
            page += GameResources.subsectionLines[i];
        }
        assertTrue(page.contains(GameResources.dialogStrings[GameResources.missionInfoA[0][0]]));
        assertTrue(page.contains(GameResources.otherStrings[GameResources.missionInfoB[0][0]]));
        assertTrue(page.contains(GameResources.otherStrings[GameResources.missionInfoC[0][0]]));
        synchronized (StartGame.gameCanvas) {
            StartGame.gameCanvas.keyPressed(53);
            assertTrue(Level.freshStart);
            assertEquals(0, Level.levelId);
            assertEquals(4, GameState.screenId);
        }
    }
}
