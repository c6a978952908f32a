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
        Game.graphics.drawLine(x, y + 12, x + w, y + 12);
        TextRenderer.drawText(title, x + 4, y + 1, highlight ? 2 : 0);
    }

    /** One row of a choice list, centred in the width; the selected row is highlighted. */
    public static void drawChoice(String text, int x, int y, int w, boolean selected) {
        TextRenderer.drawText(text, x + (w - TextRenderer.textWidth(text, selected ? 2 : 1)) / 2, y, selected ? 2 : 1);
    }

    /** The soft-key labels at the bottom corners; arrows marks that up and down scroll. */
    public static void drawSoftkeys(String left, String right, boolean arrows) {
        int y = Game.screenHeight - TextRenderer.lineHeight() - 1;
        TextRenderer.drawText(left, 2, y, 0);
        TextRenderer.drawText(right, Game.screenWidth - 2 - TextRenderer.textWidth(right, 0), y, 0);
        if (arrows) {
            Game.graphics.setColor(color);
            int cx = Game.screenWidth >> 1;
            Game.graphics.fillTriangle(cx - 4, y + 5, cx + 4, y + 5, cx, y + 1);
            Game.graphics.fillTriangle(cx - 4, y + 8, cx + 4, y + 8, cx, y + 12);
        }
    }
}
