/*
 * Point test that first checks an axis-aligned cube reaching radius from a cached centre on every
 * axis, and falls back to the inherited collides test otherwise. setOrigin keeps that centre equal
 * to the origin plus the inherited pivot.
 */
package unnamed;

public final class CollisionSphere extends OffsetTransform {

	private int radius;
	private int x;
	private int y;
	private int z;

	public CollisionSphere(int xOrigin, int yOrigin, int zOrigin, int offMinX,
			int offMinY, int offMinZ, int radius) {
		super(xOrigin, yOrigin, zOrigin, 0, 0, 0);
		this.radius = radius;
		setOrigin(xOrigin, yOrigin, zOrigin);
	}

	public final boolean collides(int x, int y, int z) {
		if (contains(x, y, z)) {
			return true;
		}
		return super.collides(x, y, z);
	}

	/**
	 * Each bound is strict: with radius 10 and centre x 0, x 9 is inside but x 10 is not.
	 */
	public final boolean contains(int x, int y, int z) {
		if (((x - this.x) < this.radius)
				&& ((x - this.x) > (-this.radius))
				&& ((y - this.y) < this.radius)
				&& ((y - this.y) > (-this.radius))
				&& ((z - this.z) < this.radius)
				&& ((z - this.z) > (-this.radius))) {
			return true;
		}
		return false;
	}

	public final void setOrigin(int x, int y, int z) {
		super.setOrigin(x, y, z);
		this.x = x + this.pivotX;
		this.y = y + this.pivotY;
		this.z = z + this.pivotZ;
	}
}
