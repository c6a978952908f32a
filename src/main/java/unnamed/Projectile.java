package unnamed;

/**
 * The base of every object of a star system in flight: asteroids, ships, stations, mines, the
 * wormhole and route points. It holds the object's combat state (stage), its node, the level it
 * lives in, its death effect and the loot it drops. state: 0 normal, 1 active, 3 dying, 4 dead,
 * 5 waiting, 6 held.
 */
public abstract class Projectile {
    /**
     * Shared scratch vectors: no two calls may hold one at the same time, and use from more than
     * one thread would clash.
     */
    protected static Vector3D2 tempVec = new Vector3D2(), tempVec2 = new Vector3D2(), vec = new Vector3D2();

    public int kind, type, state;
    public Unit2 stage;
    /** The object's node under the names its files use; model carries it for most objects. */
    public RenderNode model, renderNode, shape, sceneNode;
    /** The ship model of AI ships, given by setLoadout. */
    public ActorGroup transform, pivot;
    public LevelScene hud;
    public TimedEmitter effect;
    public int startX, startY, startZ;
    /** Loot: reloading while it has some, ammoTable as item id and count pairs, nextModel its pod. */
    public boolean reloading;
    public int[] ammoTable;
    public RenderNode nextModel;
    /** paused marks a minable asteroid. */
    public boolean paused, hidden, active = true, selected, visible = true;
    public int priority = 1, counter;
    public String label;
    public Statistics stats;

    public Projectile(int kind, int type, Unit2 stage, RenderNode model, int x, int y, int z) {
        this.kind = kind;
        this.type = type;
        this.stage = stage;
        // All four names point at one node; release() clears them together.
        this.model = renderNode = shape = sceneNode = model;
        startX = x;
        startY = y;
        startZ = z;
        stage.setTile(this);
        // The stage moves with the node, so shots hit the object where it is drawn.
        if (model != null) {
            model.setPosition(x, y, z);
            stage.matrix = model.getLocalTransform();
        } else {
            // Without a model the stage's own matrix is placed once, here.
            stage.matrix.setPosition(x, y, z);
        }
    }

    public abstract void step(long time);

    /** Draws the object for this frame. */
    public void removeFromStage() {
        if (model != null)
            Game.scene.remove(model);
    }

    public abstract boolean checkCollision(int x, int y, int z);

    public boolean onHit(Vector3D2 v) {
        return checkCollision(v.x, v.y, v.z);
    }

    /** The direction that steers a ship off this object, or null when it does not push. */
    public Vector3D2 getNextPosition(Vector3D2 v) {
        return null;
    }

    public Vector3D2 getWorldPosition(Vector3D2 v) {
        // With a model the node's transform decides the position; without one, the start
        // coordinates do.
        if (model != null)
            return model.transformPoint(v);
        v.setComponents(startX, startY, startZ);
        return v;
    }

    public void onMove(int x, int y, int z) {
        // Start position, node and ship model move together; the stage follows through the matrix
        // it was given.
        startX = x;
        startY = y;
        startZ = z;
        if (model != null)
            model.setPosition(x, y, z);
        if (transform != null)
            transform.setPosition(x, y, z);
    }

    public void release() {
        // The stage and the loot table stay; only node references are dropped.
        model = renderNode = shape = sceneNode = nextModel = null;
        transform = pivot = null;
        effect = null;
    }

    public final int getKind() {
        return kind;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setEnabled(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    /** Disabled, the object waits out of play (state 5); enabled, it is back in play. */
    public void applyStage(boolean enabled) {
        stage.setEnabled(enabled);
        // Enabling sets state 0 whatever came before, dying included.
        state = enabled ? 0 : 5;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setScene(LevelScene level) {
        hud = level;
    }

    public final void setEmitter(TimedEmitter emitter) {
        effect = emitter;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final boolean isFiring() {
        return state == 3;
    }

    public final boolean isCooling() {
        // States 4 and 5 only; state 6 counts as alive.
        return state == 4 || state == 5;
    }

    public final boolean isAlive() {
        return !isFiring() && !isCooling();
    }

    public final boolean hasAmmo() {
        // Needs at least one whole id and count pair.
        return ammoTable != null && ammoTable.length > 1;
    }

    /**
     * Builds the loot pod where the object is. The variant names the loot (0 wreck, 1 ore or
     * core, 2 ammo); all of them come in the cargo pod model.
     */
    public final void loadModel(int variant) {
        nextModel = ActorFactory.getGeometry(6783);
        nextModel.setLayer(2);
        // Uses the shared tempVec, so no caller may hold it across this call.
        nextModel.setPositionVector(getWorldPosition(tempVec));
    }

    /** Takes the loot into the player's cargo, as much as it has room for, and tells the HUD. */
    public final void fire(Notifier notifier) {
        Player player = GameState2.getPlayer();
        // Id and count pairs; a trailing odd entry is skipped.
        for (int i = 0; ammoTable != null && i + 1 < ammoTable.length; i += 2) {
            // Each pair is capped by the free mass at that moment: with 5 free and a count of 7, 5
            // are taken.
            int count = MathUtil.min(player.getFreeMass(), ammoTable[i + 1]);
            if (count > 0)
                player.addFittedEquipment(ItemCatalog.getItems()[ammoTable[i]].withAmount(count));
            // Posted even when nothing fits, with the full flag set, so the HUD can report it.
            notifier.postAmount(ammoTable[i], count, count < ammoTable[i + 1], false, true, false);
        }
        // The loot is gone after one pick-up, whatever did not fit.
        ammoTable = null;
        reloading = false;
        nextModel = null;
    }

    // What AI ships do; the other objects ignore it.
    public boolean isBoss() { return false; }
    public boolean hasArrived() { return false; }
    public void setFormation(boolean on, int index) {}
    public void startCooling() {}
    public void startRecovery() {}
    public void startIdle() {}
    public void clearOrders() {}
    public void setRoute(Statistics route) {}
    public Statistics getRoute() { return null; }
    public void setLooping(boolean looping) {}
    public void setAttachment(RenderNode node) {}

    /** Mounts a gun in the stage's slot: slot 0 the main gun, slot 1 a boss's second. */
    public final void attachMarker(Body gun, int slot) {
        // A stage without slots or without this slot takes no gun; a slot past the array's end
        // throws.
        if (stage.slots != null && stage.slots[slot] != null)
            stage.slots[slot][0] = gun;
    }

    /** Gives an AI ship its model; its stage moves with it. */
    public final void setLoadout(ActorGroup ship, int model) {
        transform = pivot = ship;
        // From here the stage follows the ship's transform instead of the node's.
        ship.setPosition(startX, startY, startZ);
        stage.matrix = ship.getLocalTransform();
    }
}
