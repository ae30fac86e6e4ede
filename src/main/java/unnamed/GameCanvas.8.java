package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    public int layoutX;
    public int layoutY;
    public int layoutSize;
    public int lastKey = 0;
    public int frameCounter2 = 0;
    public int fontIndex = -1;
    public int fontSmall = -1;
    public int clearColor = -16777216;
    private String[] bodyHints;
    public boolean ready;
    public int screenWidth2;
    public int screenHeight;
    private static GameMIDletIce2 appMidlet;
    public static GameMIDletIce2 midlet2;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int viewWidth;
    public static int[] offsets;
    public static int[] cameraState;
    public static String commandText;
    public static int bossTimer;
    public static int bossCount;
    public static int[][][] curveSegments;
    public static boolean isPaused;
    public static int[][] columnHeights;
    public static int[] clipBounds;
    public static int activeCount;
    public static int[] hudPanelA;
    public static int[] bossFrames;
    public static int[] crystalFrames;
    public static GameCanvas instance;
    public static Actor currentBody;
    public static int tick;
    public static int goal;
    public static boolean allowNegative;
    public static int distanceLimit;
    public static int stopX;
    public static boolean mirrored;
    public static int alertTime;
    public static int hintTime;
    public static boolean debugEnabled;
    public static int flashTimer;
    public static boolean paused2;
    public static int nextState;
    public static int coins;
    public static int lineGap;
    public static int cursorPos;
    public static int menuY;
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
    public static String[] textPrimary;
    public static String[] textTable;
    public static String helpText;
    public static String[] buttonLabels;
    public static String[] optionLabels;
    public static String[] helpLabels;
    public static String[] menuTitles;
    public static String[] tabLabels;
    public static String[] creditLabels;
    private static int[][] fontStyles;
    private static int fontSlot;
    private static Font[] fonts;
    private static int fontNext;
    private static int currentFont;
    private static Graphics activeGraphics;
    private static int activeFontIdx;
    public static final int[][][] layoutCache;
    public static int currentScreen;

    // Paints the loading screen (state 1), the state 6 screen, the running level or, before a level is loaded, a red placeholder.
    public static final void paintGame(Graphics graphics) {
        GameCanvas canvas = instance;
        if (nextState == 1) {
            graphics.setClip(0, 0, canvas.screenWidth2, canvas.screenHeight);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, canvas.screenWidth2, canvas.screenHeight);
            int boxWidth = canvas.viewWidth * 7 >> 3;
            int boxHeight = lineGap << 1;
            drawBox(graphics, canvas.screenWidth2 - boxWidth >> 1, canvas.screenHeight - boxHeight >> 1, boxWidth, boxHeight);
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
            prepareFrame();
            for (int side = 0; side < 2; side++) {
                if (curveSegments[side] != null) {
                    int length = curveSegments[side].length;
                    for (int n = 0; n < length; n++) {
                        drawSegment(graphics, curveSegments[side][n], 0, side);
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
                drawLayoutItem(items[n], graphics);
            }
            graphics.setColor(-12152902);
            drawGround(graphics);
            drawObjects(graphics, 0);
            for (int side = 0; side < 2; side++) {
                if (curveSegments[side] != null) {
                    int length = curveSegments[side].length;
                    for (int n = 0; n < length; n++) {
                        drawSegment(graphics, curveSegments[side][n], 2, side);
                    }
                }
            }
            drawObjects(graphics, 1);
            if (distanceLimit < 30720) {
                int limit = distanceLimit;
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
            drawObjects(graphics, 2);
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
                drawOverlay(graphics);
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
    public static final void setAmmoValue(int value, int duration) {
        if (ammoValue != value) {
            ammoValue = value;
            dirtyMask |= 1;
        }
        pendingTime = duration;
        if (duration > -1) {
            pendingTime += tick;
        }
    }

    public static final void setGravityStep(int value) {
        if (value != gravityStep) {
            gravityStep = value;
            dirtyMask |= 2;
        }
    }

    public static final void setScoreDisplay(int value) {
        if (value != scoreDisplay) {
            scoreDisplay = value;
            dirtyMask |= 4;
        }
    }

    public static final void setLivesValue(int value) {
        if (livesValue != value) {
            livesValue = value;
            dirtyMask |= 8;
        }
    }

    public static final void checkAmmoTimeout(int frame) {
        if (pendingTime > -1 && tick > pendingTime) {
            pendingTime = -1;
            setAmmoValue(0, -1);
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
        drawSpriteFrame(graphics, glyphSet, digit, drawX2, drawY2);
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
                if (right < scoreBottom) {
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
                drawSpriteFrame(graphics, hudPanelA, ammoValue, 0, 0);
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
                drawSpriteFrame(graphics, bossFrames, 11, separatorX - 3, 10);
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

}
