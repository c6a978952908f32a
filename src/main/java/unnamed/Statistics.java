/*
 * Ordered route of points built from flat x, y, z triples, with an index to the point to reach
 * next. checkPosition passes the current point once a position comes within 2000 units of it on
 * every axis, disabling and marking it, then enabling the next. With looping on, passing the last
 * point resets every point and starts again at 0. copy and copyShape rebuild a route from the
 * current coordinates.
 */
package unnamed;

public final class Statistics {

	private FixedPositionObject[] points;
	private boolean looping;
	private int currentIndex;

	public Statistics(int[] coordinates) {
		this.currentIndex = 0;
		this.looping = false;
		this.points = new FixedPositionObject[coordinates.length / 3];
		for (int i = 0; i < coordinates.length; i += 3) {
			// Each triple becomes one point, so [1, 2, 3, 4, 5, 6] gives two points.
			this.points[i / 3] = new FixedPositionObject(coordinates[i],
					coordinates[i + 1], coordinates[i + 2], this);
		}
	}

	public final void clear() {
		this.points = null;
	}

	public final void setStart(Vector3D2 location) {
		// Only point 0's coordinates change; its state and the index stay.
		this.points[0].x = location.x;
		this.points[0].y = location.y;
		this.points[0].z = location.z;
	}

	public final void reset() {
		// Looping is kept; only point state and the index start over.
		for (int i = 0; i < this.points.length; i++) {
			this.points[i].resetState();
		}
		this.currentIndex = 0;
	}

	public final void setLooping(boolean looped) {
		this.looping = looped;
	}

	public final FixedPositionObject getPoint(int index) {
		// An index at or past the end gives null, and a negative one throws.
		if (index < this.points.length) {
			return this.points[index];
		}
		return null;
	}

	public final FixedPositionObject getCurrent() {
		if (this.currentIndex < this.points.length) {
			return this.points[this.currentIndex];
		}
		return null;
	}

	public final FixedPositionObject getLast() {
		return this.points[this.points.length - 1];
	}

	public final int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Moves to index 1 only when more than one point remains ahead. Point 0 is always disabled and
	 * marked passed.
	 */
	public final void activateFirst(int type) {
		if (this.currentIndex < (this.points.length - 1)) {
			this.currentIndex = 1;
		}
		this.points[0].setEnabled(false);
		this.points[0].passed = true;
	}

	public final int size() {
		return this.points.length;
	}

	public final void checkPosition(int x, int y, int z) {
		// Bounds are strict, so a gap of exactly 2000 on any axis does not count; once a
		// non-looping route passes its last point the index equals the size and nothing more
		// happens.
		if ((this.currentIndex < this.points.length)
				&& ((x - this.points[this.currentIndex].x) < 2000)
				&& ((x - this.points[this.currentIndex].x) > (-2000))
				&& ((y - this.points[this.currentIndex].y) < 2000)
				&& ((y - this.points[this.currentIndex].y) > (-2000))
				&& ((z - this.points[this.currentIndex].z) < 2000)
				&& ((z - this.points[this.currentIndex].z) > (-2000))) {
			this.points[this.currentIndex].setEnabled(false);
			this.points[this.currentIndex].passed = true;
			this.currentIndex++;
			// Wrapping resets every point before the one at index 0 is enabled below.
			if (this.looping && this.currentIndex > (this.points.length - 1)) {
				this.currentIndex = 0;
				for (int i = 0; i < this.points.length; i++) {
					this.points[i].resetState();
				}
			}

			if (this.currentIndex < this.points.length) {
				this.points[this.currentIndex].setEnabled(true);
			}
		}
	}

	public final boolean isLooping() {
		return this.looping;
	}

	/**
	 * Only passed flags and the current index are carried over. Other point state starts as the
	 * constructor leaves it.
	 */
	public final Statistics copy() {
		Statistics copy = copyShape();
		for (int i = 0; i < this.points.length; i++) {
			if (this.points[i].passed) {
				copy.points[i].passed = true;
			}
		}
		copy.currentIndex = this.currentIndex;
		return copy;
	}

	public final Statistics copyShape() {
		// Coordinates come from the points as they are now, so a moved start is kept; the new
		// route starts at index 0.
		int[] coordinates = new int[this.points.length * 3];
		for (int i = 0; i < this.points.length; i++) {
			coordinates[i * 3] = this.points[i].x;
			coordinates[(i * 3) + 1] = this.points[i].y;
			coordinates[(i * 3) + 2] = this.points[i].z;
		}

		Statistics copy = new Statistics(coordinates);
		copy.looping = this.looping;
		return copy;
	}
}
