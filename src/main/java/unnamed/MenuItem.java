/*
 * Represents one menu entry. Each constructor sets one reference (an Enemy, Player, Unit, Effect,
 * plain text, or a numeric index), or copies another entry. Query methods report which reference
 * is set, and getCost and getOrder read a number from the first set reference in a fixed priority.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem {
    private String key;
    private ItemInfo info;
    public Unit spell;
    public String text;
    /**
     * -1 means no index; hasIndex tests for zero or more.
     */
    public int index = -1;
    public int group = 0;
    /**
     * -1 unless a constructor supplies a state; isBoundToZero and isBoundToOne compare it.
     */
    public int state = -1;
    public Effect shape;
    public int level;
    public Image icon;
    /**
     * True for entries built around an object or an index and false for the one- and two-argument
     * text constructors; the three-argument text constructor takes it from the caller.
     */
    public boolean typed;
    public Player building;
    public Enemy unit;
    private Action callback;
    /**
     * Set only by the three-argument text constructor or by copying.
     */
    private boolean bound;

    /**
     * Copies every field by reference, so both entries share the same objects and icon.
     */
    public MenuItem(MenuItem menuItem) {
        this.info = menuItem.info;

        this.unit = menuItem.unit;
        this.building = menuItem.building;
        this.spell = menuItem.spell;

        this.callback = menuItem.callback;

        this.typed = menuItem.typed;
        this.text = menuItem.text;
        this.key = menuItem.key;

        this.index = menuItem.index;
        this.group = menuItem.group;

        this.state = menuItem.state;

        this.icon = menuItem.icon;
        this.bound = menuItem.bound;
        this.level = menuItem.level;

        this.shape = menuItem.shape;
    }

    public MenuItem(Enemy unit) {
        this.unit = unit;
        this.typed = true;
    }

    public MenuItem(Player building) {
        this.building = building;
        this.typed = true;
    }

    public MenuItem(Unit spell) {
        this.spell = spell;
        this.typed = true;
    }

    public MenuItem(Effect shape) {
        this.shape = shape;
        this.typed = true;
    }

    public MenuItem(String text, boolean typed, int state) {
        this.text = text;
        this.bound = true;
        this.state = state;
        this.typed = typed;
    }

    public MenuItem(String text) {
        this.text = text;
        this.typed = false;
    }

    public MenuItem(String text, int state) {
        this.text = text;
        this.state = state;
        this.typed = false;
    }

    public MenuItem(int index) {
        this.index = index;
        this.typed = true;
    }

    public MenuItem(int group, int index) {
        this.group = group;
        this.index = index;
        this.typed = true;
    }

    public final boolean isBuilding() {
        if (this.building != null) {
            return true;
        }
        return false;
    }

    public final boolean isSpell() {
        if (this.spell != null) {
            return true;
        }
        return false;
    }

    private boolean hasSpellRef() {
        if (this.spell != null) {
            return true;
        }
        return false;
    }

    /**
     * True only for non-null text set through a one- or two-argument text constructor; typed and
     * bound entries are excluded.
     */
    public final boolean isTextOnly() {
        if (this.typed || this.text == null || this.bound) {
            return false;
        }
        return true;
    }

    public final boolean hasIndex() {
        if (this.index >= 0) {
            return true;
        }
        return false;
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final boolean isBoundToZero() {
        if (this.bound && this.state == 0) {
            return true;
        }
        return false;
    }

    public final boolean isBoundToOne() {
        if (this.bound && this.state == 1) {
            return true;
        }
        return false;
    }

    public final boolean isUnit() {
        if (this.unit != null) {
            return true;
        }
        return false;
    }

    public final boolean hasShape() {
        if (this.shape != null) {
            return true;
        }
        return false;
    }

    /**
     * Uses the Player's max mass first, then the Unit's count, and otherwise returns 0, so Enemy,
     * Effect, text and index entries cost 0.
     */
    public final int getCost() {
        if (isBuilding()) {
            return this.building.getMaxMass();
        }
        if (isSpell()) {
            return this.spell.getCount();
        }
        if (hasSpellRef()) {
            return this.spell.getCount();
        }
        return 0;
    }

    /**
     * The priority is Player, Unit, Enemy, then Effect, each giving its own number; with none set,
     * as in text and index entries, it returns 999999.
     */
    public final int getOrder() {
        if (isBuilding()) {
            return this.building.getType();
        }
        if (isSpell()) {
            return this.spell.getId();
        }
        if (hasSpellRef()) {
            return this.spell.getId();
        }
        if (isUnit()) {
            return this.unit.getStageIndex();
        }
        if (hasShape()) {
            return this.shape.id;
        }
        return 999999;
    }
}
