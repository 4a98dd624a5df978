/*
 * Holds the game's shared resources and the helpers that use them. It loads images, MIDI music,
 * binary record tables, string tables and tile maps from /res, and keeps most of them in static
 * fields that other classes read directly. Map drawing runs in a fixed order: loadMapImage picks
 * the world row and screen column, loadMapData reads that screen's tiles, and drawGround,
 * drawGroundTiles and drawTile paint into a cached back buffer that scrolls with the camera. The
 * line, hide-drug and flash effects each follow a start, per-tick update, then draw cycle. Image
 * loading runs on a worker thread through startLoading and run, and saveGame and loadGame read and
 * write RecordStore fields in the same order.
 */
package wellarel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run() can load images on the thread created by startLoading. Nearly
 * all state is static and shared across the game; only a few effect timers and scratch arrays
 * belong to an instance.
 */
public final class GameResources implements Runnable {

	/**
	 * Base names that getResourcePath turns into "/res/<name>.png"; the position of a name here is
	 * the slot it fills in images.
	 */
	private static String[] imageNames;
    /**
     * Image slots filled lazily by run() and by several loaders. Slot 11 is the icon sheet for
     * drawEquipmentIcon, 13 holds the hide-drug sprites and 14 the flash sprites, and drawActor
     * reads any slot named by a picture-info image index.
     */
    static Image[] images;
    /**
     * Five slots; loadPanelImages and loadMainMenuImages both clear all five, then fill only slots
     * 0 to 2.
     */
    static Image[] panelImages;
    static Image spareImage;
    /**
     * Opened by loadGame and loadPermanentData and closed again at the end of a successful read.
     */
    private static RecordStore recordStore;

    /**
     * Looping MIDI player created by loadMusic; it stays null if loading failed, and
     * setMusicPlaying then does nothing.
     */
    private static Player musicPlayer;
    /**
     * Null when the player offers no VolumeControl, in which case volume changes are silently
     * skipped.
     */
    private static VolumeControl volumeControl;
    private static Random random;
    /**
     * Drives animation frame choice in nextTickIndex, which folds it back to 0 once it passes
     * 1000; it is not advanced anywhere in this class.
     */
    static int tickCounter;
    /**
     * Screen-sized ground cache created once by loadMapData and reused for every later map;
     * drawGround scrolls it and copies it to the screen.
     */
    static Image backBuffer;
    /**
     * Graphics of backBuffer, taken again by each loadMapData call; drawGroundTiles always draws
     * into it, whatever Graphics the caller holds.
     */
    private static Graphics groundGraphics;
    /**
     * Tile sheet made of 16x16 cells numbered row by row, which drawTile cuts cells from.
     */
    private static Image mapImage;
    
    /**
     * World row in tileGroups found by loadMapImage; it selects the file /res/map<mapIndex>, the
     * sheet image and the row of mapOffsets.
     */
    private static int mapIndex;
    /**
     * Column within that world row; together with mapIndex it picks the record offset that
     * loadMapData skips to.
     */
    private static int mapSubIndex;
    static int screenWidth;
    static int screenHeight;
    /**
     * Camera position at the end of the last drawGround call; the difference from the current
     * camera tells how far to scroll backBuffer and which strips to repaint.
     */
    static int lastCameraX;
    static int lastCameraY;
    /**
     * Visible tile rectangle, recomputed from the camera by updateTileBounds before each ground or
     * animation pass.
     */
    private static int startTileX;
    private static int endTileX;
    private static int startTileY; 
    private static int endTileY;
    /**
     * Only its length (five) is used, to run the five recording passes in recordGameState.
     */
    private static byte[] recordKinds;
    /**
     * Three counters that are saved as ints and narrowed back to bytes on load.
     */
    static byte[] tallies;
    /**
     * permanentFlag and permanentValues form the separate "data" record written by
     * savePermanentData and read by loadPermanentData.
     */
    static byte permanentFlag;
    static short[] permanentValues;
    static int extraValueA;
    static int extraValueB;
    /**
     * pendingA to pendingD are zeroed after every pass of recordGameState.
     */
    static byte pendingA;
    static byte pendingB;
    static byte pendingC; 
    static byte pendingD;
    
    /**
     * Per-stage actor tables with 13 rows, one for each slot of recordedItems, and one column per
     * actor. A cell of -1 means the actor is absent; otherwise it holds the actor's layer.
     * eventStatesA covers npcs and eventStatesB covers traps.
     */
    static byte[][] eventStatesA;
    static byte[][] eventStatesB;

    /**
     * eventStatesC holds trap states, eventStatesD enemies, eventStatesE items of kind 13 and up
     * packed from column 0, and eventStatesF every item by its index.
     */
    static byte[][] eventStatesC; 
    static byte[][] eventStatesD;
    static byte[][] eventStatesE;
    static byte[][] eventStatesF;
    /**
     * Next slot of recordedItems to write; it stops at the last slot, so once the list is full
     * each new stage overwrites that last entry.
     */
    static byte recordIndex;
    /**
     * Running column into eventStatesE during the items pass; it is reset to 0 after each pass.
     */
    static int recordCursor;
    static byte[] recordedItems;
    static int[] statValues;
    /**
     * Stay at -1 until loadGame fills them with the saved player position.
     */
    static int savedX;
    static int savedY;
    
    /**
     * Set before the loader thread starts and cleared at the end of the first loop pass, so run()
     * loads only once per startLoading call.
     */
    static boolean running;
    static boolean musicAllowed;
    static boolean pauseFlag;
    /**
     * Level applied to the volume control by loadMusic; setMusicVolume changes the control but
     * does not update this field.
     */
    static int volumeLevel;
    
    /**
     * Scratch array of the five tile probes built on each drawTopTiles call.
     */
    private static int[][] tileCoords;
    /**
     * Number of lines that wrapText has stored so far; wrapText only increments it, so a caller
     * must reset it before wrapping new text.
     */
    static int subsectionCount;
    static final int[] palette = {  16777215,   16762032,  16777215};
    /**
     * Fixed capacity of 80 lines; writing an 81st throws inside wrapText, and the catch there ends
     * the wrapping.
     */
    static String[] subsectionLines = new String[80];
    /**
     * Reused result array for findFreeNeighbor; every call returns this same array, so a caller
     * must copy it before the next call.
     */
    private int[] tileResult;
    /**
     * Map size in pixels, tile counts times 16, set at the end of loadMapData.
     */
    static int mapPixelWidth;
    static int mapPixelHeight;
    static int gridWidth;
    static int gridHeight;
    static int tileSize;
    byte defaultGap;
    /**
     * Indexed [x][y]; findFreeNeighbor treats a 0 as a free cell.
     */
    static byte[][] collisionGrid;
    static int[] openHeap;
    static int[][] tileStamps;
    static int[] nodeX;
    static int[] nodeY;
    static int[][] parentX;
    static int[][] parentY;
    static int[] nodeScore;
    static int[][] pathCost;
    static int[] nodeEstimate;
    
