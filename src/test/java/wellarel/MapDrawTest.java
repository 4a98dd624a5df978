/*
 * Draws the opening view and checks it by sample colours: floor, wall, player and item colours
 * show up, while the exit icon's colour does not. After aiming the view at actor 99, the icon's
 * colour must appear.
 */
package wellarel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapDrawTest {

    @Test
    public void theViewShowsFloorWallsThePlayerItemsAndTheExitIconOnceScrolledTo() {
        Game.play();
        int[] screen = Game.paint();
        assertTrue(Game.shows(screen, 0x607048));
        assertTrue(Game.shows(screen, 0x303028));
        assertTrue(Game.shows(screen, 0x2060FF));
        assertTrue(Game.shows(screen, 0x20C0C0));
        // The exit lies outside the first view, so its colour must be missing until the view
        // moves.
        assertFalse(Game.shows(screen, 0x40FF40));
        Actor exit = Game.actor(99);
        Game.aim(exit.posX, exit.posY);
        assertTrue(Game.shows(Game.paint(), 0x40FF40));
    }
}
