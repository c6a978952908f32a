package unnamed;

/**
 * Integer and fixed-point helpers: 4096 = 1.0, and an angle of 4096 units is a full turn.
 */
public final class MathUtil {
    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    /** The larger of the two, for a value kept at or above a floor: atLeast(10, 4.5F) = 10. */
    public static float atLeast(float floor, float v) {
        return v > floor ? v : floor;
    }

    /** The sine of an angle, 4096 = 1.0. */
    public static int sin(int angle) {
        // Angle 1024 is a quarter turn, so sin(1024) = 4096; the cast truncates toward zero.
        return (int) (Math.sin(angle * Math.PI / 2048) * 4096);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(angle * Math.PI / 2048) * 4096);
    }

    public static int sinFixed(int angle) {
        return sin(angle);
    }

    /** The whole-number square root: sqrt(25) = 5. */
    public static int sqrt(long v) {
        if (v <= 0)
            return 0;
        // The double root can be one off for large v; the two loops correct it either way.
        long r = (long) Math.sqrt((double) v);
        while (r * r > v)
            r--;
        while ((r + 1) * (r + 1) <= v)
            r++;
        return (int) r;
    }

    /** The root of a fixed-point value, in fixed point: sqrtFixed(4 * 4096) = 2 * 4096. */
    public static int sqrtFixed(long v) {
        // Shifting by 12 keeps the result in the 4096 scale: sqrt(v * 4096) = sqrt(v / 4096) *
        // 4096.
        return sqrt(v << 12);
    }

    /** One over the root of a fixed-point value, in fixed point: invSqrt(4 * 4096) = 2048; 0 for 0. */
    public static int invSqrt(int v) {
        int root = sqrtFixed(v);
        // 1 << 24 is 4096 * 4096, so the quotient is one over root in fixed point: 16777216 / 8192
        // = 2048.
        return root == 0 ? 0 : (int) ((1L << 24) / root);
    }

    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    /** The value held to the cap: clamp(5, 7) = 5 (at most five bar persons, mission level 10). */
    public static int clamp(int cap, int value) {
        // Only an upper cap; values below it are not raised.
        return value > cap ? cap : value;
    }
}
