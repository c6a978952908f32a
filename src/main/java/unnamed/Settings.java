package unnamed;

/**
 * The medals and the bonuses they unlock. Each medal counts one record and has three levels; medal
 * n is named by text 744 + n. All of it lives in one int array that a save keeps (settingValues).
 */
public final class Settings {
    /** The record each medal counts: best credits, kills, escapes, most kills in one flight. */
    public static final int[] medalIds = { 0, 1, 2, 3 };
    /** The record each medal's levels 1, 2 and 3 need. */
    private static final int[][] levels = { { 20000, 100000, 500000 }, { 10, 50, 200 }, { 3, 10, 30 }, { 3, 8, 15 } };
    /**
     * These are indices into values. SHOWN is the first of four slots, one per medal.
     */
    private static final int KILLS = 1, ESCAPES = 2, BEST_FLIGHT = 3, FLIGHT = 4, SHOWN = 5;
    /** [0..3] the medals' records, [4] kills in the current flight, [5..8] the levels already shown. */
    private static int[] values = new int[9];

    /** A game starts or is loaded, or the player docks: the flight's kills count as its record. */
    public static void reset() {
        // The flight's kills reach the best-flight record only here. clearSession() drops them
        // without counting.
        values[BEST_FLIGHT] = Math.max(values[BEST_FLIGHT], values[FLIGHT]);
        values[FLIGHT] = 0;
    }

    /** A flight starts. */
    public static void clearSession() {
        values[FLIGHT] = 0;
    }

    public static void load(int[] saved) {
        // A shorter save leaves the later values as they were, and a longer one has its extra
        // values ignored.
        System.arraycopy(saved, 0, values, 0, Math.min(saved.length, values.length));
    }

    /** The values that a save keeps. */
    public static int[] getValues() {
        // This returns the live array, so writing to it changes the medals.
        return values;
    }

    public static void recordCredits(int credits) {
        // Keeps the highest amount seen, not a sum.
        values[0] = Math.max(values[0], credits);
    }

    public static void recordKill() {
        values[KILLS]++;
        values[FLIGHT]++;
    }

    public static void recordEscape() {
        values[ESCAPES]++;
    }

    /** The level (0 to 3) of each medal. */
    public static int[] getMedals() {
        int[] medals = new int[medalIds.length];
        for (int i = 0; i < medals.length; i++)
            while (medals[i] < 3 && values[medalIds[i]] >= levels[i][medals[i]])
                medals[i]++;
        return medals;
    }

    /** Per medal, the level it reached since the last call, or 0. */
    public static int[] getNewLevels() {
        int[] medals = getMedals();
        for (int i = 0; i < medals.length; i++) {
            // Each level is reported once. With level 1 shown and level 3 now reached, this
            // returns 3 and stores it, and the next call returns 0.
            if (medals[i] > values[SHOWN + i])
                values[SHOWN + i] = medals[i];
            else
                medals[i] = 0;
        }
        return medals;
    }

    /** The top credits medal: the first ship is worth 50000. */
    public static boolean isTopTrader() {
        return getMedals()[0] == 3;
    }

    /** The top kills medal: station 10 sells ship type 8. */
    public static boolean isTopFighter() {
        return getMedals()[1] == 3;
    }

    /** The top medal for kills in one flight: wingmen pay to fly along. */
    public static boolean isTopAce() {
        // This uses index 3, kills in one flight, so the escapes medal alone unlocks no bonus.
        return getMedals()[3] == 3;
    }

    /** Every medal at its top level. */
    public static boolean isCompleted() {
        int[] medals = getMedals();
        for (int i = 0; i < medals.length; i++)
            if (medals[i] < 3)
                return false;
        return true;
    }

    /** A bonus is unlocked (hint 324). */
    public static boolean hasBonusMedal() {
        return isTopTrader() || isTopFighter() || isTopAce();
    }

    /** All is unlocked (hint 325). */
    public static boolean hasAllTopMedals() {
        return isCompleted();
    }
}
