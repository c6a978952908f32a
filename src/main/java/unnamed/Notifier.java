package unnamed;

/**
 * The flight HUD's queue of events, oldest first. A code event: 4 boost ready, 5 the story camera
 * hands over, 6 the wormhole took the target, 8 mining done, 23 a route point reached, 24 the
 * route wrapped. An item event (code -1) carries an item id, an amount and flags: 1 the cargo was
 * full, 4 an ore or goods (not a core). Nothing is queued while it is off.
 */
public final class Notifier {
    public boolean enabled = true;
    /**
     * Sixteen slots; one event is spread over the four arrays at the same index.
     */
    public int[] codes = new int[16], items = new int[16], amounts = new int[16], flags = new int[16];
    public int count;

    public final void post(int code, Object source) {
        // A code event stores item -1 and no amount or flags; source is not kept.
        add(code, -1, 0, 0);
    }

    public final void postAmount(int item, int amount, boolean full, boolean b2, boolean goods, boolean b4) {
        // The four booleans become bits 1, 2, 4 and 8, in that order.
        add(-1, item, amount, (full ? 1 : 0) | (b2 ? 2 : 0) | (goods ? 4 : 0) | (b4 ? 8 : 0));
    }

    /** Drops what is queued. */
    public final void flush() {
        count = 0;
    }

    private void add(int code, int item, int amount, int flag) {
        // A full queue drops new events silently until flush.
        if (!enabled || count == codes.length)
            return;
        codes[count] = code;
        items[count] = item;
        amounts[count] = amount;
        flags[count++] = flag;
    }
}
