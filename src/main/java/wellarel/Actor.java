/*
 * Animates and moves a level's props, each an Actor whose kind picks its size, animation sequences
 * and per-tick behaviour. spawn fills a kind 0 to 15 actor from the static per-kind tables, while
 * spawnAt makes either a kind 99 bobbing icon or a kind 100 actor that cycles three frames. Both
 * end in reset, which also clears the shared GameResources.drugActive flag. Each tick, update
 * advances animation, route movement or sliding by kind and state, and render draws the result
 * offset by the camera. activate, release and stop set state to 1, 2 and 0, and 0 means inactive.
 */
package wellarel;

import javax.microedition.lcdui.Graphics;

public final class Actor extends Cartoon {

    private int drawX = 0;
    private int drawY = 0;
    /**
     * Set by spawnAt; for kind 99 it picks the icon cell, its vertical placement and whether it is
     * mirrored.
     */
    private int facing;
    byte dirA;
    byte dirB;
    /**
     * Tick counter for kind 3's hold and hidden phases; reset clears it.
     */
    private int timer = 0;
    /**
     * Copied from speedTable for the actor's kind at spawn.
     */
    byte typeFlag;
    /**
     * Only column 0 of each row is read, and every row holds 0 there, so all kinds resolve through
     * seqIdTable to actor id 4.
     */
    private static byte[][] seqTable = {
        {0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4},
        {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9},
        {0, 10}, {0, 11}, {0, 12}, {0, 13}, {0, 14}, {0, 15}
    };
    private static int[] seqIdTable = {4};
    /**
     * Per-kind row indexed by state, naming the sequence in the actor's frame data that draw and
     * the frame-count checks use; kinds 10 and 11 hold -1, but render draws them from picFrames
     * without any sequence.
     */
    private static byte[][] seqMap = {
        {0, 4, 4},
        {0, 10, 10},
        {0, 15, 14},
        {0, 9, 9},
        {0, 8, 8},
        {0, 7, 7},
        {0, 2, 2},
        {0, 16, 17},
        {0, 6, 5},
        {0, 18, 19},
        {0, -1, -1},
        {0, -1, -1},
        {0, 3, 3},
        {0, 0, 0},
        {0, 11, 11},
        {0, 12, 13}
    };
    private static byte[]  speedTable   = { 70,-1,0,0,20,25,32,50,20,0,0,0,0,0,0,50};
    /**
     * widthTable and heightTable give every kind except 3 its size; kind 3 takes the w and h
     * passed to spawn.
     */
    private static byte[]  widthTable   = {16,16,7,7,64,64,19,20,11,10,51,51,14,32,31,20};
    private static byte[]  heightTable  = {60,60,7,7,10,10,15,20,13,10,7,7,23,19,47,20};
    /**
     * priorityTable and scoreTable are read only through getPriority and getScore.
     */
    private static int[]   priorityTable= {-5,-5,-5,-5,-5,-5,0,0,-5,0,-5,-5,-5,0,-5,0};
    private static int[]   scoreTable   = {0,0,0,0,0,0,0,0,0,13,0,0,0,0,0,0,0};
    /**
     * Start point given to spawnAt and reported by getStart; spawn stores 0,0.
     */
    private int[] startPos = new int[2];
    static boolean triggered;
    /**
     * Set while a kind 14 actor is in state 2; render then blinks the actor and retires it.
     */
    private boolean finished;
    /**
     * Pixels that kinds 10 and 11 have slid open, from 0 up to 45; render crops that many pixels
     * off the image.
     */
    private short slide;
    /**
     * Routes as flat x,y waypoint pairs; moveOnPath walks row pathIndex for kind 12, and every row
     * ends on its first point, so restarting at step 0 continues the loop.
     */
    private int[][] pathTable = {
        {350, 144, 263, 144, 263, 84, 350, 84, 350, 144},
        {263, 84, 350, 84, 350, 144, 263, 144, 263, 84},
        {129, 149, 129, 222, 287, 222, 287, 149, 287, 222, 129, 222, 129, 149},
        {287, 149, 287, 222, 129, 222, 129, 149, 129, 222, 287, 222, 287, 149},
        {168, 167, 201, 167, 201, 232, 168, 232, 168, 167},
        {312, 349, 312, 228, 214, 228, 214, 349, 312, 349},
        {120, 133, 218, 133, 218, 254, 120, 254, 120, 133},
        {42, 104, 42, 215, 114, 215, 114, 104, 42, 104},
        {114, 215, 114, 104, 42, 104, 42, 215, 114, 215},
        {314, 158, 314, 262, 418, 262, 418, 158, 314, 158},
        {314, 262, 418, 262, 418, 158, 314, 158, 314, 262},
        {418, 262, 418, 158, 314, 158, 314, 262, 418, 262},
        {418, 158, 314, 158, 314, 262, 418, 262, 418, 158},
        {133, 89, 264, 89, 264, 158, 133, 158, 133, 89},
        {264, 158, 133, 158, 133, 89, 264, 89, 264, 158},
        {327, 271, 281, 271, 327, 271},
        {501, 189, 569, 189, 569, 123, 501, 123, 501, 189},
        {569, 123, 501, 123, 501, 189, 569, 189, 569, 123}
    };
    private int pathIndex;
    /**
     * Index of the current waypoint's x in the route row; it moves in steps of 2, so the next
     * waypoint starts at pathStep+2.
     */
    private int pathStep;
    /**
     * Marks kind 3's counting-down and hidden phase.
     */
    private boolean paused = false;
    public boolean visible = true;
    /**
     * Draw calls counted during kind 14's blink.
     */
    private int pauseTicks = 0;
    /**
     * Source x,y of the three 13x13 icon cells in images[12] used by kind 99.
     */
    private int[][] iconPos = {{0, 0}, {13, 0}, {26, 0}};
    /**
     * Source x of the three 40-pixel frames that kind 100 cycles through in images[4].
     */
    private int[] bubbleFrames = {0, 40, 80};
    private int bubbleIndex = 0;
    /**
     * Kind 99 draw offset, toggling between -4 and 0.
     */
    private int bobOffset = -4;
    private int bobTicks = 0;

