/*
 * A projectile-derived actor, kept at an integer grid position, whose step() sets its friendly and
 * hostile flags, decays speed and range, places its transform no farther than 28000 units from the
 * world root, and runs a state machine. When energy reaches zero outside states 3 and 4, it enters
 * state 3, hides some children and scatters every child as debris. State 3 passes to 4 once the
 * effect expires, and state 4 counts time until applyStage(false). In state 5 it waits for a group
 * member near origin, then goes to state 1. onMove and shiftZ rebuild the stage matrix and
 * re-anchor the collision shapes, which must be set before checkCollision or onHit.
 */
package unnamed;

public final class ChaseActor extends Projectile {
	/**
	 * Null until setCollisionShapes; onMove and shiftZ skip it when null, but checkCollision,
	 * onHit and getNextPosition's index use it directly.
	 */
	private OffsetTransform[] collisionShapes;
	/**
	 * The last deltaTime given to step, reused by removeFromStage to advance the effect.
	 */
	private long elapsedTime;
	private boolean autoAdvance;
	private Vector3D2 origin;
	private Vector3D2 basePos;
	private Vector3D2 hitPoint;
	private Vector3D2 offset;
	private Vector3D2 direction;
	private Unit2 hitPart;
	/**
	 * Index of the shape last matched by onHit (0 until then); getNextPosition converts through
	 * that shape.
	 */
	private int hitIndex;
	/**
	 * Set at death when the transform has more than three children; removeFromStage then removes
	 * the transform in states 3 and 4 even if the stage is disabled.
	 */
	private boolean multiBody;
	private int debrisTimer;
	/**
	 * One entry per child at death, in child order; the death loop in step walks the children in
	 * the same order and indexes these arrays by position.
	 */
	private Vector3D2[] startPoses;
	private Vector3D2[] jitter;
	private int gridX;
	private int gridY;
	private int gridZ;

	public ChaseActor(int chaseState, int stageId, Unit2 parent,
			RenderNode actor, int initialX, int initialY, int initialZ) {
		super(chaseState, stageId, parent, null, initialX, initialY, initialZ);
		origin = new Vector3D2();
		basePos = new Vector3D2();
		hitPoint = new Vector3D2();
		offset = new Vector3D2();
		direction = new Vector3D2();
		origin.setComponents(initialX, initialY, initialZ);
		gridX = initialX;
		gridY = initialY;
		gridZ = initialZ;
		autoAdvance = false;
		// During a flagged action on stage 40 or 41 the actor carries no drops.
		if (GameState2.getCurrentAction().isFlagged()
				&& (GameState2.getStage() == 40 || GameState2.getStage() == 41)) {
			super.ammoTable = null;
		} else {
			super.ammoTable = new ItemCalculator().createDrops();
			if (super.ammoTable != null) {
				// The table is read as pairs whose odd slot is an amount, multiplied by 5 to 12 in
				// chase state 14 and by 1 to 4 otherwise; an amount of 3 with nextInt(4) returning
				// 2 becomes 3 * 3 = 9.
				for (int i = 0; i < super.ammoTable.length; i += 2) {
					if (chaseState == 14) {
						super.ammoTable[i + 1] = super.ammoTable[i + 1]
								* (5 + Game.random.nextInt(8));
					} else {
						super.ammoTable[i + 1] = super.ammoTable[i + 1]
								* (1 + Game.random.nextInt(4));
					}
				}
			}
		}
		super.stage.isHidden = true;
	}

	public final void release() {
		super.release();
		collisionShapes = null;
		hitPart = null;
		origin = null;
		basePos = null;
		hitPoint = null;
		offset = null;
	}

	public final void setAutoAdvance(boolean enabled) {
		autoAdvance = enabled;
	}

