/*
 * In world 1, checks that commanding onto the first soldier kills him, adding one to his type's
 * tally. With the bow, the player wounds the second soldier from beyond the dagger's 32-pixel
 * reach but within the bow's 96, spending one arrow.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackTest {

    @Test
    public void theDaggerKillsTheSoldierItIsSentAtAndTheBowShootsFromRange() {
        Game.play();
        Game.world(1);
        Enemy2 patrol = GameState.enemies[0];
        Game.commandUntil(patrol, () -> !patrol.isActing());
        assertEquals(1, GameResources.tallies[patrol.type]);

        Enemy2 sentry = GameState.enemies[1];
        Game.type("*17#2#");
        assertEquals(2, GameState.player.equipment);
        int arrows = GameState.player.inventory[2];
        Game.commandUntil(sentry, () -> sentry.hp < Enemy.hpMax[sentry.kind]);
        assertEquals(arrows - 1, GameState.player.inventory[2]);
        assertFalse(GameState.player.withinRadius(sentry.posX, sentry.posY, 32));
        assertTrue(GameState.player.withinRadius(sentry.posX, sentry.posY, 96));
    }
}
