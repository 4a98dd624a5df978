/*
 * Runs a whole game as one canvas whose screenId picks among logo, menu, info pages, mission
 * choice, loading, play, pause and result screens. A background thread ticks update, then repaint
 * and serviceRepaints; key events arrive on the host's thread. update, paint, keyPressed and
 * keyReleased all synchronize on the canvas, so a tick, a paint and a key never interleave. The
 * scene sits in fixed static pools of soldiers, actors and exits, events, items and effects.
 * loadStage fills these pools from GameResources tables, updatePlay advances them and paintPlay
 * draws them in layer order. endMission scores the run into GameResources.permanentValues and
 * Level.
 */
package wellarel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas that runs the game. A thread ticks about every 80 ms: it updates the current screen
 * (screenId), then repaints it. Keys are handled as they come; those that steer the cursor are
 * kept as held until released.
 */
public final class GameState extends Canvas implements Runnable {

    /**
     * These holders are static, so every unit reaches the same resources, cursor and player
     * through GameState rather than through the canvas object.
     */
    static GameResources resources = new GameResources();
    static CursorController cursor = new CursorController();
    static Player player = new Player();
    /**
     * enemies and npcs must stay the same length: the static block and resetScene walk both with
     * enemies.length.
     */
    static Enemy2[] enemies = new Enemy2[10];
    /** Scene actors first, then the exits. */
    static Actor[] traps = new Actor[38];
    /**
     * Slot j holds the event built from record j of GameResources.npcData; its layer is set to j
     * as well.
     */
    static EnemyState[] npcs = new EnemyState[10];
    /**
     * loadStage writes item j from record j of remoraData, so a screen's item table fits these 30
     * slots.
     */
    static Trigger[] items = new Trigger[30];
    /** One-shot effects that spawnEffect plays. */
    private static Cartoon[] effects = new Cartoon[8];
    /** Identity table: sequence n of a sheet is drawn for seqIndex n. */
    static byte[] sequences = new byte[48];

    /** Top-left corner of the view in the map. */
    static int cameraX;
    /**
     * Both are pixel offsets. With 16-pixel tiles the tile under the view's corner is (cameraX >>
     * 4, cameraY >> 4), as the first ground draw in loadStage uses.
     */
    static int cameraY;
    /**
     * Holds one of the SCREEN_ constants; update, keyPressed and paint each switch on it.
     */
    static int screenId;
    /**
     * Sub-state of the current screen: the tick count on the logo screen, the page on screen 2, 0
     * (list) or 2 (briefing) on the mission screen, and load phase 0 to 2 on the loading screen.
     */
    static int screenStep;
    /** The world (mission) and the map screen in play. */
    static byte stageIndex;
    static byte stageId;
    static int score;
    static int coins;
    /**
     * paintHud shows alertLevel and suspicion through drawMeter's nine cells, so any value of 9 or
     * more lights every cell.
     */
    static int alertLevel;
    static int alertTimer = 70;
    static int suspicion;
    static int suspicionTimer = 84;
    /** Where the soldier stood when the player last struck him. */
    static int struckX;
    static int struckY;
    static int currentLayer;
    static int actorLayer;
    static int eventLayer;
    static int trigLayer;
    static int trigValue;
    static int targetX;
    static int targetY;
    static Cartoon target;
    static boolean autoScroll = true;
    /** The cursor's speed when the view cannot scroll. */
    static byte scrollSpeed = 2;
    /** Non-zero while a key is held. */
    static int keyHeld;

    /**
     * These values only label the switch branches; screens 0, 2 and 4 through 7 also drive the
     * painting and key branches below.
     */
    private static final int SCREEN_LOGO = 0;
    private static final int SCREEN_MENU = 1;
    private static final int SCREEN_PAGE = 2;
    private static final int SCREEN_MISSION = 3;
    private static final int SCREEN_LOADING = 4;
    private static final int SCREEN_PLAY = 5;
    private static final int SCREEN_PAUSE = 6;
    private static final int SCREEN_RESULT = 7;
    /** Pages of screen 2, its screenStep. */
    private static final int PAGE_HELP = 0;
    private static final int PAGE_ABOUT = 1;
    private static final int PAGE_SETTINGS = 2;
    /** Logo screen: four logos of 10 ticks, then eight frames of 2 ticks, then the question. */
    private static final int LOGO_TICKS = 56;
    /**
     * Items get a box of one 16-pixel tile, the tileSize loadStage sets.
     */
    private static final int ITEM_SIZE = 16;
    /** The keypad digits 2, 8, 4, 6, 5, in the order of Settings.keyBinds. */
    private static final int[] KEYPAD = {KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5};

    /**
     * Set in the constructor. wrap and drawLines measure text with it, so they can run only once a
     * GameState exists.
     */
    private static Font font;
    /**
     * Indexed by a game key code masked to its low 8 bits, so negative codes fit: -1 lands at 255
     * and -2 at 254.
     */
    private static boolean[] held = new boolean[256];
    /**
     * Written by the loading thread through imagesLoaded and read by the tick thread in
     * updateLoading; volatile makes the write visible to the tick.
     */
    private static volatile boolean imagesReady;
    /**
     * Cursor of whichever list is showing: main menu, pause menu or the settings rows. Each screen
     * change sets it back to 0.
     */
    private static int menuIndex;
    /** Where a page returns to. */
    private static int returnScreen;
    /**
     * Index into GameResources.weaponNames and player.inventory while the equipment panel is open.
     */
    private static int panelIndex;
    /** The text wrapped into GameResources.subsectionLines, and its first line shown. */
    private static int pageId = -1;
    /**
     * Scrolled by pageKey and missionKey within 0 to subsectionCount - 1; drawLines starts there.
     */
    private static int textTop;
    /**
     * Drawn in yellow near the bottom of any screen by paint; most screen changes set it back to
     * null.
     */
    static String message;
    /**
     * endMission sets these four and paintResult only reads them.
     */
    private static boolean missionDone;
    private static int timeScore;
    private static int finalScore;
    private static boolean newRecord;