	/**
	 * The values are stored as absolute grid and start coordinates, and the same values are passed
	 * to the transform's moveBy.
	 */
	public final void onMove(int x, int y, int z) {
		gridX = x;
		gridY = y;
		gridZ = z;
		super.startX = x;
		super.startY = y;
		super.startZ = z;
		super.transform.moveBy(x, y, z);
		super.stage.matrix = super.transform.getLocalTransform();
		// origin and basePos are replaced by their images under the updated transform, so each
		// move applies the rotation again to already transformed values.
		origin = super.transform.transformRotation(origin);
		basePos = super.transform.transformRotation(basePos);
		// Each shape is re-anchored at the new matrix translation so collisions follow the actor.
		if (collisionShapes != null) {
			for (int currentShape = 0; currentShape < collisionShapes.length; currentShape++) {
				collisionShapes[currentShape].setOrigin(
						super.stage.matrix.getX(),
						super.stage.matrix.getY(),
						super.stage.matrix.getZ());
			}
		}
	}

	/**
	 * Adds z to gridZ and also passes z to setAngle; step calls this with the frame time when
	 * auto-advance is on.
	 */
	public final void shiftZ(int z) {
		gridZ += z;
		super.transform.setAngle(z);
		super.stage.matrix = super.transform.getLocalTransform();
		origin = super.transform.transformRotation(origin);
		if (collisionShapes != null) {
			for (int currentShape = 0; currentShape < collisionShapes.length; currentShape++) {
				collisionShapes[currentShape].setOrigin(
						super.stage.matrix.getX(),
						super.stage.matrix.getY(),
						super.stage.matrix.getZ());
			}
		}
	}

	public final void setCollisionShapes(OffsetTransform[] shapes) {
		collisionShapes = shapes;
	}

	/**
	 * Fills and returns the caller's vector, so one instance can be reused.
	 */
	public final Vector3D2 getWorldPosition(Vector3D2 target) {
		target.setComponents(gridX, gridY, gridZ);
		return target;
	}

