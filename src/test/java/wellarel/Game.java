package wellarel;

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
        if (StartGame.gameCanvas == null) {
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "wellarel.StartGame"});
                }
            }).start();
            waitFor(new Check() {
                public boolean holds() {
                    return StartGame.gameCanvas != null && GameState.screenStep >= 56;
                }
            });
            press(-7);
        }
        return StartGame.gameCanvas;
    }

    /** Waits up to 20 s for the check, testing it under the canvas's lock. */
    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object lock = StartGame.gameCanvas == null ? Game.class : (Object) StartGame.gameCanvas;
            synchronized (lock) {
                if (check.holds()) {
                    return;
                }
            }
            sleep(20);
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
        waitFor(new Check() {
            public boolean holds() {
                return GameResources.tickCounter >= end || GameResources.tickCounter < end - n;
            }
        });
    }

    static void press(int key) {
        GameState canvas = StartGame.gameCanvas;
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Paints the canvas into an image and returns its pixels. */
    static int[] paint() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        StartGame.gameCanvas.paint(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** From the menu: start, choose mission 1, briefing, 5; waits until play. */
    static void play() {
        start();
        press(-5);
        waitFor(new Check() {
            public boolean holds() {
                return GameResources.missionInfoA != null;
            }
        });
        press(-5);
        press(-5);
        waitFor(new Check() {
            public boolean holds() {
                return GameState.screenId == 5;
            }
        });
    }
}