    /**
     * Sets up a table-driven kind 0 to 15 actor. Size, sequences and frame data all come from the
     * per-kind tables, and seqIndex takes the start state, so draw shows that state's sequence.
     * Example: kind 9 spawned in state 2 gets a 10x10 size and draws seqMap[9][2], sequence 19 of
     * actor 4's frame data.
     */
    public final void spawn(int layer, int type, int x, int y, int w, int h, int topDir, int pathPos, int state) {
        dirB = (byte) topDir;
        pathIndex = pathPos;

        this.layer = layer;
        kind = type;
        posX = x;
        posY = y;
        this.state = state;
        finished = false;
        pauseTicks = 0;
        frame = 0;
        typeFlag = speedTable[kind];
        if (kind == 3) {
            width = w;
            height = h;
        } else {
            width = widthTable[kind];
            height = heightTable[kind];
        }
        actId = seqIdTable[seqTable[kind][0]];
        seqIds = seqMap[kind];
        frames = GameResources.picInfoData[actId];
        seqIndex = this.state;
        // reset also zeroes the draw offsets and path step, and clears GameResources.drugActive
        // for every actor.
        reset(0, 0);
    }

    /**
     * Variant 0 gives kind 99 and any other variant gives kind 100. Both start in state 1 with the
     * given size, and no frame data is loaded because render draws these kinds straight from
     * images 12 and 4.
     */
    public final void spawnAt(byte layer, byte dir, int x, int y, int w, int h, int startX, int startY, int facing, int variant) {
        if (variant == 0) {
            kind = 99;
        } else {
            kind = 100;
        }
        this.facing = facing;

        this.layer = layer;
        dirA = dir;
        posX = x;
        posY = y;
        state = 1;
        frame = 0;

        width = w;
        height = h;
        reset(startX, startY);
    }

    /**
     * Shared by both spawn paths: clears per-run counters and offsets and records the start point.
     */
    private void reset(int startX, int startY) {
        timer = 0;
        slide = 0;

        frame = 0;
        paused = false;
        pathStep = 0;
        startPos[0] = startX;
        startPos[1] = startY;
        // Because this flag is shared, spawning any actor hides kinds 8 and 13, which render draws
        // only while it is set.
        GameResources.drugActive = false;

        drawX = 0;
        drawY = 0;
    }

