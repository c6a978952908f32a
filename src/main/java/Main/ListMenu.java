package Main;

import unnamed.Game;
import unnamed.MenuItem;
import unnamed.TextRenderer;
import unnamed.Util;

/**
 * A full-screen framed list: the title lines on top, then one row per item, drawn by the subclass's
 * drawItem and scrolled to keep the selected row in view; the bottom 16 pixels are left for a
 * footer. Mode 0 shows the message instead of rows; setItems sets the mode and the rows.
 */
public abstract class ListMenu {
    protected int mode, x, y, width, height, itemX, itemY, scrollOffset, rowHeight = 10, scrollbarWidth = 4, selectedRow;
    protected String footerText;
    protected MenuItem[] items;
    private final String[] title;
    private final String msg;

    public ListMenu(String[] title, String msg) {
        this.title = title;
        this.msg = msg;
        width = Game.screenWidth;
        // The soft-key line stays free below the frame.
        height = Game.screenHeight - TextRenderer.lineHeight() - 2;
        // x and y are still 0 here, so itemX and itemY do not follow later changes to x or y.
        itemX = x + 2;
        itemY = y + 3 + title.length * TextRenderer.lineHeight();
    }

    public final void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public final void setItems(int mode, MenuItem[] items) {
        this.mode = mode;
        this.items = items;
        // Back to the top, so the old selection can never point past the new items.
        selectedRow = scrollOffset = 0;
    }

    private int visibleRows() {
        // Rows that fit between the first row and the 16-pixel footer; e.g. y 0, height 300, itemY
        // 27 and rowHeight 10 give (300 - 16 - 27) / 10 = 25.
        return (y + height - 16 - itemY) / rowHeight;
    }

    public final void moveUp() {
        select(selectedRow - 1);
    }

    public final void moveDown() {
        select(selectedRow + 1);
    }

    private void select(int row) {
        // Rows outside the list are ignored: no wrap at either end.
        if (items == null || row < 0 || row >= items.length)
            return;
        selectedRow = row;
        if (row < scrollOffset)
            scrollOffset = row;
        // Scroll down just far enough that the row becomes the last one visible.
        if (row >= scrollOffset + visibleRows())
            scrollOffset = row - visibleRows() + 1;
    }

    /** Draws the frame, the title and the visible rows (or the message), with a scroll bar if they don't all fit. */
    public void update() {
        Util.fillRect(x, y, width - 1, height - 1);
        for (int i = 0; i < title.length; i++)
            TextRenderer.drawText(title[i], x + 4, y + 1 + i * TextRenderer.lineHeight(), 2);
        Game.graphics.drawLine(x, itemY - 2, x + width - 1, itemY - 2);
        if (mode == 0) {
            TextRenderer.drawText(msg, itemX + 2, itemY, 1);
            return;
        }
        int rows = visibleRows();
        // Outside mode 0, items must not be null.
        for (int i = scrollOffset; i < items.length && i < scrollOffset + rows; i++)
            drawItem(items[i], i);
        if (items.length > rows) {
            Game.graphics.setColor(Util.borderColor);
            // The bar's top and length are the visible share of a track rows * rowHeight long;
            // e.g. 25 rows of 50 items at offset 10 give top itemY + 50 and length 125.
            Game.graphics.fillRect(x + width - 3 - scrollbarWidth, itemY + rows * rowHeight * scrollOffset / items.length,
                    scrollbarWidth, rows * rowHeight * rows / items.length);
        }
    }

    protected abstract void drawItem(Object item, int row);
}
