/*
 * Two soldier rules on world 1. First, the hidden player picks up an item that has been moved near
 * a soldier and a guard, both of which must then show alert sprites. No refresh may follow, and
 * the player must keep full HP. A one-off animation on the guard must also finish by itself.
 * Second, a kind 0 trap spawned under a soldier must lower its HP within two ticks.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoldierRulesTest {

    @Test
    public void aTakenItemAlertsTheNearSoldiersThatCannotSeeTheHiddenPlayer() {
        Game.play();
        Game.world(1);
        // KEY_NUM0, then two steps down and -5, must leave resources.hidden set, as the next
        // assertion checks.
        Game.press(Canvas.KEY_NUM0);
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        Enemy2 soldier = GameState.enemies[0];
        Enemy2 guard = GameState.enemies[1];
        Trigger item = GameState.items[0];
        synchronized (StartGame.gameCanvas) {
            // The positions are set under the lock so the game thread sees the moves all at once,
            // with the item and the guard 52 pixels apart on the same row.
            assertTrue(GameState.resources.hidden);
            item.posX = 168;
            item.posY = 200;
            guard.posX = 220;
            guard.posY = 200;
        }
        // Commands the player on the item until its armed flag clears, meaning it has been taken.
        Game.commandUntil(item, () -> !item.armed);
        Game.waitFor(() -> soldier.sprite.isActive() && soldier.sprite.kind == 0 && guard.sprite.isActive());
        assertFalse(Level.refreshRequested);
        assertEquals(Enemy.hpMax[0], GameState.player.hp);

        // A plain animation on a soldier plays once and ends.
        synchronized (StartGame.gameCanvas) {
            // The -1 and picture sheet 5 set up a plain animation. The wait below only ends if it
            // turns itself off.
            guard.sprite.setup(StartGame.gameCanvas, -1, guard.posX, guard.posY - 60, 5, GameState.sequences,
                    GameResources.picInfoData[5], 0);
        }
        Game.waitFor(() -> !guard.sprite.isActive());
    }

    @Test
    public void aKindZeroTrapUnderASoldierHurtsIt() {
        Game.play();
        Game.world(1);
        Enemy2 soldier = GameState.enemies[1];
        synchronized (StartGame.gameCanvas) {
            // Trap slot 37 is placed exactly on the soldier, and actorAt at that point must return
            // the trap rather than the soldier.
            GameState.traps[37].spawn(37, 0, soldier.posX, soldier.posY, 16, 16, 0, 0, 1);
            assertEquals(GameState.traps[37], GameState.actorAt(soldier.posX, soldier.posY));
        }
        // Two ticks give the game loop time to apply the trap's effect.
        Game.ticks(2);
        assertTrue(soldier.hp < Enemy.hpMax[soldier.kind]);
    }
}
