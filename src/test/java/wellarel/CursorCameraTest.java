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
            assertEquals(1, GameState.pauseMode);
            early = cursor.posX - start;
        }
        Game.ticks(6);
        int later = cursor.posX - start;
        assertTrue(early > 0 && later - early > early);
        Game.waitFor(() -> GameState.cameraX > cameraX);
        canvas.keyReleased(104);
        assertEquals(0, GameState.pauseMode);
        assertTrue(cursor.posX <= GameState.cameraX + GameResources.screenWidth);
    }

    @Test
    public void theCursorLookChangesOverAWallFloorAndAnItem() {
        Game.play();
        int wallX = ((GameResources.mapTiles[0].length >> 1) << 4) + 8;
        int wallY = ((GameResources.mapTiles.length >> 1) - 2 << 4) + 8;
        Game.aim(wallX, wallY);
        Game.ticks(2);
        assertEquals(3, GameState.cursor.cursorState);
        Game.aim(wallX, wallY + 40);
        Game.ticks(2);
        assertEquals(2, GameState.cursor.cursorState);
        Trigger item = GameState.items[0];
        Game.aim(item.posX, item.posY);
        Game.ticks(2);
        assertEquals(4, GameState.cursor.cursorState);
    }
}
