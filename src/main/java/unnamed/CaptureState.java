package unnamed;

/**
 * The mining meter. Each tap (count) fills it by a tenth and it drains by a tenth every 400 ms;
 * the ore won so far grows with the meter up to power, the asteroid's rank. Mining ends when
 * the meter is full or after 10 s. A full meter on a rank 7 asteroid also wins its core.
 */
public final class CaptureState {
    private static final int FULL = 1000, TIME = 10000;
    private int power, meter, time;

    public CaptureState(int power, int itemId, Notifier notifier) {
        this.power = power;
    }

    /** False once mining has ended. */
    public final boolean advance(int dt, int count) {
        time += dt;
        // Each tap adds 100 and each millisecond drains a quarter point (dt * 1000 / 4000), so 400
        // ms drains 100. One tap every 400 ms holds the meter steady. The result is clamped to
        // 0..1000.
        meter = MathUtil.max(0, MathUtil.min(FULL, meter + count * FULL / 10 - dt * FULL / 4000));
        return meter < FULL && time < TIME;
    }

    public final int getProgress() {
        // Integer division rounds down: a half-full meter (500) on rank 7 gives 3500 / 1000 = 3.
        return meter * power / FULL;
    }

    public final boolean isDone() {
        return meter >= FULL;
    }

    public final boolean isFull() {
        return isDone() && power >= 7;
    }

    /** Draws the meter above the soft keys. */
    public final void draw() {
        int w = Game.screenWidth - 20, y = Game.screenHeight - 30;
        Util.fillRect(10, y, w, 8);
        Game.graphics.setColor(Util.color);
        Game.graphics.fillRect(11, y + 1, (w - 1) * meter / FULL, 7);
    }
}
