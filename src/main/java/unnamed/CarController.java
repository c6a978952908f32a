/*
 * Drives the player's vehicle each frame: it loads the track geometry and records the base scale
 * of each collectible, turns steering, boost and jump input into model movement, resolves contact
 * with the track's fleet, units and enemies, chases a chosen target, and runs a multi-phase
 * capture of a ship. scratchVector and forward are shared temporaries, so each helper overwrites
 * what the previous one left there. loadTrack, setCamera and setEffects must run before update and
 * render, which use trackNode, camera and effectsManager without null checks. Input methods set
 * yawInput and liftInput, which update reads and then clears.
 */
package unnamed;

public final class CarController {

    public Unit2 vehicle;
    public ActorGroup model;
    private ActorGroup trackNode;
    private RenderNode leftWheel;
    /**
     * Shared scratch vector reused by most methods; its contents are only meaningful until the
     * next helper call.
     */
    private Vector3D2 scratchVector;
    /**
     * Second shared temporary. It holds directions and points, and moveToward and applyCollisions
     * overwrite it freely.
     */
    private Vector3D2 forward;
    private ParticleSpawner trail;
    private Crosshair shadow;
    private TimedEmitter effectsManager;
    public LevelScene track;
    private Statistics collectible;
    /**
     * 2 when cruising, boostFactor while a boost runs, and 8 after triggerTurbo or applyFreeze;
     * update multiplies frame time by it when advancing the model.
     */
    public int speedMultiplier;
    private int yawInput;
    private int liftInput;
    private int tiltAngle;
    /**
     * Index passed to vehicle.tryFire for slot 1; -1 means none and is restored when that fire
     * attempt fails.
     */
    private int targetLane = -1;
    private long fpsTimer;
    private long stateTimer;
    private long stateTimerB;
    private int lastTick;
    private boolean ignoreCollisions;
    private long deltaTime;
    /**
     * Boost clock in milliseconds. During a boost it counts up from 0 to boostDuration, after a
     * boost it starts at -boostCooldown and climbs back to 0, and startBoost refuses while it is
     * negative.
     */
    private int countdown;
    private boolean boostActive;
    private int sideForce;
    private boolean cameraLocked;
    private boolean stopped;
    private boolean boostEnabled;
    private Vector3D2 cameraPos;
    private Camera2 pathTracker;
    private float handling;
    private int difficulty;
    private boolean hasTarget;
    private Projectile target;
    private boolean targetIsSpecial;
    private Vector3D2 lastPosition;
    private boolean hasAttachment;
    private CameraController camera;
    private Camera sprite;
    private ActorGroup bodyModel;
    private ActorGroup ghostModel;
    private ActorGroup wingModel;
    private boolean jetMode = false;
    private float tiltX;
    private float tiltZ;
    private boolean jumping;
    private Unit upgrade;
    private TireTrack exhaust;
    private Projectile obstacle;
    private boolean grappling;
    private int phase;
    private Vector3D2 anchor;
    private boolean finished;
    /**
     * Arrival distance for the capture approach, set by startCapture from the target's scaled
     * extents.
     */
    private int threshold;
    /**
     * Accumulated yaw applied during capture; it runs from 0 down to -1024 before the capture
     * meter starts.
     */
    private int pullOffset;
    /**
     * Jump arc parameter, raised by 8 per millisecond while jumping and lowered at the same rate
     * afterwards.
     */
    private int tiltPhase;
    /**
     * Scale value derived from tiltPhase. Once it goes negative, render enables the model instead
     * of adding it to the renderer.
     */
    private int liftOffset;
    private CaptureState captureState;
    private boolean landed;
    private boolean stunned;
    private boolean frozen;
    private int frozenTime;
    private boolean braking;
    private int gearRatio;
    /**
     * -1 means a jump is available. While jumping it counts up to jumpDuration, then restarts from
     * 0 and counts up to landingDuration before returning to -1.
     */
    private int jumpTimer;
    private int jumpDuration;
    private int landingDuration;
    private float fuelRate;
    private Notifier eventSink;
    public Path scene;
    public Context context;
    /** The radio: the level's spoken lines and the conditions that start them. */
    public HintBanner radio;
    private boolean crashed;
    /**
     * One row per collectible child, in child order, holding its base x, y and z scale. The boost
     * pulse in update indexes rows in the same order.
     */
    private int[][] pickupData;
    private RenderNode rightWheel;
    private int startIndex;
    private boolean dead;
    /**
     * These three boost settings are static, so every instance shares them and each constructor
     * overwrites them from the current player.
     */
    private static int boostFactor = 5;
    private static int boostDuration = 5000;
    private static int boostCooldown = 20000;
    // per start id: id, then the x, y, z offset of the attachment
    private static int[][] startPositions = new int[][] { {1, 0, 228, -72}, {7, 0, 215, 46}, {11, 0, 165, 147}, {17, 0, 224, 404}, {23, 0, 140, -21}, {24, 0, 195, 88}, {28, 0, 269, -69}, {33, 0, 255, -176}, {36, 0, 255, 1015}};

    public CarController(Unit2 v) {
        pathTracker = new Camera2();
        lastPosition = new Vector3D2();
        cameraPos = new Vector3D2();
        scratchVector = new Vector3D2();
        forward = new Vector3D2();
        vehicle = v;
        vehicle.setSfx(true);
        tiltAngle = 1;
        trail = new ParticleSpawner();
        shadow = new Crosshair();
        lastTick = vehicle.getTotalPoints();
        speedMultiplier = 2;
        boostActive = false;
        cameraLocked = true;
        hasTarget = false;
        target = null;
        // Booster strength, power and maximum give the cooldown, multiplier and duration; a
        // cooldown of 0 or less disables startBoost.
        boostCooldown = GameState2.getPlayer().getCloakStrength();
        // Each 100 points of booster power add 2 to the boost multiplier, for example 50 gives 2 + 1 = 3.
        boostFactor = 2 + (int)(GameState2.getPlayer().getCloakPower() / 100.0F * 2.0F);
        boostDuration = GameState2.getPlayer().getCloakMax();
        boostEnabled = boostCooldown > 0;
        // Handling is the mass factor plus one hundredth of the special power value, for example
        // 1.0 and 50 give 1.5; it scales steering and tilt.
        handling = GameState2.getPlayer().getMassFactor();
        difficulty = GameState2.getPlayer().getSpecialPowerValue();
        handling += difficulty / 100.0F;
        try {
            // Regeneration per tick scales shield regen to shield points / 100. For example, regen
            // 20 and 200 shield points give a fuelRate of 10.
            fuelRate = GameState2.getPlayer().getShieldRegen() / (GameState2.getPlayer().getShieldPoints() / 100.0F);
        } catch (Exception exception) {
            fuelRate = 0.0F;
        }
        grappling = false;
        finished = false;
        crashed = false;
        // Equipment kind 21 enables jumping; without it, jumpDuration and landingDuration stay 0.
        upgrade = GameState2.getPlayer().getEquipmentByKind(21);
        jumpTimer = -1;
        jumpDuration = upgrade == null ? 0 : upgrade.lookup(33);
        landingDuration = upgrade == null ? 0 : upgrade.lookup(34);
        jumping = false;
        braking = false;
    }

