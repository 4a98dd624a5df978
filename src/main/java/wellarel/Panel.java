package wellarel;

/**
 * The equipment panel that the '0' key opens during play.
 */
public final class Panel {

    /**
     * True while the equipment panel is open: '0' sets it, and choosing with the centre key clears
     * it.
     */
    static boolean panel;
}
