/*
 * Checks that the visit stamps used by path search never mistake an old search's marks for new
 * ones. It runs short searches until visitStamp has risen by 254, then asks for a path that starts
 * somewhere else. That path must begin next to the start it was given and end in column 1.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathSearchTest {

    /** The open marks of a search 128 searches back must not pass for this one's. */
    @Test(timeout = 60000)
    public void aSearchAHundredAndTwentyEightSearchesLaterStillStartsWhereItIsAsked() {
        Game.play();
        synchronized (StartGame.gameCanvas) {
            Enemy walker = new Enemy2();
            int x = GameState.player.posX;
            int y = GameState.player.posY;
            // The pixel centre of the tile three rows in from the far edge of the map. Rows =
            // mapTiles.length.
            int corner = (GameResources.mapTiles.length - 3 << 4) + 8;
            assertEquals(1, walker.findPath(x, y, 24, 24));
            int mark = MapUtil.visitStamp;
            // The test cannot know how far each search moves the stamp, so it loops on the stamp
            // itself rather than on a count.
            while (MapUtil.visitStamp < mark + 254) {
                assertEquals(1, walker.findPath(corner, corner, corner - 16, corner));
            }
            assertEquals(1, walker.findPath(56, corner, 24, 24));
            // 56 >> 4 = 3, so the first step must be within one tile of start tile (3, corner >>
            // 4).
            assertTrue(Math.abs(walker.path[0] - 3) <= 1 && Math.abs(walker.path[1] - (corner >> 4)) <= 1);
            // Steps are stored as x, y pairs, so index 2 * pathLength - 2 holds the last x. It
            // must be 1, the tile of target x 24.
            assertEquals(1, walker.path[(walker.pathLength << 1) - 2]);
        }
    }
}
