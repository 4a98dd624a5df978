/*
 * MIDlet entry point: keeps the running instance static so exit() can shut it down, creates a
 * single GameState canvas on first start, and shows that same canvas again on every later start.
 */
package wellarel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StartGame extends MIDlet {

    static StartGame instance = null;
    static GameState gameCanvas = null;

    public StartGame() {
        instance = this;
    }

    public void startApp() {
        if (gameCanvas == null) {
            gameCanvas = new GameState();
        }
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
