package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameCanvas
extends Canvas
{
    public int secondParam;
    public int firstParam;
    public int crc;
    public int cameraX2;
    public int viewX;
    public int viewY;
    public long timeStamp;
    public GameMIDletIce2 midlet;
    public int tick;
    public int selection = -1;
    public int lastSelection = -1;
    public boolean dirty;
    private static Random random;
    public static final byte[] byteTable;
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
    public static int globalValue;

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
                System.arraycopy(array, 41, array3 = new byte[length = array2.length], 0, length);
                System.arraycopy(array2, 0, array, 41, length);
                tmp = array3;
            }
            md2 = Image.createImage(array, 0, array.length);
            if (offset != 0)
                System.arraycopy(tmp, 0, array, 41, length);
        }
        else {
            md2 = (Image)objectPool[1][id];
        }
        return md2;
    }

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
            if (grid == null) {
                loadOffsetTable();
            }
            final int start = grid[n][n2];
            int n4;
            if ((n4 = start) < 0) {
                n4 = 0;
            }
            final int n5 = grid[n][n2 + 1];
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
            currentFilePos += currentDataStream.read(array, 0, n6);
            if (!batchLoading) {
                try {
                    currentStream.close();
                }
                catch (IOException ex) {}
                currentDataStream = null;
                currentStream = null;
            }
            final int n7 = n;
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

    public static final void advanceTime(final int n)
    {
        if (rounds == 1) {
            elapsedTime += n;
            while (mapOffsetY != cameraState.length && elapsedTime >= cameraState[mapOffsetY]) {
                ++mapOffsetY;
            }

            int q;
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
                    if (array[0] > 100) {
                        midlet2.handleKeyAction(null, -(array[0] - 100), i, array, offsets, array[3]);
                        continue;
                    }
                    switch (array[0]) {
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
                flags[i] = (q != 0);
            }
        }
    }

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

    public static final int getDrawX(final int[] array)
    {
        return array[0] + (interpolate(0, screenWidth3, array[2], 1024));
    }

    public static final int getDrawY(final int[] array)
    {
        return array[1] + (interpolate(0, screenWidth3, array[3], 1024));
    }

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

    public static final int interpolate(final int n, final int n2, final int n3, final int n4)
    {
        return n + (n2 - n) * n3 / n4;
    }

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
                readDataChunk(in, n2);
                break;
            case 0x4D41524B:         // MARK
                cameraState = readIntArray(in, n2);
                break;
            default:
                break;
            }
        }
    }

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
}
