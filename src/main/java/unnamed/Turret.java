package unnamed;

/**
 * An AI fighter (the Vehicle of the story cameras). It flies to the point it is sent, along its
 * route or in formation beside the player's ship, turns toward a target of its group and fires
 * its guns through its stage. A target is a stage of the group whose hostile flag differs from
 * its own. Orders: 0 passive, never engages; 1 guard, engages within 15000 times its aggression
 * (the default); 2 hunt, engages at any range; 3 idle, holds still.
 */
public final class Turret extends Projectile {
    /** Flight speed in units per ms. */
    private static final int SPEED = 3;
    /** Fires when the target is this near and within about 18 degrees of the nose (cos 3900). */
    private static final int REACH = 20000, FACING = 3900;

    /**
     * Order 1 (guard) is the default. A formation of -1 means the fighter flies in no formation.
     */
    private int order = 1, accuracy = 1, aggression = 1, formation = -1;
    private boolean leader, canFire = true, frozen, moving;
    /** Marked by the story cameras. */
    public boolean highlight;
    private int destX, destY, destZ;
    private Statistics route;
    private RenderNode attachment;
    private Unit2 target;
    private long time, elapsed;
    private Vector3D2 ahead = new Vector3D2(), aim = new Vector3D2(), way = new Vector3D2();

    public Turret(int model, int faction, Unit2 stage, RenderNode node, int x, int y, int z) {
        super(model, faction, stage, node, x, y, z);
        ammoTable = new ItemCalculator().createDrops();
    }

    public final void step(long dt) {
        elapsed = dt;
        time += dt;
        stage.tick(dt);
        // isAlive keeps this block to the one frame in which the energy first reaches zero, so the
        // kill is counted once.
        if (stage.getEnergy() <= 0 && isAlive()) {
            state = 3;
            if (stage.friendly)
                hud.onUnitLost(stage.defeated);
            else
                hud.onUnitRemoved();
            GameState2.incrementKills();
            if (effect != null)
                effect.placeAt(startX, startY, startZ);
            reloading = hasAmmo();
            if (reloading)
                loadModel(0);
        }
        // State 3 lasts till the effect has run out. With no effect it turns to 4 in the same
        // frame.
        if (state == 3 && (effect == null || effect.isExpired()))
            state = 4;
        // A frozen or inactive fighter still goes through the death handling above, but it neither
        // turns, moves nor fires.
        if (!isAlive() || frozen || !active || transform == null)
            return;
        // A shield refilling after it broke shows as selected, as on the drones.
        float refill = stage.getRange();
        // The range counts down by dt each frame. Once it is at or below 0.05 it is held at 0 and
        // the fighter is no longer selected.
        selected = refill > 0.05f;
        stage.setRange(selected ? refill - dt : 0);

        // Only guard and hunt look for a target. Passive and idle leave it null, so isEngaged is
        // false for them.
        target = order == 1 || order == 2 ? choose() : null;
        // The fighter stops 500 short of a point, but 3000 short of a target.
        int stop = 500;
        if (target != null) {
            aim.setComponents(target.matrix.getX(), target.matrix.getY(), target.matrix.getZ());
            stop = 3000;
        } else if (formation >= 0 && hud != null && hud.getWorld() != null) {
            aim.copyFrom(hud.getWorld().getTrackPosition());
            // Even indexes go left and odd ones go right, a step further every two indexes: 0
            // gives -1500, 1 gives +1500 and 2 gives -3000 on x.
            aim.x += (formation % 2 == 0 ? -1500 : 1500) * (formation / 2 + 1);
        } else if (moving) {
            aim.setComponents(destX, destY, destZ);
            // Arrival is a box of 2000 on each axis, not a sphere.
            moving = !near(aim, 2000);
        } else if (order != 3 && route != null && route.getCurrent() != null) {
            FixedPositionObject point = route.getCurrent();
            aim.setComponents(point.x, point.y, point.z);
            // The check uses the position before this frame's move.
            route.checkPosition(startX, startY, startZ);
        } else {
            // With nothing to fly to, the position is not set again and the guns stay silent.
            return;
        }
        int distance = turnTo(aim);
        if (distance > stop) {
            // ahead has length 4096, so >> 12 scales it back to 1. For example, with dt 20 the
            // fighter moves 3 * 20 = 60 units along its nose.
            startX += (int) (ahead.x * SPEED * dt >> 12);
            startY += (int) (ahead.y * SPEED * dt >> 12);
            startZ += (int) (ahead.z * SPEED * dt >> 12);
        }
        transform.setPosition(startX, startY, startZ);
        // way, left by turnTo, points at the target. A dot product above FACING means the nose is
        // within about 18 degrees of it.
        if (target != null && canFire && distance < REACH && ahead.dot(way) > FACING) {
            stage.fire(0, time, false);
            if (leader)
                stage.fire(1, time, false);
        }
    }

