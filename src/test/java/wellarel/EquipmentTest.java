/*
 * Picks equipment from the panel that the '0' key opens. Equipment 3 spends its stock and hides
 * the player, so no hit test finds him within 100 pixels. Equipment 4 spends its stock and sets
 * his move speed to 6.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EquipmentTest {


    @Test
    public void theHideDrugHidesThePlayerAndTheSpeedDrugSpeedsHimUp() {
        Game.play();
        Player player = GameState.player;
        Game.press(Canvas.KEY_NUM0);
        assertTrue(Panel.panel);
        Game.paint();
        // Two presses of -2, the down key in aim's steering, then the centre key choose equipment
        // 3 and close the panel.
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        assertFalse(Panel.panel);
        assertEquals(3, player.equipment);
        assertEquals(0, player.inventory[3]);
        Game.ticks(2);
        assertTrue(GameState.resources.hidden);
        assertFalse(GameState.hitTest(player.getBounds().clone(), player.posX, player.posY, 100));
        Game.paint();

        Game.press(Canvas.KEY_NUM0);
        Game.press(-2);
        Game.press(-5);
        assertEquals(4, player.equipment);
        Game.ticks(2);
        assertEquals(6, player.moveSpeed);
        assertEquals(0, player.inventory[4]);
        Game.paint();
    }
}
