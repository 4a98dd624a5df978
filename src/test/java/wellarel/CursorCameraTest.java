/*
 * Holds the right key, code 104 in the default binds. The cursor must cover more ground in the
 * next six ticks than in the first two, and the view must scroll right. Releasing clears the held
 * flag and leaves the cursor inside the view.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CursorCameraTest {

    @Test
    public void aHeldKeySpeedsTheCursorUpAndTheViewScrollsAtTheEdge() {
        Game.play();
        GameState canvas = StartGame.gameCanvas;
        CursorController cursor = GameState.cursor;
        int cameraX = GameState.cameraX;
        int start = cursor.posX;
        canvas.keyPressed(104);
        Game.ticks(2);
        int early;
        synchronized (canvas) {
            assertEquals(1, GameState.keyHeld);
            early = cursor.posX - start;
        }
        Game.ticks(6);
        int later = cursor.posX - start;
        assertTrue(early > 0 && later - early > early);
        Game.waitFor(() -> GameState.cameraX > cameraX);
        canvas.keyReleased(104);
        assertEquals(0, GameState.keyHeld);
        assertTrue(cursor.posX <= GameState.cameraX + GameResources.screenWidth);
    }
}
