/*
 * A Projectile subclass for a randomly sized obstacle that keeps its own position in posX, posY
 * and posZ and scales its model by three random extents. Each step handles destruction once: it
 * spawns debris, scales an energy burst on Engine.meter by distance and may load a drop. Otherwise
 * it drifts under the stage's move speed and adapts its display to distance. A non-homing ship is
 * pinned at 30000 units and shrunk, and a homing one relocates when far away and rescales against
 * the static target. removeFromStage moves state 3 to 4 after a delay, and step then deactivates
 * the ship.
 */
package unnamed;

public final class Ship extends Projectile {

  /**
   * Static scratch vectors are shared by all ships; direction is also overwritten by the
   * constructor, step and getNextPosition.
   */
  private static Vector3D2 tmpVector = new Vector3D2();
  private static Vector3D2 direction = new Vector3D2();

  private int elapsed;
  private int posX, posY, posZ;
  private boolean homing;
  private int extentX;
  private int extentY;
  private int extentZ;
  private int timer;
  private static Vector3D2 target;
  private boolean armed;
  private Camera2 pathfinder;
  private int strength;
  private int rank;
  private RenderNode debris;
  public boolean throttled;
  public int baseId;

  public Ship(final int levelId, final RenderNode node, final int baseId, final boolean homing, final int x, final int y, final int z) {
    super( levelId, -1, new Unit2( 1500.0f, 30, 0, 0, 0 ), node, x, y, z );
    pathfinder = new Camera2();
    stage.setTile(this);
    this.baseId = baseId;
    posX = x;
    posY = y;
    posZ = z;
    direction.setComponents(x, y, z);
    this.homing = homing;
    throttled = false;
    // Each extent lies in 1024 to 3471, because nextInt(2448) yields 0 to 2447.
    extentX = 1024+Engine.random.nextInt(2448);
    extentY = 1024+Engine.random.nextInt(2448);
    extentZ = 1024+Engine.random.nextInt(2448);
    // The average extent as a percentage of 3072, after integer division: extents of 1024 give 33,
    // and the largest of 3471 give 112.
    strength = (int)((((extentX+extentY+extentZ)/3)/3072.0f)*100.0f);
    // Maximum energy is about 30 plus strength, so roughly 63 to 142.
    stage.setMaxEnergy(30+(int)((strength/100.0f)*100.0f));
    // Two plus five steps per 100 points of strength+15, capped at 7: strength 33 gives 2+(int)2.4
    // = 4, so a new ship's rank lies in 4 to 7.
    rank = MathUtil.min(7, 2+((int)(((strength+15)/100.0f)*5.0f) ) );
    tempVec.setComponents(-4096+Engine.random.nextInt(8192),-4096+Engine.random.nextInt(8192),-4096+Engine.random.nextInt(8192));
    tempVec.normalize();
    model.getLocalTransform().applyTransform(tempVec);
    model.setPositionVector(direction);
    model.setVisible(true);
    model.setFrameRange(baseId-154, baseId-154);
    stage.clearSlots();
    armed = true;
    paused = true;
    reloading = true;
    state = 0;
  }

  public final void release() {
    super.release();
    debris = null;
  }

  public final int getStrength() {
    return strength;
  }

  public final int getRank() {
    return rank;
  }

  /**
   * Rank 7 gives 0; a ship that recalculateStrength shrank to rank 0 gives 7.
   */
  public final int getReverseRank() {
    return 7-rank;
  }

  /**
   * Target is static, so setting it affects every ship's later recalculateStrength; only a homing
   * ship rescales at once. Target must be set before a homing ship relocates in step.
   */
  public final void setTarget(final Vector3D2 t) {
    Ship.target = t;
    if(homing) {
      recalculateStrength();
    }
  }

  public final void setArmed(final boolean armed) {
    this.armed = armed;
  }

