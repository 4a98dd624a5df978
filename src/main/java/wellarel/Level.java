package wellarel;

/**
 * Mission progress: which missions are done and open, the one under way and how it starts.
 */
public final class Level {

    /** layers[0][m] is 1 once mission m is done. */
    static byte[][] layers = new byte[1][6];
    /** Missions open to choose, counted from mission 0. */
    static byte levelCount = 1;
    static int levelId;
    /** True: the stage starts fresh at its first screen; false: from the save. */
    static boolean freshStart;
    /** progress[0] counts the ticks of the mission under way, for the time score. */
    static int[] progress = new int[1];
    /** Asks the soldiers near the player to raise the alarm. */
    static boolean refreshRequested;
}
