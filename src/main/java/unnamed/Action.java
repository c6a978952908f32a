/*
 * Describes one action: a type code, text, optional byte payload, size, count and flags, plus
 * mutable status such as active, sent, ready and flagged, a screen offset, priority, index,
 * handler and label. The level also sets a description, which is looked up through
 * PathUtils.getSlot. The constructors and setLevel both fill it in, so the two stay in step. EMPTY
 * is a shared placeholder with type -1, which isEmpty reports, and it starts inactive.
 */
package unnamed;

public final class Action {
	/**
	 * Shared sentinel from the private constructor; callers test it with isEmpty rather than by
	 * reference.
	 */
	public final static Action EMPTY = new Action();

	private int type;
	private String text = "";
	private String label = "";
	private byte[] data;
	private int size;
	private int count;
	private int index, level;
	private String description = "";
	private int flags;
	private boolean flagged;
	private boolean sent=false;
	private boolean ready = false;
	private int offsetX, offsetY;
	private int priority;
	private boolean active;

	/**
	 * Starts unflagged and active; level must be a value PathUtils.getSlot can resolve, because
	 * its name becomes the description.
	 */
	public Action(final int type, final String text, final byte[] data, final int size, final int count, final int level, final int flags) {
		this.type = type;
		this.text = text;
		this.data = data;
		this.size = size;
		this.count = count;
		this.level = level;
		this.description = PathUtils.getSlot(level).getName();
		this.flags = flags;
		flagged = false;
		active = true;
	}

	/**
	 * Leaves text and label as "", data null and size and flags 0, and unlike the full constructor
	 * starts flagged.
	 */
	public Action(final int type, final int count, final int level) {
		this.type = type;
		this.count = count;
		this.level = level;
		this.description = PathUtils.getSlot(level).getName();
		flagged=true;
		active=true;
	}

	private Action() {
		this.type = -1;
		flagged = false;
		active=false;
	}
	
	public final boolean isEmpty() {
		return this.type==-1;
	}
	
	public final void setActive(final boolean active) {
		this.active = active;
	}
	
	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Once called, isSent returns true from then on; no method here sets sent back to false.
	 */
	public final void markSent(final boolean sent) {
		this.sent = true;
	}
	
	public final boolean isSent() {
		return sent;
	}
	
	public final void setReady(final boolean ready) {
		this.ready = ready;
	}
	
	public final boolean isReady() {
		return ready;
	}

	public final void setOffset(final int offX, final int offY) {
		this.offsetX = offX;
		this.offsetY = offY;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	public final void setPriority(final int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final int getType() {
		return type;
	}
	
	/**
	 * True for types 0 to 7 and 9 to 11; type 8, the EMPTY sentinel's -1 and anything else give
	 * false.
	 */
	public final boolean isKnownType() {
		return type==10 ||
		type==9 ||
		type==0 ||
		type==1 ||
		type==7 ||
		type==11 ||
		type==4 ||
		type==2 ||
		type==3 ||
		type==5 ||
		type==6;
	}

	public final String getText() {
		return text;
	}

	public final byte[] getData() {
		return data;
	}

	public final int getSize() {
		return size;
	}

	public final int getCount() {
		return count;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(final int index) {
		this.index = index;
	}

	public final boolean isExpired() {
		return false;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final void setFlagged(final boolean flagged) {
		this.flagged = flagged;
	}

	public final int getLevel() {
		return this.level;
	}

	public final String getDescription() {
		return this.description;
	}

	/**
	 * Updates the description together with the level, so getDescription always matches the
	 * current level.
	 */
	public final void setLevel(final int level) {
		this.level = level;
		this.description = PathUtils.getSlot(this.level).getName();
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * Null until setHandler is called; no constructor sets it.
	 */
	private ItemInfo handler;

	public final ItemInfo getHandler() {
		return this.handler;
	}

	public final void setHandler(final ItemInfo handler) {
		this.handler = handler;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Sets the type to 11, which isKnownType accepts and isEmpty does not treat as empty.
	 */
	public final void markSpecial(final int type) {
		this.type = 11; 
	}
}
