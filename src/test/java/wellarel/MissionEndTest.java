/*
 * Plays a mission through its success, its failure and its end. The first NPC is driven until the
 * player's sprite shows kind 4, which must open screen 7, store a permanent value, and raise
 * levelCount to 2. It then restarts, drains the player's HP, and checks that the result screen
 * looks different while the layer value stays 1. Last, it finishes world 5 and expects levelCount
 * 6.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MissionEndTest {

    @Test
    public void theTaskDoneEndsTheMissionOpensTheNextAndLosingAllHpFailsIt() {
        Game.play();
        EnemyState task = GameState.npcs[0];
        assertEquals(1, task.kind);
        // Keeps commanding the kind 1 NPC until the player's sprite is active with kind 4.
        Game.commandUntil(task, () -> GameState.player.sprite.isActive() && GameState.player.sprite.kind == 4);
        Game.waitFor(() -> GameState.screenId == 7);
        int[] done = Game.paint();
        assertTrue(GameResources.permanentValues[0] > 0);
        assertEquals(2, Level.levelCount);
        assertEquals(1, Level.layers[0][0]);
        Game.press(-5);
        assertEquals(1, GameState.screenId);

        // Two presses of -5 and then KEY_NUM5 start play again from the menu.
        Game.press(-5);
        Game.press(-5);
        Game.press(Canvas.KEY_NUM5);
        Game.inPlay();
        synchronized (StartGame.gameCanvas) {
            // A damage of -1000 under the lock drops the player's HP well past zero in one call.
            GameState.player.takeDamage(-1000);
        }
        Game.waitFor(() -> GameState.screenId == 7);
        int[] failed = Game.paint();
        boolean differ = false;
        // The two result screens are compared pixel by pixel. One difference is enough.
        for (int i = 0; i < done.length; i++) {
            differ |= done[i] != failed[i];
        }
        assertTrue(differ);
        assertEquals(1, Level.layers[0][0]);

        Game.press(-5);
        Game.play();
        // World 5 is the sixth and last, and finishing it leaves levelCount at 6.
        Game.world(5);
        EnemyState last = GameState.npcs[0];
        Game.commandUntil(last, () -> GameState.player.sprite.isActive() && GameState.player.sprite.kind == 4);
        Game.waitFor(() -> GameState.screenId == 7);
        assertEquals(6, Level.levelCount);
    }
}
