/*
 * Reads key presses as a code entry: the first four keys must spell one of CODES, then digits are
 * collected and '#' applies the number according to which code matched. Code 0 jumps to a stage,
 * code 1 sets the cursor state and code 2 sets the player's equipment, while the other codes only
 * clear the entry. press keeps the shared buffer, count and shown text, and drawText displays that
 * text in a bar while an argument is being typed.
 */
package wellarel;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyCodeInput {

    private static String[] CODES = {"*11#", "*13#", "*17#", "*19#", "*31#", "*33#", "*37#", "*39#"};
    /**
     * Index of the code matched so far; it decides what '#' does.
     */
    private static int mode;
    private static int count;
    /**
     * Holds the four code characters followed by the argument digits; count stops at 14, so
     * further keys overwrite the last slot.
     */
    private static char[] buffer = new char[15];

    private static String text;

    public static void press(int key) {
        if (count >= 4) {
            if (key == '#') {
                int total = 0;
                // Example: after a code, the keys 1 and 2 leave count at 6; the first digit gets
                // place 10 and the second place 1, giving 12. Pressing '#' with no digits yields
                // 0.
                for (int i = 0; i < count - 4; i++) {
                    // 将前缀之后输入的各位数字累加为整数
                    int place = 1;
                    for (int p = 0; p < count - 4 - i - 1; p++) {
                        place *= 10;
                    }
                    total += (buffer[i + 4] - 48) * place;
                }
                count = 0;
                text = "";
                switch (mode) {
                    case 0:
                        // A number that names no world leaves the game as it is.
                        if (total < 0 || total >= GameResources.tileGroups.length) {
                            break;
                        }
                        GameState.resetScene();

                        // Drops images 0 and 2 to 5 and image 11, then collects garbage before
                        // switching; image 11 and any missing panel images M0 to M4 are reloaded
                        // afterwards.
                        for (int i = 0; i < 6; i++) {
                            if (i != 1) {
                                GameResources.images[i] = null;
                            }
                        }
                        GameResources.images[11] = null;
                        System.gc();

                        // The entered number becomes the stage index.
                        GameState.stageIndex = (byte) total;
                        GameState.stageId = GameResources.tileGroups[GameState.stageIndex][0];

                        Level.freshStart = true;
                        int i = 0;
                        // A failed load is only printed, and the switch to screen 3 still happens.
                        try {
                            for (; i < 5; i++) {
                                if (GameResources.panelImages[i] == null) {
                                    GameResources.panelImages[i] = Image.createImage(GameResources.getResourcePath("M" + i));
                                }
                            }
                            if (GameResources.images[11] == null) {
                                GameResources.images[11] = Image.createImage(GameResources.getResourcePath("R9"));
                            }
                        } catch (IOException e) {
                            System.out.println("load err");
                        }
                        GameState.screenId = 3;
                        GameState.screenStep = 2;
                        break;
                    case 1:
                        // The cursor has six states, 0 to 5.
                        if (total < 0 || total > 5) {
                            break;
                        }
                        GameState.cursor.cursorState = total;
                        break;
                    case 2:
                        // The equipment number must index weaponNames.
                        if (total < 0 || total >= GameResources.weaponNames.length) {
                            break;
                        }
                        GameState.player.equipment = (byte) total;
                        break;
                }
                return;
            }
            // '*' clears the argument and the matched code.
            if (key == Canvas.KEY_STAR) {
                count = 0;
                text = "";
                return;
            }
            // Other keys are stored as characters, so digit keys arrive as their key codes and the
            // parse subtracts 48 for '0'.
            buffer[count] = (char) key;
            if (count < buffer.length - 1) {
                count++;
            }
            text = String.valueOf(buffer, 0, count);
            return;
        }
        // Before a full code, '*' restarts matching and is itself taken as the first code
        // character.
        if (key == Canvas.KEY_STAR) {
            count = 0;
            text = "";
        }
        matchPrefix(key);
    }

    /**
     * Each key extends the text, which is compared with the same-length prefix of every code; the
     * first match sets mode and keeps the key, and no match clears the entry. Example: after *1,
     * pressing 3 matches the prefix of *13#, so mode becomes 1.
     */
    private static void matchPrefix(int key) {
        buffer[count] = (char) key;
        text = String.valueOf(buffer, 0, count + 1);
        for (int i = 0; i < CODES.length; i++) {
            if (text.equals(CODES[i].substring(0, count + 1))) {
                mode = i;
                count++;
                System.out.println("temp_str=" + text);
                return;
            }
        }
        count = 0;
        text = "";
    }

    public static void drawText(Graphics g) {
        if (count >= 4) {
            // Shows the entry in a 240x20 bar at the top left: a white frame around a black fill,
            // with yellow text anchored top-left.
            g.setClip(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 20);
            g.setColor(0);
            g.fillRect(1, 1, 238, 18);
            g.setColor(0xFFF000);
            g.drawString(text, 5, 5, 20);
        }
    }
}
