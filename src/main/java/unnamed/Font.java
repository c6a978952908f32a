package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One text style of TextRenderer: the phone's own font in one colour. The source names the face
 * ("bold" for a bold one); the glyph cell size is kept for the layouts that ask for padding.
 */
public final class Font {
    /**
     * This is static, so all fonts share it. Each constructor and setGraphics replaces it for
     * every Font, not just this one.
     */
    private static Graphics graphics;
    private final javax.microedition.lcdui.Font font;
    private final int color;
    private final int cellWidth;
    private int style;

    public Font(String source, Graphics g, int color, int cellWidth, int cellHeight) {
        graphics = g;
        this.color = color;
        this.cellWidth = cellWidth;
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                "bold".equals(source) ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN,
                javax.microedition.lcdui.Font.SIZE_SMALL);
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public final void drawString(String text, int x, int y) {
        graphics.setFont(font);
        // The grey applies only while the style is -2. Every other value, including the 0 a new
        // font starts with, draws in the font's own colour.
        graphics.setColor(style == -2 ? 0x808080 : color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the text right-aligned at x. */
    public final void drawStyled(String text, int x, int y) {
        // The text's left edge is x minus its width, so its right edge ends at x.
        drawString(text, x - width(text), y);
    }

    public final int width(String text) {
        return font.stringWidth(text);
    }

    public final int width(String text, int from, int to) {
        // substringWidth takes a start and a length, so to is exclusive. For example, from 2 to 5
        // measures three characters.
        return font.substringWidth(text, from, to - from);
    }

    public final int height() {
        return font.getHeight();
    }

    public final int getPadding() {
        // This is the cell width minus the width of 'W'. It is negative when the phone's font is
        // wider than the cell.
        return cellWidth - font.charWidth('W');
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setFlags(int flags) {
        style = flags;
    }

    /** -2 greys the text out; any other value gives the font's own colour back. */
    public final void applyStyle(int style) {
        this.style = style;
    }
}
