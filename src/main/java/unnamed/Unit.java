/*
 * Describes one item built from a flat key/value int table, plus three counters: amount, reserve
 * and stock. takeReserve and takeStock move one unit between amount and reserve or stock. Each
 * returns a signed midpoint value and leaves the score unchanged. The static helpers build lists:
 * extract filters by amount or reserve, combine joins a cargo list with a market list sorted by
 * id, and mergeInto adds one list into another. Copies share the primary, secondary and table
 * arrays and start with zero reserve and stock.
 */
package unnamed;

public final class Unit {
    private int id;
    private int kind; // valid values are 0, 1 and 2
    private int index;
    private int cargoCapacity;
    private int count;
    private int extra;
    /**
     * It is the per-unit value used by getCount, getTotal and both take methods, and setMidpoint
     * or copyWith can replace it.
     */
    private int midpoint; // midpoint between minValue and maxValue
    private int startX;
    private int minValue;
    private int maxValue;
    private int[] primary;
    private int[] secondary;
    /**
     * The constructor reads it at odd positions 1 to 17, so it needs at least 18 entries.
     */
    private int[] table;
    private int amount;
    private int reserve;
    private int stock;
    private boolean flagged;
    private static final boolean[] enabledByKind;
    
    public Unit(int[] primary, int[] secondary, int[] table) {
        this.primary = primary;
        this.secondary = secondary;
        this.table = table;
        this.id = this.table[1];
        this.kind = this.table[3];
        this.index = this.table[5];
        this.cargoCapacity = this.table[7];
        this.startX = this.table[13];
        this.minValue = this.table[15];
        this.maxValue = this.table[17];
        this.count = this.table[9];
        this.extra = this.table[11];
        // Integer division rounds down: minValue 100 and maxValue 151 give 100 + 25 = 125.
        this.midpoint = this.minValue + (this.maxValue - this.minValue) / 2;
        this.flagged = false;
    }
    
