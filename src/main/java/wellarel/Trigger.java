package wellarel;

/**
 * An item on the map. One with a value above zero can be taken once.
 */
public final class Trigger extends Cartoon {

    /** Set when the player is sent for an item; taking it alerts the soldiers near him. */
    static boolean alertFlag;
    /**
     * True while the item can still be taken; take() clears it, and it stays cleared after leaving
     * the screen and coming back.
     */
    boolean armed;
    /** The inventory slot the item filled once taken, or -1. */
    int linkId = -1;
    /**
     * What taking gives: a count, hp or coins.
     */
    int value;

    public final int getValue() {
        return value;
    }
}
