/*
 * Takes the first item and leaves by the first trap, checking that the player lands at the exit's
 * start point on the stage it leads to. Returning to stage 0 shows the taken item still taken and
 * the second item still armed.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void anExitShowsTheNextScreenAndTheFirstComesBackAsItWasLeft() {
        Game.play();
        Trigger item = GameState.items[0];
        int kept = GameState.player.inventory[item.kind];
        Game.command(item.posX, item.posY);
        Game.waitFor(() -> !item.armed);
        assertEquals(kept + item.value, GameState.player.inventory[item.kind]);

        Actor exit = GameState.traps[0];
        int startX = exit.getStart(0);
        int startY = exit.getStart(1);
        // The next stage id is read from stage 0's tile group at the exit's dirA.
        int next = GameResources.tileGroups[0][exit.dirA];
        Game.leaveBy(exit);
        assertEquals(next, GameState.stageId);
        assertEquals(startX, GameState.player.posX);
        assertEquals(startY, GameState.player.posY);

        Game.leaveBy(Game.exitTo(0));
        assertEquals(0, GameState.stageId);
        assertFalse(GameState.items[0].armed);
        assertEquals(2, GameState.items[0].state);
        assertTrue(GameState.items[1].armed);
    }
}
