/*
 * Tracks how far the player has worn down one stage's targets, taking the targets and their goals
 * from the unit at stageIndex in ItemCatalog. Each counter starts at its goal, and applyHit lowers
 * the counter whose cell id matches the hit unit while adding to a running total. The first hit
 * also records its time and the name of the unit selected in GameState2. reset puts every counter
 * back to its goal, counts a retry and reports a miss to GameState2. The query methods compare the
 * live counters with the catalog goals.
 */
package unnamed;

public final class Enemy {

    int stageIndex;
    int capacity; // initialized to baseCapacity
    private int baseCapacity;
    public int[] counts; // per-target counters, start at the goals
    public int total; // sum of unit count times hits
    public boolean cleared;
    public int retries;
    public int time; // time of the first hit, -1 until then
    public String label; // name of the selected unit at the first hit

    public Enemy(int stageIndex) {
        this.stageIndex = stageIndex;
        // capacity depends on the unit kind
        this.baseCapacity = ItemCatalog.getUnits()[stageIndex].getKind() == 1 ? 10 : 1;
        this.time = -1;

        // Initialize per-target counters with the goals
        Unit unit = ItemCatalog.getUnits()[stageIndex];
        int[] goals = ItemCatalog.getUnits()[stageIndex].getSecondary();
        // Counts stays null when the unit has no primary array; otherwise its length follows
        // primary while its values are read from secondary by the same index.
        if (unit.getPrimary() != null) {
            this.counts = new int[unit.getPrimary().length];
            for (int i = 0; i < this.counts.length; i++) {
                this.counts[i] = goals[i];
            }
        }

        this.cleared = false;
        this.retries = 0;
        this.capacity = this.baseCapacity;
    }

    // Process a hit against the target matching the unit at `time` with `value` damage
    public final void applyHit(Unit unit, int value, int time) {
        // Only the first non-negative time is kept, and a negative time never sets it; because
        // reset puts time back to -1, the next hit after a reset records again.
        if (this.time < 0 && time >= 0) {
            this.time = time;
            this.label = GameState2.getSelectedUnit().getName();
        }

        // The unit's stock is zeroed on every hit, even when no cell matches.
        unit.setStock(0);

        int[] cells = this.getStageIds();
        if (cells != null) {
            // Only the first matching cell is hit, and its counter may drop below zero; for
            // example a unit with count 3 hit for 2 lowers the counter by 2 and adds 6 to total,
            // while no match leaves both unchanged.
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == unit.getId()) {
                    this.counts[i] -= value;
                    this.total += unit.getCount() * value;
                    return;
                }
            }
        }
    }

    /**
     * An empty counts array counts as complete, and so does every counter at or below zero.
     */
    public final boolean isComplete() {
        for (int i = 0; i < this.counts.length; i++) {
            if (this.counts[i] > 0) {
                return false;
            }
        }
        return true;
    }

    public final int getStageIndex() {
        return this.stageIndex;
    }

    public final int[] getStageIds() {
        return ItemCatalog.getUnits()[this.stageIndex].getPrimary();
    }

    private int[] getGoals() {
        return ItemCatalog.getUnits()[this.stageIndex].getSecondary();
    }

    /**
     * Gives the goal of the first cell equal to targetCell, or 0 if no cell matches.
     */
    public final int getGoal(int targetCell) {
        int[] cells = getStageIds();
        int[] goals = getGoals();
        for (int i = 0; i < goals.length; i++) {
            if (cells[i] == targetCell) {
                return goals[i];
            }
        }
        return 0;
    }

    /**
     * Since counters start at their goals and fall with hits, this gives the damage dealt so far;
     * for example goal 5 with counter 2 gives 3.
     */
    public final int getRemaining(int targetCell) {
        return getGoal(targetCell) - getProgress(targetCell);
    }

    public final int getProgress(int targetCell) {
        int[] cells = getStageIds();
        for (int i = 0; i < this.counts.length; i++) {
            if (cells[i] == targetCell) {
                return this.counts[i];
            }
        }
        return 0;
    }

    /**
     * Averages, over all targets, the fraction of each goal already hit; goals {4,2} with counters
     * {2,0} give 0.5/2 + 1.0/2 = 0.75, and counters below zero push a term past its share.
     */
    public final float getCompletion() {
        float result = 0;
        int[] goals = getGoals();
        for (int i = 0; i < goals.length; i++) {
            result += (goals[i] - this.counts[i]) / (float) goals[i] / counts.length;
        }
        return result;
    }

    public final int getTime() {
        return this.time;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getBaseCapacity() {
        return this.baseCapacity;
    }

    public final int getCapacity() {
        return this.capacity;
    }

    public final void markCleared() {
        this.cleared = true;
    }

    /**
     * Stays true after zero-value hits, because those add nothing to total.
     */
    public final boolean isUntouched() {
        if (this.total != 0) {
            return false;
        }
        return true;
    }

    // Reset all damage (restores the goals, counts a retry, restores the capacity)
    public final void reset() {
        ++this.retries;
        GameState2.incrementMisses(1);
        int[] goals = getGoals();

        for (int i = 0; i < this.counts.length; i++) {
            this.counts[i] = goals[i];
        }

        this.total = 0;
        this.time = -1;
        this.capacity = this.baseCapacity;
    }
}