    static {
        // Both pools share this loop because they have the same length.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy2();
            npcs[i] = new EnemyState();
        }
        for (int i = 0; i < traps.length; i++) {
            traps[i] = new Actor();
            // Every actor starts with state 0 until loadStage spawns it.
            traps[i].state = 0;
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = new Trigger();
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Cartoon();
        }
        for (int i = 0; i < sequences.length; i++) {
            // With sequence n stored at index n, a sprite's seqIndex passes through this table
            // unchanged.
            sequences[i] = (byte) i;
        }
    }

    public GameState() {
        // Cartoon gets this canvas before the thread starts, so no unit is updated without it.
        Cartoon.bindGame(this);
        // paint and every draw helper assume a 240 × 320 screen: clips and centres are fixed at
        // those sizes.
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The tick thread runs until StartGame.instance becomes null.
        new Thread(this).start();
    }

    public void run() {
        // StartGame.instance is re-read each tick, so clearing it stops the loop after the current
        // tick.
        while (StartGame.instance != null) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            // Waits for paint to finish, so drawing time is counted inside the 80 ms budget
            // measured below.
            serviceRepaints();
            // Example: a tick that took 30 ms sleeps 50 ms. A tick of 70 ms or more sleeps the 10
            // ms floor, so slow ticks stretch the frame rate instead of running back to back.
            long wait = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
                System.out.println("tick interrupted: " + e);
            }
        }
    }

    /** One tick of the current screen. */
    final synchronized void update() {
        // Counts every tick on every screen, including those with no tick work.
        GameResources.tickCounter++;
        switch (screenId) {
            case SCREEN_LOGO:
                updateLogo();
                break;
            case SCREEN_MISSION:
                // The mission screen loads its images and text lazily on its first tick.
                // paintMission shows the briefing only once missionInfoA is non-null. Menu, page,
                // pause and result screens do nothing per tick and change only on keys.
                if (GameResources.headImage == null) {
                    GameResources.loadMissionImages();
                }
                if (GameResources.missionInfoA == null) {
                    resources.loadMissionInfo();
                    resources.loadDialogStrings();
                    resources.loadOtherStrings();
                }
                break;
            case SCREEN_LOADING:
                updateLoading();
                break;
            case SCREEN_PLAY:
                updatePlay();
                break;
        }
    }

    private void updateLogo() {
        // Step 0 loads the logos and starts the logo music exactly once.
        if (screenStep == 0) {
            GameResources.loadLogoImages();
            GameResources.loadBackgroundMusic();
            GameResources.startBackgroundMusic();
        }
        // screenStep stops at 56. On reaching it the logo music is released and permanent data
        // loaded; only then does keyPressed accept the music question.
        if (screenStep < LOGO_TICKS) {
            screenStep++;
            if (screenStep == LOGO_TICKS) {
                GameResources.releaseMusic();
                GameResources.loadPermanentData();
            }
        }
    }

    /** Answers the logo screen's question: music on or off. */
    private static void chooseMusic(boolean on) {
        Settings.soundOn = on;
        // Music is loaded again after releaseMusic at the logo's end, and played only when the
        // answer is yes; select answers yes, back answers no.
        GameResources.loadMusic();
        GameResources.setMusicPlaying(on);
        showMenu();
    }

    private static void showMenu() {
        GameResources.loadMainMenuImages();
        // Menu images are loaded every time the menu opens, from the logo, a page, the mission
        // list, the pause menu or the result screen.
        screenId = SCREEN_MENU;
        screenStep = 0;
        menuIndex = 0;
        message = null;
    }

    private static void showPage(int page, int from) {
        // pageKey sends the player back to returnScreen (menu or pause) with screenStep 0 when the
        // page is left.
        returnScreen = from;
        screenId = SCREEN_PAGE;
        screenStep = page;
        menuIndex = 0;
        textTop = 0;
        message = null;
    }

    private void updateLoading() {
        if (screenStep == 0) {
            // One tick shows the loading text before the work starts.
            screenStep = 1;
        } else if (screenStep == 1) {
            // Runs inside the synchronized tick, so key handling and painting wait until the stage
            // is built.
            loadStage();
            // Phase 2 waits for the loading thread that startLoading begins to call imagesLoaded.
            screenStep = 2;
        } else if (imagesReady) {
            screenId = SCREEN_PLAY;
            screenStep = 0;
        }
    }

    /** Called by the loading thread once the images are in. */
    final void imagesLoaded() {
        imagesReady = true;
    }

    /**
     * Loads the screen stageId of world stageIndex: its map, collision grid and path tables, and
     * everything that stands on it, as recorded if the player left it before.
     */
    private void loadStage() {
        // Everything of the previous screen is stopped first, so only what this stage spawns is
        // active.
        resetScene();
        // Cleared before startLoading so a true left from the previous stage cannot let play begin
        // before this stage's images arrive.
        imagesReady = false;
        resources.startLoading();
        // Picture frame tables are loaded once and kept for later stages.
        if (GameResources.picFrames == null) {
            resources.loadPicInfo();
        }
        GameResources.loadMapImage(stageId);
        resources.loadMapData();
        // mapTiles is indexed [row][column], so its row count is the height and the width comes
        // from row 0.
        int w = GameResources.mapTiles[0].length;
        int h = GameResources.mapTiles.length;
        GameResources.gridWidth = w;
        GameResources.gridHeight = h;
        GameResources.tileSize = 16;
        // collisionGrid is indexed [x][y], the transpose of mapTiles[y][x]; a cell is 1 when the
        // tile is blocked.
        GameResources.collisionGrid = new byte[w][h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // A tile is blocked when its id equals any entry of mapExtras; an empty mapExtras
                // leaves the whole grid free.
                for (int i = 0; i < GameResources.mapExtras.length; i++) {
                    if (GameResources.mapTiles[y][x] == GameResources.mapExtras[i]) {
                        GameResources.collisionGrid[x][y] = 1;
                    }
                }
            }
        }
        GameResources.tileStamps = new int[w][h];
        GameResources.parentX = new int[w][h];
        GameResources.parentY = new int[w][h];
        GameResources.pathCost = new int[w][h];
        // The open heap and node arrays get one entry per tile plus two. The other path tables get
        // one cell per tile, and all are rebuilt for each stage's size.
        GameResources.openHeap = new int[w * h + 2];
        GameResources.nodeX = new int[w * h + 2];
        GameResources.nodeY = new int[w * h + 2];
        GameResources.nodeScore = new int[w * h + 2];
        GameResources.nodeEstimate = new int[w * h + 2];

        // Position of this screen within its world, used as the row of every eventStates table.
        // Example: if the world's first screen id is 12 and stageId is 14, row is 2.
        int row = stageId - GameResources.tileGroups[stageIndex][0];
        boolean recorded = false;
        // recorded is true only if this row was stored by recordGameState. startMission fills
        // recordedItems with -1, so after a fresh mission no row matches.
        for (int i = 0; i < GameResources.recordedItems.length; i++) {
            if (GameResources.recordedItems[i] == row) {
                recorded = true;
            }
        }
        resources.loadEnemyData(stageId);
        resources.loadNpcData(stageId);
        resources.loadRemoraData(stageId);
        resources.loadTrapData(stageId);
        resources.loadDoorData(stageId);

        short[] d = GameResources.enemyData;
        for (int j = 0; j < d.length / 8; j++) {
            // Each soldier record is eight shorts and record j goes into soldier slot j. A -1 in
            // eventStatesD for this row skips the soldier, except for type 2.
            int k = j * 8;
            // Soldiers of type 2 are never recorded, so they always come back.
            if (recorded && GameResources.eventStatesD[row][j] == -1 && d[k] != 2) {
                continue;
            }
            enemies[j].spawn(j, (byte) d[k], (byte) d[k + 1], d[k + 2], d[k + 3], (byte) d[k + 4], d[k + 5],
                    (byte) d[k + 6], d[k + 7], stageIndex);
        }
        d = GameResources.npcData;
        // Event records are five shorts: kind, x, y, index and mode. A -1 in eventStatesA for this
        // row leaves the event out.
        for (int j = 0; j < d.length / 5; j++) {
            if (recorded && GameResources.eventStatesA[row][j] == -1) {
                continue;
            }
            EnemyState event = npcs[j];
            event.kind = d[j * 5];
            event.posX = d[j * 5 + 1];
            event.posY = d[j * 5 + 2];
            event.index = d[j * 5 + 3];
            event.mode = (byte) d[j * 5 + 4];
            event.layer = j;
            // Box size comes from the per-kind tables of EnemyState; width is read from topOffsets
            // and height from bottomOffsets.
            event.width = event.topOffsets[event.kind];
            event.height = event.bottomOffsets[event.kind];
            // Event kind k is drawn with sequence 2 + k of the effect sheet.
            showSprite(event, 2 + event.kind);
        }
        d = GameResources.remoraData;
        // Item records are four shorts: kind, x, y and value. Every record is placed, even those
        // already taken.
        for (int j = 0; j < d.length / 4; j++) {
            Trigger item = items[j];
            item.kind = d[j * 4];
            item.posX = d[j * 4 + 1];
            item.posY = d[j * 4 + 2];
            item.value = d[j * 4 + 3];
            item.layer = j;
            item.linkId = -1;
            // Only an item with a positive value starts armed.
            item.armed = item.value > 0;
            item.width = ITEM_SIZE;
            item.height = ITEM_SIZE;
            // showSprite sets state 1. The check below may then set state 2, and paintPlay draws
            // sequence 5 + state, so 6 for an item in place and 7 for an empty one.
            showSprite(item, 6);
            // An item taken before comes back empty.
            if (recorded && GameResources.eventStatesF[row][j] == -1 && item.value > 0) {
                item.armed = false;
                item.state = 2;
            }
        }
        d = GameResources.trapData;
        // Scene actors fill traps[0..actors-1] and exits follow at actors + j, so both counts
        // together fit in traps.
        int actors = d.length / 6;
        for (int j = 0; j < actors; j++) {
            // Default state 1 spawns the actor. On a recorded screen, -1 in eventStatesB means
            // gone (state 0); otherwise the saved state comes from eventStatesC.
            int state = 1;
            if (recorded) {
                state = GameResources.eventStatesB[row][j] == -1 ? 0 : GameResources.eventStatesC[row][j];
            }
            // Actors with state 0 are not spawned and stay as resetScene left them.
            if (state != 0) {
                traps[j].spawn(j, d[j * 6], d[j * 6 + 1], d[j * 6 + 2], d[j * 6 + 3], d[j * 6 + 4], 0, d[j * 6 + 5],
                        state);
            }
        }
        d = GameResources.doorData;
        for (int j = 0; j < d.length / 9; j++) {
            int k = j * 9;
            // Door records are nine shorts. Each exit's id is its slot number, cast to a byte.
            traps[actors + j].spawnAt((byte) (actors + j), (byte) d[k], d[k + 1], d[k + 2], d[k + 3], d[k + 4], d[k + 5],
                    d[k + 6], d[k + 7], d[k + 8]);
        }

        if (Level.freshStart) {
            // A fresh stage puts the player on the centre tile, or the free tile next to it.
            int[] tile = {w >> 1, h >> 1};
            // Example: a 30 × 20 grid gives centre tile (15, 10). If that tile is blocked,
            // findFreeNeighbor picks another tile.
            if (GameResources.collisionGrid[tile[0]][tile[1]] == 1) {
                tile = resources.findFreeNeighbor(tile[0], tile[1]);
            }
            // A tile's centre pixel is tile × 16 + 8; tile (15, 10) gives (248, 168).
            player.place((tile[0] << 4) + 8, (tile[1] << 4) + 8);
        } else {
            // After an exit or a loaded game, the player stands where savedX and savedY say.
            player.place(GameResources.savedX, GameResources.savedY);
        }
        // Cleared so the next screen change uses the saved position unless startMission sets the
        // flag again.
        Level.freshStart = false;
        cursor.init(2);
        // The cursor starts on the player, so centring the camera centres on him.
        cursor.posX = player.posX;
        cursor.posY = player.posY;
        CursorController.centerCamera(true);
        GameResources.loadPanelImages();
        // The whole view is drawn once; from then on drawGround redraws only what scrolls in.
        GameResources.lastCameraX = cameraX;
        GameResources.lastCameraY = cameraY;
        // The last tile drawn is clamped to the map. Example: with cameraX 0 and a 240-pixel view,
        // columns 0 to 15 are drawn when the map is wider than 15 tiles.
        GameResources.drawGroundTiles(cameraX >> 4, cameraY >> 4,
                Math.min((cameraX + GameResources.screenWidth) >> 4, w - 1),
                Math.min((cameraY + GameResources.screenHeight) >> 4, h - 1));
    }

    /** Sets up an event or item to be drawn with sequence seq of the effect sheet. */
    private static void showSprite(Cartoon c, int seq) {
        // Actor id 5 selects picture sheet 5, the sheet spawnEffect uses too.
        c.actId = 5;
        c.frames = GameResources.picInfoData[5];
        c.seqIds = sequences;
        c.seqIndex = seq;
        c.frame = 0;
        // State 1 makes the sprite active for firstAt and paintPlay.
        c.state = 1;
    }

    /** Clears the scene: every soldier, actor, event, item and effect stops. */
    static void resetScene() {
        // Soldiers and events share this loop because the pools have equal length.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].stop();
            enemies[i].sprite.state = 0;
            npcs[i].state = 0;
        }
        for (int i = 0; i < traps.length; i++) {
            traps[i].stop();
        }
        for (int i = 0; i < items.length; i++) {
            items[i].state = 0;
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i].state = 0;
        }
        // The player's motion, chase, pending action and sprite are cleared, so nothing carries
        // into the next screen.
        player.moveState = 0;
        player.chasing = false;
        player.actOnArrival = false;
        player.sprite.state = 0;
        target = null;
        // Global flags are cleared too, so a kill, alert or game over from the last screen cannot
        // fire on the next.
        Trigger.alertFlag = false;
        Level.refreshRequested = false;
        Enemy.killingBlow = false;
        Enemy.gameOver = false;
    }

    /**
     * Starts mission stageIndex afresh at its first screen.
     */
    private static void startMission() {
        // levelId is the index endMission uses for the record in permanentValues and the done mark
        // in Level.layers[0].
        Level.levelId = stageIndex;
        Level.freshStart = true;
        // progress[0] counts play ticks; endMission turns it into the time score.
        Level.progress[0] = 0;
        // Each mission starts at its world's first screen, tileGroups[stageIndex][0].
        stageId = GameResources.tileGroups[stageIndex][0];
        // Forgets every screen recorded in an earlier run, so loadStage spawns each screen as new.
        for (int i = 0; i < GameResources.recordedItems.length; i++) {
            GameResources.recordedItems[i] = -1;
        }
        GameResources.recordIndex = 0;
        for (int i = 0; i < GameResources.tallies.length; i++) {
            GameResources.tallies[i] = 0;
        }
        score = 0;
        player.hp = Enemy.hpMax[0];
        player.equipment = 1;
        // Counts by equipment index. Index 0 is bare hands; chooseEquipment spends one of index 3
        // or 4 each time they are taken in hand.
        player.inventory = new byte[] {0, 1, 5, 1, 1};
        screenId = SCREEN_LOADING;
        screenStep = 0;
    }

    private void updatePlay() {
        // Counted only on the play screen, so pause time does not add to it.
        Level.progress[0]++;
        // Enemy.gameOver ends the mission as done. Player state 4 alone ends it as not done.
        if (Enemy.gameOver || player.state == 4) {
            endMission(Enemy.gameOver);
            return;
        }
        // A walk command (the cursor over floor), or the walking player leaving the view, brings
        // the view back to him.
        boolean walk = isKeyDown(Settings.keyBinds[4]) && cursor.cursorState == 2;
        // walk is read before handleKeys runs, so it sees the cursor state of the key press. The
        // cursor does not move while the equipment panel is open.
        if (!Panel.panel) {
            cursor.handleKeys();
        }
        // The camera recentres only while the player moves, either on a walk command or when
        // canMoveTo rejects the current view.
        if (player.moveState != 0 && (walk || !player.canMoveTo(cameraX, cameraY))) {
            CursorController.centerCamera(true);
        }
        // Camera mode: smooth follow, a jump when the cursor has left the view, or edge scrolling
        // otherwise.
        if (CursorController.following) {
            cursor.smoothCamera();
        } else if (cursor.posX < cameraX || cursor.posX > cameraX + GameResources.screenWidth
                || cursor.posY < cameraY || cursor.posY > cameraY + GameResources.screenHeight) {
            cursor.adjustCamera();
        } else {
            cursor.scrollCamera();
        }
        // Units update after the camera and cursor, so they act on this tick's cursor position.
        cursor.updateCursor();
        player.updateUnit();
        for (int i = 0; i < enemies.length; i++) {
            Enemy2 enemy = enemies[i];
            if (enemy.isActing()) {
                enemy.updateUnit();
                // A finished attack hurts the player if he is still within the soldier's reach.
                if (enemy.isFinished() && playerWithin(enemy.posX, enemy.posY, enemy.getHeight())) {
                    player.takeDamage(enemy.getDamage());
                }
            }
        }
        // Every soldier has seen the refresh by now.
        Level.refreshRequested = false;
        // The killing blow is handled once: the player sprite is hidden and effect 2 plays 60
        // pixels above his feet.
        if (Enemy.killingBlow) {
            Enemy.killingBlow = false;
            player.sprite.state = 0;
            player.playEffect(2, player.posX, player.posY - 60);
        }
        for (int i = 0; i < traps.length; i++) {
            if (traps[i].isAlive()) {
                traps[i].update();
            }
        }
        // Each active effect advances one frame per tick and stops on the tick its frame reaches
        // frameCount.
        for (int i = 0; i < effects.length; i++) {
            Cartoon effect = effects[i];
            if (effect.isActive() && ++effect.frame >= effect.frameCount) {
                effect.state = 0;
            }
        }
        // The timed item effects advance after every unit has moved.
        resources.updateHideDrug();
        resources.updateFlashEffect();
        GameResources.updateLineEffect();
        for (int i = 0; i < traps.length; i++) {
            Actor exit = traps[i];
            // Actors of kind 99 or more are exits. The first live exit whose box overlaps the
            // player's wins.
            if (exit.isAlive() && exit.kind >= 99 && exit.overlaps(player.getBounds())) {
                // The screen is recorded before stageId changes, so the record belongs to the
                // screen being left.
                GameResources.recordGameState(this);
                // exit.dirA picks the destination's column in the world's tileGroups row. The
                // exit's start point becomes the saved position for loadStage.
                stageId = GameResources.tileGroups[stageIndex][exit.dirA];
                GameResources.savedX = exit.getStart(0);
                GameResources.savedY = exit.getStart(1);
                Level.freshStart = false;
                screenId = SCREEN_LOADING;
                screenStep = 0;
                // Returning ends the tick at once, so no later exit is checked and loading starts
                // next tick.
                return;
            }
        }
    }

    /**
     * Ends the mission: the task done, or the player down. Scores it, keeps a new record and
     * opens the next mission if this one is done.
     */
    private static void endMission(boolean done) {
        // Cleared first so the flag cannot end the next mission at once.
        Enemy.gameOver = false;
        missionDone = done;
        int kills = 0;
        for (int i = 0; i < GameResources.tallies.length; i++) {
            kills += GameResources.tallies[i];
        }
        // About 12 ticks a second: a point for every second under 1000.
        timeScore = done ? Math.max(0, 1000 - Level.progress[0] / 12) : 0;
        // Example: a done run of 6000 ticks scores 1000 - 500 = 500 for time; 12000 ticks or more
        // gives 0. With score 200 and 3 kills the total is 200 + 30 + 500 = 730.
        finalScore = score + kills * 10 + timeScore;
        // Compared with the mission's stored record. A new record is kept as a short and saved
        // straight away.
        newRecord = finalScore > GameResources.permanentValues[Level.levelId];
        if (newRecord) {
            GameResources.permanentValues[Level.levelId] = (short) finalScore;
            GameResources.savePermanentData();
        }
        if (done) {
            // Marks the mission done; paintMission shows texts[28] beside it.
            Level.layers[0][Level.levelId] = 1;
            // Opens the next mission. Example: finishing mission 0 with levelCount 1 sets it to
            // min(2, missions). levelCount never drops.
            if (Level.levelCount <= Level.levelId + 1) {
                Level.levelCount = (byte) Math.min(Level.levelId + 2, Level.layers[0].length);
            }
        }
        screenId = SCREEN_RESULT;
        screenStep = 0;
    }

    //*********************************************************************
    // Queries the units make of the scene
    //*********************************************************************

    /** The first active unit of the array whose box overlaps box, or null. */
    private static Cartoon firstAt(Cartoon[] units, int[] box) {
        // Array order decides ties, so the lowest active slot whose box overlaps wins.
        for (int i = 0; i < units.length; i++) {
            if (units[i].isActive() && units[i].overlaps(box)) {
                return units[i];
            }
        }
        return null;
    }

    static Enemy2 findEnemyAt(int[] box) {
        // The casts hold because each pool holds only the type named by its finder.
        return (Enemy2) firstAt(enemies, box);
    }

    static Actor findActorAt(int[] box) {
        return (Actor) firstAt(traps, box);
    }

    static EnemyState findEventAt(int[] box) {
        return (EnemyState) firstAt(npcs, box);
    }

    static Trigger findTriggerAt(int[] box) {
        return (Trigger) firstAt(items, box);
    }

    /** The first actor whose box holds the point (x, y). */
    static Actor actorAt(int x, int y) {
        for (int i = 0; i < traps.length; i++) {
            Actor actor = traps[i];
            // posY is the bottom of the box. Example: posX 100 and width 20 accept x from 90 to
            // 110, and y from posY - height up to posY.
            if (actor.isAlive() && Math.abs(x - actor.posX) <= actor.width >> 1 && y <= actor.posY
                    && y >= actor.posY - actor.height) {
                return actor;
            }
        }
        return null;
    }

    /** Centres the view on (x, y) if the player stays on screen. */
    static void scrollTo(int x, int y) {
        // The target is clamped so the view stays inside the map. Example: x 50 with a 240-pixel
        // view gives 50 - 120 = -70, clamped to 0.
        int tx = Math.max(0, Math.min(x - (GameResources.screenWidth >> 1),
                GameResources.mapPixelWidth - GameResources.screenWidth));
        int ty = Math.max(0, Math.min(y - (GameResources.screenHeight >> 1),
                GameResources.mapPixelHeight - GameResources.screenHeight));
        // The camera moves only when the player's canMoveTo accepts the new view; otherwise it
        // stays put.
        if (player.canMoveTo(tx, ty)) {
            cameraX = tx;
            cameraY = ty;
        }
    }

    /** A soldier at (x, y) looking through box sees the player within range. */
    static boolean hitTest(int[] box, int x, int y, int range) {
        // False when there is no box or resources.hidden is set. Otherwise the player must overlap
        // the box and be within range of (x, y).
        return box != null && !resources.hidden && player.overlaps(box) && player.withinRadius(x, y, range);
    }

    /** The player is within reach of (x, y). */
    static boolean playerWithin(int x, int y, int reach) {
        return player.withinRadius(x, y, reach);
    }

    /** The player is striking now. */
    static boolean playerStriking() {
        return player.striking;
    }

    /** How far above the struck soldier's feet the player stands. */
    static int playerHeight() {
        // Example: struckY 200 with the player at 180 gives 20. A player level with or below the
        // soldier gives 0.
        return struckY > player.posY ? struckY - player.posY : 0;
    }

    /** The damage of the player's weapon in hand, negative. */
    static int playerDamage() {
        // The weapon in hand indexes frameTable[0], and that entry indexes Enemy.offsets.
        return Enemy.offsets[Enemy.frameTable[0][player.equipment]];
    }

    final void spawnEffect(int kind, int seq, int x, int y) {
        // Takes the first of the eight slots that is idle. When all eight are busy, no effect
        // plays.
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isActive()) {
                effects[i].setup(this, kind, x, y, 5, sequences, GameResources.picInfoData[5], seq);
                return;
            }
        }
    }

    //*********************************************************************
    // Keys
    //*********************************************************************

    /** Keypad digits and the centre key count as the codes the game reads. */
    private static int gameKey(int keyCode) {
        // Example: KEY_NUM8 maps to keyBinds[1], the down binding.
        for (int i = 0; i < KEYPAD.length; i++) {
            if (keyCode == KEYPAD[i]) {
                return Settings.keyBinds[i];
            }
        }
        // Code -5 maps like KEY_NUM5 to keyBinds[4]. Any other code passes through unchanged.
        return keyCode == -5 ? Settings.keyBinds[4] : keyCode;
    }

    final boolean isKeyDown(int key) {
        // Same low-byte mask as held, so callers may pass negative codes.
        return held[key & 0xFF];
    }

    /**
     * The host reports the release of '*' and '#' under the digit key that types them, so their
     * next press comes as a repeat; it counts as a press.
     */
    protected void keyRepeated(int keyCode) {
        if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
            keyPressed(keyCode);
        }
    }

    public synchronized void keyReleased(int keyCode) {
        // The release is mapped like the press, so a digit's bound code is the slot cleared.
        held[gameKey(keyCode) & 0xFF] = false;
        // Any release clears keyHeld, even while another key is still down.
        keyHeld = 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        // Directions accept both the raw codes -1 and -2 and the bound digits; -6 selects and -7
        // goes back.
        int key = gameKey(keyCode);
        boolean up = key == -1 || key == Settings.keyBinds[0];
        boolean down = key == -2 || key == Settings.keyBinds[1];
        boolean select = key == Settings.keyBinds[4] || key == -6;
        boolean back = key == -7;
        switch (screenId) {
            case SCREEN_LOGO:
                // Keys are ignored until the logo sequence has reached 56 ticks.
                if (screenStep >= LOGO_TICKS && (select || back)) {
                    chooseMusic(select);
                }
                break;
            case SCREEN_MENU:
                // The main menu has six items, uiStrings[47..52].
                menuIndex = moveChoice(menuIndex, up, down, 6);
                if (select) {
                    chooseMenu();
                }
                break;
            case SCREEN_PAGE:
                pageKey(key, up, down, select, back);
                break;
            case SCREEN_MISSION:
                missionKey(up, down, select, back);
                break;
            case SCREEN_PLAY:
                // KeyCodeInput sees the raw code first. If that changes the screen, playKey is
                // skipped.
                KeyCodeInput.press(keyCode);
                if (screenId == SCREEN_PLAY) {
                    playKey(keyCode, key, up, down, select, back);
                }
                break;
            case SCREEN_PAUSE:
                // The pause menu has five items. Key 5 never selects here: like back, it resumes
                // play.
                menuIndex = moveChoice(menuIndex, up, down, 5);
                if (select && keyCode != KEY_NUM5) {
                    choosePause();
                } else if (back || keyCode == KEY_NUM5) {
                    screenId = SCREEN_PLAY;
                    message = null;
                }
                break;
            case SCREEN_RESULT:
                if (select) {
                    showMenu();
                }
                break;
        }
    }

    private static int moveChoice(int index, boolean up, boolean down, int count) {
        if (up) {
            // Choices wrap: from 0, up with count 6 gives 5, and down from 5 gives 0. Up wins when
            // both are set.
            return (index + count - 1) % count;
        }
        if (down) {
            return (index + 1) % count;
        }
        return index;
    }

    private void chooseMenu() {
        switch (menuIndex) {
            case 0:
                // New game opens the mission list on mission 0.
                screenId = SCREEN_MISSION;
                screenStep = 0;
                stageIndex = 0;
                break;
            case 1:
                // On a good load the player resumes at the saved position with full hp and the
                // chosen music setting; otherwise uiStrings[34] is shown.
                if (GameResources.loadGame(this)) {
                    Level.freshStart = false;
                    player.hp = Enemy.hpMax[0];
                    GameResources.setMusicPlaying(Settings.soundOn);
                    screenId = SCREEN_LOADING;
                    screenStep = 0;
                } else {
                    message = GameResources.uiStrings[34];
                }
                break;
            case 2:
                showPage(PAGE_SETTINGS, SCREEN_MENU);
                break;
            case 3:
                showPage(PAGE_HELP, SCREEN_MENU);
                break;
            case 4:
                showPage(PAGE_ABOUT, SCREEN_MENU);
                break;
            case 5:
                StartGame.exit();
                break;
        }
    }

    private void choosePause() {
        switch (menuIndex) {
            case 0:
                // The current screen is recorded before saving, so it is part of the save. The
                // message appears only when saveGame succeeds.
                GameResources.recordGameState(this);
                if (GameResources.saveGame(this)) {
                    message = GameResources.uiStrings[39];
                }
                break;
            case 1:
                screenId = SCREEN_PLAY;
                message = null;
                break;
            case 2:
                showPage(PAGE_SETTINGS, SCREEN_PAUSE);
                break;
            case 3:
                showPage(PAGE_HELP, SCREEN_PAUSE);
                break;
            case 4:
                // The scene is stopped before the menu shows, so no unit is left active behind it.
                resetScene();
                showMenu();
                break;
        }
    }

    private static void pageKey(int key, boolean up, boolean down, boolean select, boolean back) {
        if (screenStep == PAGE_SETTINGS) {
            // Settings has two rows: sound on or off, and volume.
            menuIndex = moveChoice(menuIndex, up, down, 2);
            boolean left = key == -3 || key == Settings.keyBinds[2];
            boolean right = key == -4 || key == Settings.keyBinds[3];
            if (menuIndex == 0 && (select || left || right)) {
                Settings.soundOn = !Settings.soundOn;
                GameResources.setMusicPlaying(Settings.soundOn);
            } else if (menuIndex == 1 && (left || right)) {
                // Volume moves in steps of 10 within 0 to 100. Example: 95 + 10 is clamped to 100.
                GameResources.volumeLevel = Math.max(0, Math.min(100, GameResources.volumeLevel + (left ? -10 : 10)));
                GameResources.setMusicVolume(GameResources.volumeLevel);
            }
        } else if (up && textTop > 0) {
            textTop--;
        } else if (down && textTop < GameResources.subsectionCount - 1) {
            textTop++;
        }
        // Back leaves any page. Select leaves only help and about, since on settings it toggles
        // sound.
        if (back || (select && screenStep != PAGE_SETTINGS)) {
            screenId = returnScreen;
            screenStep = 0;
            menuIndex = 0;
            message = null;
        }
    }

    private static void missionKey(boolean up, boolean down, boolean select, boolean back) {
        if (screenStep == 0) {
            // The list wraps over the missions opened so far, Level.levelCount of them.
            stageIndex = (byte) moveChoice(stageIndex, up, down, Level.levelCount);
            if (select) {
                // Step 2 shows the briefing of the chosen mission, from its first line.
                screenStep = 2;
                textTop = 0;
            } else if (back) {
                showMenu();
            }
        } else if (select) {
            // In the briefing, select starts the mission, back returns to the list, and up and
            // down scroll.
            startMission();
        } else if (back) {
            screenStep = 0;
        } else if (up && textTop > 0) {
            textTop--;
        } else if (down && textTop < GameResources.subsectionCount - 1) {
            textTop++;
        }
    }

    private static void playKey(int keyCode, int key, boolean up, boolean down, boolean select, boolean back) {
        if (Panel.panel) {
            // The panel cycles over every equipment, whether or not any is left.
            panelIndex = moveChoice(panelIndex, up, down, GameResources.weaponNames.length);
            if (select) {
                chooseEquipment();
            }
            // The panel closes on select, back or key 0, after select has taken the choice.
            if (select || back || keyCode == KEY_NUM0) {
                Panel.panel = false;
            }
        } else if (key == -6) {
            clearKeys();
            screenId = SCREEN_PAUSE;
            menuIndex = 0;
            message = null;
        } else if (keyCode == KEY_NUM0) {
            Panel.panel = true;
            panelIndex = player.equipment;
        } else if (!back) {
            // Held keys are stored under their mapped code, which is how isKeyDown and keyReleased
            // look them up; back is not stored.
            held[key & 0xFF] = true;
            keyHeld = 1;
        }
    }

    /**
     * Takes the chosen equipment in hand: bare hands always, the rest while there is one. A drug
     * is used at once.
     */
    private static void chooseEquipment() {
        // Bare hands, index 0, can always be chosen. Other equipment needs a count above 0.
        if (panelIndex != 0 && player.inventory[panelIndex] <= 0) {
            return;
        }
        player.equipment = (byte) panelIndex;
        if (panelIndex == 3) {
            // Indexes 3 and 4 are used up on being chosen; 1 and 2 only change what is in hand.
            player.inventory[3]--;
            GameResources.startHideDrug();
        } else if (panelIndex == 4) {
            player.inventory[4]--;
            // The flash is placed in screen coordinates, 20 pixels above the player's feet.
            GameResources.startFlashEffect(player.posX - cameraX, player.posY - cameraY - 20);
        }
    }

    private static void clearKeys() {
        // Every slot is cleared, since several keys may be held at once.
        for (int i = 0; i < held.length; i++) {
            held[i] = false;
        }
        keyHeld = 0;
    }

    //*********************************************************************
    // Drawing
    //*********************************************************************

    protected synchronized void paint(Graphics g) {
        // The whole 240 × 320 screen is cleared to black before each screen draws.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        switch (screenId) {
            case SCREEN_LOGO:
                paintLogo(g);
                break;
            case SCREEN_MENU:
                // The menu draws its background, the panel image, then six choices starting at y
                // 110.
                drawImage(g, GameResources.images[1], 0, 0);
                drawImage(g, GameResources.panelImages[0], 20, 20);
                drawChoices(g, 47, 6, 110);
                break;
            case SCREEN_PAGE:
                paintPage(g);
                break;
            case SCREEN_MISSION:
                paintMission(g);
                break;
            case SCREEN_LOADING:
                drawCentered(g, GameResources.uiStrings[53], 150, 0xFFFFFF);
                break;
            case SCREEN_PLAY:
                paintPlay(g);
                break;
            case SCREEN_PAUSE:
                paintPlay(g);
                // The clip is reset to the full screen after paintPlay, which leaves it on the
                // HUD.
                g.setClip(0, 0, 240, 320);
                g.setColor(0x202020);
                g.fillRect(40, 60, 160, 160);
                drawChoices(g, 42, 5, 80);
                drawCentered(g, GameResources.uiStrings[40], 190, 0xFFFFFF);
                break;
            case SCREEN_RESULT:
                paintResult(g);
                break;
        }
        if (message != null) {
            drawCentered(g, message, 280, 0xFFF000);
        }
    }

    private static void paintLogo(Graphics g) {
        if (screenStep < 40) {
            // Example: step 27 shows logo 2, step 47 shows new image (47 - 40) / 2 = 3.
            drawImage(g, GameResources.logoImages[screenStep / 10], 60, 130);
        } else if (screenStep < LOGO_TICKS) {
            // New logos may not be loaded yet, so that part of the sequence can stay black.
            if (GameResources.logoNewImages != null) {
                drawImage(g, GameResources.logoNewImages[(screenStep - 40) / 2], 60, 130);
            }
        } else {
            // After 56 ticks the music question shows with soft keys uiStrings[9] and [10].
            drawCentered(g, GameResources.uiStrings[8], 140, 0xFFFFFF);
            drawSoftKeys(g, 9, 10);
        }
    }

    private static void paintPage(Graphics g) {
        String[] texts = GameResources.uiStrings;
        // Page p shows title uiStrings[29 + p]; help and about take their body from uiStrings[32 +
        // p].
        drawCentered(g, texts[29 + screenStep], 8, 0xFFF000);
        if (screenStep == PAGE_SETTINGS) {
            // Each settings row joins a label with its value; the row under menuIndex is lit.
            String[] lines = {texts[35] + (Settings.soundOn ? texts[36] : texts[37]),
                    texts[38] + texts[1] + GameResources.volumeLevel};
            for (int i = 0; i < lines.length; i++) {
                drawCentered(g, lines[i], 100 + i * 30, i == menuIndex ? 0xFFF000 : 0xFFFFFF);
            }
        } else {
            // The page number is the wrap id, so changing page rewraps while staying on one page
            // does not.
            wrap(texts[32 + screenStep], screenStep);
            drawLines(g, 36, 15);
        }
        drawSoftKeys(g, -1, 3);
    }

    private static void paintMission(Graphics g) {
        String[] texts = GameResources.uiStrings;
        drawImage(g, GameResources.mImages[0], 0, 0);
        if (screenStep == 0) {
            drawCentered(g, texts[5], 8, 0xFFF000);
            // One row per opened mission, 40 pixels apart; the chosen row gets the button image
            // behind it.
            for (int m = 0; m < Level.levelCount; m++) {
                int y = 50 + m * 40;
                if (m == stageIndex) {
                    drawImage(g, GameResources.buttonImage, 40, y - 2);
                }
                // Done missions add texts[28] to their label. The line below shows the stored
                // record.
                drawCentered(g, texts[0] + (m + 1) + (Level.layers[0][m] != 0 ? " " + texts[28] : ""), y,
                        m == stageIndex ? 0xFFF000 : 0xFFFFFF);
                drawCentered(g, texts[4] + texts[1] + GameResources.permanentValues[m], y + 18, 0xB0B0B0);
            }
        } else if (GameResources.missionInfoA != null) {
            drawCentered(g, texts[0] + (stageIndex + 1), 8, 0xFFF000);
            drawImage(g, GameResources.headImage, 8, 30);
            StringBuffer text = new StringBuffer();
            // A briefing is the mission's dialog lines, then the tasks of missionInfoB and
            // missionInfoC under texts[6] and texts[7].
            byte[] lines = GameResources.missionInfoA[stageIndex];
            for (int i = 0; i < lines.length; i++) {
                text.append(GameResources.dialogStrings[lines[i]]).append('\n');
            }
            appendTasks(text, texts[6], GameResources.missionInfoB[stageIndex]);
            appendTasks(text, texts[7], GameResources.missionInfoC[stageIndex]);
            // Wrap id 100 + mission keeps briefings apart from page ids 0 to 2, so moving between
            // them rewraps.
            wrap(text.toString(), 100 + stageIndex);
            drawLines(g, 84, 11);
            drawImage(g, GameResources.pressImage, 70, 276);
        }
        drawSoftKeys(g, 2, 3);
    }

    private static void appendTasks(StringBuffer text, String title, byte[] tasks) {
        // Each task takes one line under its title, which ends with uiStrings[1].
        text.append(title).append(GameResources.uiStrings[1]).append('\n');
        for (int i = 0; i < tasks.length; i++) {
            text.append(GameResources.otherStrings[tasks[i]]).append('\n');
        }
    }

    private void paintPlay(Graphics g) {
        // Later draws cover earlier ones: ground, cartoons, actors, events, items, soldiers,
        // player, effects, overlays, cursor, HUD, then the panel.
        resources.drawGround(g);
        GameResources.drawCartoons(g);
        // drawTop after each unit redraws the ground's top tiles over its box.
        for (int i = 0; i < traps.length; i++) {
            if (traps[i].isAlive()) {
                traps[i].render(g);
                drawTop(g, traps[i]);
            }
        }
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].isActive()) {
                npcs[i].draw(g);
                drawTop(g, npcs[i]);
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].isActive()) {
                // Sequence 6 shows an item in place, 7 one taken.
                items[i].seqIndex = 5 + items[i].state;
                items[i].draw(g);
                drawTop(g, items[i]);
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActing()) {
                enemies[i].render(g);
                drawTop(g, enemies[i]);
            }
        }
        player.render(g);
        drawTop(g, player);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isActive()) {
                effects[i].draw(g);
            }
        }
        // The line effect is anchored 12 pixels above the player's feet in screen coordinates.
        GameResources.drawLineEffect(g, player.spare, player.posX - cameraX, player.posY - cameraY - 12);
        resources.drawHideDrug(g);
        resources.drawFlashEffect(g);
        cursor.drawSprite(g);
        cursor.drawCursor(g);
        paintHud(g);
        if (Panel.panel) {
            paintPanel(g);
        }
        KeyCodeInput.drawText(g);
    }

    private static void drawTop(Graphics g, Cartoon c) {
        // Passes the unit's position and box size, so only the tiles over that box are redrawn.
        GameResources.drawTopTiles(g, c.posX, c.posY, c.width, c.height);
    }

    /** The 80 rows below the view: hp, equipment in hand, alert, suspicion and score. */
    private void paintHud(Graphics g) {
        // The HUD clip covers rows 240 to 319, below a 240-pixel view.
        g.setClip(0, 240, 240, 80);
        g.setColor(0x303030);
        g.fillRect(0, 240, 240, 80);
        drawImage(g, GameResources.panelImages[0], 0, 240);
        g.setColor(0x600000);
        g.fillRect(30, 248, 100, 8);
        g.setColor(0xE00000);
        // The red bar is 100 pixels at full hp. Example: hp 30 of max 60 gives 50 pixels; hp below
        // 0 gives none.
        g.fillRect(30, 248, Math.max(0, player.hp) * 100 / Enemy.hpMax[0], 8);
        GameResources.drawShadowText(g, "HP", 4, 244, 20, 0, 0xFFFFFF);
        resources.drawEquipmentIcon(g, 4, 266, player.equipment);
        g.setClip(0, 240, 240, 80);
        GameResources.drawShadowText(g, GameResources.weaponNames[player.equipment]
                + GameResources.uiStrings[16] + player.inventory[player.equipment], 28, 266, 20, 0, 0xFFFFFF);
        // Alert and suspicion are drawn as nine-cell meters stacked 12 pixels apart.
        drawMeter(g, 140, 248, alertLevel, 0xFF8000);
        drawMeter(g, 140, 260, suspicion, 0x00C0FF);
        GameResources.drawShadowText(g, String.valueOf(score), 236, 290, 24, 0, 0xFFF000);
    }

    private static void drawMeter(Graphics g, int x, int y, int level, int color) {
        // Cells are 8 pixels wide, 10 apart. Example: level 3 lights the first three cells and
        // greys the other six.
        for (int i = 0; i < 9; i++) {
            g.setColor(i < level ? color : 0x505050);
            g.fillRect(x + i * 10, y, 8, 8);
        }
    }

    /** The equipment panel: each equipment with its count; the one chosen is lit. */
    private static void paintPanel(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202040);
        g.fillRect(40, 110, 160, 120);
        // Rows are 22 pixels apart, from y 118; each shows the equipment name and its count from
        // player.inventory.
        for (int i = 0; i < GameResources.weaponNames.length; i++) {
            drawCentered(g, GameResources.weaponNames[i] + GameResources.uiStrings[16] + player.inventory[i],
                    118 + i * 22, i == panelIndex ? 0xFFF000 : 0xFFFFFF);
        }
    }

    private static void paintResult(Graphics g) {
        String[] texts = GameResources.uiStrings;
        drawCentered(g, texts[11], 8, 0xFFF000);
        drawCentered(g, texts[missionDone ? 28 : 41], 34, 0xFFFFFF);
        drawCentered(g, texts[12], 64, 0xFFFFFF);
        // One row per tally, 20 pixels apart, labelled uiStrings[13 + i].
        for (int i = 0; i < GameResources.tallies.length; i++) {
            drawCentered(g, texts[13 + i] + texts[16] + GameResources.tallies[i], 86 + i * 20, 0xFFFFFF);
        }
        drawCentered(g, texts[19] + texts[1] + timeScore, 160, 0xFFFFFF);
        drawCentered(g, texts[24] + texts[1] + finalScore, 184, 0xFFFFFF);
        if (newRecord) {
            drawCentered(g, texts[25], 210, 0xFFF000);
        }
        // Only the left soft key shows here: uiStrings[17], which select answers.
        drawSoftKeys(g, 17, -1);
    }

    /** Menu items uiStrings[first..first+count-1], the chosen one lit. */
    private static void drawChoices(Graphics g, int first, int count, int top) {
        for (int i = 0; i < count; i++) {
            if (i == menuIndex) {
                // The choice under menuIndex gets the highlight image and yellow text; rows are 24
                // pixels apart.
                drawImage(g, GameResources.panelImages[1], 60, top + i * 24 - 2);
            }
            drawCentered(g, GameResources.uiStrings[first + i], top + i * 24, i == menuIndex ? 0xFFF000 : 0xFFFFFF);
        }
    }

    /** Wraps text into the page's lines, once for each page id. */
    private static void wrap(String text, int id) {
        // Text is rewrapped only when the id changes. The line count is zeroed first so wrapText
        // fills the lines from the start, at 220 pixels wide.
        if (pageId != id) {
            pageId = id;
            GameResources.subsectionCount = 0;
            GameResources.wrapText(text, font, 220);
        }
    }

    private static void drawLines(Graphics g, int top, int count) {
        // Line pitch is the font height plus 2. Drawing stops after count lines or at the end of
        // the wrapped text.
        int step = font.getHeight() + 2;
        for (int i = 0; i < count && textTop + i < GameResources.subsectionCount; i++) {
            GameResources.drawShadowText(g, GameResources.subsectionLines[textTop + i], 10, top + i * step, 20, 0,
                    0xFFFFFF);
        }
    }

    private static void drawSoftKeys(Graphics g, int left, int right) {
        g.setClip(0, 0, 240, 320);
        if (left >= 0) {
            // A negative index means no label. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so
            // the labels sit in the bottom corners.
            GameResources.drawShadowText(g, GameResources.uiStrings[left], 4, 316, 36, 0, 0xFFFFFF);
        }
        if (right >= 0) {
            GameResources.drawShadowText(g, GameResources.uiStrings[right], 236, 316, 40, 0, 0xFFFFFF);
        }
    }

    private static void drawCentered(Graphics g, String text, int y, int color) {
        g.setClip(0, 0, 240, 320);
        // Anchor 17 is TOP|HCENTER, so text is centred on x 120.
        GameResources.drawShadowText(g, text, 120, y, 17, 0, color);
    }

    private static void drawImage(Graphics g, Image image, int x, int y) {
        // A null image is skipped, so screens can draw before their images have loaded. Anchor 20
        // is TOP|LEFT.
        if (image != null) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(image, x, y, 20);
        }
    }
}
