package unnamed;

/**
 * A weapon mount and its pool of shots. A shot leaves the mount's muzzle (offset in the firing
 * frame) with the mount's velocity (units per second in the firing frame, straight ahead when
 * none is given) times speed / 1000, lives range ms and hits the first target of its group whose
 * stage it enters: the shield takes the damage first, then health, stamina and hull.
 */
public final class Body {
    /**
     * 1000 units a second along +z, a model's forward.
     */
    private static final Vector3D2 AHEAD = new Vector3D2(0, 0, 1000);
    /** Radius in which a detonated torpedo hits. */
    private static final int BLAST = 4000;

    /** slot: the equipment index tryFire selects by; kind: the item kind 0-8 (4-7 play a sound). */
    public int slot, kind, typeId, ammo, cooldown, cooldownTime;
    /** params[0]: the torpedo in flight that advance detonates, or -1. */
    public int[] params = { -1 };
    /** Life left of each shot in ms; a shot flies while it is above 0. */
    public int[] life;
    public Vector3D2[] shots, speeds;
    /** The muzzle, in the firing frame. */
    public Vector3D2 position;
    public boolean active, hostile;
    /** Ms that the hit spark still shows. */
    public int spark;
    public SceneLayer palette;
    private Vector3D2 velocity;
    private int damage, range;
    private float speed;
    private Unit2[] group;
    private LevelScene scene;

    public Body(int slot, int damage, int shotCount, int ammo, int range, int cooldownTime, float speed,
            Vector3D2 velocity, Vector3D2 offset) {
        this.slot = slot;
        this.damage = damage;
        this.ammo = ammo;
        this.range = range;
        this.cooldownTime = cooldownTime;
        this.speed = speed;
        // A zero velocity, as a turret mount's, flies ahead as none does.
        this.velocity = velocity;
        if (velocity == null || velocity.x == 0 && velocity.y == 0 && velocity.z == 0)
            this.velocity = AHEAD;
        position = offset;
        life = new int[shotCount];
        shots = new Vector3D2[shotCount];
        speeds = new Vector3D2[shotCount];
        for (int i = 0; i < shotCount; i++) {
            shots[i] = new Vector3D2();
            speeds[i] = new Vector3D2();
        }
    }

    /** Fires a free shot from the frame; false when out of ammo or every shot is in flight. */
    public final boolean fire(Camera2 frame, long time, boolean loitering) {
        int i = 0;
        // The first shot not in flight.
        while (i < life.length && life[i] > 0)
            i++;
        // Negative ammo never runs out, as only a positive count goes down.
        if (ammo == 0 || i == life.length)
            return false;
        // The muzzle is turned into the firing frame and then moved to its position; no muzzle
        // fires from the frame's origin.
        if (position != null)
            frame.rotate(position, shots[i]);
        else
            shots[i].setComponents(0, 0, 0);
        shots[i].x += frame.getX();
        shots[i].y += frame.getY();
        shots[i].z += frame.getZ();
        // The velocity is only turned, not moved.
        frame.rotate(velocity, speeds[i]);
        life[i] = range;
        if (ammo > 0)
            ammo--;
        // Torpedo kinds keep their newest shot for detonate; an earlier one can no longer be set
        // off.
        if (kind == 6 || kind == 7)
            params[0] = i;
        active = true;
        return true;
    }

    /** Moves the shots on and lets them hit. */
    public final void step(long dt) {
        // Counts up the ms since the last reset of cooldown.
        cooldown += (int) dt;
        if (spark > 0) {
            spark -= (int) dt;
            palette.tick(dt);
        }
        boolean flying = false;
        for (int i = 0; i < life.length; i++) {
            if (life[i] <= 0)
                continue;
            // Life goes down before the move; a shot whose life runs out this tick moves but hits
            // nothing.
            life[i] -= (int) dt;
            // E.g. a velocity of 1000 on z, speed 2 and dt 40 move the shot 80.
            shots[i].x += (int) (speeds[i].x * speed * dt / 1000);
            shots[i].y += (int) (speeds[i].y * speed * dt / 1000);
            shots[i].z += (int) (speeds[i].z * speed * dt / 1000);
            // The loop stops at the first hit, since the hit sets life to 0.
            for (int t = 0; group != null && t < group.length && life[i] > 0; t++) {
                // The target's rate is the half-width of a cube around it, not a sphere.
                if (near(group[t], shots[i], (int) group[t].rate)) {
                    hit(group[t], shots[i]);
                    life[i] = 0;
                }
            }
            // A finished torpedo shot can no longer be detonated.
            if (life[i] > 0)
                flying = true;
            else if (params[0] == i)
                params[0] = -1;
        }
        if (!flying)
            active = false;
    }

    /** Detonates the torpedo in flight: it hits every target within the blast. */
    public final void detonate() {
        int i = params[0];
        if (i < 0)
            return;
        for (int t = 0; group != null && t < group.length; t++) {
            // Every target in the blast cube is hit, not only the first, and the torpedo ends even
            // when none is.
            if (near(group[t], shots[i], BLAST))
                hit(group[t], shots[i]);
        }
        life[i] = 0;
        params[0] = -1;
    }

    private static boolean near(Unit2 target, Vector3D2 p, int r) {
        // Disabled or emptied targets are passed by, so a target is scored once only.
        if (target == null || !target.isEnabled() || target.isEnergyEmpty())
            return false;
        Camera2 m = target.matrix;
        // Strict bounds: a shot exactly r away on an axis misses.
        return p.x - m.getX() < r && m.getX() - p.x < r && p.y - m.getY() < r && m.getY() - p.y < r
                && p.z - m.getZ() < r && m.getZ() - p.z < r;
    }

    /** The player's hits are heard (alarms, standing); an AI gun's are silent. */
    private void hit(Unit2 target, Vector3D2 where) {
        // While the shield refills after a depletion, a hit goes to the hull.
        if (target.getHitPercent() > 0 && !target.animating)
            target.reduceHits(damage, hostile);
        else
            target.applyDamage(damage, hostile);
        // Only non-hostile hits score, and only the hit that empties the target.
        if (!hostile && scene != null && target.isEnergyEmpty())
            scene.points++;
        if (palette != null) {
            palette.applyPosition(where);
            spark = 700;
        }
    }

    public final void setGroup(Unit2[] group) {
        this.group = group;
    }

    public final Unit2[] getGroup() {
        return group;
    }

    public final void setDamage(int damage) {
        this.damage = damage;
    }

    /** Places mount index of count side by side, 200 apart. */
    public final void setSlot(int index, int count) {
        // Centred on the mount: with 3 mounts, x is -200, 0 and 200.
        if (position != null)
            position.x = (2 * index + 1 - count) * 100;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setScene(LevelScene scene) {
        this.scene = scene;
    }

    public final LevelScene getScene() {
        return scene;
    }

    public final void setPalette(SceneLayer palette) {
        this.palette = palette;
    }

    public final void setHostile(boolean hostile) {
        this.hostile = hostile;
    }

    public final void release() {
        group = null;
        scene = null;
        palette = null;
    }
}
