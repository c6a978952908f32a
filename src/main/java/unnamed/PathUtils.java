/*
 * Static helpers for avatar and unit lookups from MaterialTable, a shared 100-entry flag array,
 * and integer distance measures built on MathUtil.sqrtFixed with a 12-bit shift in and out.
 * rankTargets scores catalog items 154 to 164 against a station and returns them sorted.
 * vectorDistance works in the shared tmpA and tmpB vectors, so each call overwrites the previous
 * call's values.
 */
package unnamed;

public final class PathUtils {

	private static Vector3D2 tmpA = new Vector3D2();
	
	private static Vector3D2 tmpB = new Vector3D2();

	/**
	 * Returns null for a negative index. When GameState2 reports zero elapsed time, it also
	 * refreshes the unlocked table from the avatars' flags, which needs at least as many avatars
	 * as table entries.
	 */
	public static Avatar getCachedItem(int index) {
		if(index < 0) {
			return null;
		}
		new MaterialTable();
		Avatar[] items = MaterialTable.getAvatars();

		// with no elapsed time, copy each item's flag into the unlock table
		if(GameState2.getElapsedTime() == 0) {
			boolean[] values = GameState2.getUnlocked();
			for(int i = 0; i < values.length; i++) {
				values[i] = (items[i].isFlagged() ? true : false);
			}
		}
		return items[index];
	}

	public static Unit3 getSlot(int index) {
		if(index < 0) {
			return GameState2.emptyUnit;
		}
		return new MaterialTable().getUnit(index);
	}

	public static void setFlags(boolean[] newFlags) {
		flags = newFlags;
	}

	public static boolean[] getFlags() {
		return flags;
	}

	public static void markFlag(int index) {
		flags[index] = true;
	}

	public static int proximityScore(int x1, int y1, int x2, int y2) {
		int distance = MathUtil.sqrtFixed((long) ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) << 12));
		distance >>= 12;
		// Scores closeness out of 100: a distance of 30 gives 70, and points more than 100 apart
		// give a negative score.
		return 100 - distance;
	}

	public static int scaledDistance(int xa, int ya, int xb, int yb) {
		long s = ((xb - xa) * (xb - xa) + (yb - ya) * (yb - ya)) << 12;
		int result = MathUtil.sqrtFixed(s);
		result >>= 12;
		return result;
	}

	private static boolean[] flags = new boolean[100];

	public static float vectorDistance(Avatar a, Avatar b) {

		if(a.equals(b)) {
			return 0f;
		}

		tmpA.setComponents(a.getPower(), a.getSpeed(), a.getRank() / 10);
		tmpB.setComponents(b.getPower(), b.getSpeed(), b.getRank() / 10);

		tmpA.subtract(tmpB);

		int result = MathUtil.sqrtFixed((long) (tmpA.x * tmpA.x + tmpA.y * tmpA.y + tmpA.z * tmpA.z << 12));

		result >>= 12;
		return result * 18.85F;
	}

	public static int[] rankTargets(Unit3 station) {

		boolean tierFound = GameState2.isSelectedUnitDifferent();

		Avatar[] items = null;
		if(!tierFound) {
			new MaterialTable();
			items = MaterialTable.getAvatars();
		}
		Unit[] tiers = ItemCatalog.getItems();

		int[] subset = new int[11];
		int start = 154;
		int[] indices = new int[11];

		int count = 0;
		// Each of items 154 to 163 scores how close its count-value avatar is to the station's
		// level avatar; scores under 50 become 0.
		for(int i = start; i < start + 10; i++) {
			indices[count] = i;
			if(tierFound) {
				subset[count] = 0;
			} else {
				subset[count] = (byte) proximityScore(
						items[station.getLevel()].getPower(),
						items[station.getLevel()].getSpeed(),
						items[tiers[i].getCountValue()].getPower(),
						items[tiers[i].getCountValue()].getSpeed());
				if(subset[count] < 50) {
					subset[count] = 0;
				}
			}
			count++;
		}
		indices[10] = 164;
		// Item 164 gets 100 only in the tierFound case, where the other ten are all 0, so the
		// sorted keys begin 164, 100, followed by 154 to 163 with score 0 in their original order.
		subset[10] = (tierFound ? 100 : 0);

		boolean done = false;

		// sort scores in descending order, keeping the ids alongside
		while(!done) {
			done = true;

			for(int j = 1; j < subset.length; j++) {
				if(subset[j - 1] < subset[j]) {
					int swap = subset[j - 1];
					int swapIndex = indices[j - 1];

					subset[j - 1] = subset[j];
					indices[j - 1] = indices[j];

					subset[j]= swap;
					indices[j] = swapIndex;

					done = false;
				}
			}
		}

		// subtract a penalty that grows with the position in the sorted list
		for(int i = 0; i < subset.length; i++) {
			if(subset[i] > 0) {
				// A score of 80 sorted into position 2 becomes 76; zero scores stay zero.
				subset[i] = (byte) (subset[i] - (i * 2));
			}
		}

		// Interleaves id and score into 22 ints, with each id at an even position and its score at
		// the next odd one.
		int[] keys = new int[subset.length << 1];

		for(int i = 0; i < keys.length; i += 2) {
			keys[i] = indices[i >> 1];
			keys[i + 1] = subset[i >> 1];
		}
		return keys;
	}
}