    /**
     * Each row is a world and holds consecutive screen ids. loadMapImage maps an id to its row and
     * column, and recordGameState subtracts a row's first id to get a per-world index: id 36 in
     * row 3, which starts at 33, gives index 3.
     */
    static final byte[][] tileGroups = {
      {  0,   1,   2,   3,   4,   5,   6,   7,   8,   9,  10,  11,  12},
      { 13,  14,  15,  16,  17,  18,  19,  20},
      { 21,  22,  23,  24,  25,  26,  27,  28,  29,  30,  31,  32},
      { 33,  34,  35,  36,  37,  38,  39,  40,  41,  42,  43,  44},
      { 45,  46,  47,  48,  49,  50,  51,  52},
      { 53,  54,  55,  56,  57,  58,  59,  60,  61,  62,  63,  64}
    };
    /**
     * Interface text fetched by position, so inserting or removing an entry shifts every later
     * index.
     */
    static final String[] uiStrings = {
    	  "\u4efb\u52a1 ",
    	  "\uff1a",
    	  "\u8fdb\u5165",
    	  "\u8fd4\u56de",
    	  "\u6700\u9ad8\u5f97\u5206",
    	  "\u4efb\u52a1\u9009\u62e9",
    	  "\u5fc5\u8981\u4efb\u52a1",
    	  "\u53ef\u9009\u4efb\u52a1",
    	  "\u662f\u5426\u5f00\u542f\u97f3\u4e50",
    	  "\u662f",
    	  "\u5426",
    	  "\u5f97\u5206\u7edf\u8ba1",
    	  "\u6253\u5012\u654c\u4eba",
    	  "\u5de1\u903b\u5175",
    	  "\u5f13\u5f29\u5175",
    	  "\u5de8\u5251\u6218\u58eb",
    	  "\u00d7",
    	  "\u7ee7\u7eed",
    	  " ",
    	  "\u65f6\u95f4\u5f97\u5206",
    	  "\u6309\u201c5\u201d\u952e\u8df3\u8fc7",
    	  "\u89e3\u6551\u4eba\u8d28",
    	  "\u5b89\u88c5\u70b8\u5f39",
    	  "\u4efb\u52a1\u5956\u52b1",
    	  "\u6700\u540e\u5f97\u5206",
    	  "\u65b0\u8bb0\u5f55",
    	  "---\u5c0f\u63d0\u793a---",
    	  "\u8df3\u8fc7",
    	  "\u4efb\u52a1\u5b8c\u6210",	
    	  "\u6e38\u620f\u5e2e\u52a9",
    	  "\u5173\u4e8e",
    	  "\u97f3\u4e50\u8bbe\u7f6e",
    	  "\u8be6\u7ec6\u4ecb\u7ecd\n\u73a9\u5bb6\u626e\u6f14\u4f20\u5947\u4eba\u7269\u83b1\u6069\u9003\u51fa\u7262\u72f1,\u5e76\u4e00\u6b21\u53c8\u4e00\u6b21\u5730\u6f5c\u5165,\u6253\u51fb\u90aa\u6076\u5dde\u957f\u7684\u5730\u76d8\u3002\u6697\u6740\u662f\u6e38\u620f\u4e2d\u6700\u5e38\u89c1\u7684\u653b\u51fb\u65b9\u5f0f,\u5982\u679c\u8ddd\u79bb\u5408\u9002\u5f29\u7bad\u4e5f\u662f\u4e0d\u9519\u7684\u9009\u62e9\uff0c\u4f46\u662f\u8981\u6ce8\u610f\u5c3d\u91cf\u907f\u514d\u8fdb\u5165\u654c\u4eba\u7684\u89c6\u91ce\u3002\u573a\u666f\u4e2d\u7684\u673a\u5173\u79cd\u7c7b\u5341\u5206\u4e30\u5bcc\uff0c\u770b\u4f3c\u5e73\u9759\u7684\u5730\u9762\u5f80\u5f80\u9690\u85cf\u7740\u950b\u5229\u7684\u5c16\u523a\uff0c\u73a9\u5bb6\u9700\u8981\u5728\u53ef\u7591\u7684\u5730\u65b9\u4f7f\u7528\u5149\u660e\u4e4b\u7c89\uff0c\u6765\u63a2\u7d22\u9690\u85cf\u7684\u673a\u5173\u3002\u6e38\u620f\u4e2d\u7684\u4efb\u52a1\u79cd\u7c7b\u5341\u5206\u4e30\u5bcc\uff0c\u7531\u9003\u72f1\u3001\u6551\u4eba\u3001\u76d7\u53d6\u4fe1\u4ef6\u3001\u7834\u574f\u7b49\u4efb\u52a1\u7c7b\u578b\uff0c\u6784\u6210\u4e86\u6545\u4e8b\u7684\u4e3b\u7ebf\u3002\u5408\u7406\u4f7f\u7528\u5f97\u5230\u7684\u7269\u54c1\u662f\u987a\u5229\u5b8c\u6210\u4efb\u52a1\u7684\u4e00\u4e2a\u91cd\u8981\u73af\u8282\uff0c\u5149\u660e\u4e4b\u7c89\u53ef\u4ee5\u663e\u793a\u573a\u666f\u4e2d\u9690\u85cf\u7684\u673a\u5173\uff0c\u4e5f\u53ef\u4ee5\u5728\u5c0f\u5730\u56fe\u4e0a\u663e\u793a\u654c\u4eba\u7684\u5206\u5e03\u72b6\u51b5\uff1b\u52a0\u901f\u836f\u6c34\u53ef\u4ee5\u5728\u77ed\u65f6\u95f4\u5185\u5927\u5e45\u63d0\u9ad8\u73a9\u5bb6\u7684\u79fb\u52a8\u901f\u5ea6\uff0c\u6700\u9002\u5408\u90a3\u4e9b\u5077\u76d7\u7c7b\u4efb\u52a1.\n \u64cd\u4f5c\u65b9\u6cd5\uff1a\n\u5de6\u8f6f\u952e\u786e\u5b9a,\u53f3\u8f6f\u952e\u8fd4\u56de\n\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\u5f39\u51fa\u83dc\u5355\n\u7528\u65b9\u5411\u952e\u63a7\u5236\u5149\u6807\u79fb\u52a8\u6216\u7528\u624b\u673a\u952e\u76d8\u76842,8,4,6\u952e\u63a7\u5236\u5149\u6807\u7684\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\uff0c\u7136\u540e\u5728\u76ee\u6807\u70b9\u6309\u4e0b5\u952e\uff0c\u4eba\u7269\u4f1a\u6839\u636e\u76ee\u6807\u70b9\u7684\u4e0d\u540c\u800c\u505a\u51fa\u76f8\u5e94\u7684\u52a8\u4f5c\u3002\n\u70b9\u51fb\u7a7a\u5730\uff1a\u4eba\u7269\u884c\u8d70\n\u70b9\u51fb\u654c\u4eba\uff1a\u53d1\u52a8\u653b\u51fb\n\u70b9\u51fb\u7269\u54c1\uff1a\u83b7\u5f97\u7269\u54c1\n\u70b9\u51fb\u58eb\u5175\uff1a\u89e3\u6551\u58eb\u5175\n\u70b9\u51fb\u6587\u4ef6\uff1a\u83b7\u53d6\u6587\u4ef6\n\u6309\u201c0\u201d\u952e\u53ef\u4ee5\u5f39\u51fa\u88c5\u5907\u83dc\u5355\uff0c\u9009\u62e9\u76ee\u6807\u88c5\u5907\u540e\u6309\u201c5\u201d\u952e\u786e\u5b9a\u3002\n\u6309\u201c7\u201d\u952e\u53ef\u4ee5\u6253\u5f00/\u5173\u95ed\u7f29\u7565\u5730\u56fe\u3002",  
    	  "\u5185\u5bb9\u63d0\u4f9b:\u661f\u6cb3\u4e92\u52a8\n\u6e38\u620f\u540d\u79f0:\n\u7edd\u5730\u6e38\u4fa0-\u5929\u7f57\u5730\u7f51\n\u5ba2\u670d\u8054\u7cfb\u4eba:\u674e\u660e\n\u5ba2\u670d\u7535\u8bdd\uff1a000-0000000\n\u90ae\u7bb1\uff1aservice@mail.example\n", 
    	  "\u8bb0\u5f55\u4e3a\u7a7a",
    	  "\u97f3\u4e50\u5df2",
    	  " [\u5f00]",
    	  " [\u5173]",
    	  "\u97f3\u91cf",
    	  "\u4fdd\u5b58\u6210\u529f\uff01",
    	  "\u6309\u201c5\u201d\u952e\u8fd4\u56de\u6e38\u620f",
    	  "\u4efb\u52a1\u5931\u8d25",
    	  "\u4fdd\u5b58\u6e38\u620f",
    	  "\u7ee7\u7eed\u6e38\u620f",
    	  "\u6e38\u620f\u8bbe\u7f6e",
    	  "\u6e38\u620f\u5e2e\u52a9",
    	  "\u7ed3\u675f\u6e38\u620f",
    	  "\u5f00\u59cb\u6e38\u620f",
    	  "\u7ee7\u7eed\u5192\u9669",
    	  "\u6e38\u620f\u8bbe\u7f6e",
    	  "\u5e2e\u52a9\u5185\u5bb9",
    	  "\u5173\u4e8e\u4fe1\u606f",
    	  "\u9000\u51fa\u6e38\u620f",
    	  "\u52a0\u8f7d\u4e2d"
    };
    static final short[] uiSizes = { 4,65,150,4,80,960,0,160,432,6,208,336,4,592,128,0,128,304 };
    /**
     * Each *Data array holds the shorts of the last record loaded by the matching load method and
     * is replaced on every load.
     */
    public static short[] enemyData;
    /**
     * If records sit back to back, each enemy record takes 4 + 2×count bytes, because it has an
     * int count header. From offset 4 to 24 is 20 bytes, so that record holds 8 shorts, and record
     * 0 (0 to 4) holds only a count of zero.
     */
    private static int[] enemyOffsets;
    public static short[] npcData;
    private static int[] npcOffsets;
    public static short[] remoraData;
    private static int[] remoraOffsets;
    public static short[] trapData;
    private static int[] trapOffsets;
    public static short[] doorData;
    private static int[] doorOffsets;
    /**
     * For each frame, pairs of start and end distances from the origin along the chosen direction;
     * lineCounts gives the number of pairs per frame.
     */
    private static short[][] lineSegments;
    private static byte[] lineCounts;
    private static boolean lineActive;
    private static byte lineFrame;
    /**
     * Four shorts per frame (source x, y, width, height) in images[13]; 20 values give five
     * frames.
     */
    private static short[] hideDrugFrames;
    private static boolean hideDrugActive;
    /**
     * Counts the hops to a new random position; the sprite phase ends at the sixth hop.
     */
    private static byte hideDrugTimer;
    private static byte hideDrugFrame;
    /**
     * Centre of the current hide-drug sprite: x in 40..139 and y in 40..159, from randomRange's
     * exclusive upper bound.
     */
    private int[] hideDrugPos;
    static boolean drugActive;
    /**
     * True for the whole 450-tick hiding period, which runs longer than the sprite animation.
     */
    boolean hidden;
    /**
     * Latched by the sprite phase and kept on until hideTimer reaches 450, even after
     * hideDrugActive has turned off.
     */
    private boolean hidingNow;
    private int hideTimer; 
    /**
     * Three frames of four shorts (x, y, width, height) in images[14], chosen by flashTicks rather
     * than by flashFrameIndex.
     */
    private static short[] flashFrames;
    /**
     * Spread of the four copies drawn while flashFrameIndex is 0 or 1: dx and dy from the flash
     * centre.
     */
    private static short[][] flashOffsets;
    private static boolean flashActive;
    private static byte flashFrameIndex;
    private static byte flashTicks;
    private static int flashX;
    private static int flashY;
    private boolean flashEffectOn; 
    /**
     * Counts update calls of the 450-tick flash period that controls suspicion and movement speed.
     */
    private int flashTimer;  
    boolean flashVisible;
    static final int[][] arrowOffsets;
    static final byte[] arrowFlags;
    static String[] otherStrings;
    static String[] dialogStrings;
    /**
     * Three parallel per-mission byte arrays, read as triplets by loadMissionInfo.
     */
    static byte[][] missionInfoA;
    static byte[][] missionInfoB;
    static byte[][] missionInfoC;
    /**
     * For each image index, four shorts per frame (sx, sy, w, h); drawActor reaches them with
     * 1-based frame numbers.
     */
    static short[][] picFrames;
    /**
     * Indexed [actor id][frame]; each frame lists its parts as four shorts, described above
     * drawActor.
     */
    private static short[][][] picInfoMulti;
    static short[][][] picInfoData;
    static int picCount;
    /**
     * Maps a map tile value to the cell number in mapImage.
     */
    private static byte[] tileIndices;
    /**
     * Indexed [row][column]. Values -89..89 are plain tiles (negative ones are mirrored),
     * -127..-90 are two-layer tiles looked up in tileSubs, and 90..127 are animated tiles looked
     * up in cartoonFrames.
     */
    static byte[][] mapTiles;
    /**
     * Indexed by tile value + 127, so -127 maps to row 0; element [0] is the ground layer and
     * element [1] the upper layer that drawTopTiles paints again over sprites.
     */
    private static byte[][] tileSubs;
    static byte[] mapExtras;
    private static int[][] mapOffsets;
    /**
     * Source rectangles (x, y, w, h) in images[11]: five 18x18 icons in a row, then two 7x9 pieces
     * below them.
     */
    static final int[][] actionBoxes = { {  0,   0,  18,  18},
      { 18,   0,  18,  18},
      { 36,   0,  18,  18},
      { 54,   0,  18,  18},
      { 72,   0,  18,  18},
      {  0,  18,   7,   9},
      {  7,  18,   7,   9}
    };
    /**
     * Maps a selection slot to an actionBoxes row; as set, slot n uses row n.
     */
    private byte[] actionIndices;
    static final String[] weaponNames;
    static final int[][] frameGroups;  
    static final int[][] monsterGroups = {
      { 0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15, 16, 17},
      {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
      {30, 31, 32, 33, 34, 35, 36},
      {37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47},
      {48, 49, 50, 51, 52},
      {53, 54, 55, 56, 57, 58, 59, 60, 61}
    };
    /**
     * Row v-90 lists the tile values that an animated tile v cycles through; only row 0, holding
     * tile 0, is set here.
     */
    private static byte[][] cartoonFrames;
    public static Image[] logoImages;
    public static Image[] logoNewImages;
    /**
     * Separate MIDI player from musicPlayer, created once by loadBackgroundMusic and dropped by
     * releaseMusic.
     */
    private static Player soundPlayer;
    static boolean ready;
    static Image pressImage;
    static Image[] guideImages;
    static Image headImage;
    static Image hnImage;
    static Image d0Image;
    static Image exclaimImage;
    static Image xkImage;
    static Image buttonImage;
    static Image[] actorImages;
    static Image[] mImages;
	static {
		
		
		// The order fixes the image slots used throughout the class. "R9" sits at slot 11 and is
		// also reloaded into images[11] by loadMissionImages, and slots 1, 8, 9, 10 and 15 are
		// filled only on demand.
		imageNames = new String[]{"cursor", "R0", "R1",  "R3",  "R5",  "R6", "B0",  "B1", "R10", 
											"R11", "R12", "R9", "Arrow", "S0",  "S1", "R13"};
	    images = new Image[imageNames.length];
	    panelImages = new Image[5];
	    random = new Random();
	    // Fixed 240x240 screen, used for clipping, for the back buffer size, for visible tile
	    // bounds and for isOnScreen.
	    screenWidth = 240;
	    screenHeight = 240;
	    recordKinds = (new byte[] {
	      0, 1, 2, 3, 4  
	    });
	    tallies = new byte[3];
	    permanentFlag = 0;
	    permanentValues = new short[6];
	    extraValueA = 0;
	    extraValueB = 0;
	    pendingA = 0;
	    pendingB = 0;
	    pendingC = 0; 
	    pendingD = 0;
	    // Thirteen rows match recordedItems' 13 slots; the column counts cap how many actors of
	    // each kind a stage can record: 10 npcs, 38 traps, 10 enemies, 5 packed items and 30
	    // items.
	    eventStatesA = new byte[13][10]; 
	    eventStatesB = new byte[13][38];
	    eventStatesC = new byte[13][38];
	    eventStatesD = new byte[13][10];
	    eventStatesE = new byte[13][5];
	    eventStatesF = new byte[13][30];
	    recordIndex = 0;
	    recordCursor = 0;
	    recordedItems = new byte[13];
	    statValues = (new int[] {
	      0, 0, 0, 0, 0
	    });
	    savedX = -1;
	    savedY = -1;
	    musicAllowed = true;
	    // VolumeControl levels run from 0 to 100, so 50 is the midpoint.
	    volumeLevel = 50;
	    mapPixelWidth = 0;
	    mapPixelHeight = 0;

	    // byte offsets of each record inside the data resources
	    enemyOffsets = new int[]{0, 4, 24, 44, 80, 148, 184, 220, 224, 260, 328, 364, 368, 372, 408, 476, 512, 548, 632, 684, 752,
	            756, 776, 796, 832, 868, 888, 908, 928, 980, 984, 1020, 1040, 1044, 1064, 1084, 1088, 1108, 1128, 1164,
	            1200, 1268, 1320, 1388, 1424, 1460, 1496, 1548, 1584, 1620, 1656, 1692, 1760, 1764, 1768, 1772, 1808,
	            1876, 1912, 1980, 2048, 2116, 2248, 2252, 2336, 2436};
	    npcOffsets = new int[]{0, 34, 58, 82, 96, 120, 124, 128, 132, 146, 150, 164, 178, 192, 226, 240, 274, 298, 302, 306,
	            330, 334, 348, 352, 366, 380, 384, 388, 392, 396, 410, 424, 428, 452, 466, 470, 474, 488, 512, 536, 550,
	            564, 568, 582, 586, 600, 614, 628, 642, 646, 650, 654, 668, 682, 696, 720, 724, 738, 742, 756, 760, 774,
	            788, 792, 806, 820};
	    remoraOffsets = new int[]{0, 36, 200, 244, 280, 396, 504, 540, 640, 708, 768, 860, 880, 940, 952, 956, 984, 996, 1016,
	            1020, 1032, 1036, 1040, 1052, 1056, 1060, 1064, 1076, 1080, 1100, 1104, 1116, 1128, 1132, 1216, 1268,
	            1296, 1348, 1400, 1492, 1584, 1668, 1880, 2068, 2152, 2284, 2296, 2308, 2328, 2340, 2352, 2364, 2376,
	            2380, 2400, 2484, 2512, 2548, 2560, 2604, 2616, 2644, 2672, 2684, 2696, 2700};
	    trapOffsets = new int[]{0, 2, 4, 90, 92, 358, 360, 362, 424, 426, 428, 430, 624, 638, 784, 786, 884, 1054, 1200, 1202,
	            1372, 1374, 1424, 1426, 1428, 1430, 1432, 1434, 1604, 1690, 1704, 1706, 1852, 2106, 2108, 2254, 2256,
	            2258, 2320, 2418, 2420, 2494, 2556, 2762, 2764, 2910, 2936, 3070, 3156, 3218, 3376, 3438, 3464, 3466,
	            3468, 3470, 3808, 4098, 4172, 4390, 4512, 4826, 4864, 4866, 5084, 5506};
	    doorOffsets = new int[]{0, 22, 80, 102, 142, 182, 258, 280, 302, 342, 400, 422, 462, 484, 506, 546, 586, 662, 702, 742,
	            782, 804, 862, 884, 906, 964, 1004, 1026, 1066, 1124, 1146, 1186, 1226, 1248, 1270, 1328, 1350, 1426,
	            1448, 1470, 1510, 1550, 1590, 1648, 1670, 1692, 1714, 1754, 1794, 1834, 1874, 1914, 1954, 1976, 1998,
	            2110, 2150, 2316, 2356, 2522, 2598, 2620, 2660, 2682, 2758, 2816};
	    // With lineCounts {2, 1, 5}, frame 0 draws segments 6..95 and 0..89, frame 1 draws 0..87,
	    // and frame 2 draws five short dashes from 0..19 to 82..90.
	    lineSegments = new short[][]{{6, 95, 0, 89}, {0, 87}, {0, 19, 22, 31, 44, 57, 64, 74, 82, 90}};
	    lineCounts = new byte[]{2, 1, 5};
	    hideDrugFrames = new short[]{0, 23, 7, 7, 7, 17, 13, 13, 20, 0, 28, 30, 48, 0, 28, 30, 76, 0, 28, 30};
	    flashFrames = new short[]{0, 8, 16, 16, 16, 3, 26, 26, 42, 0, 32, 32};
	    flashOffsets = new short[][]{{39, 40}, {19, 20}};
	    arrowOffsets = new int[][]{{6, 0}, {7, 1}};
	    arrowFlags = new byte[]{0, 0};
	    // One row per map file map0..map5 and one column per screen of the matching tileGroups
	    // row; each row has one more value than that tileGroups row, and mapSubIndex only reaches
	    // the earlier ones.
	    mapOffsets = new int[][]{{0, 468, 1866, 2376, 3241, 5003, 6015, 6731, 7237, 7868, 8649, 9615, 10410, 10854},
	            {0, 1316, 2437, 3754, 4919, 6708, 7487, 8920, 9446},
	            {0, 743, 1240, 1785, 2387, 2799, 3247, 3915, 4740, 5123, 5850, 6464, 7286},
	            {0, 764, 1286, 1693, 2160, 2549, 3138, 4018, 4710, 5750, 6921, 7526, 8444},
	            {0, 1088, 2239, 3568, 4673, 5534, 6318, 7422, 7889},
	            {0, 492, 1465, 2624, 3873, 5118, 7175, 8147, 9507, 11753, 12139, 13499, 15090}};
	    weaponNames = new String[]{"\u7a7a\u624b", "\u77ed\u5200", "\u5f13\u7bad", "\u663e\u9690\u5f62\u836f\u5242",
	            "\u52a0\u901f\u836f\u5242"};
	    frameGroups = new int[][]{{0}, {1}, {2}, {3}, {4, 5, 6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14, 15, 16}, {17, 18},
	            {19}, {20}, {21}, {22}, {23, 24}, {25, 26, 27, 28, 29}, {30}, {31}, {32}, {33}, {34, 35}, {36}, {37},
	            {38}, {39, 40, 41, 42, 43, 44}, {45}, {46}, {47}, {48}, {49}, {50}, {51}, {52}, {53, 54}, {55, 56, 57},
	            {58}, {59}, {60}, {61, 62, 63, 64, 65}, {66, 67}, {68, 69, 70, 71}, {72}, {73}, {74}, {75, 76}, {77},
	            {78}, {79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89}, {90}, {91}, {92}, {93}, {94, 95}, {96}, {97}, {98},
	            {99}};
	    cartoonFrames = new byte[][]{{0}};
	    logoImages = new Image[4];
	    logoNewImages = new Image[8];
	    guideImages = new Image[3];
	    actorImages = new Image[4];
	    mImages = new Image[6];
	}
    {
	    // Per-instance scratch and lookup arrays, shared by every call on the same instance.
	    tileResult = new int[2];
	    defaultGap = 16;
	    hideDrugPos = new int[2];
	    actionIndices = new byte[]{0, 1, 2, 3, 4};
    }

	/**
	 * Starting at -1 means the first updateLineEffect call moves to frame 0; drawLineEffect draws
	 * nothing while the frame is negative.
	 */
	public static void startLineEffect() {
        lineActive = true;
        lineFrame = -1;
    }

    /**
     * Shows frames 0, 1 and 2, one per call; the call that would reach frame 3 instead resets to
     * -1 and turns the effect off.
     */
    public static void updateLineEffect() {
        if (lineActive) {
            lineFrame++;
            if (lineFrame > 2) {
                lineFrame = -1;
                lineActive = false;
            }
        }
    }

    /**
     * The direction chooses the axis: 0 up, 2 right, 4 down, 6 left; any other value draws
     * nothing. Each segment is a pair of distances from (x, y) along that axis, and width shifts
     * the line sideways by one pixel or zero.
     */
    public static void drawLineEffect(Graphics g, int dir, int x, int y) {
        if (lineActive && lineFrame >= 0) {
            int width = 1;
            // The clip is reset to the whole screen because the drawImageRegion calls made earlier
            // leave a small clip behind.
            g.setClip(0, 0, screenWidth, screenHeight);
            int count = 0;
            // Segment i reads elements 2i and 2i+1, so frame 2 with a count of 5 reads indices 0
            // to 9.
            count += lineCounts[lineFrame];
            for (int i = 0; i < count; ++i) {
                // the first segment of the first frame is drawn white and offset by one pixel
                if (lineFrame == 0 && i == 0) {
                    g.setColor(0xFFFFFF);
                    width = 1;
                } else {
                    g.setColor(0xFFF000);
                    width = 0;
                }
                switch (dir) {
                    case 0:
                        // Subtracting from y extends the segment upward: frame 1 runs from (x, y)
                        // to (x, y-87).
                        g.drawLine(x - width, y - lineSegments[lineFrame][(i << 1) + 0], x - width, y - lineSegments[lineFrame][(i << 1) + 1]);
                        break;
                    case 2:
                        g.drawLine(x + lineSegments[lineFrame][(i << 1) + 0], y - width, x + lineSegments[lineFrame][(i << 1) + 1], y - width);
                        break;
                    case 4:
                        g.drawLine(x - width, y + lineSegments[lineFrame][(i << 1) + 0], x - width, y + lineSegments[lineFrame][(i << 1) + 1]);
                        break;
                    case 6:
                        g.drawLine(x - lineSegments[lineFrame][(i << 1) + 0], y - width, x - lineSegments[lineFrame][(i << 1) + 1], y - width);
                }

            }

        }
    }

    /**
     * drugActive is only set here; nothing in this class clears it.
     */
    public static void startHideDrug() {
        drugActive = true;
        hideDrugActive = true;
        hideDrugFrame = 0;
        hideDrugTimer = 0;
    }

    /**
     * Runs two overlapping timers. The sprite hops to a new random spot every 5 calls and stops
     * after 6 hops (30 calls), while the hiding period lasts 450 calls. During that period
     * alertLevel rises by one (capped at 9) and alertTimer drops by one every 50 calls, and at the
     * end the alert is reset to 0 with a timer of 70.
     */
    public final void updateHideDrug() {
        if (hideDrugActive) {
            hidingNow = true;
            ++hideDrugFrame;
            // hideDrugFrame counts 1 to 5; at 5 it wraps to 0, so frames 1, 2, 3, 4 and then 0 are
            // shown between hops.
            if (hideDrugFrame % 5 == 0) {
                hideDrugFrame = 0;
                hideDrugPos[0] = randomRange(40, 140);
                hideDrugPos[1] = randomRange(40, 160);
                ++hideDrugTimer;
            }
            if (hideDrugTimer >= 6) {
                hideDrugTimer = 0;
                hideDrugActive = false;
            }
        }
        if (hidingNow) {
            hidden = true;
            ++hideTimer;
            // Fires at 50, 100, ..., 450, which is nine times over the period, so the cap of 9 is
            // reached just as the period ends.
            if (hideTimer % 50 == 0) {
                ++GameState.alertLevel;
                --GameState.alertTimer;
                if (GameState.alertLevel >= 9) {
                    GameState.alertLevel = 9;
                }
            }
           
	            if (hideTimer >= 450) {
	                hidingNow = false;
	                hidden = false;
	                GameState.alertLevel = 0;
	                GameState.alertTimer = 70;
	                hideTimer = 0;
	            }
            
        }
    }

    public final void drawHideDrug(Graphics g) {
        if (hideDrugActive) {
            try {
                // Frame n starts at element 4n, e.g. frame 2 reads elements 8..11 = (7, 17, 13,
                // 13).
                int srcX = hideDrugFrames[hideDrugFrame << 2];
                int srcY = hideDrugFrames[(hideDrugFrame << 2) + 1];
                int width = hideDrugFrames[(hideDrugFrame << 2) + 2];
                int height = hideDrugFrames[(hideDrugFrame << 2) + 3];
                // Subtracting half the width and height centres the sprite on hideDrugPos.
                drawImageRegion(g, srcX, srcY, width, height, hideDrugPos[0] - (width >> 1), hideDrugPos[1] - (height >> 1), images[13]);
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("HideDrug err------------").append(ex).append(",hidedrug_frame=").append(hideDrugFrame).toString());
                return;
            }
        }
    }

