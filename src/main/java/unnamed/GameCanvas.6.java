package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public int scrollX;
    public int scrollY;
    public int cameraX2;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int viewWidth;
    public int screenWidth2;
    public int screenHeight;
    private String[] headerLines;
    public int lives;
    public int timer;
    public int pageIndex;
    private static byte[] rawBytes;
    private static int[][] intTables;
    private static GameMIDletIce2 appMidlet;
    public static GameMIDletIce2 midlet2;
    public static int tileX;
    public static int tileY;
    public static int tileWidth;
    public static int tileHeight;
    public static String[] textLines;
    public static int[] bestScores;
    public static String titleText;
    public static String statusText;
    public static String[] hintTexts;
    private static Hashtable imageCache;
    public static int boostSpeedLimit;
    public static int[] curveX;
    public static int[] curveY;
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
    public static int levelIndex;
    public static int flashTimer;
    public static boolean paused2;
    public static boolean repaintPending;
    public static int nextState;
    public static int nextPhase;
    public static int lineGap;
    public static long frameTicks;
    public static final int[][] layoutRules;
    public static int currentScreen;
    public static int fireKeyCode;
    public static int rightKeyCode;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int drawX;
    public static int drawY;
    public static int cameraPosition;
    public static int cameraRow;
    public static final int[] pathNodes;
    public static final int[] pathDirs;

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
                        g.drawImage(getImage2(k5 + j5 * 3 + k2, 0), j2 - i + l, j4 + i1, 20);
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
                Image image = getImage2(k3 + i5, l3);
                if (j == 1) {
                    k5 -= 16;
                }
                int k6;
                if (k5 < j1 && (k5 + (k6 = image.getHeight()) + 16) + 16 >= 0) {
                    if (i == 2) {
                        g.drawImage(image, j3 + drawX, k5 + drawY, 20);
                    }
                    k5 += k6;
                    image = getImage2(k3 + 25, l3);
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
                    g.drawImage(getImage2(k3 + 26, l3), j3 + drawX, k5 + drawY, 20);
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
                resetCurve(pathNodes, 0);
                s.frameSet = rightArmFrames;
                s.setBounds(-256, -2048, 256, 0);
                s.flags |= 4;
                s.slotIndex = -1;
                s.sizeW = 2;
                break;
            }
            if ((s.flags & 0x000E) != 0)
                setActiveState(s, true);
            return s;
        }
    }

    public static final void setActiveState(Actor s, boolean active) {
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

    public static final void freeSprite(Actor s) {
        synchronized (spritePool) {
            setActiveState(s, false);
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
        Image img = getImage2(firstFrame, scrollSpeed);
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
                    g.drawImage(getImage2(l2 + k3, k1), i3 + instance.viewX, j3, 20);
                    i3 += j2;
                }
            }
            break;
        }
    }

    public static final long getKeyMask(int mask) {
        long result = -1L;
        if (mask == fireKeyCode) return 2097152L;
        if (mask == rightKeyCode) return 4194304L;

        if (mask < 0) mask = ((Canvas)instance).getGameAction(mask);
        if (mask > -1 && mask < keyCodeMap.length)
            result = keyCodeMap[mask];
        return result;
    }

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

    public static final void releaseKeys(long mask) {
        if (mask > 0) {
            if ((mask & actionMask) != 0)
                keysReleased &= ~mapKeyMaskToBits(mask);
        }
    }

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
        Image first = getImage2(basePyramidIndex, yOffsetIndex);
        Image last = getImage2(basePyramidIndex + (frameCount - 1), yOffsetIndex);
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
        g.drawImage(getImage2(0 + frame[0], frame[2]), l1, i2 - frameOffset * j1, 20);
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

}