    /**
     * Axis 0 returns the stored start x, and axis 1 the start y.
     */
    public final int getStart(int axis) {
        return startPos[axis];
    }

    public final boolean isAlive() {
        return state != 0;
    }

    public final int getKind() {
        return kind;
    }

    /**
     * Advances one tick according to kind and state; any exception is printed and the rest of that
     * tick is skipped.
     */
    public final void update() {
        try {
            switch (kind) {
                // These kinds only animate through moveOnPath; of them, only kind 12 also walks
                // its route.
                case 0:
                case 1:
                case 4:
                case 5:
                case 12:
                    moveOnPath();
                    break;
                case 2:
                case 7:
                case 15:
                    // seqIndex follows state so draw picks that state's sequence; these kinds
                    // animate only in state 2, where kind 15 loops while kinds 2 and 7 play once
                    // and hold the last frame.
                    seqIndex = state;
                    if (state == 2) {
                        frame++;

                        // The bound is the length of sequence seqMap[kind][state] in the frame
                        // data, the same lookup used throughout update.
                        if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
                            if (kind == 15) {
                                frame = 0;
                            } else {
                                frame = GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length - 1;
                            }
                        }
                    }
                    break;
                case 3:
                    // Counts frames up from 0 to 2, then holds frame 2 for 12 more ticks before
                    // pausing; the post-increment means the test sees the old frame.
                    if (!paused && frame++ == 2) {
                        frame = 2;
                        if (timer++ > 10) {
                            paused = true;
                            timer = 0;
                        }
                    }
                    // While paused, counts down to frame 0, then stays there with visible false
                    // for 27 ticks, after which it unpauses and the cycle repeats.
                    if (paused && frame-- == 0) {
                        frame = 0;
                        visible = false;
                        if (timer++ > 25) {
                            paused = false;
                            visible = true;
                            timer = 0;
                        }
                    }
                    break;
                case 6:
                    // Kind 6 leaves seqIndex at its spawn value; state 1 loops and sets visible on
                    // the last frame, and state 2 retires the actor at once.
                    switch (state) {
                        case 1:
                            frame++;
                            if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
                                frame = 0;
                            }
                            if (frame == GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length - 1) {
                                visible = true;
                            }
                            break;
                        case 2:
                            frame = 0;
                            state = 0;
                            break;
                    }
                    break;
                case 8:
                    // Kind 8 rests on frame 0 in state 1 and plays once to its last frame in state
                    // 2.
                    seqIndex = state;
                    switch (state) {
                        case 1:
                            frame = 0;
                            break;
                        case 2:
                            frame++;
                            if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
                                frame = GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length - 1;
                            }
                            break;
                    }
                    break;
                case 9:
                    // Kind 9 plays its state 2 sequence once and holds the last frame.
                    seqIndex = state;
                    if (state == 2) {
                        frame++;
                        if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
                            frame = GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length - 1;
                        }
                    }
                    break;
                case 10:
                case 11:
                    seqIndex = state;
                    switch (state) {
                        case 1:
                            // Closing moves 1 pixel per qualifying tick, so closing from 45 takes
                            // 45 ticks on which GameResources.nextTickIndex(5) returns a multiple
                            // of 5; the return leaves update early.
                            if (GameResources.nextTickIndex(5) % 5 != 0 || slide <= 0) {
                                return;
                            }
                            // Kind 10 closes rightwards and opens leftwards; kind 11 does the
                            // reverse.
                            if (kind == 10) {
                                posX++;
                            } else {
                                posX--;
                            }
                            slide--;
                            break;
                        case 2:
                            // Opening adds 3 per tick up to 45, so 15 ticks reach 45. render uses
                            // slide to crop the graphic.
                            if (slide < 45) {
                                if (kind == 10) {
                                    posX -= 3;
                                } else {
                                    posX += 3;
                                }
                                slide = (short) (slide + 3);
                            }
                            break;
                    }
                    break;
                case 13:
                    // Kind 13 loops its sequence in state 1 and sits on frame 0 in state 2.
                    seqIndex = state;
                    switch (state) {
                        case 1:
                            frame++;
                            if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
                                frame = 0;
                            }
                            break;
                        case 2:
                            frame = 0;
                            break;
                    }
                    break;
                case 14:
                    // A kind 14 actor is forced into state 2 only on stage id 59 once Trigger.alertFlag is
                    // set.
                    if (Trigger.alertFlag && GameState.stageId == 59) {
                        state = 2;
                    }
                    switch (state) {
                        case 1:
                            // For kind 14, moveOnPath only animates, because only kind 12 moves
                            // along a route.
                            moveOnPath();
                            break;
                        case 2:
                            moveOnPath();
                            // render sees finished, blinks the actor for 21 draw calls, then sets
                            // state to 0.
                            finished = true;
                            break;
                    }
                    break;
                case 99:
                    bobTicks++;
                    // bobTicks resets on each toggle, so the offset flips on every 5th tick.
                    if (bobTicks % 5 == 0) {
                        bobOffset = bobOffset == -4 ? 0 : -4;
                        bobTicks = 0;
                    }
                    break;
                case 100:
                    // Cycles bubbleIndex through 0, 1, 2 and back to 0, one frame per tick.
                    bubbleIndex++;
                    if (bubbleIndex > 2) {
                        bubbleIndex = 0;
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println("update trap error , ex = " + e);
        }
    }

    public final void activate() {
        state = 1;
    }

    public final int getScore() {
        return scoreTable[kind];
    }

    public final int getPriority() {
        return priorityTable[kind];
    }

    /**
     * Animates the current sequence and, for kind 12, moves 2 pixels per call along the route,
     * first along x and then along y, one waypoint at a time.
     */
    private void moveOnPath() {
        // tick is reset to 1, so the frame advances on every second call and wraps to 0 after the
        // sequence's last frame.
        if (tick-- <= 0) {
            tick = 1;
            frame++;
        }
        if (frame >= GameResources.picInfoData[seqIdTable[seqTable[kind][0]]][seqMap[kind][state]].length) {
            frame = 0;
        }
        if (kind != 12) {
            return;
        }
        // When pathStep reaches the row's last point, the next call sets it to 0 and the actor
        // retraces the row from its first point.
        if (pathStep < pathTable[pathIndex].length - 2) {
            // Moves x toward the next waypoint's x, clamping on arrival and advancing pathStep.
            // Example: moving from x 350 toward 263, the actor reaches 264 after 43 calls, and the
            // 44th call clamps 262 to 263.
            if (pathTable[pathIndex][pathStep] > pathTable[pathIndex][pathStep + 2]) {
                posX -= 2;
                if (posX <= pathTable[pathIndex][pathStep + 2]) {
                    posX = pathTable[pathIndex][pathStep + 2];
                    pathStep += 2;
                }
            } else if (pathTable[pathIndex][pathStep] < pathTable[pathIndex][pathStep + 2]) {
                posX += 2;
                if (posX >= pathTable[pathIndex][pathStep + 2]) {
                    posX = pathTable[pathIndex][pathStep + 2];
                    pathStep += 2;
                }
            }
            // Once x matches the following waypoint's x, y moves toward that waypoint's y the same
            // way. Consecutive points with equal x go straight to this step, and at a corner both
            // axes can move in one call.
            if (pathStep < pathTable[pathIndex].length - 2
                    && posX == pathTable[pathIndex][pathStep + 2]) {
                if (pathTable[pathIndex][pathStep + 1] > pathTable[pathIndex][pathStep + 3]) {
                    posY -= 2;
                    if (posY <= pathTable[pathIndex][pathStep + 3]) {
                        posY = pathTable[pathIndex][pathStep + 3];
                        pathStep += 2;
                    }
                } else if (pathTable[pathIndex][pathStep + 1] < pathTable[pathIndex][pathStep + 3]) {
                    posY += 2;
                    if (posY >= pathTable[pathIndex][pathStep + 3]) {
                        posY = pathTable[pathIndex][pathStep + 3];
                        pathStep += 2;
                    }
                }
            }
        } else {
            pathStep = 0;
        }
    }

    public final void release() {
        state = 2;
    }

    /**
     * Draws by kind, offset by GameState's camera; exceptions are printed with the kind.
     */
    public final void render(Graphics g) {
        try {
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 9:
                case 12:
                case 15:
                    draw(g);
                    break;
                case 8:
                case 13:
                    // Kinds 8 and 13 appear only while GameResources.drugActive is set.
                    if (GameResources.drugActive) {
                        draw(g);
                    }
                    break;
                case 10:
                case 11: {
                    // Entries 196 to 199 of picFrames[4] give the source rectangle; these locals
                    // shadow the width and height fields, so the actor's size is read as
                    // this.width and this.height.
                    short srcX = GameResources.picFrames[4][196];
                    short srcY = GameResources.picFrames[4][197];
                    short width = GameResources.picFrames[4][198];
                    short height = GameResources.picFrames[4][199];
                    // The image is centred on posX, with its top at twice the actor height above
                    // posY.
                    int screenX = posX - GameState.cameraX - this.width / 2;
                    int screenY = posY - GameState.cameraY - (this.height << 1);
                    // Kind 10 crops slide pixels off the left of the source and shifts the
                    // destination right by the same amount; kind 11 draws the same crop mirrored
                    // at the unshifted x.
                    if (kind == 10) {
                        GameResources.drawImageRegion(g, srcX + slide, srcY, width - slide, height, screenX + slide, screenY, GameResources.images[4]);
                    } else {
                        GameResources.drawImageMirrored(g, srcX + slide, srcY, width - slide, height, screenX, screenY, GameResources.images[4]);
                    }
                    break;
                }
                case 14: {
                    if (this.finished) {
                        // Example: pauseTicks runs from 1 to 21 and draws only at 3, 6 and so on
                        // up to 21, seven draws in all; the next call sets state 0 and draws
                        // nothing.
                        if (pauseTicks >= 21) {
                            state = 0;
                            break;
                        } else {
                            pauseTicks++;
                            // 闪烁：每三帧绘制一次
                            if (pauseTicks % 3 != 0) {
                                return;
                            }
                        }
                    }
                    draw(g);
                    break;
                }
                case 99: {
                    // The icon is placed left of posX by a sixth of images[12]'s width.
                    drawX = posX - GameState.cameraX - GameResources.images[12].getWidth() / 6;
                    // Facings 0 and 1 put the icon's bottom edge at posY; facings 2 and 3 centre
                    // it on the actor's mid-height.
                    switch (facing) {
                        case 0:
                        case 1:
                            drawY = posY - GameState.cameraY - GameResources.images[12].getHeight();
                            break;
                        case 2:
                        case 3:
                            drawY = posY - GameState.cameraY - (height >> 1) - (GameResources.images[12].getHeight() >> 1);
                            break;
                    }
                    // Facings 0 and 1 bob vertically and facing 2 bobs horizontally; facing 3 or
                    // above draws cell 2 mirrored, also bobbing horizontally.
                    if (facing < 3) {
                        switch (facing) {
                            case 2:
                                GameResources.drawImageRegion(g, iconPos[facing][0], iconPos[facing][1], 13, 13, drawX + bobOffset, drawY, GameResources.images[12]);
                                break;
                            default:
                                GameResources.drawImageRegion(g, iconPos[facing][0], iconPos[facing][1], 13, 13, drawX, drawY + bobOffset, GameResources.images[12]);
                                break;
                        }
                    } else {
                        GameResources.drawImageMirrored(g, iconPos[2][0], iconPos[2][1], 13, 13, drawX + bobOffset, drawY, GameResources.images[12]);
                    }
                    break;
                }
                case 100: {
                    // Kind 100 draws one 40x36 frame of images[4], placed relative to posX and
                    // posY using the size of images[12].
                    drawX = posX - GameState.cameraX - GameResources.images[12].getWidth() + 20;
                    drawY = posY - GameState.cameraY - GameResources.images[12].getHeight() - 18;
                    GameResources.drawImageRegion(g, bubbleFrames[bubbleIndex], 0, 40, 36, drawX, drawY, GameResources.images[4]);
                    break;
                }
                default:
                    draw(g);
                    break;
            }
        } catch (Exception e) {
            System.out.println("draw trap error , type = " + kind + " ,ex = " + e);
        }
    }

    public final void stop() {
        state = 0;
    }
}