    /**
     * Only the animation is restarted; a flash period already running keeps its flashTimer.
     */
    public static void startFlashEffect(int x, int y) {
        flashActive = true;
        flashX = x;
        flashY = y;
        flashFrameIndex = 0;
        flashTicks = 0;
    }

    /**
     * flashTicks counts 1, 2, 3 and at 3 wraps to 0 while flashFrameIndex advances, so each frame
     * index lasts three calls and the animation ends after nine calls. The 450-call timer raises
     * suspicion by one every 50 calls (capped at 9) and at the end resets suspicion to 0 and its
     * timer to 84.
     */
    public final void updateFlashEffect() {
        if (flashActive) {
            flashEffectOn = true;
            ++flashTicks;
            if (flashTicks > 2) {
                flashTicks = 0;
                ++flashFrameIndex;
            }
            if (flashFrameIndex > 2) {
                flashFrameIndex = 0;
                flashActive = false;
            }
        }
        if (flashEffectOn) {
        	
            ++flashTimer;
            
            if (flashTimer % 50 == 0) {
                ++GameState.suspicion;
                --GameState.suspicionTimer;
                if (GameState.suspicion >= 9) {
                    GameState.suspicion = 9;
                }
       
            }

            flashVisible = true;
            // faster movement for the first 100 ticks, then normal speed until the effect ends
            if (flashTimer <= 100) {
                GameState.player.moveSpeed = 6;
            } else if (flashTimer > 100) {
                // After the fast phase, the speed stays at 4 for every remaining call until the
                // period ends at 450.
                GameState.player.moveSpeed = 4;
                if (flashTimer >= 450) {
                    flashEffectOn = false;
                    flashVisible = false;
                    flashTimer = 0;
                    GameState.suspicion = 0;
                    GameState.suspicionTimer = 84;
                }
            }
            
        }
    }

