package wellarel;

/**
 * Shared state of the tile path search.
 */
public final class MapUtil {

    /** Stamp of the latest search; marks closed tiles, and one less marks open ones. */
    static int visitStamp;
}
