package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: shared tables and state, the screen layout and the painting of the layered screen.
public final class GameCanvas extends Canvas {

	public int scrollX;
	public int scrollY;
	public int cameraX2;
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
	public int pressedKey = 0;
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
	private int[] keyBuffer = new int[15];
	private int keyBufferCount;
	private int panelX;
	private int panelY;
	private int panelStyle;
	private String[] messageLines;
	private String[] messageTitles;
	private int messageX;
	private int messageY;
	public boolean dirty;
	private boolean messageVisible;
	private int messageWidth;
	private int messageScroll;
	private int messageLineCount;
	private int boxHeight;
	private int boxWidth;
	private int boxY;
	public int boxX;
	public int boxAreaWidth;
	public int titleHeight;
	public int boxTextWidth;
	public int boxStyle;
	public int timer;
	public Image backgroundImage = null;
	public int pageIndex;
	private static Random random;
	public static final byte[] sqrtTable;
	public static final String[] fileExtensions;
	private static Object[][] resourceEntries;
	private static int[] resourceOffsets;
	private static byte[] resourceBuffer;
	private static int[][] resourceIndex;
	private static byte[][] resourceData;
	private static InputStream resourceStream;
	private static DataInputStream resourceDataStream;
	private static int resourceMode;
	private static int resourceCount;
	private static boolean resourcesEnabled;
	private static int[] resourceSizes;
	private static int resourcePosition;
	private static Object resourceLock;
	private static boolean resourceBusy;
	private static GameMIDletIce2 resourceMidlet;
	private static Class resourceClass;
	public static GameMIDletIce2 midletInstance;
	public static int soundCurrent;
	public static int soundNext;
	public static int soundLoops;
	public static int soundVolume;
	public static int[] soundIds;
	public static int[] soundLengths;
	public static boolean[] soundLoaded;
	public static Image[] cachedImages;
	public static int[] cachedImageIds;
	public static String[] cachedImageNames;
	public static int cachedImageCount;
	public static int[][][] frameTables;
	public static int[][] frameData;
	public static int[] frameOffsets;
	public static int[] frameWidths;
	public static int[] frameHeights;
	public static Font defaultFont;
	public static int fontColor;
	public static String textBuffer;
	public static String lastText;
	public static String pendingText;
	public static int textLength;
	public static String[] textSlot;
	private static boolean textLoaded;
	private static Hashtable textTable;
	private static int[] textOffsets;
	public static final int[] fontMetrics;
	public static final byte[] charClasses;
	public static int[] pathBuffer;
	public static final int[] pathResult;
	public static int speedLimit;
	public static int speedLimitTwoThirds;
	public static int speedLimitHalf;
	public static int negativeSpeedLimit;
	public static int negativeSpeedLimitTwoThirds;
	public static final int[] gridOffsetsX;
	public static final int[] gridOffsetsY;
	public static int[][][] layerMaps;
	public static final int[] layerSizes;
	public static boolean mapLoaded;
	public static int[] mapTiles;
	public static int[] mapFlags;
	public static int mapWidth;
	public static int[][] mapRows;
	public static int[] clipBounds;
	public static final Entity[] entities;
	public static int entityCount;
	public static final Entity[] activeEntities;
	public static int activeEntityCount;
	public static long frameTime;
	public static long lastFrameTime;
	public static long elapsedTime;
	private static long[] itemMasks;
	public static final long[] comboMasks;
	public static final long comboMaskAll;
	public static int[] entityX;
	public static int[] entityY;
	public static int[] entityVelX;
	public static int[] entityVelY;
	public static int[] entityState;
	public static int[] entityTimer;
	public static int[] entityType;
	public static int[] entityFlags;
	public static int[] entityHealth;
	public static int[] entityFrame;
	public static int[] entityAnim;
	public static int[] entityDir;
	public static int[] entityWidth;
	public static int[] entityHeight;
	public static int[] entityTarget;
	public static int[] entityValue;
	public static int[] entityLayer;
	public static int[] entitySpeed;
	public static int[] entityOwner;
	public static int[] entityGroup;
	public static int[] entityLink;
	public static GameCanvas instance;
	public static GameMIDletIce2 gameMidlet;
	public static Entity player;
	public static int score;
	public static int lives;
	public static int levelIndex;
	public static int stageIndex;
	public static int bonus;
	public static int combo;
	public static int multiplier;
	public static boolean gameOver;
	public static int targetX;
	public static int targetY;
	public static boolean targetSet;
	public static int hudX;
	public static int hudY;
	public static int hudValue;
	public static boolean hudVisible;
	public static Entity focusEntity;
	public static int selectedItem;
	public static int scrollOffset;
	public static int menuX;
	public static int menuY;
	public static int menuWidth;
	public static int menuHeight;
	public static int stateStep;
	public static boolean stateChanged;
	public static boolean stateLocked;
	public static int nextState;
	public static int stateTimer;
	public static int pendingState;
	public static int stateCounter;
	public static long pauseTime;
	public static boolean gamePaused;
	public static int effectX;
	public static int effectY;
	public static int effectFrame;
	public static int effectTimer;
	public static boolean effectActive;
	public static int dirtyMask;
	public static int fadeFrom;
	public static int fadeTo;
	public static int pendingSound;
	public static int currentTime;
	public static int bestTime;
	public static int[] highScores;
	public static int bonusCount;
	public static int bonusTotal;
	public static int bonusTimer;
	public static int bonusIndex;
	public static final int[][] shopItems;
	public static int shopSelection;
	public static String[] messageText;
	public static String[] menuNames;
	public static String titleText;
	public static String[] buttonTexts;
	public static String[] levelNames;
	public static String[] hintLabels;
	public static String[] keyNames;
	public static int[] menuLinks;
	public static String[] optionInfo;
	public static String[] creditInfo;
	public static String[] scoreInfo;
	public static String[] gameMenuTexts;
	public static String[] highScoreNames;
	private static int[][] fontStyles;
	private static int fontCount;
	private static Font[] fonts;
	private static int fontStyleCount;
	private static int selectedFont;
	private static Graphics fontGraphics;
	private static int fontAnchor;
	private static final int[] menuLayout;
	public static final int[][] layoutRules;
	public static final int[][][] layoutCache;
	public static int currentScreen;
	public static int canvasWidth;
	public static int canvasHeight;
	public static int leftKeyIndex;
	public static int rightKeyIndex;
	public static int softKeyWidth;
	public static int softKeyHeight;
	private static int leftCommandId;
	private static int rightCommandId;
	private static int lastSoftKeyWidth;
	private static int lastSoftKeyHeight;
	private static Command[] commands;
	public static int cameraMode;
	public static int animTime;
	public static int animDuration;
	public static int animStartX;
	public static int animStartY;
	public static int animEndX;
	public static int cameraSpeed;
	public static int animEndY;
	public static int cameraX;
	public static int cameraY;
	public static int focusX;
	public static int focusY;
	public static int scaleX;
	public static int scaleY;
	public static int worldViewWidth;
	public static int worldViewHeight;
	public static int drawX;
	public static int drawY;
	public static final int[] idleSequence;
	public static final int[] walkSequence;
	public static final int[] jumpSequence;
	public static final int[] fallSequence;
	public static final int[] landSequence;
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
		sqrtTable = new byte[]{0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76,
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
		fileExtensions = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp",
				".ott"};
		resourceIndex = null;
		resourceData = null;
		resourceMode = 2;
		resourceCount = 0;
		resourcesEnabled = true;
		resourcePosition = 0;
		resourceLock = new Object();
		resourceBusy = false;
		(new byte[1])[0] = 0;
		soundIds = new int[10];
		soundLengths = new int[10];
		soundLoaded = new boolean[10];
		cachedImages = new Image[20];
		cachedImageIds = new int[20];
		cachedImageNames = new String[20];
		defaultFont = Font.getDefaultFont();
		textSlot = new String[1];
		textLoaded = false;
		textTable = null;
		fontMetrics = new int[]{0, 156, 8, 0, 0, 50, 6, 0, 0, 0, 0, 0, 0};
		charClasses = new byte[]{0, 2, 2, 2, 2, 34, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 2, 2, 2, 2, 34, 34, 34, 34, 34, 34, 34, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 68,
				68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
				68, 68, 68, 68, 68, 68, 6, 6, 6, 68, 0, 6, 6, 6, 6, 6, 6, 6, 0, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
				64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 2, 0, 68, 68, 68, 68, 68};
		pathBuffer = newPathBuffer();
		pathResult = new int[1];
		speedLimit = 19200;
		speedLimitTwoThirds = speedLimit * 2 / 3;
		speedLimitHalf = speedLimit >> 1;
		negativeSpeedLimit = -speedLimit;
		negativeSpeedLimitTwoThirds = negativeSpeedLimit * 2 / 3;
		gridOffsetsX = new int[9];
		gridOffsetsY = new int[9];
		layerMaps = new int[2][][];
		layerSizes = new int[2];
		mapLoaded = false;
		mapTiles = null;
		mapFlags = null;
		mapRows = null;
		clipBounds = new int[2];
		entities = new Entity[280];
		activeEntities = new Entity[100];
		new Object();
		itemMasks = new long[]{-1L, 1L, 2L, -1L, -1L, 4L, 8L, -1L, 16L, 32L, 64L, 128L, 256L, -1L, -1L, -1L, -1L, -1L, -1L,
				-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, 512L, -1L, -1L, -1L,
				-1L, -1L, -1L, 1024L, -1L, -1L, -1L, -1L, -1L, 2048L, 4096L, 8192L, 16384L, 32768L, 65536L, 131072L,
				262144L, 524288L, 1048576L, -1L, -1L};
		comboMasks = new long[]{8193L, 524296L, 32770L, 131076L, 65552L};
		comboMaskAll = comboMasks[0] | comboMasks[1] | comboMasks[2] | comboMasks[3];
		entityX = null;
		entityY = null;
		entityVelX = null;
		entityVelY = null;
		entityState = null;
		entityTimer = null;
		entityType = null;
		entityFlags = null;
		entityHealth = null;
		entityFrame = null;
		entityAnim = null;
		entityDir = null;
		entityWidth = null;
		entityHeight = null;
		entityTarget = null;
		entityValue = null;
		entityLayer = null;
		entitySpeed = null;
		entityOwner = null;
		entityGroup = null;
		entityLink = null;
		player = null;
		score = 0;
		lives = 3;
		levelIndex = 0;
		bonus = 0;
		gameOver = false;
		focusEntity = null;
		selectedItem = -1;
		scrollOffset = 0;
		stateStep = 1;
		stateChanged = false;
		stateLocked = false;
		nextState = -1;
		stateCounter = 0;
		gamePaused = false;
		effectX = 0;
		effectY = 0;
		effectFrame = 0;
		effectTimer = 0;
		effectActive = false;
		bestTime = 987654321;
		highScores = null;
		bonusCount = 0;
		bonusTotal = 0;
		bonusTimer = 0;
		bonusIndex = 0;
		shopItems = new int[][]{{0, 0, 60, 0}, {0, 1, 60, 0}, {2, 3, 55, 0}, {1, 9, 120, 1}, {2, 10, 120, 0}, {2, 12, 50, 0},
				{0, 2, 90, 0}, {0, 14, 50, 0}, {0, 4, 115, 1}, {2, 5, 115, 0}, {0, 16, 50, 0}, {0, 13, 50, 0},
				{0, 6, 60, 0}, {1, 7, 70, 0}, {1, 8, 65, 0}, {1, 11, 50, 0}, {3, 17, 125, 1}, {1, 18, 125, 0},
				{0, 15, 45, 0}, {1, 19, 85, 1}, {0, 20, 85, 0}, {0, 21, 150, 1}, {2, 22, 150, 1}, {1, 23, 150, 0}};
		shopSelection = 0;
		messageText = new String[1];
		fontStyles = null;
		fontCount = 0;
		fonts = null;
		fontStyleCount = 0;
		menuLayout = new int[]{0, 1, 2, 3, 4};
		layoutRules = new int[][]{{42, 0, 6, 0}, {42, 2, 15, 0}, {69, 1, 24, 0}, {69, 0, 33, 0}, {-1, 0, -1, 0}};
		layoutCache = new int[][][]{null, null, null, null, null};
		currentScreen = -1;
		leftCommandId = -1;
		rightCommandId = -1;
		lastSoftKeyWidth = softKeyWidth;
		lastSoftKeyHeight = softKeyHeight;
		commands = new Command[11];
		idleSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		walkSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		jumpSequence = new int[]{2, 0, 0, 0, 0, 0, 0, 1, 512000, 2, 512000};
		fallSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400, 2, 102400, 3, 102400};
		landSequence = new int[]{0, 0, 0, 0, 0, 0, 102400, 1, 102400};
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
		messageScroll = 0;
		iconImage = null;
		headerLines = new String[2];
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth2 = getWidth();
		screenHeight = getHeight();
		initLayout();
	}

	public final void initState()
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
		cameraX2 = 0;
		viewHeight = screenHeight - cameraX2 - viewY;
		viewX = 0;
		viewWidth = screenWidth2;
	}

	public final void initColors(boolean reset)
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
			gameMidlet.startThread();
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
					renderScreen(graphics);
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
				bottomY -= boxHeight + boxY;
				break;

			case 8: /* '\b' */
				bottomY -= boxHeight + boxY >> 1;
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

}
