/*
 * Watches the first patrol on world 1 walk past x 220 and back to 200 along row 143. The player is
 * then sent near its route. The soldier's sprite must show kind 0 or 1 at some point before the
 * player's HP drops, and when it drops the player must be within the soldier's height of it.
 */
package wellarel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoldierTest {

    @Test
    public void aPatrolWalksItsRouteSeesThePlayerComesAndHurtsHim() {
        Game.play();
        Game.world(1);
        Enemy2 soldier = GameState.enemies[0];
        Player player = GameState.player;
        Game.waitFor(() -> soldier.posX >= 220);
        Game.waitFor(() -> soldier.posX <= 200);
        assertTrue(soldier.posY == 143);
        boolean[] alerted = new boolean[1];
        // The target is 24 pixels below the patrol row, at x 150.
        Game.command(150, 143 + 24);
        // Records any frame where the alert sprite shows, since it may be gone by the time HP
        // first drops.
        Game.waitFor(() -> {
            alerted[0] |= soldier.sprite.isActive() && soldier.sprite.kind <= 1;
            return player.hp < Enemy.hpMax[0];
        });
        assertTrue(alerted[0]);
        assertTrue(soldier.withinRadius(player.posX, player.posY, soldier.getHeight()));
    }
}
