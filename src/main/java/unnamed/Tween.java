package unnamed;

/** An int that slides from one value to another in half a second, slowing as it arrives (the bar's camera). */
public final class Tween {
    private int from, to, time;

    public Tween(int from, int to) {
        reset(from, to);
    }

    public final void reset(int from, int to) {
        this.from = from;
        this.to = to;
        time = 0;
    }

    public final void advance(int dt) {
        // Time is clamped at 500, so the value rests on the end value.
        time = Math.min(500, time + dt);
    }

    public final int getValue() {
        long left = 500 - time;
        // The easing is quadratic: from at 0 ms, from + 3/4 of the way at 250 ms (left² is 62500,
        // a quarter of 500²), and to at 500 ms.
        return to - (int) ((to - from) * left * left / 250000);
    }
}