    /**
     * The first pass counts the collectible children so pickupData can be sized, and the second
     * pass stores each one's base scale. With no collectibles pickupData stays null, and the
     * second loop never indexes it.
     */
    public final void loadTrack(int model, int number) {
        this.model = new ActorGroup();
        trackNode = ItemCatalog.load(model, number);
        int numCollectible = 0;
        // child node ids of the collectibles
        for (SceneNode child = trackNode.getFirstChild(); child != null; child = child.getNext()) {
            if (child.getValue() == 13067
                || child.getValue() == 13068
                || child.getValue() == 13070
                || child.getValue() == 13064
                || child.getValue() == 13065
                || child.getValue() == 13071) {
                numCollectible ++;
            }
        }
        if (numCollectible > 0) {
            pickupData = new int[numCollectible][3];
        }
        int i = 0;
        for (SceneNode child = trackNode.getFirstChild(); child != null; child = child.getNext()) {
            if (child.getValue() == 13067
                || child.getValue() == 13068
                || child.getValue() == 13070
                || child.getValue() == 13064
                || child.getValue() == 13065
                || child.getValue() == 13071) {
                scratchVector = child.scalePoint(scratchVector);
                pickupData[i][0] = scratchVector.x;
                pickupData[i][1] = scratchVector.y;
                pickupData[i][2] = scratchVector.z;
                i ++;
            }
        }

        // The track node goes under a fresh group, and update moves and rotates that group as the
        // vehicle.
        this.model.addChild(trackNode);

        Unit item = null;
        // A tire track is only created when equipment of kind 13 is fitted; the id offset selects
        // its variant.
        if ((item = GameState2.getPlayer().getEquipmentByKind(13)) != null) {
            exhaust = new TireTrack(this.model, GameState2.getPlayer().getEquipmentByKind(13).getId() - 68);
        }
    }

    /**
     * Shows or hides the same child set that loadTrack recorded; capture hides them while the
     * meter is up and shows them again at the end.
     */
    public final void setCollectiblesEnabled(boolean b) {
        for (SceneNode child = trackNode.getFirstChild(); child != null; child = child.getNext()) {
            if (child.getValue() == 13067
                || child.getValue() == 13068
                || child.getValue() == 13070
                || child.getValue() == 13064
                || child.getValue() == 13065
                || child.getValue() == 13071) {
                child.setVisible(b);
            }
        }
    }

    /**
     * Resynchronizes the point baseline so update's point-drop check does not fire for a
     * legitimate change.
     */
    public final void syncTick() {
        lastTick= vehicle.getTotalPoints();
    }

    /**
     * Toggles the jump. Starting needs jumpTimer below 0, i.e. fully landed. Stopping early leaves
     * jumpTimer where it was, so the landing count continues from that value.
     */
    public final boolean toggleJump() {
        if (jumping) {
            vehicle.pending = false;
            jumping = false;
        } else if (jumpTimer < 0) {
            vehicle.pending = true;
            jumping = true;
            jumpTimer = 0;
        }
        return jumping;
    }

    public final boolean hasUpgrade() {
        if (upgrade != null) {
            return true;
        }
        return false;
    }

    public final boolean isJetMode() {
        return jetMode;
    }

    public final void setCamera(CameraController camera, Spring spring) {
        this.camera = camera;
    }

    /**
     * Succeeds only with a side attachment from setMeshes and no capture in progress. The chase
     * view and its group are built once and reused, and they are placed using startIndex from
     * setMeshes.
     */
    public final boolean setJetMode(boolean b) {
        if (hasAttachment && !hasCapture()) {
            jetMode = b;
            if (jetMode) {
                if (sprite == null) {
                    sprite = Camera.create(Game.displayWidth, Game.displayHeight, 700, 100, 31768);
                    sprite.setPosition(0, 500, -1400);
                    sprite.rotateBy(0, 2048, 0);
                    bodyModel = new ActorGroup();
                    bodyModel.addChild(sprite);
                    bodyModel.setUniformScale((short)2);
                    bodyModel.setPosition(startPositions[startIndex][1], startPositions[startIndex][2], startPositions[startIndex][3]);
                    bodyModel.rotateBy(0, 2048, 0);
                    ghostModel = new ActorGroup();
                    ghostModel.addChild(bodyModel);
                }
                // Each activation adds the current position to the jet group and copies the
                // model's transform, so the jet view starts where the vehicle is.
                ghostModel.addPosition(cameraPos);
                ghostModel.setTransform(model.getLocalTransform());
                Game.renderer.setCamera(sprite);
            } else {
                // Leaving jet mode hands the renderer back to the chase camera and rebuilds its
                // setup for the current track.
                Game.renderer.setCamera((Camera)camera.getTarget());
                CameraDirector.setupChaseCamera(camera, track);
            }
            return true;
        }
        return false;
    }

    /**
     * Needs no running boost, boosting enabled, and a finished cooldown (countdown not negative).
     * Starting resets the clock to 0 so the ramp in getSpeedRatio begins from zero.
     */
    public final void startBoost() {
        if (!boostActive && boostEnabled) {
            if (countdown < 0) {
                return;
            }
            Game.sound.play(0);
            countdown = 0;
            speedMultiplier = boostFactor;
            boostActive = true;
        }
    }

    /**
     * Forces a boost regardless of cooldown and rewrites the shared static duration and cooldown.
     * With cooldown 0, the end of this boost sets countdown to 0, so a new boost is available at
     * once.
     */
    public final void triggerTurbo() {
        countdown = 0;
        boostActive = true;
        speedMultiplier = 8;
        boostDuration = 10000;
        boostCooldown = 0;
    }

