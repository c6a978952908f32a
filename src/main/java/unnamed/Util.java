package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing toolkit for its 2D screens: background, boxes, text rows and soft-key labels.
 * Several files call the same drawing under other names; those names forward here.
 */
public final class Util {
    /** Text and line colour. */
    public static int color = 0xFFFFFF, textColor = 0xFFFFFF;
    /** Box fill and box border colours. */
    public static int fillColor = 0x10203C, borderColor = 0x5A82C8;

    /** Clears the screen to the background colour. */
    public static void beginFrame() {
        // The background is black, not fillColor.
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /** A plain filled box with a border. */
    public static void fillRect(int x, int y, int w, int h) {
        Game.graphics.setColor(fillColor);
        Game.graphics.fillRect(x, y, w, h);
        Game.graphics.setColor(borderColor);
        Game.graphics.drawRect(x, y, w, h);
    }

    /** A box with a title in its top line; its text starts about 14 pixels below the top. */
    public static void drawTitledFrame(String title, int x, int y, int w, int h, boolean highlight) {
        fillRect(x, y, w, h);
        // The title rule lies 12 pixels down, which is why the text starts about 14 below the top.
        Game.graphics.drawLine(x, y + 12, x + w, y + 12);
        // A highlighted title is drawn in font 2, any other in font 0.
        TextRenderer.drawText(title, x + 4, y + 1, highlight ? 2 : 0);
    }

    /** One row of a choice list, centred in the width; the selected row is highlighted. */
    public static void drawChoice(String text, int x, int y, int w, boolean selected) {
        // The text is measured in the font it is drawn in. A text wider than w starts left of x.
        TextRenderer.drawText(text, x + (w - TextRenderer.textWidth(text, selected ? 2 : 1)) / 2, y, selected ? 2 : 1);
    }

    /** The soft-key labels at the bottom corners; arrows marks that up and down scroll. */
    public static void drawSoftkeys(String left, String right, boolean arrows) {
        // The labels sit one line height plus a pixel above the bottom edge.
        int y = Game.screenHeight - TextRenderer.lineHeight() - 1;
        TextRenderer.drawText(left, 2, y, 0);
        // The right label ends 2 pixels from the right edge, measured in font 0 as it is drawn.
        TextRenderer.drawText(right, Game.screenWidth - 2 - TextRenderer.textWidth(right, 0), y, 0);
        if (arrows) {
            Game.graphics.setColor(color);
            int cx = Game.screenWidth >> 1;
            // The up arrow's tip is at y + 1 and the down arrow's at y + 12, both 8 pixels wide at
            // the centre.
            Game.graphics.fillTriangle(cx - 4, y + 5, cx + 4, y + 5, cx, y + 1);
            Game.graphics.fillTriangle(cx - 4, y + 8, cx + 4, y + 8, cx, y + 12);
        }
    }

    /** Waits the given milliseconds (PacketTransfer's retry pause). */
    public static void sleep(int millis) {
        ItemPanel.sleep(millis);
    }

    /** Opens the whole screen to drawing again, so that a box drawn next is not clipped. */
    public static void saveState() {
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public static void drawPanel(String title, int x, int y, int w, int h, boolean highlight) {
        drawTitledFrame(title, x, y, w, h, highlight);
    }

    /** One list row in the given font, cut to w pixels (MedalMenu's captions). */
    public static void drawItemText(String text, int x, int y, int w, int font) {
        TextRenderer.drawText(TextRenderer.clipText(text, w, font, true), x, y, font);
    }

    // The station's and the briefing's names for the drawing above.

    /** A box with no title (GameScreen's menu frame). */
    public static void drawPanel(String title, int x, int y, int w, int h) {
        drawTitledFrame(title, x, y, w, h, false);
    }

    /** The station menu's row; its two last flags change nothing here. */
    public static void drawOption(String text, int x, int y, int w, boolean selected, boolean flagA, boolean flagB) {
        // flagA and flagB are ignored.
        drawChoice(text, x, y, w, selected);
    }

    public static void drawCentered(String text, int x, int y, int w, boolean selected, boolean flag) {
        drawChoice(text, x, y, w, selected);
    }

    public static void drawHint(String left, String right) {
        drawSoftkeys(left, right, false);
    }

    public static void drawFooter(String left, String right, boolean arrows) {
        drawSoftkeys(left, right, arrows);
    }

    /** The briefing's frame, titled with the speaker's name. */
    public static void drawImage(String speaker, int x, int y, int w, int h, boolean highlight) {
        drawTitledFrame(speaker, x, y, w, h, highlight);
    }

    public static void drawFrame(int x, int y, int w, int h) {
        fillRect(x, y, w, h);
    }

    public static void clearScreen() {
        beginFrame();
    }

    /** Before a modal box over another view. */
    public static void flush() {
        // This only resets the clip; nothing is drawn.
        saveState();
    }

    /** Credits with a comma between thousands. */
    public static String formatNumber(int n) {
        StringBuffer b = new StringBuffer(String.valueOf(Math.abs(n)));
        // Example: 1234567 gives "1,234,567" and -1500 gives "-1,500".
        for (int i = b.length() - 3; i > 0; i -= 3)
            b.insert(i, ',');
        return n < 0 ? "-" + b : b.toString();
    }

    /** The station's blink: tick runs its clock, getLayout is its on half-second. */
    private static int clock;
    /** Whether the station's blinking soft-key hint is off this frame. */
    private static boolean hintBlink;

    public static void tick(int dt) {
        clock += dt;
    }

    public static boolean getLayout() {
        // The blink is on for the first 500 ms of each second.
        return clock % 1000 < 500;
    }

    public static void setInputEnabled(boolean blink) {
        hintBlink = blink;
    }

    public static boolean isHintVisible() {
        return hintBlink;
    }

    // The mission log's names.

    /** The screen's title bar; its content starts 20 pixels down. */
    public static void drawHeader(String title, boolean highlight) {
        // The box starts at -1, -1 so its top and left borders fall off screen. Its bottom lies at
        // y 16.
        fillRect(-1, -1, Game.screenWidth + 1, 17);
        TextRenderer.drawText(title, 4, 2, highlight ? 2 : 0);
    }

    public static void drawTitle(String left, String right) {
        drawSoftkeys(left, right, false);
    }

    /** The bright corner of a button whose top left is x, y. */
    public static void drawBorder(int x, int y, boolean highlight) {
        // Two 4-pixel strokes from x, y, one right and one down.
        Game.graphics.setColor(highlight ? borderColor : color);
        Game.graphics.drawLine(x, y, x + 4, y);
        Game.graphics.drawLine(x, y, x, y + 4);
    }

    // The bar's and its info panel's names.

    public static void clear() {
        beginFrame();
    }

    public static void beginWait() {
        beginFrame();
    }

    /** A plain box; the bar passes no picture. */
    public static void drawRect(javax.microedition.lcdui.Image picture, int x, int y, int w, int h) {
        fillRect(x, y, w, h);
    }

    public static void drawText(String title, boolean highlight) {
        drawHeader(title, highlight);
    }

    public static void showMessage(String title) {
        drawHeader(title, false);
    }

    public static void showMessage(String title, boolean highlight) {
        drawHeader(title, highlight);
    }

    public static boolean isBlinkOn() {
        return getLayout();
    }

    public static String formatMoney(int n) {
        return formatNumber(n);
    }

    /** The price line of the info panel. */
    public static String formatTime(int n) {
        return formatNumber(n);
    }

    private static javax.microedition.lcdui.Image lockIcon;

    /** The lock on an offer of the full version: missing art, so a blank placeholder. */
    public static javax.microedition.lcdui.Image getLockIcon() {
        if (lockIcon == null)
            lockIcon = javax.microedition.lcdui.Image.createRGBImage(new int[7 * 9], 7, 9, true);
        return lockIcon;
    }
}
