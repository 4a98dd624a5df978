package wellarel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless host and plays it the way a player would. */
final class Game {

    interface Check {
        boolean holds();
    }

    private Game() {
    }

    /** Starts the MIDlet and waits for the main menu, answering the music question with no. */
    static GameState start() {
        return start(-7);
    }

    /** Starts the MIDlet and waits for the main menu, answering the music question with the key. */
    static GameState start(int answer) {
        // The MIDlet starts once per JVM; later calls reuse the running canvas, so every test
        // shares its state.
        if (StartGame.gameCanvas == null) {
            // The host runs on its own thread so this thread can drive it.
            new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "wellarel.StartGame"})).start();
            waitFor(() -> StartGame.gameCanvas != null && GameState.screenStep >= 56);
            press(answer);
        }
        return StartGame.gameCanvas;
    }

    /** Waits up to 30 s for the check, testing it under the canvas's lock. */
    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Before the canvas exists there is no canvas to lock, so the class is locked instead.
            Object lock = StartGame.gameCanvas == null ? Game.class : (Object) StartGame.gameCanvas;
            synchronized (lock) {
                if (check.holds()) {
                    return;
                }
            }
            // Sleeping outside the lock lets the game thread run.
            sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for n ticks of the game. */
    static void ticks(int n) {
        final int end = GameResources.tickCounter + n;
        // The second test ends the wait if the counter drops below its start: start 100 and n 2
        // give end 102, and a counter of 99 returns.
        waitFor(() -> GameResources.tickCounter >= end || GameResources.tickCounter < end - n);
    }

    /** A key held for two ticks, as a finger would. */
    static void press(int key) {
        StartGame.gameCanvas.keyPressed(key);
        // Two ticks, so at least one game tick sees the key held.
        ticks(2);
        StartGame.gameCanvas.keyReleased(key);
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // A char is passed as its code: '*' is 42, '#' 35, '1' 49, as the Canvas key codes.
            press(keys.charAt(i));
        }
    }

    /** Holds the arrows until the cursor stands within a few pixels of (x, y), or as near as it gets. */
    static void aim(int x, int y) {
        // -3 and -4 are left and right, -1 and -2 up and down; x is steered first, then y.
        steer(-3, -4, x, true);
        steer(-1, -2, y, false);
    }

    private static void steer(int less, int more, int goal, boolean horizontal) {
        CursorController c = GameState.cursor;
        int now = horizontal ? c.posX : c.posY;
        // Within 3 pixels counts as there.
        if (Math.abs(now - goal) <= 3) {
            return;
        }
        boolean back = now > goal;
        // The latest position and the tick it last changed, to spot a cursor that has stopped.
        int[] last = {now, GameResources.tickCounter};
        StartGame.gameCanvas.keyPressed(back ? less : more);
        waitFor(() -> {
            int p = horizontal ? c.posX : c.posY;
            if (p != last[0]) {
                last[0] = p;
                last[1] = GameResources.tickCounter;
            }
            // The view cannot scroll so far that the player leaves it: the cursor stops there.
            return (back ? p <= goal + 3 : p >= goal - 3) || GameResources.tickCounter - last[1] > 5;
        });
        StartGame.gameCanvas.keyReleased(back ? less : more);
    }

    /** Aims at (x, y) and gives the centre key's command there. */
    static void command(int x, int y) {
        aim(x, y);
        press(-5);
    }

    /** Paints the canvas into an image and returns its pixels. */
    static int[] paint() {
        // The rgb array below uses the same 240 by 320 size and scan length.
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // Painting under the lock keeps the game thread from changing state mid-paint.
        synchronized (StartGame.gameCanvas) {
            StartGame.gameCanvas.paint(g);
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static boolean shows(int[] rgb, int color) {
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    /** Waits until a stage is in play. */
    static void inPlay() {
        waitFor(() -> GameState.screenId == 5);
    }

    /** From the menu: start, mission 1, its briefing, 5; waits until play. */
    static void play() {
        start();
        press(-5);
        // A non-null missionInfoA means the briefing is loaded.
        waitFor(() -> GameResources.missionInfoA != null);
        press(-5);
        press(Canvas.KEY_NUM5);
        inPlay();
    }

    /** Types a code in play that jumps to world n's briefing, then starts it with 5. */
    static void world(int n) {
        type("*11#" + n + "#");
        press(Canvas.KEY_NUM5);
        inPlay();
    }

    /** Gives the command on a unit until the check holds, aiming again as it moves. */
    static void commandUntil(Cartoon unit, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Aims at posY - height / 2 + 8: for a 32-pixel unit, 8 pixels above posY.
            command(unit.posX, unit.posY - (unit.height >> 1) + 8);
            // Aims again every 20 ticks, since the unit may have moved.
            for (int i = 0; i < 20; i++) {
                ticks(1);
                synchronized (StartGame.gameCanvas) {
                    if (check.holds()) {
                        return;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    static Actor exitTo(int slot) {
        for (int i = 0; i < GameState.traps.length; i++) {
            Actor exit = GameState.traps[i];
            // Exits are live actors of kind 99 or more, and dirA names the screen slot they lead
            // to.
            if (exit.isAlive() && exit.kind >= 99 && exit.dirA == slot) {
                return exit;
            }
        }
        throw new AssertionError("no exit to " + slot);
    }

    /** Commands the player onto the exit; the view keeps him in it, so a far one takes more. */
    static void leaveBy(Actor exit) {
        int from = GameState.stageId;
        long end = System.currentTimeMillis() + 60000;
        // The cursor may not reach a far exit at once, so each command brings him nearer until the
        // screen changes.
        while (GameState.stageId == from) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            command(exit.posX, exit.posY - 8);
            // Waits for the screen to change or the walk to end.
            waitFor(() -> GameState.stageId != from || GameState.player.moveState == 0);
        }
        inPlay();
    }

    /** The first live actor of the kind, or null. */
    static Actor actor(int kind) {
        for (int i = 0; i < GameState.traps.length; i++) {
            if (GameState.traps[i].isAlive() && GameState.traps[i].kind == kind) {
                return GameState.traps[i];
            }
        }
        return null;
    }
}
