/*
 * Mutable three-component integer vector with fixed-point arithmetic. Methods ending in Into write
 * into a result supplied by the caller and return it, so callers can keep reusing the same
 * instances; the other arithmetic methods change this vector in place.
 */
package unnamed;

// Components are fixed-point values with 12 fractional bits.
public final class Vector3D2 {
    public int x;
    public int y;
    public int z;

    public Vector3D2(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D2() {
    }

    public Vector3D2(Vector3D2 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void copyFrom(Vector3D2 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void setComponents(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Multiplies in int before shifting, so each product must fit in 32 bits: 4096 times 4096 =
     * 16777216 fits, but components beyond about 46340 in magnitude overflow.
     */
    public final int dotFixed(Vector3D2 other) {
        return (this.x * other.x >> 12) + (this.y * other.y >> 12) + (this.z * other.z >> 12);
    }

    /**
     * Widens each product to long before shifting, so it takes larger components than dotFixed;
     * the final cast to int can still wrap.
     */
    public final int dot(Vector3D2 other) {
        return (int) (((((long) this.x) * ((long) other.x)) >> 12) + ((((long) this.y) * ((long) other.y)) >> 12) + ((((long) this.z) * ((long) other.z)) >> 12));
    }

    /**
     * result must be a different object from this and other, because result.x is written before
     * the y and z formulas read x; for example (4096,0,0) crossed with (0,4096,0) gives
     * (0,0,4096).
     */
    public final Vector3D2 crossInto(Vector3D2 other, Vector3D2 result) {
        result.x = ((this.y * other.z) >> 12) - ((this.z * other.y) >> 12);
        result.y = ((this.z * other.x) >> 12) - ((this.x * other.z) >> 12);
        result.z = ((this.x * other.y) >> 12) - ((this.y * other.x) >> 12);
        return result;
    }

    /**
     * result may be this or other, because each component is read before it is written.
     */
    public final Vector3D2 sumInto(Vector3D2 other, Vector3D2 result) {
        result.x = this.x + other.x;
        result.y = this.y + other.y;
        result.z = this.z + other.z;
        return result;
    }

    public final void add(Vector3D2 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    /**
     * As with sumInto, result may be this or other.
     */
    public final Vector3D2 differenceInto(Vector3D2 other, Vector3D2 result) {
        result.x = this.x - other.x;
        result.y = this.y - other.y;
        result.z = this.z - other.z;
        return result;
    }

    public final void subtract(Vector3D2 other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
    }

    /**
     * factor is fixed-point with 4096 meaning 1.0: scale(1024) turns an x of 4000 into 1000, and
     * scale(8192) doubles each component.
     */
    public final void scale(int factor) {
        this.x = (int) ((((long) factor) * ((long) this.x)) >> 12);
        this.y = (int) ((((long) factor) * ((long) this.y)) >> 12);
        this.z = (int) ((((long) factor) * ((long) this.z)) >> 12);
    }

    public final void normalize() {
        // Scales by MathUtil.invSqrt of the squared length, which is summed in long; the final
        // multiplies are done in int.
        int invSqrt = MathUtil.invSqrt((int) (((((long) this.x) * ((long) this.x)) >> 12) + ((((long) this.y) * ((long) this.y)) >> 12) + ((((long) this.z) * ((long) this.z)) >> 12)));
        this.x = (this.x * invSqrt) >> 12;
        this.y = (this.y * invSqrt) >> 12;
        this.z = (this.z * invSqrt) >> 12;
    }

    public final int length() {
        // Returns MathUtil.sqrtFixed of the same long sum of squares that normalize uses.
        return MathUtil.sqrtFixed((((((long) this.x) * ((long) this.x)) >> 12) + ((((long) this.y) * ((long) this.y)) >> 12) + ((((long) this.z) * ((long) this.z)) >> 12)));
    }

    public final String toString() {
        return "AEVector3D | " + this.x + ",\t" + this.y + ",\t" + this.z;
    }
}
