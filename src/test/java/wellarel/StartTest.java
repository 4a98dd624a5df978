/*
 * Checks that the game starts at the menu (screen 1) and that pressing -2 changes the drawn menu.
 * Also checks that pausing and resuming the MIDlet keeps the same canvas object and leaves the
 * screen at 1.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheLogosAndReachesTheMenuWhoseChoiceMoves() {
        Game.start();
        assertEquals(1, GameState.screenId);
        int[] menu = Game.paint();
        Game.press(-2);
        int[] moved = Game.paint();
        // Any one changed pixel shows that the selection moved.
        boolean changed = false;
        for (int i = 0; i < menu.length; i++) {
            changed |= menu[i] != moved[i];
        }
        assertTrue(changed);
    }

    @Test
    public void pausingAndResumingTheMidletKeepsTheSameCanvasAndScreen() {
        // Game.start returns the canvas, which after the resume must be the very same object.
        GameState canvas = Game.start();
        StartGame.instance.pauseApp();
        StartGame.instance.startApp();
        assertEquals(canvas, StartGame.gameCanvas);
        assertEquals(1, GameState.screenId);
    }
}
