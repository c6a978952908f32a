package unnamed;

/**
 * An affine transform in fixed point (4096 = 1.0): a rotation, a scale for each axis and a
 * translation; angles are 4096 units a turn. A node's transform maps its own space into its
 * group's. A camera looks down its -z axis, with x to the right and y up; a model faces +z.
 * Several names below are the same member under the names its callers use.
 */
public class Camera2 {
    /** The rotation, rows of three; for a product, the whole linear part. */
    private final int[] r = new int[9];
    /**
     * The scale of each own axis, applied to the rotation's columns in writeTo.
     */
    private final int[] s = new int[3];
    private int tx, ty, tz;

    public Camera2() {
        reset();
    }

    /** Back to the identity. */
    public final void reset() {
        // Indices 0, 4 and 8 are the diagonal.
        for (int i = 0; i < 9; i++)
            r[i] = i % 4 == 0 ? 4096 : 0;
        s[0] = s[1] = s[2] = 4096;
        tx = ty = tz = 0;
    }

    public final void clear() {
        reset();
    }

    /** this := other. */
    public final void set(Camera2 other) {
        System.arraycopy(other.r, 0, r, 0, 9);
        System.arraycopy(other.s, 0, s, 0, 3);
        tx = other.tx;
        ty = other.ty;
        tz = other.tz;
    }

    public final void setFrom(Camera2 other) {
        set(other);
    }

    /** The matrix, rows m00 m01 m02 m03 m10 ... m23, translation in m03, m13, m23. */
    public final int[] writeTo(int[] m) {
        // Column j is scaled by s[j], so the scale acts along this node's own axes, before the
        // rotation.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                m[i * 4 + j] = (int) ((long) r[i * 3 + j] * s[j] >> 12);
        m[3] = tx;
        m[7] = ty;
        m[11] = tz;
        return m;
    }

    public final void fillMatrix(int[] m) {
        writeTo(m);
    }

    public final void setMatrix(int[] m) {
        writeTo(m);
    }

