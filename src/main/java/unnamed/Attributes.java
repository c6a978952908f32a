package unnamed;

/**
 * A bounding sphere in world space, checked by the camera's culling: its centre and radius.
 */
public final class Attributes {
    public final Vector3D2 axis = new Vector3D2();
    public int radius;

    public final void setValues(int x, int y, int z, int radius) {
        axis.setComponents(x, y, z);
        this.radius = radius;
    }

    public final void setBounds(int x, int y, int z, int radius) {
        setValues(x, y, z, radius);
    }

    public final void push(int x, int y, int z, int radius) {
        setValues(x, y, z, radius);
    }

    /** Grows this sphere to the smallest one that holds both. */
    public final void merge(Attributes other) {
        // In long, so the squares cannot overflow an int.
        long dx = other.axis.x - axis.x, dy = other.axis.y - axis.y, dz = other.axis.z - axis.z;
        int d = MathUtil.sqrt(dx * dx + dy * dy + dz * dz);
        // The other sphere lies inside this one.
        if (d + other.radius <= radius)
            return;
        // This one lies inside the other. When the centres match, one of these two holds, so d is
        // never 0 below.
        if (d + radius <= other.radius) {
            setValues(other.axis.x, other.axis.y, other.axis.z, other.radius);
            return;
        }
        // The new sphere spans from the far side of one to the far side of the other: centres 0
        // and 10, radii 5 and 3 give radius 9.
        int grown = (d + radius + other.radius) / 2;
        // The centre moves toward the other by grown - radius along the line: 10 * 4 / 10 = 4, so
        // -5 to 13 is covered.
        axis.x += (int) (dx * (grown - radius) / d);
        axis.y += (int) (dy * (grown - radius) / d);
        axis.z += (int) (dz * (grown - radius) / d);
        radius = grown;
    }
}
