package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final  class GameCanvas extends Canvas
{

    public int cameraX;

    public int cameraY;

    public int cameraX2;

    public int cameraY2;

    public int timer2;

    public int screenWidth;

    public long keyStates;

    public GameMIDletIce2 midlet;

    public int screenWidth2;

    public int screenHeight;

    public int lastKey = 0;

    public boolean paused;

    public int frameCounter2 = 0;

    public int fontIndex = -1;

    public int fontSmall = -1;

    public static boolean debugMode = false;

    private String labels[] = null;

    private boolean dismissed;

    private int iconIndex;

    private String headerLines[];

    private Image iconImage;

    public int clearColor = 0xff000000;

    private int lineOffsets[] = new int[15];

    private int extraLineCount;

    private int panelX;

    private int panelY;

    private int panelStyle;

    private String bodyLines[];

    private String bodyHints[];

    private int selectFlagA;

    private int selectFlagB;

    public boolean dirty;

    private boolean scrollable;

    private int visualOffset;

    private int selectedIndex;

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

    public static final byte dataBlock[];

    private static Object objectPool[][];

    private static int poolSizes[];

    private static byte poolBytes[];

    private static int poolOffsets[];

    private static GameMIDletIce2 appMidlet;

    private static Class resourceClass;

    public static GameMIDletIce2 midlet2;

    public static int counters[];

    public static int rounds;

    public static String message;

    public static String caption;

    public static final int resourceSizes[];

    public static final byte keyBytes[];

    public static int boostBrakeLimit;

    public static int columnHeights[][];

    public static final long keyMasks[];

    public static int borderSlices[];

    public static int speed;

    public static int levelIndex;

    public static boolean debugEnabled;

    public static int nextState;

    public static int canvasWidth;

    public void hideNotify()
    {
        if(!debugMode)
        {
            midlet.blocked = true;
            midlet.paused = true;
            GameMIDletIce2 target = midlet;
            midlet.timeStamp = -1L;
            target.timeStamp2 = -1L;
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
        midlet.timeStamp = -1L;
        target.timeStamp2 = -1L;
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
        Display.getDisplay(midlet).setCurrent(this);
        paused = true;
        setViewMode(1);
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
            iconImage = getImage2(iconIndex, 0);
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
        drawSlice(g, borderSlices, 0, x, y);
        for(int k2 = k1; k2 < l1; k2 += i1)
            drawSlice(g, borderSlices, 1, k2, y);

        for(int l2 = i2; l2 < j2; l2 += j1)
            drawSlice(g, borderSlices, 3, x, l2);

        drawSlice(g, borderSlices, 2, l1, y);
        drawSlice(g, borderSlices, 5, x, j2);
        for(int i3 = k1; i3 < l1; i3 += i1)
            drawSlice(g, borderSlices, 6, i3, j2);

        for(int j3 = i2; j3 < j2; j3 += j1)
            drawSlice(g, borderSlices, 4, l1, j3);

        drawSlice(g, borderSlices, 7, l1, j2);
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
            g.drawImage(getImage2(3, 0), screenWidth2 >> 1, screenHeight >> 5, 17);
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
                    g.drawImage(getImage2(136, 0), j + 10, k2 + ((i * i3) >> 1), 6);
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
            Image image = getImage2(4, 0);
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

    public static final boolean saveRecord(String recordStoreName, int recordIndex, byte data[])
    {
        boolean saved = true;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(recordStoreName, true);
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
        }
        return saved;
    }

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

    public static final void deleteRecord(String recordStoreName)
    {
        try
        {
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch(Exception exception) { }
    }

    public static final DataInputStream loadRecordStream(String recordStoreName, int recordIndex)
    {
        DataInputStream datainputstream = null;
        byte data[];
        if((data = loadRecord(recordStoreName, recordIndex)) != null)
            datainputstream = new DataInputStream(new ByteArrayInputStream(data));
        return datainputstream;
    }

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
                result = (result + 1 + n / result) >> 1;
            } else
            {
                result = (result + 1 + n / result) >> 1;
                result = (result + 1 + n / result) >> 1;
            }
        }

        if(result * result > n)
            result--;

        return result;
    }

    public static final int toUnsigned(byte b)
    {
        return (b + 0x100) % 256;
    }

    public static final void initPools(GameMIDletIce2 gameMidlet)
    {
        appMidlet = gameMidlet;
        resourceClass = gameMidlet.getClass();
        poolSizes = resourceSizes;
        poolBytes = keyBytes;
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

}
