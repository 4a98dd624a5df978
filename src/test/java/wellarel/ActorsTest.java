/*
 * Starts world 2 and checks that an actor of kind 12 moves within six ticks. Near an actor of kind
 * 8, choosing equipment 3 from the panel raises the number of painted pixels in one colour.
 */
package wellarel;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ActorsTest {

    /**
     * Counts the pixels equal to the colour once alpha is masked off.
     */
    private static int count(int[] rgb, int color) {
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            n += (rgb[i] & 0xFFFFFF) == color ? 1 : 0;
        }
        return n;
    }

    @Test
    public void actorsMoveAlongTheirPathsAndTheHiddenOnesShowUnderTheHideDrug() {
        Game.play();
        Game.type("*11#2#");
        Game.press(Canvas.KEY_NUM5);
        Game.inPlay();
        Actor mover = Game.actor(12);
        int x = mover.posX;
        int y = mover.posY;
        Game.ticks(6);
        assertTrue(mover.posX != x || mover.posY != y);
        Game.aim(Game.actor(8).posX, Game.actor(8).posY + 20);
        int hidden = count(Game.paint(), 0xC08020);
        Game.press(Canvas.KEY_NUM0);
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        assertTrue(GameResources.drugActive);
        assertTrue(count(Game.paint(), 0xC08020) > hidden);
    }
}
