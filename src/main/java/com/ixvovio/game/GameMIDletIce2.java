/*
 * Runs a game as a MIDlet. On first start, startApp builds the GameCanvas, reads JAD properties,
 * loads the language strings and the saved config, shows a loading screen (state 4) and starts one
 * worker thread. run() is the frame loop: it measures a clamped frame delta, sends soft-key bits
 * to handleInput, advances the screen state that is showing, ticks the canvas and repaints.
 * changeState builds a list or message on the shared canvas, sets the soft commands and records
 * returnState, while handleInput turns a key bit plus the selected row into the next state. Option
 * flags and level progress persist in a "config" record through saveConfig and loadConfig.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

public class GameMIDletIce2
extends MIDlet
implements CommandListener, Runnable
{
    /**
     * Stays true until the first time saveConfig fails on leaving the options screen; that failure
     * shows state 55 once, and later failures go straight back.
     */
    public boolean saveWarningPending = true;
    /**
     * Reset and then set by readAppProperties from the ENABLE-CHEATS application property.
     */
    public static boolean cheatsEnabled = false;
    /**
     * Set by pauseApp and cleared by startApp; finishLoad waits in 50 ms sleeps for as long as it
     * is true.
     */
    public boolean paused = false;
    /**
     * Counts frames in run(); at 4 it forces System.gc() and starts again from 0.
     */
    private int frameCounter = 0;
    /**
     * progress and progressMax give the loading bar its ratio; paintProgress draws no fill when
     * progressMax is 0 or less.
     */
    public int progress = 0;
    public int progressMax = 1;
    /**
     * Milliseconds spent on the loading screen, added up by updateTime; initGame runs once the
     * total passes 500.
     */
    public int elapsedTime = 0;
    /**
     * 0 until initGame has run, then 1, so initGame runs only once.
     */
    public int loadStage = 0;
    public static final int[] actionCodes = new int[]{131073, 131074, -1, 131075, -1, -1, 131074, 131077, 131078, -1, -1, -1, -1, 131079};
    /**
     * -1 means no frame has been timed yet, which makes the first delta in run() equal -1.
     */
    public long lastFrameTime = -1L;
    public long frameTime = -1L;
    /**
     * Null whenever no loop thread is running; run() clears it on exit, so the next startThread
     * creates a new thread.
     */
    public Thread gameThread = null;
    /**
     * Set by startThread and cleared at the top of each frame; run() goes on to another frame only
     * if something during the frame asked for one again.
     */
    public boolean loopRequested = false;
    /**
     * From JAD_SERVER after trimming, or "stage" when that property is absent.
     */
    public String serverName;
    /**
     * When true, updateState returns at once and neither advances stateTime nor requests another
     * frame.
     */
    public boolean updatesPaused = false;
    public int stateTime = 0;
    public int pendingAction = -1;
    /**
     * loadLevelData clears it; once setDirty or requestRedraw sets it again, updateState leaves
     * intro sub-state 0 for the main menu.
     */
    public boolean dirty = true;
    /**
     * -1 until loadLevelData reads a scene, then 0; 3 makes updateState build the main menu.
     */
    public int subState = -1;
    /**
     * Scroll time in milliseconds; paintScroll and updateScroll turn it into pixels with >> 6,
     * that is one pixel per 64 ms.
     */
    public int scrollOffset = 0;
    /**
     * True selects text that scrolls up with faded edges; false selects a centred block that fades
     * in and out over 5000 ms.
     */
    public boolean fadeEnabled = false;
    public boolean scrollFinished = false;
    public String[] scrollLines = null;
    /**
     * Font index returned by GameCanvas.addFont in startApp and used for all scroll text.
     */
    public int textFont = -1;
    /**
     * While true, startApp does not switch to the loading screen on first start.
     */
    public boolean blocked = false;
    private Display display;
    /**
     * startApp sets this to the same object as gameCanvas; changeState builds every list and
     * message on it.
     */
    private GameCanvas currentScreen;
    public GameCanvas gameCanvas;
    /**
     * Volatile so that the wait loops in updateTime and initMenuOptions see the false written by
     * finishLoad.
     */
    private volatile boolean loading = true;
    /**
     * Body text for state 34, set by showTextInput and cleared once changeState has used it.
     */
    private String pendingMessage;
    /**
     * Target states for the rows of help menu 301; element 0 is also the base that changeState
     * subtracts to index GameCanvas.helpLabels.
     */
    private static final int[] subMenuIds;
    /**
     * -1 before the first screen; handleInput ignores input while it is -1 or 0.
     */
    public int screenState = -1;
    /**
     * State to go back to; changeState stores the previous screenState here whenever the state
     * really changes, and a few states overwrite it.
     */
    private int returnState;
    /**
     * One flag per option row; flag 0 also drives SoundPlayer.setEnabled.
     */
    public int[] optionFlags = new int[]{1};
    /**
     * Copy of optionFlags taken on entering options from states 3, 24 or 25, restored when options
     * are left with the back key.
     */
    public int[] savedOptionFlags = new int[this.optionFlags.length];
    /**
     * One value per level, -1 for a level not yet reached; loadConfig allocates it on first use.
     */
    public int[] levelProgress = null;
    /**
     * Level that state 58 shows; key bits 2 and 4 move it, and a fresh game starts from it.
     */
    public int levelCursor = 0;
    /**
     * Stack of cursor rows: going forward pushes the current row and then 0, changeState pops the
     * top entry as the new screen's cursor, and the row left below is popped on return.
     */
    private byte[] inputHistory = new byte[16];
    private byte inputHistoryLength = 0;
    /**
     * True until startApp has shown the loading screen once.
     */
    private static boolean firstStart;
    /**
     * Text shown by states 1, 32 and 33; showMessage stores "" instead of null.
     */
    public String messageText;
    /**
     * Becomes true the first time changeState moves to any state other than 8.
     */
    public static boolean gameStarted;

    /**
     * Called once from updateTime after 500 ms on the loading screen; the pools are set up before
     * the worker starts.
     */
    public final void initGame() {
        GameCanvas.initPools((GameMIDletIce2)this);
        GameCanvas.startWorker();
    }

    public final void setProgress(int value, int max) {
        this.progress = value;
        this.progressMax = max;
    }

    /**
     * Runs each frame while screenState is 4. A delta under 1 (the -1 of the first frame) only
     * asks for another frame. With 100 ms frames elapsedTime reaches 600 on the sixth call and
     * initGame runs. While loading is still true the frame thread sleeps 100 ms, which slows the
     * loop down; once finishLoad clears it, the canvas is activated every frame. Either way
     * another frame is requested, so the loading screen keeps running.
     */
    public final void updateTime(int delta) {
        if (delta < 1) {
            this.startThread();
            return;
        }
        this.elapsedTime += delta;
        if (this.loadStage == 0 && this.elapsedTime > 500) {
            this.initGame();
            this.loadStage = 1;
        }
        if (!this.loading) {
            this.gameCanvas.activate();
        } else {
            try {
                Thread.sleep(100L);
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        this.startThread();
    }

    /**
     * Clears the screen to opaque black, then draws a bar at 7/8 of the height, 1/16 of the height
     * tall. The fill width is a 10-bit fixed-point ratio: with progress 3 of 4, width = 3072/4 =
     * 768, and on a 240 pixel screen the fill is (230 * 768) >> 10 = 172 pixels. The label is
     * anchored HCENTER|BOTTOM (33) just above the bar.
     */
    public final void paintProgress(Graphics g) {
        g.setClip(0, 0, this.gameCanvas.screenWidth2, this.gameCanvas.screenHeight);
        g.setColor(-16777216);
        g.fillRect(0, 0, this.gameCanvas.screenWidth2, this.gameCanvas.screenHeight);
        if (this.loading) {
            int width = 0;
            if (this.progressMax > 0) {
                width = (this.progress << 10) / this.progressMax;
            }
            GameCanvas.selectFont((int)this.gameCanvas.fontIndex);
            g.setColor(-6888479);
            g.fillRect(5, this.gameCanvas.screenHeight * 7 >> 3, (this.gameCanvas.screenWidth2 - 10) * width >> 10, this.gameCanvas.screenHeight >> 4);
            g.drawString(GameCanvas.getText((int)7), this.gameCanvas.screenWidth2 >> 1, (this.gameCanvas.screenHeight * 7 >> 3) - 3, 33);
            g.setColor(-10520610);
            g.drawRect(5, this.gameCanvas.screenHeight * 7 >> 3, this.gameCanvas.screenWidth2 - 11, (this.gameCanvas.screenHeight >> 4) - 1);
        }
    }

    /**
     * Code 0 ends loading: waiting loops are released, the canvas is marked dirty and sprite
     * definitions are loaded. Any other code picks an error string (codes 3 and 4 share one) and
     * shows it in state 33, whose back key destroys the app. An exception shows the generic string
     * 84 instead. In every case the method then waits until the MIDlet is not paused and calls
     * gameMIDletStop, discarding any Throwable.
     */
    public final void finishLoad(int code, String message) {
        try {
            if (code == 0) {
                this.loading = false;
                this.gameCanvas.setDirty(true);
                GameCanvas.loadSpriteDefs();
            } else {
                String msg;
                switch (code) {
                    case 1: {
                        msg = GameCanvas.getText((int)90);
                        break;
                    }
                    case 2: {
                        msg = GameCanvas.getText((int)88);
                        break;
                    }
                    case 3: 
                    case 4: {
                        msg = GameCanvas.getText((int)87);
                        break;
                    }
                    default: {
                        msg = GameCanvas.getText((int)84);
                    }
                }
                this.showMessage(33, msg);
            }
        }
        catch (Exception exception) {
            this.showMessage(33, GameCanvas.getText((int)84));
        }
        while (this.paused) {
            System.out.println("Dummy");
            try {
                Thread.sleep(50L);
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        try {
            this.gameCanvas.gameMIDletStop();
        }
        catch (Throwable t) {
            // empty catch block
        }
    }

    public static final void readAppProperties() {
        // The ids are only parsed, so a malformed value throws here
        String carrierId = GameMIDletIce2.getTrimmedProperty("SWP-Carrier-Id");
        if (carrierId != null) {
            Integer.parseInt(carrierId);
        }
        String deviceId = GameMIDletIce2.getTrimmedProperty("SWP-Device-Id");
        if (deviceId != null) {
            Integer.parseInt(deviceId);
        }
        // Cleared first so that the flag is on only when the trimmed value is exactly "true";
        // "TRUE" or "1" leave it off.
        cheatsEnabled = false;
        String enable = GameMIDletIce2.getTrimmedProperty("ENABLE-CHEATS");
        if (enable != null && enable.equals("true")) {
            cheatsEnabled = true;
        }
    }

    /**
     * Reads through GameCanvas.app, which startApp assigns before readAppProperties calls this.
     * Returns null for an absent key and the trimmed value otherwise.
     */
    public static final String getTrimmedProperty(String key) {
        String value;
        if (!((value = GameCanvas.app.getAppProperty(key)) != null)) {
            return null;
        }
        return value.trim();
    }

    /**
     * The flag is set before the thread check, so a running loop that has not yet tested
     * loopRequested picks up the request. A new thread is made only when gameThread is null.
     */
    public final void startThread() {
        if (!this.loopRequested) {
            this.loopRequested = true;
            if (this.gameThread == null) {
                this.gameThread = new Thread(this);
                this.gameThread.start();
            }
        }
    }

    /**
     * Frame loop. Each pass handles input, advances the active screen, ticks the canvas and
     * paints, then ends unless some code in that frame called startThread again.
     */
    public final void run() {
        while (this.loopRequested) {
            try {
                // Cleared before any work so that a startThread call made during this frame
                // schedules exactly one more frame.
                this.loopRequested = false;
                this.lastFrameTime = this.frameTime;
                this.frameTime = System.currentTimeMillis();
                // -1 on the very first frame; updateTime, updateState and updateScroll treat a
                // negative delta as "just request the next frame".
                int delta = this.lastFrameTime < 0L ? -1 : (int)(this.frameTime - this.lastFrameTime);
                // A frame that starts in the same millisecond as the last one sleeps in 1 ms
                // steps, so every frame after the first has a delta of at least 1.
                while (delta == 0) {
                    try {
                        Thread.sleep(1L);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    this.frameTime = System.currentTimeMillis();
                    delta = (int)(this.frameTime - this.lastFrameTime);
                }
                GameCanvas.saveKeyState();
                // Caps long gaps, e.g. a 3000 ms stall after a pause counts as 500, so timers and
                // animations do not jump.
                if (delta > 500) {
                    delta = 500;
                }
                // The right-command bit is checked before the left one, so only one is handled if
                // both are set; without either, a dirty canvas handles the raw keys itself and
                // keysPressed is cleared.
                if ((GameCanvas.keysPressed & 4194304L) != 0L) {
                    this.handleInput(4194304L);
                } else if ((GameCanvas.keysPressed & 2097152L) != 0L) {
                    this.handleInput(2097152L);
                } else if (this.gameCanvas.dirty) {
                    this.gameCanvas.handleInput(GameCanvas.keysPressed);
                    GameCanvas.keysPressed = 0L;
                }
                switch (this.screenState) {
                    case 8: {
                        this.updateState(delta);
                        break;
                    }
                    // When the scroll ends it is handled as a left-command press, which in state
                    // 201 destroys the app.
                    case 201: {
                        this.updateScroll(delta);
                        if (this.scrollFinished) {
                            this.handleInput(2097152L);
                            break;
                        }
                        break;
                    }
                }
                this.gameCanvas.updateFrame(delta);
                // updateTime runs after the canvas frame, so the loading screen gets its time only
                // after the canvas has ticked.
                if (this.screenState == 4) {
                    this.updateTime(delta);
                }
                if (++this.frameCounter == 4) {
                    System.gc();
                    this.frameCounter = 0;
                }
                // GameCanvas.nextState is -1 when no game is running; otherwise the game itself is
                // advanced by the frame delta.
                if (GameCanvas.nextState != -1) {
                    GameCanvas.update(delta);
                }
                // serviceRepaints makes the paint finish before the next frame starts.
                this.gameCanvas.repaint();
                this.gameCanvas.serviceRepaints();
            }
            catch (Throwable throwable) {
                // empty catch block
            }
            // Re-requested: yield and run another frame. Not re-requested: clear gameThread so
            // that the next startThread makes a new thread.
            if (this.loopRequested) {
                Thread.yield();
                continue;
            }
            this.gameThread = null;
        }
    }

    /**
     * Only states 4, 8 and 201 draw through this method; other states draw nothing here.
     */
    public final void paintState(Graphics g) {
        switch (this.screenState) {
            case 4: {
                this.paintProgress(g);
                break;
            }
            case 8: {
                this.paintIntro(g);
                break;
            }
            case 201: {
                this.paintScroll(g);
                break;
            }
        }
    }

    /**
     * The argument is not read; dirty is set to true either way.
     */
    public final void setDirty(boolean pending) {
        this.dirty = true;
    }

    public final void requestRedraw() {
        this.dirty = true;
    }

    /**
     * Key code -1 picks action 131073 and -2 picks 131074; any non-negative pendingAction is then
     * passed to notifyDevice, which plays it through SoundPlayer.
     */
    public final void handleKeyAction(Graphics g, int keyCode, int count, int[] keys, int[] xs, int ys) {
        switch (keyCode) {
            case -1: {
                this.pendingAction = 131073;
                break;
            }
            case -2: {
                this.pendingAction = 131074;
            }
        }
        if (this.pendingAction > -1) {
            this.notifyDevice(this.pendingAction, 0);
        }
    }

    /**
     * Maps a frame number to an image id: below 10 it is frameIndex + 151 (frame 1 gives 152),
     * otherwise frameIndex - 159 (frame 160 gives 1).
     */
    public final Image getFrameImage(int frameIndex) {
        int imageId = 0;
        imageId = frameIndex < 10 ? frameIndex + 152 - 1 : frameIndex + 1 - 160;
        return GameCanvas.loadImage(imageId, 0);
    }

    /**
     * Uses the same mapping as getFrameImage but frees that image instead of loading it.
     */
    public final void showFrame(int frameIndex) {
        int imageId = 0;
        imageId = frameIndex < 10 ? frameIndex + 152 - 1 : frameIndex + 1 - 160;
        GameCanvas.freeImage((int)imageId, (int)0);
    }

    /**
     * Local text index 0 maps to string 67, index 1 to 68, and so on.
     */
    public final String getText(int index) {
        return GameCanvas.getText((int)(index + 67 - 0));
    }

    public final String[] splitText(String text, int maxWidth, Font font) {
        return null;
    }

    /**
     * Called by changeState(8). dirty is cleared before the scene loads so that updateState stays
     * in sub-state 0 until someone sets it again. If reading the scene throws, subState keeps its
     * old value and the stream is not closed; stateTime is reset either way.
     */
    public final void loadLevelData() {
        GameCanvas.loadImage(1, 0);
        try {
            this.dirty = false;
            DataInputStream is = GameCanvas.getResourceStream((int)5, (int)49);
            GameCanvas.loadScene((DataInputStream)is, (GameMIDletIce2)this, (int)this.gameCanvas.screenWidth2, (int)this.gameCanvas.screenHeight);
            this.subState = 0;
            is.close();
        }
        catch (Throwable e) {
            // empty catch block
        }
        this.stateTime = 0;
    }

    /**
     * Drives the intro scene in state 8. In sub-state 0 it advances game time; once dirty is set,
     * it moves to sub-state 3 and builds the main menu through initMenuOptions, whose changeState
     * requests the next frame. Otherwise it requests the next frame itself.
     */
    public final void updateState(int delta) {
        if (delta < 0) {
            this.startThread();
            return;
        }
        if (this.updatesPaused) {
            return;
        }
        this.stateTime += delta;
        long auxState = 0L;
        int auxTimer = 0;
        switch (this.subState) {
            case 0: {
                GameCanvas.advanceTime(delta);
                if (this.dirty) {
                    this.subState = 3;
                    break;
                }
                break;
            }
        }
        if (this.subState == 3) {
            this.initMenuOptions();
        } else {
            this.startThread();
        }
    }

    /**
     * Clears to opaque black and, in sub-state 0, draws the scene that loadLevelData loaded.
     */
    public final void paintIntro(Graphics g) {
        int midX = 0;
        int midY = 0;
        int textTop = 0;
        int textHeight = 0;
        g.setColor(-16777216);
        g.fillRect(0, 0, this.gameCanvas.screenWidth2, this.gameCanvas.screenHeight);
        int fadeStart = 0;
        String message = null;
        switch (this.subState) {
            case 0: {
                GameCanvas.drawScene((Graphics)g);
                break;
            }
        }
    }

    /**
     * Draws each cached strip of the current GameCanvas screen; no cache means nothing is drawn.
     */
    public final void paintSprites(Graphics g) {
        int[][] cache;
        if ((cache = GameCanvas.layoutCache[GameCanvas.currentScreen]) != null) {
            for (int i = 0; i < cache.length; ++i) {
                GameCanvas.drawStrip((int[])cache[i], (Graphics)g);
            }
        }
    }

    /**
     * Called by changeState(201); resetting the offset and the finished flag starts the text again
     * from its first position.
     */
    public final void setScrollText(String[] lines, boolean fade) {
        this.scrollLines = lines;
        this.fadeEnabled = fade;
        this.scrollOffset = 0;
        this.scrollFinished = false;
    }

    /**
     * Adds the delta to scrollOffset. In scroll mode the text starts at the screen bottom and is
     * finished once its top has gone above the screen by the whole block height: on a 320 pixel
     * screen with 10 lines of 16 pixels, offset >> 6 must pass 480, so the scroll ends after about
     * 30.8 seconds. The static mode finishes after 5000 ms and resets the offset. Frames are
     * requested only until the scroll is finished.
     */
    public final void updateScroll(int delta) {
        if (delta < 0) {
            this.startThread();
            return;
        }
        this.scrollOffset += delta;
        if (this.fadeEnabled) {
            int totalHeight;
            int currentY;
            if ((currentY = -(totalHeight = this.gameCanvas.screenHeight - (this.scrollOffset >> 6))) > this.scrollLines.length * GameCanvas.getFontHeight((int)this.textFont)) {
                this.scrollFinished = true;
            }
        } else if (this.scrollOffset > 5000) {
            this.scrollFinished = true;
            this.scrollOffset = 0;
        }
        this.gameCanvas.paused = true;
        if (!this.scrollFinished) {
            this.startThread();
        }
    }

    /**
     * In scroll mode the text top is screenHeight - offset/64, drawn in white. In static mode the
     * block is centred vertically and its brightness ramps up over the first 1000 ms, holds, and
     * ramps down from 4000 to 5000 ms; at offset 4500 alpha is 500, giving blend 127 of 255
     * between black and white.
     */
    public final void paintScroll(Graphics g) {
        int textY = this.gameCanvas.screenHeight - (this.scrollOffset >> 6);
        int textColor = -1;
        if (!this.fadeEnabled) {
            int alpha;
            if ((alpha = this.scrollOffset) > 4000) {
                alpha = 5000 - alpha;
            }
            if (alpha > 1000) {
                alpha = 1000;
            }
            textY = this.scrollLines.length * GameCanvas.getFontHeight((int)this.textFont);
            textY = this.gameCanvas.screenHeight - textY >> 1;
            textColor = GameMIDletIce2.blendColor((int)-16777216, (int)-1, (int)(alpha * 255 / 1000), (int)255);
        }
        this.drawTextLines(g, this.scrollLines, textY, textColor, this.fadeEnabled);
    }

    /**
     * Moves each RGB channel from r1 toward r2 by pos/total and adds the result to r1, so r1's
     * alpha byte is kept. Example: black 0xFF000000 to white at 127/255 gives 127 per channel,
     * 0xFF7F7F7F. Channel differences can be negative and divide toward zero.
     */
    public static final int blendColor(int r1, int r2, int pos, int total) {
        return ((((0xFF0000 & r2) >> 16) - ((0xFF0000 & r1) >> 16)) * pos / total << 16)
                + ((((0xFF00 & r2) >> 8) - ((0xFF00 & r1) >> 8)) * pos / total << 8)
                + ((0xFF & r2) - (0xFF & r1)) * pos / total
                + r1;
    }

    /**
     * Draws the lines one font height apart, centred on the screen width with anchor 17
     * (HCENTER|TOP). With fade, lines in the top or bottom quarter are blended from black toward
     * color according to how far into that band they are. On a 320 pixel screen (band 80) a 16
     * pixel line at y = 20 gets 255 * 36 / 80 = 114. The font colour is changed only when the
     * computed alpha differs from the previous line's.
     */
    public final void drawTextLines(Graphics g, String[] lines, int startY, int color, boolean fade) {
        int fontHeight = GameCanvas.getFontHeight((int)this.textFont);
        GameCanvas.selectFont((int)this.textFont);
        if (!fade) {
            GameCanvas.setFontColor((int)this.textFont, (int)color);
        } else {
            GameCanvas.setFontColor((int)this.textFont, (int)-16777216);
        }
        int alpha = 0;
        int fadeBand = this.gameCanvas.screenHeight >> 2;
        int bottomY = this.gameCanvas.screenHeight - fadeBand;
        for (int i = 0; i < lines.length; ++i) {
            int maxAlpha;
            if (fade) {
                if (startY + fontHeight < fadeBand) {
                    maxAlpha = 255 * (startY + fontHeight) / fadeBand;
                } else if (startY > bottomY) {
                    maxAlpha = 255 * (this.gameCanvas.screenHeight - startY) / fadeBand;
                } else {
                    maxAlpha = 255;
                }
                maxAlpha = Math.min(maxAlpha, 255);
                if ((maxAlpha = Math.max(maxAlpha, 0)) != alpha) {
                    GameCanvas.setFontColor((int)this.textFont, (int)GameMIDletIce2.blendColor((int)-16777216, (int)color, (int)maxAlpha, (int)255));
                    alpha = maxAlpha;
                }
            }
            GameCanvas.drawFontString((String)lines[i], (int)(this.gameCanvas.screenWidth2 / 2), (int)startY, (int)17);
            startY += fontHeight + 0;
        }
    }

    public GameMIDletIce2() {
        // The ids are only parsed, so a malformed value throws here
        String carrierValue;
        if ((carrierValue = this.getAppProperty("JAD_CARRIER_ID")) == null) {
            // A missing JAD_CARRIER_ID is read as "02" and a missing JAD_DEVICE_ID as "8".
            carrierValue = "02";
        }
        Byte.parseByte(carrierValue.trim());
        String deviceValue;
        if ((deviceValue = this.getAppProperty("JAD_DEVICE_ID")) == null) {
            deviceValue = "8";
        }
        Integer.parseInt(deviceValue.trim());
        if ((this.serverName = this.getAppProperty("JAD_SERVER")) == null) {
            this.serverName = "stage";
        } else {
            this.serverName = this.serverName.trim();
        }
    }

    /**
     * All setup runs only on the first call, when display is still null; later calls after
     * pauseApp only clear paused. GameCanvas.app and instance are assigned before
     * readAppProperties because getTrimmedProperty reads through GameCanvas.app. The strings are
     * loaded before the commands and config are set up.
     */
    public final void startApp() {
        this.paused = false;
        try {
            if (this.display == null) {
                firstStart = true;
                this.display = Display.getDisplay((MIDlet)this);
                GameCanvas.nextState = -1;
                this.gameCanvas = new GameCanvas(this);
                GameCanvas.app = this;
                GameCanvas.instance = this.gameCanvas;
                GameMIDletIce2.readAppProperties();
                GameCanvas.initCornerTables();
                GameCanvas.initScanlines(this.gameCanvas.viewWidth);
                this.currentScreen = this.gameCanvas;
                GameCanvas.resetFonts();
                GameCanvas.saveKeyState();
                this.gameCanvas.setDirty(false);
                this.gameCanvas.showBox(12, 12, true, 0, 16766720, 0xFFFFFF);
                this.textFont = GameCanvas.addFont((int)0, (int)0, (int)8, (int)-1);
                try {
                    DataInputStream dis = null;
                    // If lang.dat is missing or unreadable the exception is discarded and startup
                    // goes on without its strings.
                    InputStream stream = this.getClass().getResourceAsStream("/lang.dat");
                    dis = new DataInputStream(stream);
                    GameCanvas.loadStrings((DataInputStream)dis);
                    dis.close();
                }
                catch (Exception e) {
                    // empty catch block
                }
                GameCanvas.initCommands();
                GameCanvas.setCommands((int)-1, (int)-1);
                GameCanvas.initImageCache();
                this.loadConfig();
            }
            // The loading screen is shown once: firstStart is cleared here, and a blocked first
            // start leaves it set for a later call.
            if (firstStart && !this.blocked) {
                firstStart = false;
                this.display.setCurrent(this.gameCanvas);
                this.gameCanvas.setMode(5);
                this.screenState = 4;
                this.startThread();
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public final void pauseApp() {
        this.paused = true;
    }

    /**
     * Stops pools and sound before notifyDestroyed; handleInput calls it from states 201 and 33.
     */
    public final void destroyApp(boolean unconditional) {
        GameCanvas.releasePools();
        SoundPlayer.stopPlayback();
        this.notifyDestroyed();
    }

    /**
     * Turns a soft command into a key bit by its priority; run() reads the bit on the next frame.
     * The two checks are independent, so one command can set both bits if both indexes match.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getPriority() == GameCanvas.leftKeyIndex) {
            GameCanvas.pressKeys((long)2097152L);
        }
        if (command.getPriority() == GameCanvas.rightKeyIndex) {
            GameCanvas.pressKeys((long)4194304L);
        }
    }

    /**
     * Handles the left-command bit, key bits 2 and 4, and the right-command bit, then applies the
     * next state through changeState unless exit was set. Exceptions are printed and leave the
     * state as it was.
     */
    public final void handleInput(long keyCode) {
        // Nothing is on screen yet in these states, so input is dropped.
        if (this.screenState == 0 || this.screenState == -1) {
            return;
        }
        try {
            int selectedIndex = 0;
            boolean exit = false;
            int nextState = this.screenState;
            Displayable current = this.display.getCurrent();
            // The selected row comes from a List or from the canvas offset, and is -1 for any
            // other screen.
            selectedIndex = current instanceof List ? ((List)current).getSelectedIndex() : (current instanceof GameCanvas ? ((GameCanvas)current).getSelectedOffset() : -1);
            if (keyCode == 2097152L) {
                switch (this.screenState) {
                    case 2: {
                        if (selectedIndex == 0) {
                            // Choosing row 0 here is turned into the right-command bit, so the
                            // back switch further down handles it.
                            keyCode = 4194304L;
                            break;
                        }
                        nextState = 201;
                        break;
                    }
                    case 3: {
                        this.levelCursor = 0;
                        // initMenuOptions filled upgradeCosts with target states in row order: 58,
                        // 5, 301, 7, 2.
                        nextState = GameCanvas.upgradeCosts[selectedIndex];
                        break;
                    }
                    case 5: {
                        nextState = this.returnState;
                        // The options are saved on confirm; the first failed save shows state 55
                        // and later failures return directly.
                        if (!this.saveConfig() && this.saveWarningPending) {
                            nextState = 55;
                            this.saveWarningPending = false;
                        }
                        break;
                    }
                    case 23: {
                        GameCanvas.markFrozen();
                        nextState = GameCanvas.getStatusCode();
                        break;
                    }
                    case 25: {
                        if (selectedIndex == 0) {
                            GameCanvas.app.notifyDevice(131074, 100);
                            nextState = 23;
                            break;
                        }
                        if (selectedIndex == 2) {
                            nextState = 52;
                            break;
                        }
                        if (selectedIndex == 1) {
                            nextState = 301;
                            break;
                        }
                        if (selectedIndex == 3) {
                            nextState = 5;
                            break;
                        }
                        nextState = 50;
                        break;
                    }
                    case 34: {
                        nextState = 23;
                        break;
                    }
                    case 50: {
                        if (selectedIndex == 0) {
                            keyCode = 4194304L;
                            break;
                        }
                        this.releaseResources();
                        nextState = 3;
                        break;
                    }
                    case 52: {
                        if (selectedIndex == 0) {
                            keyCode = 4194304L;
                            break;
                        }
                        // GameCanvas.coins minus countRows(coins, 1) is passed to enterPhase
                        // before play resumes in state 23.
                        int i = GameCanvas.countRows(GameCanvas.coins, 1);
                        GameCanvas.enterPhase(GameCanvas.coins - i);
                        nextState = 23;
                        break;
                    }
                    case 56: {
                        nextState = 53;
                        break;
                    }
                    case 58: {
                        nextState = 53;
                        break;
                    }
                    case 60: {
                        nextState = 23;
                        GameCanvas.nextState = 2;
                        break;
                    }
                    case 301: {
                        // Help rows 0 to 3 open states 311 to 314.
                        nextState = subMenuIds[selectedIndex];
                        break;
                    }
                    case 201: {
                        this.destroyApp(true);
                        exit = true;
                        break;
                    }
                    default: {
                        exit = true;
                    }
                }
                // Forward moves push the current row and then 0: changeState pops the 0 as the new
                // screen's cursor, and the row stays below for the way back. Entering 3 or 23
                // empties the stack, and the options screen pushes nothing here.
                if (!exit && keyCode != 4194304L && this.screenState != 5) {
                    switch (nextState) {
                        default: {
                            this.inputHistory[this.inputHistoryLength++] = (byte)selectedIndex;
                            this.inputHistory[this.inputHistoryLength++] = 0;
                            break;
                        }
                        case 3: 
                        case 23: {
                            this.inputHistoryLength = 0;
                        }
                    }
                }
            } else if (keyCode == 2L) {
                switch (this.screenState) {
                    case 5: {
                        this.toggleOption(selectedIndex, -1, true);
                        break;
                    }
                    case 58: {
                        // Steps back one level; from level 0 it wraps to the first level not yet
                        // reached, or to the last one. With progress {5, 3, -1, -1} the scan stops
                        // at index 2.
                        if (this.levelCursor > 0) {
                            --this.levelCursor;
                        } else {
                            while (this.levelCursor < this.levelProgress.length - 1 && this.levelProgress[this.levelCursor] > -1) {
                                ++this.levelCursor;
                            }
                            if (this.levelCursor < 0) {
                                this.levelCursor = 0;
                            }
                        }
                        // The row pushed here is popped again by the redraw, so the list cursor
                        // stays where it was.
                        this.inputHistory[this.inputHistoryLength++] = (byte)selectedIndex;
                        this.changeState(this.screenState);
                        exit = true;
                        break;
                    }
                    default: {
                        exit = true;
                    }
                }
                // Only state 5 gets here; toggleOption has already redrawn, and the row pushed now
                // is popped by the changeState at the end, keeping the cursor on the toggled row.
                if (!exit) {
                    if (nextState != this.screenState) {
                        this.inputHistory[this.inputHistoryLength++] = 0;
                    } else {
                        this.inputHistory[this.inputHistoryLength++] = (byte)selectedIndex;
                    }
                }
            } else if (keyCode == 4L) {
                switch (this.screenState) {
                    case 5: {
                        this.toggleOption(selectedIndex, -1, true);
                        break;
                    }
                    case 58: {
                        boolean haveLevel = false;
                        // Moves forward only from a reached level that is not the last; otherwise
                        // it wraps to 0. With {5, 3, -1, -1}, cursor 1 goes to 2 and cursor 2 goes
                        // to 0.
                        if (this.levelCursor < this.levelProgress.length - 1 && this.levelProgress[this.levelCursor] > -1) {
                            haveLevel = true;
                        }
                        this.levelCursor = haveLevel ? ++this.levelCursor : 0;
                        this.inputHistory[this.inputHistoryLength++] = (byte)selectedIndex;
                        this.changeState(this.screenState);
                        exit = true;
                        break;
                    }
                    default: {
                        exit = true;
                    }
                }
                if (!exit) {
                    if (nextState != this.screenState) {
                        this.inputHistory[this.inputHistoryLength++] = 0;
                    } else {
                        this.inputHistory[this.inputHistoryLength++] = (byte)selectedIndex;
                    }
                }
            }
            if (keyCode == 4194304L) {
                switch (this.screenState) {
                    case 58: {
                        nextState = 3;
                        break;
                    }
                    case 60: {
                        this.releaseResources();
                        nextState = 3;
                        break;
                    }
                    case 3: {
                        nextState = 2;
                        break;
                    }
                    case 24: 
                    case 25: {
                        GameCanvas.app.notifyDevice(131074, 100);
                        nextState = 23;
                        break;
                    }
                    case 23: {
                        exit = true;
                        break;
                    }
                    case 5: {
                        // Cancelling options flips back each changed flag through toggleOption so
                        // the sound setting follows, then copies the snapshot. screenState is
                        // still 5, so each toggle also redraws the options list before the final
                        // move to returnState.
                        for (int i = 0; i < this.optionFlags.length; ++i) {
                            if (this.optionFlags[i] != this.savedOptionFlags[i]) {
                                this.toggleOption(i, -1, false);
                            }
                            this.optionFlags[i] = this.savedOptionFlags[i];
                        }
                        nextState = this.returnState;
                        break;
                    }
                    case 33: {
                        exit = true;
                        this.destroyApp(true);
                        break;
                    }
                    default: {
                        // Screens without a right command ignore the back bit; the others return
                        // to returnState.
                        if (GameCanvas.getRightCommand() == null) {
                            exit = true;
                            break;
                        }
                        nextState = this.returnState;
                    }
                }
            }
            if (!exit) {
                this.changeState(nextState);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text, with null turned into "", before switching so that the message screen shows
     * it.
     */
    public final void showMessage(int state, String message) {
        this.messageText = message == null ? "" : message;
        this.changeState(state);
    }

    private String getOnOffText(int value) {
        if (value != 0) {
            return GameCanvas.getText((int)2);
        }
        return GameCanvas.getText((int)3);
    }

    /**
     * Builds the screen for a state: menu layout, list items or message text, and soft commands,
     * then shows the displayable and requests a frame. screenState is assigned last, so every
     * check above still sees the previous state.
     */
    public final void changeState(int state) {
        boolean layoutChanged;
        Displayable d;
        if (state != 8) {
            gameStarted = true;
        }
        this.gameCanvas.frameCounter2 = 0;
        String title = null;
        String text = null;
        d = null;
        String[] itemsToBeAdded = null;
        String textToBeAdded = null;
        // Left command 6 and no right command unless the state sets its own.
        int cmdLeft = 6;
        int cmdRight = -1;
        layoutChanged = this.screenState != state;
        // While a game is running the high score is updated on every switch, and the game is
        // frozen when leaving play state 23.
        if (GameCanvas.nextState != -1) {
            GameCanvas.updateHighScore((int)1);
            if (this.screenState == 23) {
                GameCanvas.markFrozen();
            }
        }
        // Only a real change sets returnState, so a redraw of the same state, such as an options
        // toggle, keeps the original back target.
        if (state != this.screenState) {
            this.returnState = this.screenState;
        }
        boolean showMenu = false;
        boolean mainMenu = false;
        boolean overlayMenu = false;
        boolean withDecoration = false;
        switch (state) {
            case 3: {
                showMenu = true;
                mainMenu = true;
                break;
            }
            case 24: 
            case 25: 
            case 34: 
            case 55: {
                showMenu = true;
                overlayMenu = true;
                // Only the overlay for state 34 also gets the decoration image.
                withDecoration = state == 34;
            }
        }
        if (showMenu) {
            this.layoutMenu(overlayMenu, mainMenu, withDecoration);
        }
        switch (state) {
            case 0: {
                textToBeAdded = GameCanvas.getText((int)83);
                break;
            }
            case 1: {
                textToBeAdded = this.messageText;
                break;
            }
            case 2: {
                title = GameCanvas.getText((int)4);
                itemsToBeAdded = GameCanvas.buttonLabels;
                cmdRight = 2;
                break;
            }
            case 3: {
                this.releaseResources();
                this.gameCanvas.setMode(0);
                itemsToBeAdded = GameCanvas.descTexts;
                this.currentScreen.setPanel(3, this.gameCanvas.screenWidth2, 0, 17);
                cmdRight = 2;
                cmdLeft = 5;
                break;
            }
            case 5: {
                // The snapshot is taken only on entry from 3, 24 or 25, not on the 5 to 5 redraws
                // after a toggle, so cancelling restores the values from entry.
                if (this.screenState == 3 || this.screenState == 24 || this.screenState == 25) {
                    for (int i = 0; i < this.optionFlags.length; ++i) {
                        this.savedOptionFlags[i] = this.optionFlags[i];
                    }
                }
                itemsToBeAdded = new String[this.optionFlags.length];
                for (int i = 0; i < this.optionFlags.length; ++i) {
                    // Each row reads "< " + option name + on/off text + " >".
                    itemsToBeAdded[i] = "< " + GameCanvas.menuTitles[i];
                    itemsToBeAdded[i] = itemsToBeAdded[i] + this.getOnOffText(this.optionFlags[i]) + " >";
                }
                title = GameCanvas.getText((int)9);
                cmdRight = 2;
                break;
            }
            case 7: {
                textToBeAdded = GameCanvas.getText((int)0);
                cmdRight = -1;
                cmdLeft = 6;
                break;
            }
            case 8: {
                this.loadLevelData();
                d = this.gameCanvas;
                cmdLeft = -1;
                cmdRight = -1;
                this.currentScreen.reset();
                break;
            }
            case 23: 
            case 53: {
                this.inputHistoryLength = 0;
                this.currentScreen.reset();
                // Without a running game a new one starts from the level chosen by levelCursor; a
                // frozen game that cannot be unfrozen makes the method return with the state
                // unchanged.
                boolean freshGame = GameCanvas.nextState == -1;
                if (freshGame) {
                    this.restoreLevel(GameCanvas.countRows((int)this.levelCursor, (int)2));
                } else if (GameCanvas.isFrozen() && !GameCanvas.unfreeze()) {
                    return;
                }
                d = this.gameCanvas;
                // 53 is stored as 23, so both lead to the same play state.
                state = 23;
                if (GameCanvas.nextState == 0) {
                    cmdRight = 4;
                } else {
                    cmdRight = -1;
                }
                cmdLeft = -1;
                break;
            }
            case 24: {
                itemsToBeAdded = GameCanvas.creditLabels;
                title = GameCanvas.getText((int)22);
                cmdRight = 2;
                break;
            }
            case 25: {
                itemsToBeAdded = GameCanvas.tabLabels;
                title = GameCanvas.getText((int)22);
                cmdRight = 2;
                break;
            }
            case 32: {
                // Leaving play for this message releases the game at once, and back always leads
                // to the main menu.
                if (this.screenState == 23) {
                    this.screenState = 32;
                    this.releaseResources();
                }
                this.returnState = 3;
                textToBeAdded = this.messageText == null ? "" : this.messageText;
                break;
            }
            case 33: {
                textToBeAdded = this.messageText;
                // Forces the layout to be rebuilt even when state 33 is shown again.
                layoutChanged = true;
                cmdLeft = 5;
                cmdRight = -1;
                this.currentScreen.selectedIndex = 0;
                break;
            }
            case 34: {
                textToBeAdded = this.pendingMessage;
                this.pendingMessage = null;
                cmdRight = 2;
                cmdLeft = -1;
                break;
            }
            case 50: {
                title = GameCanvas.getText((int)5);
                text = GameCanvas.getText((int)6);
                itemsToBeAdded = GameCanvas.buttonLabels;
                cmdRight = 2;
                break;
            }
            case 52: {
                title = GameCanvas.getText((int)24);
                itemsToBeAdded = GameCanvas.buttonLabels;
                cmdRight = 2;
                cmdLeft = 6;
                break;
            }
            case 55: {
                textToBeAdded = GameCanvas.getText((int)76);
                cmdRight = -1;
                cmdLeft = 6;
                this.returnState = 3;
                // Back goes to the main menu without a game; with a game it goes to play, or to
                // the in-game menu 24 or 25 that opened this screen.
                if (GameCanvas.nextState == -1) break;
                this.returnState = 23;
                if (this.screenState != 24 && this.screenState != 25) break;
                this.returnState = this.screenState;
                break;
            }
            case 56: {
                title = GameCanvas.getText((int)8);
                textToBeAdded = GameCanvas.getText((int)29) + "\n\n" + GameCanvas.getText((int)28);
                cmdRight = 2;
                cmdLeft = 6;
                break;
            }
            case 58: {
                itemsToBeAdded = new String[1];
                GameCanvas.textPrimary[0] = "" + (this.levelCursor + 1);
                itemsToBeAdded[0] = GameCanvas.formatText((int)33, (String[])GameCanvas.textPrimary);
                title = GameCanvas.getText((int)34);
                // Shows the stored value for the level, with -1 (not reached) shown as 0.
                int result = this.levelProgress[this.levelCursor];
                if (result < 0) {
                    result = 0;
                }
                text = "" + result;
                cmdRight = 2;
                cmdLeft = 6;
                break;
            }
            case 60: {
                textToBeAdded = GameCanvas.getText((int)35);
                cmdRight = 3;
                cmdLeft = 7;
                break;
            }
            case 201: {
                this.currentScreen.reset();
                this.currentScreen.showCenteredIcon(-1);
                // The credits text is wrapped to 7/8 of the screen width and run in static fade
                // mode.
                GameCanvas.scrollText = GameCanvas.wrapText((int)this.textFont, (String)GameCanvas.getText((int)64), (int)(this.gameCanvas.screenWidth2 * 7 >> 3));
                this.setScrollText(GameCanvas.scrollText, false);
                d = this.gameCanvas;
                cmdRight = -1;
                cmdLeft = -1;
                break;
            }
            case 301: {
                itemsToBeAdded = GameCanvas.optionLabels;
                // Back returns to the game's status state when a game is running, otherwise to the
                // main menu.
                this.returnState = GameCanvas.nextState != -1 ? GameCanvas.getStatusCode() : 3;
                cmdRight = 2;
                cmdLeft = 6;
                break;
            }
            case 311: 
            case 312: 
            case 313: 
            case 314: {
                // The state picks the help text, e.g. 313 - 311 gives helpLabels[2].
                textToBeAdded = GameCanvas.helpLabels[state - subMenuIds[0]];
                this.returnState = 301;
                cmdRight = -1;
                cmdLeft = 6;
            }
        }
        // A missing command is replaced by GameCanvas.canvasWidth on the right and
        // GameCanvas.canvasHeight on the left before the commands are set.
        if (cmdRight == -1) {
            cmdRight = GameCanvas.canvasWidth;
        }
        if (cmdLeft == -1) {
            cmdLeft = GameCanvas.canvasHeight;
        }
        // List and message states share the canvas: the layout is rebuilt only on a state change,
        // and the cursor offset is popped from inputHistory, or 0 when the stack is empty.
        if (itemsToBeAdded != null || textToBeAdded != null) {
            if (layoutChanged) {
                this.currentScreen.initLayout();
            }
            byte restoreOffset = 0;
            if (this.inputHistoryLength > 0) {
                restoreOffset = this.inputHistory[--this.inputHistoryLength];
            } else {
                this.inputHistoryLength = 0;
            }
            if (itemsToBeAdded != null) {
                this.currentScreen.showList(title, text, itemsToBeAdded, null, false, restoreOffset);
            } else {
                this.currentScreen.showMessage(title, text, textToBeAdded, restoreOffset);
            }
            GameCanvas.setCommands((int)cmdRight, (int)cmdLeft);
            d = this.currentScreen;
        } else if (d != null) {
            if (d == this.currentScreen) {
                GameCanvas.setCommands((int)cmdRight, (int)cmdLeft);
            } else {
                if (cmdRight != -1) {
                    d.addCommand(GameCanvas.getCommand((int)cmdRight));
                }
                if (cmdLeft != -1) {
                    d.addCommand(GameCanvas.getCommand((int)cmdLeft));
                }
            }
        }
        // setCurrent is skipped when d is already showing.
        if (this.display.getCurrent() != d) {
            this.display.setCurrent(d);
        }
        d.setCommandListener(this);
        // Requesting a frame makes sure the new screen is painted even if the loop had stopped.
        this.startThread();
        this.screenState = state;
    }

    /**
     * Centres a panel 7/8 of the screen in each direction. The main menu sets 0x100, moves the
     * centre down by half the height of image 3 and makes the panel shorter by its full height: on
     * 240x320 with a 40 pixel image the panel is 210x240, centred at y 180. Overlays set 0x80.
     */
    private void layoutMenu(boolean hasText, boolean hasExtra, boolean hasImage) {
        int xCenter = 0;
        int yCenter = 0;
        int panelW = 0;
        int panelH = 0;
        int flags = 0;
        xCenter = this.currentScreen.screenWidth2 >> 1;
        yCenter = this.currentScreen.screenHeight >> 1;
        panelW = this.currentScreen.screenWidth2 * 7 >> 3;
        panelH = this.currentScreen.screenHeight * 7 >> 3;
        flags = 10;
        if (hasText) {
            flags |= 0x80;
        }
        if (hasExtra) {
            flags |= 0x100;
            int height = GameCanvas.loadImage(3, 0).getHeight();
            yCenter += height >> 1;
            panelH -= height;
        }
        Image decoration = null;
        if (hasImage) {
            decoration = GameCanvas.loadImage(151, 0);
        }
        this.currentScreen.setLayout(xCenter, yCenter, panelW, panelH, 12, flags, -16777216, -1, -1, decoration);
    }

    /**
     * Does nothing unless a game is running; otherwise shuts it down, clears the canvas message,
     * collects garbage and stops the canvas.
     */
    public final void releaseResources() {
        if (GameCanvas.nextState != -1) {
            GameCanvas.shutdownGame();
            this.gameCanvas.resetMessage();
            System.gc();
            GameCanvas.setScreenSize((int)Integer.MAX_VALUE, (int)Integer.MAX_VALUE);
            this.gameCanvas.gameMIDletStop();
        }
    }

    /**
     * Starts a fresh game: the canvas is stopped and rescaled, the menu entered and the game reset
     * before the chosen level begins.
     */
    private void restoreLevel(int levelIndex) {
        this.gameCanvas.stopCanvas();
        GameCanvas.initScale((boolean)true);
        this.gameCanvas.enterMenu();
        GameCanvas.resetGame();
        GameCanvas.enterPhase((int)levelIndex);
    }

    /**
     * Negative types are ignored; any playing sound is stopped first, so only one plays at a time.
     */
    public final void notifyDevice(int type, int intensity) {
        if (type < 0) {
            return;
        }
        SoundPlayer.stopPlayback();
        SoundPlayer.play((int)type, (int)intensity);
    }

    public final void stopSound() {
        SoundPlayer.stopPlayback();
    }

    /**
     * Blocks the calling thread, here the frame thread coming from updateState, in 100 ms sleeps
     * until loading ends. It then fills GameCanvas.descTexts with row labels and
     * GameCanvas.upgradeCosts with the state each row opens, both trimmed to the 5 rows used, and
     * shows the main menu.
     */
    public final void initMenuOptions() {
        this.gameCanvas.setMode(0);
        while (this.loading) {
            try {
                Thread.sleep(100L);
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        String[] labels = new String[10];
        int[] destinations = new int[10];
        int i = 0;
        destinations[i++] = 58;
        labels[i - 1] = GameCanvas.getText((int)19);
        destinations[i++] = 5;
        labels[i - 1] = GameCanvas.getText((int)9);
        destinations[i++] = 301;
        labels[i - 1] = GameCanvas.getText((int)20);
        destinations[i++] = 7;
        labels[i - 1] = GameCanvas.getText((int)21);
        destinations[i++] = 2;
        labels[i - 1] = GameCanvas.getText((int)18);
        GameCanvas.descTexts = new String[i];
        GameCanvas.upgradeCosts = new int[i];
        System.arraycopy(labels, 0, GameCanvas.descTexts, 0, i);
        System.arraycopy(destinations, 0, GameCanvas.upgradeCosts, 0, i);
        this.changeState(3);
        System.gc();
    }

    /**
     * nextState is set to 0 after changeState(34), so that switch still sees the previous game
     * state; the later return to play then gets right command 4.
     */
    public final void showTextInput(String prompt) {
        this.pendingMessage = prompt;
        this.gameCanvas.clearLines();
        this.gameCanvas.paused = true;
        this.changeState(34);
        GameCanvas.nextState = 0;
    }

    /**
     * Flips one flag between 0 and 1. Flag 0 controls sound: turning it off stops playback, and
     * turning it on from the options screen plays action 131079 as feedback. On the options screen
     * the list is redrawn with the cursor kept through inputHistory; elsewhere the change is saved
     * at once.
     */
    public final void toggleOption(int index, int offset, boolean restoreScreen) {
        this.optionFlags[index] = this.optionFlags[index] == 0 ? 1 : 0;
        if (this.optionFlags[0] == 0) {
            SoundPlayer.stopPlayback();
        }
        SoundPlayer.setEnabled((boolean)(this.optionFlags[0] != 0));
        if (restoreScreen && index == 0 && this.optionFlags[0] == 1) {
            this.notifyDevice(131079, 0);
        }
        if (this.screenState == 5) {
            this.inputHistory[this.inputHistoryLength++] = (byte)index;
            this.changeState(5);
        } else {
            this.saveConfig();
        }
    }

    /**
     * Writes the option flags and then levelCount progress values as ints to record "config". A
     * failed write or an exception deletes the record, so loadConfig finds either a full record or
     * none.
     */
    public final boolean saveConfig() {
        boolean success = false;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(buffer);
            for (int i = 0; i < this.optionFlags.length; ++i) {
                stream.writeInt(this.optionFlags[i]);
            }
            for (int i = 0; i < GameCanvas.levelCount; ++i) {
                stream.writeInt(this.levelProgress[i]);
            }
            if (!(success = GameCanvas.saveRecord((String)"config", (int)1, (byte[])buffer.toByteArray()))) {
                GameCanvas.deleteRecord((String)"config");
            }
        }
        catch (Exception e) {
            GameCanvas.deleteRecord((String)"config");
        }
        return success;
    }

    /**
     * The first call sizes levelProgress from GameCanvas.levelTable and marks every level -1. The
     * record is read in the same order saveConfig writes it; on an exception it is deleted and
     * values already read stay in place. The sound setting follows flag 0 in every case.
     */
    public final void loadConfig() {
        int size = GameCanvas.levelCount;
        if (this.levelProgress == null) {
            size = GameCanvas.levelCount = GameCanvas.countRows(GameCanvas.levelTable.length - 1, 0) + 1;
            this.levelProgress = new int[GameCanvas.levelCount];
            for (int i = 0; i < size; ++i) {
                this.levelProgress[i] = -1;
            }
        }
        try {
            DataInputStream stream = GameCanvas.loadRecordStream((String)"config", (int)1);
            if (stream != null) {
                for (int i = 0; i < this.optionFlags.length; ++i) {
                    this.optionFlags[i] = stream.readInt();
                }
                for (int i = 0; i < size; ++i) {
                    this.levelProgress[i] = stream.readInt();
                }
                stream.close();
            }
        }
        catch (Exception e) {
            GameCanvas.deleteRecord((String)"config");
        }
        SoundPlayer.setEnabled((boolean)(this.optionFlags[0] != 0));
    }

    static {
        new StringBuffer(256);
        int[] menuTargets = new int[]{58, 5, 301, 7, 2};
        // 311 is the first help state, matching the offset used in changeState.
        subMenuIds = new int[]{311, 312, 313, 314};
        GameMIDletIce2.firstStart = true;
        GameMIDletIce2.gameStarted = false;
    }
}