    public final boolean isEnabled() {
        // Indexed by index (table[5]), not by kind; index must be 0 to 24 or the 25-entry array
        // throws.
        return Unit.enabledByKind[this.index];
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getKind() {
        return this.kind;
    }
    
    public final int getSubType() {
        return this.cargoCapacity;
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    /**
     * Returns midpoint; the table[9] value comes from getCountValue.
     */
    public final int getCount() {
        return this.midpoint;
    }
    
    public final int getTotal() {
        return this.midpoint * this.amount;
    }
    
    /**
     * Returns maxValue, read from table[17].
     */
    public final int getMidpoint() {
        return this.maxValue;
    }
    
    /**
     * Returns minValue, read from table[15].
     */
    public final int getStartX() {
        return this.minValue;
    }
    
    public final int getExtra() {
        return this.extra;
    }
    
    public final int getCountValue() {
        return this.count;
    }
    
    public final void setMidpoint(int i) {
        this.midpoint = i;
    }
    
    public final void setAmount(int i) {
        this.amount = i;
    }
    
    /**
     * Returns startX, read from table[13].
     */
    public final int getMinValue() {
        return this.startX;
    }
    
    public final int getAmount() {
        return this.amount;
    }
    
    public final void addAmount(int i) {
        this.amount += i;
    }
    
    public final void setReserve(int i) {
        this.reserve = i;
    }
    
    public final int getReserve() {
        return this.reserve;
    }
    
    private void adjustReserve(int i) {
        this.reserve += i;
    }
    
    public final void setStock(int i) {
        this.stock = i;
    }
    
    public final int getStock() {
        return this.stock;
    }
    
    private void adjustStock(int i) {
        this.stock += i;
    }
    
    public final int[] getPrimary() {
        return this.primary;
    }
    
    public final int[] getSecondary() {
        return this.secondary;
    }
    
    // table holds key/value pairs; -979797979 means the key is missing
    public final int lookup(int key) {
        // Keys sit at even positions with their values right after; the first matching key wins,
        // so for table {10, 7, 10, 9}, lookup(10) is 7.
        for (int i = 0; i < this.table.length; i += 2) {
            if (this.table[i] == key) {
                return this.table[i + 1];
            }
        }
        return -979797979;
    }
    
    public final int takeReserve(boolean positive) {
        // Taking from reserve needs a score of at least midpoint. With midpoint 125, reserve 3,
        // amount 0 and score 200, reserve becomes 2, amount becomes 1, and -125 is returned.
        // Putting back needs amount above 0 and returns +midpoint; otherwise the result is 0 and
        // nothing changes.
        if (positive && this.reserve > 0 && GameState2.getScore() >= this.midpoint) {
            this.adjustReserve(-1);
            this.addAmount(+1);
            return 0 - this.midpoint;
        } else if (!positive && this.amount > 0) {
            this.addAmount(-1);
            this.adjustReserve(+1);
            return this.midpoint;
        }
        return 0;
    }
    
    public final int takeStock(boolean positive) {
        // The same exchange as takeReserve, but with stock and no score check.
        if (positive && this.stock > 0) {
            this.adjustStock(-1);
            this.addAmount(+1);
            return 0 - this.midpoint;
        } else if (!positive && this.amount > 0) {
            this.addAmount(-1);
            this.adjustStock(+1);
            return this.midpoint;
        }
        return 0;
    }
    
    public static boolean hasAmount(int id, int minAmount, Unit[] items) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            // Entries must be non-null; the first id match with enough amount answers true.
            if (items[i].id == id && items[i].amount >= minAmount) {
                return true;
            }
        }
        return false;
    }
    
    
    public static Unit[] extract(Unit[] items, boolean excludeStock) {
        if (items == null) {
            return null;
        }
        // Copies are made with withAmount, so the originals stay untouched; a copy taken for
        // reserve carries the reserve count as its amount and has reserve zero.
        Unit[] retval = new Unit[items.length];
        Unit[] temp = new Unit[items.length];
        System.arraycopy(items, 0, temp, 0, items.length);
        int count = 0;
        for (int i = 0; i < temp.length; i++) {
            if (excludeStock && temp[i].amount > 0) {
                retval[count] = temp[i].withAmount(temp[i].amount);
                count++;
            } else if (!excludeStock && temp[i].reserve > 0) {
                retval[count] = temp[i].withAmount(temp[i].reserve);
                count++;
            }
        }
        Unit[] res = new Unit[count];
        System.arraycopy(retval, 0, res, 0, count);
        if (res.length == 0)
            return null;
        return res;
    }
    
    // amounts come from the first list, reserves from the amounts of the second
    public static Unit[] combine(Unit[] cargo, Unit[] market) {
        int i = (cargo == null ? 0 : cargo.length);
        int j = (market == null ? 0 : market.length);
        Unit[] temp = new Unit[i + j];
        Unit[] retval;
        // With only one list the copies keep input order unsorted; only the mixed case below
        // sorts.
        if (i > 0 && j == 0) {
            for (int k = 0; k < cargo.length; k++) {
                temp[k] = cargo[k].withAmount(cargo[k].amount);
            }
            return temp;
        }
        if (j > 0 && i == 0) {
            for (int k = 0; k < market.length; k++) {
                temp[k] = market[k].withAmount(0);
                temp[k].reserve = market[k].amount;
            }
            return temp;
        }
        if (j == 0 && i == 0)
            return null;
        // Cargo copies fill the first i slots, so free slots all sit at the end and a market entry
        // is checked against every filled slot before it is appended.
        for (int k = 0; k < cargo.length; k++)
            temp[k] = cargo[k].withAmount(cargo[k].amount);
        int count = i;
        for (int k = 0; k < market.length; k++) {
            // The first free slot or the first matching id ends the search. A duplicate id inside
            // market overwrites the earlier reserve.
            for (int m = 0; m < temp.length; m++) {
                if (temp[m] == null) {
                    temp[m] = market[k].withAmount(0);
                    temp[m].reserve = market[k].amount;
                    count++;
                    break;
                }
                if (market[k].sameId(temp[m])) {
                    // A match takes the market entry's table and midpoint but keeps the cargo
                    // amount. For example, cargo id 3 with amount 2 and market entries id 3 with
                    // amount 5 and id 1 with amount 4 give id 3 (amount 2, reserve 5) and id 1
                    // (amount 0, reserve 4); id 1 comes first after sorting.
                    temp[m] = market[k].withAmount(temp[m].amount);
                    temp[m].reserve = market[k].amount;
                    break;
                }
            }
        }
        retval = new Unit[count];
        System.arraycopy(temp, 0, retval, 0, count);
        /* bubble sort by ascending id */
        boolean swap;
        do {
            // swap stays true through a pass with no exchange, which ends the loop; ids 5, 2, 9
            // take one swapping pass to become 2, 5, 9 and a second pass to confirm.
            swap = true;
            for (int m = 1; m < retval.length; m++) {
                if (retval[m - 1].id > retval[m].id) {
                    Unit swapTmp = retval[m - 1];
                    retval[m - 1] = retval[m];
                    retval[m] = swapTmp;
                    swap = false;
                }
            }
        } while (!swap); // i.e. sorted
        return retval;
    }
    
