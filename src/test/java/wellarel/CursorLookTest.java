package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CursorLookTest {

    /** Aims at the unit and waits for the look, aiming again as the unit moves. */
    private static void look(int state, Cartoon unit) {
        long end = System.currentTimeMillis() + 20000;
        while (GameState.cursor.cursorState != state) {
            assertTrue(System.currentTimeMillis() < end);
            Game.aim(unit.posX, unit.posY - (unit.height >> 1) + 8);
            Game.ticks(1);
        }
    }

    @Test
    public void theCursorLookChangesOverAWallFloorAnItemASoldierAnActorAndAnEvent() {
        Game.play();
        // Middle column, two rows above the middle row, at the tile centre: 40 columns give x = 20
        // * 16 + 8 = 328. The map needs a wall there.
        int wallX = ((GameResources.mapTiles[0].length >> 1) << 4) + 8;
        int wallY = ((GameResources.mapTiles.length >> 1) - 2 << 4) + 8;
        Game.aim(wallX, wallY);
        Game.ticks(2);
        // Look 3 is over a wall, 2 over floor, 4 over an item or a person, 0 over a soldier.
        assertEquals(3, GameState.cursor.cursorState);
        Game.press(-5);
        // A command on a wall starts no walk.
        assertEquals(0, GameState.player.moveState);
        // 40 pixels lower, below the wall, needs to be floor.
        Game.aim(wallX, wallY + 40);
        Game.ticks(2);
        assertEquals(2, GameState.cursor.cursorState);
        look(4, GameState.items[0]);
        look(4, GameState.npcs[0]);

        Game.world(1);
        look(0, GameState.enemies[0]);
        // The bow's line from the player to the soldier crosses the wall.
        Game.type("*17#2#");
        look(3, GameState.enemies[0]);
        Game.world(2);
        look(2, Game.actor(9));
    }
}
