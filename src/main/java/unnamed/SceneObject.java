package unnamed;

public class SceneObject extends Beacon {

	protected OffsetTransform[] subParts;
	protected int fixedX, fixedY, fixedZ;

	public SceneObject(int type, RenderNode node, int x, int y, int z) {
		super(type, node, x, y, z);
		fixedX = x;
		fixedY = y;
		fixedZ = z;

		if(node == null) {
			return;
		}

		// Half-width of the collision box used by checkCollision; not set when node is null.
		stage.rate = 7500;

		renderNode.setLayer(2);
	}

	public void step(long elapsed) {
		if(renderNode == null) {
			return;
		}

		// rotate the heading by the current orientation
		tempVec = Engine.orientation.current().rotate(tempVec);

		tempVec2.setComponents(posX, posY, posZ);
		tempVec2.differenceInto(tempVec, tmpPoint);

		// past the cutoff distance, clamp the offset and shrink the node to match
		int fixedLength;
		// Offsets longer than 28000 are pulled back to 28000 and the node is scaled by
		// 28000/length in 4096 fixed point, so a length of 56000 gives 2048, half size.
		if((fixedLength = tmpPoint.length()) > 28000) {
			tmpPoint.normalize();
			tmpPoint.scale(28000);

			tmpPoint.add(tempVec);

			renderNode.addPosition(tmpPoint);

			int value = (int) (28000.0F / fixedLength * 4096.0F);
			renderNode.scaleBy(value, value, value);
		} else {
			renderNode.scaleBy(4096, 4096, 4096);
			renderNode.moveBy(posX, posY, posZ);
		}
	}

	public boolean checkCollision(int otherX, int otherY, int otherZ) {
		// Strict bounds on each axis: a point exactly stage.rate away on any axis does not collide.
		if(otherX - posX < stage.rate && otherX - posX > -stage.rate
				&& otherY - posY < stage.rate && otherY - posY > -stage.rate
				&& otherZ - posZ < stage.rate && otherZ - posZ > -stage.rate) {
			return true;
		}
		return false;
	}

	public final Vector3D2 fillPosition(Vector3D2 v) {
		v.x = fixedX;
		v.y = fixedY;
		v.z = fixedZ;
		return v;
	}

	public boolean onHit(Vector3D2 dir) {
		return checkCollision(dir.x, dir.y, dir.z);
	}

	public Vector3D2 getNextPosition(Vector3D2 axis) {
		if(subParts != null) {
			// Only the first sub part is used; null when no sub parts are set.
			return subParts[0].toLocal(axis);
		}
		return null;
	}

	public void removeFromStage() {
		super.removeFromStage();
	}
}
