/*
 * Named record with type, level, cost and count, plus Unit entries, Player details and ItemInfo
 * traits that other code attaches. Unlock state lives in the PathUtils flags indexed by type, and
 * unlock counts a hit in GameState2 only the first time. addEntry merges an entry into one with
 * the same id or appends it.
 */
package unnamed;

public final class Unit3 {

	private String name;
	private int type;
	private int level;
	private int count;
	private int cost;
	private Unit[] entries;
	private Player[] details;
	private ItemInfo[] traits;

	public Unit3(String name, int type, int level, int cost, int count) {
		this.name = name;
		this.type = type;
		this.level = level;
		this.cost = cost;
		this.count = count;
		this.entries = null;
		this.details = null;
		this.traits = null;
	}

	public Unit3() {
		// Empty name, type and level −1, zero cost and count, and no arrays.
		this("", -1, -1, 0, 0);
	}

	public final int getLevel() {
		return this.level;
	}

	public final String getName() {
		return this.name;
	}

	public final int getType() {
		return this.type;
	}

	public final boolean isSpecial() {
		// Special when the type equals GameState2.targetId.
		if (this.type == GameState2.targetId) {
			return true;
		}
		return false;
	}

	public final int getCount() {
		return this.count;
	}

	public final boolean isUnlocked() {
		return PathUtils.getFlags()[this.type];
	}

	public final void unlock() {
		// The check keeps repeated unlocks from counting extra hits.
		if (!isUnlocked()) {
			GameState2.incrementHits();
			PathUtils.markFlag(this.type);
		}
	}

	public final int getCost() {
		return this.cost;
	}

	public final Player[] getDetails() {
		return this.details;
	}

	public final Unit[] getEntries() {
		return this.entries;
	}

	public final void setEntries(Unit[] entries) {
		this.entries = entries;
	}

	public final void setDetails(Player[] items) {
		this.details = items;
	}

	public final void setTraits(ItemInfo[] abilities) {
		this.traits = abilities;
	}

	/**
	 * Adding id 3 with amount 5 to [id 3, amount 2] leaves one entry with amount 7; a new id grows
	 * the array by one, appended at the end.
	 */
	public final void addEntry(Unit newEntry) {
		if (this.entries == null) {
			this.entries = new Unit[] { newEntry };
			return;
		}

		for (int i = 0; i < this.entries.length; i++) {
			if (this.entries[i].sameId(newEntry)) {
				this.entries[i].addAmount(newEntry.getAmount());
				return;
			}
		}

		Unit[] expanded = new Unit[this.entries.length + 1];
		System.arraycopy(this.entries, 0, expanded, 0, this.entries.length);
		expanded[expanded.length - 1] = newEntry;
		this.entries = expanded;
	}

	public final ItemInfo[] getTraits() {
		return this.traits;
	}

	public final String toString() {
		return this.name;
	}

	public final boolean sameNameAs(Unit3 other) {
		// Compares names with case-sensitive equals, ignoring type and level.
		return this.name.equals(other.name);
	}
}
