package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public static boolean debugMode = false;
    private Image back;
    public static int[][] anchorPoints;
    public int scrollX;
    public int scrollY;
    public int cameraX2;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int viewWidth;
    public int screenHeight;
    public int fontIndex = -1;
    public int fontSmall = -1;
    private String[] labels = null;
    private String[] lines;
    public int clearColor = 0xFF000000;
    public static final byte[] dataBlock;
    private static int[][] grid;
    private static InputStream currentStream;
    private static Class resourceClass;
    public static GameMIDletIce2 resourceMidlet;
    public static int[] indexList;
    public static int[] valueList;
    public static boolean[] flagList;
    public static Image[] images;
    public static int[][][] frameData;
    public static int[] bestScores;
    public static int[] intTable;
    public static int[] colorList;
    public static Font font;
    public static int phase;
    public static String titleText;
    public static String message;
    public static String commandText;
    public static int bossTimer;
    public static String[] hintTexts;
    private static boolean debugLog;
    private static Hashtable imageCache;
    private static int[] offsets;
    public static final int[] resourceSizes;
    public static final byte[] keyBytes;
    public static int[] pointBuffer;
    public static final int[] tempPair;
    public static int tickCount;
    public static final int[] deltaState;
    public static final int[] projectedDelta;
    public static int[][][] curveSegments;
    public static final int[] roots;
    public static boolean isPaused;
    public static int frameCounter;
    public static long keysPressed;
    public static long keysReleased;
    public static final long[] keyMasks;
    public static GameCanvas instance;
    public static GameMIDletIce2 app;
    public static Actor activeActor;
    public static int camTargetY;
    public static int goal;
    public static boolean repaintPending;
    public static int nextState;
    public static int coins;
    public static int lineHeight;
    private static Graphics currentGraphics;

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
            switch (tag) {
                case 1229870163: intTable = readIntList(stream, size); pos += size; break;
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
                if (bossTimer > 2000) bossTimer = 2001;
                if (confirm) {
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

    public static final void paintResults(Graphics g) {
        GameCanvas c = instance;
        int lh = lineHeight;
        int w = 0 + (c.viewWidth * 7 >> 3);
        int h = 0 + (c.viewHeight * 7 >> 3);
        int x = c.viewX + (c.viewWidth - w >> 1);
        int y = c.viewY + (c.viewHeight - h >> 1);
        int cx = c.viewX + (c.viewWidth >> 1);
        if (phase != 0) GameCanvas.drawFrame(g, x, y, w, h);
        int rx = x + 12;
        int rw = w - 24;
        GameCanvas.selectFont(c.fontIndex);
        int docH = lh * 4 + getResImage(136, 0).getHeight();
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

    public static final void initImageCache() {
        int addr = 0;
        offsets = new int[resourceSizes.length];
        for (int i = 0; i < resourceSizes.length; i++) {
            offsets[i] = addr;
            addr += resourceSizes[i];
        }
        imageCache = new Hashtable(100);
    }

    public static final void loadImages(Image[] dst, int baseId, int count, int flags) {
        if ((keyBytes[offsets[1] + (baseId & 0xFFFF)] & 0x20) == 0) {
            loadImageBatch(dst, baseId, count, flags, false);
            return;
        }
        for (int i = 0; i < count; i++) {
            Image img = getResImage(baseId + i, flags);
            if (dst != null) dst[i] = img;
        }
    }

    public static final Image getResImage(int id, int flags) {
        if (debugLog) System.out.println("SuperResMgr.getImage(" + id + "," + flags + ")");
        try {
            Image img;
            if ((keyBytes[offsets[1] + (id & 0xFFFF)] & 0x20) != 0) {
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

    public static final void freeImage(int id, int count) {
        if (debugLog) System.out.println("SuperResMgr.freeImage(" + id + "," + count + ")");
        int idx = id & 0xFFFF;
        if ((keyBytes[offsets[1] + idx] & 0x20) != 0) {
            imageCache.remove(new Integer(id));
            return;
        }
        if ((keyBytes[offsets[1] + idx] & 0x4) == 0) {
            freeResource(1, idx);
        }
    }

    public static final void loadObjects(Object[] dst, int type, int baseId, int count) {
        loadDataBatch(dst, type, baseId, count, false);
    }

    public static final DataInputStream getResourceStream(int type, int id) throws IOException {
        if (debugLog) System.out.println("SuperResMgr.getResourceStream(" + type + "," + id + ")");
        if (type == 5) return getDataStream(5, id);
        throw new IOException("getResourceStream: invalid type");
    }

    public static final void freeResource(int type, int id) {
        if (debugLog) System.out.println("SuperResMgr.free(" + type + "," + (id & 0xFFFF) + "|" + (id >> 16) + ")");
        if ((keyBytes[offsets[type] + id] & 0x4) == 0) {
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
            roots[0] = roots[1] = (int) (-(lc << 10) / lb);
            return true;
        }
        long la = a;
        if (isPaused) {
            System.out.println("(la, lb, lc) = ( " + la + ", " + lb + ", " + lc + " )");
            System.out.println("(lb*lb, 4la*lc) = ( " + (lb * lb >> 10) + ", " + (la * lc << 2 >> 10) + " )");
            System.out.println("q = " + ((lb * lb - (la * lc << 2)) >> 10));
        }
        int q = (int) ((lb * lb - (la * lc << 2)) >> 10);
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
                    int xMin = (pointBuffer[1] + 1024 - 1 >> 10) << 10;
                    int xMax = (pointBuffer[2] >> 10) << 10;
                    int len = (xMax - xMin >> 10) + 1;
                    int[] seg = curveSegments[side][g] = buildTrackSegments(len);
                    for (int i = 0, x = xMin; i < len; i++, x += 1024) {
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

    public static final void interpolateCurve(int[] out, int[] cpt, int mask) {
        int dt = cpt[8];
        for (int ai = 0; ai < 2; ai++) {
            if ((mask & 1 << ai) == 0) continue;
            int v = cpt[2 + ai];
            int a = cpt[4 + ai];
            long v2 = ((long) a * dt >> 10) / 1000L;
            out[0 + ai] = cpt[0 + ai] + (int) (((long) v * dt >> 10) / 1000L) + (int) ((v2 * dt >> 10) / 2000L);
            out[2 + ai] = (int) (v + v2);
            out[4 + ai] = a;
        }
    }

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
        cp0[4] = 0;
        cp0[5] = 60000;
        boolean clamped = false;
        if (g * 60000L < 0) {
            int gravPeriod = (int) (((-g * 1000L) << 10) / 60000);
            if (gravPeriod < minDt) { minDt = gravPeriod; cp0[8] = minDt; clamped = true; }
        }
        boolean flag = true;
        int limit = minDt + 1;
        GameCanvas.interpolateCurve(res, cp0, 3);
        int xStart = x, xEnd = x;
        int rx = res[0], ry = res[1];
        if (x < rx) xEnd = rx; else xStart = rx;
        if (!steep) {
            int n = curveSegments[0].length;
            for (int ci = 0; ci < n; ci++) {
                int[] segData = curveSegments[0][ci];
                int size = segData[0] - 1;
                int index0 = findSegmentIndex(segData, xStart);
                if (index0 >= size) continue;
                if (index0 < 0) index0 = 0;
                int index1 = findSegmentIndex(segData, xEnd);
                if (index1 < 0) continue;
                if (index1 > size - 1) index1 = size - 1;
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
                    if (solveQuadratic(6000, 5 * (g - (int) (vx * slope >> 10)),
                            125 * ((int) ((segX0 - x) * slope >> 10) + y - sy))) {
                        int tgt = limit;
                        for (int r = 0; r < GameCanvas.roots.length; r++) {
                            int dt = GameCanvas.roots[r] * 40;
                            if (dt <= 0 || dt >= tgt) continue;
                            int rx2 = x + (int) (((long) vx * dt >> 10) / 1000L);
                            if (rx2 >= segX0 && rx2 <= segX1) tgt = dt;
                        }
                        if (tgt < limit) {
                            res[6] |= 1;
                            res[6] &= ~0xE;
                            res[6] |= 0;
                            res[7] = ci;
                            flag = false;
                            minDt = tgt;
                            cp0[8] = tgt;
                            clamped = false;
                            break;
                        }
                    }
                }
            }
        }
        if (flag) {
            if (clamped) {
                res[3] = 0;
                return;
            }
        } else {
            GameCanvas.interpolateCurve(res, cp0, 3);
            GameCanvas.stepBody(e, true);
        }
    }

    public static final void clearTrackData() {
        for (int i = 0; i < 2; i++) {
            curveSegments[i] = (int[][]) null;
        }
    }
}
