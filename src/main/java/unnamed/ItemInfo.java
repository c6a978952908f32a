/*
 * Holds the data for one item: kind, names, size, level, solidity, drawing layer, animation frame,
 * grid cell and radius, raw bytes, an attached Action, and selection and visibility flags. The
 * constructor derives the side and the layer from its arguments. Everything else is plain state,
 * set and read through accessors or public fields.
 */
package unnamed;

public final class ItemInfo {
    private int offsetB;
    private int side;
    public boolean enabledDrawState;
    private int frame;
    private int cellY;
    /**
     * Starts empty, while label starts null.
     */
    private String tag = "";
    private int level;
    private int height;
    private int cellX;
    private int kind;
    private Action handler;
    public String name;
    private boolean visible;
    private int offsetA;
    public int nameCount;
    private int radius;
    private int delay;
    private boolean solid;
    public String altName;
    public String thirdName;
    private int layer;
    public String caption;
    private String label;
    private byte[] data;
    private boolean selected;
    public boolean enabled;
    private int width;

    /**
     * The layer is 4 when offsetA is non-negative and 3 when offsetB is non-negative; offsetB is
     * checked second, so it wins when both are, and the layer stays 0 when both are negative. The
     * side is 0 for a kind of 0 or above, and 1 otherwise.
     */
    public ItemInfo(int kind, String name, int level, int width, int height, boolean solid, int offsetA, int offsetB, int radius) {
        this.kind = kind;
        this.name = name;
        this.level = level;
        this.width = width;
        this.height = height;
        this.solid = solid;
        this.frame = 0;

        this.offsetA = offsetA;
        if (offsetA >= 0) {
            this.layer = 4;
        }

        this.offsetB = offsetB;
        if (offsetB >= 0) {
            this.layer = 3;
        }

        this.radius = radius;
        this.side = kind >= 0 ? 0 : 1;
        this.nameCount = 0;
        this.selected = false;
        this.visible = false;
        this.enabled = false;
        this.enabledDrawState = false;
    }

    public final int getKind() {
        return this.kind;
    }

    public final String getName() {
        return this.name;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getLevel() {
        return this.level;
    }

    public final boolean isSolid() {
        return this.solid;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final boolean isSideA() {
        return this.side == 0;
    }

    public final boolean isSideB() {
        return this.side == 1;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final void setHandler(Action action) {
        this.handler = action;
    }

    public final Action getHandler() {
        return this.handler;
    }

    /**
     * An item counts as active only while its frame is positive.
     */
    public final boolean isActive() {
        return this.frame > 0;
    }

    public final int getOffsetA() {
        return this.offsetA;
    }

    public final int getOffsetB() {
        return this.offsetB;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public final int getDelay() {
        return this.delay;
    }

    public final int getNameCount() {
        return this.nameCount;
    }

    public final String getAltName(int index) {
        return this.altName;
    }

    /**
     * Builds an array of nameCount + 1 entries: name, then altName and thirdName as the count
     * allows. Above a count of 2 the extra slots stay null; nameCount 3, for example, gives four
     * slots with the last one null.
     */
    public final String[] getNames() {
        String[] names = new String[(this.nameCount + 1)];
        names[0] = this.name;
        if (this.nameCount > 0) {
            names[1] = this.altName;
        }
        if (this.nameCount > 1) {
            names[2] = this.thirdName;
        }

        return names;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final int getCellX() {
        return this.cellX;
    }

    public final int getCellY() {
        return this.cellY;
    }

    public final int getRadius() {
        return this.radius;
    }

    /**
     * Sets the cell and also replaces the radius given to the constructor.
     */
    public final void setCell(int cellX, int cellY, int radius) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.radius = radius;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * An empty string is stored as null, so getLabel then returns null; a null argument throws
     * NullPointerException from equals.
     */
    public final void setLabel(String text) {
        this.label = text.equals("") ? null : text;
    }

    public final void setCaption(String text) {
        // Applies the same empty-to-null rule as setLabel, writing the public caption field.
        this.caption = text.equals("") ? null : text;
    }
}