    /**
     * For flashFrameIndex 0 or 1, four copies are drawn at (±dx, ±dy) around the flash centre;
     * with index 0 and offsets (39, 40) the copies centre on flashX±39 and flashY±40. Index 2
     * draws a single copy at the centre.
     */
    public final void drawFlashEffect(Graphics g) {
        if (flashActive) {
            int srcX = flashFrames[flashTicks << 2];
            int srcY = flashFrames[(flashTicks << 2) + 1];
            int width = flashFrames[(flashTicks << 2) + 2];
            int height = flashFrames[(flashTicks << 2) + 3];
            if (flashFrameIndex < 2) {
                drawImageRegion(g, srcX, srcY, width, height, flashX - flashOffsets[flashFrameIndex][0] - (width >> 1), flashY - flashOffsets[flashFrameIndex][1] - (height >> 1), images[14]);
                drawImageRegion(g, srcX, srcY, width, height, flashX + flashOffsets[flashFrameIndex][0] - (width >> 1), flashY - flashOffsets[flashFrameIndex][1] - (height >> 1), images[14]);
                drawImageRegion(g, srcX, srcY, width, height, flashX - flashOffsets[flashFrameIndex][0] - (width >> 1), flashY + flashOffsets[flashFrameIndex][1] - (height >> 1), images[14]);
                drawImageRegion(g, srcX, srcY, width, height, flashX + flashOffsets[flashFrameIndex][0] - (width >> 1), flashY + flashOffsets[flashFrameIndex][1] - (height >> 1), images[14]);
            } else {
                drawImageRegion(g, srcX, srcY, width, height, flashX - (width >> 1), flashY - (height >> 1), images[14]);               
            }
        }
    }

    GameResources() {}

    /**
     * Masking the sign bit keeps the value non-negative, so the result lies in 0..range-1; a range
     * of 0 throws ArithmeticException.
     */
    public static int randomInt(int range) {
        return (random.nextInt() & Integer.MAX_VALUE) % range;
    }

    /**
     * min is inclusive and max exclusive: (40, 140) gives 40 plus 0..99.
     */
    private static int randomRange(int min, int max) {
        return (random.nextInt() & Integer.MAX_VALUE) % (max - min) + min;
    }

