/*
 * Checks what the player does on reaching a commanded target: an item of a kind below 5 adds its
 * value to that inventory slot, kind 5 adds it to hp, and kind 7 adds it to coins. A released
 * actor adds its score and stays released after its screen is left and shown again.
 */
package wellarel;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ActOnArrivalTest {

    @Test
    public void arrivingReleasesAnActorForItsScoreAndTakesItemsIntoTheirSlots() {
        Game.play();
        Trigger dagger = GameState.items[0];
        Trigger heal = GameState.items[1];
        Trigger coins = GameState.items[2];
        heal.kind = 5;
        coins.kind = 7;
        Player player = GameState.player;
        player.hp = 40;
        int daggers = player.inventory[1];
        Game.commandUntil(dagger, () -> !dagger.armed);
        assertEquals(daggers + dagger.value, player.inventory[1]);
        assertEquals(2, dagger.state);
        Game.commandUntil(heal, () -> !heal.armed);
        assertEquals(40 + heal.value, player.hp);
        Game.commandUntil(coins, () -> !coins.armed);
        assertEquals(coins.value, GameState.coins);

        Game.world(2);
        // Picks equipment 3 from the panel so that the actor of kind 8 shows and can be aimed at.
        Game.press(Canvas.KEY_NUM0);
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        Actor shown = Game.actor(8);
        Game.commandUntil(shown, () -> shown.state == 2);
        assertEquals(shown.getScore(), GameState.score);
        int slot = shown.layer;
        Game.leaveBy(GameState.traps[GameResources.trapData.length / 6]);
        Game.leaveBy(Game.exitTo(0));
        assertEquals(2, GameState.traps[slot].state);
    }
}