    private Camera2 load(int[] m) {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i * 3 + j] = m[i * 4 + j];
        // The product's scale is already in its linear part, so scale goes back to 1.0 and
        // getScaleX reads 4096 after a multiply.
        s[0] = s[1] = s[2] = 4096;
        tx = m[3];
        ty = m[7];
        tz = m[11];
        return this;
    }

    /** dest = this * other, returned. */
    public final Camera2 multiply(Camera2 other, Camera2 dest) {
        int[] p = writeTo(new int[12]), q = other.writeTo(new int[12]), m = new int[12];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                // 2048 rounds each sum of products to the nearest unit; the translation column
                // starts from this translation, shifted up to the products' scale.
                long v = j == 3 ? (long) p[i * 4 + 3] << 12 : 2048;
                for (int k = 0; k < 3; k++)
                    v += (long) p[i * 4 + k] * q[k * 4 + j];
                m[i * 4 + j] = (int) (v >> 12);
            }
        // p and q are copied first, so dest may be this or other.
        return dest.load(m);
    }

    public final Camera2 multiplyInto(Camera2 other, Camera2 dest) {
        return multiply(other, dest);
    }

    /** this = this * other, returned. */
    public final Camera2 multiply(Camera2 other) {
        return multiply(other, this);
    }

    public final Camera2 multiplyBy(Camera2 other) {
        return multiply(other, this);
    }

    /** dest = the inverse of this, returned; a camera's inverse is its view transform. */
    public final Camera2 invertInto(Camera2 dest) {
        int[] p = writeTo(new int[12]), m = new int[12];
        double a = p[0], b = p[1], c = p[2], d = p[4], e = p[5], f = p[6], g = p[8], h = p[9], k = p[10];
        // Cofactors are scaled by 4096 squared and the determinant by 4096 cubed, so q makes n the
        // inverse with 4096 = 1.0.
        double q = 4096.0 * 4096.0 / (a * (e * k - f * h) - b * (d * k - f * g) + c * (d * h - e * g));
        double[] n = { (e * k - f * h) * q, (c * h - b * k) * q, (b * f - c * e) * q,
                (f * g - d * k) * q, (a * k - c * g) * q, (c * d - a * f) * q,
                (d * h - e * g) * q, (b * g - a * h) * q, (a * e - b * d) * q };
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++)
                m[i * 4 + j] = round(n[i * 3 + j]);
            // The inverse's translation is -n * t; n is 4096-scaled, hence the division.
            m[i * 4 + 3] = round(-(n[i * 3] * p[3] + n[i * 3 + 1] * p[7] + n[i * 3 + 2] * p[11]) / 4096);
        }
        return dest.load(m);
    }

    private static int round(double v) {
        // Rounds halves up for negatives too: -2.5 becomes -2.
        return (int) Math.floor(v + 0.5);
    }

    public final void setTranslation(int x, int y, int z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public final void setTranslation(Vector3D2 v) {
        setTranslation(v.x, v.y, v.z);
    }

    public final void setPosition(int x, int y, int z) {
        setTranslation(x, y, z);
    }

    public final void setPosition(Vector3D2 v) {
        setTranslation(v.x, v.y, v.z);
    }

    /** Its callers pass the absolute position, so this sets it. */
    public final void addPosition(Vector3D2 v) {
        setTranslation(v.x, v.y, v.z);
    }

    public final void addTranslation(int x, int y, int z) {
        tx += x;
        ty += y;
        tz += z;
    }

    public final int getX() {
        return tx;
    }

    public final int getY() {
        return ty;
    }

    public final int getZ() {
        return tz;
    }

    public final Vector3D2 getTranslation() {
        return new Vector3D2(tx, ty, tz);
    }

    /** The translation, written into v and returned; v's value is not used. */
    public final Vector3D2 applyTo(Vector3D2 v) {
        v.setComponents(tx, ty, tz);
        return v;
    }

    public final Vector3D2 rotate(Vector3D2 v) {
        return applyTo(v);
    }

    public final Vector3D2 rotateVector(Vector3D2 v) {
        return applyTo(v);
    }

    public final Vector3D2 apply(Vector3D2 v) {
        return applyTo(v);
    }

    public final Vector3D2 transformPoint(Vector3D2 v) {
        return applyTo(v);
    }

    public final Vector3D2 add(Vector3D2 v) {
        return applyTo(v);
    }

    /** dest = this * v (rotated, scaled and moved), returned; dest may be v. */
    public final Vector3D2 sumInto(Vector3D2 v, Vector3D2 dest) {
        return times(v, dest, true);
    }

    public final Vector3D2 toWorldPoint(Vector3D2 v, Vector3D2 dest) {
        return times(v, dest, true);
    }

    public final Vector3D2 transformInto(Vector3D2 v, Vector3D2 dest) {
        return times(v, dest, true);
    }

    public final Vector3D2 findPath(Vector3D2 v, Vector3D2 dest) {
        return times(v, dest, true);
    }

    /** dest = this * v without the translation, returned. */
    public final Vector3D2 rotate(Vector3D2 v, Vector3D2 dest) {
        return times(v, dest, false);
    }

    /** v = the inverse of this * v, in place: a world point into this node's space. */
    public final Vector3D2 inverseTranslate(Vector3D2 v) {
        // Builds a full inverse on every call.
        return invertInto(new Camera2()).times(v, v, true);
    }

    private Vector3D2 times(Vector3D2 v, Vector3D2 dest, boolean move) {
        int[] p = writeTo(new int[12]);
        // Read before any write, so dest may be v.
        int x = v.x, y = v.y, z = v.z;
        for (int i = 0; i < 3; i++) {
            // Products shifted back to the point's scale; the translation is added as it is.
            int c = (int) ((long) p[i * 4] * x + (long) p[i * 4 + 1] * y + (long) p[i * 4 + 2] * z >> 12)
                    + (move ? p[i * 4 + 3] : 0);
            if (i == 0)
                dest.x = c;
            else if (i == 1)
                dest.y = c;
            else
                dest.z = c;
        }
        return dest;
    }

    /** dst[i] = the rotation of src[i], e.g. plane normals; returns dst. */
    public final Vector3D2[] transformAll(Vector3D2[] src, Vector3D2[] dst) {
        for (int i = 0; i < src.length; i++)
            times(src[i], dst[i], false);
        return dst;
    }

    private Vector3D2 column(int j, Vector3D2 v) {
        // An axis of the rotation alone, without the scale.
        v.setComponents(r[j], r[3 + j], r[6 + j]);
        return v;
    }

    /** The +z axis (a model's forward), written into v. */
    public final Vector3D2 inverseRotate(Vector3D2 v) {
        return column(2, v);
    }

    public final Vector3D2 applyInverseTo(Vector3D2 v) {
        return column(2, v);
    }

    /** The x axis (right), written into v. */
    public final Vector3D2 inverseApply(Vector3D2 v) {
        return column(0, v);
    }

    /** The y axis (up), as a new vector. */
    public final Vector3D2 getOrigin() {
        return column(1, new Vector3D2());
    }

    public final Vector3D2 getFrame() {
        return column(1, new Vector3D2());
    }

    public final Vector3D2 getScale() {
        return column(1, new Vector3D2());
    }

    /** The +z axis, as a new vector. */
    public final Vector3D2 getBounds() {
        return column(2, new Vector3D2());
    }

    public final int getDirX() {
        // These three are the +z column, the same that inverseRotate writes.
        return r[2];
    }

    public final int getDirY() {
        return r[5];
    }

    public final int getDirZ() {
        return r[8];
    }

    /** Sets the axes x, y and z; scale and translation stay. */
    public final void setOrientation(Vector3D2 x, Vector3D2 y, Vector3D2 z) {
        r[0] = x.x; r[1] = y.x; r[2] = z.x;
        r[3] = x.y; r[4] = y.y; r[5] = z.y;
        r[6] = x.z; r[7] = y.z; r[8] = z.z;
    }

    /** Turns +z along v, keeping y as near to its old direction as it goes. */
    public final void applyTransform(Vector3D2 v) {
        // The old y axis is read before the axes are set.
        Vector3D2 z = new Vector3D2(v), y = column(1, new Vector3D2());
        z.normalize();
        // y cross z gives the new x, and z cross x the new y, so the axes stay right-handed.
        Vector3D2 x = y.crossInto(z, new Vector3D2());
        x.normalize();
        setOrientation(x, z.crossInto(x, y), z);
    }

    public final void pointAlong(Vector3D2 v) {
        applyTransform(v);
    }

    /** Turns by ax about x, then ay about y, then az about z, all three in this node's own axes. */
    public final void rotateBy(int ax, int ay, int az) {
        int[] m = turn(ax, ay, az);
        int[] t = new int[9];
        // this * m turns in the node's own axes; 2048 rounds to nearest.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                t[i * 3 + j] = (int) (((long) r[i * 3] * m[j] + (long) r[i * 3 + 1] * m[3 + j]
                        + (long) r[i * 3 + 2] * m[6 + j] + 2048) >> 12);
        System.arraycopy(t, 0, r, 0, 9);
        // Steps taken every frame would let rounding bend the axes: square them up again.
        applyTransform(column(2, new Vector3D2()));
    }

    /** The rotation by ax about x, ay about y and az about z, from none; scale and translation stay. */
    public final void setRotation(int ax, int ay, int az) {
        System.arraycopy(turn(ax, ay, az), 0, r, 0, 9);
    }

    private static int[] turn(int ax, int ay, int az) {
        int c = MathUtil.cos(ax), s = MathUtil.sin(ax);
        int[] x = { 4096, 0, 0, 0, c, -s, 0, s, c };
        c = MathUtil.cos(ay);
        s = MathUtil.sin(ay);
        int[] y = { c, 0, s, 0, 4096, 0, -s, 0, c };
        c = MathUtil.cos(az);
        s = MathUtil.sin(az);
        int[] z = { c, -s, 0, s, c, 0, 0, 0, 4096 };
        // The x turn, then y, then z, multiplied in that order.
        return times3(times3(x, y), z);
    }

    private static int[] times3(int[] a, int[] b) {
        int[] m = new int[9];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                m[i * 3 + j] = (int) (((long) a[i * 3] * b[j] + (long) a[i * 3 + 1] * b[3 + j]
                        + (long) a[i * 3 + 2] * b[6 + j] + 2048) >> 12);
        return m;
    }

    /** Turns about y (yaw). */
    public final void setAngle(int angle) {
        rotateBy(0, angle, 0);
    }

    public final void setYaw(int angle) {
        rotateBy(0, angle, 0);
    }

    public final void setPitch(int angle) {
        rotateBy(angle, 0, 0);
    }

    public final void setRoll(int angle) {
        rotateBy(0, 0, angle);
    }

    /** Sets the rotation from a unit quaternion (4096 = 1.0). */
    public final void setRotation(Quaternion q) {
        long x = q.x, y = q.y, z = q.z, w = q.w;
        // Each term is 1 - 2(y² + z²) and alike, the 2 / 4096 done by >> 11; e.g. a quarter turn
        // about z, z = w = 2896, gives r[0] = 1 and r[3] = 4095.
        r[0] = (int) (4096 - (y * y + z * z >> 11));
        r[1] = (int) (x * y - w * z >> 11);
        r[2] = (int) (x * z + w * y >> 11);
        r[3] = (int) (x * y + w * z >> 11);
        r[4] = (int) (4096 - (x * x + z * z >> 11));
        r[5] = (int) (y * z - w * x >> 11);
        r[6] = (int) (x * z - w * y >> 11);
        r[7] = (int) (y * z + w * x >> 11);
        r[8] = (int) (4096 - (x * x + y * y >> 11));
    }

    /** This transform's rotation as a unit quaternion, written into q and returned. */
    public final Quaternion toWorldRotation(Quaternion q) {
        // Reads r as a pure rotation; after a product, r holds the scale too.
        double m00 = r[0] / 4096.0, m11 = r[4] / 4096.0, m22 = r[8] / 4096.0, t = m00 + m11 + m22;
        double w, x, y, z;
        // Each branch divides by the largest of the trace and the diagonal terms, so f is never
        // small.
        if (t > 0) {
            double f = Math.sqrt(t + 1) * 2;
            w = f / 4;
            x = (r[7] - r[5]) / 4096.0 / f;
            y = (r[2] - r[6]) / 4096.0 / f;
            z = (r[3] - r[1]) / 4096.0 / f;
        } else if (m00 > m11 && m00 > m22) {
            double f = Math.sqrt(1 + m00 - m11 - m22) * 2;
            w = (r[7] - r[5]) / 4096.0 / f;
            x = f / 4;
            y = (r[1] + r[3]) / 4096.0 / f;
            z = (r[2] + r[6]) / 4096.0 / f;
        } else if (m11 > m22) {
            double f = Math.sqrt(1 + m11 - m00 - m22) * 2;
            w = (r[2] - r[6]) / 4096.0 / f;
            x = (r[1] + r[3]) / 4096.0 / f;
            y = f / 4;
            z = (r[5] + r[7]) / 4096.0 / f;
        } else {
            double f = Math.sqrt(1 + m22 - m00 - m11) * 2;
            w = (r[3] - r[1]) / 4096.0 / f;
            x = (r[2] + r[6]) / 4096.0 / f;
            y = (r[5] + r[7]) / 4096.0 / f;
            z = f / 4;
        }
        q.x = round(x * 4096);
        q.y = round(y * 4096);
        q.z = round(z * 4096);
        q.w = round(w * 4096);
        return q;
    }

    /** Sets the scale of each axis; rotation and translation stay. */
    public final void setScale(int x, int y, int z) {
        s[0] = x;
        s[1] = y;
        s[2] = z;
    }

    /** A uniform scale. */
    public final void setBasis(int scale) {
        setScale(scale, scale, scale);
    }

    /** Only ever given 2, and read nowhere: a mode of the renderer this game was made for. */
    public final void setUniformScale(short mode) {
    }

    public final int getScaleX() {
        return s[0];
    }

    public final int getScaleY() {
        return s[1];
    }

    public final int getScaleZ() {
        return s[2];
    }

    public final Vector3D2 getScaleVector() {
        return new Vector3D2(s[0], s[1], s[2]);
    }

    /** The scale of each axis, written into v and returned. */
    public final Vector3D2 scalePoint(Vector3D2 v) {
        v.setComponents(s[0], s[1], s[2]);
        return v;
    }

    /** The length of each axis of the whole transform (4096 = 1.0), written into v and returned. */
    public final Vector3D2 transform(Vector3D2 v) {
        // With scale 8192 on the identity, each length is 8192.
        int[] p = writeTo(new int[12]);
        int[] l = new int[3];
        // Squares in long, so they cannot overflow an int.
        for (int j = 0; j < 3; j++)
            l[j] = MathUtil.sqrt((long) p[j] * p[j] + (long) p[4 + j] * p[4 + j] + (long) p[8 + j] * p[8 + j]);
        v.setComponents(l[0], l[1], l[2]);
        return v;
    }
}
