/*
 * Saves during play on world 1, ends back at the menu, and continues. After continuing, the stage,
 * the player's spot and the felled first soldier must match the save, while the second soldier
 * still acts. With -6, KEY_NUM5 must open screen 5 with no message, both before the save and again
 * after continuing.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveContinueTest {

    @Test
    public void saveEndAndContinuePutThePlayerBackWithTheFelledSoldierStillGone() {
        Game.play();
        Game.world(1);
        Game.press(-6);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(5, GameState.screenId);
        assertNull(GameState.message);
        Enemy2 patrol = GameState.enemies[0];
        // Commands the player against the first soldier until it stops acting, then waits for the
        // player to stand still in state 2. That spot is what the save must restore.
        Game.commandUntil(patrol, () -> !patrol.isActing());
        Game.waitFor(() -> GameState.player.moveState == 0 && GameState.player.state == 2);
        int x = GameState.player.posX;
        int y = GameState.player.posY;

        // -6 opens screen 6. From there, -5 brings up a screen whose drawing uses 0xFFF000, and
        // four presses of -2 then -5 lead back to screen 1.
        Game.press(-6);
        assertEquals(6, GameState.screenId);
        Game.press(-5);
        assertTrue(Game.shows(Game.paint(), 0xFFF000));
        for (int i = 0; i < 4; i++) {
            Game.press(-2);
        }
        Game.press(-5);
        assertEquals(1, GameState.screenId);

        // On the menu, one step down and -5 continue the saved game, which must be stage 13.
        Game.press(-2);
        Game.press(-5);
        Game.inPlay();
        assertEquals(13, GameState.stageId);
        assertEquals(x, GameState.player.posX);
        assertEquals(y, GameState.player.posY);
        assertFalse(GameState.enemies[0].isActing());
        assertTrue(GameState.enemies[1].isActing());
        // The same key path used before the save must again reach screen 5 without a message.
        Game.press(-6);
        Game.press(-5);
        Game.press(-2);
        Game.press(-5);
        assertEquals(5, GameState.screenId);
        assertNull(GameState.message);
    }
}
