package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// Main game canvas: shared tables and state, the screen layout and the painting of the layered screen.
public final class GameCanvas extends Canvas {

	public int scrollX;
	public int scrollY;
	public int bottomMargin;
	public int viewY;
	public int viewHeight;
	public int viewX;
	public int viewWidth;
	public long timeStamp;
	public GameMIDletIce2 midlet;
	public int screenWidth2;
	public int screenHeight;
	private int mode = 0;
	public int lastKey = 0;
	public boolean paused;
	public int frameCounter2 = 0;
	public int fontIndex = -1;
	public int fontSmall = -1;
	public static boolean debugMode = false;
	private String[] labels = null;
	private int messageTimer;
	private boolean dismissed;
	private int iconIndex;
	private String[] headerLines;
	private Image iconImage;
	public int clearColor = -16777216;
	private int lineOffsets[] = new int[15];
	private int extraLineCount;
	private int panelX;
	private int panelY;
	private int panelStyle;
	private String[] bodyLines;
	private String[] bodyHints;
	private int selectFlagA;
	private int selectFlagB;
	public boolean dirty;
	private boolean scrollable;
	private int visualOffset;
	public int selectedIndex;
	private int boxWidth;
	private int boxHeight;
	private int visibleRows;
	private int titleHeight;
	public int boxX;
	public int boxAreaWidth;
	public int boxY;
	public int boxAreaHeight;
	public int lives;
	public int timer;
	public Image bannerImage = null;
	public int pageIndex;
	private static Random random;
	public static final byte[] dataBlock;
	public static final String[] resourceSuffixes;
	private static Object[][] objectPool;
	private static int[] poolSizes;
	// Per-resource flag bits: 2 = own file, 4 = preload, 8 = loaded, 0x20 = kept as bytes, 0x40 = packed in an .rpk archive.
	private static byte[] poolBytes;
	private static int[][] grid;
	private static byte[][] resourceFileIds;
	private static InputStream currentStream;
	private static DataInputStream currentDataStream;
	private static int currentFileId;
	private static int currentFilePos;
	private static boolean batchLoading;
	private static int[] poolOffsets;
	private static int loadedCount;
	private static Object pauseLock;
	private static boolean loadingPaused;
	private static GameMIDletIce2 appMidlet;
	private static Class resourceClass;
	public static GameMIDletIce2 midlet2;
	public static int screenWidth3;
	public static int screenHeight2;
	public static int elapsedTime;
	public static int mapOffsetY;
	public static int[] bankIds;
	public static int[] bankOffsets;
	public static boolean[] flags;
	public static Image[] images;
	public static int[] counters;
	public static String[] levelNames;
	public static int rounds;
	public static int[][][] tracks;
	public static int[][] anchorPoints;
	public static int[] bestScores;
	public static int[] offsets;
	public static int[] cameraState;
	public static Font font;
	public static int phase;
	public static String titleText;
	public static String message;
	public static String commandText;
	public static int bossTimer;
	public static String[] hintTexts;
	private static boolean debugLog;
	private static Hashtable imageCache;
	private static int[] typeOffsets;
	public static final int[] resourceSizes;
	public static final byte[] resourceFlags;
	public static int[] pointBuffer;
	public static final int[] tempPair;
	public static int bossCount;
	public static int boostSpeedLimit;
	public static int halfWidth;
	public static int brakeLimit;
	public static int boostBrakeLimit;
	public static final int[] deltaState;
	public static final int[] projectedDelta;
	private static final int SEGMENT_DATA_SIZE = 7;
	private static final int TRACK_HEADER_SIZE = 2;
	public static int[][][] curveSegments;
	public static final int[] roots;
	public static boolean isPaused;
	public static int[] curveX;
	public static int[] curveY;
	public static int frameCounter;
	public static int[][] columnHeights;
	public static int[] clipBounds;
	public static final Actor[] spritePool;
	public static int spriteCount;
	public static final Actor[] activeSprites;
	public static int activeCount;
	public static long keysPressed;
	public static long keysReleased;
	public static long heldKeys;
	private static long[] keyCodeMap;
	public static final long[] keyMasks;
	public static final long actionMask;
	public static int[] rightArmFrames;
	public static int[] leftArmFrames;
	public static int[] legFrames;
	public static int[] headFrames;
	public static int[] torsoFrames;
	public static int[] handFrames;
	public static int[] shieldFrames;
	public static int[] bowFrames;
	public static int[] shadowFrames;
	public static int[] swordFrames;
	public static int[] dustFrames;
	public static int[] sparkFrames;
	public static int[] flashFrames;
	public static int[] ringFrames;
	public static int[] doorFrames;
	public static int[] chestFrames;
	public static int[] hudPanelA;
	public static int[] signFrames;
	public static int[] bossFrames;
	public static int[] crystalFrames;
	public static int[] borderSlices;
	public static GameCanvas instance;
	public static GameMIDletIce2 app;
	public static Actor currentBody;
	public static int speed;
	public static int levelIndex;
	public static int camTargetY;
	public static int tick;
	public static int goal;
	public static int delayTicks;
	public static int hurryTimer;
	public static boolean allowNegative;
	public static int energy;
	public static int stopX;
	public static boolean mirrored;
	public static int alertTime;
	public static int hintTime;
	public static int resumeTick;
	public static boolean debugEnabled;
	public static Actor focusSprite;
	public static int checkpointX;
	public static int checkpointDir;
	public static int savedX;
	public static int savedY;
	public static int savedCamX;
	public static int savedCamY;
	public static int flashTimer;
	public static boolean paused2;
	public static boolean repaintPending;
	public static int nextState;
	public static int coins;
	public static int nextPhase;
	public static int lineGap;
	public static long frameTicks;
	public static boolean restartPending;
	public static int cursorPos;
	public static int shakeBaseX;
	public static int menuY;
	public static int shakeBaseY;
	public static boolean retryFlag;
	public static int dirtyMask;
	public static int ammoValue;
	public static int pendingTime;
	public static int gravityStep;
	public static int scoreDisplay;
	public static int livesValue;
	public static int[] glyphSet;
	public static int glyphWidth;
	public static int glyphSpacing;
	public static int drawX2;
	public static int drawY2;
	public static final int[][] levelTable;
	public static int levelCount;
	public static String[] textPrimary;
	public static String[] textTable;
	public static String helpText;
	public static String[] buttonLabels;
	public static String[] optionLabels;
	public static String[] helpLabels;
	public static String[] descTexts;
	public static int[] upgradeCosts;
	public static String[] menuTitles;
	public static String[] tabLabels;
	public static String[] creditLabels;
	public static String[] gameMenuTexts;
	public static String[] highScoreNames;
	public static String[] scrollText;
	private static int[][] fontStyles;
	private static int fontSlot;
	private static Font[] fonts;
	private static int fontNext;
	private static int currentFont;
	private static Graphics activeGraphics;
	private static int activeFontIdx;
	// Screen layout used by each screen id
	private static final int[] menuLayout;
	// Per layout: first image id, its variant, font image id, font variant, ...
	public static final int[][] layoutRules;
	// Strips built for each layout
	public static final int[][][] layoutCache;
	// Layout currently loaded, -1 for none
	public static int currentScreen;
	// Command priorities of the left and right soft keys
	public static int leftKeyIndex;
	public static int rightKeyIndex;
	// Key codes of the left and right soft keys
	public static int fireKeyCode;
	public static int rightKeyCode;
	// Ids of the empty commands shown on the left and right soft keys
	public static int canvasWidth;
	public static int canvasHeight;
	private static int leftCommandId;
	private static int rightCommandId;
	// Command ids last requested in setCommands()
	private static int lastLeftCommandId;
	private static int lastRightCommandId;
	// All commands
	private static Command[] commands;
	public static int cameraMode;
	public static int cameraX;
	public static int cameraY;
	public static int prevCameraMode;
	public static int animX;
	public static int animY;
	public static int animTime;
	public static int animDuration;
	// screen offset of the map viewport
	public static int drawX;
	public static int drawY;
	// world size, limits scrolling
	public static int screenWidth;
	public static int fallLimit;
	// current camera position
	public static int cameraPosition;
	public static int cameraRow;
	// scale factors (20-bit fixed point)
	public static int scaleFactorX;
	public static int scaleFactorY;
	// map viewport size (world units)
	public static int worldViewWidth;
	public static int worldViewHeight;
	public static final int[] pathNodes;
	public static final int[] walkSequence;
	public static final int[] zeroTable;
	public static final int[] headPath;
	public static final int[] pathDirs;
	public static final int[] slideSequence;
	public static final int[] hitSequence;
	public static final int[] spinSequence;
	public static final int[] boostSequence;
	public static final int[] crashSequence;