    public final int getCaptureProgress() {
        if (captureState != null) {
            return captureState.getProgress();
        }
        return 0;
    }

    public final boolean isBoostActive() {
        return boostActive;
    }

    /**
     * True whenever the boost clock is not negative, which covers an active boost and the idle
     * state with no cooldown running.
     */
    public final boolean isBoostCharging() {
        if (countdown >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Boost ramp: with duration 6000 the divisor is 1000, so countdown 500 gives 0.5, 3000 gives
     * 1.0, and 5500 gives 6 - 5.5 = 0.5. It rises over the first sixth, holds at 1, and falls over
     * the last sixth.
     */
    public final float getSpeedRatio() {
        float ratio;
        return (ratio = (float)countdown / (boostDuration / 6)) < 1.0F ? ratio : (ratio > 5.0F ? 6.0F - ratio : 1.0F);
    }

    /**
     * Cooldown progress from 0 to 1: with cooldown 20000 and countdown -5000 the ratio is -0.25,
     * giving 0.75. Any positive countdown reports 1.
     */
    public final float getBoostRatio() {
        float ratio;
        return (ratio = (float)countdown / boostCooldown) > 0.0F ? 1.0F : ratio + 1.0F;
    }

    /**
     * Uses jumpDuration while airborne and landingDuration otherwise. Values that are not
     * positive, such as the ready state -1, report 1.
     */
    public final float getJumpProgress() {
        float ratio;
        return (ratio = jumping ? (float)jumpTimer / jumpDuration : (float)jumpTimer / landingDuration) > 0.0F ? ratio : 1.0F;
    }

    public final boolean isJumpReady() {
        if (!jumping && jumpTimer == -1) {
            return true;
        }
        return false;
    }

    public final boolean isJumping() {
        return jumping;
    }

    public final void setCameraLocked(boolean b) {
        cameraLocked = b;
    }

    public final void setTrack(LevelScene track) {
        this.track = track;
    }

    public final void setCollectible(Statistics character) {
        collectible = character;
    }

    public final Statistics getCollectible() {
        return collectible;
    }

    public final void clearCollectible() {
        collectible = null;
    }

    private boolean isEmpty() {
        if (vehicle.getEnergy() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * In jet mode the slot argument is ignored: slot 2 fires from the right wheel's world
     * transform through pathTracker.
     */
    public final void fire(int time, int slot) {
        if (jetMode) {
            pathTracker.setFrom(rightWheel.getWorldTransform());
            vehicle.fireSlot(2, time, false, pathTracker);
            return;
        }
        if (slot == 1) {
            // Slot 1 aims at targetLane; a failed attempt clears the lane so the next shot is not
            // aimed at it.
            if (!vehicle.tryFire(slot, targetLane, time, false)) {
                targetLane = -1;
            }
        } else {
            vehicle.fire(slot, time, false);
        }
    }

    /**
     * Meshes are stored only for types 0 to 3 and only when the vehicle has slots. The attachment
     * setup below runs once, the first time slot 2 is present.
     */
    public final void setMeshes(Body[] shapes, int type) {
        if (vehicle.slots != null && type <= 3 && type >= 0) {
            vehicle.slots[type] = new Body[shapes.length];
            vehicle.slots[type] = shapes;
        }
        if (!hasAttachment) {
            hasAttachment = vehicle.hasSlot(2);

            if (hasAttachment) {
                Unit[] player = GameState2.getPlayer().getEquipmentGroup(2);

                int resource1 = -1;
                int resource2 = -1;
                int offset = -1;

                // Read from the first unit in equipment group 2; accelerate and brake in jet mode
                // divide by 200 / gearRatio with integer division, for example 50 gives 4.
                gearRatio = player[0].lookup(15);
                // Only items 47, 48 and 49 have wheel resources of their own; item 59 takes 47's.
                switch (player[0].getId()) {
                    case 59:
                    case 47: {
                        resource1 = 6770;
                        resource2 = 6771;
                        offset = 91;
                        break;
                    }
                    case 48: {
                        resource1 = 6772;
                        resource2 = 6773;
                        offset = 75;
                        break;
                    }
                    case 49: {
                        resource1 = 6774;
                        resource2 = 6775;
                        offset = 121;
                        break;
                    }
                }

                // Both wheel geometries go on layer 2, and wingModel, which update keeps aligned
                // to the vehicle, carries them.
                leftWheel = ActorFactory.getGeometry(resource1);
                rightWheel = ActorFactory.getGeometry(resource2);
                leftWheel.setLayer(2);
                rightWheel.setLayer(2);
                rightWheel.setUniformScale((short)2);
                wingModel = new ActorGroup();
                int i;
                // startIndex stays 0 when no entry matches the ship's type.
                for (i = 0; i < startPositions.length; i++) {
                    if (startPositions[i][0] == GameState2.getPlayer().getType()) {
                        leftWheel.moveBy(startPositions[i][1], startPositions[i][2], startPositions[i][3]);
                        rightWheel.moveBy(startPositions[i][1], startPositions[i][2], startPositions[i][3]);
                        startIndex = i;
                        break;
                    }
                }
                // The right wheel gets the vertical offset chosen by the item id in the switch
                // above.
                rightWheel.setPosition(0, offset, 0);
                leftWheel.rotateBy(0, 2048, 0);
                rightWheel.rotateBy(0, 2048, 0);
                wingModel.addChild(leftWheel);
                wingModel.addChild(rightWheel);
            }
        }
    }

    public final int getHealth() {
        return vehicle.getEnergy();
    }

    public final int getEnergy() {
        return vehicle.getEnergyPercent();
    }

    public final int getTargetIndex() {
        return targetLane;
    }

    public final void setTargetIndex(int i) {
        targetLane = i;
    }

    public final Vector3D2 getTrackPosition() {
        return model.transformRotation(scratchVector);
    }

    public final void clearStun(boolean b) {
        vehicle.setEnabled(false);
    }

    public final void setBraking(boolean b) {
        braking = b;
    }

    public final void setIgnoreCollisions(boolean b) {
        ignoreCollisions = b;
    }

    /**
     * Special means a FixedPositionObject. update then follows the object that its stats report as
     * current, and canChase excludes it.
     */
    public final void setTarget(Projectile character) {
        target = character;
        hasTarget = target != null;
        targetIsSpecial = false;
        if (target != null && target instanceof FixedPositionObject) {
            targetIsSpecial = true;
        }
    }

    public final Projectile getTarget() {
        return target;
    }

    /**
     * Chasing is allowed only for a set target that is neither of fleet slots 0 and 1 nor a
     * special object.
     */
    public final boolean canChase() {
        if (hasTarget && !isTargetTypeOne() && !isTargetTypeZero() && !targetIsSpecial) {
            return true;
        }
        return false;
    }

    public final boolean hasTargetSet() {
        return hasTarget;
    }

    public final boolean isTargetTypeThree() {
        if (target == track.getFleet()[3]) {
            return true;
        }
        return false;
    }

    public final boolean isTargetTypeOne() {
        if (target == track.getFleet()[1]) {
            return true;
        }
        return false;
    }

    public final boolean isTargetTypeZero() {
        if (track.getFleet()[0] != null) {
            if (target == track.getFleet()[0]) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean isTargetSpecial() {
        return targetIsSpecial;
    }

    /**
     * Keeps the model, the vehicle's collision matrix and scratchVector on the same absolute
     * position.
     */
    public final void setPosition(int x, int y, int z) {
        model.setPosition(x, y, z);
        vehicle.matrix.setPosition(x, y, z);
        scratchVector.setComponents(x, y, z);
    }

    /**
     * Adds the offset rather than replacing the position, to both the model and the vehicle
     * matrix.
     */
    public final void setPositionVector(Vector3D2 vector3d) {
        model.addPosition(vector3d);
        vehicle.matrix.addPosition(vector3d);
    }

    public final boolean isCrashed() {
        return crashed;
    }

    /**
     * The per-frame step. It handles boost timing and the collectible pulse, the jump arc, contact
     * with the fleet, units and enemies, capture, steering or target chase, tilt decay,
     * regeneration, route checkpoints and the death check, in that order.
     */
    public final void update(int frameTime, Path scene, Notifier eventSink, Context context, int evtCount) {
        // Sinks and context are taken from the first call only, and later calls keep those
        // references.
        if (this.eventSink == null) {
            this.eventSink = eventSink;
            this.scene = scene;
            this.context = context;
        }
        // While collisions are ignored the whole frame is skipped, including timers, regeneration
        // and the death check.
        if (ignoreCollisions) {
            return;
        }
        cameraPos = model.transformRotation(cameraPos);
        deltaTime = frameTime;

        // A cooldown within three frames of its end is finished early and event 4 is posted. For
        // example countdown -40 with frameTime 16 gives -40 + 48 > 0, so countdown becomes 0 and
        // then 16.
        if (countdown < 0 && countdown + frameTime * 3 > 0) {
            eventSink.post(4, this);
            countdown = 0;
        }
        countdown += frameTime;

        if (boostActive) {
            float f = getSpeedRatio();
            int i = 0;
            // During a boost each collectible's scale is raised by ratio * 2048, twice that on z,
            // so the collectibles swell and shrink with the ramp.
            int j = (int)(f * 2048.0F);
            for (SceneNode child = trackNode.getFirstChild(); child != null; child = child.getNext()) {
                if (child.getValue() == 13067
                    || child.getValue() == 13068
                    || child.getValue() == 13070
                    || child.getValue() == 13064
                    || child.getValue() == 13065
                    || child.getValue() == 13071) {
                    child.scaleBy(pickupData[i][0] + j, pickupData[i][1] + j, pickupData[i][2] + j * 2);
                    i ++;
                }
            }

            // At the end of a boost the multiplier returns to 2, the cooldown starts, and each
            // collectible returns to its base scale from pickupData.
            if (countdown > boostDuration) {
                i = 0;
                speedMultiplier = 2;
                boostActive = false;
                countdown = -boostCooldown;
                // With boosting disabled, the shared boost settings are zeroed after a forced
                // turbo, so startBoost stays refused.
                if (!boostEnabled) {
                    boostDuration = 0;
                    boostFactor = 2;
                    boostCooldown = 0;
                }

                for (SceneNode child = trackNode.getFirstChild(); child != null; child = child.getNext()) {
                    if (child.getValue() == 13067
                        || child.getValue() == 13068
                        || child.getValue() == 13070
                        || child.getValue() == 13064
                        || child.getValue() == 13065
                        || child.getValue() == 13071) {
                        child.scaleBy(pickupData[i][0], pickupData[i][1], pickupData[i][2]);
                        i ++;
                    }
                }
            }
        }

        if (jumping) {
            if (liftOffset >= 0) {
                tiltPhase = (int)(tiltPhase + (deltaTime << 3));
                // Parabola peaking at tiltPhase 4096: tiltPhase 0 gives -8192 + 12288 = 4096, 4096
                // gives 12288, 8192 gives 4096 again. Past about 9112 the value turns negative and
                // growth stops.
                liftOffset = (int)(-0.00048828125F * ((tiltPhase - 4096) * (tiltPhase - 4096)) + 8192.0F + 4096.0F);
                model.scaleBy(liftOffset, 4096, 4096);
            } else {
                model.scaleBy(4096, 4096, 4096);
            }
            jumpTimer = (int)(jumpTimer + deltaTime);
            GameState2.nextEvent += deltaTime;
            // After jumpDuration the jump ends and the landing count starts from 0, which is not
            // negative, so toggleJump cannot start again until it reaches -1.
            if (jumpTimer > jumpDuration) {
                jumpTimer = 0;
                jumping = false;
                vehicle.pending = false;
            }
        } else {
            // Out of a jump the arc is wound back at the same rate until tiltPhase reaches 0,
            // where it is clamped.
            if (tiltPhase > 0) {
                tiltPhase = (int)(tiltPhase - (deltaTime << 3));
                liftOffset = (int)(-0.00048828125F * ((tiltPhase - 4096) * (tiltPhase - 4096)) + 8192.0F + 4096.0F);
                model.scaleBy(liftOffset, 4096, 4096);
            } else {
                tiltPhase = 0;
                model.scaleBy(4096, 4096, 4096);
            }
            if (jumpTimer >= 0) {
                jumpTimer = (int)(jumpTimer + deltaTime);
                if (jumpTimer > landingDuration) {
                    jumpTimer = -1;
                }
            }
        }

        if (exhaust != null) {
            exhaust.update(deltaTime, scene, track, eventSink);
        }
        camera.addShake((int)deltaTime);
        stopped = false;

        // Braking, frozen or stunned marks the frame stopped, which blocks steering and chasing
        // below, yet the model still advances at the current multiplier.
        if (braking || frozen || stunned) {
            stopped = true;
            if (frozen) {
                frozenTime = (int)(frozenTime + deltaTime);
            }
            model.advance(frameTime * speedMultiplier);
        }
        // dead is cleared each frame and only set again when the first entry of an array steers
        // the vehicle along its path.
        if (cameraLocked) {
            dead = false;
            applyCollisions(track.getFleet());
            applyCollisions(track.getUnits());
            applyCollisions(track.getEnemies());
        }
        if (grappling) {
            stopped = true;
            // An obstacle that starts cooling aborts the capture through startCapture's ending
            // branch, and the rest of the frame is skipped.
            if (obstacle.isCooling()) {
                startCapture(null, camera, scene);
                return;
            }
            runCapture(eventSink, evtCount);
        }

        if (hasTarget && target != null && !stopped) {
            if (targetIsSpecial && ((FixedPositionObject)target).stats != null) {
                target = ((FixedPositionObject)target).stats.getCurrent();
            }
            // The target is dropped when the special object reports no current object or the
            // vehicle is stunned.
            if (target == null || stunned) {
                setTarget(null);
            } else {
                forward = target.getWorldPosition(forward);
                moveToward(forward);
            }
        } else if (!stopped) {
            // In jet mode steering input is discarded each frame; the group is moved a fixed 512
            // along the model's direction and the roll is levelled.
            if (jetMode) {
                ((Camera)camera.getTarget()).setEnabled(true);
                camera.update();
                ghostModel.addPosition(cameraPos);
                scratchVector = model.inverseTransform(scratchVector);
                scratchVector.scale(512);
                ghostModel.moveBy(scratchVector.x, scratchVector.y, scratchVector.z);
                liftInput = 0;
                yawInput = 0;
                alignToSurface((int)deltaTime);
            } else {
                // Yaw and pitch come from input times frame time over 3, scaled by handling. For
                // example input 1, frame 30 ms and handling 1.5 give 10 * 1.5 = 15.
                model.setYaw((int)(handling * (yawInput * frameTime / 3)));
                sideForce = (int)(handling * (liftInput * frameTime / 3));
                model.setPitch(sideForce);
                if (yawInput == 0 && liftInput == 0) {
                    alignToSurface((int)deltaTime);
                }
            }
            model.advance(frameTime * speedMultiplier);
        }

        // Tilt relaxes toward 0 by frameTime / 2 per frame without lift input; for example 100
        // with a 16 ms frame becomes 92. Inputs are only cleared here, so stopped frames outside a
        // capture keep them.
        if (grappling || !stopped && !jetMode) {
            trackNode.setRotation(0, 0, -tiltAngle);
            if (tiltAngle > 0 && liftInput == 0) {
                tiltAngle -= frameTime / 2;
            } else if (tiltAngle < -frameTime / 2 && liftInput == 0) {
                tiltAngle += frameTime / 2;
            }

            liftInput = 0;
            yawInput = 0;
        }

        // The attachment group follows the model's transform and the opposite of tiltAngle as
        // roll, and so does the jet group when active.
        if (hasAttachment) {
            wingModel.setTransform(model.getLocalTransform());
            wingModel.setRoll(-tiltAngle);
            if (jetMode) {
                ghostModel.setTransform(model.getLocalTransform());
                ghostModel.setRoll(-tiltAngle);
                ghostModel.setEnabled(true);
            }
        }
        // Shield regeneration heals fuelRate about every 100 ms; the timer resets to 0 instead of
        // carrying the excess.
        if (GameState2.getPlayer().getShieldPoints() > 0) {
            fpsTimer += frameTime;
            if (fpsTimer > 100L) {
                fpsTimer = 0L;
                vehicle.heal(fuelRate);
            }
        }
        // Repair adds one energy point about every 600 ms and one stamina point about every 1000
        // ms, each only below its maximum.
        if (GameState2.getPlayer().hasRepair()) {
            stateTimer += frameTime;
            stateTimerB += frameTime;
            if (stateTimer > 600L) {
                stateTimer = 0L;
                if (vehicle.getEnergy() < vehicle.getMaxEnergy()) {
                    vehicle.incrementEnergy();
                }
            }
            if (stateTimerB > 1000L) {
                stateTimerB = 0L;
                if (vehicle.getStamina() < vehicle.getMaxStamina()) {
                    vehicle.incrementStamina();
                }
            }
        }
        vehicle.tick((long)frameTime);
        trail.update(frameTime, vehicle.matrix);
        if (jetMode) {
            shadow.update(rightWheel.getWorldTransform(), Game.renderer.getCamera());
        } else {
            shadow.update(model.getLocalTransform(), Game.renderer.getCamera());
        }
        // The vehicle's matrix is replaced by the track node's world transform after the vehicle
        // and trail have used it this frame.
        vehicle.matrix = trackNode.getWorldTransform();
        if (collectible != null) {
            int i = collectible.getCurrentIndex();
            collectible.checkPosition(model.getPositionX(), model.getPositionY(), model.getPositionZ());
            // An index change that wraps a looping route back to 0 posts 24; any other change posts 23.
            if (collectible.getCurrentIndex() != i) {
                if (collectible.isLooping() && collectible.getCurrentIndex() == 0) {
                    eventSink.post(24, this);
                } else {
                    eventSink.post(23, this);
                }
            }
        }
        // A drop in total points since the baseline plays a cue, flushes pending events and
        // resynchronizes, so it fires once per drop.
        if (lastTick > vehicle.getTotalPoints()) {
            Game.playCue(110);
            eventSink.flush();
            lastTick = vehicle.getTotalPoints();
        }
        // Beyond length 500000 the model is put back at x and z 20000, keeping its height.
        if (cameraPos.length() > 500000) {
            model.setPosition(20000, cameraPos.y, 20000);
        }
        // On empty energy the explosion is placed only while the vehicle is still enabled, so it
        // is placed once before the vehicle is disabled.
        if (isEmpty()) {
            if (vehicle.isEnabled()) {
                effectsManager.placeAt(model.getPositionX(), model.getPositionY(), model.getPositionZ());
            }
            vehicle.setEnabled(false);
        }
    }

    /** Destroyed, and its explosion over. */
    public final boolean isWrecked() {
        return !vehicle.isEnabled() && effectsManager.isExpired();
    }

    public final boolean isDead() {
        return dead;
    }

    public final boolean hasCapture() {
        if (captureState != null) {
            return true;
        }
        return false;
    }

    /**
     * Tests each non-null projectile against the model's point. Blasts push and shake the vehicle,
     * paused ships are launched with a possible damage hit, and other projectiles steer the
     * vehicle along their path and end the scan of this array.
     */
    private void applyCollisions(Projectile[] projectiles) {
        if (projectiles == null) {
            return;
        }
        for (int i = 0; i < projectiles.length; i++) {
            Projectile projectile;
            if ((projectile = projectiles[i]) == null) {
                continue;
            }
            if (projectile.onHit(model.transformPoint(forward))) {
                if (projectile.getKind() == 6805 && projectile.isActive()) {
                    if (!((ImpactEffect)projectile).isClosing() && !hasCapture()) {
                        // shake and push away, harder the closer the blast is
                        forward = projectile.getWorldPosition(forward);
                        forward.subtract(model.transformPoint(scratchVector));
                        // Traced for distance 10000 and a 16 ms frame: k = 30000, offset = 32 *
                        // 0.75 = 24, jitter in -24..23, and a move of 117 units along the
                        // direction from the model to the blast. Beyond 40000, k is negative, so
                        // the move is reversed and the jitter radius is clamped to 1.
                        int j = forward.length();
                        int k = 40000 - j;
                        int offset = (int)((deltaTime << 1) * (k / 40000.0F));
                        int r = MathUtil.max(1, offset);
                        int randomMod = r << 1;
                        model.moveBy(-r + Game.random.nextInt(randomMod), -r + Game.random.nextInt(randomMod),
                                -r + Game.random.nextInt(randomMod));
                        int magnitude = k >> 8;
                        forward.normalize();
                        scratchVector.copyFrom(forward);
                        scratchVector.scale(magnitude);
                        model.moveBy(scratchVector.x, scratchVector.y, scratchVector.z);
                        if (j < 4096) {
                            crashed = true;
                        }
                    }
                    continue;
                }
                if (projectile.paused) {
                    // Skipped while the ship is firing or cooling, and for the ship currently
                    // being captured.
                    if (!projectile.isFiring() && !projectile.isCooling() && (!grappling || projectile != obstacle)) {
                        Vector3D2 vector3d = projectile.getNextPosition(model.transformPoint(forward));
                        if (vector3d != null) {
                            projectile.stage.setOffset(vector3d.x, vector3d.y, vector3d.z);
                            // The launch is faster during a boost, and ships stronger than 30 also
                            // cost the vehicle 40 damage and shake the camera.
                            projectile.stage.setMoveSpeed(boostActive ? 0.7F : 0.4F);
                            projectile.stage.applyDamage(9999, false);
                            int count = ((Ship)projectile).getStrength();
                            if (count > 30) {
                                vehicle.applyDamage(40, false);
                                camera.triggerShake();
                            }
                        }
                    }
                } else {
                    Vector3D2 nextPosition;
                    if ((nextPosition = projectile.getNextPosition(model.transformPoint(forward))) != null) {
                        scratchVector.copyFrom(model.transformInverse(scratchVector));
                        nextPosition.subtract(scratchVector);
                        int pathDistance = nextPosition.length();
                        // The heading is bent toward the projectile's next position by (deltaTime
                        // >> 2) * (distance >> 7); for 16 ms and distance 1280 that is 4 * 10 =
                        // 40.
                        int scaleFactor = (int)((float)(deltaTime >> 2) * (pathDistance >> 7));
                        nextPosition.scale(scaleFactor);
                        forward = scratchVector.sumInto(nextPosition, forward);
                        forward.normalize();
                        model.getLocalTransform().applyTransform(forward);
                        model.advance((int)deltaTime * speedMultiplier);
                        alignToSurface((int)deltaTime);
                        stopped = true;
                        // Only the first entry of an array counts as deadly, and returning leaves
                        // any later entries unchecked this frame.
                        if (i == 0) {
                            dead = true;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * In jet mode input rotates the jet body and both wheels, divided by 200 / gearRatio.
     * Otherwise tilt grows by handling * input but stops once it reaches 384, checked before
     * adding, so it can overshoot.
     */
    public final void accelerate(int intRatio) {
        if (jetMode) {
            intRatio /= 200 / gearRatio;
            bodyModel.rotateBy(0, intRatio, 0);
            leftWheel.rotateBy(0, intRatio, 0);
            rightWheel.rotateBy(0, intRatio, 0);
        } else if (!grappling && tiltAngle < 384) {
            tiltAngle += (int)(handling * intRatio);
        }
        liftInput = 1;
    }

    /**
     * Mirror of accelerate: negative rotation in jet mode, otherwise tilt falls until it reaches
     * -384, checked before subtracting.
     */
    public final void brake(int intRatio) {
        if (jetMode) {
            intRatio /= 200 / gearRatio;
            bodyModel.rotateBy(0, -intRatio, 0);
            leftWheel.rotateBy(0, -intRatio, 0);
            rightWheel.rotateBy(0, -intRatio, 0);
        } else if (!grappling && tiltAngle > -384) {
            tiltAngle -= (int)(handling * intRatio);
        }
        liftInput = -1;
    }

    /**
     * In jet mode the right wheel's roll stays within -500..0 and the body's within -250..0 at
     * half rate; each limit is checked before changing, so one step can pass it.
     */
    public final void strafeRight(int intRatio) {
        if (jetMode) {
            if (tiltZ < 0.0F) {
                tiltZ += intRatio;
                rightWheel.rotateBy(intRatio, 0, 0);
            }
            if (tiltX < 0.0F) {
                float half = intRatio / 2.0F;
                tiltX += half;
                bodyModel.rotateBy((int)half, 0, 0);
            }
        }
        yawInput = 1;
    }

    public final void strafeLeft(int intRatio) {
        if (jetMode) {
            if (tiltZ > -500.0F) {
                tiltZ -= intRatio;
                rightWheel.rotateBy(-intRatio, 0, 0);
            }
            if (tiltX > -250.0F) {
                float half = intRatio / 2.0F;
                tiltX -= half;
                bodyModel.rotateBy(-(int)half, 0, 0);
            }
        }
        yawInput = -1;
    }

    /**
     * Rolls the model a step of half of min(maxRadians, 60), e.g. a 100 ms frame gives 30. The
     * side follows the sign of the frame's dot with the forward direction, and with a non-negative
     * right dot it only acts when that dot's magnitude is between 128 and 3968.
     */
    private void alignToSurface(int maxRadians) {
        pathTracker.clear();
        int rotationDegInt = MathUtil.min(maxRadians, 60);
        scratchVector = model.inverseTransform(scratchVector);
        forward = model.inverseTranslate(forward);
        pathTracker.clear();
        int fwdDot = pathTracker.getFrame().dot(forward);
        int rightDot;
        if ((rightDot = pathTracker.getFrame().dot(scratchVector)) < 0) {
            if (fwdDot <= 0) {
                model.setRoll(rotationDegInt >> 1);
            } else {
                model.setRoll(-rotationDegInt >> 1);
            }
        } else if (fwdDot > 128 && fwdDot < 3968 || fwdDot < -128 && fwdDot > -3968) {
            if (fwdDot < 0) {
                model.setRoll(rotationDegInt >> 1);
            } else {
                model.setRoll(-rotationDegInt >> 1);
            }
        }
    }

    public final void updateTrail() {
        effectsManager.placeAt(model.getPositionX(), model.getPositionY(), model.getPositionZ());
    }

    public final void setEffects(TimedEmitter particleSystem) {
        effectsManager = particleSystem;
    }

    public final void resetEnergy() {
        vehicle.resetCooldowns(0);
    }

    /**
     * True during the approach; false in phase 1 or when no capture is running.
     */
    public final boolean isCaptureActive() {
        if (grappling && phase != 1) {
            return true;
        }
        return false;
    }

    public final boolean isAvailable() {
        return false;
    }

    public final boolean isStunned() {
        return stunned;
    }

    /**
     * Freezing disables the given camera and sets multiplier 8; update counts frozenTime only
     * while frozen, and isFreezeExpired reports true after 3000 ms.
     */
    public final void applyFreeze(CameraController camera) {
        camera.setEnabled(false);
        frozen = true;
        speedMultiplier = 8;
        frozenTime = 0;
    }

    public final boolean isFrozen() {
        return frozen;
    }

    public final boolean isFreezeExpired() {
        if (frozenTime > 3000) {
            return true;
        }
        return false;
    }

    /**
     * Reads fleet slot 1's position first. A stun only sets the flags and returns, leaving the
     * camera disabled. Otherwise that position plus the model direction times 8192 is added to the
     * vehicle's position, and control and the camera are restored.
     */
    public final void releaseTarget(CameraController camera, boolean stun) {
        scratchVector = ((SceneObject)track.getFleet()[1]).fillPosition(scratchVector);
        if (stun) {
            stunned = true;
            landed = false;
            return;
        }
        speedMultiplier = 2;
        forward = model.transformInverse(forward);
        forward.scale(8192);
        scratchVector.add(forward);
        setPositionVector(scratchVector);
        stopped = false;
        ignoreCollisions = false;
        camera.setEnabled(true);
        landed = false;
        stunned = false;
        setTarget(null);
    }

    public final boolean isGrappled() {
        return grappling;
    }

    /**
     * Phase 0 approaches the obstacle and turns the vehicle; phase 1 finishes the turn, then runs
     * the capture meter. It returns true only on the frame the meter ends.
     */
    private boolean runCapture(Notifier eventSink, int evtCount) {
        if (obstacle == null) {
            return false;
        }

        switch (phase) {
            case 0:
                // The capture is not run in jet mode; setJetMode is refused only once captureState
                // exists, so it is switched off here.
                if (jetMode) {
                    setJetMode(false);
                }
                forward.copyFrom(obstacle.model.transformPoint(forward));
                forward.subtract(model.transformPoint(cameraPos));
                int distance;
                if ((distance = forward.length()) < threshold) {
                    if (finished) {
                        if (obstacle instanceof Ship) {
                            ((Ship)obstacle).setArmed(false);
                        }
                        phase = 1;
                    }
                } else {
                    moveToward(obstacle.model.transformPoint(forward));
                }
                // Within threshold + 2000 the first frame sets the boost clock to five sixths of
                // the duration, where getSpeedRatio begins its ramp down. It also disables the
                // camera and records the heading as anchor.
                if (distance < threshold + 2000) {
                    if (anchor == null) {
                        countdown = boostDuration - boostDuration / 6;
                        camera.setEnabled(false);
                        anchor = new Vector3D2(model.inverseTransform(scratchVector));
                        anchor.normalize();
                    }
                    scratchVector.copyFrom(model.transformInverse(scratchVector));
                    scratchVector.normalize();
                    scratchVector.subtract(anchor);
                    int dist;
                    // The vehicle keeps yawing by -deltaTime / 2 per frame, -8 for 16 ms, while it
                    // is off the anchor by more than 1500, until the total reaches -1024. Reaching
                    // that limit or the anchor sets finished.
                    if (MathUtil.abs(dist = scratchVector.length()) > 1500) {
                        if (pullOffset > -1024) {
                            int j = -(int)deltaTime >> 1;
                            pullOffset += j;
                            model.setYaw(j);
                        } else {
                            finished = true;
                        }
                    } else {
                        finished = true;
                    }
                }
                break;
            case 1:
                // In phase 1 the remaining yaw to -1024 is applied before the meter is created;
                // creating it also hides the collectibles and plays sound 6.
                if (pullOffset > -1024) {
                    int j = -(int)deltaTime >> 1;
                    pullOffset += j;
                    model.setYaw(j);
                } else if (captureState == null) {
                    captureState = new CaptureState(((Ship)obstacle).getRank(), ((Ship)obstacle).baseId, eventSink);
                    setCollectiblesEnabled(false);
                    Game.sound.play(6);
                } else if (!captureState.advance((int)deltaTime, evtCount)) {
                    // Capture ends when advance returns false. It completes with event 8 if done;
                    // a partial result with progress above 0 is still awarded; zero progress
                    // awards nothing and only ends the capture.
                    if (captureState.isDone() || captureState.getProgress() <= 0) {
                        if (captureState.isDone()) {
                            finishCapture();
                            eventSink.post(8, this);
                        } else {
                            startCapture(null, camera, scene);
                        }
                    } else {
                        finishCapture();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Awards the capture within free mass. With free mass 5 and progress 8, count is 5. A full
     * meter first adds one related item and count is re-capped by the new free mass. A zero free
     * mass afterwards posts a flagged notice.
     */
    public final void finishCapture() {
        int itemId = ((Ship)obstacle).baseId;
        int weaponId = itemId - 154 + 165;
        int ammo = GameState2.getPlayer().getFreeMass();
        int count = MathUtil.min(ammo, captureState.getProgress());
        if (ammo > 0) {
            Unit unit = null;
            boolean hasAmmo = ammo >= 1;
            if (captureState.isFull() && hasAmmo) {
                unit = ItemCatalog.getItems()[weaponId].withAmount(1);
                GameState2.getPlayer().addFittedEquipment(unit);
                eventSink.postAmount(weaponId, 1, false, false, false, false);
                GameState2.bonusC++;
                GameState2.seenB[weaponId - 165] = true;
                ammo = GameState2.getPlayer().getFreeMass();
                count = MathUtil.min(ammo, count);
            }
            if (count > 0) {
                Unit ore = ItemCatalog.getItems()[itemId].withAmount(count);
                GameState2.getPlayer().addFittedEquipment(ore);
                eventSink.postAmount(itemId, count, false, false, true, false);
                GameState2.bonusB += count;
                GameState2.seenA[itemId - 154] = true;
            }
            ammo = GameState2.getPlayer().getFreeMass();
            if (ammo <= 0) {
                eventSink.postAmount(itemId, count, true, false, true, false);
            }
        } else {
            eventSink.postAmount(itemId, 0, true, false, true, false);
        }

        // The obstacle is emptied and its stage energy set to -1 before startCapture, which, still
        // grappling, re-arms it and ends the capture.
        setCollectiblesEnabled(true);
        obstacle.ammoTable = null;
        obstacle.reloading = false;
        obstacle.stage.setEnergy(-1);
        GameState2.bonusI--;
        captureState = null;
        startCapture(null, camera, scene);
    }

    /**
     * Steers gradually: the difference between the direction to the point and the current heading,
     * scaled by deltaTime * 4 (64 for 16 ms), is added to the heading. The heading is then
     * renormalized and applied, and the model advances.
     */
    private void moveToward(Vector3D2 vector3d) {
        forward.copyFrom(vector3d);
        forward.subtract(model.transformPoint(cameraPos));
        forward.normalize();
        scratchVector.copyFrom(model.transformInverse(scratchVector));
        scratchVector.normalize();
        forward.subtract(scratchVector);
        forward.scale((int)(deltaTime * 4.0F));
        lastPosition = scratchVector.sumInto(forward, lastPosition);
        lastPosition.normalize();
        model.getLocalTransform().applyTransform(lastPosition);
        if (yawInput == 0 && liftInput == 0) {
            alignToSurface((int)deltaTime);
        }
        model.advance((int)deltaTime * speedMultiplier);
    }

    public final void startCapture(Projectile character, CameraController camera, Path scene) {
        // This acts as a toggle: while grappling it ends the capture and ignores character;
        // otherwise a non-null character starts one in phase 0. Ending shows again the ship's
        // parts that the meter hid.
        if (grappling) {
            setCollectiblesEnabled(true);
            ((Ship)obstacle).setArmed(true);
            grappling = false;
            stopped = false;
            obstacle = null;
            anchor = null;
            camera.setEnabled(true);
            Game.renderer.setCamera((Camera)camera.getTarget());
            CameraDirector.setupChaseCamera(camera, track);
            vehicle.resetCooldowns(0);
            captureState = null;
            scene.finish();
        } else if (character != null) {
            pullOffset = 0;
            this.camera = camera;
            grappling = true;
            obstacle = character;

            scratchVector = character.model.scalePoint(scratchVector);
            // The arrival radius is half the sum of the scaled extents, for example 4000, 2000 and
            // 2000 give 4000.
            threshold = (scratchVector.x + scratchVector.y + scratchVector.z) / 2;
            stopped = true;
            phase = 0;
        }
        return;
    }

    /**
     * Frees the effect and wheel resources and drops their references; update and render use the
     * shadow and trail, so neither may be called afterwards.
     */
    public final void release() {
        track = null;
        if (effectsManager != null) {
            effectsManager.dispose();
        }
        effectsManager = null;
        if (shadow != null) {
            shadow.release();
        }
        shadow = null;
        if (trail != null) {
            trail.release();
        }
        trail = null;
        if (leftWheel != null) {
            leftWheel.release();
        }
        leftWheel = null;
        if (rightWheel != null) {
            rightWheel.release();
        }
        rightWheel = null;
        System.gc();
    }

    /**
     * With empty energy only the explosion animates and the trail is removed. Otherwise the model
     * and attachment are added to the renderer, or just enabled once the jump arc value has gone
     * negative.
     */
    public final void render(boolean b) {
        if (isEmpty()) {
            effectsManager.update(deltaTime);
            trail.removeFromScene();
        } else {
            if (effectsManager.isFinished()) {
                effectsManager.update(deltaTime);
            }
            if (liftOffset >= 0) {
                Game.renderer.addChild(model);
                if (hasAttachment) {
                    Game.renderer.addChild(wingModel);
                }
            } else {
                model.setEnabled(true);
                if (hasAttachment) {
                    wingModel.setEnabled(true);
                }
            }

            if (exhaust != null) {
                exhaust.release();
            }
            if (!ignoreCollisions && b && phase != 1) {
                trail.removeFromScene();
            }
        }
    }

    /**
     * The capture meter takes precedence; the crosshair is drawn only with debug set and no
     * braking, empty energy, ignored collisions, capture, freeze, stun or target.
     */
    public final void updateHud(boolean debug, Camera view) {
        if (captureState != null) {
            captureState.draw();
        } else if (!braking && !isEmpty() && !ignoreCollisions && debug && !grappling && !frozen && !stunned && !hasTarget) {
            shadow.draw();
        }
    }

    public final void dismissCamera() {
        camera.triggerShake();
    }

    public final Notifier getEventSink() {
        return eventSink;
    }
}
