/*
 * Enemy moves an actor across a tile grid and shows short effects above it. findPath runs an A*
 * search over GameResources.collisionGrid and stores the route as tile x,y pairs in path.
 * followPath is called repeatedly and walks those waypoints through stepToward until the actor is
 * within hitRanges[kind] of the destination. The sprite overlay holds an animation, a rising text
 * message or a shrinking bar: playEffect starts it, update ticks its timers and render draws it
 * relative to the GameState camera. The search scratch arrays in GameResources and the stamp
 * counter MapUtil.visitStamp are static, so every Enemy's search overwrites the previous one's
 * data.
 */
package wellarel;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Cartoon {

    /**
     * Overlay with its own position, kind and state, drawn by render and advanced by update;
     * stepToward keeps it 60 px above the actor while it is active.
     */
    Cartoon sprite;
    /**
     * Last value passed to setAction; it starts at -1 so the first call always writes state.
     */
    int lastAction;
    byte animFrame;
    int attackRange;
    int tileIndex;
    int waitTime;
    int hp;
    int attackCooldown;
    int moveCount;
    int stepCount;
    int stepTimer;
    int spawnDelay;
    /**
     * Text lift in pixels: update raises it by one per tick up to 9, and render subtracts it from
     * the text's y.
     */
    private int flashFrame;
    /**
     * Tick counter for the overlay: text and the bar end when it reaches 30, and render colours
     * text with colors[flashTimer / 3], which stays within the ten colours for values 0 to 29.
     */
    private int flashTimer;
    /**
     * When positive, render appends this number to the message, and update clears it when the text
     * expires.
     */
    int damageShown;
    /**
     * Number of waypoints in path; path holds twice as many ints, x then y for each.
     */
    int pathLength;
    /**
     * 1-based number of the waypoint being walked to; 0 means no waypoint has been taken yet.
     */
    int pathIndex;
    /**
     * 1 while followPath walks the path, 0 after arrival, and 2 once takeDamage brings hp to zero
     * or below.
     */
    int moveState;
    /**
     * Pixel target of the current waypoint, recomputed only when pathIndex advances.
     */
    int targetX;
    int targetY;
    /**
     * followPath leaves path mode when the actor is on the last waypoint and within range of this
     * point.
     */
    int goalX;
    int goalY;
    /**
     * Pixels moved per axis per step; a smaller remaining gap is closed in one snap.
     */
    public byte moveSpeed;
    boolean inBattle;
    boolean active;
    boolean blocked;
    static boolean killingBlow;
    boolean attacking;
    boolean alive;
    static boolean gameOver;
    int[] path;
    private static String[] messages;
    /**
     * Ten text colours, chosen by flashTimer / 3 so the text changes colour every three ticks.
     */
    private static int[] colors;
    static byte[][] pathCache;
    static final int[] widths;
    static final int[] heights;
    static final int[] levels;
    static final byte[] hitRanges;
    static int[] hpMax;
    static final byte[] delays;
    static final int[] offsets;
    private static byte[] actionTable;
    static final byte[][] frameTable;
    static final byte[][] pathTemplates;

    public Enemy() {
        sprite = new Cartoon();
        lastAction = -1;
        animFrame = 0;
        stepTimer = 0;
        spawnDelay = 0;
        flashFrame = 0;
        flashTimer = 0;
        active = true;
        path = new int[1];
    }

    /**
     * tileIndex must lie within actionTable's five entries; an entry of -1 comes back as -1 and
     * any other value unchanged.
     */
    public final byte getTile() {
        if (actionTable[tileIndex] != -1) {
            return actionTable[tileIndex];
        }
        return -1;
    }

    /**
     * Writing only on change means a repeated call leaves state untouched even if other code has
     * changed state in the meantime.
     */
    public final void setAction(int action) {
        if (action != lastAction) {
            state = action;
            lastAction = action;
        }
    }

    /**
     * Returns a direction code: 0 toward smaller y, 4 toward larger y, 2 toward larger x, 6 toward
     * smaller x. Horizontal wins unless the x gap is 20 px or less. For example, at posX 100 with
     * otherX 110 the gap is 10, so a target below gives 4; with otherX 150 it gives 2. Equal x
     * falls through to the vertical test, and equal positions give 0.
     */
    public final byte pickDirection(int otherX, int otherY, int unused) {
        if (posX < otherX) {
            if (posY < otherY) {
                if (Math.abs(posX - otherX) <= 20) {
                    return 4;
                }
                if (Math.abs(posY - otherY) <= 20) {
                    return 2;
                }
            } else if (posY > otherY) {
                if (Math.abs(posX - otherX) <= 20) {
                    return 0;
                }
                if (Math.abs(posY - otherY) <= 20) {
                    return 2;
                }
            }
            return 2;
        }
        if (posX > otherX) {
            if (posY < otherY) {
                if (Math.abs(posX - otherX) <= 20) {
                    return 4;
                }
                if (Math.abs(posY - otherY) <= 20) {
                    return 6;
                }
            } else if (posY > otherY) {
                if (Math.abs(posX - otherX) <= 20) {
                    return 0;
                }
                if (Math.abs(posY - otherY) <= 20) {
                    return 6;
                }
            }
            return 6;
        }
        if (posY < otherY) {
            return 4;
        }
        return 0;
    }

    /**
     * A positive amount heals and a negative one damages, and hp never rises above hpMax[kind].
     * For example, hp 10 with amount -15 gives -5, so action 2 and then action 4 are applied; each
     * differs from the last, so state ends at 4.
     */
    public void takeDamage(int amount) {
        hp += amount;
        if (hp > hpMax[kind]) {
            hp = hpMax[kind];
        }
        if (hp <= 0) {
            setAction(2);
            moveState = 2;
            setAction(4);
        }

    }

    /**
     * Sets spare to the same direction codes as pickDirection. The y test runs last, so any
     * vertical difference overrides the horizontal choice; equal positions leave spare unchanged.
     */
    public final void faceTowards(int x, int y) {
        if (posX < x) {
            spare = 2;
        } else if (posX > x) {
            spare = 6;
        }
        if (posY < y) {
            spare = 4;
            return;
        }
        if (posY > y) {
            spare = 0;
        }
    }

    /**
     * Called once per tick while walking. It advances pathIndex when no waypoint has been taken
     * yet, or when the actor is within hitRanges[kind] of the current target on both axes. It then
     * steps toward that target, or heads straight for destX/destY once the last waypoint is
     * reached. With pathLength 0, pathIndex already equals pathLength, so the actor moves directly
     * toward the destination.
     */
    final void followPath(int destX, int destY) {
        int curX = posX;
        int curY = posY;
        byte range = hitRanges[kind];
        int advanced = 0;
        if (moveState == 1) {
            if (pathIndex < pathLength
                    && (pathIndex == 0
                    || (Math.abs(curX - targetX) < range && Math.abs(curY - targetY) < range))) {
                pathIndex++;
                advanced = 1;
            }


            if (advanced != 0) {
                int newTargetX = 0;
                if (pathIndex <= pathLength) {
                    // Waypoint n lives at path[2n-2] and path[2n-1]; pathIndex 1 reads path[0] and
                    // path[1].
                    int cell = path[(pathIndex << 1) - 2];
                    // If already in the waypoint column, the current x is kept to avoid sideways
                    // jitter; otherwise the target is the tile centre. For example, with tileSize 16
                    // and cell 3, the target is 48 + 8 = 56.
                    if (curX / GameResources.tileSize == cell) {
                        newTargetX = curX;
                    } else {
                        newTargetX = ((GameResources.tileSize * cell) + (GameResources.tileSize >> 1));
                    }
                }
                targetX = newTargetX;
                int newTargetY = 0;
                if (pathIndex <= pathLength) {
                    int cell = path[(pathIndex << 1) - 1];
                    if (curY / GameResources.tileSize == cell) {
                        newTargetY = curY;
                    } else {
                        newTargetY = ((GameResources.tileSize * cell) + (GameResources.tileSize >> 1));
                    }
                }
                targetY = newTargetY;
            }


            // On the last waypoint and close to goalX/goalY, path mode ends; the direct approach
            // below still runs.
            if (pathIndex == pathLength
                    && Math.abs(curX - goalX) < range
                    && Math.abs(curY - goalY) < range) {
                moveState = 0;
            }
        } else {
            // Outside path mode the target collapses onto the current position, so no intermediate
            // stepping happens.
            targetX = curX;
            targetY = curY;
        }

        if (pathIndex < pathLength) {
            faceTowards(targetX, targetY);
            stepToward(targetX, targetY);
        }

        // The final leg ignores the tile centre and moves in pixels to destX/destY. It snaps onto
        // the destination when both gaps are below the range; for kind 0, with range 4, that means
        // 3 px or less. It then stops, clears attacking and rewinds the frame.
        if (pathIndex == pathLength) {
            stepToward(destX, destY);
            if (Math.abs(posY - destY) < hitRanges[kind]
                    && Math.abs(posX - destX) < hitRanges[kind]) {
                posX = destX;
                posY = destY;
                moveState = 0;
                attacking = false;
                frame = 0;
                setAction(2);
            }
        }
    }

    /**
     * Each axis moves independently by moveSpeed, so a diagonal target moves the actor on both
     * axes in the same step. For example, with moveSpeed 3 a gap of 5 becomes 2, and the next gap
     * of 2 is snapped closed. Snapping leaves spare unchanged. Vertical steps are handled last, so
     * they set the facing when both axes move.
     */
    private void stepToward(int destX, int destY) {
        if (posX < destX) {
            if (destX - posX < moveSpeed) {
                posX = destX;
            } else {
                posX += moveSpeed;
                spare = 2;
            }
        }
        if (posX > destX) {
            if (posX - destX < moveSpeed) {
                posX = destX;
            } else {
                posX -= moveSpeed;
                spare = 6;
            }
        }
        if (posY < destY) {
            if (destY - posY < moveSpeed) {
                posY = destY;
            } else {
                posY += moveSpeed;
                spare = 4;
            }
        }
        if (posY > destY) {
            if (posY - destY < moveSpeed) {
                posY = destY;
            } else {
                posY -= moveSpeed;
                spare = 0;
            }
        }
        if (sprite.isActive()) {
            sprite.posX = posX;
            sprite.posY = posY - 60;
        }
    }

    public final void reset() {
        setAction(0);
    }

    /**
     * Draws the actor, then the overlay. Kind -1 is a drawn animation. Any other kind first resets
     * the clip to the full screen. Kind 4 is a 1 px high bar centred 15 px either side; it shrinks
     * by flashTimer, so at tick 10 it is 20 px wide. Every other kind is text from messages[kind],
     * anchored at 17, which is HCENTER | TOP in MIDP Graphics.
     */
    public final void render(Graphics graphics) {
        draw(graphics);
        if (sprite.isActive()) {
            if (sprite.kind == -1) {
                sprite.draw(graphics);
                return;
            }
            graphics.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
            if (sprite.kind != 4) {
                graphics.setColor(colors[flashTimer / 3]);
                if (damageShown > 0) {
                    graphics.drawString(new StringBuffer().append(messages[sprite.kind]).append(damageShown).toString(), sprite.posX - GameState.cameraX, (sprite.posY - flashFrame) - GameState.cameraY, 17);
                    return;
                }
                graphics.drawString(messages[sprite.kind], sprite.posX - GameState.cameraX, (sprite.posY - flashFrame) - GameState.cameraY, 17);
                return;
            }
            graphics.setColor(16773120);
            graphics.fillRect((sprite.posX - 15) - GameState.cameraX, sprite.posY - GameState.cameraY, 30 - flashTimer, 1);
        }
    }

    /**
     * Kind -1 animations end when frame reaches frameCount. Text lives 30 ticks: flashFrame rises
     * to 9 and stops, and on the 30th tick the overlay is cleared along with damageShown. The
     * kind-4 bar also runs 30 ticks, then sets alive to false and gameOver to true.
     */
    public final void update() {
        if (sprite.isActive()) {
            if (sprite.kind == -1) {
                sprite.frame++;
                if (sprite.frame >= sprite.frameCount) {
                    sprite.state = 0;
                    return;
                }
            } else {
                if (sprite.kind != 4) {
                    flashFrame++;
                    if (flashFrame > 9) {
                        flashFrame = 9;
                    }
                    flashTimer++;
                    if (flashTimer > 29) {
                        flashTimer = 0;
                        flashFrame = 0;
                        sprite.state = 0;
                        damageShown = 0;
                        return;
                    }
                } else {
                    flashTimer++;
                    if (flashTimer >= 30) {
                        alive = false;
                        gameOver = true;
                        flashTimer = 0;
                        sprite.state = 0;
                    }
                }
            }
        }
    }

    public final void playEffect(int x, int y, int effect) {
        // A new effect starts only when the overlay is idle (state 0), so a running effect is
        // never replaced; the timers restart so text begins unlifted and in the first colour.
        if (sprite.state == 0) {
            flashTimer = 0;
            flashFrame = 0;
            sprite.setup(game, x, y, effect, -1, null, null, -1);
        }
    }

    public final boolean isActing() {
        if (state != 0) {
            return true;
        }
        return false;
    }

    // A* search over the tile grid; returns 1 when a path was built, 2 otherwise
    final int findPath(int startX, int startY, int endX, int endY) {
        // Counts heap nodes from 1; each push takes a fresh id, so nodeX, nodeY, nodeEstimate and
        // nodeScore must hold as many entries as pushes in one search.
        int nodeCount = 0;
        byte startTileX = (byte) (startX / GameResources.tileSize);
        byte startTileY = (byte) (startY / GameResources.tileSize);
        int endTileX = endX / GameResources.tileSize;
        int endTileY = endY / GameResources.tileSize;
        // Start and end share a tile: report success if a path is already being walked, otherwise
        // failure, leaving path, pathLength and pathIndex untouched.
        if (startTileX == endTileX && startTileY == endTileY && pathIndex > 0) {
            return 1;
        }
        if (startTileX == endTileX && startTileY == endTileY && pathIndex == 0) {
            return 2;
        }
        // A blocked end tile fails at once and pins the target to the start position without
        // touching the current path.
        if (GameResources.collisionGrid[endTileX][endTileY] == 1) {
            targetX = startX;
            targetY = startY;
            return 2;
        }
        // Stamps avoid clearing tileStamps on every search: each call uses visitStamp-1 for open
        // and visitStamp for closed. The table is wiped only when the counter grows large. The
        // open stamp keeps its full int value, as tileStamps stores it.
        if (MapUtil.visitStamp > 1000000) {
            for (int sx = 0; sx < GameResources.gridWidth; sx++) {
                for (int sy = 0; sy < GameResources.gridHeight; sy++) {
                    GameResources.tileStamps[sx][sy] = 0;
                }
            }
            MapUtil.visitStamp = 16;
        }
        // For example, visitStamp 16 becomes 18, so tiles opened in this search carry 17 and
        // expanded tiles carry 18; any older value counts as unseen.
        MapUtil.visitStamp += 2;
        int stamp = MapUtil.visitStamp - 1;
        pathLength = 0;
        pathIndex = 0;
        // openHeap holds node ids in a 1-based binary heap ordered by nodeScore, with the children
        // of slot k at 2k and 2k+1; the start tile is node 1 in slot 1.
        GameResources.pathCost[startTileX][startTileY] = 0;
        int openCount = 1;
        GameResources.openHeap[1] = 1;
        GameResources.nodeX[1] = startTileX;
        GameResources.nodeY[1] = startTileY;
        int result;
        while (true) {
            if (openCount == 0) {
                result = 2;
                break;
            }
            // Pops the lowest-score node: its tile is marked closed, and the last heap entry moves
            // to the root before sifting down.
            int curX = GameResources.nodeX[GameResources.openHeap[1]];
            int curY = GameResources.nodeY[GameResources.openHeap[1]];
            GameResources.tileStamps[curX][curY] = MapUtil.visitStamp;
            openCount--;
            GameResources.openHeap[1] = GameResources.openHeap[openCount + 1];
            int child = 1;
            // restore the binary heap after removing its top
            while (true) {
                int parent = child;
                if (parent * 2 + 1 <= openCount) {
                    if (GameResources.nodeScore[GameResources.openHeap[parent]] >= GameResources.nodeScore[GameResources.openHeap[parent * 2]]) {
                        child = parent * 2;
                    }
                    if (GameResources.nodeScore[GameResources.openHeap[child]] >= GameResources.nodeScore[GameResources.openHeap[parent * 2 + 1]]) {
                        child = parent * 2 + 1;
                    }
                } else if (parent * 2 <= openCount && GameResources.nodeScore[GameResources.openHeap[parent]] >= GameResources.nodeScore[GameResources.openHeap[parent * 2]]) {
                    child = parent * 2;
                }
                if (parent == child) {
                    break;
                }
                int swap = GameResources.openHeap[parent];
                GameResources.openHeap[parent] = GameResources.openHeap[child];
                GameResources.openHeap[child] = swap;
            }
            // Scans the 3 × 3 block around the tile; the centre tile is already closed, and the
            // bounds test keeps edge tiles from indexing outside the grid.
            for (int ny = (byte) (curY - 1); ny <= curY + 1; ny++) {
                for (int nx = (byte) (curX - 1); nx <= curX + 1; nx++) {
                    if (nx != -1 && ny != -1 && nx != GameResources.gridWidth && ny != GameResources.gridHeight && GameResources.tileStamps[nx][ny] != MapUtil.visitStamp && GameResources.collisionGrid[nx][ny] == 0) {
                        // diagonal moves may not cut past a blocked corner
                        int cornerBlocked = 0;
                        if (nx == curX - 1) {
                            if (ny == curY - 1) {
                                if (GameResources.collisionGrid[curX - 1][curY] == 1 || GameResources.collisionGrid[curX][curY - 1] == 1) {
                                    cornerBlocked = 1;
                                }
                            } else if (ny == curY + 1 && (GameResources.collisionGrid[curX][curY + 1] == 1 || GameResources.collisionGrid[curX - 1][curY] == 1)) {
                                cornerBlocked = 1;
                            }
                        } else if (nx == curX + 1) {
                            if (ny == curY - 1) {
                                if (GameResources.collisionGrid[curX][curY - 1] == 1 || GameResources.collisionGrid[curX + 1][curY] == 1) {
                                    cornerBlocked = 1;
                                }
                            } else if (ny == curY + 1 && (GameResources.collisionGrid[curX + 1][curY] == 1 || GameResources.collisionGrid[curX][curY + 1] == 1)) {
                                cornerBlocked = 1;
                            }
                        }
                        if (cornerBlocked == 0) {
                            // A tile not yet opened in this search becomes a new node and is
                            // sifted up into the heap.
                            if (GameResources.tileStamps[nx][ny] != stamp) {
                                nodeCount++;
                                int heapPos = openCount + 1;
                                GameResources.openHeap[heapPos] = nodeCount;
                                GameResources.nodeX[nodeCount] = nx;
                                GameResources.nodeY[nodeCount] = ny;
                                int stepCost;
                                // Diagonal steps cost 22 and straight steps 16, roughly 16 × √2
                                // against 16.
                                if (Math.abs(nx - curX) == 1 && Math.abs(ny - curY) == 1) {
                                    stepCost = 22;
                                } else {
                                    stepCost = 16;
                                }
                                GameResources.pathCost[nx][ny] = GameResources.pathCost[curX][curY] + stepCost;
                                // The estimate is Manhattan distance in tiles times 16; a tile 3
                                // columns and 2 rows from the end scores 80.
                                GameResources.nodeEstimate[GameResources.openHeap[heapPos]] = 16 * (Math.abs(nx - endTileX) + Math.abs(ny - endTileY));
                                GameResources.nodeScore[GameResources.openHeap[heapPos]] = GameResources.pathCost[nx][ny] + GameResources.nodeEstimate[GameResources.openHeap[heapPos]];
                                GameResources.parentX[nx][ny] = curX;
                                GameResources.parentY[nx][ny] = curY;
                                for (; heapPos != 1 && GameResources.nodeScore[GameResources.openHeap[heapPos]] <= GameResources.nodeScore[GameResources.openHeap[heapPos / 2]]; heapPos /= 2) {
                                    int swap = GameResources.openHeap[heapPos / 2];
                                    GameResources.openHeap[heapPos / 2] = GameResources.openHeap[heapPos];
                                    GameResources.openHeap[heapPos] = swap;
                                }
                                openCount++;
                                GameResources.tileStamps[nx][ny] = stamp;
                            } else {
                                // The tile is already open: if reaching it from here is cheaper,
                                // its parent and cost are replaced. The heap is then scanned
                                // linearly for its node, whose score is refreshed and sifted up.
                                int stepCost;
                                if (Math.abs(nx - curX) == 1 && Math.abs(ny - curY) == 1) {
                                    stepCost = 22;
                                } else {
                                    stepCost = 16;
                                }
                                int newCost;
                                if ((newCost = GameResources.pathCost[curX][curY] + stepCost) < GameResources.pathCost[nx][ny]) {
                                    GameResources.parentX[nx][ny] = curX;
                                    GameResources.parentY[nx][ny] = curY;
                                    GameResources.pathCost[nx][ny] = newCost;
                                    for (int k = 1; k <= openCount; k++) {
                                        if (GameResources.nodeX[GameResources.openHeap[k]] == nx && GameResources.nodeY[GameResources.openHeap[k]] == ny) {
                                            GameResources.nodeScore[GameResources.openHeap[k]] = GameResources.pathCost[nx][ny] + GameResources.nodeEstimate[GameResources.openHeap[k]];
                                            for (int pos = k; pos != 1 && GameResources.nodeScore[GameResources.openHeap[pos]] < GameResources.nodeScore[GameResources.openHeap[pos / 2]]; pos /= 2) {
                                                int swap = GameResources.openHeap[pos / 2];
                                                GameResources.openHeap[pos / 2] = GameResources.openHeap[pos];
                                                GameResources.openHeap[pos] = swap;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The search ends as soon as the end tile is added to the open set, before it is
            // expanded.
            if (GameResources.tileStamps[endTileX][endTileY] == stamp) {
                result = 1;
                break;
            }
        }
        // The first walk counts the parent links from the end back to the start, and the second
        // fills path from the back. The start tile is excluded and the end tile included. For
        // example, from tile (2,2) to tile (4,2) in a straight line, pathLength is 2 and path
        // becomes {3,2,4,2}.
        if (result == 1) {
            int walkX = endTileX;
            int walkY = endTileY;
            do {
                int prevX = GameResources.parentX[walkX][walkY];
                walkY = GameResources.parentY[walkX][walkY];
                walkX = prevX;
                pathLength++;
            } while (walkX != startTileX || walkY != startTileY);
            path = null;
            path = new int[pathLength << 1];
            int backX = endTileX;
            int backY = endTileY;
            int idx = pathLength << 1;
            int prev;
            do {
                idx -= 2;
                path[idx] = backX;
                path[idx + 1] = backY;
                prev = GameResources.parentX[backX][backY];
                backY = GameResources.parentY[backX][backY];
                backX = prev;
            } while (prev != startTileX || backY != startTileY);
        }
        return result;
    }

    /**
     * x and y are tile coordinates. The actor's own tile is its position shifted right by 4, that
     * is divided by 16. Every tile in the inclusive rectangle spanned by the two tiles is tested.
     * For example, own tile (2,5) and target (4,3) give columns 2 to 4 and rows 3 to 5, nine
     * cells; the first blocked cell returns true.
     */
    public final boolean isBlocked(int x, int y) {
        int right = x;
        int left = posX >> 4;
        int bottom = y;
        int top = posY >> 4;
        if (x < left) {
            right = posX >> 4;
            left = x;
        }
        if (y < top) {
            bottom = posY >> 4;
            top = y;
        }
        for (int ty = top; ty < bottom + 1; ty++) {
            for (int tx = left; tx < right + 1; tx++) {
                if (GameResources.collisionGrid[tx][ty] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    static {
        // messages is indexed by the overlay kind; entry 4 is null because kind 4 draws a bar
        // instead of text. widths, heights, levels, hitRanges and hpMax each have four entries,
        // one per actor kind 0 to 3.
        messages = new String[]{" ？", " ！", "致命一击", "救命", null, "拆除成功", "安装成功", "营救成功", "生命+", "增加生命上限", "护甲+"};
        colors = new int[]{16773120, 14865664, 14339072, 13681408, 12958208, 12234752, 11510784, 10590208, 9932288, 9142784};
        pathCache = new byte[20][];
        widths = new int[]{10, 18, 18, 12};
        heights = new int[]{10, 31, 31, 25};
        levels = new int[]{1, 2, 2, 3};
        hitRanges = new byte[]{4, 2, 2, 2};
        hpMax = new int[]{80, 50, 70, 50};
        delays = new byte[]{0, 1, 15, 30, 60};
        offsets = new int[]{0, -30, -20, -5, -8};
        actionTable = new byte[]{0, 0, 0, 0, 0};
        frameTable = new byte[][]{{0, 1, 2}, {3}, {4}, {3}};
        pathTemplates = new byte[][]{{-1, -1, -1}, {-1}, {-1}, {-1}};
    }
}
