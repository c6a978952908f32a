package unnamed;

/**
 * The home object of a system, the planet or base the player docks at, at the centre of the
 * system; it has no model of its own. Ships that touch its box are steered off.
 */
public final class PlayerUnit extends Projectile {
    /** Half the size of its box. */
    private static final int SIZE = 8000;
    public PlayerUnit(Unit3 location) {
        // Placed at 0, 0, 0 with no model, so the stage keeps its own matrix; SIZE is the stage's
        // first value.
        super(0, -1, new Unit2(SIZE, 0, 0, 0, 0), null, 0, 0, 0);
        stage.setEnabled(false);
        label = location.getName();
    }

    public final void step(long time) {
    }

    public final boolean checkCollision(int x, int y, int z) {
        // Strict less-than: a point exactly SIZE away on an axis is outside the box.
        return MathUtil.abs(x - startX) < SIZE && MathUtil.abs(y - startY) < SIZE && MathUtil.abs(z - startZ) < SIZE;
    }

    /** Out of the box along the line from its centre. */
    public final Vector3D2 getNextPosition(Vector3D2 v) {
        tempVec.setComponents(startX, startY, startZ);
        // The argument vector is overwritten and handed back as the push direction.
        v.differenceInto(tempVec, v);
        v.normalize();
        return v;
    }
}
