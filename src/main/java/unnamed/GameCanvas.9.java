package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final public class GameCanvas extends Canvas {
    public int scrollX;
    public int scrollY;
    public int cameraX2;
    public int viewY;
    public int viewHeight;
    public int viewWidth;
    public int screenWidth2;
    public int screenHeight;

    public int lastKey = 0;

    public int frameCounter2 = 0;
    private String[] labels = null;
    private static int[][] grid;

    // midlet
    public static GameMIDletIce2 midlet2;

    public static int[] bestScores;

    public static int[] offsets;

    public static int[] cameraState;

    public static String[] hintTexts;

    public static int boostSpeedLimit;

    public static int halfWidth;

    public static int brakeLimit;

    public static boolean isPaused;

    public static int[][] columnHeights;

    public static final Actor[] spritePool;

    public static final Actor[] activeSprites;

    public static long keysPressed;

    public static GameCanvas instance;

    public static GameMIDletIce2 app;

    private static Graphics activeGraphics;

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

            tmpval1 += (curve[i + 0] - tmpval1) * range / duration;
        }

        return tmpval1;
    }

    /**
     * Restarts the track at time t and moves to the section containing it.
     */
    public static final void resetCurve(int[] curve, int t) {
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