    /**
     * The loop body runs once, because running is cleared at its end. It loads every missing image
     * except the on-demand slots, then the extra images for the current stage.
     */
    public final void run() {
        while (running) {
            try {
                // images 1, 8, 9, 10 and 15 are only loaded for the screens that need them
                for (int i = 0; i < images.length; ++i) {
                    if (images[i] == null && i != 1 && i != 8 && i != 9 && i != 10) {
                    	if(i!=15)
                    		images[i] = Image.createImage(getResourcePath(imageNames[i]));
                    }
                }

                // Images chosen by stage are created again even when a slot is already filled.
                switch (GameState.stageId) {       
	          	  case 13:
	          	  case 16:
	          	  case 19:
	          	  case 37:
	          	  case 38:
	          	    images[15] = Image.createImage(getResourcePath(imageNames[15]));
	          	    break;
	          	  case 15:
	          	    images[9] = Image.createImage(getResourcePath(imageNames[9]));
	          	    images[15] = Image.createImage(getResourcePath(imageNames[15]));
	          	    images[10] = Image.createImage(getResourcePath(imageNames[10]));
	          	    break;
	          	  case 53:
	          	  case 55:
	          	  case 56:
	          	  case 58:
	          	    images[8] = Image.createImage(getResourcePath(imageNames[8]));
	          	    break;
	          	  case 54:
	          	    images[8] = Image.createImage(getResourcePath(imageNames[8]));
	          	    images[10] = Image.createImage(getResourcePath(imageNames[10]));
	          	    break;
	          	  case 61:
	          	    images[10] = Image.createImage(getResourcePath(imageNames[10]));
	          	}
              
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("load image error ,ex = ").append(ex).toString());
            }
            // Notifies the canvas even after a failed load.
            StartGame.gameCanvas.imagesLoaded();
            running = false;
        }
    }

    /**
     * running must be true before the thread starts, or run() would see false and skip loading.
     */
    public final void startLoading() {
        Thread t = new Thread(this);
        running = true;
        t.start();
    }

    /**
     * The player is realized before getControl because MMAPI controls are not available on an
     * unrealized player. A loop count of -1 repeats forever, but playback only begins through
     * setMusicPlaying.
     */
    public static final void loadMusic() {
        try {
            InputStream is = "".getClass().getResourceAsStream("/res/rts.mid");
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            musicPlayer.realize();
            volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volumeLevel);
            }

            musicPlayer.setLoopCount(-1);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load music err: ").append(ex).toString());
        }
    }

    /**
     * Stops or starts the looping music; without a player from loadMusic the call does nothing.
     */
    public static final void setMusicPlaying(boolean on) {
        try {
            if (musicPlayer == null) {
                return;
            }
            if (!on) {
                musicPlayer.stop();
                return;
            }
            musicPlayer.start();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("musicoff:   ").append(ex).toString());
        }
    }

    public static final void setMusicVolume(int volume) {
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    /**
     * Finds the world and slot of the screen, starting the search from the current stageIndex. If
     * no match is found, mapIndex and mapSubIndex keep their previous values.
     */
    public static final void loadMapImage(int screenId) {
        // The search starts at the current stageIndex row, so ids in earlier rows are never
        // matched.
        search:
        for (int i = GameState.stageIndex; i < GameResources.tileGroups.length; ++i) {
            for (int j = 0; j < GameResources.tileGroups[i].length; ++j) {
                if (screenId == GameResources.tileGroups[i][j]) {
                    mapIndex = i;
                    mapSubIndex = j;
                    break search;
                }
            }
        }

        try {
            // Worlds 0 to 4 share three sheets through mapIndex % 3, so world 4 uses map1; world 5
            // uses map3.
            if (mapIndex != 5) {
                mapImage = Image.createImage(getResourcePath(new StringBuffer().append("map").append(mapIndex % 3).toString()));
            } else {
                mapImage = Image.createImage(getResourcePath("map3"));
            }
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append(ex).append(":  map").append(mapIndex % 3).toString());
        }
    }

    /**
     * The guide images are loaded only once. All the others are created again on every call, and
     * the first failure skips everything after it.
     */
    public static final void loadMissionImages() {
        try {
            headImage = Image.createImage(getResourcePath("head"));
            hnImage = Image.createImage(getResourcePath("hn"));
            d0Image = Image.createImage(getResourcePath("D0"));

            if (guideImages[0] == null) {
                guideImages[0] = Image.createImage(getResourcePath("G0"));
            }

            if (guideImages[1] == null) {
                guideImages[1] = Image.createImage(getResourcePath("G1"));
            }
            if (guideImages[2] == null) {
                guideImages[2] = Image.createImage(getResourcePath("G2"));
            }
            for (int i = 0; i < actorImages.length; ++i) {
                actorImages[i] = Image.createImage(getResourcePath(new StringBuffer().append("a").append(i).toString()));
            }
            for (int i = 0; i < mImages.length; ++i) {
                mImages[i] = Image.createImage(getResourcePath(new StringBuffer().append("M").append(i).toString()));
            }

            buttonImage = Image.createImage(getResourcePath("button"));
            images[0] = Image.createImage(getResourcePath("cursor"));
            images[11] = Image.createImage(getResourcePath("R9"));
            pressImage = Image.createImage(getResourcePath("press5"));
            exclaimImage = Image.createImage(getResourcePath("!"));
            xkImage = Image.createImage(getResourcePath("xk"));
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load mission image error ,ex = ").append(ex).toString());
        }
    }

    /**
     * All five slots are cleared and the garbage collector requested before decoding P0..P2, so
     * the old images can be freed first; each image fails on its own without stopping the others.
     */
    public static final void loadPanelImages() {
        for (int i = 0; i < panelImages.length; ++i) {
            panelImages[i] = null;
        }
        System.gc();
        for (int i = 0; i < 3; ++i) {
            try {
                panelImages[i] = Image.createImage(getResourcePath(new StringBuffer().append("P").append(i).toString()));
            } catch (IOException ex) {
                System.out.println(new StringBuffer().append(ex).append(": P").append(i).toString());
            }
        }
    }

    /**
     * images[1] ("R0") is loaded only if missing, and panel slots 0 to 2 receive L1..L3; the null
     * checks on the panels always pass because the slots were just cleared.
     */
    public static final void loadMainMenuImages() {
        for (int i = 0; i < panelImages.length; ++i) {
            panelImages[i] = null;
        }
        System.gc();
        try {
            if (images[1] == null) {
                images[1] = Image.createImage(getResourcePath("R0"));
            }
            for (int i = 0; i < 3; ++i) {
                if (panelImages[i] == null) {
                    panelImages[i] = Image.createImage(getResourcePath(new StringBuffer().append("L").append(i + 1).toString()));
                }
            }
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("load main menu image error ,ex = ").append(ex).toString());
        }
    }

    /**
     * Builds a path such as "map3" into "/res/map3.png".
     */
    static final String getResourcePath(String name) {
        return new StringBuffer().append("/res/").append(name).append(".png").toString();
    }

    /**
     * Reads tickCounter without advancing it and returns tickCounter % maxVal; the reset above
     * 1000 restarts the cycle, so with maxVal 3 the value 1001 gives 2 and the next one gives 0. A
     * maxVal of 0 throws.
     */
    public static byte nextTickIndex(int maxVal) {
        if (tickCounter > 1000) {
            tickCounter = 0;
        }
        return (byte) (tickCounter % maxVal);
    }

    // Redraws the upper layer of overlay tiles around a sprite so it appears behind them.
    public static void drawTopTiles(Graphics g, int x, int y, int width, int height) {
        int gridData = 0;
        try {
            tileCoords = null;
            // Five probes in tile units (pixel / 16): the left edge, the bottom-half point, the
            // right edge, the top-half point and the centre of the sprite.
            tileCoords = (new int[][]{{((x - (width >> 1)) >> 4), (y >> 4)}, {(x >> 4), ((y + (height >> 1)) >> 4)}, {((x + (width >> 1)) >> 4), (y >> 4)}, {(x >> 4), ((y - (height >> 1)) >> 4)}, {(x >> 4), (y >> 4)}});
            gridData = 1;
            for (int i = 0; i < tileCoords.length; ++i) {
                // Only two-layer tiles (-127..-90) have an upper layer; when several probes land
                // on the same tile, it is painted more than once.
                if ((mapTiles[tileCoords[i][1]][tileCoords[i][0]]) < (-89) && (mapTiles[tileCoords[i][1]][tileCoords[i][0]]) >= (-127)) {
                    gridData = 2;
                    int tileX = tileCoords[i][0];
                    int tileY = tileCoords[i][1];
                    // Tile to screen: a tile at column 10 with cameraX 100 is drawn at x = 160 -
                    // 100 = 60.
                    int offsetX = (tileX << 4) - GameState.cameraX;
                    int offsetY = (tileY << 4) - GameState.cameraY;
                    drawTile(g, tileSubs[mapTiles[tileY][tileX] + 127][1], offsetX, offsetY);
                    gridData = 3;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("UpdateMapTop:  ").append(ex).append("   x>>4:   ").append((x >> 4)).append("   y>>4:   ").append((y >> 4)).append("  h:   ").append(height).append("  w:  ").append(width).append("   debug=").append(gridData).toString());
        }
    }

    /**
     * cx is the horizontal centre and cy the bottom edge. A 20-wide sprite at cx = -9 still
     * counts, since -9 + 10 ≥ 0, and a sprite counts until its top (cy - height) passes the bottom
     * of the screen.
     */
    public static boolean isOnScreen(int cx, int cy, int width, int height) {
    	return (cx + (width >> 1)) >= 0 && (cx - (width >> 1)) <= screenWidth && cy >= 0 && (cy - height) <= screenHeight;
    }

    /**
     * Record layout: an int count, then that many big-endian shorts, starting at
     * enemyOffsets[enemyIndex]. code records the last step reached for the log; a failure after
     * allocation leaves enemyData partly filled with zeros.
     */
    public final void loadEnemyData(int enemyIndex) {
        int count = 0;
        int code = 0;
        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/enemy"));
            code = 1;
            reader.skipBytes(enemyOffsets[enemyIndex]);
            code = 5;
            count = reader.readInt();

            enemyData = null;
            enemyData = new short[count];
            for (int i = 0; i < count; i++) {
                enemyData[i] = reader.readShort();
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readEnemy 1: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Same layout as loadEnemyData, read from /res/npc with npcOffsets.
     */
    public final void loadNpcData(int npcIndex) {
        int count = 0;
        int code = 0;
        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/npc"));
            code = 1;
            reader.skipBytes(npcOffsets[npcIndex]);
            code = 5;
            count = reader.readInt();

            npcData = null;
            npcData = new short[count];
            for (int i = 0; i < count; i++) {
                npcData[i] = reader.readShort();
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readEnemy 2: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Same layout as loadEnemyData, read from /res/remora with remoraOffsets.
     */
    public final void loadRemoraData(int index) {
        int count = 0;
        int code = 0;

        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/remora"));
            code = 1;
            reader.skipBytes(remoraOffsets[index]);
            code = 5;
            count = reader.readInt();

            remoraData = null;
            remoraData = new short[count];
            for (int i = 0; i < count; i++) {
                remoraData[i] = reader.readShort();
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readEnemy 3: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Unlike the other record tables, the count header is a 2-byte short, so each record takes 2 +
     * 2×count bytes.
     */
    public final void loadTrapData(int trapIndex) {
        int count = 0;
        int code = 0;

        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/trap"));
            code = 1;
            reader.skipBytes(trapOffsets[trapIndex]);
            code = 5;
            count = reader.readShort();

            trapData = null;
            trapData = new short[count];
            for (int i = 0; i < count; i++) {
                trapData[i] = reader.readShort();
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readEnemy 5: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Same int-count layout as loadEnemyData, read from /res/door with doorOffsets.
     */
    public final void loadDoorData(int levelId) {
        int count = 0;
        int code = 0;

        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/door"));
            code = 1;
            reader.skipBytes(doorOffsets[levelId]);
            code = 5;
            count = reader.readInt();

            doorData = null;
            doorData = new short[count];
            for (int i = 0; i < count; i++) {
                doorData[i] = reader.readShort();
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readEnemy 6: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Layout: an int count, then that many strings in modified UTF-8, each prefixed by a 2-byte
     * length as readUTF expects.
     */
    public final void loadOtherStrings() {
        int count = 0;

        try {
            InputStream stream = getClass().getResourceAsStream("/res/other_str");
            // The whole resource is read into a fixed 3500-byte buffer. A file longer than that
            // would cut strings off.
            byte[] buffer = new byte[3500];
            int length = 0;
            int read;
            // The loop ends at end of stream or when the buffer is full, because a read asking for
            // 0 bytes returns 0.
            while ((read = stream.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream reader = new DataInputStream(bais);
            count = reader.readInt();
            otherStrings = new String[count];

            for (int i = 0; i < count; i++) {
                otherStrings[i] = reader.readUTF();
            }

            reader.close();
            bais.close();
            stream.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("readother_str: ").append(ex).toString());
        }
    }

    /**
     * Same layout as loadOtherStrings, read into a 10400-byte buffer; bytes past that size are
     * never read.
     */
    public final void loadDialogStrings() {
        int count = 0;

        try {
            InputStream stream = getClass().getResourceAsStream("/res/dialog_str");
            byte[] buffer = new byte[10400];
            int length = 0;
            int read;
            while ((read = stream.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream reader = new DataInputStream(bais);
            count = reader.readInt();
            dialogStrings = new String[count];

            for (int i = 0; i < count; i++) {
                dialogStrings[i] = reader.readUTF();
            }

            reader.close();
            bais.close();
            stream.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("readDialog_Str: ").append(ex).toString());
        }
    }

    /**
     * Layout: an int mission count, then for each mission three blocks, each an int length
     * followed by that many bytes, for A, B and C in that order.
     */
    public final void loadMissionInfo() {
        int count = 0;
        int code = 0;

        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/mission_info"));
            code = 1;
            count = reader.readInt();
            code = 5;
            missionInfoA = null;
            missionInfoA = new byte[count][];
            missionInfoB = null;
            missionInfoB = new byte[count][];
            missionInfoC = null;
            missionInfoC = new byte[count][];

            for (int i = 0; i < count; i++) {
                int len = reader.readInt();
                missionInfoA[i] = new byte[len];
                for (int j = 0; j < len; j++) {
                    missionInfoA[i][j] = reader.readByte();
                }
                len = reader.readInt();
                missionInfoB[i] = new byte[len];
                for (int j = 0; j < len; j++) {
                    missionInfoB[i][j] = reader.readByte();
                }
                len = reader.readInt();
                missionInfoC[i] = new byte[len];
                for (int j = 0; j < len; j++) {
                    missionInfoC[i][j] = reader.readByte();
                }
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readMissionInfo: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    /**
     * Reads three tables one after another, each with short counts. picFrames has a count of rows,
     * then for each row a length and its shorts. picInfoMulti and picInfoData each have a count of
     * actors, for each actor a frame count, and for each frame a length and its shorts.
     */
    public final void loadPicInfo() {
        int code1 = 0;
        int code2 = 0;
        int code = 0;

        try {
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/res/pic_info"));
            int a = 1;
            int b = 0;
            code = 5;
            a = reader.readShort();
            picFrames = null;
            picFrames = new short[a][];
            for (int i = 0; i < a; i++) {
                b = reader.readShort();
                picFrames[i] = new short[b];
                for (int j = 0; j < b; j++) {
                    picFrames[i][j] = reader.readShort();
                }
            }
            code = 55;
            a = reader.readShort();
            picInfoMulti = null;
            picInfoMulti = new short[a][][];
            for (int i = 0; i < a; i++) {
                b = reader.readShort();
                picInfoMulti[i] = new short[b][];
                for (int j = 0; j < b; j++) {
                    int c = reader.readShort();
                    picInfoMulti[i][j] = new short[c];
                    for (int k = 0; k < c; k++) {
                        picInfoMulti[i][j][k] = reader.readShort();
                    }
                }
            }
            code = 56;
            a = reader.readShort();
            picInfoData = null;
            picInfoData = new short[a][][];
            for (int i = 0; i < a; i++) {
                b = reader.readShort();
                picInfoData[i] = new short[b][];
                for (int j = 0; j < b; j++) {
                    int c = reader.readShort();
                    picInfoData[i][j] = new short[c];
                    for (int k = 0; k < c; k++) {
                        picInfoData[i][j][k] = reader.readShort();
                    }
                }
            }
            code = 6;
            reader.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readPICInfo: ").append(ex).append("   debug=").append(code).toString());
        }
    }

    // Values from 90 up are animated tiles that cycle through cartoonFrames.
    public final byte getTile(int cx, int cy) {
        // Every value except 90..127 is returned as stored; an animated value v returns element
        // nextTickIndex(n) of cartoonFrames[v-90], where n is that row's length.
        if (mapTiles[cy][cx] < 90 && mapTiles[cy][cx] > -90) {
            return mapTiles[cy][cx];
        } else if (mapTiles[cy][cx] > -128 && mapTiles[cy][cx] < -89) {
            return mapTiles[cy][cx];
        } else if (mapTiles[cy][cx] > 89 && mapTiles[cy][cx] < 128) {
            byte index = mapTiles[cy][cx];
            byte frame = nextTickIndex(cartoonFrames[index - 90].length);
            return cartoonFrames[index - 90][frame];
        } else {
            return mapTiles[cy][cx];
        }
    }

    /**
     * Reads the record at mapOffsets[mapIndex][mapSubIndex] in /res/map<mapIndex>. It has four
     * parts, each starting with a signed byte count (so at most 127): tileIndices, the rows of
     * mapTiles each with its own byte length, the tileSubs entries each with a byte length, and
     * mapExtras.
     */
    final void loadMapData() {
        int code = 0;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/map").append(mapIndex).toString()));
            code = 1;
            input.skipBytes(mapOffsets[mapIndex][mapSubIndex]);
            code = 2;
            int count1 = input.readByte();
            code = 21;
            tileIndices = null;
            tileIndices = new byte[count1];
            code = 22;
            for (int i = 0; i < count1; i++) {
                tileIndices[i] = input.readByte();
            }
            code = 3;
            int count2 = input.readByte();
            code = 30;
            mapTiles = null;
            mapTiles = new byte[count2][];
            for (int i = 0; i < count2; i++) {
                code = 31;
                int len = input.readByte();
                code = 32;
                mapTiles[i] = new byte[len];
                code = 33;
                input.readFully(mapTiles[i]);
            }

            code = 4;
            int count3 = input.readByte();
            tileSubs = null;
            tileSubs = new byte[count3][];
            for (int i = 0; i < count3; i++) {
                byte len = input.readByte();
                tileSubs[i] = new byte[len];
                input.readFully(tileSubs[i]);
            }

            code = 5;
            int count4 = input.readByte();
            mapExtras = null;
            mapExtras = new byte[count4];
            for (int i = 0; i < count4; i++) {
                mapExtras[i] = input.readByte();
            }
            code = 6;
            input.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err readMap: ").append(ex).append("   debug=").append(code).toString());
        }
        // Width comes from the first row only, e.g. 30 columns give 480 pixels, so every row is
        // expected to be that length.
        mapPixelWidth = (mapTiles[0].length << 4);
        mapPixelHeight = (mapTiles.length << 4);
        // The buffer is created once and kept across maps; its Graphics is fetched again on every
        // load.
        if (backBuffer == null) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }
        groundGraphics = backBuffer.getGraphics();
    }

    // Positive tile values draw the 16x16 tile as is, negative ones draw it mirrored.
    private static void drawTile(Graphics g, int tileIndex, int drawX, int drawY) {
        if (tileIndex > 0) {
            byte index = tileIndices[tileIndex];
            // The sheet has width/16 columns. With a 160-pixel sheet, cell 23 is column 3, row 2,
            // so the whole sheet is drawn at (drawX-48, drawY-32) and the 16x16 clip shows only
            // that cell. A tile value of 0 draws nothing, and the clip is left on the cell.
            int column = (index % (mapImage.getWidth() / 16));
            int row = (index / (mapImage.getWidth() / 16));
            g.setClip(drawX, drawY, 16, 16);
            g.drawImage(mapImage, drawX - (column << 4), drawY - (row << 4), 20);
        } else if (tileIndex < 0) {
            byte index = tileIndices[Math.abs(tileIndex)];
            int gridX = (index % (mapImage.getWidth() / 16)) << 4;
            int gridY = (index / (mapImage.getWidth() / 16)) << 4;
            g.setClip(drawX, drawY, 16, 16);
            // The mirrored path cuts the cell with drawRegion and flips it horizontally, instead
            // of shifting the whole sheet under a clip.
            g.drawRegion(mapImage, gridX, gridY, 16, 16, Sprite.TRANS_MIRROR, drawX, drawY, 20);
        }
    }

    /**
     * The start is camera/16 clamped at 0, and the end is the ceiling of (camera + screen)/16
     * clamped to the last index. With cameraX 8, 248 >> 4 = 15, and the remainder 8 raises it to
     * 16.
     */
    private static void updateTileBounds() {
        startTileX = GameState.cameraX >> 4;
        if (startTileX < 0) {
            startTileX = 0;
        }
        startTileY = GameState.cameraY >> 4;
        if (startTileY < 0) {
            startTileY = 0;
        }
        endTileX = (GameState.cameraX + screenWidth) >> 4;
        if ((GameState.cameraX + screenWidth) % 16 != 0) {
            ++endTileX;
        }
        if (endTileX > mapTiles[0].length - 1) {
            endTileX = mapTiles[0].length - 1;
        }
        endTileY = (GameState.cameraY + screenHeight) >> 4;
        if (((GameState.cameraY + screenHeight) % 16)!=0) {
            ++endTileY;
        }
        if (endTileY > mapTiles.length - 1) {
            endTileY = mapTiles.length - 1;
        }
     
    }

    // Scrolls the cached ground image by the camera movement and redraws only the uncovered strips.
    final void drawGround(Graphics g) {
        updateTileBounds(); 
        int code = 0;
        try{
        // groundGraphics keeps whatever clip the last drawTile left, so the full screen is
        // restored before copyArea.
        code =1;   groundGraphics.setClip(0, 0, screenWidth, screenHeight);
        int deltaXRight = 0;
        int deltaYUp = 0;
        int deltaXLeft = 0;
        int deltaYDown = 0;
        if (lastCameraX < GameState.cameraX) {
            deltaXRight = (GameState.cameraX - lastCameraX);
        } else if (lastCameraX > GameState.cameraX) {
            deltaXLeft = (lastCameraX - GameState.cameraX);
        }

        code =21;
        if (lastCameraY < GameState.cameraY) {
            deltaYUp = GameState.cameraY - lastCameraY;
        } else if (lastCameraY > GameState.cameraY) {
            deltaYDown = lastCameraY - GameState.cameraY;
        }

        code =22;
        // Shifts the cached picture opposite to the camera move. When the camera moves right by 5,
        // the area from x = 5 (235 wide) is copied to x = 0; when it moves left by 5, the area
        // from x = 0 is copied to x = 5. Vertical moves work the same way.
        groundGraphics.copyArea(deltaXRight, deltaYUp, screenWidth - deltaXRight, screenHeight - deltaYUp, deltaXLeft, deltaYDown, 20);
        
        code =2;
        if (lastCameraX < GameState.cameraX) {
            // Repaints from the tile column under the old right edge to the new one: moving from 0
            // to 5 repaints columns 240/16 = 15 through endTileX.
            drawGroundTiles((lastCameraX + screenWidth) / 16, startTileY, endTileX, endTileY);
        } else if (lastCameraX > GameState.cameraX) {
            drawGroundTiles(startTileX, startTileY, lastCameraX / 16, endTileY); 
        }
        
        code =31;
        if (lastCameraY < GameState.cameraY) {
            drawGroundTiles(startTileX, (lastCameraY + screenHeight) / 16, endTileX, endTileY); 
        } else if (lastCameraY > GameState.cameraY) {
            // After moving up, tile rows from startTileY down to the row holding the old top edge
            // are repainted.
            drawGroundTiles(startTileX, startTileY, endTileX, lastCameraY / 16);
        }
        
        code =3;   g.drawImage(backBuffer, 0, 0, 20);
        // Saved for the next frame. If the camera has not moved, no tiles are repainted and the
        // cached image is shown unchanged.
        lastCameraX = GameState.cameraX;
        lastCameraY = GameState.cameraY;
        }catch(Exception e){
        	System.out.println("drawGround err-------------"+e+"  debug="+code);
        }
    }

    /**
     * Bounds are inclusive. Plain tiles are drawn once and two-layer tiles get both layers.
     * Animated values (90 and up) and -128 are skipped here; drawCartoons paints the animated ones
     * straight to the screen.
     */
    static void drawGroundTiles(int startX, int startY, int endX, int endY) {
        int code = 0;
        int tile_row = 0;
        int tile_col = 0;
        try {
            for (int i = startY; i <= endY; i++) {
                for (int j = startX; j <= endX; j++) {
                    code = 1;
                    int drawX = (j << 4) - GameState.cameraX;
                    int drawY = (i << 4) - GameState.cameraY;
                    tile_col = j;
                    tile_row = i;
                    if ((mapTiles[i][j]) > (-90) && (mapTiles[i][j]) < 90) {
                        code = 2;
                        drawTile(groundGraphics, mapTiles[i][j], drawX, drawY); 
                        code = 3;
                    } else if ((mapTiles[i][j]) < (-89) && (mapTiles[i][j]) >= (-127)) {
                        code = 4;
                        drawTile(groundGraphics, tileSubs[mapTiles[i][j] + 127][0], drawX, drawY); 
                        code = 5;
                        drawTile(groundGraphics, tileSubs[mapTiles[i][j] + 127][1], drawX, drawY); 
                        code = 6;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("find out err-----------").append(ex).append("  debug=").append(code).append("  tile_bottom[").append(tile_row).append("][").append(tile_col).append("]=").append(mapTiles[tile_row][tile_col]).toString());
        }
    }

    /**
     * Paints animated tiles onto g every frame, over the cached ground; the loops stop before
     * endTileY and endTileX.
     */
    static void drawCartoons(Graphics g) {
        int code = 0;
        int drawX = 0;
        int drawY = 0;
        updateTileBounds();
        try {
            for (int i = startTileY; i < endTileY; i++) {
                for (int j = startTileX; j < endTileX; j++) {
                    code = 1;
                    drawX = (j << 4) - GameState.cameraX;
                    drawY = (i << 4) - GameState.cameraY;
                    if ((mapTiles[i][j]) < (-89) && (mapTiles[i][j]) >= (-127)) {
                        continue;
                    }
                    if ((mapTiles[i][j]) > 89) {
                        code = 5;
                        int frameCount = cartoonFrames[mapTiles[i][j] - 90].length; 
                        // Every animated tile uses the same tickCounter-based index, so they all
                        // change frame together.
                        int frameIndex = nextTickIndex(frameCount);
                        drawTile(g, cartoonFrames[mapTiles[i][j] - 90][frameIndex], drawX, drawY);
                        code = 6;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("cartoon err-------------").append(ex).append("   debug=").append(code).toString());
        }
    }
	
	
    /**
     * Maps slot → actionIndices → actionBoxes rectangle in images[11]; slot 2 gives (36, 0, 18,
     * 18).
     */
    final void drawEquipmentIcon(Graphics g, int x, int y, int selectedIndex) {
        byte index = actionIndices[selectedIndex];
        drawImageRegion(g, actionBoxes[index][0], actionBoxes[index][1], actionBoxes[index][2], actionBoxes[index][3], x, y, images[11]);
    }

    static void drawImageRegion(Graphics g, int srcX, int srcY, int width, int height, int targetX, int targetY, Image img) {
        // The clip limits drawing to the target rectangle, and the whole image is placed so that
        // (srcX, srcY) lands on the target; anchor 20 is TOP | LEFT. The clip stays set
        // afterwards.
        g.setClip(targetX, targetY, width, height);  
        g.drawImage(img, targetX - srcX, targetY - srcY, 20);  
    }

    /**
     * Same contract as drawImageRegion, but the region is flipped horizontally with drawRegion.
     */
    static void drawImageMirrored(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY, Image img) {
        g.setClip(dstX, dstY, w, h); 
        g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR, dstX, dstY, 20);
    }

    // Each part takes four shorts: image index, signed frame number (negative = mirrored), dx, dy.
    public final void drawActor(Graphics g, int frame, int x, int y, int id) {
        int offsetX = 0;
        int offsetY = 0;
        int index = 0;
        short[] dataFrame = picInfoMulti[id][frame];
        // partIndex runs 1, 5, 9, ... (4i - 3), so for each part the image index sits just before
        // it and dx, dy just after it.
        for (int i = 1; i <= dataFrame.length / 4; i++) {
            int partIndex = i + index * 3;
            index++;

            // Frame numbers are 1-based: frame -3 gives base (3 - 1) × 4 = 8 and is drawn
            // mirrored, while frame 3 uses the same base and is drawn as is.
            int baseIndex = (Math.abs(dataFrame[partIndex]) - 1) << 2;
            short imgIdx = picInfoMulti[id][frame][partIndex - 1];
            short sx = picFrames[imgIdx][baseIndex];
            short sy = picFrames[imgIdx][baseIndex + 1];
            short w = picFrames[imgIdx][baseIndex + 2];
            short h = picFrames[imgIdx][baseIndex + 3];

            // x and y are world coordinates; each part's offset is added and the camera subtracted
            // to get screen positions.
            offsetX = (x + dataFrame[partIndex + 1]) - GameState.cameraX;
            offsetY = (y + dataFrame[partIndex + 2]) - GameState.cameraY;
            try {
                if (dataFrame[partIndex] > 0) {

                    drawImageRegion(g, sx, sy, w, h, offsetX, offsetY, images[imgIdx]);
                } else {
                    drawImageMirrored(g, sx, sy, w, h, offsetX, offsetY, images[imgIdx]);
                }

            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("paint_actor_err: ").append(ex).append(",AcID:").append(id).append(",frame:").append(frame).toString());
            }
        }
    }
	
    // Splits text into lines no wider than maxWidth, appending them to subsectionLines.
    public static String[] wrapText(String text, Font font, int maxWidth) {
        int charsToTake = 1, charWidth = 0, code = 0;
        String remaining = text;
        try {
            while (!remaining.equals("")) {
                int lineEnd = remaining.indexOf("\n");
                // A newline is used as the break only when the text before it fits; a newline at
                // position 0 yields an empty line, which is how blank lines come out.
                if ((lineEnd > 0) && (font.stringWidth(remaining.substring(0, lineEnd)) >= maxWidth)) {
                    lineEnd = -1;
                }
                if (lineEnd == -1) {
                    if (charsToTake > remaining.length()) {
                        lineEnd = remaining.length();
                    } else {
                        lineEnd = charsToTake;
                        // The step is +1 if the first character fits and -1 otherwise. The loop
                        // below grows the line until one more character would exceed maxWidth:
                        // with 12-pixel glyphs and a width of 100, the line stops at 8 characters
                        // (96 pixels).
                        charWidth = font.stringWidth(remaining.substring(0, lineEnd)) > maxWidth ? 
                            -1 : 1;
                        if (lineEnd < remaining.length()) {
                            while ((font.stringWidth(remaining.substring(0, lineEnd)) > maxWidth) || 
                                (font.stringWidth(remaining.substring(0, lineEnd + 1)) <= maxWidth)) {
                                lineEnd += charWidth;
                                if (lineEnd == remaining.length()) {
                                    break;
                                }
                            }
                        }
                    }
                }
                charsToTake = lineEnd;
                subsectionCount++;

                // Lines are appended after those already stored, so results from earlier calls
                // stay in front.
                subsectionLines[subsectionCount - 1] = remaining.substring(0, lineEnd); 
                if (lineEnd == remaining.length()) {
                    break; 
                }

                remaining = remaining.substring(lineEnd);
                charsToTake = 1; 
                // A newline that ended the line is dropped so that the next line does not start
                // with it.
                if (remaining.substring(0, 1).equals("\n")) {
                    remaining = remaining.substring(1);
                }

            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getSubsection:").append(ex).append("  debug=").append(code).toString());
        }
        // Returns the shared static array; only the first subsectionCount entries are meaningful.
        return subsectionLines;
    }

    /**
     * Draws a small filled triangle in the current colour, five lines long, from a tip at (baseX,
     * baseY). Frame 0 widens downward, 1 upward, 2 to the right and 3 to the left; any other frame
     * draws only the tip pixel.
     */
    public static void drawArrowMark(Graphics g, int baseX, int baseY, int frameIndex, int dataFlag) {
        g.drawLine(baseX, baseY, baseX, baseY);
        for (int i = 0; i < 5; i++) {
            switch (frameIndex) {
                case 0:
                    g.drawLine(baseX - i, baseY + i, baseX + i, baseY + i);
                    break;
                case 1:
                    g.drawLine(baseX - i, baseY - i, baseX + i, baseY - i);
                    break;
                case 2:
                    g.drawLine(baseX + i, baseY - i, baseX + i, baseY + i);
                    break;
                case 3:
                    g.drawLine(baseX - i, baseY - i, baseX - i, baseY + i);
                    break;
                default:


            }
        }
    }

    /**
     * Serializes progress into record 1 of store "3win", creating the store if needed. loadGame
     * reads the same fields in the same order, so any field added here must be added there at the
     * same position. Returns false on any exception.
     */
    static boolean saveGame(GameState gs) {
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytesOut);
            // Stage numbers are written as single bytes, so values outside -128..127 would be cut
            // to their low 8 bits.
            stream.writeByte(GameState.stageIndex); 
            stream.writeByte(GameState.stageId);

            stream.writeInt(GameState.score);

            stream.writeInt(GameState.player.posX);
            stream.writeInt(GameState.player.posY);
            stream.writeInt(GameState.player.facing);
            stream.writeInt(GameState.player.state);
            stream.writeInt(GameState.player.frame);
            stream.writeInt(Level.levelId);
            // This length prefix is the only one loadGame uses to size an array; the other
            // prefixes are read and discarded.
            stream.writeInt((Level.layers[0]).length);
 
            for (int i = 0; i < (Level.layers[0]).length; i++) {
                stream.writeInt(Level.layers[0][i]); 
            }
            for (int i = 0; i < GameState.player.inventory.length; i++) {
                stream.writeInt(GameState.player.inventory[i]);
            }

            stream.writeByte(recordIndex); 
            stream.writeInt(recordedItems.length); 
            for (int i = 0; i < recordedItems.length; i++) {
                stream.writeByte(recordedItems[i]);
            }

            // Each table is written as a row-count byte, then for each row a length byte followed
            // by the row bytes.
            stream.writeByte(eventStatesA.length); 
            for (int i = 0; i < eventStatesA.length; i++) {
                stream.writeByte(eventStatesA[i].length);
                for (int j = 0; j < eventStatesA[i].length; j++) {
                    stream.writeByte(eventStatesA[i][j]);
                }
            }


   

            stream.writeByte(eventStatesB.length); 
            for (int i = 0; i < eventStatesB.length; i++) {
                stream.writeByte(eventStatesB[i].length);
                for (int j = 0; j < eventStatesB[i].length; j++) {
                    stream.writeByte(eventStatesB[i][j]);
                }
            }
            stream.writeByte(eventStatesC.length); 
            for (int i = 0; i < eventStatesC.length; i++) {
                stream.writeByte(eventStatesC[i].length);
                for (int j = 0; j < eventStatesC[i].length; j++) {
                    stream.writeByte(eventStatesC[i][j]);
                }
            }
            stream.writeByte(eventStatesD.length); 
            for (int i = 0; i < eventStatesD.length; i++) {
                stream.writeByte(eventStatesD[i].length);
                for (int j = 0; j < eventStatesD[i].length; j++) {
                    stream.writeByte(eventStatesD[i][j]);
                }
            }
            stream.writeByte(eventStatesE.length); 
            for (int i = 0; i < eventStatesE.length; i++) {
                stream.writeByte(eventStatesE[i].length);
                for (int j = 0; j < eventStatesE[i].length; j++) {
                    stream.writeByte(eventStatesE[i][j]);
                }
            }
            stream.writeByte(eventStatesF.length);
            for (int i = 0; i < eventStatesF.length; i++) {
                stream.writeByte(eventStatesF[i].length);
                for (int j = 0; j < eventStatesF[i].length; j++) {
                    stream.writeByte(eventStatesF[i][j]);
                }
            }

            stream.writeInt(extraValueB);
            stream.writeInt(extraValueA);
            for (int i = 0; i < tallies.length; i++) {
                // The tallies are bytes but are written as 4-byte ints.
                stream.writeInt(tallies[i]);
            }
            stream.writeInt(statValues.length);
            for (int i = 0; i < statValues.length; i++) {
                stream.writeInt(statValues[i]); 
            }
            stream.writeByte(Level.levelCount);
            stream.writeInt(GameState.coins); 
            stream.writeInt(Settings.keyBinds.length);
            for (int i = 0; i < Settings.keyBinds.length; i++) {
                stream.writeInt(Settings.keyBinds[i]);
            }
            stream.writeBoolean(Settings.vibrate);
            stream.writeBoolean(Settings.soundOn);
            stream.writeInt(Level.progress[0]);
            byte[] bytes = bytesOut.toByteArray();
            bytesOut.close();
            stream.close();
            RecordStore rs = RecordStore.openRecordStore("3win", true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(bytes, 0, bytes.length); 
                } else {
                	// Once the store holds a record, later saves overwrite record 1 in place.
                	rs.setRecord(1, bytes, 0, bytes.length); 
                }
            } finally {
                rs.closeRecordStore();
            }
              
        } catch (Exception ex) {
        	
            System.out.println(new StringBuffer().append("save game err--------").append(ex).toString());
            return false;
        }
        
        return true;
    }

    /**
     * Opens the store without creating it, so a missing save throws and the method returns false.
     * The reads mirror saveGame's order, and code marks the last step reached for the error log.
     */
    static final boolean loadGame(GameState gs) {
        int code = 0;
        try {
            recordStore = RecordStore.openRecordStore("3win", false);
            if (recordStore == null) {
                return false;
            }
            ByteArrayInputStream arrayInput = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream stream = new DataInputStream(arrayInput);
            code = 1;
            GameState.stageIndex = stream.readByte();
            GameState.stageId = stream.readByte();

            GameState.score = stream.readInt();
            
            code = 2;
            // the saved hero position is kept aside here
            savedX = stream.readInt(); 
            savedY = stream.readInt();

            code = 3;
            GameState.player.facing = stream.readInt();
            code = 31;
            GameState.player.state = stream.readInt(); 
            code = 4;
            GameState.player.frame = stream.readInt(); 
            Level.levelId = stream.readInt();
            code = 5;
            int count1 = stream.readInt();
            // The layer array takes the saved length, and each int is narrowed to a byte.
            Level.layers[0] = new byte[count1];
            for (int i = 0; i < Level.layers[0].length; i++) {
                Level.layers[0][i] = (byte) stream.readInt();
            }
            code = 6;
            for (int i = 0; i < GameState.player.inventory.length; i++) { 
                GameState.player.inventory[i] = (byte) stream.readInt(); 
            }
            code = 7;
            recordIndex = stream.readByte();
            // The saved length is discarded; the current array's length decides how many bytes are
            // read, so both lengths must agree or every later field shifts.
            stream.readInt(); 
            for (int i = 0; i < recordedItems.length; i++) {
                recordedItems[i] = stream.readByte();
            }


            code = 8;
            // Table and row counts are skipped too; the current array shapes decide how much is
            // read.
            stream.readByte(); 
            for (int i = 0; i < eventStatesA.length; i++) {
                stream.readByte(); 
                for (int j = 0; j < eventStatesA[i].length; j++) {
                    eventStatesA[i][j] = stream.readByte(); 
                }
            }



				code = 9;
           
            stream.readByte();
            for (int i = 0; i < eventStatesB.length; i++) {
                 stream.readByte();
             
                for (int j = 0; j < eventStatesB[i].length; j++) {
                   
                    eventStatesB[i][j] = stream.readByte();
                }
            }
            code = 10;
            stream.readByte();
            for (int i = 0; i < eventStatesC.length; i++) {
                stream.readByte();
                for (int j = 0; j < eventStatesC[i].length; j++) {
                    eventStatesC[i][j] = stream.readByte();
                }
            }
            stream.readByte();
            for (int i = 0; i < eventStatesD.length; i++) {
                stream.readByte();
                for (int j = 0; j < eventStatesD[i].length; j++) {
                    eventStatesD[i][j] = stream.readByte();
                }
            }
            code = 11;
            stream.readByte();
            for (int i = 0; i < eventStatesE.length; i++) {
                stream.readByte();
                for (int j = 0; j < eventStatesE[i].length; j++) {
                    eventStatesE[i][j] = stream.readByte();
                }
            }

            code = 12;
            stream.readByte(); 
            for (int i = 0; i < eventStatesF.length; i++) {
            	stream.readByte();
                for (int j = 0; j < eventStatesF[i].length; j++) {
                    eventStatesF[i][j] = stream.readByte();
                }
            }
            
            extraValueB = stream.readInt();
            extraValueA = stream.readInt();
            for (int i = 0; i < tallies.length; i++) {
                tallies[i] = (byte) stream.readInt();
            }
            code = 13;
            stream.readInt(); 
            for (int i = 0; i < statValues.length; i++) {
                statValues[i] = stream.readInt();
            }
            Level.levelCount = stream.readByte();
            GameState.coins = stream.readInt(); 
            // The saved key-bind count is skipped; Settings.keyBinds must already have the saved
            // length.
            stream.readInt();
            for (int i = 0; i < Settings.keyBinds.length; i++) {
                Settings.keyBinds[i] = stream.readInt();
            }
            Settings.vibrate = stream.readBoolean();
            Settings.soundOn = stream.readBoolean();
            Level.progress[0] = stream.readInt();
            arrayInput.close();
            stream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("E: ").append(ex).append("  debug=").append(code).toString());
            return false;
        }
    }

    /**
     * Writes a 13-byte record: the flag byte, then six shorts.
     */
    static void savePermanentData() {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream(); 
            DataOutputStream stream = new DataOutputStream(bos); 
            stream.writeByte(permanentFlag); 
            for (int i = 0; i < permanentValues.length; i++) {
                stream.writeShort(permanentValues[i]);
            }

            byte[] data = bos.toByteArray();
            bos.close();
            stream.close();

            RecordStore rs = RecordStore.openRecordStore("data", true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length); 
                } else  
                {
                	rs.setRecord(1, data, 0, data.length); 

                }
            } finally {
                rs.closeRecordStore(); 
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("savePermanentData err----").append(ex).toString());
        }
    }

    /**
     * A missing "data" store throws inside the try, so the flag and values keep their current
     * values.
     */
    static void loadPermanentData() {
        try {
            recordStore = RecordStore.openRecordStore("data", false);
            if (recordStore == null) {
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream stream = new DataInputStream(bis);
            permanentFlag = stream.readByte();
            for (int i = 0; i < permanentValues.length; i++) {
                permanentValues[i] = stream.readShort();
            }
            bis.close();
            stream.close();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("loadPermanentData_err---------").append(ex).toString());
            return;
        }
    }

    public static void recordGameState(GameState gs) {
        boolean foundFlag = false;
        // Per-world stage index: with stageIndex 2 and stageId 25, 25 - 21 gives 4. This is both
        // the row in the event tables and the value stored in recordedItems.
        byte index = (byte) (GameState.stageId - tileGroups[GameState.stageIndex][0]);

        for (int i = 0; i < recordedItems.length; i++) {
            if (recordedItems[i] == index) {
                foundFlag = true;
                break;
            }
        }
        if (!foundFlag) {
            recordedItems[recordIndex] = index;
            if (recordIndex < recordedItems.length - 1) {
                recordIndex++;
            }
        }
        // Five passes selected by i: 0 npcs, 1 traps, 2 enemies, 3 items of kind 13 and up, 4 all
        // items.
        for (int i = 0; i < recordKinds.length; i++) {
        	switch (i) {
                case 0:
                    for (int j = 0; j < GameState.npcs.length; j++) {
                        // Each slot starts as -1 (absent) and is overwritten with the layer if the
                        // actor is active.
                        eventStatesA[index][j] = -1;
                        if (GameState.npcs[j].isActive()) {
                            eventStatesA[index][j] = (byte) GameState.npcs[j].layer;
                        }
                    }
                    break;
                case 1:
                    for (int j = 0; j < GameState.traps.length; j++) {
                        eventStatesB[index][j] = -1;
                        // Actors of kind 99 and 100 are never recorded as alive.
                        if ((GameState.traps[j].isAlive()) && ((GameState.traps[j].kind != 99) && (GameState.traps[j].kind != 100))) {
                            eventStatesB[index][j] = (byte) GameState.traps[j].layer;
                            // Trap state is written only for recorded traps; the other columns of
                            // eventStatesC keep their old values.
                            eventStatesC[index][j] = (byte) GameState.traps[j].state;
                        }

                    }
                    break;
                case 2:
                    for (int j = 0; j < GameState.enemies.length; j++) {
                        eventStatesD[index][j] = -1;
                        // Enemies of type 2 are always stored as -1.
                        if ((GameState.enemies[j].isActing()) && (GameState.enemies[j].type != 2)) {
                            eventStatesD[index][j] = (byte) GameState.enemies[j].layer;
                        }

                    }
                    break;
                case 3:
                	
                    for (int j = 0; j < GameState.items.length; j++) {
                        // These items are packed from column 0 in the order they are found, so
                        // their columns do not match item indices.
                        if (GameState.items[j].kind >= 13) {
                            eventStatesE[index][recordCursor] = -1;
                            if (GameState.items[j].isActive()) {
                                eventStatesE[index][recordCursor] = (byte) GameState.items[j].layer;
                            }
                            recordCursor++;
                        }
                    }
                    break;
                case 4:
                    for (int j = 0; j < GameState.items.length; j++) {
                        eventStatesF[index][j] = -1;
                        if (GameState.items[j].isActive()) {
                            // An active item is recorded if its value is negative, or positive
                            // with a state other than 2. Otherwise (value 0 or state 2) it is
                            // recorded only when it has a linkId and the stage is 54; skipped
                            // items stay -1.
                            if (!(GameState.items[j].getValue() < 0)) {
                                if ((GameState.items[j].getValue() <= 0) || (GameState.items[j].state == 2)) {
                                    if ((GameState.items[j].linkId == -1) || (GameState.stageId != 54)) {
                                        continue;
                                    }
                                }
                            }
                            eventStatesF[index][j] = (byte) GameState.items[j].layer;
                        }
                    }
                    break;
            }
            // The cursor and the pending fields are reset after every pass, not only once at the
            // end.
            recordCursor = 0;
            pendingA = 0;
            pendingB = 0;
            pendingC = 0;
            pendingD = 0;
        }
    }

    /**
     * Checks the cells above, right, below and left, in that order, and returns the first free
     * one; with no free neighbour it returns (x, y). The cell must not be on the grid border,
     * since neighbours are read without bounds checks.
     */
    public final int[] findFreeNeighbor(int x, int y) {
        tileResult[0] = x;
        tileResult[1] = y;
        if (collisionGrid[x][y - 1] == 0) { 
            tileResult[1] = y - 1;
        } else if (collisionGrid[x + 1][y] == 0) {
            tileResult[0] = x + 1;
        } else if (collisionGrid[x][y + 1] == 0) {
            tileResult[1] = y + 1;
        } else if (collisionGrid[x - 1][y] == 0) {
            tileResult[0] = x - 1; 
        }
        return tileResult; 
    }

    /**
     * Four copies offset by one pixel in c1, then the text in c2 on top, give a one-pixel outline.
     */
    static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int c1, int c2) {
        g.setColor(c1);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(c2);
        g.drawString(text, x, y, anchor);
    }

    /**
     * One copy in c1 shifted one pixel down and right gives a drop shadow under the c2 text.
     */
    static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int c1, int c2) {
        g.setColor(c1);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(c2);
        g.drawString(text, x, y, anchor);
    }

    

    /**
     * Loads /res/logo/0..3.png and /res/logonew/logo0..7.png; the first failure skips every later
     * image.
     */
    static void loadLogoImages() { 
        try {
            for (int i = 0; i < logoImages.length; ++i) {
                logoImages[i] = Image.createImage(new StringBuffer().append("/res/logo/").append(i).append(".png").toString());
            }
            for (int i = 0; i < logoNewImages.length; ++i) {
                logoNewImages[i] = Image.createImage(new StringBuffer().append("/res/logonew/logo").append(i).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }

    /**
     * Draws exactly like drawImageRegion; the extra int and boolean arguments do not change the
     * output.
     */
    public static void drawImageWithFlag(Graphics g, int srcX, int srcY, int width, int height, int targetX, int targetY, int unused, Image img, boolean isVisible) {
        g.setClip(targetX, targetY, width, height); 
        g.drawImage(img, targetX - srcX, targetY - srcY, 20); 
    }

    /**
     * Creates the player only once; prefetching acquires its resources ahead of time so that
     * startBackgroundMusic can begin with less delay.
     */
    static void loadBackgroundMusic() {
    	  System.out.println("loadMusicG:= .........loadMusicG");
    	  DataInputStream is = null;
    	  try {
    	    if(soundPlayer == null) {
    	      is = new DataInputStream("".getClass().getResourceAsStream("/res/sound.mid"));
    	      soundPlayer = Manager.createPlayer(is, "audio/midi");
    	      soundPlayer.realize();
    	      soundPlayer.prefetch();
    	      if(soundPlayer != null) {
    	        is.close();
    	        System.gc();
    	      }
    	    }
    	  } catch(Exception e) {
    	   System.out.println("loadMusicG er: "+e);
    	  }
    	}
  /**
   * Plays the tune once and restarts it only when it is not already playing; before
   * loadBackgroundMusic the player is null, and the resulting exception is logged.
   */
  static void startBackgroundMusic() {
	    System.out.println("startMusicG := ....");
	    try {
	    	if(soundPlayer.getState() != Player.STARTED) {
			      soundPlayer.setLoopCount(1);
			      soundPlayer.start();
	    	}
	    } catch(Exception e) {
	      System.out.println("startMusicG error "+e);
	    }
	  }
	
	  /**
	   * Closing and clearing the player lets loadBackgroundMusic create a new one later; the newer
	   * logo images are dropped at the same time.
	   */
	  static void releaseMusic() {
		    if(soundPlayer != null) {
		      soundPlayer.close();
		      soundPlayer = null;
		    }
		    logoNewImages = null;
		  }
	}
