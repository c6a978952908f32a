/*
 * Holds four int components; both constructors leave each instance at x, y and z zero and w 4096,
 * and toString prints all four.
 */
package unnamed;

public final class Quaternion {

    public int x;
    public int y;
    public int z;
    public int w;

    public Quaternion() {
        this(0, 0, 0, 4096);
    }

    private Quaternion(final int X, final int Y, final int Z, final int W) {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.w = 4096;
    }

    public final String toString() {
        return "AEQuaternion | " + x + ",\t" + y + ",\t" + z + ",\t" + w;
    }
}
