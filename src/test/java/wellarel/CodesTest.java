package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CodesTest {

    @Test
    public void typedCodesShowTheirBarJumpToAWorldAndStarClears() {
        Game.play();
        Game.type("*11#");
        assertTrue(Game.shows(Game.paint(), 0xFFF000));
        // A lone '*' clears the bar.
        Game.type("*");
        assertFalse(Game.shows(Game.paint(), 0xFFF000));
        Game.type("*11#3");
        // The host sends a second '#' as a repeat of the first.
        StartGame.gameCanvas.keyRepeated(35);
        assertEquals(3, GameState.screenId);
        assertEquals(2, GameState.screenStep);
        Game.press(Canvas.KEY_NUM5);
        Game.inPlay();
        assertEquals(3, GameState.stageIndex);
        // The world starts at the first screen of its group.
        assertEquals(GameResources.tileGroups[3][0], GameState.stageId);
        Game.type("*17#2#");
        assertEquals(2, GameState.player.equipment);
        // Numbers that name no world, cursor state or equipment leave the game as it was.
        Game.type("*11#99#*13#9#*17#9#");
        Game.aim(20, 20);
        Game.paint();
        // Still in play, on screen 5.
        assertEquals(5, GameState.screenId);
        assertEquals(3, GameState.stageIndex);
        assertEquals(2, GameState.player.equipment);
    }
}