    /** Turns the nose a step toward p, faster the more accurate; returns the distance to p. */
    private int turnTo(Vector3D2 p) {
        Camera2 frame = transform.getLocalTransform();
        // ahead is rebuilt from the frame on every call; its value from the last frame is not
        // used.
        frame.applyInverseTo(ahead);
        tempVec.setComponents(startX, startY, startZ);
        p.differenceInto(tempVec, way);
        int distance = way.length();
        way.normalize();
        // k / 4096 is the share of the turn made this frame. With accuracy 1 and 50 ms that is
        // 400, about 10%. Past 4096 the fighter would overshoot, so k is capped there and the nose
        // snaps straight to p.
        int k = MathUtil.min(4096, 8 * accuracy * (int) elapsed);
        ahead.x += (way.x - ahead.x) * k >> 12;
        ahead.y += (way.y - ahead.y) * k >> 12;
        ahead.z += (way.z - ahead.z) * k >> 12;
        ahead.normalize();
        frame.applyTransform(ahead);
        return distance;
    }

    private boolean near(Vector3D2 p, int r) {
        return MathUtil.abs(p.x - startX) < r && MathUtil.abs(p.y - startY) < r && MathUtil.abs(p.z - startZ) < r;
    }

    /** The nearest stage of the group on the other side, within the engage range. */
    private Unit2 choose() {
        Unit2[] group = stage.getGroup();
        Unit2 best = null;
        // Aggression 2 engages within 30000. The comparison is strict, so a stage exactly at the
        // range is skipped, and of two at the same distance the first one in the group wins.
        int range = order == 2 ? Integer.MAX_VALUE : 15000 * aggression;
        for (int i = 0; group != null && i < group.length; i++) {
            Unit2 t = group[i];
            // The fighter's own stage is skipped too, since its hostile flag matches.
            if (t == null || !t.isEnabled() || t.isEnergyEmpty() || t.hostile == stage.hostile)
                continue;
            tempVec.setComponents(t.matrix.getX() - startX, t.matrix.getY() - startY, t.matrix.getZ() - startZ);
            int distance = tempVec.length();
            if (distance < range) {
                range = distance;
                best = t;
            }
        }
        return best;
    }

    public final void removeFromStage() {
        // The next model goes even when the fighter is dead. The effect is only moved on while the
        // fighter is dying.
        if (nextModel != null)
            Game.scene.remove(nextModel);
        if (state == 3 && effect != null)
            effect.update(elapsed);
        if (!isAlive() || transform == null)
            return;
        Game.scene.remove(transform);
        if (attachment != null) {
            // The attachment takes the fighter's frame before both leave the scene.
            attachment.setTransform(transform.getLocalTransform());
            Game.scene.remove(attachment);
        }
    }

    /** A box of half-size stage.rate around the fighter. */
    public final boolean checkCollision(int x, int y, int z) {
        // The test is strict, so a rate of 0 never collides.
        return MathUtil.abs(x - startX) < stage.rate && MathUtil.abs(y - startY) < stage.rate && MathUtil.abs(z - startZ) < stage.rate;
    }

    public final void onMove(int x, int y, int z) {
        super.onMove(x, y, z);
        // A placed fighter must not fly back to an old flyTo point, so moving is cleared.
        moving = false;
    }

    public final void flyTo(int x, int y, int z) {
        destX = x;
        destY = y;
        destZ = z;
        moving = true;
    }

    public final boolean hasArrived() {
        // Formation and target do not count here: a fighter in formation with no route has
        // arrived.
        return !moving && (route == null || route.getCurrent() == null);
    }

    public final boolean isReady() {
        return hasArrived();
    }

    public final boolean isEngaged() {
        return target != null;
    }

    /** True while its shield is down. */
    public final boolean isOverheated() {
        return stage.getHitPercent() <= 0;
    }

    public final boolean isBoss() {
        return leader;
    }

    /** A leader also fires its second gun. */
    public final void setPriority(boolean leader) {
        this.leader = leader;
    }

    public final void setFormation(boolean on, int index) {
        formation = on ? index : -1;
    }

    public final void setRoute(Statistics route) {
        this.route = route;
    }

    public final Statistics getRoute() {
        return route;
    }

    public final void setLooping(boolean looping) {
        if (route != null)
            route.setLooping(looping);
    }

    public final void setAttachment(RenderNode node) {
        attachment = node;
    }

    public final void startCooling() {
        // Passive (order 0).
        order = 0;
    }

    public final void startRecovery() {
        // Hunt (order 2): it engages at any range.
        order = 2;
    }

    /**
     * Idle (order 3).
     */
    public final void startIdle() {
        order = 3;
    }

    public final void setBehavior(int order) {
        this.order = order;
    }

    public final void clearOrders() {
        // This leaves the order, the target and the frozen flag as they were.
        route = null;
        moving = false;
        formation = -1;
    }

    public final void freeze() {
        // Nothing in this class clears the flag.
        frozen = true;
    }

    public final void setCanFire(boolean canFire) {
        this.canFire = canFire;
    }

    public final void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public final void setAggression(int aggression) {
        this.aggression = aggression;
    }

    public final void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