	/**
	 * Throws if collision shapes were never set; states 3 and 4 never collide.
	 */
	public final boolean checkCollision(int x, int y, int z) {
		if (super.state == 3 || (super.state == 4)) {
			return false;
		}
		for (int currentShape = 0; currentShape < collisionShapes.length; currentShape++) {
			if (collisionShapes[currentShape].collides(x, y, z)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * nextModel is removed first in every state; a multi-body wreck in state 3 or 4 is removed
	 * regardless of the stage, while any other actor is removed only if its stage is enabled.
	 */
	public final void removeFromStage() {
		if (nextModel != null) {
			Game.world.remove(nextModel);
		}
		if (super.state == 3 || super.state == 4) {
			if (effect != null && !effect.isExpired()) {
				effect.update(elapsedTime);
			}
			if (multiBody) {
				Game.world.remove(super.transform);
				return;
			}
		}
		if (!super.stage.isEnabled()) {
			return;
		}
		Game.world.remove(super.transform);
	}

	public final Vector3D2 getNextPosition(Vector3D2 currentPosition) {
		if (collisionShapes != null) {
			return collisionShapes[hitIndex].toLocal(currentPosition);
		}
		return null;
	}

	/**
	 * Unlike checkCollision this still reports hits in state 3; the first shape that contains the
	 * point wins and is recorded in hitIndex.
	 */
	public final boolean onHit(Vector3D2 otherPosition) {
		int i = 0;
		int y = otherPosition.y;
		int z = otherPosition.z;
		int x = otherPosition.x;
		if (state == 4) {
			return false;
		}
		while (i < collisionShapes.length) {
			if (collisionShapes[i].contains(x, y, z)) {
				hitIndex = i;
				return true;
			}
			i++;
		}
		return false;
	}

	public final void step(long deltaTime) {
		elapsedTime = deltaTime;
		super.stage.tick(deltaTime);
		// Types 8 and 9 start friendly and not hostile; a triggered stage then forces friendly,
		// and an armed stage, checked last, overrides both.
		super.stage.friendly = (type == 8 || type == 9) ? true
				: GameState2.getGameWorld().isFriendly(type);
		super.stage.hostile = (type == 8 || type == 9) ? false
				: GameState2.getGameWorld().isHostile(type);
		if (super.stage.isTriggered()) {
			super.stage.friendly = true;
			super.stage.hostile = false;
		}
		if (super.stage.isArmed()) {
			super.stage.hostile = true;
			super.stage.friendly = false;
		}
		if (state != 6) {
			float moveSpeed = super.stage.getMoveSpeed();
			float newRange = super.stage.getRange();
			// Speed decays by 2% per call whatever deltaTime is and snaps to zero below 0.05, so
			// 0.051 becomes 0.04998 and then 0.
			if (moveSpeed > 0) {
				moveSpeed = moveSpeed * 0.98f;
				if (moveSpeed < 0.05f) {
					moveSpeed = 0;
				}
				super.stage.setMoveSpeed(moveSpeed);
			}
			// Range counts down by deltaTime; selected stays true while it is positive and clears
			// once it drops below 0.05, which lets auto-advance run again.
			if (newRange > 0f) {
				selected = true;
				newRange = (float) (newRange - deltaTime);
				if (newRange < 0.05f) {
					newRange = 0;
					selected = false;
				}
				super.stage.setRange(newRange);
			}
		}
		if (!selected && autoAdvance && state != 3
				&& state != 4) {
			shiftZ((int) deltaTime);
		}
		tempVec = Game.world.getRoot().transformRotation(tempVec);
		tempVec2.setComponents(gridX, gridY, gridZ);
		tempVec2.differenceInto(tempVec, direction);
		int distance = direction.length();
		// Far away actors are pulled in to the distance limit and shrunk to match
		if (distance > 28000) {
			super.transform
					.setTransform(super.transform.getLocalTransform());
			direction.normalize();
			direction.scale(28000);
			direction.add(tempVec);
			super.transform.addPosition(direction);
			// Scale is fixed-point with 4096 as one; an actor at distance 56000 gets 28000 / 56000
			// * 4096 = 2048, half size.
			int scale = (int) ((float) 28000 / (float) distance * 4096);
			super.transform.scaleBy(scale, scale, scale);
		} else {
			super.transform.scaleBy(4096, 4096, 4096);
			super.transform.moveBy(gridX, gridY, gridZ);
		}
		// Death handling runs once, because the state becomes 3 and later steps fail this test.
		if (super.stage.getEnergy() <= 0 && state != 3
				&& state != 4) {
			if (super.stage.friendly) {
				hud.onUnitLost(super.stage.defeated);
			} else {
				hud.onUnitRemoved();
			}
			super.state = 3;
			if (effect != null) {
				tempVec2 = super.transform.transformRotation(tempVec2);
				effect.placeAt(tempVec2.x, tempVec2.y, tempVec2.z);
			}
			// A model is loaded only when ammo remains; state 4 later uses it through nextModel.
			reloading = hasAmmo();
			if (reloading) {
				loadModel(0);
			}
			SceneNode child = super.transform.getFirstChild();
			int childCount = 0;
			while (true) {
				if (child == null) {
					break;
				}
				// Children carrying any of these six values are hidden on death.
				if (child.getValue() == 13067 || child.getValue() == 13068
						|| child.getValue() == 13070
						|| child.getValue() == 13064
						|| child.getValue() == 13065
						|| child.getValue() == 13071) {
					child.setVisible(false);
				}
				child = child.getNext();
			}
			GameState2.incrementKills();
			debrisTimer = 10000;
			for (child = super.transform.getFirstChild(); child != null; child = child
					.getNext()) {
				childCount++;
			}
			multiBody = childCount > 3;
			startPoses = new Vector3D2[childCount];
			jitter = new Vector3D2[childCount];
			int debrisIndex = 0;
			child = super.transform.getFirstChild();
			// Each child gets an outward offset of length 100 to 199 along its local direction and
			// a per-axis spin of -10 to 9.
			while (child != null) {
				tempVec = child.getLocalTransform().apply(tempVec);
				tempVec.normalize();
				tempVec.scale(100 + Game.random.nextInt(100));
				startPoses[debrisIndex] = new Vector3D2(tempVec);
				jitter[debrisIndex] = new Vector3D2(
						-10 + Game.random.nextInt(20),
						-10 + Game.random.nextInt(20),
						-10 + Game.random.nextInt(20));
				debrisIndex++;
				child = child.getNext();
			}
		}
		boolean multiDeath = false;
		switch (state) {
		default:
			break;
		// State 3 lasts until the effect expires, or a single step when there is no effect.
		case 3:
			multiDeath = true;
			if (effect != null) {
				if (effect.isExpired()) {
					state = 4;
				}
			} else {
				state = 4;
			}
			break;
		case 4:
			multiDeath = true;
			counter += (int) deltaTime;
			if (reloading && super.stage.isEnabled()
					&& nextModel != null) {
				nextModel.rotateBy((int) deltaTime >> 1,
						(int) deltaTime >> 1, (int) deltaTime >> 1);
				// Past 45000 the effect is placed at origin, the HUD target is cleared if it is
				// this actor, and counter jumps to 90000 so this runs once; later steps wait for
				// the effect to expire before applyStage(false).
				if (counter > 45000 && effect != null) {
					if (counter < 90000) {
						effect.placeAt(origin.x, origin.y, origin.z);
						if (hud.getWorld().getTarget() == this) {
							hud.getWorld().setTarget(null);
						}
						counter = 90000;
					} else if (effect.isExpired()) {
						nextModel = null;
						counter = 0;
						applyStage(false);
					}
				}
			} else if (counter > 45000) {
				applyStage(false);
			}
			break;
		case 5:
			if (state != 4 && state != 3) {
				Unit2[] parts = super.stage.getGroup();
				if (parts != null) {
					hitPart = null;
					// The first enabled member within 50000 units of origin on every axis becomes
					// hitPart and supplies hitPoint.
					for (int partIndex = 0; partIndex < parts.length; partIndex++) {
						if (parts[partIndex].isEnabled()) {
							tempVec = parts[partIndex].applyMatrix(tempVec);
							if (origin.x - tempVec.x < 50000
									&& origin.x - tempVec.x > -50000
									&& origin.y - tempVec.y < 50000
									&& origin.y - tempVec.y > -50000
									&& origin.z - tempVec.z < 50000
									&& origin.z - tempVec.z > -50000) {
								hitPart = super.stage.getGroupMember(partIndex);
								tempVec = hitPart.applyMatrix(tempVec);
								hitPoint.x = tempVec.x;
								hitPoint.y = tempVec.y;
								hitPoint.z = tempVec.z;
								break;
							}
						}
					}
				}
				// hitPoint keeps its previous value, starting at zero, when no member qualifies in
				// this step.
				offset.x = hitPoint.x - origin.x;
				offset.y = hitPoint.y - origin.y;
				offset.z = hitPoint.z - origin.z;
				if (offset.x < 50000 && offset.x > -50000 && offset.y < 50000
						&& offset.y > -50000 && offset.z < 50000
						&& offset.z > -50000) {
					super.state = 1;
					super.stage.setEnabled(true);
				}
				break;
			}
		}
		if (multiDeath) {
			debrisTimer -= (int) deltaTime >> 1;
			if (debrisTimer < 0) {
				debrisTimer = 0;
			}
			int index = 1;
			SceneNode nextChild = super.transform.getFirstChild();
			while (nextChild != null) {
				// Each death step scales every child's offset by 4096 minus deltaTime, places the
				// child there and spins it by its jitter.
				startPoses[index - 1].scale(4096 - (int) deltaTime);
				nextChild.setPositionVector(startPoses[index - 1]);
				nextChild.rotateBy(jitter[index - 1].x, jitter[index - 1].y,
						jitter[index - 1].z);
				index++;
				nextChild = nextChild.getNext();
			}
		}
		// The stage base is synced to the grid position last, after any move made in this step.
		super.stage.baseX = gridX;
		super.stage.baseY = gridY;
		super.stage.baseZ = gridZ;
	}
}
