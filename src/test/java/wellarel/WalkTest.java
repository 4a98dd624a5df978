/*
 * Sends the player to a spot 64 pixels, four tiles, above the start. On every polled frame until
 * the player stops, the player's cell must be open floor. The path must at some point swing more
 * than 48 pixels sideways. The player must end within a few pixels of the target, and must have
 * faced direction 0 and at least one of 2 or 6 along the way.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {

    @Test
    public void theCentreKeyOnFloorWalksThePlayerRoundTheWallToThatSpot() {
        Game.play();
        Player player = GameState.player;
        int x = player.posX;
        int y = player.posY - 64;
        Game.command(x, y);
        assertTrue(GameState.cursor.sprite.isActive());
        boolean[] sidestepped = new boolean[1];
        boolean[] faced = new boolean[8];
        Game.waitFor(() -> {
            // Shifting by 4 turns pixels into the tile cell used by the collision grid.
            assertEquals(0, GameResources.collisionGrid[player.posX >> 4][player.posY >> 4]);
            // More than 48 pixels is over three tiles off the straight line, which shows the walk
            // went round the wall.
            sidestepped[0] |= Math.abs(player.posX - x) > 48;
            // spare is used as a facing index into the eight-entry array, so it must stay in 0 to
            // 7.
            faced[player.spare] = true;
            return player.moveState == 0;
        });
        assertTrue(sidestepped[0]);
        assertTrue(Math.abs(player.posX - x) < 8 && Math.abs(player.posY - y) < 12);
        assertTrue(faced[0] && (faced[2] || faced[6]));
    }
}
