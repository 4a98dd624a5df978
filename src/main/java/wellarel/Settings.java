package wellarel;

/**
 * Player settings kept in the save.
 */
public final class Settings {

    /** Codes the game reads for up, down, left, right and the command key. */
    static int[] keyBinds = {116, 98, 102, 104, 103};
    static boolean soundOn;
    static boolean vibrate;
}
