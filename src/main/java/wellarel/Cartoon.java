/*
 * Holds the position, size and animation state shared by animated objects, with helpers for
 * bounds, overlap, distance and on-screen tests, and for drawing the current frame through
 * GameResources' actor drawer. Positions are anchored at the bottom centre: an object spans its
 * width around posX and its height above posY.
 */
package wellarel;

import javax.microedition.lcdui.Graphics;

public class Cartoon {

    /**
     * Number of extra calls advanceFrame waits between frame steps; with 1, the frame advances on
     * every second call.
     */
    public static byte frameDelay = 1;
    public byte tick = 0;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int frame = 0;
    public int kind;
    public int layer;
    public int state;
    public int spare;
    public short[][] frames;
    public byte[] seqIds;
    public int actId;
    public int seqIndex;
    public int frameCount;
    static GameState game;
    static GameResources sprites;
    private int[] bounds = new int[4];

    static final void bindGame(GameState g) {
        game = g;
        sprites = GameState.resources;
    }

    /**
     * Only kind -1 takes its actor id, sequences and frame data from the arguments; other kinds
     * keep what they already had.
     */
    public final void setup(GameState gs, int type, int x, int y, int actor, byte[] seq, short[][] frmData, int idx) {
        game = gs;
        sprites = GameState.resources;

        kind = type;
        posX = x;
        posY = y;
        if (kind == -1) {
            actId = actor;
            seqIds = seq;
            frames = frmData;
            seqIndex = idx;
            frameCount = frames[seqIds[seqIndex]].length;
        }

        state = 1;
        frame = 0;
    }

    public final boolean isActive() {
        return state != 0;
    }

    /**
     * Returns one reused array of left, top, width and height, so a caller must copy it before the
     * next call.
     */
    public final int[] getBounds() {
        bounds[0] = posX - (width >> 1);
        bounds[1] = posY - height;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    /**
     * Overlap holds when the span covered by both boxes on each axis is smaller than their summed
     * sizes, so touching edges do not count. Example: an actor spanning 45 to 55 and a box at 55
     * with width 10 span 20, which is not under 20.
     */
    public final boolean overlaps(int[] box) {
        int left, right, top, bottom;
        if (box[0] < posX - (width >> 1)) {
            left = box[0];
            right = posX + (width >> 1);
        } else {
            left = posX - (width >> 1);
            right = box[0] + box[2];
        }
        if (box[1] < posY - height) {
            top = box[1];
            bottom = posY;
        } else {
            top = posY - height;
            bottom = box[1] + box[3];
        }
        return right - left < box[2] + width && bottom - top < box[3] + height;
    }

    public final boolean withinRadius(int x, int y, int radius) {
        int dx = x - posX;
        int dy = y - posY;
        return dx * dx + dy * dy < radius * radius;
    }

    /**
     * x and y are screen coordinates; the result is true if any part lies on screen, edges
     * included.
     */
    public final boolean onScreen(int x, int y) {
        return x + (width >> 1) >= 0
                && x - (width >> 1) <= GameResources.screenWidth
                && y >= 0
                && y - height <= GameResources.screenHeight;
    }

    public final void draw(Graphics g) {
        try {
            // A frame entry of -1 draws nothing.
            if (frames[seqIds[seqIndex]][frame] != -1) {
                sprites.drawActor(g, frames[seqIds[seqIndex]][frame], posX, posY, actId);
            }
        } catch (Exception e) {
            System.out.println("cartoon_index = " + seqIndex + " ,frame = " + frame + " ,id = " + seqIds[seqIndex] + "act_id = " + actId + " , state = " + state + ",ex = " + e);
        }
    }

    public final void advanceFrame(int maxFrames) {
        if (tick-- <= 0) {
            tick = frameDelay;
            frame++;
        }
        if (frame >= maxFrames) {
            frame = 0;
        }
    }
}