  public final void step(final long delta) {
    elapsed = (int)delta;
    if(!stage.isEnabled()) {
      throttled = false;
      return;
    }
    timer += elapsed;
    // Runs once per destruction, because state moves to 3 and later steps skip this branch.
    if(stage.getEnergy() <= 0 && state == 0) { //obstacle destroyed
      direction = model.transformPoint(direction);
      if(debris == null) {
        debris = ActorFactory.getGeometry(6782);
        debris.setLayer(2);
        debris.setFrameDuration(100);
        stage.setTile(this);
      }
      debris.setTransform(model.getLocalTransform());
      debris.setLoopMode((byte)1);
      stage.matrix = debris.getLocalTransform();
      // Scenery has no player's ship: there the distance is taken from the origin, where its camera sits.
      if(hud.getWorld() != null) {
        direction.subtract(hud.getWorld().getTrackPosition());
      }
      // The factor is 1 at the player's ship and 0 at a distance of 40000 or more. A distance of 10000 gives 0.75.
      final float frequency = 1.0f-(MathUtil.min(40000, direction.length())/40000.0f); //max range of cores explosion (40000);
      // Scales the meter's current value: with a value of 200, a distance of 10000 gives 150.
      final int energyBurst = (int)(Engine.meter.getValue()*frequency);
      Engine.meter.set(5, energyBurst);
      effect.placeAt(model.getPositionX(), model.getPositionY(), model.getPositionZ());
      state = 3;
      hud.decrementEnemyCount();
      timer = 0;
      GameState2.bonusI++;
      // The drop chance is 40% at rank 7 and 20% below it, and a roll happens only while reloading
      // is still true. Base id 164 never drops; otherwise rank 7 yields one item at baseId+11, and
      // lower ranks yield 1 to 3 at baseId.
      if(reloading && ((rank ==7 && Engine.random.nextInt(100) < 40) || (rank <7 && Engine.random.nextInt(100) < 20))) {
        if(baseId != 164) {
          ammoTable = new int[2];
          ammoTable[0] = baseId+(rank ==7?11:0);
          ammoTable[1] = rank ==7?1:1+Engine.random.nextInt(3);
          loadModel(1);
        } else {
          reloading= false;
        }
      } else {
        reloading = false;
      }
      return;
    } else if(state == 4) {
      setActive(false);
    } else if(state != 3) {
      if(armed) {
        model.rotateBy(0, ((int)delta)>>2, 0);
      }
    }
    float speed;
    // The offset is scaled by 1024*speed*(1-min(60,strength)/100): strength 60 or more keeps 40%
    // of the motion, strength 33 keeps 67%.
    if((speed=stage.getMoveSpeed()) > 0.0f) {
      tempVec.copyFrom(stage.getOffset());
      tempVec.scale((int)(1024.0f*speed*(1-MathUtil.min(60, strength)/100.0f)));
      //update current position
      posX += tempVec.x;
      posY += tempVec.y;
      posZ += tempVec.z;
      model.rotateBy(((int)delta)>>1, ((int)delta)>>1, ((int)delta)>>1);
      //dampened deceleration
      if((speed=(speed*0.98f)) < 0.05f) {
        speed = 0.0f;
      }
      stage.setMoveSpeed(speed);
    }
    tempVec = Engine.scene.add().add(tempVec);
    tempVec2.setComponents(posX, posY, posZ);
    tempVec2.differenceInto(tempVec, tmpVector);
    int len = tmpVector.length();
    if(!homing) {
      // Beyond 30000 the model is placed 30000 along the same direction and shrunk by 30000/len:
      // at 60000 each extent halves, and the stored position is kept.
      if(len > 30000) {
        tmpVector.normalize();
        tmpVector.scale(30000);
        tmpVector.add(tempVec);
        model.setPositionVector(tmpVector);
        final float rel = 30000.0f/len;
        final int tempX = (int)(rel*extentX);
        final int tempY = (int)(rel*extentY);
        final int tempZ = (int)(rel*extentZ);
        model.setScale(tempX, tempY, tempZ);
        throttled = true;
      } else {
        model.setScale(extentX, extentY, extentZ);
        model.setPosition(posX, posY, posZ);
        throttled = false;
      }
    } else {
      //move to random point within cube stretched out in +z direction
      if(len > 35000 && timer > 10000) {
        int a = Engine.random.nextInt(20000)-10000;
        int b  = Engine.random.nextInt(20000)-10000;
        int c = Engine.random.nextInt(2000)+30000;
        timer = 0;
        //move to new position
        tmpVector.setComponents(a, b, c);
        if(hud.getWorld() != null) {
          pathfinder = hud.getWorld().vehicle.matrix;
        } else {
          pathfinder.reset();
        }
        tempVec2 = pathfinder.findPath(tmpVector, tempVec2);
        model.setPositionVector(tempVec2);
        posX = tempVec2.x;
        posY = tempVec2.y;
        posZ = tempVec2.z;

        //recalculate visible-extents/size
        setActive(true);
        recalculateStrength();
      }
    }
    // Once created, debris follows the model's transform on every step that gets this far.
    if(debris != null) {
      debris.setTransform(model.getLocalTransform());
    }
  }

  /**
   * Extents shrink linearly with distance to target, to zero at 100000: at 50000 they halve. If
   * their sum falls below 256, strength and rank become 0 and the ship deactivates, after which
   * removeFromStage ignores it.
   */
  private void recalculateStrength() {
    tempVec.setComponents(posX, posY, posZ);
    tempVec2.copyFrom(target);
    tempVec2.differenceInto(tempVec, tmpVector);
    int len,a,b,c;
    len = MathUtil.max(0, 100000-tmpVector.length());
    float rel = len/100000.0f;
    a = (int)(extentX*rel);
    b = (int)(extentY*rel);
    c = (int)(extentZ*rel);
    if(a+b+c < 256) {
      strength = 0;
      rank = 0;
      setActive(false);
      return;
    }
    model.setScale(a, b, c);
    strength = (int)((((a+b+c)/3)/3072.0f)*100.0f);
    rank = MathUtil.min(7, 2+((int)(((strength+15)/100.0f)*5.0f) ) );
  }

  public final void removeFromStage() {
    // In state 3 only the debris is removed, and after more than 3000 timer units state becomes 4;
    // in state 0 the model itself is removed.
    if(rank > 0) {
      if(nextModel != null) {
        Engine.scene.remove(nextModel);
      }
      if(state == 3) {
        //explosion of debris
        Engine.scene.remove(debris);
        if(timer > 3000) {
          state = 4;
        }
      } else if(state == 0) {
        Engine.scene.remove(model);
      }
    }
  }

  public final boolean onHit( final Vector3D2 pos ) {
    return checkCollision(pos.x, pos.y, pos.z);
  }

  /**
   * Overwrites pos with the unit vector from pos toward the ship's transformed point, and also
   * replaces the shared static direction.
   */
  public final Vector3D2 getNextPosition(final Vector3D2 pos) {
    direction = model.transformPoint(direction);
    direction.subtract(pos);
    pos.copyFrom(direction);
    pos.normalize();
    return pos;
  }

  public final boolean checkCollision(final int x, final int y, final int z) {
    // A hit means each axis differs from the stored position by less than stage.rate: with a rate
    // of 100, an offset of 99 hits and 100 misses.
    if(((x-posX) < stage.rate) && ((x-posX) > -stage.rate)) {
      if(((y-posY) < stage.rate) && ((y-posY) > -stage.rate)) {
        if(((z-posZ) < stage.rate) && ((z-posZ) > -stage.rate)) {
          return true;
        }
      }
    }
    return false;
  }
}
