/*
 * Holds one avatar's fixed stats, a hue/saturation/brightness triple, a chain of link ids and a
 * list of extra ids. It answers membership, position and unlock queries against those arrays and
 * the global flag table.
 */
package unnamed;

public final class Avatar
{
	private int[] links;

	private int[] extras;

	private int id;
	
	private String name;
	
	private int kind;
	
	private int level;
	
	private int power;
	
	private int speed;
	
	private int rank;
	
	private int slot;
	
	private int cost;

	public int hue;
	
	public int saturation;
	
	public int brightness;

	public Avatar(int id, String name, int kind, boolean defaultUnlocked, int level, int power, int speed, int rank,
			int slot, int cost, int[] hbc, int[] linkChain, int[] extras, int[] unused) 
	{
		this.id = id;
		
		this.name = name;
		
		this.kind = kind;
		
		this.flagged = defaultUnlocked;
		
		this.level = level;
		
		this.power = power;
		
		this.speed = speed;
		
		this.rank = rank;
		
		this.slot = slot;
		
		this.cost = cost;

		// hbc must hold at least three entries, read in the order hue, saturation, brightness.
		hue = hbc[0];
		
		saturation = hbc[1];
		
		brightness = hbc[2];

		links = linkChain;
		
		this.extras = extras;
	}

	public final int getId() { return id; }

	public final String getName() { return name; }

	public final int getKind() { return kind; }

	public final int getLevel() { return level; }
	
	public final int getPower() { return power; }
	
	public final int getSpeed() { return speed; }
	
	public final int getRank() { return rank; }
	
	public final int getCost() { return cost; }
	
	public final int getSlot() { return slot; }
	
	/**
	 * Position of slot within the link chain, or -1 when slot is not one of the links.
	 */
	public final int getSlotIndex() { return indexOf(slot); }

	public final int indexOf(int i) {
		for (int j = 0; j < links.length; j++)
			if (links[j] == i)
				return j;

		return -1;
	}
	
	public final boolean isCurrent()
	{
		// Compares slot with the type of the unit currently selected in GameState2.
		return slot == GameState2.getSelectedUnit().getType() ? true : false;
	}

	public final boolean containsLink(int i) {
		for (int j = 0; j < links.length; j++)
			if (links[j] == i)
				return true;

		return false;
	}

	/**
	 * True only if the global flag is set for every link id, so an empty chain gives true; each
	 * link must be a valid index into that flag table.
	 */
	public final boolean allUnlocked() {
		for (int i = 0; i < links.length; i++)
			if (!PathUtils.getFlags()[links[i]])
				return false;

		return true;
	}

	public final int[] getLinks() { return links; }

	public final int[] getExtras() { return extras; }

	/**
	 * Checks the avatar's own id first, then each entry of extras; a null extras array just skips
	 * the second check.
	 */
	public final boolean matches(int id) {
		if (id == this.id)
			return true;
		
		if (extras != null)
		for (int i = 0; i < extras.length; i++)
			if (extras[i] == id)
				return true;
		
		return false;
	}

	/**
	 * Set only from the constructor's defaultUnlocked argument.
	 */
	private boolean flagged;
	
	public final boolean isFlagged() { return flagged; }
}
