/*
 * Walks the main menu one item at a time using key codes alone, checking state after each step. It
 * covers continue with no saved record, the settings toggles and volume, a help page that changes
 * when scrolled, an about page, and exit, which must clear the MIDlet instance.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {

    /**
     * Presses -2 once for each step down to the wanted item, then -5 to pick it.
     */
    private static void choose(int item) {
        for (int i = 0; i < item; i++) {
            Game.press(-2);
        }
        Game.press(-5);
    }

    @Test
    public void theMenuItemsContinueWithNoRecordSettingsHelpAboutAndExit() {
        Game.start(-5);
        assertTrue(Settings.soundOn);
        choose(1);
        assertEquals(1, GameState.screenId);
        assertTrue(Game.shows(Game.paint(), 0xFFF000));

        choose(1);
        assertEquals(2, GameState.screenId);
        // On the settings screen, -5 flips sound off, then -2 moves down and -4 sets the volume to
        // 60.
        Game.press(-5);
        assertFalse(Settings.soundOn);
        Game.press(-2);
        Game.press(-4);
        assertEquals(60, GameResources.volumeLevel);
        Game.paint();
        Game.press(-7);

        choose(3);
        int[] top = Game.paint();
        // The help text must be long enough to need scrolling, so that pressing -2 changes what is
        // drawn.
        assertTrue(GameResources.subsectionCount > 15);
        Game.press(-2);
        assertFalse(Arrays.equals(top, Game.paint()));
        Game.press(-7);

        choose(4);
        int[] about = Game.paint();
        assertEquals(2, GameState.screenId);
        assertFalse(Arrays.equals(top, about));
        Game.press(-7);

        // Five steps down reach the last item. The key goes straight to the canvas, and afterwards
        // the instance must be null.
        for (int i = 0; i < 5; i++) {
            Game.press(-2);
        }
        StartGame.gameCanvas.keyPressed(-5);
        assertNull(StartGame.instance);
    }
}