    // adds the amounts of the second list to matching entries of the first and appends the rest
    public static Unit[] mergeInto(Unit[] items, Unit[] added) {
        // Null on either side returns the other list itself, not a copy.
        if (items == null)
            return added;
        if (added == null)
            return items;
        Unit[] pending = new Unit[added.length];
        for (int i = 0; i < added.length; i++)
            pending[i] = added[i];
        Unit[] unmatched = null;
        int remaining = pending.length;
        /* add and remove items from the pending copy that exist in items */
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < pending.length; j++) {
                // If items holds the same id twice, only the first match adds, because that pending
                // slot is then nulled.
                if (pending[j] != null && items[i].id == pending[j].id) {
                    // Amounts are added into the entries of items in place, so the caller's list
                    // changes even when a new array is returned. Several entries of added with the
                    // same id all add onto the first item with that id.
                    items[i].addAmount(pending[j].amount);
                    remaining--;
                    pending[j] = null;
                }
            }
        }
        if (remaining > 0) {
            unmatched = new Unit[remaining];
            int n = 0;
            for (int i = 0; i < pending.length; i++) {
                if (pending[i] != null) {
                    // Unmatched entries are appended as the same objects, not copies.
                    unmatched[n++] = pending[i];
                }
            }
            Unit[] res = new Unit[items.length + unmatched.length];
            for (int i = 0; i < items.length; i++)
                res[i] = items[i];
            for (int i = 0; i < unmatched.length; i++)
                res[i + items.length] = unmatched[i];
            return res;
        }
        return items;
    }
    
    public final boolean isValidKind() {
        if (this.kind != 0 && this.kind != 1 && this.kind != 2)
            return false;
        return true;
    }
    
    public final Unit withAmount(int amount) {
        return this.copyWith(amount, this.midpoint);
    }
    
    public final Unit copyWith(int amount, int midpointValue) {
        // The new Unit rereads its fields from the shared table, so reserve and stock start at
        // zero; flagged and midpoint are copied over afterwards.
        Unit cp = new Unit(this.primary, this.secondary, this.table);
        cp.midpoint = this.midpoint;
        cp.flagged = this.flagged;
        cp.midpoint = midpointValue;
        cp.amount = amount;
        return cp;
    }
    
    public final Unit copy() {
        return this.copyWith(1, this.midpoint);
    }
    
    public final boolean sameId(Unit o) {
        if (o == null)
            return false;
        if (this.id == o.id)
            return true;
        return false;
    }
    
    public final String toString() {
        return ItemCatalog.getName(this.id);
    }
    
    public final boolean isFlagged() {
        return this.flagged;
    }
    
    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
    
    static {
        // 25 entries, looked up by index in isEnabled.
        enabledByKind = (new boolean[] { true, true, true, true, true, true, true, true, false, false, false, true, true, false, false, false, false, false, false, false, true, false, true, true, true
        });
    }
}
