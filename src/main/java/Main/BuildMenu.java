package Main;

import unnamed.Enemy;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.Player;
import unnamed.TextRenderer;
import unnamed.Unit;
import unnamed.Unit3;
import unnamed.Util;

/**
 * Trade, the station menu's entry 61, in three columns: 0 the station's market, 1 the ship's
 * cargo, 2 the blueprints the player owns. Left and right change the column, up and down the row;
 * fire buys one of the market's goods (with the credits and the cargo room for it), sells one of
 * the cargo's, or puts the cargo that a blueprint needs into its production at this station. The
 * right soft key leaves. One list holds each item once (Unit.combine): its amount is the cargo's,
 * its reserve the market's, its stock what goes into production; each deal writes the cargo and
 * the market back from it (Unit.extract).
 */
final class BuildMenu {
    private Unit[] rows;
    /**
     * The menu opens on the cargo column; row indexes the filtered list of the current column, not
     * rows.
     */
    private int column = 1, row;

    /** The selected row of a column, for the station's hints. */
    static final class Entry {
        private final Unit unit;

        Entry(Unit unit) {
            this.unit = unit;
        }

        final boolean isAffordable() {
            // Compares the credits with the unit's count, the value shown at the right of its row.
            return GameState2.getScore() >= unit.getCount();
        }
    }

    /** Builds the list anew from the cargo and the market, after either changed elsewhere. */
    final void release() {
        rows = Unit.combine(GameState2.getPlayer().getFittedEquipment(), GameState2.getSelectedUnit().getEntries());
        row = 0;
    }

    final void dispose() {
        rows = null;
    }

    final boolean isActive() {
        return rows != null;
    }

    final int getSelection() {
        return column;
    }

    final Entry getSelectedEntry() {
        Object[] list = list(column);
        // Blueprints give no entry, and neither does an empty column.
        return column < 2 && row < list.length ? new Entry((Unit) list[row]) : null;
    }

    /** The market's goods (reserve), the cargo (amount) or the owned blueprints. */
    private Object[] list(int column) {
        // Column 2 lists only cleared blueprints; a null source gives an empty list.
        Object[] all = column == 2 ? (Object[]) GameState2.getEnemies() : rows;
        int n = 0;
        Object[] list = new Object[all == null ? 0 : all.length];
        for (int i = 0; i < list.length; i++)
            if (column == 0 ? ((Unit) all[i]).getReserve() > 0 : column == 1 ? ((Unit) all[i]).getAmount() > 0 : ((Enemy) all[i]).cleared)
                list[n++] = all[i];
        Object[] result = new Object[n];
        System.arraycopy(list, 0, result, 0, n);
        return result;
    }

    /** False when the player leaves. */
    final boolean handleKey(int key) {
        if (key == 8192)
            return false;
        // Taken before the key is handled, so fire on an empty column does nothing.
        int length = list(column).length;
        if (key == 4 && column > 0 || key == 32 && column < 2) {
            column += key == 4 ? -1 : 1;
            // The columns differ in length, so the row starts again at the top.
            row = 0;
        } else if (key == 2 && row > 0) {
            row--;
        } else if (key == 64 && row < length - 1) {
            row++;
        } else if (key == 256 && row < length) {
            deal(list(column)[row]);
            // A deal can empty the selected item and drop it from the list. For example, selling
            // the last unit of row 2 out of three rows leaves two rows, and row moves to 1.
            row = Math.min(row, Math.max(0, list(column).length - 1));
        }
        return true;
    }

    private void deal(Object selected) {
        Player player = GameState2.getPlayer();
        Unit3 station = GameState2.getSelectedUnit();
        // Buying needs room for one more unit of mass; the credit change is whatever takeReserve
        // returns.
        if (column == 0 && player.fitsMass(1)) {
            GameState2.addScore(((Unit) selected).takeReserve(true));
        } else if (column == 1 && !((Unit) selected).isFlagged()) {
            GameState2.addScore(((Unit) selected).takeReserve(false));
        } else if (column == 2) {
            Enemy blueprint = (Enemy) selected;
            int[] ids = blueprint.getStageIds();
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; rows != null && j < rows.length; j++) {
                    Unit u = rows[j];
                    if (u.getId() != ids[i])
                        continue;
                    // Moves cargo into stock one unit at a time, until the stock reaches the
                    // blueprint's progress for that id or the cargo runs out.
                    while (u.getAmount() > 0 && u.getStock() < blueprint.getProgress(ids[i]))
                        u.takeStock(false);
                    if (u.getStock() > 0)
                        blueprint.applyHit(u, u.getStock(), station.getType());
                }
            }
            // A finished product waits at this station (GameScreen hands it over on docking).
            if (blueprint.isComplete()) {
                GameState2.addEffect(blueprint);
                // This lets the blueprint be produced again.
                blueprint.reset();
            }
        }
        // Runs after every fire, also when no deal happened, and writes back the list as it
        // stands.
        player.setFittedEquipmentChecked(Unit.extract(rows, true));
        station.setEntries(Unit.extract(rows, false));
    }

    final void update(int keys, int dt) {
        Util.beginFrame();
        Player player = GameState2.getPlayer();
        String[] titles = { GameState2.getSelectedUnit().getName(),
                Game.strings.getString(531 + player.getType()) + " " + player.getEquipmentMass() + "/" + player.getTotalBaseMass(),
                Game.strings.getString(61) };
        // The arrows show where left and right lead: column 0 has only ">", column 2 only "<".
        drawList((column > 0 ? "< " : "") + titles[column] + (column < 2 ? " >" : ""));
        Object[] list = list(column);
        for (int i = 0; i < list.length; i++) {
            Unit u = column < 2 ? (Unit) list[i] : null;
            Enemy e = column < 2 ? null : (Enemy) list[i];
            // Completion is truncated, so 0.456 shows as "45%".
            drawRow(i, row, Game.strings.getString(568 + (u != null ? u.getId() : e.getStageIndex())),
                    u == null ? (int) (e.getCompletion() * 100) + "%"
                            : (column == 0 ? u.getReserve() : u.getAmount()) + "  " + Util.formatNumber(u.getCount()));
        }
        drawScore();
    }

    /** The player's credits, at the bottom right as on the station's screen. */
    static void drawScore() {
        TextRenderer.drawAlignedText(Util.formatNumber(GameState2.getScore()), Game.screenWidth - 3,
                Game.screenHeight - 16 - 2, 1, 34);
    }

    /** The frame and soft keys of a list screen (trade, ships and equipment). */
    static void drawList(String title) {
        Util.drawTitledFrame(title, 2, 2, Game.screenWidth - 4, Game.screenHeight - 22, true);
        Util.drawSoftkeys("", Game.strings.getString(64), false);
    }

    /** Row i of a list: its name at the left, its value at the right, the selected one highlighted. */
    static void drawRow(int i, int selected, String name, String value) {
        int line = TextRenderer.lineHeight(), y = 16 + i * line, top = selected * line > Game.screenHeight - 60
                ? selected * line - (Game.screenHeight - 60) : 0;
        // Rows outside the band from 16 to screenHeight - 36, after scrolling, are not drawn.
        if (y - top < 16 || y - top > Game.screenHeight - 36)
            return;
        TextRenderer.drawText(name, 6, y - top, i == selected ? 2 : 1);
        TextRenderer.drawAlignedText(value, Game.screenWidth - 6, y - top, i == selected ? 2 : 1, 2);
    }
}