	static {
		new Command("", 8, 1000);
		random = null;
		byte[] sineBytes = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
				108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82,
				-79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26,
				-24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1,
				-1, -1};
		int[] arcSinTable = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31,
				32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
		int[] arcCosTable = {180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128, 126, 125,
				123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98, 97, 96,
				95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65, 63, 62,
				60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
		dataBlock = new byte[]{0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76,
				78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109,
				110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126,
				-125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110,
				-109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95,
				-94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79,
				-78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64,
				-64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51,
				-50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38,
				-38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26,
				-26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15,
				-14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3,
				-3, -2, -2, -1};
		// File suffix per resource type, used to build own-file names such as "/3.dat" for type 5,
		// id 3. Types without own files have null.
		resourceSuffixes = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp",
				".ott"};
		grid = null;
		resourceFileIds = null;
		currentFileId = 2;
		currentFilePos = 0;
		batchLoading = true;
		loadedCount = 0;
		pauseLock = new Object();
		loadingPaused = false;
		(new byte[1])[0] = 0;
		bankIds = new int[10];
		bankOffsets = new int[10];
		flags = new boolean[10];
		images = new Image[20];
		counters = new int[20];
		levelNames = new String[20];
		font = Font.getDefaultFont();
		hintTexts = new String[1];
		debugLog = false;
		imageCache = null;
		// Number of resources of each type. A type's flags start at the sum of the sizes before
		// it. Example: type 5 starts at 156 + 8 = 164, so resource 3 of type 5 uses flag 167.
		resourceSizes = new int[]{0, 156, 8, 0, 0, 50, 6, 0, 0, 0, 0, 0, 0};
		// One byte per resource, with the types in order at the offsets computed by initPools;
		// bits as listed at poolBytes. Example values: 34 = own file, kept as bytes; 68 = archive,
		// preload; 100 = archive, kept as bytes, preload.
		resourceFlags = new byte[]{0, 2, 2, 2, 2, 34, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 2, 2, 2, 2, 34, 34, 34, 34, 34, 34, 34, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 68,
				68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
				68, 68, 68, 68, 68, 68, 6, 6, 6, 68, 0, 6, 6, 6, 6, 6, 6, 6, 0, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 2, 0, 68, 68, 68, 68, 68};
		pointBuffer = newPathBuffer();
		tempPair = new int[1];
		// Speeds are in world units per second; 19200 is 300 pixels per second at 64 units per
		// pixel. initLevel sets the same values again.
		bossCount = 19200;
		boostSpeedLimit = bossCount * 2 / 3;
		halfWidth = bossCount >> 1;
		brakeLimit = -bossCount;
		boostBrakeLimit = brakeLimit * 2 / 3;
		deltaState = new int[9];
		projectedDelta = new int[9];
		curveSegments = new int[2][][];
		roots = new int[2];
		isPaused = false;
		curveX = null;
		curveY = null;
		columnHeights = null;
		clipBounds = new int[2];
		// 280 pooled actors kept sorted by x; activeSprites holds up to 100 moving ones.
		spritePool = new Actor[280];
		activeSprites = new Actor[100];
		new Object();
		// Indexed by game action, or by a key code below 60; −1 means unmapped. Game actions UP 1,
		// LEFT 2, RIGHT 5, DOWN 6, FIRE 8 and GAME_A..GAME_D 9–12 get bits 1 to 256. '#' (35) gets
		// 512, '*' (42) gets 1024, and '0'..'9' (48–57) get 2048 up to 1048576.
		keyCodeMap = new long[]{-1L, 1L, 2L, -1L, -1L, 4L, 8L, -1L, 16L, 32L, 64L, 128L, 256L, -1L, -1L, -1L, -1L, -1L, -1L,
				-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, 512L, -1L, -1L, -1L,
				-1L, -1L, -1L, 1024L, -1L, -1L, -1L, -1L, -1L, 2048L, 4096L, 8192L, 16384L, 32768L, 65536L, 131072L,
				262144L, 524288L, 1048576L, -1L, -1L};
		// Key groups, each a game action bit plus its digit key: 0 UP|'2', 1 DOWN|'8', 2 LEFT|'4',
		// 3 RIGHT|'6', 4 FIRE|'5'. Example: 8193 = 1 + 8192.
		keyMasks = new long[]{8193L, 524296L, 32770L, 131076L, 65552L};
		// The four direction groups; FIRE is not part of it.
		actionMask = keyMasks[0] | keyMasks[1] | keyMasks[2] | keyMasks[3];
		rightArmFrames = null;
		leftArmFrames = null;
		legFrames = null;
		headFrames = null;
		torsoFrames = null;
		handFrames = null;
		shieldFrames = null;
		bowFrames = null;
		shadowFrames = null;
		swordFrames = null;
		dustFrames = null;
		sparkFrames = null;
		flashFrames = null;
		ringFrames = null;
		doorFrames = null;
		chestFrames = null;
		hudPanelA = null;
		signFrames = null;
		bossFrames = null;
		crystalFrames = null;
		borderSlices = null;
		currentBody = null;
		speed = 0;
		levelIndex = 3;
		camTargetY = 0;
		goal = 0;
		allowNegative = false;
		focusSprite = null;
		checkpointX = -1;
		checkpointDir = 0;
		flashTimer = 1;
		paused2 = false;
		repaintPending = false;
		nextState = -1;
		lineGap = 0;
		restartPending = false;
		cursorPos = 0;
		shakeBaseX = 0;
		menuY = 0;
		shakeBaseY = 0;
		retryFlag = false;
		livesValue = 987654321;
		glyphSet = null;
		glyphWidth = 0;
		glyphSpacing = 0;
		drawX2 = 0;
		drawY2 = 0;
		// Per level: the screen layout for setScreen, the track id, the goal, and a flag column
		// read by countRows. Track t uses type 5 resources 1 + 2t for its curves and 2 + 2t for
		// its objects.
		levelTable = new int[][]{{0, 0, 60, 0}, {0, 1, 60, 0}, {2, 3, 55, 0}, {1, 9, 120, 1}, {2, 10, 120, 0}, {2, 12, 50, 0},
				{0, 2, 90, 0}, {0, 14, 50, 0}, {0, 4, 115, 1}, {2, 5, 115, 0}, {0, 16, 50, 0}, {0, 13, 50, 0},
				{0, 6, 60, 0}, {1, 7, 70, 0}, {1, 8, 65, 0}, {1, 11, 50, 0}, {3, 17, 125, 1}, {1, 18, 125, 0},
				{0, 15, 45, 0}, {1, 19, 85, 1}, {0, 20, 85, 0}, {0, 21, 150, 1}, {2, 22, 150, 1}, {1, 23, 150, 0}};
		levelCount = 0;
		textPrimary = new String[1];
		fontStyles = null;
		fontSlot = 0;
		fonts = null;
		fontNext = 0;
		menuLayout = new int[]{0, 1, 2, 3, 4};
		layoutRules = new int[][]{{42, 0, 6, 0}, {42, 2, 15, 0}, {69, 1, 24, 0}, {69, 0, 33, 0}, {-1, 0, -1, 0}};
		layoutCache = new int[][][]{null, null, null, null, null};
		currentScreen = -1;
		leftCommandId = -1;
		rightCommandId = -1;
		lastLeftCommandId = canvasWidth;
		lastRightCommandId = canvasHeight;
		commands = new Command[11];
		// Animation tracks for startAnimation: flags, four working slots, then value/duration
		// pairs; 102400 is 100 << 10.
		pathNodes = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		walkSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		zeroTable = new int[]{2, 0, 0, 0, 0, 0, 0, 1, 512000, 2, 512000};
		headPath = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		pathDirs = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400};
		slideSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		hitSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		spinSequence = new int[]{2, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		boostSequence = new int[]{2, 0, 0, 0, 0, 0, 256000, 1, 1536000};
		crashSequence = new int[]{2, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 1, 102400, 2, 102400, 1, 102400};
		int[] unusedSequence = {0, 0, 0, 0, 0, 0, 204800, 1, 204800, 2, 204800, 1, 204800};
	}

	public GameCanvas(GameMIDletIce2 midlet)
	{
		iconIndex = -1;
		selectedIndex = 0;
		iconImage = null;
		headerLines = new String[2];
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth2 = getWidth();
		screenHeight = getHeight();
		initLayout();
	}

	public final void gameMIDletStop()
	{
		timeStamp = 0L;
		initScale(false);
		setScreenSize(0x7fffffff, 0x7fffffff);
		setScreen(4);
		setCameraMode(-1, 0);
		clipBounds[0] = 0x7fffffff;
		clipBounds[1] = 0x80000001;
	}

	public final void stopCanvas()
	{
		unloadScreen();
	}

	public final void initLayout()
	{
		scrollY = 0x28;
		scrollX = 0;
		viewY = scrollX + scrollY;
		bottomMargin = 0;
		viewHeight = screenHeight - bottomMargin - viewY;
		viewX = 0;
		viewWidth = screenWidth2;
	}

	public final void setDirty(boolean reset)
	{
		if (!reset)
		{
			fontIndex = addStyledFont(0, 0, 0x10, -1, -0x1000000);
			fontSmall = addStyledFont(0, 0, 0x10, -256, -0x1000000);
			getFontHeight(fontIndex);
		}
		pageIndex = fontIndex;
	}

	public final void enterMenu()
	{
		setMode(3);
	}

	public final void setMode(int mode)
	{
		lastKey = 0;
		paused = true;
		this.mode = mode;
	}

	public final void resetMessage()
	{
		labels = null;
		messageTimer = 0;
		setMode(0);
	}

	// Counts down the on-screen message and, while no state change is pending,
	// advances the camera by the elapsed time.
	public final void updateFrame(int delta)
	{
		if (delta > -0x1)
		{
			if (mode == 3 && !isFrozen())
			{
				if (labels != null)
				{
					if (messageTimer < 0)
						labels = null;
					messageTimer -= delta;
				}
			}
		}
		if (nextState == -1)
		{
			timeStamp += (long) delta;
			updateCamera((int)((timeStamp * 16L << 10) / 2000L), 0);
			app.startThread();
		}
	}

	public final void paint(Graphics graphics)
	{
		try {
		beginFontDraw(graphics);
		selectFont(fontIndex);
		if (debugMode)
		{
			graphics.setColor(0x000000);
			final int width = getWidth();
			final int height = getHeight();
			graphics.setClip(0, 0, width, height);
			graphics.fillRect(0, 0, width, height);
			drawFontString(getText(0x6f), width >> 1, height >> 1, 33);
			endFontDraw();
			return;
		}
		for (int layer = 0; layer < 4; ++layer)
			paintLayer(graphics, layer);
		graphics.setClip(0, 0, screenWidth2, screenHeight);
		paintCommands(graphics);
		endFontDraw();
		} catch (Throwable t) { t.printStackTrace(); }
	}

	public final void paintLayer(Graphics graphics, int layer)
	{
		final boolean wasPaused = paused;
		final int fontHeight = getFontHeight(fontIndex);
		switch (layer)
		{
		case 0: /* '\0' */
			switch (mode)
			{
			default:
				if ((timer & 0x80) != 0 && nextState != -1)
				{
					if (!dismissed && iconImage != null)
						break;
				}
				final int savedColor = graphics.getColor();
				graphics.setColor(clearColor);
				graphics.fillRect(0, 0, screenWidth2, this.screenHeight);
				graphics.setColor(savedColor);
				dismissed = false;
				if (iconImage != null)
				{
					graphics.setClip(0, 0, screenWidth2, screenHeight);
					if (iconIndex == 3)
						midlet.paintSprites(graphics);
					else
						graphics.drawImage(iconImage, panelX, panelY, panelStyle);
				}
				break;

			case 1: /* '\001' */
			case 3: /* '\003' */
			case 4: /* '\004' */
				if (wasPaused)
				{
					if (nextState != -1)
						dirtyMask = 15;
					paused = false;
					graphics.setColor(lastKey);
					graphics.setClip(0, 0, screenWidth2, screenHeight);
					graphics.fillRect(0, 0, screenWidth2, screenHeight);
				}
				break;
			}
			break;

		case 1: /* '\001' */
			if (mode == 3 || mode == 4)
			{
				if (nextState != -1)
					paintGame(graphics);
				else
					midlet.paintState(graphics);
				graphics.setClip(0, 0, screenWidth2, screenHeight);
			}
			else
			{
				midlet.paintState(graphics);
			}
			break;

		case 2: /* '\002' */
			if (dirty)
				paintList(graphics);
			int bottomY = boxY;
			bottomY += titleHeight;
			bottomY -= fontHeight;
			switch (timer & 0xc)
			{
			case 4: /* '\004' */
				bottomY -= boxHeight + titleHeight;
				break;

			case 8: /* '\b' */
				bottomY -= boxHeight + titleHeight >> 1;
				break;

			default:
				break;
			}
			int textX;
			textX = boxX;
			switch (timer & 3)
			{
			case 0: /* '\0' */
				textX += boxAreaWidth >> 1;
				break;

			case 1: /* '\001' */
				textX -= boxAreaWidth >> 1;
				break;

			case 2: /* '\002' */
			default:
				break;
			}
			if (headerLines[0] != null)
			{
				selectFont(fontIndex);
				if (headerLines[1] != null)
				{
					drawFontString(headerLines[1], textX, bottomY, 17);
					bottomY -= fontHeight;
				}
				drawFontString(headerLines[0], textX, bottomY, 17);
			}
			break;
		}
	}

    public void hideNotify()
    {
        if(!debugMode)
        {
            midlet.blocked = true;
            midlet.paused = true;
            GameMIDletIce2 target = midlet;
            midlet.lastFrameTime = -1L;
            target.frameTime = -1L;
        }
        if(midlet.screenState != 25 && !debugMode)
        {
            if(!GameMIDletIce2.gameStarted && !debugMode)
            {
                if(8 == midlet.screenState)
                    midlet.updatesPaused = true;
                if(nextState != 1)
                {
                    markFrozen();
                    midlet.updatesPaused = true;
                }
                Thread.yield();
                debugMode = true;
            }
            debugMode = true;
            if(midlet.screenState == 23 || midlet.screenState == 34 && nextState == 0)
            {
                midlet.changeState(getStatusCode());
                debugMode = false;
            }
            midlet.stopSound();
        }
    }

    public void showNotify()
    {
        GameMIDletIce2.gameStarted = false;
        midlet.paused = false;
        GameMIDletIce2 target = midlet;
        midlet.lastFrameTime = -1L;
        target.frameTime = -1L;
    }

    public static final void drawClippedImage(Graphics g, Image image, int frame, int width, int height, int x, int y,
                                              int anchor, boolean flipH, boolean flipV)
    {
        int i = x;
        int j = y;
        if((anchor & 8) != 0)
            i -= width;
        if((anchor & 1) != 0)
            i -= width / 2;
        if((anchor & 0x20) != 0)
            j -= height;
        if((anchor & 2) != 0)
            j -= height / 2;
        int k = g.getClipX();
        int l = g.getClipY();
        int i1 = k + g.getClipWidth();
        int j1 = l + g.getClipHeight();
        int left = i;
        int top = j;
        int l1 = left + width;
        int i2 = top + height;
        if(left < k)
            left = k;
        if(top < l)
            top = l;
        if(l1 > i1)
            l1 = i1;
        if(i2 > j1)
            i2 = j1;
        g.setClip(left, top, l1 - left, i2 - top);
        // the image is a vertical strip of frames; shift it up to the requested frame
        g.drawImage(image, i, j - height * frame, 20);
        g.setClip(k, l, i1 - k, j1 - l);
    }

    public final void clearLines()
    {
        labels = null;
    }

    public final void keyPressed(int k)
    {
        if(debugMode && 42 == k)
        {
            debugMode = false;
            midlet.blocked = false;
            if(nextState != -1)
                unfreeze();
            if(midlet.updatesPaused)
            {
                midlet.updatesPaused = false;
                midlet.stateTime = 0;
                if(midlet.subState == 0)
                {
                    midlet.updatesPaused = false;
                    if(midlet.pendingAction == 0x20002)
                        midlet.notifyDevice(midlet.pendingAction, 0);
                }
            }
            midlet.startThread();
            showNotify();
            repaint();
            GameMIDletIce2.gameStarted = false;
        }
        if(GameMIDletIce2.cheatsEnabled)
            if(k == 35)
            {
                nextState = 3;
                return;
            }
            else
        if(k == 48)
        {
            debugEnabled = !debugEnabled;
            setHealth(0);
            setHealth(speed);
            levelIndex += 8;
            setScore(levelIndex);
        }
        long l = getKeyMask(k);
        pressKeys(l);
    }

    public final void keyReleased(int k)
    {
        long l = getKeyMask(k);
        releaseKeys(l);
    }

    public final void activate()
    {
        while(midlet.paused) 
            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception) {}
        if(Display.getDisplay(midlet).getCurrent() != this) Display.getDisplay(midlet).setCurrent(this);
        paused = true;
        setMode(1);
        midlet.changeState(8);
    }

    public final void markDirty()
    {
        dismissed = true;
        paused = true;
    }

    public final void showCenteredIcon(int iconId)
    {
        setPanel(iconId, screenWidth2 >> 1, screenHeight >> 1, 3);
    }

    public final void setPanel(int iconId, int panelX, int panelY, int panelStyle)
    {
        this.panelX = panelX;
        this.panelY = panelY;
        this.panelStyle = panelStyle;
        if(iconId != iconIndex)
            iconImage = null;
        iconIndex = iconId;
        if(iconImage == null && iconIndex >= 0)
            iconImage = loadImage(iconIndex, 0);
    }

    public final void reset()
    {
        markDirty();
        dirty = false;
        bodyLines = null;
        String lines[] = headerLines;
        headerLines[1] = null;
        lines[0] = null;
        bodyHints = null;
    }

    public final boolean isSelectable()
    {
        return dirty && !scrollable;
    }

    public final void showMessage(String title, String subtitle, String text, int index)
    {
        reset();
        headerLines[0] = title;
        headerLines[1] = subtitle;
        int j = boxAreaWidth - 2 * lives;
        if((timer & 0x40) != 0)
            j -= 5;
        bodyLines = wrapText(fontIndex, text, j);
        scrollable = true;
        recalculateLayout();
        dirty = true;
        repaint();
        serviceRepaints();
    }

    public final void showList(String title, String subtitle, String items[], String hints[], boolean fixedRows, int index)
    {
        reset();
        headerLines[0] = title;
        headerLines[1] = subtitle;
        bodyLines = items;
        bodyHints = hints;
        scrollable = fixedRows;
        recalculateLayout();
        dirty = true;
        int j = index - lineOffsets[index];
        long l = 4L;
        if((timer & 0x200) == 0)
            l = 8L;
        for(; j > 0; j--)
            handleInput(l);

    }

    public final void showBox(int margin, int padding, boolean wide, int extra, int flagA, int flagB)
    {
        int style = 128;
        if(wide)
            style = 192;
        setLayout(margin, margin, screenWidth2 - 2 * margin, screenHeight - 2 * margin, padding, style, extra, flagA,
                  flagB, null);
    }

    public final void setLayout(int boxX, int boxY, int areaWidth, int areaHeight, int padding, int style, int extra,
                                int flagA, int flagB, Image banner)
    {
        this.boxX = boxX;
        this.boxY = boxY;
        boxAreaWidth = areaWidth;
        boxAreaHeight = areaHeight;
        lives = padding;
        timer = style;
        selectFlagA = flagA;
        selectFlagB = flagB;
        bannerImage = banner;
        recalculateLayout();
    }

    private void recalculateLayout()
    {
        selectedIndex = 0;
        visualOffset = 0;
        int i = getFontHeight(fontIndex);
        extraLineCount = 0;
        titleHeight = 0;
        if(bannerImage != null)
            titleHeight += bannerImage.getHeight();
        if(headerLines[0] != null)
        {
            titleHeight += i + lives;
            if(headerLines[1] != null)
                titleHeight += i;
        }
        boxWidth = boxAreaWidth;
        boxHeight = boxAreaHeight - titleHeight;
        if(bodyLines != null)
        {
            if(!scrollable)
                splitLines(bodyLines);
            visibleRows = bodyLines.length;
        }
        if((timer & 0x200) == 512)
            visibleRows = 2;
        else
            visibleRows = Math.min(visibleRows, (boxHeight - 2 * lives) / i);
        boxHeight = visibleRows * i + 2 * lives;
        markDirty();
    }

    public final void splitLines(String items[])
    {
        Vector vector = new Vector();
        int i = 0;
        int j = 0;
        extraLineCount = 0;
        for(int k = 0; k < items.length; k++)
            if(items[k].indexOf("\n") != -1)
            {
                vector.addElement(items[k].substring(0, items[k].indexOf("\n")));
                lineOffsets[i++] = j++;
                vector.addElement(items[k].substring(items[k].indexOf("\n") + 1, items[k].length()));
                lineOffsets[i++] = j;
                extraLineCount++;
            }
            else
            {
                lineOffsets[i++] = j;
                vector.addElement(items[k]);
            }

        bodyLines = new String[vector.size()];
        for(int l = 0; l < vector.size(); l++)
            bodyLines[l] = (String)vector.elementAt(l);

    }

    public final int getSelectedOffset()
    {
        if(selectedIndex < lineOffsets.length)
            return selectedIndex + lineOffsets[selectedIndex];
        else
            return 0;
    }

    public final void handleInput(long l)
    {
        boolean listMode = (timer & 0x200) == 0;
        boolean moveUp = false;
        boolean moveDown = false;
        if((l & keyMasks[2]) != 0L)
        {
            if(listMode)
                midlet.handleInput(2L);
            else
                moveUp = true;
        }
        else
        if((l & keyMasks[0]) != 0L)
        {
            if(listMode)
                moveUp = true;
        }
        else
        if((l & keyMasks[3]) != 0L)
        {
            if(listMode)
                midlet.handleInput(4L);
            else
                moveDown = true;
        }
        else
        if((l & keyMasks[1]) != 0L)
        {
            if(listMode)
                moveDown = true;
        }
        else
        if((l & keyMasks[4]) != 0L)
            midlet.handleInput(0x200000L);
        if(moveUp && selectedIndex > 0)
        {
            selectedIndex--;
            if(!scrollable && visualOffset > 0)
                visualOffset--;
        }
        if(moveDown)
        {
            int i = (bodyLines.length - 1) - extraLineCount;
            if(scrollable)
                i -= visibleRows - 1;
            if(selectedIndex < i)
            {
                selectedIndex++;
                if(!scrollable && visualOffset < (visibleRows - 1) - extraLineCount)
                    visualOffset++;
            }
        }
    }

    public static final void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        int i = 0;
        int l = 0;
        int i1 = borderSlices[4];
        int j1 = borderSlices[5];
        int k1 = x + i1;
        int l1 = (x + w) - i1;
        int i2 = y + j1;
        int j2 = (y + h) - j1;
        drawFrame(g, borderSlices, 0, x, y);
        for(int k2 = k1; k2 < l1; k2 += i1)
            drawFrame(g, borderSlices, 1, k2, y);

        for(int l2 = i2; l2 < j2; l2 += j1)
            drawFrame(g, borderSlices, 3, x, l2);

        drawFrame(g, borderSlices, 2, l1, y);
        drawFrame(g, borderSlices, 5, x, j2);
        for(int i3 = k1; i3 < l1; i3 += i1)
            drawFrame(g, borderSlices, 6, i3, j2);

        for(int j3 = i2; j3 < j2; j3 += j1)
            drawFrame(g, borderSlices, 4, l1, j3);

        drawFrame(g, borderSlices, 7, l1, j2);
        g.setColor(0xa2b8f7);
        g.fillRect(k1, i2, l1 - k1, j2 - i2);
    }

    private void paintList(Graphics g)
    {
        boolean showScrollbar = (timer & 0x40) != 0;
        boolean showFrame = (timer & 0x80) != 0;
        selectFont(fontIndex);
        int i = getFontHeight(fontIndex);
        int j = boxX;
        int k = boxY;
        switch(timer & 3)
        {
        case 1:
            j -= boxWidth;
            break;

        case 2:
            j -= boxWidth >> 1;
            break;

        default:
            break;
        }
        switch(timer & 0xc)
        {
        case 4:
            k -= (boxHeight + titleHeight);
            break;

        case 8:
            k -= (boxHeight + titleHeight) >> 1;
            break;

        default:
            break;
        }
        if((timer & 0x100) != 0)
            g.drawImage(loadImage(3, 0), screenWidth2 >> 1, screenHeight >> 5, 17);
        int l = boxHeight + titleHeight;
        g.setClip(j, k, boxWidth, l);
        if(showFrame)
            drawFrame(g, j, k, boxWidth, l);
        if(bannerImage != null)
            g.drawImage(bannerImage, j + (boxWidth >> 1), k + lives, 17);
        int i1 = selectedIndex - visualOffset;
        if(isSelectable())
            i1 += lineOffsets[selectedIndex];
        int j1 = i1 + visibleRows;
        int k1 = boxX;
        int i2 = (screenWidth2 - k1) - 2;
        int j2 = 16;
        switch(timer & 3)
        {
        case 0:
            j2 = 20;
            k1 += lives;
            break;

        case 1:
            j2 = 24;
            k1 -= lives;
            break;

        case 2:
            j2 = 17;
            if(showScrollbar)
                k1 -= 2;
            break;

        default:
            break;
        }
        int k2 = (k + titleHeight) + lives;
        for(int l2 = i1; l2 < j1; l2++)
        {
            if(isSelectable() && l2 - lineOffsets[l2] == selectedIndex)
            {
                selectFont(fontSmall);
                if(selectFlagA == selectFlagB && (l2 == 0 || lineOffsets[l2] == lineOffsets[l2 - 1]))
                {
                    // count the rows that belong to the selected entry to center the cursor on them
                    int i3;
                    for(i3 = 1; l2 + i3 < j1 && lineOffsets[(l2 + i3) - 1] < lineOffsets[l2 + i3]; i3++);
                    g.drawImage(loadImage(136, 0), j + 10, k2 + ((i * i3) >> 1), 6);
                }
            } else
            {
                selectFont(fontIndex);
            }
            drawFontString(bodyLines[l2], k1, k2, j2);
            if(bodyHints != null)
                drawFontString(bodyHints[l2], i2, k2, 24);
            k2 += i;
        }

        boolean hasAbove = i1 > 0;
        boolean hasBelow = j1 < bodyLines.length;
        if(hasAbove || hasBelow)
        {
            g.setClip(0, 0, screenWidth2, screenHeight);
            Image image = loadImage(4, 0);
            int l1 = image.getWidth();
            int j3 = image.getHeight() / 2;
            if(hasAbove)
                drawClippedImage(g, image, 0, l1, j3, boxX, k, 33, false, false);
            if(hasBelow)
                drawClippedImage(g, image, 1, l1, j3, boxX, k + l, 17, false, false);
        }
        if(bodyLines.length > visibleRows && showScrollbar)
        {
            int k3 = (j + boxWidth) - 5;
            int l3 = (k + titleHeight) + 5;
            int i4 = 0;
            int j4 = boxHeight - 10;
            int k4 = (i1 * j4) / bodyLines.length;
            int l4 = (visibleRows * j4) / bodyLines.length;
            g.setColor(0);
            g.fillRect(k3, l3, 2, j4);
            g.setColor(0xffffff);
            g.fillRect(k3, l3 + k4, 2, l4);
        }
    }

    public final void addCommand(Command command)
    {
        if(command != null)
        {
            int i = getFontHeight(pageIndex);
            repaint(0, (screenHeight - i) - 4, screenWidth2, i + 4);
        }
    }

    public final void removeCommand(Command command)
    {
        repaint(0, (screenHeight - getFontHeight(pageIndex)) - 4, screenWidth2, getFontHeight(pageIndex) + 4);
    }

    public final void paintCommands(Graphics g)
    {
        int i = getFontHeight(pageIndex);
        int j = (screenHeight - i) - 4;
        int k = 0;
        String s = null;
        String s1 = null;
        Command command = getLeftCommand();
        Command command1 = getRightCommand();
        if(command != null && command.getLabel().length() > 0)
        {
            if(0 == canvasWidth)
                s = command.getLabel().toUpperCase();
            else
                s1 = command.getLabel().toUpperCase();
        }
        if(command1 != null && command1.getLabel().length() > 0)
        {
            if(0 == canvasWidth)
                s1 = command1.getLabel().toUpperCase();
            else
                s = command1.getLabel().toUpperCase();
        }
        if(nextState != -1 && nextState != 1 && !isFrozen())
            if(frameCounter2 > 45)
            {
                // slide the command bar off the bottom of the screen
                if((j += frameCounter2 - 45) > screenHeight)
                    return;
                frameCounter2++;
            } else
            {
                frameCounter2++;
            }
        g.setClip(0, j, screenWidth2, i + 4);
        if(s != null)
        {
            int l = getStringWidth(pageIndex, s) + 4;
            g.setColor(0x065e7b);
            g.fillRect(0, j, l, i + 4);
            selectFont(pageIndex);
            drawFontString(s, 2, j + 2, 20);
        }
        if(s1 != null)
        {
            int i1 = getStringWidth(pageIndex, s1) + 4;
            g.setColor(0x065e7b);
            g.fillRect(screenWidth2 - i1, j, i1, i + 4);
            selectFont(pageIndex);
            drawFontString(s1, screenWidth2 - 2, j + 2, 24);
        }
    }

    public static final int randomInt(int modulus)
    {
        if(random == null)
            random = new Random(System.currentTimeMillis());
        return Math.abs(random.nextInt()) % modulus;
    }

    /**
     * RMS record ids start at 1. Missing records below recordIndex are created with a one-byte
     * filler before setRecord, so any index can be written into a fresh store. Example: an empty
     * store and index 3 get records 1, 2 and 3, and record 3 is then overwritten. Returns false on
     * any failure, after closing the store.
     */
    public static final boolean saveRecord(String recordStoreName, int recordIndex, byte data[])
    {
        boolean saved = true;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(recordStoreName, true);
            byte filler[] = {
                0
            };
            while (recordstore.getNumRecords() < recordIndex)
                recordstore.addRecord(filler, 0, filler.length);
            recordstore.setRecord(recordIndex, data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            saved = false;
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
        return saved;
    }

    /**
     * Creates the store when it does not exist. A missing record or another exception caught here
     * gives null.
     */
    public static final byte[] loadRecord(String recordStoreName, int recordIndex)
    {
        byte data[] = null;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(recordStoreName, true);
            int i = recordstore.getRecordSize(recordIndex);
            data = new byte[i];
            byte record[];
            System.arraycopy(record = recordstore.getRecord(recordIndex), 0, data, 0, data.length);
        }
        catch(InvalidRecordIDException invalidrecordidexception) { }
        catch(Exception exception) { }
        finally
        {
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
        return data;
    }

    /**
     * Failures, including a missing store, are ignored.
     */
    public static final void deleteRecord(String recordStoreName)
    {
        try
        {
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch(Exception exception) { }
    }

    /**
     * null when the record cannot be read.
     */
    public static final DataInputStream loadRecordStream(String recordStoreName, int recordIndex)
    {
        DataInputStream datainputstream = null;
        byte data[];
        if((data = loadRecord(recordStoreName, recordIndex)) != null)
            datainputstream = new DataInputStream(new ByteArrayInputStream(data));
        return datainputstream;
    }

    /**
     * Floored integer square root. Each range shifts n so that the table index falls within
     * 64..255, and rescales the entry to match the shift; below 2^8 the index is n itself. Below
     * 2^16 the scaled entry is the result. From 2^16 one Newton step follows, and from 2^24 two.
     * Negative n returns 0xffff.
     */
    public static final int approximateSqrt(int n)
    {
        int result = 0;
        boolean useApprox = false;
        boolean useLargeTable = false;

        if(n < 0)
            return 0xffff;

        if(n >= 65536)
        {
            if(n >= 16777216)
            {
                if(n >= 268435456)
                {
                    if(n >= 1073741824)
                    {
                        // n >= 2^30
                        result = toUnsigned(dataBlock[n >> 24]) << 8;
                    } else
                    {
                        // 2^28 <= n < 2^30
                        result = toUnsigned(dataBlock[n >> 22]) << 7;
                    }
                } else if(n >= 67108864)
                {
                    // 2^26 <= n < 2^28
                    result = toUnsigned(dataBlock[n >> 20]) << 6;
                } else
                {
                    // 2^24 <= n < 2^26
                    result = toUnsigned(dataBlock[n >> 18]) << 5;
                }
            } else
            {
                if(n >= 1048576)
                {
                    if(n >= 4194304)
                    {
                        // 2^22 <= n < 2^24
                        result = toUnsigned(dataBlock[n >> 16]) << 4;
                    } else
                    {
                        // 2^20 <= n < 2^22
                        result = toUnsigned(dataBlock[n >> 14]) << 3;
                    }
                } else if(n >= 262144)
                {
                    // 2^18 <= n < 2^20
                    result = toUnsigned(dataBlock[n >> 12]) << 2;
                } else
                {
                    // 2^16 <= n < 2^18
                    result = toUnsigned(dataBlock[n >> 10]) << 1;
                }
                useLargeTable = true;
            }
        } else
        {
            // Small values: < 2^16
            if(n < 256)
            {
                // 0 <= n < 2^8 - direct lookup
                return toUnsigned(dataBlock[n]) >> 4;
            } else if(n >= 4096)
            {
                if(n >= 16384)
                {
                    // 2^14 <= n < 2^16
                    result = (toUnsigned(dataBlock[n >> 8]) >> 0) + 1;
                } else
                {
                    // 2^12 <= n < 2^14
                    result = (toUnsigned(dataBlock[n >> 6]) >> 1) + 1;
                }
            } else if(n >= 1024)
            {
                // 2^10 <= n < 2^12
                result = (toUnsigned(dataBlock[n >> 4]) >> 2) + 1;
            } else
            {
                // 2^8 <= n < 2^10
                result = (toUnsigned(dataBlock[n >> 2]) >> 3) + 1;
            }
            useApprox = true;
        }

        // Newton-Raphson refinement iterations
        if(!useApprox)
        {
            if(useLargeTable)
            {
                // Newton step r = (r + 1 + n/r) / 2.
                result = (result + 1 + n / result) >> 1;
            } else
            {
                result = (result + 1 + n / result) >> 1;
                result = (result + 1 + n / result) >> 1;
            }
        }

        // Lowers an estimate that is one too high.
        if(result * result > n)
            result--;

        return result;
    }

    /**
     * Maps a signed byte to 0..255: −1 gives 255, −128 gives 128, 5 stays 5.
     */
    public static final int toUnsigned(byte b)
    {
        return (b + 0x100) % 256;
    }

    /**
     * Fills poolOffsets with the running sums of resourceSizes: type 1 at 0, type 2 at 156, types
     * 3–5 at 164, type 6 at 214. The total, 220, goes into slot 0, and preloadAll counts its
     * progress up to it. Types of size 0 get no object array.
     */
    public static final void initPools(GameMIDletIce2 gameMidlet)
    {
        appMidlet = gameMidlet;
        resourceClass = gameMidlet.getClass();
        poolSizes = resourceSizes;
        poolBytes = resourceFlags;
        int i = poolSizes.length;
        objectPool = new Object[i][];
        poolOffsets = new int[i];
        int j = 0;
        for(int k = 1; k < i; k++)
        {
            int l;
            if((l = poolSizes[k]) > 0)
                objectPool[k] = new Object[l];
            poolOffsets[k] = j;
            j += l;
        }

        // slot 0 holds the total size of all pools
        poolOffsets[0] = j;
    }

    public static final void releasePools()
    {
        objectPool = null;
    }

    public static final void startWorker()
    {
        (new BackgroundTaskThread()).start();
    }


    /**
     * Walks every resource in type order; base reproduces poolOffsets because empty types add
     * nothing. Resources with flags 0, or already loaded, only advance the count. The rest report
     * progress, and of those only the ones with bit 4 are read: from their own file when bit 2 is
     * set, otherwise from an archive. The archive stream kept open during the walk is closed in
     * finally, even on failure. The result is always 0.
     */
    private static int preloadAll()
    throws IOException, RecordStoreException
    {
        final int err = 0;
        try {
            int base = 0;
            for (int c = 1; c < poolSizes.length; c++) {
                final int n = poolSizes[c];
                if (n < 1)
                    continue;
                for (int j = 0; j < n; j++) {
                    waitWhilePaused();
                    int cflags = poolBytes[base + j];
                    if (cflags != 0 && (cflags & 8) == 0) {
                        if ((cflags & 4) != 0) {
                            if ((cflags & 2) != 0) {
                                loadResource(c, j);
                            }
                            else if ((cflags & 64) != 0) {
                                loadFromArchive(c, j);
                            }
                        }
                        appMidlet.setProgress(++loadedCount, poolOffsets[0]);
                        Thread.yield();
                    } else {
                        loadedCount++;
                    }
                }
                base += n;
            }
            return err;
        } finally {
            closeStream(null);
        }
    }

    /**
     * Polls every 100 ms. The lock is held only to read the flag, not during the sleep.
     */
    private static void waitWhilePaused()
    {
        while (true) {
            synchronized (pauseLock) {
                if (!loadingPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }
    }

    private static void closeStream(OutputStream s)
    {
        try {
            if (currentStream != null)
                currentStream.close();
        } catch (Exception e) {}
        currentStream = null;
        currentDataStream = null;
        batchLoading = false;
    }

    /**
     * high is a count, not an end id: ids low .. low + high − 1 go to out[0 .. high − 1], so a
     * given out needs at least high slots. batchLoading stays true so that archive reads reuse one
     * open stream, and it is dropped before the last read so that read closes the stream. Example:
     * low 3 and high 2 load ids 3 and 4.
     */
    public static final Object[] loadDataBatch(Object[] out, final int id, int low, final int high, final boolean unloadAfter)
    {
        final Object[] out2 = out == null? new Object[high]: out;
        batchLoading = true;
        for (int i = 0; i < high; i++) {
            waitWhilePaused();
            if (i == high - 1)
                batchLoading = false;
            final Object[] array = out2;
            final int n = i;
            array[n] = null;
            array[n] = getBytes(id, low);
            if (unloadAfter)
                unloadResource(id, low);
            low++;
            Thread.yield();
        }
        return out2;
    }

    /**
     * Same batching as loadDataBatch, for images (type 1); offset is passed on to getImage.
     */
    public static final Image[] loadImageBatch(Image[] out, int low, final int high, final int offset, final boolean unloadAfter)
    {
        final Image[] out2 = (out == null)? new Image[high]: out;
        batchLoading = true;
        for (int i = 0; i < high; i++) {
            waitWhilePaused();
            if (i == high - 1)
                batchLoading = false;
            final Image[] array = out2;
            final int n = i;
            array[n] = null;
            array[n] = getImage(low, offset);
            if (unloadAfter)
                unloadResource(1, low);
            low++;
            Thread.yield();
        }
        return out2;
    }

    /**
     * Images kept as raw bytes (bit 0x20) are decoded into a new Image on every call; other images
     * are the pooled objects. A missing entry is loaded first, and a pooled image that fails to
     * load comes back as null.
     */
    public static final Image getImage(final int id, final int offset)
    {
        Object md = null;
        if (objectPool[1][id] == null)
            loadResource(1, id);
        Image md2;
        if ((poolBytes[poolOffsets[1] + id] & 32) != 0) {
            final byte[] array = (byte[])(Object)objectPool[1][id];
            byte[] tmp = null;
            int length = 0;
            // Bytes of resource type 6 are swapped in at position 41 while the image is decoded.
            if (offset != 0) {
                final byte[] array2 = getBytes(6, offset);
                byte[] array3;
                // The type 6 bytes have to fit into the stored array from position 41 on.
                System.arraycopy(array, 41, array3 = new byte[length = array2.length], 0, length);
                System.arraycopy(array2, 0, array, 41, length);
                tmp = array3;
            }
            md2 = Image.createImage(array, 0, array.length);
            // The original bytes are copied back, so the stored data is unchanged for later calls
            // with other offsets.
            if (offset != 0)
                System.arraycopy(tmp, 0, array, 41, length);
        }
        else {
            md2 = (Image)objectPool[1][id];
        }
        return md2;
    }

    /**
     * Loads on first use. When the load fails, the slot stays null and null is returned.
     */
    public static final byte[] getBytes(final int id, final int offset)
    {
        if (objectPool[id][offset] == null)
            loadResource(id, offset);
        return (byte[])(Object)objectPool[id][offset];
    }

    public static final DataInputStream getDataStream(final int id, final int offset)
    {
        final InputStream inputStream = openStream(id, offset);
        return new DataInputStream(inputStream);
    }

    public static final InputStream openStream(final int n, final int n2)
    {
        final byte flags;
        InputStream inputStream;
        if (((flags = poolBytes[poolOffsets[n] + n2]) & 8) == 0 && (flags & 2) != 0) {
            inputStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(n2).append(resourceSuffixes[n]).toString());
        }
        else if ((flags & 8) == 0 && (flags & 64) != 0) {
            inputStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[n][n2]).append(".rpk").toString());
            try {
                if (grid[n][n2] > 0) {
                    inputStream.skip(grid[n][n2]);
                }
            }
            catch (Exception ex) {}
        }
        else {
            inputStream = new ByteArrayInputStream(getBytes(n, n2));
        }
        return inputStream;
    }

    /**
     * Layout of /1.rpk: for each type from 1, an int count, then per resource an int start offset
     * and a byte archive file id. The arrays have count + 1 slots with slot 0 unused, so member
     * ids start at 1.
     */
    public static final void loadOffsetTable()
    throws IOException
    {
        final InputStream resourceAsStream = resourceClass.getResourceAsStream("/1.rpk");
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        grid = new int[poolSizes.length][];
        resourceFileIds = new byte[poolSizes.length][];
        for (int i = 1; i < poolSizes.length; ++i) {
            final int int1 = dataInputStream.readInt();
            grid[i] = new int[int1 + 1];
            resourceFileIds[i] = new byte[int1 + 1];
            for (int j = 1; j <= int1; ++j) {
                grid[i][j] = dataInputStream.readInt();
                resourceFileIds[i][j] = dataInputStream.readByte();
            }
        }
        dataInputStream.close();
    }

    public static final void loadFromArchive(final int n, final int n2)
    {
        try {
            final int n3 = poolOffsets[n];
            final byte b;
            if (((b = poolBytes[n3 + n2]) & 8) != 0) {
                return;
            }
            if ((b & 64) == 0) {
                throw new IOException(new StringBuffer().append("err res:").append(n).append(",").append(n2).toString());
            }
            // The offset table is read on the first archive access.
            if (grid == null) {
                loadOffsetTable();
            }
            // A negative start means the member begins at offset 0 of its file.
            final int start = grid[n][n2];
            int n4;
            if ((n4 = start) < 0) {
                n4 = 0;
            }
            final int n5 = grid[n][n2 + 1];
            // The open stream is reused when it is the same file and the member lies ahead of the
            // current position; otherwise the file is reopened and skipped from its start.
            // currentFilePos counts the bytes actually skipped or read.
            if (currentStream == null || currentFileId != resourceFileIds[n][n2] || currentFilePos > n4) {
                if (currentStream != null) {
                    currentStream.close();
                    currentStream = null;
                }
                currentStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[n][n2]).append(".rpk").toString());
                currentDataStream = new DataInputStream(currentStream);
                currentFilePos = currentDataStream.skipBytes(n4);
            }
            else {
                currentFilePos += currentDataStream.skipBytes(n4 - currentFilePos);
            }
            currentFileId = resourceFileIds[n][n2];
            int n6;
            // Length rules: a negative end entry is itself the length; with a negative start the
            // end entry is the length; otherwise the length is end − start. Examples: start 100
            // and end 350 read 250 bytes; start −5 and end 80 read 80 bytes from offset 0; end −40
            // reads 40.
            if (n5 < 0) {
                n6 = -n5;
            }
            else if (start < 0) {
                n6 = n5;
            }
            else {
                n6 = n5 - start;
            }
            final byte[] array = new byte[n6];
            currentDataStream.readFully(array, 0, n6);
            currentFilePos += n6;
            // Outside a batch the stream is closed after each member.
            if (!batchLoading) {
                try {
                    currentStream.close();
                }
                catch (IOException ex) {}
                currentDataStream = null;
                currentStream = null;
            }
            final int n7 = n;
            // Images not flagged 0x20 become Image objects now; everything else keeps the raw
            // bytes. The loaded bit is set only after this succeeds. On any exception the member
            // stays unloaded and its slot stays null.
            switch ((poolBytes[n3 + n2] & 32) != 0 ? 0 : n) {
                case 1: {
                    objectPool[n][n2] = Image.createImage(array, 0, array.length);
                    break;
                }
                default: {
                    objectPool[n7][n2] = array;
                    break;
                }
            }
            poolBytes[n3 + n2] |= 8;
        }
        catch (Exception ex2) {}
    }

    /**
     * Loads a resource from its own file (bit 2) or from an archive (bit 64). Other flags, or any
     * failure, leave the slot empty without reporting an error.
     */
    public static final void loadResource(final int n, final int n2)
    {
        try {
            final int k = poolOffsets[n];
            final byte b;
            if (((b = poolBytes[k + n2]) & 8) != 0) {
                return;
            }
            if ((b & 2) != 0) {
                final int n3 = 8;
                final StringBuffer sb = new StringBuffer(n3);
                sb.append("/");
                sb.append(n2);
                sb.append(resourceSuffixes[n]);
                final int n4 = n;
                switch ((poolBytes[k + n2] & 32) != 0 ? 0 : n) {
                    case 1: {
                        objectPool[1][n2] = Image.createImage(sb.toString());
                        break;
                    }
                    default: {
                        objectPool[n4][n2] = readResourceBytes(sb.toString());
                        break;
                    }
                }
            }
            else {
                if ((b & 64) == 0) {
                    throw new IOException(new StringBuffer().append("err res:").append(n).append(",").append(n2).toString());
                }
                loadFromArchive(n, n2);
            }
            poolBytes[k + n2] |= 8;
        }
        catch (Exception ex) {}
    }

    /**
     * Reads the whole resource in 5120-byte chunks, until read returns 0 or less.
     */
    public static final byte[] readResourceBytes(final String s)
    throws IOException
    {
        final byte[] array = new byte[5120];
        final InputStream resourceAsStream = resourceClass.getResourceAsStream(s);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final int length = array.length;
        while (true) {
            final int read;
            if ((read = dataInputStream.read(array, 0, length)) <= 0) {
                break;
            }
            byteArrayOutputStream.write(array, 0, read);
        }
        resourceAsStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Clearing the loaded bit makes the next access read the resource again. Returns false when
     * nothing was held.
     */
    public static final boolean unloadResource(final int n, final int n2)
    {
        if (objectPool[n][n2] != null) {
            final int k = poolOffsets[n];
            objectPool[n][n2] = null;
            poolBytes[k + n2] &= ~8;
            return true;
        }
        return false;
    }

    /**
     * finishLoad codes: 0 (from preloadAll) on success, 4 when the record store is full, 3 for
     * other record store errors, 2 for anything else. RecordStoreFullException extends
     * RecordStoreException, so its catch has to stay first.
     */
    public static final void preloadWithReport()
    {
        try {
            int n = 0;
            final int n2 = preloadAll();
            appMidlet.finishLoad(n2, null);
        }
        catch (RecordStoreFullException ex) {
            appMidlet.finishLoad(4, null);
            return;
        }
        catch (RecordStoreException ex2) {
            appMidlet.finishLoad(3, null);
            return;
        }
        catch (Exception ex3) {
            appMidlet.finishLoad(2, null);
            return;
        }
    }

    /**
     * Resets 10 track cursors, 20 image slots and 20 text slots. Bank ids start at −1, so the
     * first advance starts each track at entry 0. After parsing the chunks, playback starts
     * (rounds 1) and the entries due at time 0 run.
     */
    public static final void loadScene(final DataInputStream in, final GameMIDletIce2 midlet, final int screenWidth, final int screenHeight)
    throws Exception
    {
        midlet2 = midlet;
        elapsedTime = 0;
        mapOffsetY = 0;
        rounds = 0;
        screenWidth3 = screenWidth;
        screenHeight2 = screenHeight;
        for (int i = 0; i != 10; ++i) {
            bankIds[i] = -1;
            bankOffsets[i] = 0;
        }
        for (int i = 0; i != 20; ++i) {
            images[i] = null;
            counters[i] = 0;
        }
        for (int i = 0; i != 20; ++i) {
            levelNames[i] = null;
        }
        parseChunks(in);
        rounds = 1;
        advanceTime(0);
    }

    /**
     * Each entry is {code, duration, slot, argument}. Codes: 2 fills with colour
     * bestScores[argument], 3 draws the black pattern, 21–24 show an image still, fading in,
     * fading out or moving, 41–44 do the same for a text slot, and 61–64 for wrapped text. Codes
     * above 100 go to the midlet.
     */
    public static final void drawScene(final Graphics graphics)
    {
        if (rounds == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth3, screenHeight2);
            for (int i = 0; tracks[i] != null; ++i) {
                final int[] array;
                if ((array = tracks[i][bankIds[i]])[0] > 100) {
                    midlet2.handleKeyAction(graphics, array[0] - 100, i, array, offsets, array[3]);
                }
                else {
                    switch (array[0]) {
                        case 2: {
                            fillScreen(graphics, i, array, bestScores[array[3]]);
                            break;
                        }
                        case 3: {
                            fillScreenPattern(graphics, i, array, array[3]);
                            break;
                        }
                        case 21: {
                            drawSpriteAt(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 22: {
                            drawSpriteFadeIn(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 23: {
                            drawSpriteFadeOut(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 24: {
                            drawSpriteMoving(graphics, i, array, anchorPoints, array[3]);
                            break;
                        }
                        case 41: {
                            drawTextAt(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 42: {
                            drawTextFadeIn(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 43: {
                            drawTextFadeOut(graphics, i, array, anchorPoints[array[3]]);
                            break;
                        }
                        case 44: {
                            drawTextMoving(graphics, i, array, anchorPoints, array[3]);
                            break;
                        }
                        case 61: {
                            drawWrappedText(graphics, i, array, array[3]);
                            break;
                        }
                        case 62: {
                            drawWrappedTextFadeIn(graphics, i, array, array[3]);
                            break;
                        }
                        case 63: {
                            drawWrappedTextFadeOut(graphics, i, array, array[3]);
                            break;
                        }
                        case 64: {
                            drawWrappedTextMoving(graphics, i, array, array[3]);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the playback clock by n. bankOffsets[i] is the time left in track i's current entry.
     * When it reaches 0 or less, the next entry starts and its duration is added, so an overshoot
     * carries over. Example: 500 left and steps of 200 give 300, 100, −100, and then the next
     * entry starts with −100 plus its duration. An entry of type 0 ends the scene. mapOffsetY
     * counts the markers already passed.
     */
    public static final void advanceTime(final int n)
    {
        if (rounds == 1) {
            elapsedTime += n;
            while (mapOffsetY != cameraState.length && elapsedTime >= cameraState[mapOffsetY]) {
                ++mapOffsetY;
            }

            int q;
            // Tracks are processed up to the first null slot.
            for (int i = 0; tracks[i] != null; ++i) {
                q = 0;
                bankOffsets[i] -= n;
                while (bankOffsets[i] <= 0) {
                    q = 1;
                    ++bankIds[i];
                    int[] array;
                    if ((array = tracks[i][bankIds[i]])[0] == 0) {
                        endScene(true, true);
                        return;
                    }
                    bankOffsets[i] += array[1];
                    // Codes above 100 go to the midlet with a negative code when the entry starts;
                    // drawScene sends the positive code with a Graphics on every frame.
                    if (array[0] > 100) {
                        midlet2.handleKeyAction(null, -(array[0] - 100), i, array, offsets, array[3]);
                        continue;
                    }
                    switch (array[0]) {
                    // Loads image slot array[2] from id array[3], first passing the slot's
                    // previous id to showFrame. A null image stops the scene.
                    case 20:
                        if (images[array[2]] != null) {
                            midlet2.showFrame(counters[array[2]]);
                            images[array[2]] = null;
                            counters[array[2]] = 0;
                        }
                        images[array[2]] = midlet2.getFrameImage(array[3]);
                        counters[array[2]] = array[3];
                        if (images[array[2]] == null) {
                            endScene(false, false);
                        }
                        continue;
                    case 40:
                        // Text id 0 clears the slot, and a null text stops the scene. The
                        // fall-through into default does nothing.
                        if (array[3] == 0) {
                            levelNames[array[2]] = null;
                        } else {
                            levelNames[array[2]] = midlet2.getText(array[3]);
                            if (levelNames[array[2]] == null)
                                endScene(false, false);
                        }
                    default:
                    }
                }
                // True when the track moved to a new entry during this call.
                flags[i] = (q != 0);
            }
        }
    }

    /**
     * With b true the scene finished normally (rounds 0), and the midlet is told through
     * setDirty(b2). With b false it failed (rounds 2), and a redraw is requested.
     */
    public static final void endScene(final boolean b, final boolean b2)
    {
        if (b) {
            rounds = 0;
            midlet2.setDirty(b2);
        }
        else {
            rounds = 2;
            midlet2.requestRedraw();
        }
    }

    /**
     * Anchor x is a pixel offset plus a share of the screen width in 1024ths. Example: {10, _,
     * 512, _} on a 240-wide screen gives 130.
     */
    public static final int getDrawX(final int[] array)
    {
        return array[0] + (interpolate(0, screenWidth3, array[2], 1024));
    }

    public static final int getDrawY(final int[] array)
    {
        return array[1] + (interpolate(0, screenHeight2, array[3], 1024));
    }

    /**
     * Cover level n5: below 64 solid black, 64..191 a grid of black lines every 2 pixels, 192 and
     * up nothing. With a fade from 0 to 255 over an entry, the first quarter is solid, the middle
     * half meshed and the last quarter clear.
     */
    public static final void fillPattern(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5)
    {
        graphics.setColor(0);
        if (n5 < 64) {
            graphics.fillRect(n, n2, n3, n4);
            return;
        }

        if (n5 >= 64 && n5 < 192) {
            for (int i = n; i - n < n3; i += 2) {
                graphics.drawLine(i, n2, i, n2 + n4);
            }
            for (int j = n2; j - n2 < n4; j += 2) {
                graphics.drawLine(n, j, n + n3, j);
            }
        }
    }

    /**
     * Linear blend from n to n2 by n3/n4. Example: interpolate(0, 255, 250, 500) = 127.
     */
    public static final int interpolate(final int n, final int n2, final int n3, final int n4)
    {
        return n + (n2 - n) * n3 / n4;
    }

    /**
     * n3 is a grey level used for all three channels: 255 is white, 128 is 0x808080.
     */
    public static final void drawTextGray(final Graphics graphics, final int n, final int n2, final int n3, final String s)
    {
        graphics.setColor(n3 << 16 | n3 << 8 | n3);
        graphics.drawString(s, n, n2, 20);
    }

    public static final void drawTextLines(final Graphics graphics, final int n, int n2, final int n3, final String[] array)
    {
        graphics.setColor(n3 << 16 | n3 << 8 | n3);
        for (int i = 0; i != array.length; ++i) {
            graphics.drawString(array[i], n, n2 + font.getHeight() * i, 20);
        }
    }

    public static final void fillScreen(final Graphics graphics, final int n, final int[] array, final int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth3, screenHeight2);
    }

    public static final void fillScreenPattern(final Graphics graphics, final int n, final int[] array, final int n2)
    {
        fillPattern(graphics, 0, 0, screenWidth3, screenHeight2, n2);
    }

    public static final void drawSpriteAt(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        graphics.drawImage(images[array[2]], getDrawX(array2), getDrawY(array2), 20);
    }

    public static final void drawSpriteFadeIn(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        final Image image = images[array[2]];
        // Progress is elapsed time over duration, where elapsed = duration − time left.
        final int interpolate = interpolate(0, 255, array[1] - bankOffsets[n], array[1]);
        final int drawX = getDrawX(array2);
        final int drawY = getDrawY(array2);
        drawSpriteAt(graphics, n, array, array2);
        fillPattern(graphics, drawX, drawY, image.getWidth(), image.getHeight(), interpolate);
    }

    public static final void drawSpriteFadeOut(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        final Image image = images[array[2]];
        final int interpolate = interpolate(255, 0, array[1] - bankOffsets[n], array[1]);
        final int drawX = getDrawX(array2);
        final int drawY = getDrawY(array2);
        drawSpriteAt(graphics, n, array, array2);
        fillPattern(graphics, drawX, drawY, image.getWidth(), image.getHeight(), interpolate);
    }

    public static final void drawSpriteMoving(final Graphics graphics, final int n, final int[] array, final int[][] array2, final int n2)
    {
        graphics.drawImage(images[array[2]], interpolate(getDrawX(array2[0 + n2]), getDrawX(array2[1 + n2]), array[1] - bankOffsets[n], array[1]), interpolate(getDrawY(array2[0 + n2]), getDrawY(array2[1 + n2]), array[1] - bankOffsets[n], array[1]), 20);
    }

    public static final void drawTextAt(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        final String s = levelNames[array[2]];
        drawTextGray(graphics, getDrawX(array2), getDrawY(array2), 255, s);
    }

    public static final void drawTextFadeIn(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        final String s = levelNames[array[2]];
        final int interpolate = interpolate(0, 255, array[1] - bankOffsets[n], array[1]);
        graphics.setColor(interpolate << 16 | interpolate << 8 | interpolate);
        graphics.drawString(s, getDrawX(array2), getDrawY(array2), 20);
    }

    public static final void drawTextFadeOut(final Graphics graphics, final int n, final int[] array, final int[] array2)
    {
        final String s = levelNames[array[2]];
        final int drawX = getDrawX(array2);
        final int drawY = getDrawY(array2);
        final int interpolate = interpolate(255, 0, array[1] - bankOffsets[n], array[1]);
        graphics.setColor(interpolate << 16 | interpolate << 8 | interpolate);
        graphics.drawString(s, drawX, drawY, 20);
    }

    public static final void drawTextMoving(final Graphics graphics, final int n, final int[] array, final int[][] array2, final int n2)
    {
        final String s = levelNames[array[2]];
        final int interpolate = interpolate(getDrawX(array2[n2]), getDrawX(array2[1 + n2]), array[1] - bankOffsets[n], array[1]);
        final int interpolate2 = interpolate(getDrawY(array2[n2]), getDrawY(array2[1 + n2]), array[1] - bankOffsets[n], array[1]);
        graphics.setColor(16777215);
        graphics.drawString(s, interpolate, interpolate2, 20);
    }

    /**
     * offsets[n2] is the side margin and offsets[n2 + 1] the anchor index. The text is wrapped to
     * the screen width minus both margins.
     */
    public static final void drawWrappedText(final Graphics graphics, final int n, final int[] array, final int n2)
    {
        final int n3 = offsets[n2 + 0];
        final int[] array2 = anchorPoints[offsets[n2 + 1]];
        final int n4 = 0;
        final int n5 = screenWidth3 - 2 * n3;
        final String[] splitText = midlet2.splitText(levelNames[array[2]], n5, font);
        final int n6 = font.getHeight() + 0;
        drawTextLines(graphics, getDrawX(array2), getDrawY(array2), 255, splitText);
    }

    public static final void drawWrappedTextFadeIn(final Graphics graphics, final int n, final int[] array, final int n2)
    {
        final int n3 = offsets[n2 + 0];
        final int[] array2 = anchorPoints[offsets[n2 + 1]];
        final int n4 = 0;
        final int n5 = screenWidth3 - 2 * n3;
        final String[] splitText = midlet2.splitText(levelNames[array[2]], n5, font);
        final int n6 = font.getHeight() + 0;
        drawTextLines(graphics, getDrawX(array2), getDrawY(array2), interpolate(0, 255, array[1] - bankOffsets[n], array[1]), splitText);
    }

    public static final void drawWrappedTextFadeOut(final Graphics graphics, final int n, final int[] array, final int n2)
    {
        final int n3 = offsets[n2 + 0];
        final int[] array2 = anchorPoints[offsets[n2 + 1]];
        final int n4 = 0;
        final int n5 = screenWidth3 - 2 * n3;
        final String[] splitText = midlet2.splitText(levelNames[array[2]], n5, font);
        final int n6 = font.getHeight() + 0;
        drawTextLines(graphics, getDrawX(array2), getDrawY(array2), interpolate(255, 0, array[1] - bankOffsets[n], array[1]), splitText);
    }

    public static final void drawWrappedTextMoving(final Graphics graphics, final int n, final int[] array, final int n2)
    {
        final int n3 = offsets[n2 + 0];
        final int[] array2 = anchorPoints[offsets[n2 + 1] + 0];
        final int[] array3 = anchorPoints[offsets[n2 + 1] + 1];
        final int n4 = 0;
        final int n5 = screenWidth3 - 2 * n3;
        final String[] splitText = midlet2.splitText(levelNames[array[2]], n5, font);
        final int n6 = font.getHeight() + 0;
        drawTextLines(graphics, interpolate(getDrawX(array2), getDrawX(array3), array[1] - bankOffsets[n], array[1]), interpolate(getDrawY(array2), getDrawY(array3), array[1] - bankOffsets[n], array[1]), 255, splitText);
    }

    /**
     * The header is four ints, the second being the total size. Counting starts at 8, and each
     * chunk adds its 8-byte header plus its payload size.
     */
    public static final void parseChunks(final DataInputStream in)
    throws IOException
    {
        in.readInt();

        // Size
        final int readInt = in.readInt();
        int n2;
        in.readInt();
        in.readInt();
        int i;
        for (i = 8; i < readInt; i += n2) {
            final int n3 = in.readInt();
            n2 = in.readInt();
            i += 8;

            switch (n3) {
            case 0x434D4453:         // CMDS
                tracks = readTracks(in, n2);
                break;
            case 0x44415441:         // DATA
                readChunks(in, n2);
                break;
            case 0x4D41524B:         // MARK
                cameraState = readIntArray(in, n2);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads sub-blocks of {id, size, points}; the array has room for 10. The size counts only the
     * payload, and the 8 header bytes are added to it.
     */
    public static final int[][][] readTracks(final DataInputStream dataInputStream, final int n)
    throws IOException
    {
        int n2 = 0;
        int n3 = 0;
        final int[][][] array = new int[10][][];
        while (n2 < n) {
            // Block Id.
            dataInputStream.readInt();
            // Block size.
            final int n4;
            final int n5 = n4 = dataInputStream.readInt();
            final int n6 = n2 + 8;
            array[n3] = readPoints(dataInputStream, n4);
            n2 = n6 + n5;
            ++n3;
        }
        return array;
    }

    public static final int[][] readPoints(final DataInputStream dataInputStream, final int n)
    throws IOException
    {
        int n2;
        final int[][] array = new int[n2 = dataInputStream.readInt()][];
        for (int i = 0; i != n2; ++i)
            array[i] = makeQuad(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort());
        return array;
    }

    public static final int[] readIntArray(DataInputStream stream, int ignored) throws IOException {
        int count = stream.readInt();
        int[] values = new int[count];
        for (int i = 0; i != count; i++) values[i] = stream.readInt();
        return values;
    }

    // Reads tagged chunks (tag, size, payload) until the given number of bytes is consumed.
    public static final void readChunks(DataInputStream stream, int total) throws IOException {
        int pos = 0;
        while (pos < total) {
            int tag = stream.readInt();
            int size = stream.readInt();
            pos += 8;
            // Each payload starts with its own int count.
            switch (tag) {
                case 1229870163: offsets = readIntList(stream, size); pos += size; break;
                case 1347375955: anchorPoints = readRectArray(stream, size); pos += size; break;
                case 1380401747: bestScores = readIntTable(stream, size); pos += size; break;
            }
        }
    }

    public static final int[][] readRectArray(DataInputStream stream, int total) throws IOException {
        int count = stream.readInt();
        int[][] result = new int[count][];
        for (int i = 0; i < count; i++) {
            result[i] = makeBox(stream.readShort(), stream.readShort(),
                    stream.readShort(), stream.readShort());
        }
        return result;
    }

    public static final int[] readIntList(DataInputStream stream, int total) throws IOException {
        int count = stream.readInt();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = stream.readInt();
        return values;
    }

    public static final int[] readIntTable(DataInputStream stream, int total) throws IOException {
        int count = stream.readInt();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = stream.readInt();
        return values;
    }

    public static final int[] makeQuad(int v0, int v1, int v2, int v3) {
        int[] a = new int[4];
        a[0] = v0; a[1] = v1; a[2] = v2; a[3] = v3;
        return a;
    }

    public static final int[] makeBox(int v0, int v1, int v2, int v3) {
        int[] a = new int[4];
        a[0] = v0; a[1] = v1; a[2] = v2; a[3] = v3;
        return a;
    }

    /**
     * Sets up the result screen (state 5). The title is text 75 with countRows(coins, 0) + 1
     * inserted, and message holds the goal. The device cue id differs when goal exceeds
     * camTargetY.
     */
    public static final void startResultScreen() {
        int row = countRows(coins, 0);
        hintTexts[0] = "" + (row + 1);
        titleText = formatText(75, hintTexts);
        int iconId = 0x20005;
        if (goal > camTargetY) iconId = 0x20003;
        message = "" + goal;
        commandText = "";
        phase = 0;
        bossTimer = 0;
        nextState = 5;
        removeCommands();
        app.notifyDevice(iconId, 0);
    }

    /**
     * Result phases: 0 waits 1500 ms, 1 and 2 wait 2000 ms each, 3 counts the shown value from 0
     * up to camTargetY over 2000 ms, and 4 waits for FIRE. Example: camTargetY 50 shows 25 after
     * 1000 ms of phase 3. FIRE in an earlier phase jumps to phase 4 with the final value and
     * restarts the timer.
     */
    public static final void updateState(int delta) {
        long keys = keysPressed;
        if (keys == 0) keys = keysReleased;
        boolean confirm = (keys & keyMasks[4]) != 0;
        GameMIDletIce2 midlet = app;
        bossTimer += delta;
        switch (phase) {
            case 1:
                if (bossTimer > 2000) { phase = 2; bossTimer = 0; }
                break;
            case 2:
                if (bossTimer > 2000) { phase = 3; bossTimer = 0; }
                break;
            case 3:
                if (bossTimer > 2000) {
                    commandText = "" + camTargetY;
                    phase = 4; bossTimer = 0;
                    break;
                }
                commandText = "" + camTargetY * bossTimer / 2000;
                break;
            case 4:
                // Held at 2001 so that paintResults keeps showing the prompt, which appears after
                // 2000 ms.
                if (bossTimer > 2000) bossTimer = 2001;
                if (confirm) {
                    // If goal is above camTargetY, coins steps back over the flag rows directly
                    // before it and the screen state becomes 60. Otherwise the game advances
                    // (state 3), and camTargetY is stored as the new best for this row count if it
                    // is higher.
                    if (goal > camTargetY) {
                        int row = countRows(coins, 1);
                        coins -= row;
                        midlet.changeState(60);
                    } else {
                        nextState = 3;
                        int row = countRows(coins, 0);
                        int best = midlet.levelProgress[row];
                        if (camTargetY > best) {
                            midlet.levelProgress[row] = camTargetY;
                            midlet.saveConfig();
                        }
                        repaintPending = true;
                        commandText = null;
                        message = null;
                        titleText = null;
                    }
                }
                break;
        }
        if (confirm && phase != 4) {
            phase = 4;
            commandText = "" + camTargetY;
            bossTimer = 0;
        }
        if (phase == 0 && bossTimer > 1500) { phase = 1; bossTimer = 0; }
    }

    /**
     * Rows appear phase by phase. The switch falls through, so phase 4 draws all three rows, phase
     * 3 the two value rows and phase 2 one. The panel takes 7/8 of the view.
     */
    public static final void paintResults(Graphics g) {
        GameCanvas c = instance;
        int lh = lineGap;
        int w = 0 + (c.viewWidth * 7 >> 3);
        int h = 0 + (c.viewHeight * 7 >> 3);
        int x = c.viewX + (c.viewWidth - w >> 1);
        int y = c.viewY + (c.viewHeight - h >> 1);
        int cx = c.viewX + (c.viewWidth >> 1);
        if (phase != 0) GameCanvas.drawFrame(g, x, y, w, h);
        int rx = x + 12;
        int rw = w - 24;
        GameCanvas.selectFont(c.fontIndex);
        int docH = lh * 4 + loadImage(136, 0).getHeight();
        int imgTop = y + (lh << 1) + (h - 24 - (lh << 1) - docH >> 1);
        switch (phase) {
            case 4:
                int btnY = y + h - 12 - lh;
                if (bossTimer > 2000) {
                    GameCanvas.selectFont(c.fontSmall);
                    drawFontString(getText(82), cx, btnY, 0x11);
                    GameCanvas.selectFont(c.fontIndex);
                }
                int msgY = imgTop + docH - lh;
                int textId = 70;
                if (goal > camTargetY) textId = 71;
                drawFontString(getText(textId), cx, msgY - 0, 0x11);
            case 3:
                int val3Y = imgTop + lh + 0;
                drawFontString(getText(69), rx, val3Y, 0x14);
                drawFontString(commandText, rx + rw, val3Y, 0x18);
            case 2:
                int val2Y = imgTop + 0;
                drawFontString(getText(68), rx, val2Y, 0x14);
                drawFontString(message, rx + rw, val2Y, 0x18);
            default: break;
        }
        if (phase != 0) {
            drawFontString(titleText, cx, y + 12, 0x11);
        }
    }

    /**
     * Same running sums as poolOffsets, used for the flag lookups of the image helpers; this must
     * run before loadImage.
     */
    public static final void initImageCache() {
        int addr = 0;
        typeOffsets = new int[resourceSizes.length];
        for (int i = 0; i < resourceSizes.length; i++) {
            typeOffsets[i] = addr;
            addr += resourceSizes[i];
        }
        imageCache = new Hashtable(100);
    }

    /**
     * Raw images go one by one through the cache. Other images are batch loaded, with flags passed
     * on as the variant offset.
     */
    public static final void loadImages(Image[] dst, int baseId, int count, int flags) {
        if ((resourceFlags[typeOffsets[1] + (baseId & 0xFFFF)] & 0x20) == 0) {
            loadImageBatch(dst, baseId, count, flags, false);
            return;
        }
        for (int i = 0; i < count; i++) {
            Image img = loadImage(baseId + i, flags);
            if (dst != null) dst[i] = img;
        }
    }

    /**
     * Raw images (bit 0x20) are cached per id and variant, under the key id | variant << 16. Other
     * images come from the resource pool and ignore the variant. Any exception gives null.
     */
    public static final Image loadImage(int id, int flags) {
        if (debugLog) System.out.println("SuperResMgr.getImage(" + id + "," + flags + ")");
        try {
            Image img;
            if ((resourceFlags[typeOffsets[1] + (id & 0xFFFF)] & 0x20) != 0) {
                if (debugLog) System.out.println(" raw");
                Integer key = new Integer(id | (flags << 16));
                Object val = imageCache.get(key);
                if (val == null) {
                    if (debugLog) System.out.println("  cache miss");
                    img = getImage(id, flags);
                    imageCache.put(key, img);
                } else {
                    if (debugLog) System.out.println("  cache hit");
                    img = (Image) val;
                }
            } else {
                if (debugLog) System.out.println(" cooked");
                img = getImage(id, 0);
            }
            if (debugLog && img == null) System.out.println(" (" + id + "," + flags + ") is null");
            return img;
        } catch (Exception e) {
            if (debugLog) e.printStackTrace();
            return null;
        }
    }

    /**
     * Raw images only leave the cache. Pooled images are released unless they are flagged preload
     * (bit 4), which are kept.
     */
    public static final void freeImage(int id, int count) {
        if (debugLog) System.out.println("SuperResMgr.freeImage(" + id + "," + count + ")");
        int idx = id & 0xFFFF;
        if ((resourceFlags[typeOffsets[1] + idx] & 0x20) != 0) {
            imageCache.remove(new Integer(id | count << 16));
            return;
        }
        if ((resourceFlags[typeOffsets[1] + idx] & 0x4) == 0) {
            freeResource(1, idx);
        }
    }

    public static final void loadObjects(Object[] dst, int type, int baseId, int count) {
        loadDataBatch(dst, type, baseId, count, false);
    }

    /**
     * Only type 5 is read as a stream here; other types throw.
     */
    public static final DataInputStream getResourceStream(int type, int id) throws IOException {
        if (debugLog) System.out.println("SuperResMgr.getResourceStream(" + type + "," + id + ")");
        if (type == 5) return getDataStream(5, id);
        throw new IOException("getResourceStream: invalid type");
    }

    public static final void freeResource(int type, int id) {
        if (debugLog) System.out.println("SuperResMgr.free(" + type + "," + (id & 0xFFFF) + "|" + (id >> 16) + ")");
        if ((resourceFlags[typeOffsets[type] + id] & 0x4) == 0) {
            unloadResource(type, id);
        }
    }

    // Fixed-point (10 fractional bits) solver; the roots are left in roots[0] and roots[1].
    public static final boolean solveQuadratic(int a, int b, int c) {
        if (isPaused) System.out.println("quadraticFormula( " + a + ", " + b + ", " + c + " )");
        boolean result = false;
        long lb = b, lc = c;
        if (a == 0) {
            if (isPaused) System.out.println(" a == 0, do linear equation");
            if (lb == 0) {
                if (isPaused) System.out.println(" b == 0, return false (never mind it's true if c == 0)");
                return false;
            }
            // With no quadratic term, the single root −c/b, with 10 fractional bits, goes into
            // both slots. When a and b are both 0 the result is false even if c is 0, and roots[]
            // keeps its old values.
            roots[0] = roots[1] = (int) (-(lc << 10) / lb);
            return true;
        }
        long la = a;
        if (isPaused) {
            System.out.println("(la, lb, lc) = ( " + la + ", " + lb + ", " + lc + " )");
            System.out.println("(lb*lb, 4la*lc) = ( " + (lb * lb >> 10) + ", " + (la * lc << 2 >> 10) + " )");
            System.out.println("q = " + ((lb * lb - (la * lc << 2)) >> 10));
        }
        // q is the discriminant b² − 4ac kept with 10 fractional bits. approximateSqrt(q) << 5
        // restores the full-scale root, because sqrt(1024) = 32. The numerator is shifted left 10
        // before the division by 2a, so each root also has 10 fractional bits.
        int q = (int) ((lb * lb - (la * lc << 2)) >> 10);
        // A negative discriminant returns false and leaves roots[] as an earlier call set them.
        if (q >= 0) {
            result = true;
            long r = approximateSqrt(q) << 5;
            roots[0] = (int) ((-lb + r << 10) / (la << 1));
            roots[1] = (int) ((-lb - r << 10) / (la << 1));
        } else if (isPaused) {
            System.out.println(" unreal, q = " + q);
        }
        return result;
    }

    /**
     * Track file: for each of two sides, a signed byte group count (0 or less leaves the side
     * null). Then, per group, a short point count followed by records of six shorts: x0, y0, start
     * slope, end slope, x1, y1. Each record uses up four of the counted points. A read error is
     * swallowed, and the method still returns true.
     */
    public static final boolean loadTrackData(int level) {
        try {
            DataInputStream dis = getResourceStream(5, 1 + (level << 1));
            for (int side = 0; side < 2; side++) {
                byte numGroups;
                if ((numGroups = dis.readByte()) > 0) {
                    curveSegments[side] = new int[numGroups][];
                } else {
                    curveSegments[side] = (int[][]) null;
                }
                for (int g = 0; g < numGroups; g++) {
                    resetBounds(pointBuffer);
                    short numPoints = dis.readShort();
                    for (int p = 0; p < numPoints; p++) {
                        // File values are pixels; << 10 / 16 gives 64 world units per pixel, so 16
                        // becomes 1024, one segment.
                        int x0 = dis.readShort() << 10;
                        x0 = x0 / 16;
                        int y0 = dis.readShort() << 10;
                        y0 = y0 / 16;
                        p++;
                        short cp1 = dis.readShort();
                        p++;
                        short cp2 = dis.readShort();
                        p++;
                        int x1 = dis.readShort() << 10;
                        x1 = x1 / 16;
                        int y1 = dis.readShort() << 10;
                        y1 = y1 / 16;
                        addCurve(pointBuffer, x0, x1, y0, y1, cp1, cp2);
                    }
                    // Samples are taken every 1024 world units (16 pixels), from the first
                    // multiple of 1024 at or after the smallest x to the last one at or before the
                    // largest. Example: curves over 1500..5200 give samples at 2048, 3072 and
                    // 4096, so len is 3.
                    int xMin = (pointBuffer[1] + 1024 - 1 >> 10) << 10;
                    int xMax = (pointBuffer[2] >> 10) << 10;
                    int len = (xMax - xMin >> 10) + 1;
                    int[] seg = curveSegments[side][g] = buildTrackSegments(len);
                    for (int i = 0, x = xMin; i < len; i++, x += 1024) {
                        // Where no curve covers x, hitTestCurves returns false and tempPair[0]
                        // keeps the previous sample's height.
                        hitTestCurves(pointBuffer, x, tempPair);
                        setSegment(seg, i, x, tempPair[0]);
                    }
                    for (int i = 0; i < len - 1; i++) {
                        computeSegment(seg, i);
                    }
                }
            }
            dis.close();
        } catch (Throwable ex) {
            // swallow
        }
        return true;
    }

    /**
     * Integrates one step of constant acceleration. cpt[0..1] is the position, [2..3] the velocity
     * per second, [4..5] the acceleration per second squared, and [8] the step in milliseconds
     * with 10 fractional bits. Bit 0 of mask selects x and bit 1 selects y; slots 6 and 7 of out
     * are not touched. Example: velocity 1024, no acceleration and a step of 500 << 10 move the
     * position by 512.
     */
    public static final void interpolateCurve(int[] out, int[] cpt, int mask) {
        int dt = cpt[8];
        for (int ai = 0; ai < 2; ai++) {
            if ((mask & 1 << ai) == 0) continue;
            int v = cpt[2 + ai];
            int a = cpt[4 + ai];
            // v2 is the velocity change over the step, a·ms/1000. Adding v2·ms/2000 to v·ms/1000
            // gives x + v·t + a·t²/2 with t in seconds.
            long v2 = ((long) a * dt >> 10) / 1000L;
            out[0 + ai] = cpt[0 + ai] + (int) (((long) v * dt >> 10) / 1000L) + (int) ((v2 * dt >> 10) / 2000L);
            out[2 + ai] = (int) (v + v2);
            out[4 + ai] = a;
        }
    }

    /**
     * Turns the velocity in nextState along the tangent of the segment under nextState[0]. With
     * flip the new speed is the signed projection of the velocity on the tangent. Otherwise it is
     * the full magnitude, with its sign taken from the horizontal direction. Example: velocity
     * (1024, 1024) on a 45° tangent (724, 724): the magnitude path gives sqrt(2048) = 45, then <<
     * 5 gives 1440, so the new velocity is about (1018, 1018).
     */
    public static final void stepBody(Actor p, boolean flip) {
        int ci = p.nextState[7];
        int x = p.nextState[0];
        int vx = p.nextState[2];
        int vy = p.nextState[3];
        int[] seg = curveSegments[0][ci];
        int index = findSegmentIndex(seg, x);
        int off = 2 + index * 7;
        int tx = seg[off + 2];
        int ty = seg[off + 3];
        int speed;
        if (flip) {
            speed = (int) ((long) vx * tx + (long) vy * ty >> 10);
        } else {
            // The squared length is shifted down 10 before the root and the root is shifted up 5,
            // which keeps 10-bit fixed point: sqrt(x²/1024)·32 = x.
            int len = (int) ((long) vx * vx + (long) vy * vy >> 10);
            speed = approximateSqrt(len) << 5;
        }
        int nvx = (int) ((long) tx * speed >> 10);
        int nvy = (int) ((long) ty * speed >> 10);
        if (vx < 0 && !flip) {
            nvx = 0 - nvx;
            nvy = 0 - nvy;
        }
        p.nextState[2] = nvx;
        p.nextState[3] = nvy;
    }

    // Advances the actor along its ballistic path and stops it at the earliest track segment it hits.
    public static final void solveTrajectory(Actor e) {
        boolean steep = (e.flags & 0xE) == 2;
        int[] res = e.nextState;
        int[] cp0 = e.state;
        int minDt = cp0[8];
        int x = cp0[0];
        int y = cp0[1];
        int vx = cp0[2];
        int g = cp0[3];
        // A flying body gets no horizontal acceleration and 60000 per second squared downward; y
        // grows downward on screen.
        cp0[4] = 0;
        cp0[5] = 60000;
        boolean clamped = false;
        if (g * 60000L < 0) {
            // A rising body, with negative vertical speed, stops rising after −g/60000 seconds.
            // The step is cut to that moment so the apex is reached exactly. Example: g = −24000
            // gives 400 ms, stored as 400 << 10.
            int gravPeriod = (int) (((-g * 1000L) << 10) / 60000);
            if (gravPeriod < minDt) { minDt = gravPeriod; cp0[8] = minDt; clamped = true; }
        }
        boolean flag = true;
        int limit = minDt + 1;
        GameCanvas.interpolateCurve(res, cp0, 3);
        int xStart = x, xEnd = x;
        int rx = res[0], ry = res[1];
        if (x < rx) xEnd = rx; else xStart = rx;
        // Bodies with flags motion code 2 skip the track test and pass through the track.
        if (!steep) {
            int n = curveSegments[0].length;
            for (int ci = 0; ci < n; ci++) {
                int[] segData = curveSegments[0][ci];
                // segData[0] counts sample points, so size is the number of segments. An index0 at
                // or past the last segment means the sweep starts right of this curve.
                int size = segData[0] - 1;
                int index0 = findSegmentIndex(segData, xStart);
                if (index0 >= size) continue;
                if (index0 < 0) index0 = 0;
                int index1 = findSegmentIndex(segData, xEnd);
                if (index1 < 0) continue;
                if (index1 > size - 1) index1 = size - 1;
                // Quick reject: compares the lowest and highest sample heights over the swept
                // segments with the vertical span of the step.
                int yMin = segData[2 + index0 * 7 + 1];
                int yMax = yMin;
                int voff = 2 + index0 * 7 + 7 + 1;
                for (int t = index0; t < index1 + 1; t++) {
                    int ctx = segData[voff];
                    if (yMin > ctx) yMin = ctx;
                    if (yMax < ctx) yMax = ctx;
                    voff += 7;
                }
                int yLow = y, yHigh = y;
                if (y < ry) yHigh = ry; else yLow = ry;
                if (yMax < yLow || yMin > yHigh) continue;
                for (int t = index0, coff = 2 + index0 * 7; t < index1 + 1; t++, coff += 7) {
                    int segX0 = segData[coff + 0];
                    int segX1 = segData[coff + 7 + 0];
                    int sy = segData[coff + 1];
                    // The segment is cut to the swept x range. interpolateSegmentY leaves its
                    // result in frameCounter, so sy has to be read right after the call.
                    if (xStart > segX0) {
                        segX0 = xStart;
                        GameCanvas.interpolateSegmentY(segData, segX0);
                        sy = GameCanvas.frameCounter;
                    }
                    if (xEnd < segX1) {
                        segX1 = xEnd;
                        GameCanvas.interpolateSegmentY(segData, segX1);
                    }
                    int sdt = 0, edt = minDt;
                    // sdt and edt are the times at which the body reaches the two ends of the cut
                    // segment, in the units of cp0[8]. With no horizontal speed the whole step is
                    // searched.
                    if (vx != 0) {
                        sdt = (int) (((segX0 - x) * 1000L << 10) / vx);
                        edt = (int) (((segX1 - x) * 1000L << 10) / vx);
                    }
                    int savedDt = cp0[8];
                    cp0[8] = sdt;
                    GameCanvas.interpolateCurve(GameCanvas.deltaState, cp0, 3);
                    cp0[8] = edt;
                    GameCanvas.interpolateCurve(GameCanvas.projectedDelta, cp0, 3);
                    cp0[8] = savedDt;
                    int dx = segData[coff + 2];
                    int dy = segData[coff + 3];
                    long slope = ((long) dy << 10) / dx;
                    // With the time written as t = 40·s milliseconds, gap + v·t/1000 +
                    // a·t²/2000000 = 0 multiplied by 125 becomes (a/10)·s² + 5v·s + 125·gap = 0.
                    // Here a is the gravity 60000 (hence 6000), v the vertical speed relative to
                    // the segment's slope, and gap the height of the body above the segment line
                    // at its x. A root times 40 is then a time in the same units as cp0[8],
                    // milliseconds with 10 fractional bits.
                    if (solveQuadratic(6000, 5 * (g - (int) (vx * slope >> 10)),
                            125 * ((int) ((segX0 - x) * slope >> 10) + y - sy))) {
                        int tgt = limit;
                        for (int r = 0; r < GameCanvas.roots.length; r++) {
                            // Only a strictly positive time earlier than the best one so far
                            // counts, and only if the body is inside this segment's x range at
                            // that time.
                            int dt = GameCanvas.roots[r] * 40;
                            if (dt <= 0 || dt >= tgt) continue;
                            int rx2 = x + (int) (((long) vx * dt >> 10) / 1000L);
                            if (rx2 >= segX0 && rx2 <= segX1) tgt = dt;
                        }
                        // A hit marks the body grounded (bit 1), clears its motion code and stores
                        // the curve index in res[7]. The step is shortened to the contact time,
                        // and later segments must beat it.
                        if (tgt < limit) {
                            res[6] |= 1;
                            res[6] &= ~0xE;
                            res[6] |= 0;
                            res[7] = ci;
                            flag = false;
                            minDt = tgt;
                            limit = tgt;
                            cp0[8] = tgt;
                            clamped = false;
                            break;
                        }
                    }
                }
            }
        }
        // With no contact, a step cut at the apex ends with a vertical speed of exactly 0.
        if (flag) {
            if (clamped) {
                res[3] = 0;
                return;
            }
        } else {
            // On contact the position is recomputed for the shortened step, and the velocity is
            // turned along the segment.
            GameCanvas.interpolateCurve(res, cp0, 3);
            GameCanvas.stepBody(e, true);
        }
    }

    public static final void clearTrackData() {
        for (int i = 0; i < 2; i++) {
            curveSegments[i] = (int[][]) null;
        }
    }

    // Moves an actor along its track segment for one step: applies steering and
    // slope acceleration, keeps the speed inside its limits and handles the
    // passage into the neighbouring segment.
    public static final void simulateKart(Actor a) {
        int tr;
        int[] state = a.nextState;
        int[] oldState = a.state;
        int delta = oldState[8];
        int x = oldState[0];
        int vx = oldState[2];
        int vy = oldState[3];
        state[7] = oldState[7];
        int[] seg = curveSegments[0][oldState[7]];
        int count = seg[0];
        int segIndex = findSegmentIndex(seg, x);
        boolean trip = true;
        // Off the sampled range the actor trips and becomes airborne; see the end of the method.
        if (segIndex > -1 && segIndex < count - 1) {
            int segBase = TRACK_HEADER_SIZE + segIndex * SEGMENT_DATA_SIZE;
            int trx = seg[segBase + 2];
            int tr_y = seg[segBase + 3];
            int accelX = seg[segBase + 4];
            int accelY = seg[segBase + 5];
            trip = false;
            int type = 0;
            long maxAccel = bossCount;
            long maxReverse = brakeLimit;
            if (a.type == 1) {
                maxAccel = boostSpeedLimit;
                maxReverse = boostBrakeLimit;
            }
            // Player steering. LEFT brakes with 60000 against the motion once |vx| is over 16, and
            // sets motion code 4 above 256. RIGHT accelerates by 60000 along the track until the
            // speed along it reaches halfWidth, and sets motion code 6. No key returns the code to
            // 0 unless it is 8; with code 8 the slope has no effect.
            if (a.type == 1000) {
                if ((state[6] & 0xe) == 8) {
                    accelY = 0;
                    accelX = 0;
                }
                long ticks;
                boolean left = ((ticks = frameTicks) & keyMasks[2]) != 0L;
                boolean right = (ticks & keyMasks[3]) != 0L;
                tr = (int) ((long) halfWidth * trx >> 10);
                if (left | right) {
                    long hackX = 0L;
                    if (left) {
                        state[6] &= ~0xe;
                        state[6] |= 0;
                        if (vx > 16 || -vx > 16) {
                            hackX = 60000L;
                            if (vx > 0) {
                                hackX = -60000L;
                            }
                            if (vx > 256 || -vx > 256) {
                                state[6] |= 4;
                            }
                            long newDelta = delta + 1;
                            long pushAccel;
                            if ((pushAccel = (hackX * trx >> 10) + accelX) != 0L) {
                                newDelta = (-vx << 10) / pushAccel * 1000L << 10;
                            }
                            if (newDelta > -1L && newDelta < delta) {
                                type = 1;
                                oldState[8] = delta = (int) newDelta;
                            }
                        }
                    } else {
                        if (vx < tr) {
                            hackX = 60000L;
                            long newDelta = ((long) (tr - vx) << 10) / ((hackX * trx >> 10) + accelX) * 1000L << 10;
                            if (newDelta > -1L && newDelta < delta) {
                                type = 4;
                                oldState[8] = delta = (int) newDelta;
                            }
                        } else {
                            hackX = 0L;
                        }
                        state[6] &= ~0xe;
                        state[6] |= 6;
                    }
                    if (hackX != 0L) {
                        accelX += (int) (hackX * trx >> 10);
                        accelY += (int) (hackX * tr_y >> 10);
                    }
                } else if ((state[6] & 0xe) != 8) {
                    state[6] &= ~0xe;
                    state[6] |= 0;
                }
            }
            // Speed limits along the track. Below maxReverse the actor gets a 60000 push forward,
            // above maxAccel a 60000 push back. type records which limit shortened the step: 1
            // stop, 2 reverse limit, 4 target speed, 8 forward limit. When the step ends inside
            // the segment, the velocity is set to that value.
            tr = (int) (maxReverse * trx >> 10);
            if (vx < tr) {
                long push = 60000L;
                accelX = (int) (60000L * trx >> 10);
                accelY = (int) (push * tr_y >> 10);
                long newDelta = ((long) (tr - vx) << 10) / accelX * 1000L << 10;
                if (newDelta > -1L && newDelta < delta) {
                    type = 2;
                    oldState[8] = delta = (int) newDelta;
                }
            }
            tr = (int) (maxAccel * trx >> 10);
            if (vx > tr) {
                long push = -60000L;
                accelX = (int) (-60000L * trx >> 10);
                accelY = (int) (push * tr_y >> 10);
                long newDelta = ((long) (tr - vx) << 10) / accelX * 1000L << 10;
                if (newDelta > -1L && newDelta < delta) {
                    type = 8;
                    oldState[8] = delta = (int) newDelta;
                }
            }
            // acceleration against the motion: stop where the speed reaches zero
            boolean stopped = false;
            // With acceleration against the motion, the speed would reach 0 after speed·1000/force
            // milliseconds. A shorter step ends exactly there, with the actor stopped.
            if ((long) vx * accelX < 0L) {
                int speed = vx;
                if (vx < 0) {
                    speed = -speed;
                }
                int force = accelX;
                if (accelX < 0) {
                    force = -force;
                }
                int stopDelta;
                if ((stopDelta = (int) ((speed * 1000L << 10) / force)) < delta) {
                    delta = stopDelta;
                    oldState[8] = delta;
                    stopped = true;
                }
            }
            oldState[4] = accelX;
            oldState[5] = accelY;
            interpolateCurve(state, oldState, 3);
            int ddx = state[0] - oldState[0];
            int sql = seg[segBase + 0];
            int sqr = seg[segBase + SEGMENT_DATA_SIZE + 0];
            int yl = seg[segBase + 1];
            int yr = seg[segBase + SEGMENT_DATA_SIZE + 1];
            int ll = sqr - x - 1;
            int rr = sql - x;
            // ll and rr are the distances to the right and left ends of the current segment.
            // Overshooting one of them in the direction of motion ends the step at that end.
            if (ddx > ll && vx > 0 || ddx < rr && vx < 0) {
                int newIndex = segIndex + 1;
                int edge = ll;
                int edgeX = sqr;
                int edgeY = yr;
                if (ddx < rr) {
                    newIndex = segIndex - 1;
                    edge = rr;
                    edgeX = sql - 1;
                    edgeY = yl - 1;
                }

                state[0] = edgeX;
                state[1] = edgeY;

                // Time to reach that end, using the same substitution as solveTrajectory but with
                // the slope acceleration. The earliest positive root wins.
                boolean hit = solveQuadratic(accelX / 10, 5 * vx, -125 * edge);
                int best = delta + 1;
                if (hit) {
                    hit = false;
                    for (int i = 0; i < roots.length; i++) {
                        int t;
                        if ((t = roots[i] * 40) > 0 && t < best) {
                            best = t;
                            hit = true;
                        }
                    }
                }
                if (hit) {
                    delta = best;
                    oldState[8] = delta;
                } else {
                    // Without a usable root, the root whose position lies closer to the end is
                    // checked. If it is negative, the step ends with no time spent.
                    long dv = (int) (((long) accelX * delta >> 10) / 1000L);
                    int x0 = (int) ((vx * (roots[0] * 40L) >> 10) / 1000L) + (int) ((dv * (roots[0] * 40L) >> 10) / 2000L);
                    int x1 = (int) ((vx * (roots[1] * 40L) >> 10) / 1000L) + (int) ((dv * (roots[1] * 40L) >> 10) / 2000L);
                    x0 = edge - x0;
                    x1 = edge - x1;
                    if (x0 < 0) {
                        x0 = -x0;
                    }
                    if (x1 < 0) {
                        x1 = -x1;
                    }
                    int rootTime = roots[0] * 40;
                    if (x1 < x0) {
                        rootTime = roots[1] * 40;
                    }
                    if (rootTime < 0) {
                        delta = 0;
                        oldState[8] = 0;
                    }
                }
                state[2] = vx + (int) (((long) accelX * delta >> 10) / 1000L);
                state[3] = vy + (int) (((long) accelY * delta >> 10) / 1000L);
                if (newIndex >= 0 && newIndex <= seg[0] - 2) {
                    interpolateSegmentY(seg, state[0]);
                    state[1] = frameCounter;
                    int sb2 = TRACK_HEADER_SIZE + newIndex * SEGMENT_DATA_SIZE;
                    // cross and dot product of the two segment directions
                    int cross = trx * seg[sb2 + 3] - tr_y * seg[sb2 + 2] >> 10;
                    int dot = trx * seg[sb2 + 2] + tr_y * seg[sb2 + 3] >> 10;
                    // A bend of more than about 41° (dot below 768, i.e. 0.75). If the next
                    // segment bends downward ahead of the motion (cross·vx > 0, with y growing
                    // downward), the actor is launched 64 units up. If it bends the other way, the
                    // actor stays on the track but its velocity is scaled by dot.
                    if ((long) cross * state[2] > 0L) {
                        if (dot < 768) {
                            trip = true;
                            state[1] -= 64;
                        }
                    } else if (dot < 768) {
                        state[2] = dot * state[2] >> 10;
                        state[3] = dot * state[3] >> 10;
                    }
                    if ((state[6] & 1) != 0) {
                        stepBody(a, false);
                    }
                } else {
                    trip = true;
                }
            } else {
                interpolateSegmentY(seg, state[0]);
                state[7] = oldState[7];
                state[1] = frameCounter;

                if (stopped) {
                    state[3] = 0;
                    state[2] = 0;
                } else if (type == 1) {
                    state[3] = 0;
                    state[2] = 0;
                } else if (type == 2) {
                    state[2] = (int) (maxReverse * trx >> 10);
                    state[3] = (int) (maxReverse * tr_y >> 10);
                } else if (type == 4) {
                    state[2] = (int) ((long) halfWidth * trx >> 10);
                    state[3] = (int) ((long) halfWidth * tr_y >> 10);
                } else if (type == 8) {
                    state[2] = (int) (maxAccel * trx >> 10);
                    state[3] = (int) (maxAccel * tr_y >> 10);
                } else {
                    state[3] = vy + (int) (((long) accelY * delta >> 10) / 1000L);
                }
            }
        }

        // Tripping clears the ground bit and sets motion code 14, so updateKart moves the actor
        // with solveTrajectory from then on.
        if (trip) {
            state[6] &= ~1;
            state[6] &= ~0xe;
            state[6] |= 0xe;
        }

    }

    /**
     * Dispatch on motion code. Flags code 6 runs the actor's own update, and code 8 lets the
     * parent carry it. With the ground bit set and a flags code other than 2, the actor follows
     * the track; anything else flies ballistically. state[6] and [7] carry over, and the step in
     * state[8] is copied to nextState afterwards.
     */
    public static final void updateKart(Actor a) {

        a.nextState[6] = a.state[6];
        a.nextState[7] = a.state[7];

        boolean t0 = (a.flags & 0xe) == 2;
        if ((a.flags & 0xe) == 6) {
            a.update();
        } else {
            if ((a.flags & 0xe) == 8) {
                a.parent.interact(a);
            } else {
                if (!t0 && (a.state[6] & 1) != 0) {
                    simulateKart(a);
                } else {
                    solveTrajectory(a);
                }
            }
        }
        a.nextState[8] = a.state[8];
    }

    // Swept box test of two actors over the shorter of their steps. Returns the
    // side that is hit (1 or 2 on x, 3 or 4 on y) and cuts both steps to the
    // contact time, or returns 0.
    public static final int checkCollision(Actor a, Actor b) {
        int ret = 0;
        // Box difference: a touches b while a − b lies strictly between dxMerge and dxSplit on x
        // and strictly between dyMerge and dySplit on y.
        int dxMerge = b.bounds[0] - a.bounds[2];
        int dxSplit = b.bounds[2] - a.bounds[0];
        int dyMerge = b.bounds[1] - a.bounds[3];
        int dySplit = b.bounds[3] - a.bounds[1];

        int minDxDiff;
        int maxDxDiff = minDxDiff = a.state[0] - b.state[0];
        int t1 = a.nextState[0] - b.nextState[0];
        if (maxDxDiff < t1) {
            maxDxDiff = t1;
        } else {
            minDxDiff = t1;
        }
        // Quick reject on the span of the relative position over the step.
        if (minDxDiff > dxSplit) {
            return 0;
        }
        if (maxDxDiff < dxMerge) {
            return 0;
        }

        int minDyDiff;
        int maxDyDiff = minDyDiff = a.state[1] - b.state[1];
        t1 = a.nextState[1] - b.nextState[1];
        if (maxDyDiff < t1) {
            maxDyDiff = t1;
        } else {
            minDyDiff = t1;
        }
        if (minDyDiff > dySplit) {
            return 0;
        }
        if (maxDyDiff < dyMerge) {
            return 0;
        }

        int[] deltas = deltaState;
        int[] roots2 = projectedDelta;
        for (int i = 0; i < 6; i++) {
            deltas[i] = a.state[i] - b.state[i];
        }
        int delta;
        // Both actors are swept over the shorter of their two steps.
        if (a.state[8] < b.state[8]) {
            delta = deltas[8] = a.state[8];
        } else {
            delta = deltas[8] = b.state[8];
        }
        int dx = deltas[0];
        int dy = deltas[1];
        if (dx > dxMerge && dx < dxSplit && dy > dyMerge && dy < dySplit) {
            // already overlapping: only a collision while approaching
            if ((long) dx * deltas[2] + (long) dy * deltas[3] < 0L) {
                b.state[8] = 0;
                a.state[8] = 0;
                // Side of least penetration: 1 means a is on b's left, 2 on its right, 3 above it
                // and 4 below it (y grows downward). Both steps become 0.
                int sideX = 1;
                int sideY = 3;
                int x0 = dx - dxMerge;
                int y0 = dxSplit - dx;
                int x1 = dy - dyMerge;
                int y1 = dySplit - dy;
                int depthX = x0;
                int depthY = x1;
                if (y0 < x0) {
                    sideX = 2;
                    depthX = y0;
                }
                if (y1 < x1) {
                    sideY = 4;
                    depthY = y1;
                }
                int side = sideX;
                if (depthY < depthX) {
                    side = sideY;
                }
                return side;
            }
            return 0;
        }

        // Relative end position after the step, using relative speed and acceleration.
        interpolateCurve(roots2, deltas, 3);
        int x0 = roots2[0];
        int y0 = roots2[1];
        int ts0 = delta + 1;
        int ts1 = delta + 1;
        boolean hr0;
        boolean hr1;
        boolean hr2;
        boolean hr3;
        boolean f0;
        boolean f2;
        // Per axis, ts0 and ts2 are entry times and ts1 and ts3 exit times. delta + 1 means no
        // crossing within the step, 0 means already inside at the start, and delta means still
        // inside at the end.
        if (dx <= dxMerge) {
            if (x0 <= dxMerge) {
                return 0;
            }
            hr0 = true;
        } else if (dx >= dxSplit) {
            if (x0 >= dxSplit) {
                return 0;
            }
            hr0 = true;
        } else {
            hr0 = false;
            ts0 = 0;
        }
        f0 = dx > x0;
        if (x0 >= dxSplit) {
            hr1 = true;
        } else if (x0 <= dxMerge) {
            hr1 = true;
        } else {
            hr1 = false;
            ts1 = delta;
        }
        int ts2 = delta + 1;
        int ts3 = delta + 1;
        if (dy <= dyMerge) {
            if (y0 <= dyMerge) {
                return 0;
            }
            hr2 = true;
        } else if (dy >= dySplit) {
            if (y0 >= dySplit) {
                return 0;
            }
            hr2 = true;
        } else {
            hr2 = false;
            ts2 = 0;
        }
        f2 = dy > y0;
        if (y0 >= dySplit) {
            hr3 = true;
        } else if (y0 <= dyMerge) {
            hr3 = true;
        } else {
            hr3 = false;
            ts3 = delta;
        }

        int dax = deltas[4];
        int dvx = deltas[2];
        if (hr0) {
            int gap;
            if (f0) {
                gap = deltas[0] - dxSplit;
            } else {
                gap = deltas[0] - dxMerge;
            }
            // Same substitution as solveTrajectory: (a/10)·s² + 5v·s + 125·gap = 0, with time =
            // root · 40.
            if (solveQuadratic(6000, 5 * dvx, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts0) {
                    ts0 = first;
                }
            }
        }
        int sideX = f0 ? 2 : 1;

        if (hr1) {
            int gap;
            if (f0) {
                gap = deltas[0] - dxMerge;
            } else {
                gap = deltas[0] - dxSplit;
            }
            if (solveQuadratic(dax / 10, 5 * dvx, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts1) {
                    ts1 = first;
                }
            }
        }

        int day = deltas[5];
        int dvy = deltas[3];
        int sideY = f2 ? 4 : 3;
        if (hr2) {
            int gap;
            if (f2) {
                gap = deltas[1] - dySplit;
            } else {
                gap = deltas[1] - dyMerge;
            }
            if (solveQuadratic(day / 10, 5 * dvy, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts2) {
                    ts2 = first;
                }
            }
        }

        if (hr3) {
            int gap;
            if (f2) {
                gap = deltas[1] - dyMerge;
            } else {
                gap = deltas[1] - dySplit;
            }
            if (solveQuadratic(6000, 5 * dvy, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts3) {
                    ts3 = first;
                }
            }
        }

        // Contact happens at the later of the two entries, provided it comes before the other
        // axis' exit. That later axis gives the side.
        if (ts0 < ts2) {
            if (ts2 < ts1) {
                b.state[8] = ts2;
                a.state[8] = ts2;
                ret = sideY;
            }
        } else if (ts0 < ts3) {
            b.state[8] = ts0;
            a.state[8] = ts0;
            ret = sideX;
        }

        return ret;
    }

    public static final void initCornerTables() {
        int[] xTable;
        int[] yTable;

        int i = 0;
        xTable = curveX = new int[25];
        yTable = curveY = new int[25];
        xTable[i] = -32;
        yTable[i++] = 32;
        xTable[i] = -22;
        yTable[i++] = 22;
        xTable[i] = -19;
        yTable[i++] = 19;
        xTable[i] = -16;
        yTable[i++] = 16;
        xTable[i] = -13;
        yTable[i++] = 13;
        xTable[i] = -11;
        yTable[i++] = 11;
        xTable[i] = -9;
        yTable[i++] = 9;
        xTable[i] = -7;
        yTable[i++] = 7;
        xTable[i] = -6;
        yTable[i++] = 6;
        xTable[i] = -4;
        yTable[i++] = 4;
        xTable[i] = -3;
        yTable[i++] = 3;
        xTable[i] = -1;
        yTable[i++] = 1;
        xTable[i] = 0;
        yTable[i++] = 0;
        xTable[i] = 1;
        yTable[i++] = 0;
        xTable[i] = 3;
        yTable[i++] = 0;
        xTable[i] = 4;
        yTable[i++] = 0;
        xTable[i] = 6;
        yTable[i++] = 0;
        xTable[i] = 7;
        yTable[i++] = 0;
        xTable[i] = 9;
        yTable[i++] = 0;
        xTable[i] = 11;
        yTable[i++] = 0;
        xTable[i] = 13;
        yTable[i++] = 0;
        xTable[i] = 16;
        yTable[i++] = 0;
        xTable[i] = 19;
        yTable[i++] = 0;
        xTable[i] = 22;
        yTable[i++] = 0;
        xTable[i] = 32;
        yTable[i++] = 0;
    }

    /**
     * Layout: [0] number of sample points, [1] 0, then 7 ints per point from index 2: x, y, unit
     * direction x and y (10-bit), slope acceleration x and y, and slope class. The last point only
     * has room for x and y. Example: 3 points take 2 + 2·7 + 2 = 18 ints, with the last point at
     * 16 and 17. The values written here are placeholders for setSegment and computeSegment.
     */
    public static final int[] buildTrackSegments(int numSegments) {
        int s;

        int[] track = new int[TRACK_HEADER_SIZE + (numSegments - 1) * SEGMENT_DATA_SIZE + TRACK_HEADER_SIZE];
        track[0] = numSegments;
        int segBase = 2;
        for (s = 0; s < numSegments - 1; s++) {
            track[segBase + 0] = 0;
            track[segBase + 1] = s << 10;
            track[segBase + 2] = 1;
            track[segBase + 3] = 0;
            track[segBase + 4] = 60000;
            track[segBase + 4] = 60000;
            segBase += SEGMENT_DATA_SIZE;
        }
        track[segBase + 1] = 0;
        track[segBase + 0] = 0;
        track[1] = 0;
        return track;
    }

    public static final void setSegment(int[] t, int seg, int x, int y) {
        int segBase = TRACK_HEADER_SIZE + seg * SEGMENT_DATA_SIZE;
        t[segBase + 0] = x;
        t[segBase + 1] = y;
    }

    // Derives a segment's slope class, unit direction and the slope's share of
    // the 60000 acceleration from its two end points.
    public static final void computeSegment(int[] t, int seg) {
        int u;

        int segBase = TRACK_HEADER_SIZE + seg * SEGMENT_DATA_SIZE;
        int u2 = segBase + SEGMENT_DATA_SIZE;

        int dx = t[u2 + 0] - t[segBase + 0];
        int dy = t[u2 + 1] - t[segBase + 1];

        int t0, t1;
        u = 0;
        t0 = curveX[0];
        if (curveX.length > 1) {
            t0 = t0 + curveX[1] >> 1;
        }
        // slope is the rise in pixels over the 16-pixel segment (dy·16/1024). The loop picks the
        // class whose curveX entry is nearest, using midpoints between neighbours as thresholds; a
        // value exactly on a midpoint falls to the lower class. Example: dy = 320 gives slope 5;
        // the midpoint of 4 and 6 is 5, so the class is 15 (curveX 4).
        int slope = dy * 16 >> 10;
        while (u < curveX.length - 1 && slope > t0) {
            u++;
            t0 = curveX[u];
            if (u < curveX.length - 1) {
                t0 = t0 + curveX[u + 1] >> 1;
            }
        }
        t[segBase + 6] = u;

        // Segment length in world units, with the same square-root scaling as stepBody. dx is 1024
        // for every segment built by loadTrackData, so u is not below 1024 for those.
        u = approximateSqrt((int) ((long) dx * dx + (long) dy * dy >> 10)) << 5;
        t0 = (int) (((long) dx << 10) / u);
        t1 = (int) (((long) dy << 10) / u);
        t[segBase + 2] = t0;
        t[segBase + 3] = t1;
        // pull is the part of the 60000 gravity along the segment; its x and y parts are stored.
        // Flat segments get 0. At 45°, direction (724, 724), pull is 42421 and each part about
        // 29993.
        int pull = t1 * 60000 >> 10;
        t[segBase + 4] = t0 * pull >> 10;
        t[segBase + 5] = t1 * pull >> 10;
    }

    /**
     * Samples are 1024 apart, starting at t[2], so the index is the whole number of 1024 steps
     * from the first sample. The shift floors, so any x left of the start gives a negative index.
     * Example: first sample 2048 and x 5000 give 2.
     */
    public static final int findSegmentIndex(int[] t, int x) {
        x -= t[2 + 0];
        x >>= 10;
        return x;
    }

    /**
     * Linear height along segment i, from its direction ratio. The height goes to the static
     * frameCounter; the return value only says whether x lay on a segment. On false, frameCounter
     * keeps its old value.
     */
    public static final boolean interpolateSegmentY(int[] seg, int x) {
        int count = seg[0];
        int i = findSegmentIndex(seg, x);
        if (i < 0) {
            return false;
        }
        if (i > count - 2) {
            return false;
        }
        int segBase = 2 + i * SEGMENT_DATA_SIZE;
        int seg_y = seg[segBase + 1];
        int seg_dx = seg[segBase + 2];
        if (seg_dx != 0) {
            seg_y += (x - seg[segBase + 0]) * seg[segBase + 3] / seg_dx;
        }
        frameCounter = seg_y;
        return true;
    }

    public static final void initScanlines(int canvasWidth) {
        columnHeights = new int[2][canvasWidth / 16 + 2];
    }

    public static final void resetScanlines() {
        int scrolled = scaleX(cameraPosition);
        int x = scrolled / 16 * 16 - scrolled;
        int length = columnHeights[0].length;
        for (int i = 0; i < length; i++) {
            if (x < instance.viewWidth) {
                columnHeights[0][i] = 2147483646;
                columnHeights[1][i] = -2147483646;
            } else {
                columnHeights[0][i] = Integer.MAX_VALUE;
                columnHeights[1][i] = -2147483647;
            }
            x += 16;
        }
        clipBounds[0] = -1;
        clipBounds[1] = Integer.MAX_VALUE;
    }

    public static final void drawGroundTiles(Graphics g) {
        int i = scaleX(cameraPosition);
        int j = scaleY(cameraRow, 0);
        int k = i / 16;
        int l = instance.viewX;
        int i1 = instance.viewY;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        for (int i2 = 0; i2 < 2; i2++) {
            int j2 = k * 16;
            int k2 = k % 3;
            int ai[];
            int l2 = (ai = columnHeights[i2]).length;
            int i3 = j;
            int j3 = j + instance.viewHeight;
            int k3 = i3 / 16 * 16;
            int l3 = (j3 + 16 - 1) / 16 * 16;
            for (int i4 = 0; i4 < l2; i4++) {
                int j4 = k3;
                int k4 = l3;
                int l4 = ai[i4];
                if (i2 == 0) {
                    if (l4 > j4) {
                        j4 = l4;
                    }
                } else if (l4 < k4) {
                    k4 = l4;
                }
                if (j4 < k4) {
                    int i5 = j4 / 16;
                    j4 -= j;
                    k4 -= j;
                    int j5 = i5 % 3;
                    int k5 = layoutRules[currentScreen][2];
                    while (j4 < k4) {
                        g.drawImage(loadImage(k5 + j5 * 3 + k2, 0), j2 - i + l, j4 + i1, 20);
                        j4 += 16;
                        if (++j5 >= 3) {
                            j5 -= 3;
                        }
                    }
                }
                j2 += 16;
                if (++k2 >= 3) {
                    k2 -= 3;
                }
            }
        }
    }

    public static final void drawColumnLayer(Graphics g, int ai[], int i, int j) {
        if (i == 2 && ai[1] == 0) {
            return;
        }
        ai[1] = 0;
        int k = ai[0];
        int l = 2;
        int i1 = instance.viewWidth;
        int j1 = instance.viewHeight;
        int k1 = 0;
        int l1 = scaleY(cameraRow, 0);
        int i2 = cameraPosition >> 10;
        int j2;
        int k2 = j2 = ai[2];
        int l2 = k2 >> 10;
        int i3 = 0;
        if (k2 < cameraPosition) {
            i3 = (cameraPosition >> 10) - (k2 >> 10);
            k2 += i3 << 10;
            l += i3 * 7;
        }
        if (i3 >= k) {
            return;
        }
        int j3;
        if ((j3 = toViewX(k2) + 1) > i1) {
            return;
        }
        int flag = 0;
        int k3 = layoutRules[currentScreen][0];
        int l3 = layoutRules[currentScreen][1];
        int flag1 = 0;
        int i4 = toViewY(ai[l + 1], 0);
        while (i3 < k - 1 && j3 < i1) {
            int j4 = i4;
            i4 = toViewY(ai[l + 7 + 1], 0);
            int k4 = l2 + i3;
            int l4 = i4 - j4;
            int i5 = ai[l + 6];
            int j5 = curveX[i5];
            int k5 = j4 + (l4 - j5 >> 1) - curveY[i5];
            if (j == 1) {
                k5 -= 16;
            }
            boolean flag2 = true;
            if (i == 0) {
                int l5 = j5;
                if (l5 < 0) {
                    l5 = -l5;
                }
                if (j == 0) {
                    if (k5 < 0 && k5 + l5 < 0) {
                        int i6 = l1 / 16 * 16;
                        columnHeights[j][k4 - i2] = i6;
                        flag2 = false;
                        if (k5 > -32) {
                            ai[1] = 1;
                        }
                    }
                } else if (k5 > j1 && k5 + l5 > j1) {
                    int j6 = (l1 + j1 + 16 - 1) / 16 * 16;
                    columnHeights[j][k4 - i2] = j6;
                    flag2 = false;
                    if (k5 < j1 - 32) {
                        ai[1] = 1;
                    }
                }
            }
            if (flag2 && k5 < j1) {
                Image image = loadImage(k3 + i5, l3);
                if (j == 1) {
                    k5 -= 16;
                }
                int k6;
                if (k5 < j1 && (k5 + (k6 = image.getHeight()) + 16) + 16 >= 0) {
                    if (i == 2) {
                        g.drawImage(image, j3 + drawX, k5 + drawY, 20);
                    }
                    k5 += k6;
                    image = loadImage(k3 + 25, l3);
                    if (i == 2) {
                        g.drawImage(image, j3 + drawX, k5 + drawY, 20);
                    }
                    k5 += 16;
                    ai[1] = 1;
                }
                switch (i) {
                case 0:
                    int l6;
                    int i7 = (l6 = k5 + l1) / 16 * 16;
                    int j7 = 0;
                    int k7 = columnHeights[j][k4 - i2];
                    if (j == 0) {
                        if (i7 < k7) {
                            columnHeights[j][k4 - i2] = i7;
                        }
                    } else if (i7 > k7) {
                        columnHeights[j][k4 - i2] = i7;
                    }
                    break;

                case 2:
                    g.drawImage(loadImage(k3 + 26, l3), j3 + drawX, k5 + drawY, 20);
                    break;
                }
            }
            i3++;
            j3 += 16;
            l += 7;
        }
    }

    public static final void clearSprites() {
        for (int i = 0; i < 280; i++) {
            spritePool[i] = null;
        }
        activeCount = 0;
        spriteCount = 0;
    }

    public static final Actor allocSprite(int i) {
        if ((1 << i & 0L) != 0L) return null;
        synchronized (spritePool) {
            if (spriteCount >= 280) return null;
            if (spritePool[spriteCount] == null) spritePool[spriteCount] = new Actor();
            Actor s;
            (s = spritePool[spriteCount]).reset();
            s.layer = spriteCount++;
            s.type = i;
            s.flags = 0;
            s.sizeW = 0;
            switch (i) {
            case 0:
                s.frames = null;
                s.frameSet = shadowFrames;
                s.flags |= 16;
                s.setBounds(-1024, -1024, 1024, 1024);
                break;

            case 1:
                s.frames = pathDirs;
                s.frameSet = swordFrames;
                s.setBounds(-1024, -2048, 1024, 0);
                s.flags |= 20;
                s.sizeW = 1;
                break;

            case 4:
            case 5:
            case 6:
            case 9:
            case 11:
            case 12:
                s.frames = null;
                s.frameSet = null;
                s.flags |= 16;
                s.state[6] = s.nextState[6] |= 32;
                break;

            case 7:
                s.frames = null;
                s.frameSet = null;
                s.setBounds(-512, -1280, 512, 1280);
                s.flags |= 18;
                break;

            case 10:
                s.frames = null;
                s.frameSet = null;
                s.setBounds(-1536, -1536, 1536, 1536);
                s.flags |= 16;
                s.sizeW = 1;
                break;

            case 13:
                s.frameSet = sparkFrames;
                s.flags |= 16;
                s.setBounds(-1024, -512, 1024, 512);
                break;

            case 14:
                s.frameSet = flashFrames;
                s.flags |= 16;
                s.setBounds(-256, -256, 256, 256);
                break;

            case 15:
                s.frameSet = dustFrames;
                break;

            case 16:
                s.flags |= 16;
                break;

            case 19:
                s.flags |= 16;
                break;

            case 20:
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 33:
                s.flags |= 16;
                break;

            case 21:
                s.frames = null;
                s.frameSet = ringFrames;
                s.flags |= 16;
                s.setBounds(-1536, -1536, 1536, 1536);
                break;

            case 1000:
                s.sizeW = 0;
                s.frames = pathNodes;
                startAnimation(pathNodes, 0);
                s.frameSet = rightArmFrames;
                s.setBounds(-256, -2048, 256, 0);
                s.flags |= 4;
                s.slotIndex = -1;
                s.sizeW = 2;
                break;
            }
            if ((s.flags & 0x000E) != 0)
                setActorActive(s, true);
            return s;
        }
    }

    public static final void setActorActive(Actor s, boolean active) {
        int i2 = 0;
        Actor s2 = null;
        for (i2 = 0; i2 < activeCount && s2 == null; i2++)
            if (s == activeSprites[i2])
                s2 = activeSprites[i2--];
        if (active) {
            if (s2 == null) activeSprites[activeCount++] = s;
        }
        else
            if (s2 != null) {
                activeSprites[i2] = activeSprites[--activeCount];
                activeSprites[activeCount] = null;
            }
    }

    public static final void removeActor(Actor s) {
        synchronized (spritePool) {
            setActorActive(s, false);
            for (int i = 0; i < spriteCount; i++)
                if (spritePool[i] == s) {
                    s = spritePool[i];
                    spritePool[i].reset();
                    for (int j = i; j < spriteCount - 1; j++) {
                        spritePool[j] = spritePool[j + 1];
                        if (spritePool[j] != null) spritePool[j].layer = j;
                    }
                    spritePool[--spriteCount] = s;
                    break;
                }
            for  (int i = 0; i < activeCount; i++) {
                if (activeSprites[i] == s) {
                    activeSprites[i] = activeSprites[--activeCount];
                    break;
                }
            }
            s.reset();
        }
    }

    public static final void drawSprites(Graphics g, int i) {
        if (spriteCount <= 0) return;
        int k = currentBody.layer;
        int l = k;
        int i1 = k + 1;
        int j1 = cameraPosition;
        while (l > 0 && spritePool[l].position[0] > j1 - 3072)
            l--;
        while (i1 < spriteCount && spritePool[i1].position[0] < j1 + (columnHeights[0].length + 10 << 10))
            i1++;
        for (int k1 = l; k1 < i1; k1++) {
            Actor s;
            if ((s = spritePool[k1]).type != -1 && s.sizeW == i) s.draw(g);
        }
    }

    public static final void sortSprites() {
        for (int i = 0; i < spriteCount; i++)
            sortSpritesRange(i, 0, i);
    }

    public static final void sortSpritesRange(int idx, int min, int max) {
        synchronized (spritePool) {
            int p = idx;
            Actor p2;
            for  (p2 = spritePool[idx]; p > min + 1 && spritePool[p - 1].position[0] > p2.position[0]; p--)
                (spritePool[p] = spritePool[p - 1]).layer = p;
            spritePool[p2.layer = p] = p2;
            while (p < max - 1 && spritePool[p + 1].position[0] < p2.position[0]) {
                (spritePool[p] = spritePool[p + 1]).layer = p++;
            }
            spritePool[p2.layer = p] = p2;
        }
    }

    public static final int[] createKeyframe(int frameCount, int duration, int startValue) {
        int[] a = new int[4];
        a[0] = 0;
        a[1] = duration;
        a[2] = startValue;
        a[3] = frameCount;
        return a;
    }

    // Entry of type 1: a horizontally scrolling strip of images
    public static final int[] createTiledStrip(int scrollXPercent, int scrollX, int firstFrame, int columns, int rows, int scrollSpeed) {
        int[] a = new int[9];
        a[0] = 1;
        a[1] = scrollXPercent;
        a[3] = scrollX;
        a[5] = firstFrame;
        a[6] = columns;
        a[7] = rows;
        a[8] = scrollSpeed;
        Image img = loadImage(firstFrame, scrollSpeed);
        a[4] = img.getWidth() * rows;
        a[2] = img.getHeight() * (columns / rows);
        return a;
    }

    public static final void drawStrip(int[] a, Graphics g) {
        int i = clipBounds[0] - (cameraRow * 16 >> 10);
        int j = 0;
        if (a[1] >= i) return;
        int k = a[1] + drawY;
        switch (a[0]) {
        default:
            break;

        case 0:
            g.setColor(a[3]);
            g.fillRect(drawX, k, instance.viewWidth, a[2]);
            return;

        case 1:
            int l = 0 - (int)(((long)scaleX(cameraPosition) * (long)a[3]) >> 10);
            int i1 = a[4];
            if (l < 0)
                l += (-l / i1) * i1;
            int j1 = a[6];
            int k1 = a[8];
            int l1 = a[4];
            int i2 = a[7];
            int j2 = a[4] / i2;
            int k2 = a[2] * i2 / j1;
            int l2 = a[5];
            int i3 = l;
            while (i3 < instance.viewWidth) {
                int j3 = k;
                for (int k3 = 0; k3 < j1; k3++) {
                    if (k3 == a[7]) {
                        j3 += k2;
                        i3 -= l1;
                    }
                    g.drawImage(loadImage(l2 + k3, k1), i3 + instance.viewX, j3, 20);
                    i3 += j2;
                }
            }
            break;
        }
    }

    /**
     * Soft keys are checked first and get bits 0x200000 and 0x400000, outside keyCodeMap. Other
     * negative codes go through getGameAction, which gives 0, and so −1, for a code with no
     * action. Positive codes such as '5' (53) index the table directly. −1 means no key, and the
     * press and release handlers act only on masks above 0.
     */
    public static final long getKeyMask(int mask) {
        long result = -1L;
        if (mask == fireKeyCode) return 2097152L;
        if (mask == rightKeyCode) return 4194304L;

        if (mask < 0) mask = ((Canvas)instance).getGameAction(mask);
        if (mask > -1 && mask < keyCodeMap.length)
            result = keyCodeMap[mask];
        return result;
    }

    /**
     * Widens any bit of a group to the whole group, so '2' and UP become the same mask. When bits
     * of several groups are set, the last matching group wins.
     */
    private static long mapKeyMaskToBits(long mask) {
        long v = keyMasks[0];
        if ((mask & v) != 0) mask = v;
        v = keyMasks[1];
        if ((mask & v) != 0) mask = v;
        v = keyMasks[2];
        if ((mask & v) != 0) mask = v;
        v = keyMasks[3];
        if ((mask & v) != 0) mask = v;
        v = keyMasks[4];
        if ((mask & v) != 0) mask = v;
        return mask;
    }

    /**
     * Presses are dropped while a level loads (state 1). On the result screen (state 5), soft keys
     * are dropped unless screenState is 60 or 25. keysReleased takes the new mask whenever
     * heldKeys holds a direction bit; update falls back to it when nothing new was pressed.
     */
    public static final void pressKeys(long mask) {
        if (nextState == 1) return;
        if (nextState == 5 && (mask == 2097152L || mask == 4194304L) && app.screenState != 60) {
            if (app.screenState != 25)
                return;
        }
        if (mask > 0) {
            mask = mapKeyMaskToBits(mask);
            heldKeys |= mask;
            if ((heldKeys & actionMask) != 0)
                keysReleased = mask;
            app.startThread();
        }
    }

    /**
     * Only direction groups are cleared from keysReleased; a FIRE mask stays there until it is
     * replaced.
     */
    public static final void releaseKeys(long mask) {
        if (mask > 0) {
            if ((mask & actionMask) != 0)
                keysReleased &= ~mapKeyMaskToBits(mask);
        }
    }

    /**
     * keysPressed becomes everything pressed since the previous call, and heldKeys starts empty
     * again.
     */
    public static final void saveKeyState() {
        keysPressed = heldKeys;
        heldKeys = 0;
    }

    /**
     * Build a frame set definition from a run of vertically stacked images.
     * @param basePyramidIndex base image index
     * @param yOffsetIndex     second argument of the image lookup
     * @param frameCount       number of consecutive images in the run
     * @param rowsPerFrame     number of frames the stacked height is divided into
     */
    public static final int[] createFrameSet(int basePyramidIndex, int yOffsetIndex, int frameCount, int rowsPerFrame) {
        int[] set = new int[8];
        set[0] = basePyramidIndex; // base image index
        set[1] = frameCount; // number of images
        set[2] = yOffsetIndex; // image lookup argument
        Image first = loadImage(basePyramidIndex, yOffsetIndex);
        Image last = loadImage(basePyramidIndex + (frameCount - 1), yOffsetIndex);
        int h0 = first.getHeight();
        set[4] = first.getWidth(); // frame width
        set[5] = (h0 * (frameCount - 1) + last.getHeight()) / rowsPerFrame; // frame height
        set[3] = h0 / set[5]; // frames within the first image
        return set;
    }

    public static final void setFrameOffset(int[] frameSet, int x, int y) {
        frameSet[6] = x;
        frameSet[7] = y;
    }

    public static final void drawFrame(Graphics g, int[] frame, int frameOffset, int x, int y) {
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = frame[5];
        int k1 = frame[3];
        int l1 = x + frame[6];
        int i2 = y + frame[7];
        int j2 = g.getClipX();
        int k2 = g.getClipY();
        int l2 = g.getClipWidth();
        int i3 = g.getClipHeight();
        if (l1 > j2 + l2) return;
        if (i2 > k2 + i3) return;
        int j3 = frame[4];
        if ((l1 + j3) < j2) return;
        if ((i2 + j1) < k2) return;
        if (k1 != 1) {
            int l3 = l1;
            int i4 = i2;
            int j4 = j2 + l2;
            int k4 = k2 + i3;
            int l4 = l1 + j3;
            int i5 = i2 + j1;
            if (j4 < l4)
                l4 = j4;
            if (k4 < i5)
                i5 = k4;
            if (j2 > l3) l3 = j2;
            if (k2 > i4) i4 = k2;
            g.setClip(l3, i4, l4 - l3, i5 - i4);
        }
        g.drawImage(loadImage(frame[0], frame[2]), l1, i2 - frameOffset * j1, 20);
        if (k1 != 1)
            g.setClip(j2, k2, l2, i3);
    }

    public static final void loadSpriteDefs() {
        rightArmFrames = createFrameSet(119, 0, 1, 4);
        leftArmFrames = createFrameSet(120, 0, 1, 4);
        legFrames = createFrameSet(121, 0, 1, 2);
        headFrames = createFrameSet(122, 0, 1, 4);
        torsoFrames = createFrameSet(123, 0, 1, 3);
        handFrames = createFrameSet(124, 0, 1, 4);
        setFrameOffset(rightArmFrames, -rightArmFrames[4] >> 1, -(rightArmFrames[5] << 2) / 5);
        setFrameOffset(leftArmFrames, -leftArmFrames[4] >> 1, -leftArmFrames[5]);
        setFrameOffset(legFrames, -legFrames[4] >> 1, -(rightArmFrames[5] * 7) >> 3);
        setFrameOffset(headFrames, -headFrames[4] >> 1, -headFrames[5]);
        setFrameOffset(torsoFrames, -torsoFrames[4] >> 1, -torsoFrames[5]);
        setFrameOffset(handFrames, -handFrames[4] >> 1, -handFrames[5]);
        shieldFrames = createFrameSet(125, 0, 1, 4);
        setFrameOffset(shieldFrames, -(3 * shieldFrames[4] >> 2), -shieldFrames[5]);
        bowFrames = createFrameSet(126, 0, 1, 4);
        setFrameOffset(bowFrames, -bowFrames[4] >> 1, -bowFrames[5]);
        shadowFrames = createFrameSet(127, 0, 1, 1);
        setFrameOffset(shadowFrames, -shadowFrames[4] >> 1, -shadowFrames[5] >> 1);
        swordFrames = createFrameSet(128, 0, 1, 2);
        setFrameOffset(swordFrames, -swordFrames[4] >> 1, -swordFrames[5]);
        sparkFrames = createFrameSet(136, 0, 1, 1);
        setFrameOffset(sparkFrames, -sparkFrames[4] >> 1, -sparkFrames[5] >> 1);
        flashFrames = createFrameSet(137, 0, 1, 1);
        setFrameOffset(flashFrames, -flashFrames[4] >> 1, -flashFrames[5] >> 1);
        dustFrames = createFrameSet(135, 0, 1, 1);
        setFrameOffset(dustFrames, -dustFrames[4] >> 1, -dustFrames[5] >> 1);
        ringFrames = createFrameSet(138, 0, 1, 3);
        setFrameOffset(ringFrames, -ringFrames[4] >> 1, -ringFrames[5] >> 1);
        chestFrames = createFrameSet(139, 0, 1, 5);
        setFrameOffset(chestFrames, 0, 0);
        doorFrames = createFrameSet(141, 0, 1, 3);
        setFrameOffset(doorFrames, -doorFrames[4] >> 1, -doorFrames[5] >> 1);
        hudPanelA = createFrameSet(146, 0, 1, 2);
        setFrameOffset(hudPanelA, 0, 0);
        bossFrames = createFrameSet(147, 0, 1, 12);
        setFrameOffset(bossFrames, 0, 0);
        crystalFrames = createFrameSet(148, 0, 1, 11);
        setFrameOffset(crystalFrames, 0, 0);
        borderSlices = createFrameSet(150, 0, 1, 8);
        setFrameOffset(borderSlices, 0, 0);
        signFrames = createFrameSet(142, 0, 1, 2);
        setFrameOffset(signFrames, -signFrames[4] >> 1, -(signFrames[5] >> 1));
    }

    public static final void updateHighScore(int s) {
        if (s > flashTimer) {
            flashTimer = s;
        }
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public static final void resetGame() {
        nextState = 0;
        frameTicks = 0L;
        paused2 = false;
        setCameraMode(0, 0);
        lineGap = getFontHeight(instance.fontIndex);
        levelIndex = 3;
        updateHighScore(1);
    }

    // Releases the current body, sprites and level data, collects garbage
    // and sets the state to -1.
    public static final void shutdownGame() {
        currentBody = null;
        clearTrackData();
        clearSprites();
        System.gc();
        unloadScreen();
        collectGarbage();
        System.gc();
        nextState = -1;
        instance.timeStamp = 0L;
    }

    // Switches to state 1, which leads on to the given phase.
    public static final void enterPhase(int i) {
        nextPhase = i;
        nextState = 1;
        repaintPending = true;
        setCommands(canvasWidth, canvasHeight);
        instance.markDirty();
    }

    /**
     * True when an object record of this type carries width and height.
     */
    public static final boolean isPassableTile(int tileType) {
        switch (tileType) {
            case 0:
            case 2:
            case 8:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                return false;
            default:
                return true;
        }
    }

    public static final boolean isWalkableTile(int tileType) {
        switch (tileType) {
            case 0:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                return false;
            default:
                return true;
        }
    }

    public static final boolean isSoftKeyCode(int keyCode) {
        switch (keyCode) {
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

	/**
	 * Loads level nextPhase from levelTable. It resets the per-level state, builds the track from
	 * its curve resource, spawns, merges and links the objects, and places the body at the
	 * checkpoint or at the level start.
	 */
	private static void initLevel() {

		GameMIDletIce2 midlet = app;
		midlet.stopSound();

		debugEnabled = false;
		allowNegative = false;
		int level = nextPhase;
		stopX = -1;
		alertTime = -1;
		energy = 120 << 10;
		hintTime = -1;
		resumeTick = -1;
		focusSprite = null;
		checkpointX = -1;
		checkpointDir = 0;

		// Reset collections
		clearTrackData();
		clearSprites();

		// Request garbage collection
		System.gc();

		coins = level;
		dirtyMask = 15;

		// Speed limits: 19200 units per second (300 pixels) forward, two thirds of that for type 1
		// actors, and half of it as the target speed when accelerating. The reverse limits mirror
		// them.
		bossCount = (int) 480 * 40;
		boostSpeedLimit = bossCount * 2 / 3;
		halfWidth = bossCount >> 1;

		brakeLimit = -bossCount;
		boostBrakeLimit = brakeLimit * 2 / 3;

		// Configures the active window.
		setCameraMode(0, 0);
		if (coins > -1) {

			// Get current track
			int oil = levelTable[coins][1];

			// Level goal
			goal = levelTable[coins][2];
			updateCamera(0, 0);

			hurryTimer = -1;
			delayTicks = -1;
			setScreen(levelTable[coins][0]);
			currentBody = allocSprite(1000);
			gravityStep = 0;
			speed = 1024;
			setHealth(speed);
			setPendingValue(0, -1);
			setScore(levelIndex);
			for (int i = 0; i < 9; i++) {
				currentBody.state[i] = (currentBody.nextState[i] = 0);
			}
			currentBody.position[0] = (currentBody.position[1] = 0);
			currentBody.state[6] = (currentBody.nextState[6] = 1);

			loadObjects((Object[]) null, 5, 1 + (oil << 1), 2);
			loadTrackData(oil);

			// Calculate track bounds
			int baseX = 0;
			int baseY = 0;
			// World size: the widest last sample and the deepest sample of all curves, plus 2048
			// (32 pixels) below. A curve whose first sample is at x 0 gets the body placed at x
			// 128 on it.
			for (int i = 0; i < curveSegments[0].length; i++) {
				int[] arr = curveSegments[0][i];
				int type = arr[2];
				int found;
				if ((found = arr[arr.length - 2 + 0]) > baseX) {
					baseX = found;
				}
				for (int j = 2; j < arr.length; j += 7) {
					if ((found = arr[j + 1]) > baseY) {
						baseY = found;
					}
				}
				if (0 > baseY) {
					baseY = 0;
				}

				// Setup player start?
				if (type == 0) {

					interpolateSegmentY(arr, 128);

					// Set player position
					currentBody.setPosition(128, frameCounter);
					currentBody.state[7] = i;
				}
			}
			baseY += 2048;

			setScreenSize(baseX, baseY);

			// Load and create objects from binary data
			try {
				DataInputStream dis = getResourceStream(5, 2 + (oil << 1));
				int count = dis.readShort();
				for (int i = 0; i < count; i++) {

					// Object record: byte type (31 and 32 become 4 and 5), then x and y as file
					// pixels, then fields whose presence depends on the remapped type. Width and
					// height are present unless the type is 0, 2, 8, 13, 14, 15, 21 or 34; a link
					// for types 4 and 5; four parameters unless the type is 0, 13, 14, 15, 21 or
					// 34. The read order has to match these three predicates exactly.
					byte type = dis.readByte();
					switch (type) {
					case 31:
						type = 4;
						break;
					case 32:
						type = 5;
						break;
					default:
						break;
					}
					int x = (dis.readShort() << 10) / 16;
					int y = (dis.readShort() << 10) / 16;
					int width = -1;
					int height = -1;

					// Has size?
					if (isPassableTile(type)) {
						width = (dis.readShort() << 10) / 16;
						height = (dis.readShort() << 10) / 16;
					}

					// Has link?
					short link = -1;
					if (isSoftKeyCode(type)) {
						link = dis.readShort();
					}

					short paramA = -1;
					short paramB = -1;
					short paramC = -1;
					short paramD = -1;
					if (isWalkableTile(type)) {
						paramA = dis.readShort();
						paramB = dis.readShort();
						paramC = dis.readShort();
						paramD = dis.readShort();
					}

					Actor obj = null;
					switch (type) {
					case 27: // Set player pos
						currentBody.setPosition(x, y);
						currentBody.state[6] = (currentBody.nextState[6] = 0);
						break;
					case 10:
						obj = allocSprite(type);
						obj.rangeMax = y - (height >> 1);
						y += height >> 1;
						obj.rangeMin = y;
						obj.setBounds(-width >> 1, 0, width >> 1,
								-((currentBody.bounds[3] - currentBody.bounds[1]) * 7 >> 3));
						obj.setActive(true);
						break;
					case 16:
						obj = allocSprite(type);
						obj.setBounds(-2560, -768, 2560, 768);
						break;
					case 19:
					case 20:
					{
						// Split wide objects into linked segments of at most 10240
						boolean first = true;
						Actor prev = null;
						int tmpWidth = width + 1023 >> 10 << 10;
						for (;;) {
							int w = tmpWidth;
							int rx = x;
							if (w <= 10240) {
								tmpWidth -= w;
							} else {
								w = 10240;
								tmpWidth -= w;
								if (paramB == 0) {
									rx -= (tmpWidth + w - 10240) >> 1;
								} else {
									rx += (tmpWidth + w - 10240) >> 1;
								}
							}
							// Add one segment
							Actor jumpPad = allocSprite(type);
							jumpPad.setPosition(rx, y);
							jumpPad.setBounds(-w >> 1, (-height >> 1), w >> 1,
									(-height >> 1) + (currentBody.bounds[1] * 3 >> 2));
							jumpPad.rangeMin = -w >> 1;
							jumpPad.rangeMax = w >> 1;
							jumpPad.slotIndex = -1;
							jumpPad.code = paramA;
							jumpPad.direction = paramB;
							jumpPad.counter = paramC;
							jumpPad.length = paramD;
							if (first) {
								jumpPad.slotIndex = i;
								first = false;
							}
							if (prev != null) {
								prev.follower = jumpPad;
							}
							prev = jumpPad;
							if (tmpWidth <= 0) {
								break;
							}

							// Work out where the next one goes
							if (paramB == 0) {
								x += w >> 1;
							} else {
								x -= w >> 1;
							}
						}
						break;
					}
					case 21:
						obj = allocSprite(type);
						obj.setBounds(-1024, 0, 0, 1024);
						break;
					case 33:
						obj = allocSprite(type);
						y += height >> 1;
						obj.setBounds(-width >> 1, -height, width >> 1, 0);
						break;
					default:
						if (((1 << type) & 0L) == 0L) {
							obj = allocSprite(type);
							if (width > -1) {
								obj.setBounds(-width >> 1, -height >> 1, width >> 1, height >> 1);
							}
						}
						break;
					}
					if (obj != null) {

						obj.slotIndex = i;
						obj.groupIndex = link;
						obj.code = paramA;
						obj.direction = paramB;
						obj.counter = paramC;
						obj.length = paramD;
						obj.setPosition(x, y);
					}
				}
				dis.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Unload track data.
			freeResource(5, 1 + (oil << 1) + 0);
			freeResource(5, 1 + (oil << 1) + 1);

			// Iterate spawned objects, merge each type 17 object into a nearby type 16 object
			sortSprites();
			for (int i = 0; i < spriteCount; i++) {
				Actor a = spritePool[i];

				if (a.type == 17) {
					Actor b = null;

					int lt = i, rt = i;

					// Work out search zone
					while (lt > 0 && spritePool[lt].position[0] > spritePool[i].position[0] - 2560) {
						lt--;
					}
					while (rt < spriteCount && spritePool[rt].position[0] < spritePool[i].position[0] + 2560) {
						rt++;
					}

					for (int j = lt; j < rt; j++) {
						Actor o = spritePool[j];
						if (o.type == 16) {

							// Nearest one below?
							int oY = o.position[1];
							if (b == null || (b.position[1] > oY && oY > a.position[1])) {
								b = o;
							}
						}
					}

					if (b != null) {
						b.slotIndex = a.slotIndex;
						b.code = a.code;
						b.direction = a.direction;
						b.counter = a.counter;
						b.length = a.length;
					}

					removeActor(a);
					i--;
				}
			}

			// Conjoin linkable objects
			for (int i = 0; i < spriteCount; i++) {
				Actor s = spritePool[i];

				int p = s.groupIndex;
				if (p > -1) {

					// Find the target parent
					for (int j = 0; j < spriteCount; j++) {
						Actor s2 = spritePool[j];

						// Matches target slot index?
						if (p == s2.slotIndex) {

							// Link to parent
							s.parent = s2;
							s2.setActive(false);
							break;
						}
					}
				}
			}

			if (restartPending) {
				currentBody.setPosition(savedX, savedY);

				currentBody.state[6] = (currentBody.nextState[6] = 0);

				camTargetY = savedCamY;
				tick = savedCamX;
				restartPending = false;
				resumeTick = tick + 10000;
			} else {

				int threshold2 = countRows(coins, 0);
				if (countRows(coins, 1) == 0) {
					camTargetY = 0;
					midlet.showTextInput(getText(36 + threshold2));
				}

				savedX = currentBody.position[0];
				savedY = currentBody.position[1];
				savedCamX = tick;
				savedCamY = camTargetY;
			}

			setLives(camTargetY);

			updateCamera(currentBody.position[0], currentBody.position[1]);
		}
	}

	public static final void markFrozen() {
		if (!paused2) {
			repaintPending = true;
			paused2 = true;
			flashTimer = 2;
		}
	}

	public static final boolean isFrozen() {
		return paused2;
	}

	public static final boolean unfreeze() {
		if (paused2) {
			paused2 = false;
			repaintPending = true;
			flashTimer = 2;
		}
		return true;
	}

	public static final int getStatusCode() {
		int a = 0;
		app.stopSound();
		return 25;
	}

	public static final void resetPlayer() {

		currentBody.flags &= ~0x0e;
		currentBody.flags |= 2;

		currentBody.state[6] = (currentBody.state[6] & ~0x0e) | 0x2c;
		currentBody.nextState[6] = currentBody.state[6];

		int prev;
		if ((prev = currentBody.state[2]) > 8192) {
			prev = 8192;
		}
		if (prev < -2048) {
			prev = -2048;
		}
		currentBody.state[2] = (currentBody.nextState[2] = prev);

		currentBody.state[3] = (currentBody.nextState[3] = 0);
		currentBody.frames = zeroTable;
		currentBody.frameSet = handFrames;
		startAnimation(currentBody.frames, 0);
		hurryTimer = 1000;
		speed = 0;
		setHealth(speed);
		app.notifyDevice(0x00020003, 0);
	}

	/**
	 * Game state machine. nextState values: −1 no level, 0 running, 1 load the level in nextPhase,
	 * 2 restart the same level, 3 next level, 4 back to the menu, 5 result screen, 6 ending
	 * screen. A pending repaint uses up one call without updating anything.
	 */
	public static final void update(int delta) {
		if (repaintPending) {
			repaintPending = false;
			app.startThread();
			return;
		}

		boolean restart;
		// enterPhase sets repaintPending, so one frame is painted with the loading panel before
		// this call loads the level.
		if (nextState == 1) {

			restart = restartPending;

			initLevel();

			nextState = 0;

			updateHighScore(1);

			((Canvas) instance).repaint();

			repaintPending = true;
			app.startThread();

			if (!restart) {
				if (countRows(coins, 1) != 0) {
					setCommands(4, canvasHeight);
				}
			}
			if (retryFlag) {
				setCommands(4, canvasHeight);
				retryFlag = false;
			}

			app.notifyDevice(0x00020002, 100);
			return;
		}

		if (paused2) {
			return;
		}

		// Input for this step: the new presses, or else the latched keys that are still held.
		frameTicks = keysPressed;

		if (frameTicks == 0) {
			frameTicks = keysReleased;
		}

		boolean keyUp = (frameTicks & keyMasks[4]) != 0;

		switch (nextState) {

			// Main cycle
		case 0: {

			if (coins < 0) {
				if (keyUp) {
					enterPhase(0);
				}
			} else {
				// Cap the step at 100
				int improv;
				// Simulated time is 70% of the real time, capped at 100 ms per call. Example: 50
				// ms gives 35 ms, and 200 ms gives 100.
				if ((improv = (delta * 7) / 10) > 100) {
					improv = 100;
				}
				expirePending(improv);

				int improv2 = 0;
				int improv2FP = improv << 10;

				// Copy 'state' to 'nextState'
				for (int j = 0; j < activeCount; j++) {
					Actor s = activeSprites[j];
					for (int i = 0; i < currentBody.state.length; i++) {
						s.nextState[i] = s.state[i];
					}
				}

				int improv3 = 0;
				int v;
				// While delayTicks runs nothing moves; only tick advances, up to the end of the
				// 500-tick delay. A body with no speed left is reset at that point.
				if (delayTicks > 0) {
					improv3 = improv2FP;
					if ((v = (500 - (tick - delayTicks))) < (improv2FP >> 10)) {
						improv3 = v << 10;
						delayTicks = -1;

						if (speed < 1) {
							resetPlayer();
						}
					}
				} else if (hurryTimer > 0 && hurryTimer <= improv) {

					// Take out a life
					levelIndex--;
					// levelIndex counts lives. Below 0 the game ends (state 4); otherwise the
					// level restarts from the checkpoint (state 2).
					if (levelIndex < 0) {

						app.showTextInput(getText(63));

						nextState = 4;
						repaintPending = true;

					} else {

						app.showTextInput(getText(62));

						nextState = 2;
						restartPending = true;
						repaintPending = true;
						retryFlag = true;
					}
				} else {
					if (hurryTimer > 0) {
						hurryTimer -= improv;
					}

					int animCode;
					// Input is ignored while the body's motion code is 8 or 12.
					if ((animCode = currentBody.state[6] & 0x0e) == 8 || animCode == 12) {
						frameTicks = 0L;
					}

					// Until tick passes checkpointX after a hit from side 1, the RIGHT keys are
					// ignored.
					if ((tick + 0 < checkpointX)) {
						if (checkpointDir == 1) {
							frameTicks &= ~(keyMasks[3]);
						}
					}

					// Keys | Walking
					boolean inputCheck = (frameTicks & keyMasks[0]) != 0;
					// A jump needs UP or '2' plus footing: the ground bit, or, with flags bit 8
					// set, a collidable parent.
					if ((currentBody.flags & 8) == 0) {
						inputCheck &= (currentBody.state[6] & 0x01) != 0;
					} else {
						inputCheck &= currentBody.parent.isCollidable();
					}

					// Sub-steps: each pass moves all active actors by the same time, trunc,
					// shortened to the earliest contact found, until the time for this call is
					// used up. improv3 accumulates the time already done.
					while (improv2FP > 0) {

						if (tick + (improv3 >> 10) >= checkpointX) {
							focusSprite = null;
						}

						int trunc = improv2FP;

						// Jump: upward speed 24000, which reaches its apex after 400 ms at 4800
						// units (75 pixels) high. The state gets motion code 2 and the flags code
						// 4; the body is lifted 256 units off the track and detached from any
						// parent. trunc 0 means this pass uses no time.
						if (inputCheck) {

							trunc = 0;
							inputCheck = false;

							currentBody.nextState[3] = -24000;

							currentBody.nextState[6] &= ~0x01;
							currentBody.nextState[6] &= ~0x0e;
							currentBody.nextState[6] |= 2;

							currentBody.flags &= ~0x0e;
							currentBody.flags |= 4;

							// Detach from the parent
							if (currentBody.parent != null) {
								currentBody.parent.parent = null;
								currentBody.parent = null;
							}

							currentBody.nextState[1] -= 256;

							currentBody.tick();
						} else {

							// Every actor first tries the full remaining time, and trunc becomes
							// the shortest step any of them could take.
							for (int j = 0; j < activeCount; j++) {
								Actor t = activeSprites[j];
								t.state[8] = trunc;
							}

							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];
								s.state[8] = trunc;
								updateKart(s);
								if (s.state[8] < trunc) {
									trunc = s.state[8];
								}
							}

							// Iterate contended items
							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];

								// State bit 32 keeps an actor from starting collision checks.
								if ((s.state[6] & 32) == 0) {
									int code = 0;
									Actor focus = null;

									int tmpL = s.layer;
									int le = tmpL, ri = le + 1;
									int x = s.position[0];

									// The pool is sorted by x, so only neighbours within 10240
									// units (160 pixels) on either side are tested.
									while (le > 0 && spritePool[le].position[0] > x - 10240) {
										le--;
									}

									while (ri < spriteCount && spritePool[ri].position[0] < x + 10240) {
										ri++;
									}

									for (int q = le; q < ri; q++) {
										if (q != tmpL) {
											Actor s2 = spritePool[q];

											boolean t2 = false;
											switch (s.type) {
											case 1000:
												if (s2 != s.parent) {
													if ((s2.flags & 16) != 0) {
														t2 = true;
														switch (s2.type) {
														case 16:
															if ((currentBody.state[6] & 1) == 0) {
																t2 &= currentBody.state[3] > 0;
															}
															break;
														default:
															break;
														}
													}
												}
												break;
											case 1:
												if (s2.type == 3) {
													t2 = true;
												}
												break;
											default:
												break;
											}

											// The sprite just hit is not tested again until tick
											// passes checkpointX.
											if (s2 == focusSprite) {
												if (tick + (improv3 >> 10) < checkpointX) {
													t2 = false;
												}
											}

											if (t2) {
												// Actors without a motion code take the mover's
												// step, so both are swept over the same time.
												if ((s2.flags & 14) == 0) {
													s2.state[8] = s.state[8];
												}
												int a;
												if ((a = checkCollision(s, s2)) != 0) {

													focus = s2;
													code = a;

													// Immediate cut-off
													trunc = improv2FP = s.state[8];
												}
											}
										}
									}

									if (focus != null) {
										focus.applyCommand(s, code);

										if (s == currentBody && focus.type != -1) {
											focusSprite = focus;
											checkpointDir = code;
											// Records the hit: the focus sprite, the side, and the
											// tick right after the contact, one more when the
											// body's motion code is 8.
											checkpointX = tick + ((improv3 + trunc) >> 10) + 1;
											if ((currentBody.nextState[6] & 0x0e) == 8) {
												checkpointX++;
											}
										}
									}
								}
							}

							// Iterate final pos, collision check
							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];

								// Recalculate the motion step
								if (s.state[8] > trunc) {
									s.state[8] = trunc;
									updateKart(s);
								}

								if (s == currentBody) {
									// While allowNegative is set, energy is the body's lead over a
									// chasing edge, in world units. It grows with the body's x
									// movement and shrinks at halfWidth·1.05 per second, 10080
									// units (157.5 pixels). On a sloped segment the loss is scaled
									// by the direction's x part, taken halfway back toward full
									// when the segment rises: x part 724 rising gives 874/1024.
									// The lead is capped at 15360 (240 pixels), and dropping below
									// −10240 resets the body. Otherwise the lead recovers at half
									// that rate while it is below 30720.
									long speedDec = 0L;
									if (allowNegative || energy < (30 << 10)) {
										speedDec = ((halfWidth * 105) * (long) trunc) >> 10;
										speedDec /= 100000L;
									}
									if (allowNegative) {
										energy += currentBody.nextState[0];
										energy -= currentBody.state[0];
										if ((currentBody.nextState[6] & 1) != 0) {

											// Find the curve corresponding to x?
											int[] lb = curveSegments[0][currentBody.nextState[7]];
											int ptr;
											int hillDesc = 0;
											if ((hillDesc = lb[ptr = (2 + (7 * findSegmentIndex(lb, currentBody.nextState[0])))
													+ 3]) != 0) {
												int v2 = lb[ptr - 1];
												if ((hillDesc) < 0) {
													v2 = (v2 + 1024) >> 1;
												}

												speedDec *= v2;
												speedDec >>= 10;
											}
										}
										energy -= (int) speedDec;
										if (energy > (15 << 10)) {
											energy = 15 << 10;
										}
										if (energy < -(10 << 10) && (currentBody.state[6] & 0x0e) != 12) {
											resetPlayer();
										}
									} else {
										if (energy < (30 << 10)) {
											energy += speedDec >> 1;
										}
									}
								}
								s.tick();

								if (s.type == -1) {
									j--;
								}
							}
						}

						improv2FP -= trunc;
						improv3 += trunc;

						// Below fallLimit, the world height, the body is reset unless its motion
						// code is already 12.
						if (currentBody.position[1] > fallLimit) {
							if ((currentBody.state[6] & 0x0e) != 12) {
								resetPlayer();
							}
						}
					}
				}
				// tick counts simulated milliseconds.
				tick += (improv3 >> 10);

				animTime -= improv;
				if (animTime < 0) {
					animTime = 0;
				}

				// Update camera
				if ((currentBody.state[6] & 0x0e) != 12) {
					int x = currentBody.position[0];
					int y = currentBody.position[1];

					if (delayTicks > 0) {
						// Camera shake during the delay: ±256 units (4 pixels), switching sides
						// every 100 ticks.
						x += 256 * (-1 + (((500 - (tick - delayTicks)) / 100) & 1) * 2);
					}

					updateCamera(x, y);
				}

				if (tick > stopX) {
					stopX = -1;
				}

				if (tick > alertTime) {
					alertTime = -1;
				}

				if (tick > hintTime) {
					hintTime = -1;
				}
			}
		}
			break;

			// Advance to the next level; past the last one, show the ending
		case 3: {
			// Past the last level the ending screen (state 6) starts, with a random sparkle
			// position. Otherwise the case falls through into 2 and loads the next level.
			if (++coins >= levelTable.length) {

				setCommands(canvasWidth, canvasHeight);

				nextState = 6;
				tick = 0;

				// Reset counter vars
				shakeBaseX = (instance).screenWidth2;
				shakeBaseY = (instance).screenHeight;
				Image img = loadImage(155, 0);
				shakeBaseY -= img.getHeight();
				shakeBaseY -= lineGap << 2;

				cursorPos = (randomInt(1024) * shakeBaseX) >> 10;
				menuY = (randomInt(1024) * shakeBaseY) >> 10;
				app.notifyDevice(0x00020006, 0);
				break;
			}
		}
		// Also reached from case 3, which loads coins, now the next level.
		case 2: {
			setScore(levelIndex);

			enterPhase(coins);
		}
			break;

		case 6: {

			// The sparkle moves to a new place every 1024 ticks. FIRE frees the ending image and
			// falls through into 4.
			if (!keyUp) {
				tick += delta;
				if (tick >= 1024) {
					tick &= 1023;

					// Reset counter vars
					cursorPos = (randomInt(1024) * shakeBaseX) >> 10;
					menuY = (randomInt(1024) * shakeBaseY) >> 10;
				}
				break;
			} else {
				app.stopSound();
				freeImage(155, 0);
				nextState = 4;
			}
		}
		// Also reached from case 6.
		case 4: {

			// Cleanup and return to main menu
			app.releaseResources();
			app.changeState(3);
		}
			break;

		case 5:
			updateState(delta);
			break;
		}

		if (!paused2) {
			app.startThread();
		}
	}

    // Paints the loading screen (state 1), the state 6 screen, the running level or, before a level is loaded, a red placeholder.
    public static final void paintGame(Graphics graphics) {
        GameCanvas canvas = instance;
        if (nextState == 1) {
            graphics.setClip(0, 0, canvas.screenWidth2, canvas.screenHeight);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, canvas.screenWidth2, canvas.screenHeight);
            int boxWidth = canvas.viewWidth * 7 >> 3;
            int boxHeight = lineGap << 1;
            drawFrame(graphics, canvas.screenWidth2 - boxWidth >> 1, canvas.screenHeight - boxHeight >> 1, boxWidth, boxHeight);
            selectFont(canvas.fontIndex);
            drawFontString(getText(7), canvas.screenWidth2 >> 1, canvas.screenHeight >> 1, 3);
            return;
        }
        if (nextState == 6) {
            int height = canvas.screenHeight;
            graphics.setClip(0, 0, canvas.screenWidth2, height);
            graphics.setColor(-11105538);
            graphics.fillRect(0, 0, canvas.screenWidth2, height);
            Image image = getImage(155, 0);
            graphics.drawImage(image, canvas.screenWidth2 >> 1, height, 33);
            int imageTop = height - image.getHeight();
            int textY = imageTop - (lineGap << 2) >> 1;
            int sparkleY = menuY;
            if (sparkleY > textY) {
                sparkleY += lineGap << 2;
            }
            selectFont(canvas.fontIndex);
            drawFontString(getText(72), canvas.screenWidth2 >> 1, textY, 17);
            int secondY = textY + lineGap;
            drawFontString(getText(73), canvas.screenWidth2 >> 1, secondY, 17);
            int thirdY = secondY + (lineGap << 1);
            drawFontString(getText(74), canvas.screenWidth2 >> 1, thirdY, 17);
            if (tick <= 512) {
                drawSparkle(graphics, cursorPos, sparkleY, tick << 1, tick << 1);
            }
            return;
        }
        if (coins > -1) {
            graphics.setClip(instance.viewX, instance.viewY, instance.viewWidth, instance.viewHeight);
            resetScanlines();
            for (int side = 0; side < 2; side++) {
                if (curveSegments[side] != null) {
                    int length = curveSegments[side].length;
                    for (int n = 0; n < length; n++) {
                        drawColumnLayer(graphics, curveSegments[side][n], 0, side);
                    }
                }
            }
            // Side 0 keeps the largest height, side 1 the smallest; the extreme values are skipped.
            for (int side = 0; side < 2; side++) {
                int bound = 2147483646;
                if (side == 0) {
                    bound = -1;
                }
                for (int n = 0; n < columnHeights[side].length; n++) {
                    int value = columnHeights[side][n];
                    if (side == 0) {
                        if (value != Integer.MAX_VALUE && bound < value) {
                            bound = value;
                        }
                    } else if (value != -2147483647 && bound > value) {
                        bound = value;
                    }
                }
                clipBounds[side] = bound;
            }
            int[][] items = layoutCache[currentScreen];
            for (int n = 0; n < items.length; n++) {
                drawStrip(items[n], graphics);
            }
            graphics.setColor(-12152902);
            drawGroundTiles(graphics);
            drawSprites(graphics, 0);
            for (int side = 0; side < 2; side++) {
                if (curveSegments[side] != null) {
                    int length = curveSegments[side].length;
                    for (int n = 0; n < length; n++) {
                        drawColumnLayer(graphics, curveSegments[side][n], 2, side);
                    }
                }
            }
            drawSprites(graphics, 1);
            if (energy < 30720) {
                int limit = energy;
                int stripeX = toScreenX(currentBody.position[0] - limit);
                if (stripeX < 0 && allowNegative) {
                    stripeX = 0;
                }
                int stripeY = instance.viewY + (3 * instance.viewHeight >> 2);
                Image image = getImage(140, 0);
                int size = image.getHeight();
                int phase = (tick & 0x1ff) * size >> 9;
                int startX = stripeX + phase;
                int startY = stripeY + phase;
                int back = (1 + (startX - instance.viewX) / size) * size;
                int tileX = startX - back;
                int tileY = startY - back;
                if (tileY < instance.viewY) {
                    int skip = (instance.viewY - tileY) / size * size;
                    tileX += skip;
                    tileY += skip;
                }
                int bottom = instance.viewY + instance.viewHeight;
                int right = instance.viewX + instance.viewWidth;
                graphics.setColor(-1);
                // Diagonal edge of tiles; everything left of it is filled white.
                for (; tileY < bottom; tileY += size) {
                    if (tileX < right) {
                        graphics.drawImage(image, tileX, tileY, 20);
                    }
                    graphics.fillRect(instance.viewX, tileY, tileX - instance.viewX, size);
                    tileX += size;
                }
            }
            drawSprites(graphics, 2);
            if (tick < stopX && nextState == 0) {
                boolean blinkOn = (stopX - tick & 0x200) == 0;
                int arrowY = instance.viewY + (instance.viewHeight >> 3);
                if (blinkOn) {
                    int offset = instance.viewWidth >> 3;
                    int imageId = 143;
                    int anchor = 20;
                    if (mirrored) {
                        offset = instance.viewWidth - offset;
                        imageId = 144;
                        anchor = 24;
                    }
                    graphics.drawImage(getImage(imageId, 0), instance.viewX + offset, arrowY, anchor);
                }
            }
            if (tick < alertTime) {
                int elapsed = 750 + tick - alertTime;
                int scale = 1024 - (elapsed << 11) / 750;
                if (scale < 0) {
                    scale = -scale;
                }
                int cycle = (elapsed << 1) % 750;
                int angle = cycle * 1024 / 750;
                drawSparkle(graphics, toScreenX(currentBody.position[0]), toScreenY(currentBody.position[1] - (currentBody.bounds[3] - currentBody.bounds[1] >> 1), 0), scale, angle);
            }
            if (tick < hintTime) {
                selectFont(instance.fontSmall);
                drawFontString(getText(61), instance.viewX + (instance.viewWidth >> 1), instance.viewY + (instance.viewHeight >> 2), 17);
            }
            drawHud(graphics);
            if (nextState == 5) {
                paintResults(graphics);
            }
        } else {
            graphics.setClip(0, 0, instance.screenWidth2, instance.screenHeight);
            graphics.setColor(-65536);
            graphics.fillRect(0, 0, instance.screenWidth2, instance.screenHeight);
            graphics.setColor(-1);
            graphics.drawString(new StringBuffer().append("Loaded lvl ").append(coins).toString(), 0, 0, 0);
        }
        if (flashTimer > 0 && !paused2) {
            flashTimer--;
        }
    }

    // Four 3x3 white dots around (x, y), turned by angle and shrunk when scale is below 1024.
    public static final void drawSparkle(Graphics graphics, int x, int y, int scale, int angle) {
        int rawX = -(24 * angle);
        int rawY = 24576 - 24 * angle;
        int dx = rawX >> 10;
        int dy = rawY >> 10;
        if (dx < -16) {
            dx = -16;
        }
        if (dx > 16) {
            dx = 16;
        }
        if (dy < -16) {
            dy = -16;
        }
        if (dy > 16) {
            dy = 16;
        }
        if (scale < 1024) {
            dx = dx * scale >> 10;
            dy = dy * scale >> 10;
        }
        graphics.setColor(-1);
        graphics.fillRect(x + dx - 1, y + dy - 1, 3, 3);
        graphics.fillRect(x - dx - 1, y - dy - 1, 3, 3);
        graphics.fillRect(x + dy - 1, y - dx - 1, 3, 3);
        graphics.fillRect(x - dy - 1, y + dx - 1, 3, 3);
    }

    // A duration above -1 resets the value once the given number of ticks has passed.
    public static final void setPendingValue(int value, int duration) {
        if (ammoValue != value) {
            ammoValue = value;
            dirtyMask |= 1;
        }
        pendingTime = duration;
        if (duration > -1) {
            pendingTime += tick;
        }
    }

    public static final void setHealth(int value) {
        if (value != gravityStep) {
            gravityStep = value;
            dirtyMask |= 2;
        }
    }

    public static final void setScore(int value) {
        if (value != scoreDisplay) {
            scoreDisplay = value;
            dirtyMask |= 4;
        }
    }

    public static final void setLives(int value) {
        if (livesValue != value) {
            livesValue = value;
            dirtyMask |= 8;
        }
    }

    public static final void expirePending(int frame) {
        if (pendingTime > -1 && tick > pendingTime) {
            pendingTime = -1;
            setPendingValue(0, -1);
        }
    }

    // glyphs[4] is the advance of a digit, glyphs[5] its height.
    public static final void drawNumber(Graphics graphics, int value, int[] glyphs, int x, int y, int anchor) {
        glyphSet = glyphs;
        glyphWidth = glyphs[5];
        glyphSpacing = glyphs[4];
        drawX2 = x;
        drawY2 = y;
        int align = 16;
        if ((anchor & 0x20) != 0) {
            drawY2 -= glyphWidth;
        } else if ((anchor & 2) != 0) {
            drawY2 -= glyphWidth >> 1;
        }
        if ((anchor & 4) != 0) {
            align = 20;
        } else if ((anchor & 8) != 0) {
            align = 24;
        }
        drawDigits(graphics, value, align);
        glyphSet = null;
    }

    private static void drawDigits(Graphics graphics, int value, int align) {
        int rest = value / 10;
        int digit = value - rest * 10;
        if ((align & 4) != 0 && rest > 0) {
            drawDigits(graphics, rest, 20);
            drawX2 += glyphSpacing;
        } else if ((align & 8) != 0) {
            drawX2 -= glyphSpacing;
        }
        drawFrame(graphics, glyphSet, digit, drawX2, drawY2);
        if ((align & 8) != 0 && rest > 0) {
            drawDigits(graphics, rest, 24);
        }
    }

    // Redraws the HUD parts flagged in dirtyMask: 1 icon, 2 gravity bar, 4 score, 8 counter.
    public static final void drawHud(Graphics graphics) {
        int mask = dirtyMask;
        if (flashTimer > 0) {
            mask = 15;
        }
        if (mask != 0) {
            int counterHeight = bossFrames[5];
            int scoreHeight = crystalFrames[5];
            int counterWidth = bossFrames[4] * 7 + 3;
            Image image = getImage(149, 0);
            int scoreWidth = image.getWidth() + crystalFrames[4] * 2;
            int left = instance.viewWidth + 1;
            int right = -1;
            int top = 41;
            int bottom = -1;
            if (mask == 15) {
                left = 0;
                right = instance.viewWidth;
                top = 0;
                bottom = 40;
            } else {
                int iconWidth = hudPanelA[4];
                int iconHeight = hudPanelA[5];
                int scoreRight = 43 + scoreWidth;
                int scoreBottom = 20 + scoreHeight;
                int counterLeft = instance.viewWidth - counterWidth;
                int counterBottom = 20 + counterHeight;
                if ((mask & 1) != 0) {
                    left = 0;
                    right = iconWidth;
                    top = 0;
                    bottom = iconHeight;
                }
                if ((mask & 2) != 0) {
                    if (43 < left) {
                        left = 43;
                    }
                    if (121 > right) {
                        right = 121;
                    }
                    if (12 < top) {
                        top = 12;
                    }
                    if (17 > bottom) {
                        bottom = 17;
                    }
                }
                if ((mask & 4) != 0) {
                    if (43 < left) {
                        left = 43;
                    }
                    if (scoreRight > right) {
                        right = scoreRight;
                    }
                    if (20 < top) {
                        top = 20;
                    }
                    if (scoreBottom > bottom) {
                        bottom = scoreBottom;
                    }
                }
                if ((mask & 8) != 0) {
                    if (counterLeft < left) {
                        left = counterLeft;
                    }
                    if (instance.viewWidth > right) {
                        right = instance.viewWidth;
                    }
                    if (0 < top) {
                        top = 0;
                    }
                    if (counterBottom > bottom) {
                        bottom = counterBottom;
                    }
                }
                // Every part that meets the united clip is redrawn.
                mask = 15;
                if (left > iconWidth) {
                    mask = 14;
                }
                if (left > scoreRight) {
                    mask &= ~4;
                }
                if (left > 121) {
                    mask &= ~2;
                }
                if (left > instance.viewWidth) {
                    mask &= ~8;
                }
                if (right < counterLeft) {
                    mask &= ~8;
                }
                if (right < 43) {
                    mask &= ~6;
                }
                if (right < 0) {
                    mask &= ~1;
                }
                if (top > iconHeight) {
                    mask &= ~1;
                }
                if (top > scoreBottom) {
                    mask &= ~4;
                }
                if (top > 17) {
                    mask &= ~2;
                }
                if (top > counterBottom) {
                    mask &= ~8;
                }
                if (bottom < 20) {
                    mask &= ~4;
                }
                if (bottom < 12) {
                    mask &= ~2;
                }
                if (bottom < 0) {
                    mask &= ~9;
                }
            }
            graphics.setClip(left, top, right - left, bottom - top);
            graphics.drawImage(getImage(145, 0), 0, 0, 20);
            if ((mask & 2) != 0) {
                graphics.setColor(-16711936);
                if (debugEnabled) {
                    graphics.setColor(-1);
                }
                graphics.fillRect(43, 12, 78 * gravityStep >> 10, 5);
            }
            if ((mask & 1) != 0) {
                drawFrame(graphics, hudPanelA, ammoValue, 0, 0);
            }
            if ((mask & 8) != 0) {
                int x = instance.viewWidth;
                int digitWidth = bossFrames[4];
                int value = goal;
                drawNumber(graphics, value, bossFrames, x - 3, 10, 24);
                do {
                    x -= digitWidth;
                } while ((value /= 10) > 0);
                int separatorX = x - digitWidth;
                drawFrame(graphics, bossFrames, 11, separatorX - 3, 10);
                drawNumber(graphics, livesValue, bossFrames, separatorX - 3, 10, 24);
            }
            if ((mask & 4) != 0) {
                Image icon = getImage(149, 0);
                graphics.drawImage(icon, 43, 20, 20);
                drawNumber(graphics, scoreDisplay, crystalFrames, 43 + icon.getWidth(), 20, 20);
            }
        }
        dirtyMask = 0;
    }

    // Mode 0: rows with column 3 at 0 among the first curLevel rows; 1: rows since the last such row;
    // 2: rows scanned until curLevel such rows were found.
    public static final int countRows(int curLevel, int segment) {
        // Examples with levelTable's flag column: countRows(4, 0) = 3, since rows 0–2 have flag 0;
        // countRows(4, 1) = 1, since row 3 has flag 1; countRows(23, 1) = 2, for rows 21 and 22;
        // countRows(3, 2) = 3.
        int curLevel2 = levelTable.length;
        int maxCount = levelTable.length;
        int next = 0;
        switch (segment) {
            case 0:
            case 1:
                curLevel2 = curLevel;
                break;
            case 2:
                maxCount = curLevel;
                break;
            default:
                break;
        }
        int nSum = 0;
        int i = 0;
        while ((i < curLevel2) && (nSum < maxCount)) {
            if (levelTable[i][3] == 0) {
                nSum++;
                next = 0;
            } else {
                next++;
            }
            i++;
        }
        int result = 0;
        switch (segment) {
            case 0:
                result = nSum;
                break;
            case 1:
                result = next;
                break;
            case 2:
                result = i;
                break;
            default:
                break;
        }
        return result;
    }

    public static final int loadStrings(DataInputStream data) throws Exception {
        int n = 0;
        textTable = null;
        n = data.readInt();
        textTable = new String[n];
        for (int i = 0; i < textTable.length; i++) {
            textTable[i] = data.readUTF();
        }
        textTable[11] = getText(10);
        textPrimary[0] = getText(79);
        textPrimary[0] = getText(81);
        textTable[82] = formatText(82, textPrimary);
        if (textTable[36] == null || textTable[36].length() == 0) {
            for (int i = 0; i < levelTable.length; i++) {
                textTable[36+i] = textTable[54+i];
            }
        }
        if (textTable[29] == null || textTable[29].length() == 0) {
            textTable[29] = textTable[89];
        }
        helpText = new StringBuffer().append(getText(102)).append("\n\n").toString();
        helpText = new StringBuffer().append(helpText).append(getText(104)).toString();
        textTable[0] = formatText(0, new String[]{"1.0.2", ""});
        initStringArrays();
        return textTable.length;
    }

    public static final String getText(int nTxt) {
        if (nTxt < textTable.length) {
            return textTable[nTxt];
        }
        return new StringBuffer().append("No text: ").append(nTxt).toString();
    }

    public static final String formatText(int nTxt, String[] insert) {
        String text = new String(getText(nTxt));
        if (insert.length == 1) {
            text = replaceToken(text, "%U", insert[0]);
        } else {
            for (int i = 0; i < insert.length; i++) {
                text = replaceToken(text, "%U", insert[i]);
            }
        }
        return text;
    }

    public static final String replaceToken(String buffer, String token, String newToken) {
        String result = buffer;
        int i = result.indexOf(token);
        if (i != -1) {
            result = new StringBuffer().append(result.substring(0, i)).append(newToken).append(result.substring(i + token.length())).toString();
        }
        return result;
    }

    private static final void initStringArrays() {
        buttonLabels = new String[2];
        buttonLabels[0] = getText(15);
        buttonLabels[1] = getText(14);
        optionLabels = new String[]{getText(26), getText(8), getText(27)};
        helpLabels = new String[]{getText(28), getText(29), getText(30)};
        menuTitles = new String[3];
        menuTitles[0] = getText(31);
        menuTitles[1] = getText(32);
        tabLabels = new String[]{getText(23), getText(20), getText(24), getText(9), getText(25)};
        creditLabels = new String[1];
        creditLabels[0] = getText(77);
    }

    public static final void resetFonts() {
        fontStyles = new int[3][];
        fonts = new Font[3];
        int n = 0;
        while (n < fontStyles.length) {
            fontStyles[n] = null;
            n++;
        }
        n = 0;
        while (n < fonts.length) {
            fonts[n] = null;
            n++;
        }
        currentFont = -1;
        activeGraphics = null;
        activeFontIdx = -1;
        fontNext = 0;
        fontSlot = 0;
    }

    public static final int addFont(int family, int style, int size, int color) {
        fonts[fontNext] = Font.getFont(family, style, size);
        fontStyles[fontSlot] = new int[]{0, fontNext++, color};
        return fontSlot++;
    }

    public static final int addStyledFont(int family, int style, int size, int textColor, int bgColor) {
        fonts[fontNext] = Font.getFont(family, style, size);
        fontStyles[fontSlot] = new int[]{2, fontNext++, textColor, bgColor};
        return fontSlot++;
    }

    public static final void setFontColor(int id, int textColor) {
        (fontStyles[id])[2] = textColor;
        if (currentFont == id) {
            selectFont(id);
        }
    }

    public static final void selectFont(int id) {
        int[] f;
        if (activeGraphics == null) {
            return;
        }
        if ((f = fontStyles[id]) != null) {
            currentFont = id;
            switch (f[0]) {
                case 0:
                case 2:
                    if (activeFontIdx != f[1]) {
                        activeFontIdx = f[1];
                        activeGraphics.setFont(fonts[activeFontIdx]);
                    }
                    activeGraphics.setColor(f[2]);
                    break;
            }
        }
    }

    public static final void beginFontDraw(Graphics g) {
        activeGraphics = g;
        activeFontIdx = -1;
    }

    public static final void endFontDraw() {
        activeGraphics = null;
    }

    public static final int getFontHeight(int id) {
        int h = 0;
        int[] f = fontStyles[id];
        switch (f[0]) {
            case 0:
            case 2:
                h = 0 + fonts[f[1]].getHeight();
                if (f[0] == 2) {
                    h++;
                }
                break;
        }
        return h;
    }

    public static final void drawFontString(String s, int x, int y, int alignment) {
        int[] f = fontStyles[currentFont];
        if ((alignment & 2) != 0) {
            y = halfOffset(y, getFontHeight(currentFont));
            alignment = alignment & -3;
            alignment |= 16;
        }
        switch (f[0]) {
            case 0:
                activeGraphics.drawString(s, x, y, alignment);
                break;
            case 2:
                activeGraphics.setColor(f[3]);
                activeGraphics.drawString(s, x + 1, y, alignment);
                activeGraphics.drawString(s, x + 1, y + 1, alignment);
                activeGraphics.setColor(f[2]);
                activeGraphics.drawString(s, x, y, alignment);
                break;
        }
    }

    public static final int getStringWidth(int id, String s) {
        int w = 0;
        int[] f = fontStyles[id];
        switch (f[0]) {
            case 0:
            case 2:
                w = 0 + fonts[f[1]].stringWidth(s);
                break;
        }
        return w;
    }

    public static final int getCharWidth(int id, char c) {
        int w = 0;
        int[] f = fontStyles[id];
        switch (f[0]) {
            case 0:
            case 2:
                w = 0 + fonts[f[1]].charWidth(c);
                break;
        }
        return w;
    }

    public static final String[] wrapText(int id, String text, int width) {
        String[] s = new String[wrapTextInto(id, text, width, null)];
        wrapTextInto(id, text, width, s);
        return s;
    }

    // Returns the number of wrapped lines; fills dest with them when it is not null.
    public static final int wrapTextInto(int id, String text, int width, String[] dest) {
        int spaceAt = -1;
        int lineWidth = 0;
        int i = 0;
        int lineStart = i;
        int n = text.length();
        int charsOk = 0;
        int lineCount = 0;
        int p = 0;
        while (p < n) {
            spaceAt = -1;
            while (p < n) {
                if ((text.charAt(p)) == '\n') {
                    break;
                }
                charsOk = getCharWidth(id, text.charAt(p));
                if (lineWidth + charsOk > width) {
                    break;
                }
                lineWidth += charsOk;
                if (text.charAt(p) == 32) {
                    spaceAt = p;
                }
                p++;
            }
            i = 0;
            if (p < n) {
                switch (text.charAt(p)) {
                    case 32:
                    case 10:
                        break;
                    default:
                        if (spaceAt > 0) {
                            p = spaceAt;
                        } else {
                            i = 1;
                        }
                        break;
                }
            }
            if (dest != null) {
                dest[lineCount] = (p > lineStart) ? text.substring(lineStart, p) : "";
            }
            lineCount++;
            lineStart = ++p;
            if (i != 0) {
                lineStart--;
            }
            lineWidth = 0;
        }
        return lineCount;
    }

    /**
     * Switches to the layout of the given screen, unloading the previous one
     * and building its image strips on first use.
     */
    public static final void setScreen(int id) {
        int tmpId = menuLayout[id];

        if (currentScreen != -1 && tmpId != currentScreen) {
            unloadScreen();
        }

        if (tmpId != currentScreen) {
            currentScreen = tmpId;

            int[][] gapsX = layoutCache[currentScreen];

            if (layoutRules[currentScreen][1] < 0) {
                layoutRules[currentScreen][1] = 0;
            }

            if (layoutRules[currentScreen][3] < 0) {
                layoutRules[currentScreen][3] = 0;
            }

            // Total height of the strips
            int y = 0;

            int gapsYLen = 0;

            // Whether a filler strip is needed to reach the view height
            boolean extraGapY = false;

            if (currentScreen == 0) {
                gapsYLen++;
                int height = loadImage(96, 0).getHeight();
                gapsYLen++;
                height += loadImage(97, 0).getHeight() - 48;
                gapsYLen++;
                height += loadImage(98, 0).getHeight() - 31;
                gapsYLen++;
                if ((y = height + (loadImage(99, 0).getHeight() - 43)) < instance.viewHeight) {
                    gapsYLen++;
                    extraGapY = true;
                }

                if (gapsX == null) {
                    gapsX = new int[gapsYLen][];

                    int gapIdx = 0;

                    loadImage(96, 0);
                    gapIdx++;
                    gapsX[0] = createTiledStrip(0, 64, 96, 1, 1, 0);

                    int x = gapsX[0][2] - 48;

                    loadImage(97, 0);
                    gapIdx++;
                    gapsX[1] = createTiledStrip(x, 128, 97, 1, 1, 0);

                    if (extraGapY) {
                        x += gapsX[1][2];
                        gapIdx++;
                        gapsX[2] = createKeyframe(-8159319, x, instance.viewHeight - y);
                    }

                    x += gapsX[gapIdx - 1][2] - 31;
                    loadImage(98, 0);
                    gapsX[gapIdx++] = createTiledStrip(x, 256, 98, 1, 1, 0);

                    x += gapsX[gapIdx - 1][2] - 43;
                    loadImage(99, 0);
                    gapsX[gapIdx] = createTiledStrip(x, 512, 99, 1, 1, 0);
                }
            }

            if (currentScreen == 1 || currentScreen == 4) {
                // Filler strips still to place between images
                int gapsLeft = 0;
                int add = 0, addY = 0;
                int color = 7640036, color2 = 268151;

                if (currentScreen == 4) {
                    add = 3;
                    color = 5336735;
                    addY = 4;
                    color2 = 137046;
                }

                int h = instance.screenHeight >> 3;

                boolean showTree = (currentScreen == 1);

                if (showTree) {
                    gapsYLen++;
                    y += loadImage(100, 0).getHeight();
                } else {
                    gapsYLen++;
                }
                gapsYLen++;
                y += loadImage(101, add).getHeight();
                gapsYLen++;
                y += loadImage(102, addY).getHeight();
                gapsYLen++;
                y += loadImage(103, addY).getHeight();
                gapsLeft++;
                gapsYLen++;
                y += loadImage(104, addY).getHeight();
                gapsLeft++;
                gapsYLen++;
                y += loadImage(105, addY).getHeight();
                gapsLeft++;
                gapsYLen++;
                y += loadImage(106, addY).getHeight();
                gapsLeft++;

                int add2 = 0, add3 = instance.viewHeight;

                if (!showTree) {
                    add3 = instance.screenHeight;

                    add2 = instance.viewY;

                    int add4;

                    if ((add4 = add3 - y - add2) > 0) {
                        add2 += (add4 >> 2) + 100;
                    }

                    y += add2;
                }

                // Height of each filler strip between images
                int gapHeight = 0;

                if (y < add3) {
                    int gapCount = 4;
                    int d;

                    if ((d = add3 - y) > h) {
                        gapHeight = d / 4;
                    } else {
                        gapCount = 1;
                    }

                    gapsYLen += gapCount;
                    extraGapY = true;
                }

                if (gapsX == null) {
                    gapsX = new int[gapsYLen][];

                    int gapIdx = 0;

                    if (showTree) {
                        loadImage(100, 0);
                        gapIdx++;
                        gapsX[0] = createTiledStrip(0, 8, 100, 1, 1, 0);
                    } else {
                        gapIdx++;
                        gapsX[0] = createKeyframe(color, 0, add2);
                    }

                    int x = gapsX[0][2];

                    loadImage(101, 0);
                    gapIdx++;
                    gapsX[1] = createTiledStrip(x, 16, 101, 1, 1, add);

                    x += gapsX[1][2];

                    loadImage(102, 0);
                    gapIdx++;
                    gapsX[2] = createTiledStrip(x, 32, 102, 1, 1, addY);

                    x += gapsX[2][2];

                    loadImage(103, 0);
                    gapIdx++;
                    gapsX[3] = createTiledStrip(x, 64, 103, 1, 1, addY);

                    if (gapHeight > 0) {
                        gapsLeft--;
                        x += gapsX[3][2];
                        gapIdx++;
                        gapsX[4] = createKeyframe(color2, x, gapHeight);
                        y += gapHeight;
                    }

                    x += gapsX[gapIdx - 1][2];
                    loadImage(104, 0);
                    gapsX[gapIdx++] = createTiledStrip(x, 128, 104, 1, 1, addY);

                    if (gapHeight > 0 && --gapsLeft > 0) {
                        x += gapsX[gapIdx - 1][2];
                        gapsX[gapIdx++] = createKeyframe(color2, x, gapHeight);
                        y += gapHeight;
                    }

                    x += gapsX[gapIdx - 1][2];
                    loadImage(105, 0);
                    gapsX[gapIdx++] = createTiledStrip(x, 256, 105, 1, 1, addY);

                    if (gapHeight > 0 && --gapsLeft > 0) {
                        x += gapsX[gapIdx - 1][2];
                        gapsX[gapIdx++] = createKeyframe(color2, x, gapHeight);
                        y += gapHeight;
                    }

                    x += gapsX[gapIdx - 1][2];
                    loadImage(106, 0);
                    gapsX[gapIdx++] = createTiledStrip(x, 512, 106, 1, 1, addY);

                    if (extraGapY) {
                        gapsX[gapIdx] = createKeyframe(color2, x + gapsX[gapIdx - 1][2], add3 - y);
                    }
                }
            }

            if (currentScreen == 2) {
                gapsYLen++;
                int height = y + loadImage(107, 0).getHeight();

                gapsYLen += 2;
                loadImage(110, 0);
                height += (loadImage(111, 0).getHeight() - 49) << 1;

                gapsYLen += 2;
                loadImage(108, 0);
                if ((y = height + ((loadImage(109, 0).getHeight() - 48) << 1)) < instance.viewHeight) {
                    gapsYLen += 2;
                    extraGapY = true;
                }

                if (gapsX == null) {
                    gapsX = new int[gapsYLen][];

                    int gapIdx = 0;

                    loadImage(107, 0);
                    gapsX[0] = createTiledStrip(0, 128, 107, 1, 1, 0);

                    // Centre the first strip; the others grow downwards from x and upwards from top
                    int top = (instance.viewHeight - gapsX[0][2]) >> 1;
                    int x = top + gapsX[0][2];

                    gapsX[0][1] = top;
                    gapIdx++;

                    if (extraGapY) {
                        int z1 = (instance.viewHeight - y + 1) >> 1;

                        top -= z1;

                        gapIdx++;
                        gapsX[1] = createKeyframe(-16777216, x, z1);

                        // Upper gap
                        gapIdx++;
                        gapsX[2] = createKeyframe(-16777216, top, z1);

                        x += z1;
                    }

                    x -= 48;
                    gapsX[gapIdx] = createTiledStrip(x, 256, 108, 1, 1, 0);

                    int up = top - (gapsX[gapIdx][2] - 48);
                    x += gapsX[gapIdx++][2];

                    gapsX[gapIdx++] = createTiledStrip(up, 256, 109, 1, 1, 0);

                    x -= 49;
                    gapsX[gapIdx] = createTiledStrip(x, 512, 110, 1, 1, 0);

                    up -= gapsX[gapIdx][2] - 49;
                    gapIdx++;
                    gapsX[gapIdx] = createTiledStrip(up, 512, 111, 1, 1, 0);
                }
            }

            if (currentScreen == 3) {
                gapsYLen++;
                int height = y + loadImage(112, 0).getHeight();

                gapsYLen++;
                height += loadImage(113, 0).getHeight() - 17;

                gapsYLen++;
                height += loadImage(114, 0).getHeight();

                gapsYLen++;
                height += loadImage(115, 0).getHeight();

                gapsYLen++;
                height += loadImage(116, 0).getHeight();

                gapsYLen++;
                height += loadImage(117, 0).getHeight();

                gapsYLen++;
                if ((y = height + loadImage(118, 0).getHeight()) < instance.viewHeight) {
                    gapsYLen++;
                    extraGapY = true;
                }

                if (gapsX == null) {
                    gapsX = new int[gapsYLen][];

                    loadImage(112, 0);
                    gapsX[0] = createTiledStrip(0, 0, 112, 1, 1, 0);

                    int x = gapsX[0][2] - 17;

                    loadImage(113, 0);
                    gapsX[1] = createTiledStrip(x, 16, 113, 1, 1, 0);

                    x += gapsX[1][2];

                    loadImage(114, 0);
                    gapsX[2] = createTiledStrip(x, 32, 114, 1, 1, 0);

                    x += gapsX[2][2];

                    loadImage(115, 0);
                    gapsX[3] = createTiledStrip(x, 64, 115, 1, 1, 0);

                    x += gapsX[3][2];

                    loadImage(116, 0);
                    gapsX[4] = createTiledStrip(x, 128, 116, 1, 1, 0);

                    x += gapsX[4][2];

                    loadImage(117, 0);
                    gapsX[5] = createTiledStrip(x, 256, 117, 1, 1, 0);

                    x += gapsX[5][2];

                    loadImage(118, 0);
                    gapsX[6] = createTiledStrip(x, 512, 118, 1, 1, 0);

                    if (extraGapY) {
                        gapsX[7] = createKeyframe(-288969, x + gapsX[6][2], instance.viewHeight - y);
                    }
                }
            }

            if (gapsX != null) {
                layoutCache[currentScreen] = gapsX;
            }

            int firstImageId;

            if ((firstImageId = layoutRules[currentScreen][0]) > -1) {
                loadImages((Image[]) null, firstImageId, 26, layoutRules[currentScreen][1]);
                loadImages((Image[]) null, layoutRules[currentScreen][2], 9, 0);
            }
        }
    }

    /**
     * Frees the images of the current layout.
     */
    public static final void unloadScreen() {
        if (currentScreen != -1) {
            if (currentScreen == 0) {
                freeImage(96, 0);
                freeImage(97, 0);
                freeImage(98, 0);
                freeImage(99, 0);
            }

            if (currentScreen == 1 || currentScreen == 4) {
                int add = 0;
                int addY = 0;

                if (currentScreen == 4) {
                    add = 3;
                    addY = 4;
                }

                freeImage(100, 0);
                freeImage(101, add);
                freeImage(102, addY);
                freeImage(103, addY);
                freeImage(104, addY);
                freeImage(105, addY);
                freeImage(106, addY);
            }

            if (currentScreen == 2) {
                freeImage(107, 0);
                freeImage(110, 0);
                freeImage(111, 0);
                freeImage(108, 0);
                freeImage(109, 0);
            }

            if (currentScreen == 3) {
                freeImage(112, 0);
                freeImage(113, 0);
                freeImage(114, 0);
                freeImage(115, 0);
                freeImage(116, 0);
                freeImage(117, 0);
                freeImage(118, 0);
            }

            int screenId;

            if ((screenId = layoutRules[currentScreen][0]) > -1) {
                int add = layoutRules[currentScreen][1];

                for (int i = 0; i < 26; i++) {
                    freeImage(screenId + i, add);
                }

                int fontAdd = layoutRules[currentScreen][3];
                int fontId = layoutRules[currentScreen][2];

                for (int i = 0; i < 9; i++) {
                    freeImage(fontId + i, fontAdd);
                }
            }

            currentScreen = -1;
        }
    }

    /**
     * Stores a cubic Hermite segment over [x0, x1] from value y0 to y1,
     * with start and end slopes t0 and t1 (10-bit fixed point).
     */
    public static final void initCurve(int[] curve, int startIndex, int x0, int x1
            , int y0, int y1, int t0, int t1) {
        // Set value from x0
        curve[startIndex + 0] = x0;

        // Set value to x1
        curve[startIndex + 1] = x1;

        // The end slopes are scaled by the segment width to become tangent heights for t in [0,
        // 1]. The four stored coefficients form the cubic a·t³ + b·t² + m0·t + y0. Example: y0 0,
        // y1 1024 and flat ends give a = −2048 and b = 3072, and t = 512 evaluates to 512, the
        // midpoint.
        int m0 = t0 * (x1 - x0) >> 10;
        int m1 = t1 * (x1 - x0) >> 10;

        curve[startIndex + 2] = m1 - 2 * y1 + m0 + 2 * y0;

        curve[startIndex + 3] = 3 * y1 - m1 - 2 * m0 - 3 * y0;

        curve[startIndex + 4] = m0;

        curve[startIndex + 5] = y0;
    }

    /**
     * Evaluates the segment at the given offset for x and stores the value in
     * vector[0]; returns false when x lies outside the segment.
     */
    public static final boolean sampleCurve(int[] curve, int offset, int x
            , int[] vector) {
        int start = curve[offset + 0];
        int end = curve[offset + 1];

        if (x >= start && x <= end) {
            int t;
            int t2;
            // t, t² and t³ each keep 10 fractional bits. Both ends are inclusive, so a shared end
            // point is answered by the earlier curve in hitTestCurves.
            int t3 = (t2 = (t = (x - start << 10) / (end - start)) * t >> 10) * t >> 10;

            vector[0] = curve[offset + 2] * t3 >> 10;
            vector[0] += curve[offset + 3] * t2 >> 10;
            vector[0] += curve[offset + 4] * t >> 10;
            vector[0] += curve[offset + 5];

            return true;
        }

        return false;
    }

    /**
     * Returns a new path buffer: a header of 3 numbers (count, min and max X)
     * followed by room for 100 segments of 6 numbers each.
     */
    public static final int[] newPathBuffer() {
        return new int[603];
    }

    /**
     * Clears the path and resets its bounds.
     */
    public static final void resetBounds(int[] curves) {
        curves[0] = 0;
        curves[1] = Integer.MAX_VALUE;
        curves[2] = -2147483647;
    }

    /**
     * Adds a segment to the path and updates its bounds; ignored when the path
     * is full.
     */
    public static final void addCurve(int[] curves, int x0, int x1, int y0
            , int y1, int t0, int t1) {
        int count;

        if ((count = curves[0]) == 100) {
            return;
        }

        // Set the curve parameters
        initCurve(curves, 3 + count * 6, x0, x1, y0, y1, t0, t1);

        // Increment the number of curves
        count++;
        curves[0] = count;

        // Check X
        if (x0 < curves[1]) {
            curves[1] = x0;
        }

        if (x1 < curves[1]) {
            curves[1] = x1;
        }

        if (x0 > curves[2]) {
            curves[2] = x0;
        }

        if (x1 > curves[2]) {
            curves[2] = x1;
        }
    }

    /**
     * Evaluates the first segment of the path that covers x, storing the value
     * in vector[0].
     */
    public static final boolean hitTestCurves(int[] curves, int x, int[] vector) {
        int count = curves[0];
        int offset = 3;

        for (int i = 0; i < count; i++, offset += 6) {
            if (sampleCurve(curves, offset, x, vector)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the soft key commands, placing them according to the
     * JAD_SK_PLACEMENT property.
     */
    public static final void initCommands() {
        commands[0] = new Command("", Command.SCREEN, 1);
        commands[1] = new Command("", Command.SCREEN, 2);

        String str;

        if ((str = ((MIDlet) app).
                getAppProperty("JAD_SK_PLACEMENT")) == null) {
            str = "0";
        }

        if (str.trim().toLowerCase().equals("0")) {
            leftKeyIndex = 1;
            rightKeyIndex = 2;

            canvasWidth = 0;
            canvasHeight = 1;

            fireKeyCode = -6;
            rightKeyCode = -7;
        } else {
            leftKeyIndex = 2;
            rightKeyIndex = 1;

            canvasWidth = 1;
            canvasHeight = 0;

            fireKeyCode = -7;
            rightKeyCode = -6;
        }

        // Commands without text
        commands[9] = new Command("", Command.SCREEN, 1);
        commands[10] = new Command("", Command.SCREEN, 2);

        commands[2] = new Command(getText(12), Command.SCREEN, leftKeyIndex);

        commands[3] = new Command(getText(14), Command.SCREEN, leftKeyIndex);

        commands[4] = new Command(getText(11), Command.SCREEN, leftKeyIndex);

        commands[5] = new Command(getText(18), Command.SCREEN, rightKeyIndex);

        commands[6] = new Command(getText(13), Command.SCREEN, rightKeyIndex);

        commands[7] = new Command(getText(15), Command.SCREEN, rightKeyIndex);

        commands[8] = new Command(getText(16), Command.SCREEN, rightKeyIndex);
    }

    /**
     * Returns the left command, or null when it is the empty one.
     */
    public static final Command getLeftCommand() {
        if (leftCommandId == canvasWidth) {
            return null;
        }

        return commands[leftCommandId];
    }

    /**
     * Returns the right command, or null when it is the empty one.
     */
    public static final Command getRightCommand() {
        if (rightCommandId == canvasHeight) {
            return null;
        }

        return commands[rightCommandId];
    }

    /**
     * Returns the command with the given id.
     */
    public static final Command getCommand(int cmdId) {
        return commands[cmdId];
    }

    /**
     * Removes the left and right commands and falls back to the empty ones.
     */
    public static final void removeCommands() {
        instance.removeCommand(commands[leftCommandId]);
        instance.removeCommand(commands[rightCommandId]);

        leftCommandId = canvasWidth;
        rightCommandId = canvasHeight;
    }

    /**
     * Sets the left and right commands; -1 selects the empty command.
     */
    public static final void setCommands(int leftCmd, int rightCmd) {
        if (leftCommandId != -1 && lastLeftCommandId != leftCmd
                || lastRightCommandId != rightCmd) {
            if (leftCommandId != -1) {
                removeCommands();
            }

            if (leftCmd == -1) {
                leftCmd = canvasWidth;
            }

            if (rightCmd == -1) {
                rightCmd = canvasHeight;
            }

            instance.addCommand(commands[leftCmd]);
            instance.addCommand(commands[rightCmd]);

            leftCommandId = leftCmd;
            rightCommandId = rightCmd;

            lastLeftCommandId = leftCmd;
            lastRightCommandId = rightCmd;
        }
    }

    /**
     * Resets scrolling and scale and computes the view size in world units.
     * When resizeWorld is set the map is drawn at the view's offset.
     */
    public static final void initScale(boolean resizeWorld) {
        drawY = 0;
        drawX = 0;

        if (resizeWorld) {
            drawX = instance.viewX;
            drawY = instance.viewY;
        }

        cameraRow = 0;
        cameraPosition = 0;

        scaleFactorY = 16384;
        scaleFactorX = 16384;

        if (resizeWorld) {
            worldViewWidth = (int) (((long) instance.viewWidth << 20) / scaleFactorX);
            worldViewHeight = (int) (((long) instance.viewHeight << 20) / scaleFactorY);
            return;
        }

        worldViewWidth = (int) (((long) instance.viewWidth + instance.viewX << 20) / scaleFactorX);
        worldViewHeight = (int) (((long) instance.viewHeight + instance.viewY << 20) / scaleFactorY);
    }

    /**
     * Sets the world size that limits scrolling.
     */
    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        fallLimit = height;
    }

    /**
     * Sets the camera position, kept inside the world.
     */
    private static void clampScroll(int dx, int dy) {
        cameraPosition = dx;

        dx = screenWidth - worldViewWidth;
        if (cameraPosition > dx) {
            cameraPosition = dx;
        }

        if (cameraPosition < 0) {
            cameraPosition = 0;
        }

        // Set the y
        cameraRow = dy;

        dy = fallLimit - worldViewHeight;
        if (cameraRow > dy) {
            cameraRow = dy;
        }

        if (cameraRow < 0) {
            cameraRow = 0;
        }
    }

    /**
     * Converts the specified X using the current scale factor.
     */
    public static final int scaleX(int x) {
        return (int) ((long) x * scaleFactorX >> 20);
    }

    public static final int scaleY(int y, int y2) {
        return (int) ((long) y * scaleFactorY >> 20);
    }

    public static final int toViewX(int x) {
        return (int) ((long) (x - cameraPosition) * scaleFactorX >> 20);
    }

    public static final int toViewY(int y, int y2) {
        return (int) ((long) (y - cameraRow) * scaleFactorY >> 20);
    }

    public static final int toScreenX(int x) {
        return drawX + (int) ((long) (x - cameraPosition) * scaleFactorX >> 20);
    }

    public static final int toScreenY(int y, int y2) {
        return drawY + (int) ((long) (y - cameraRow) * scaleFactorY >> 20);
    }

    /**
     * Switches the camera mode, blending from the previous one over the given
     * duration.
     */
    public static final void setCameraMode(int cameraMode, int duration) {
        prevCameraMode = GameCanvas.cameraMode;
        GameCanvas.cameraMode = cameraMode;

        animTime = duration;
        animDuration = duration;
    }

    /**
     * Computes the camera position for the target in the current mode, or in
     * the previous mode when old is set.
     */
    private static void computeCamera(boolean old, int x, int y) {
        long tmplong = 0L, tmplong2 = 0L;

        int cameraMode = GameCanvas.cameraMode;

        if (old) {
            cameraMode = prevCameraMode;
        }

        switch (cameraMode) {
            case -1:
                tmplong = x;
                tmplong2 = y;
                break;

            case 0:
                tmplong = x - (worldViewWidth >> 2);
                tmplong2 = y - (3 * worldViewHeight >> 2);
                break;

            case 1:
                tmplong = x - (worldViewWidth >> 1);
                tmplong2 = y - (3 * worldViewHeight >> 2);
                break;

            case 2:
                tmplong = x - (3 * worldViewWidth >> 2);
                tmplong2 = y - (3 * worldViewHeight >> 2);
                break;

            default:
                break;
        }

        // if not fixed, offset by an eighth of the view width
        if (cameraMode != -1) {
            tmplong += (long) (worldViewWidth >> 3);
        }

        if (old) {
            animX = (int) tmplong;
            animY = (int) tmplong2;
            return;
        }

        GameCanvas.cameraX = (int) tmplong;
        GameCanvas.cameraY = (int) tmplong2;
    }

    /**
     * Updates the camera for the specified target, blending between the
     * previous and the current camera mode.
     */
    public static final void updateCamera(int x, int y) {
        long rx = 0L, ry = 0L;

        if (animTime > 0) {
            computeCamera(true, x, y);

            rx = animX;
            ry = animY;
            if (animTime < animDuration) {
                rx = rx * animTime / animDuration;
                ry = ry * animTime / animDuration;
            }
        }

        if (animDuration == 0 || animTime < animDuration) {
            computeCamera(false, x, y);

            if (animTime == 0) {
                rx = cameraX;
                ry = cameraY;
            } else {
                int remaining = animDuration - animTime;
                rx += (long) (cameraX * remaining / animDuration);
                ry += (long) (cameraY * remaining / animDuration);
            }
        }

        clampScroll((int) rx, (int) ry);
    }

    /**
     * Returns the value of the current section of the keyframe track,
     * interpolated towards the next one when flag 1 is set.
     */
    public static final int evaluateCurve(int[] curve) {
        int i = 5 + 2 * curve[3];
        int tmpval1 = curve[i + 0];

        if ((curve[0] & 1) != 0) {
            int duration = curve[i + 1];
            int range = curve[2] - curve[1];

            if (i < curve.length - 2) {
                i += 2;
            } else {
                i = 5;
            }

            tmpval1 += (curve[i + 0] - tmpval1) * (duration - range) / duration;
        }

        return tmpval1;
    }

    /**
     * Restarts the track at time t and moves to the section containing it.
     */
    public static final void startAnimation(int[] curve, int t) {
        curve[1] = t;
        curve[3] = 0;
        curve[2] = curve[6];
        curve[0] &= ~4;

        // Advance until the section no longer changes
        int lastSection = -1;
        while (curve[3] != lastSection) {
            lastSection = curve[3];
            normalizeCurve(curve);
        }
    }

    /**
     * Advances the track time by the given amount.
     */
    public static final void advanceCurve(int[] curve, int variation) {
        curve[1] += variation;
        normalizeCurve(curve);
    }

    /**
     * Moves to the next section once the current one has ended; at the last
     * section the track loops, or stops and sets flag 4 when flag 2 is set.
     */
    public static final void normalizeCurve(int[] curve) {
        if (curve[1] >= curve[2]) {
            int offset;

            if ((offset = 5 + 2 * curve[3]) < curve.length - 2) {
                curve[3]++;
                offset += 2;
            } else if ((curve[0] & 2) == 0) {
                offset = 5;
                curve[3] = 0;
                curve[1] -= curve[2];
                curve[2] = 0;
            } else {
                curve[0] |= 4;
                curve[2] -= curve[offset + 1];
            }

            curve[2] += curve[offset + 1];
        }
    }

    /**
     * Returns the position shifted back by half of the given size.
     */
    public static final int halfOffset(int halfBitmap, int halfWidth) {
        return halfBitmap - (halfWidth >> 1);
    }
}
