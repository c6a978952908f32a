/*
 * Builds one level from the global GameState2 and then draws and drives it frame by frame.
 * loadLevel runs in two calls: the first builds the palettes, the fleet ships and, in mode 3, the
 * player's ship with its weapon bodies; the second spawns the background enemies, the mission
 * units chosen by the current action or story stage, their HUD markers and their collision groups.
 * The units, enemies, fleet, routes, markers and objective checks live in fields that all later
 * methods share. prepareFrame, render or renderStatic, and update all need the scene and
 * controller that loadLevel creates, so they must not run before it. dispose releases the shared
 * resources and resets phase so that the next load starts over.
 */
package unnamed;

/**
 * Holds one level: the player's ship, units, enemies, fleet ships, routes and
 * dialogue cues. {@link #loadLevel()} builds them, {@link #update(long)} and
 * {@link #render(long)} run them and {@link #dispose()} frees them.
 */
public final class LevelScene {

    /** Scene type set at construction. */
    private int mode;

    /** Sphere around the enemy gathering point. */
    private OffsetTransform terrain;

    /** Spawn coordinates used in mode 4, as x, y, z triplets (15 entries total). */
    private final int[] spawnTable = {
            630, 0, 175,
            1570, 0, 340,
            1024, 0, 600,
            1260, 0, 650,
            880, 0, 950
    };

    /**
     * Random gathering point set by spawnEnemies; each enemy ship gets it as its target, and
     * mission type 4 may use it as its only waypoint.
     */
    private Vector3D2 center;
    /**
     * Same point as center as a FixedPositionObject, returned by getCenter.
     */
    private FixedPositionObject centerPos;
    /** Sky background render node. */
    private RenderNode sky;
    /**
     * Palette given to every weapon body except homing kinds 4 to 7, and to every HUD marker; it
     * is recreated on each full load and released in dispose.
     */
    private SceneLayer paletteA;
    /**
     * Used by homing missile bodies (kind 4 to 7) instead of paletteA.
     */
    private SceneLayer paletteB;

    /**
     * Render nodes of the player's weapon bodies, grown by one for each addProjectile call; render
     * draws them and update ticks them.
     */
    private RenderNode[] projectiles;
    /**
     * Marker nodes built by buildHudMarkers: one for each visible unit plus a second for each
     * visible boss.
     */
    private RenderNode[] effects;
    /**
     * A new graph is created on each full load; render, renderStatic and prepareFrame use it
     * without a null check, so loadLevel must have run first.
     */
    private SceneGraph scene;
    /**
     * Controller of the player's ship, built only in mode 3; many spawn paths read its model
     * position.
     */
    private CarController world;

    /**
     * Mission units from the spawn builders, with wingmen appended; render, update and
     * linkCollisionGroups use every entry without a null check, so every slot must be filled.
     */
    private Projectile[] units;
    /**
     * Fifty background ships; the second half sits around center, and mission builders place units
     * next to entries from index 25 on.
     */
    private Projectile[] enemies;
    /**
     * Four fixed slots: 0 is a PlayerUnit (null in open space), 1 and 2 are TimedActors (slot 1 is
     * null when the template is missing or locked), 3 is the ImpactEffect object (null in a
     * skirmish).
     */
    private Projectile[] fleet;

    /**
     * Route handed to the player's ship through setCollectible once units are built; getRoute
     * returns it and clearRoute nulls it.
     */
    private Statistics route;
    /**
     * Two-point route that only story stage 40 uses for its friendly units.
     */
    private Statistics routeB;
    /**
     * Waypoints shared by several mission and story builders; units receive copies or single
     * points from it.
     */
    private Statistics routeC;

    /** Dialogue cues of the current level. */
    private TaskCondition[] sounds;

    /**
     * Set to the unit count after loading; onUnitLost and onUnitRemoved each lower it by one.
     */
    private int remainingUnits;
    /**
     * Starts at zero and changes only through decrementWaveCount.
     */
    private int waveCount;
    /**
     * Set to the enemy count after loading and lowered by decrementEnemyCount.
     */
    private int enemyCount;
    /**
     * Counts lost units in onUnitLost; reset to zero on each load.
     */
    private int shots;

    /**
     * Reset to zero on each load.
     */
    public int points;
    /**
     * Raised in onUnitLost when the player caused the loss.
     */
    public int kills;
    /**
     * Raised in onUnitLost when the player did not cause the loss, together with the global miss
     * count.
     */
    public int losses;
    /**
     * Main objective check set by the mission builders; checkPrimary returns false while it is
     * null.
     */
    public RequirementCheck spawnerA;
    /**
     * Second objective check; checkSecondary returns false while it is null.
     */
    public RequirementCheck spawnerB;

    /**
     * Set only by mission type 7, to 121000; getDuration returns it.
     */
    private int duration;
    /** Number of loadLevel calls so far. */
    private int phase;
    /**
     * Becomes true once the unit-building half of loadLevel has run; dispose does not reset it.
     */
    private boolean loaded;
    /**
     * Heading the player's ship is turned by; loadLevel builds it while placing fleet slots 1 and
     * 2.
     */
    private int offset;
    /**
     * Cleared on load, set by markDone and read by isDone.
     */
    private boolean done;

    /**
     * The three world sizes come from the template's hue, saturation and brightness, or are 10,
     * 136 and 10 without a template.
     */
    public static float worldWidth;
    public static float worldHeight;
    public static float worldDepth;
    /**
     * Each cell size is its world size divided by 3 and truncated, the same value as the matching
     * background channel.
     */
    public static int cellWidth;
    public static int cellHeight;
    public static int cellDepth;

    /** Background color channel R (0-255). */
    public static int bgR;
    /** Background color channel G (0-255). */
    public static int bgG;
    /** Background color channel B (0-255). */
    public static int bgB;

    /**
     * Flash color; startFade sets it and update lowers it each step toward the background color.
     */
    private float tintR;
    private float tintG;
    private float tintB;
    /**
     * Time left in the current flash; update subtracts elapsed and ends the flash once it drops
     * below zero.
     */
    private int fadeRemaining;
    /**
     * Length of the current flash: 10000 for types 3 and up, 7000 for type 1, 2000 otherwise.
     */
    private int fadeTotal;
    /** True while a fade overlay is active. */
    private boolean fading;
    /**
     * Type of the most recent flash; startFade keeps a type 3 or higher flash while more than half
     * of it remains.
     */
    private int fadeType;

    /**
     * Sizes of the consecutive unit blocks spawnFormation lays out: guards, escorts,
     * reinforcements and raiders, followed by interceptors; update picks units by these same index
     * ranges.
     */
    private int guardCount;
    private int escortCount;
    private int reinforcementCount;
    private int raidCount;
    /**
     * Time counter that sends type 9 units on a new run each time it passes 40000.
     */
    private int specialTimer;
    /**
     * Time counter for recalling guards and sending raiders once it passes 40000.
     */
    private int reinforceTimer;
    /**
     * Time counter for sending one idle unit on a new run once it passes 20000.
     */
    private int shootTimer;
    /**
     * Number of raider sorties sent this level; update sends none once it reaches 2.
     */
    private int reinforceCount;
    /**
     * Single-point route whose point is the anchor for the raiders in free flight.
     */
    private Statistics spawnRoute;

    /**
     * Makes raiseAlarm play its cue at most once per load.
     */
    private boolean alertSent;
    /**
     * Makes alertGroup play its cue at most once per load.
     */
    private boolean alarmShown;

    /**
     * Static, so it carries over from one level to the next; while set, the ship starts next to a
     * linked node or fleet slot 2 and keeps its heading offset.
     */
    public static boolean bossActive = false;
    /**
     * Makes loadLevel pass a true cutscene flag to the fleet slot 3 object, unless the stage is
     * above 42.
     */
    public static boolean forceSpecial = false;
    /**
     * Health given to the first unit of story stage 41.
     */
    public static int bonusLevel;
    /** The station the player is bound for; CameraDirector targets it on arrival. */
    public static Unit3 hud;
    /**
     * Static flag that nothing in this class reads.
     */
    public static boolean enableFog = false;
    /** Level variants: open space has no home object, a skirmish no wormhole and a generated fight. */
    public static boolean openSpace, skirmish;
    /** Reusable scratch vector for temporary calculations. */
    private Vector3D2 scratchVec;

    /**
     * Creates a new LevelScene with mode 3.
     */
    public LevelScene() {
        // Mode 3 is the flight level with a player's ship; modes 4 and 23 build scenery through
        // spawnIntro.
        this(3);
    }

    /**
     * Creates a new LevelScene with the specified mode.
     *
     * @param code  the scene type
     */
    public LevelScene(int code) {
        // The scratch vector is allocated once here; later code passes it into position queries
        // and may replace it.
        scratchVec = new Vector3D2();
        mode = code;
        phase = 0;
        loaded = false;
    }

    /**
     * Sets the static flag that later loads read when placing the ship and the wingmen.
     */
    public static void activateBoss() {
        bossActive = true;
    }

    /**
     * Builds the level: fleet ships, the player's ship, units, enemies,
     * markers and collision groups.
     *
     * @return true when initialization is complete
     */
    public final boolean loadLevel() {
        // loadLevel is called repeatedly. Call one (phase 0) runs this block, building palettes,
        // fleet and the player's ship, and returns false. Call two (phase 1) skips it, spawns
        // enemies and units, sets loaded and returns true. Once loaded is set, any further call
        // runs both halves again in one go.
        if (phase == 0 || loaded) {
            // Clears the last level's routes and objective checks; the spawn builders may set new
            // ones, and any they leave out stay null.
            route = null;
            routeC = null;
            routeB = null;
            spawnerB = null;
            spawnerA = null;

            // Both palettes are built from texture 0 with the same values; they differ only in
            // which bodies receive them.
            paletteA = new SceneLayer(ActorFactory.getTexture(0), 33, 225, 63, 255, 10, 700, 100, 500);
            paletteB = new SceneLayer(ActorFactory.getTexture(0), 33, 225, 63, 255, 10, 700, 100, 500);

            // The sky node is fetched once and kept across reloads.
            if (sky == null) {
                sky = ActorFactory.getGeometry(9991);
            }

            // Modes 23 and 4 show only scenery, so they get no fleet ships; fleet keeps whatever
            // the previous build left.
            if (mode != 23 && mode != 4) {
                // This flag goes to the ImpactEffect object in slot 3; above stage 42 it is always
                // false.
                boolean cutscene = forceSpecial
                        || GameState2.getSelectedUnit().isSpecial()
                        || GameState2.isSelectedUnitDifferent();
                if (GameState2.getStage() > 42) {
                    cutscene = false;
                }

                // Four slots: 0 for the PlayerUnit, 1 and 2 for the timed actors, 3 for the
                // ImpactEffect object; each one may stay null.
                fleet = new Projectile[4];
                if (openSpace) {
                    fleet[0] = null;
                } else {
                    fleet[0] = new PlayerUnit(GameState2.getSelectedUnit());
                }

                Vector3D2 position = new Vector3D2(scratchVec);
                offset = 0;
                // Seeding with twice the unit type makes the offsets drawn below repeat for the
                // same unit type; with no selected unit the seed is -1.
                Game.random.setSeed(GameState2.getSelectedUnit() != null
                        ? GameState2.getSelectedUnit().getType() << 1 : -1L);
                // For slots 1 and 2, offset moves by 250 to 749 in a random direction and keeps
                // adding up. Depth is 90000 for slot 1 and 120000 for slot 2, plus three times
                // offset, and the point is turned by offset and flattened to y 0. For example, a
                // first draw of +300 gives slot 1 a depth of 90900; a second draw of -400 brings
                // offset to -100, and slot 2 gets a depth of 119700.
                for (int index = 1; index < 3; index++) {
                    if (index == 1 && (GameState2.getCurrentTemplate() == null
                            || !GameState2.getUnlocked()[GameState2.getCurrentTemplate().getId()])) {
                        fleet[index] = null;
                    } else {
                        if (GameState2.getSelectedUnit() != null) {
                            if (index == 0) {
                                offset = GameState2.getSelectedUnit().getName().length()
                                        + GameState2.getSelectedUnit().getLevel() * 3;
                                offset = offset % 16 << 8;
                            } else {
                                offset += Game.random.nextInt(2) == 0 ? -250 - Game.random.nextInt(500)
                                        : 250 + Game.random.nextInt(500);
                            }
                            // The depth is written into the shared scratch vector and then copied
                            // into position by the rotation.
                            scratchVec.z = index == 1 ? 90000 : 120000;
                            scratchVec.z += offset * 3;
                            Camera2 curve = new Camera2();
                            curve.setAngle(offset);
                            position = curve.rotate(scratchVec, position);
                            position.y = 0;
                        }
                        // index != 2 passes true only for slot 1. With no selected unit, both
                        // actors share the unrotated starting position.
                        fleet[index] = new TimedActor(15, ActorFactory.getGeometry(15),
                                position.x, position.y, position.z, index != 2);
                    }
                }

                // Reseeds from the clock so that nothing after this point depends on the unit
                // type.
                Game.random.setSeed(System.currentTimeMillis());
                // When the selected unit differs, slot 2 moves 50000 to 99999 from the origin on
                // each axis, with a random sign on each, and gets a random rotation between -4096
                // and 4095 on each axis. Slot 2 is always filled by the loop above, so it is never
                // null here.
                if (GameState2.isSelectedUnitDifferent()) {
                    int fleetX = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    int fleetY = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    int fleetZ = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    fleet[2].onMove(fleetX, fleetY, fleetZ);
                    fleet[2].model.setRotation(
                            -4096 + Game.random.nextInt(8192),
                            -4096 + Game.random.nextInt(8192),
                            -4096 + Game.random.nextInt(8192));
                }

                // Outside a skirmish, slot 3 lands at x from -40000 to 39999, y from -20000 to
                // 19999 and z from 40000 to 79999, and it keeps a reference to this scene.
                if (!skirmish) {
                    fleet[3] = new ImpactEffect(6805, ActorFactory.getGeometry(6805),
                            -40000 + Game.random.nextInt(80000),
                            -20000 + Game.random.nextInt(40000),
                            40000 + Game.random.nextInt(40000), cutscene);
                    fleet[3].setScene(this);
                }

                // offset becomes the player's heading in world.model.setRotation; without
                // bossActive it is reset to 0, so the ship faces its default direction.
                offset += 2048;
                if (!bossActive) {
                    offset = 0;
                }
            }

            // A new scene graph on each full load; the bossActive placement below reads its nodes.
            scene = new SceneGraph();

            // The world sizes, and from them the background color, come from the current template.
            Avatar avatar = GameState2.getCurrentTemplate();
            if (avatar == null) {
                worldWidth = 10F;
                worldHeight = 136F;
                worldDepth = 10F;
            } else {
                worldWidth = avatar.hue;
                worldHeight = avatar.saturation;
                worldDepth = avatar.brightness;
            }

            // Each size divided by 3 and truncated sets both the cell size and the background
            // channel; without a template, 10, 136 and 10 give 3, 45 and 3.
            bgR = cellWidth = (int) (worldWidth / 3F);
            bgG = cellHeight = (int) (worldHeight / 3F);
            bgB = cellDepth = (int) (worldDepth / 3F);

            // Only mode 3 builds a player's ship.
            if (mode == 3) {
                try {
                    Player player = GameState2.getPlayer();

                    // rebuild the player's ship and its weapon slots
                    Unit[] equipment = GameState2.getPlayer().getEquipment();
                    // Number of fitted items in weapon groups 0, 1 and 2; the counts size the slot
                    // arrays below and are then counted down as bodies fill those arrays.
                    int[] ammo = new int[3];
                    ammo[0] = player.countFitted(0);
                    ammo[1] = player.countFitted(1);
                    ammo[2] = player.countFitted(2);

                    // Ship stats: 1200 and the hull points, then the three fitted counts; repair
                    // and shield values are added after construction.
                    Unit2 stats = new Unit2(1200.0F, GameState2.getPlayer().getHullPoints(),
                            ammo[0], ammo[1], ammo[2]);
                    stats.setMaxHealth(GameState2.getPlayer().getRepairPoints());
                    stats.setMaxStamina(GameState2.getPlayer().getRepairRate());
                    stats.setHitPoints(GameState2.getPlayer().getShieldPoints(), GameState2.getPlayer().getShieldRegen());

                    // The controller takes the stats, loads a track for the ship type and slot
                    // load, and keeps a reference back to this scene.
                    world = new CarController(stats);
                    world.loadTrack(GameState2.getPlayer().getType(), GameState2.getPlayer().getSlotLoad());
                    world.setTrack(this);
                    // Turns the ship by the heading offset computed in the fleet block.
                    world.model.setRotation(0, offset, 0);

                    int[] emitterSlots = {0, 0, 0};
                    // Three slots divided by 3 gives an emitter of size 1.
                    TimedEmitter emitter = new TimedEmitter(emitterSlots.length / 3);
                    world.setEffects(emitter);

                    // A group with nothing fitted keeps a null array, and setMeshes below skips
                    // it.
                    Body[][] slots = new Body[3][];
                    for (int index = 0; index < 3; index++) {
                        if (ammo[index] > 0) {
                            slots[index] = new Body[ammo[index]];
                        }
                    }

                    // Each valid equipment item becomes one weapon body through addProjectile; the
                    // equipment slot index is passed on as the body slot.
                    if (equipment != null) {
                        for (int index = 0; index < equipment.length; index++) {
                            if (equipment[index] != null) {
                                if (equipment[index].isValidKind()) {
                                    // Only kind 1 items pass their amount as ammunition; all other
                                    // kinds pass -1.
                                    int count = equipment[index].getKind() == 1 ? equipment[index].getAmount() : -1;

                                    Body body = addProjectile(
                                            equipment[index].getId(),
                                            index,
                                            equipment[index].getIndex(),
                                            count,
                                            equipment[index].lookup(9),
                                            equipment[index].lookup(11),
                                            equipment[index].lookup(12),
                                            equipment[index].lookup(13));

                                    body.typeId = equipment[index].getId();
                                    body.kind = equipment[index].getIndex();

                                    body.setDamage(equipment[index].lookup(14));

                                    // Each body goes into its group's array at the highest free
                                    // index, so with two kind 0 items the first lands at index 1
                                    // and the second at index 0. For kind 0, setSlot receives that
                                    // index together with the full fitted count.
                                    switch (equipment[index].getKind()) {
                                        case 0:
                                            // ammo[0] - 1 is read before the post-decrement on the
                                            // next line, so it equals the index the body is stored
                                            // at.
                                            body.setSlot(ammo[0] - 1, player.countFitted(0));
                                            slots[0][ammo[0]-- - 1] = body;
                                            break;
                                        case 1:
                                            slots[1][ammo[1]-- - 1] = body;
                                            break;
                                        case 2:
                                            slots[2][ammo[2]-- - 1] = body;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Hands each filled group to the controller, with the group number as its
                    // index.
                    for (int index = 0; index < slots.length; index++) {
                        if (slots[index] != null) {
                            world.setMeshes(slots[index], index);
                        }
                    }
                } catch (Exception exception) {
                    // Any exception while building the ship is printed, and the rest of loadLevel
                    // carries on.
                    exception.printStackTrace();
                }

                // With bossActive, a party member in slot 1 and a template that is not unlocked,
                // the ship starts next to a scene node; with bossActive otherwise it starts at
                // fleet slot 2; without bossActive it starts at (10, 10, 10000).
                if (bossActive && world.model != null) {
                    Unit3[] panels = GameState2.getParty();
                    if (panels != null && panels[1] != null
                            && GameState2.getCurrentTemplate() != null
                            && !GameState2.getUnlocked()[GameState2.getCurrentTemplate().getId()]) {
                        // Finds where the member's type sits in the template's links; if it is not
                        // found, found stays 0 and node 1 is used.
                        int[] memberIds = GameState2.getCurrentTemplate().getLinks();
                        int found = 0;
                        for (int index = 0; index < memberIds.length; index++) {
                            if (memberIds[index] == panels[1].getType()) {
                                found = index;
                                break;
                            }
                        }

                        // The node direction is scaled by 16384 to give the start point, then
                        // negated and normalized so the ship points back along it.
                        Vector3D2 direction = new Vector3D2(scene.getNodes()[found + 1].getDirection());
                        direction.scale(16384);
                        world.setPositionVector(direction);

                        direction.x = -direction.x;
                        direction.y = -direction.y;
                        direction.z = -direction.z;
                        direction.normalize();
                        world.model.getLocalTransform().pointAlong(direction);
                    } else {
                        world.setPosition(
                                fleet[2].model.getPositionX(),
                                fleet[2].model.getPositionY(),
                                fleet[2].model.getPositionZ());
                    }
                } else {
                    world.setPosition(10, 10, 10000);
                }

                // Stage 1 always starts the ship at (0, 0, -110000), overriding the placement
                // above.
                if (GameState2.getStage() == 1) {
                    world.setPosition(0, 0, -110000);
                }
            }
        }

        // On the first call nothing more is done here; the else branch runs on the second call and
        // on every call after loading.
        if (phase != 1 && !loaded) {
            if (loaded) {
                phase = 0;
                return true;
            }
        } else {
            // Mode 4 skips the enemy ships, so enemies, center and the sphere stay as they were.
            if (mode != 4) {
                spawnEnemies();
            }

            // Guarantees a non-null action, which the builders, markers, collision groups and
            // update read without checks.
            if (GameState2.getCurrentAction() == null) {
                GameState2.setCurrentAction(Action.EMPTY);
            }

            // && binds tighter than ||. In mode 3, spawnFormation runs for any unflagged action
            // and always in a skirmish. Modes 4 and 23 build scenery and then switch to mode 3, so
            // a reload takes the flight path. A flagged, non-empty action in mode 3 builds its
            // story stage.
            if (mode == 3 && !GameState2.getCurrentAction().isFlagged() || mode == 3 && skirmish) {
                spawnFormation();
            } else if (mode != 3) {
                spawnIntro();
                mode = 3;
            } else if (!GameState2.getCurrentAction().isEmpty() && GameState2.getCurrentAction().isFlagged()) {
                spawnScenario();
            }

            // Runs after the main builders so that the wingmen are appended to the finished units
            // array.
            spawnWave();

            // Markers and collision groups must come after every spawn, since both walk the final
            // units array.
            buildHudMarkers();
            linkCollisionGroups();
            if (world != null) {
                world.setCollectible(route);
            }

            // Counters and alert flags start fresh each time units are built.
            remainingUnits = units != null ? units.length : 0;
            enemyCount = 0;
            enemyCount = enemies != null ? enemies.length : 0;

            reinforceCount = 0;
            alertSent = false;
            alarmShown = false;

            points = 0;
            shots = 0;
            done = false;

            loaded = true;
        }

        // phase counts calls; the return value tells whether units have been built.
        phase++;
        if (loaded) {
            return true;
        }
        return false;
    }

    /**
     * Fills the enemies array: the first half gathers near the origin, the
     * rest around a random center.
     */
    private void spawnEnemies() {
        // Class 154 is kept in open space, and 164 is used when the selected unit differs.
        int shipClass = 154;
        int weightIndex = 0;
        enemies = new Projectile[50];

        // A flat list of (class, chance) pairs, ranked for the selected unit.
        int[] weights = PathUtils.rankTargets(GameState2.getSelectedUnit());

        // Seeding with the unit type gives the same center every time this unit type is used; the
        // clock reseed follows right after.
        Game.random.setSeed(GameState2.getSelectedUnit().getType());
        int centerX = -50000 + Game.random.nextInt(100000);
        int centerY = -50000 + Game.random.nextInt(100000);
        int centerZ = 10000 + Game.random.nextInt(100000);
        Game.random.setSeed(System.currentTimeMillis());

        // center, centerPos and the sphere of radius 50000 all sit on the same point;
        // isInsideSphere tests against the sphere.
        center = new Vector3D2(centerX, centerY, centerZ);
        centerPos = new FixedPositionObject(centerX, centerY, centerZ, null);
        terrain = new CollisionSphere(centerX, centerY, centerZ, 0, 0, 0, 50000);

        for (int index = 0; index < enemies.length; index++) {
            if (GameState2.isSelectedUnitDifferent()) {
                shipClass = 164;
            } else if (openSpace) {
                shipClass = 154;
            } else {
                // roll through the (class, chance) pairs until a class below 164 is taken
                boolean picked = false;
                // Each pair is tried with its chance out of 100. A failed roll starts again at the
                // first pair; a class of 164 or more is taken but the loop goes on at the next
                // pair. weightIndex carries over to the next ship.
                while (!picked) {
                    if (Game.random.nextInt(100) < weights[weightIndex + 1]) {
                        if ((shipClass = weights[weightIndex]) < 164) {
                            picked = true;
                        }
                        weightIndex += 2;
                        if (weightIndex >= weights.length) {
                            weightIndex = 0;
                        }
                        continue;
                    }
                    weightIndex = 0;
                }
            }

            // Indices 0 to 24 gather around (0, 0, 20000) and 25 to 49 around the random center;
            // mission builders read enemies from index 25 on.
            boolean nearOrigin = index < enemies.length / 2;

            FixedPositionObject anchor;
            if (nearOrigin) {
                anchor = new FixedPositionObject(0, 0, 20000, null);
            } else {
                anchor = new FixedPositionObject(centerX, centerY, centerZ, null);
            }

            // The model is chosen from the selected unit alone, independent of shipClass.
            int modelId = GameState2.isSelectedUnitDifferent() ? 6804 : 6769;
            int spread = 60000;
            // Each axis gets the anchor minus 30000 plus 0 to 59999, a cube of side 60000 around
            // the anchor.
            int spawnX = anchor.x - 30000 + Game.random.nextInt(spread);
            int spawnY = anchor.y - 30000 + Game.random.nextInt(spread);
            int spawnZ = anchor.z - 30000 + Game.random.nextInt(spread);

            Ship ship = new Ship(modelId, ActorFactory.getGeometry(modelId), shipClass, nearOrigin,
                    spawnX, spawnY, spawnZ);
            ship.setScene(this);
            ship.setTarget(center);
            // Mode 23 puts the ships on layer 1, every other mode on layer 2.
            if (mode == 23) {
                ship.model.setLayer(1);
            } else {
                ship.model.setLayer(2);
            }

            // Each ship gets its own emitter of size 1.
            ship.setEmitter(new TimedEmitter(1));
            enemies[index] = ship;
        }
    }

    /**
     * Creates a projectile body with its render node and registers the node.
     *
     * @return the created Body instance
     */
    private Body addProjectile(int id, int slot,
                               int kind, int ammo,
                               int damage, int cooldownTime, int range, int shotSpeed) {
        Body body = null;
        RenderNode node = null;
        // Only the homing kinds 4 to 7 switch to paletteB.
        SceneLayer palette = paletteA;

        // The item kind chooses the body speed, the render node and the palette.
        switch (kind) {
            case 0:
            case 1:
            case 3:
                // When the catalog lists a model for this id, kinds 0, 1 and 3 become Actor nodes,
                // moving at 800 for kind 0 and 400 otherwise. A negative entry makes them fall
                // through to a Bomb with speed 400 and a third body value of 1 instead of 15.
                if (ItemCatalog.projectileModels[id] >= 0) {
                    int speed = kind == 0 ? 800 : 400;
                    body = new Body(slot, damage, 15, ammo, range, cooldownTime, shotSpeed,
                            new Vector3D2(0, 0, speed), new Vector3D2());
                    RenderNode model = ActorFactory.getGeometry(ItemCatalog.projectileModels[id]);

                    // Kind 3 scales with id: id 28 gives 300 and id 29 gives 370. The frame is id
                    // minus 18, and the body is rebuilt with speed 200 and setSpeed(20), replacing
                    // the one created above.
                    if (kind == 3) {
                        int scale = 300 + 70 * (id - 28);
                        model.setScale(scale, scale, scale);
                        model.setFrameRange(id - 28 + 10, id - 28 + 10);
                        model.setLoopMode((byte) 1);
                        body = new Body(slot, damage, 15, ammo, range, cooldownTime, shotSpeed,
                                new Vector3D2(0, 0, 200), new Vector3D2());
                        body.setSpeed(20);
                    }

                    node = new Actor(body, model);
                    break;
                }
                // Reached only when the catalog entry is negative; the Bomb keeps a reference to
                // this scene and the item id.
                body = new Body(slot, damage, 1, ammo, range, cooldownTime, shotSpeed,
                        new Vector3D2(0, 0, 400), new Vector3D2());
                node = new Bomb(body, id, this);
                break;

            case 2:
                body = new Body(slot, damage, 15, ammo, range, cooldownTime, shotSpeed,
                        new Vector3D2(0, 0, 200), new Vector3D2());
                node = new Actor(body, ActorFactory.getGeometry(ItemCatalog.projectileModels[id]));
                break;

            case 4:
            // Homing kinds start with a zero velocity vector; kind 5 passes true to the
            // HomingMissile.
            case 5: {
                body = new Body(slot, damage, 1, ammo, range, cooldownTime, shotSpeed,
                        new Vector3D2(), new Vector3D2());
                RenderNode model = ActorFactory.getGeometry(ItemCatalog.projectileModels[id]);
                model.setLayer(2);
                node = new HomingMissile(body, model, kind == 5);
                palette = paletteB;
                break;
            }

            case 6:
            case 7: {
                body = new Body(slot, damage, 1, ammo, range, cooldownTime, shotSpeed,
                        new Vector3D2(0, -200, 400), new Vector3D2());

                RenderNode model;
                // Shifting binds looser than subtraction, so the scale is (id - 43) shifted left
                // by 9; id 44 gives 1024. Kind 6 uses (id - 40) shifted left by 9, so id 41 gives
                // 512.
                if (kind == 7) {
                    model = ActorFactory.getGeometry(18);
                    int scale = id - 44 + 1 << 9;
                    model.setScale(scale, scale, scale);
                } else {
                    model = ActorFactory.getGeometry(16);
                    int scale = id - 41 + 1 << 9;
                    model.setScale(scale, scale, scale);
                }

                model.setLayer(2);
                node = new HomingMissile(body, model, false);
                palette = paletteB;
                break;
            }

            case 8:
                body = new Body(slot, damage, 15, ammo, range, cooldownTime, shotSpeed,
                        new Vector3D2(0, 0, 0), new Vector3D2());
                node = new Actor(body, ActorFactory.getGeometry(ItemCatalog.projectileModels[id]));
                break;
            default:
                break;
        }

        // An unknown kind leaves body null, so this call fails for it.
        body.setScene(this);
        // Every body gets this scene and its palette before it is returned.
        body.setPalette(palette);

        // The array grows by exactly one per call, copying the old entries, so the nodes keep the
        // order of the equipment slots.
        if (projectiles == null) {
            projectiles = new RenderNode[] {node};
        } else {
            RenderNode[] grown = new RenderNode[projectiles.length + 1];
            System.arraycopy(projectiles, 0, grown, 0, projectiles.length);
            grown[grown.length - 1] = node;
            projectiles = grown;
        }

        return body;
    }

    /**
     * Adds the named wingmen to the units, or clears them once their time
     * has run out.
     */
    private void spawnWave() {
        // Once the wingmen's tick count has run out, the names and raw bytes are cleared and no
        // wingmen are spawned on this load.
        if (GameState2.getNames() != null && GameState2.tickCount <= 0) {
            GameState2.setNames((String[]) null);
            GameState2.tickCount = 0;
            GameState2.rawBytes = null;
            return;
        }

        // Wingmen need the player's controller for placement, so none appear without it.
        if (GameState2.getNames() != null && world != null) {
            Projectile[] wingmen = new Projectile[GameState2.getNames().length];
            for (int index = 0; index < wingmen.length; index++) {
                // The generator is seeded with five times the name length before randomModel is
                // called, then reseeded from the clock.
                Game.random.setSeed(GameState2.getNames()[index].length() * 5);
                int model = ItemCatalog.randomModel(GameState2.stateCode);
                Game.random.setSeed(System.currentTimeMillis());

                // spawnUnit with kind 0 builds a Turret, which the casts below rely on.
                wingmen[index] = spawnUnit(5, 0, model, null);

                // With bossActive they fly to fleet slot 2 offset by (-3000, +1000, +5000);
                // otherwise within 700 of the ship on x and y and 2000 further along z.
                if (bossActive && world.model != null) {
                    ((Turret) wingmen[index]).flyTo(
                            fleet[2].model.getPositionX() - 3000,
                            fleet[2].model.getPositionY() + 1000,
                            fleet[2].model.getPositionZ() + 5000);
                } else {
                    ((Turret) wingmen[index])
                            .flyTo(world.model.getPositionX() + (-700 + Game.random.nextInt(1400)),
                                    world.model.getPositionY() + (-700 + Game.random.nextInt(1400)),
                                    world.model.getPositionZ() + 2000);
                }

                wingmen[index].setFormation(true, index);
                wingmen[index].stage.makeFriendly(true);
                wingmen[index].stage.setHealth(600);
                wingmen[index].label = GameState2.getNames()[index];
                wingmen[index].type = GameState2.stateCode;
                // Under action type 12 the wingmen are hidden, which also leaves them without HUD
                // markers.
                if (GameState2.getCurrentAction().getType() == 12) {
                    wingmen[index].visible = false;
                }
            }

            // Appends the wingmen after the existing units, so the index blocks of spawnFormation
            // stay intact.
            if (units != null) {
                Projectile[] merged = new Projectile[units.length + wingmen.length];
                System.arraycopy(units, 0, merged, 0, units.length);
                System.arraycopy(wingmen, 0, merged, units.length, wingmen.length);
                units = merged;
                return;
            }
            units = wingmen;
        }
    }

    /**
     * Creates the units of a free mission or of a patrol, depending on the
     * current mission.
     */
    private void spawnFormation() {
        // Builds units for free flight when the action is empty, or by action type otherwise.
        Action action = GameState2.getCurrentAction();
        if (action == null) {
            return;
        }

        // A differing selected unit gets one to three armed class 9 units, each within 40000 of
        // the origin on every axis, and nothing else.
        if (GameState2.isSelectedUnitDifferent()) {
            int count = 1 + Game.random.nextInt(3);
            units = new Projectile[count];
            for (int index = 0; index < count; index++) {
                units[index] = spawnUnit(9, 0, ItemCatalog.randomModel(9), null);
                units[index].onMove(-40000 + Game.random.nextInt(80000),
                        -40000 + Game.random.nextInt(80000),
                        -40000 + Game.random.nextInt(80000));
                units[index].stage.setArmed(true);
            }
            return;
        }

        if (action.isEmpty()) {
            mode = 0;
            spawnIntro();
            mode = 3;

            // Template 15 before stage 16 is a raid; unit type 78 is an escort mission.
            boolean raid = GameState2.getCurrentTemplate().getId() == 15 && GameState2.getStage() < 16;
            boolean escort = GameState2.getSelectedUnit().getType() == 78;
            int roll = Game.random.nextInt(100);

            int reinf = 0;
            Action secondary = GameState2.getSecondaryAction();
            if (secondary != null && (secondary.getType() == 0 || secondary.getType() == 11)) {
                // Flags run from 0 to 10 and scale to 0 to 5 interceptors; flags 6 gives 6 / 10 *
                // 5 = 3.
                reinf = (int) (secondary.getFlags() / 10.0F * 5.0F);
            }

            int ts = GameState2.getCurrentTemplate().getRank();
            // The chance of raiders falls with the template rank: 80 in 100 for rank 0, 60 for 1,
            // 35 for 2 and 10 above; a raid never has them.
            boolean hq = !raid && roll < (ts == 0 ? 80 : ts == 1 ? 60 : ts == 2 ? 35 : 10);

            // One random point 50000 to 99999 along z that the raiders gather at.
            spawnRoute = new Statistics(new int[] {-50000 + Game.random.nextInt(100000), 0,
                    50000 + Game.random.nextInt(50000)});

            int faction = GameState2.getCurrentTemplate().getKind();
            // Three in four escort and raider groups use class 8, the rest the faction opposite to
            // the template's.
            int escortClass = Game.random.nextInt(100) < 75 ? 8 : GameWorld.oppositeDirection(faction);

            // Raiders 0 to 3 only with hq; escorts 0 or 1 unless escorting; reinforcements 0 to 4
            // unless escorting or raiding.
            raidCount = hq ? 0 + Game.random.nextInt(4) : 0;
            escortCount = escort ? 0 : 0 + Game.random.nextInt(2);
            reinforcementCount = !escort && !raid ? 0 + Game.random.nextInt(5) : 0;
            // Guards are 0 or 1 (none when escorting), plus the rank unless raiding, plus one per
            // four reinforcements; rank 2 with 4 reinforcements and a roll of 1 gives 4.
            guardCount = (escort ? 0 : Game.random.nextInt(2)) + (raid ? 0 : ts) + reinforcementCount / 4;

            // Unit type 10, or an all-zero total, forces four guards, so units always has entries
            // here.
            if (GameState2.getSelectedUnit().getType() == 10
                    || guardCount + escortCount + reinforcementCount + raidCount + reinf == 0) {
                guardCount = 4;
            }

            // Layout: guards, escorts, reinforcements, raiders and then interceptors, in that
            // order; update relies on the same index ranges.
            units = new Projectile[guardCount + escortCount + reinforcementCount + raidCount + reinf];

            // Guards spawn within 20000 on each axis of (0, 0, 10000).
            Statistics guardRoute = new Statistics(new int[] {0, 0, 10000});

            // guards
            for (int index = 0; index < guardCount; index++) {
                // Guards take a random model of the template's own faction.
                units[index] = spawnUnit(faction, 0, ItemCatalog.randomModel(faction), guardRoute.getPoint(0));
            }

            // escorts
            RenderNode escortModel = null;
            // All escorts share one attachment model on layer 2.
            if (escortCount > 0) {
                escortModel = ActorFactory.getGeometry(6783);
                escortModel.setLayer(2);
            }

            // Each escort gets its own looping single-point patrol up to 200000 sideways and 50000
            // to 149999 along z.
            for (int index = guardCount; index < guardCount + escortCount; index++) {
                units[index] = spawnUnit(faction, 0, ItemCatalog.randomModel(escortClass), null);
                units[index].startCooling();

                Statistics patrol = new Statistics(new int[] {
                        -200000 + Game.random.nextInt(400000),
                        -100000 + Game.random.nextInt(200000),
                        50000 + Game.random.nextInt(100000)});

                units[index].setRoute(patrol);
                units[index].setLooping(true);
                units[index].setAttachment(escortModel);
            }

            // reinforcements
            boolean passiveFirst = faction == 0 && Game.random.nextInt(100) < 30;

            // In faction 0 there is a 30 in 100 chance that the first reinforcement is a model 14
            // drone that does not advance, placed near the origin line.
            for (int index = guardCount + escortCount;
                    index < guardCount + escortCount + reinforcementCount; index++) {
                if (passiveFirst && index == guardCount + escortCount) {
                    units[index] = spawnUnit(faction, 1, 14, null);
                    ((ChaseActor) units[index]).setAutoAdvance(false);
                    units[index].onMove(
                            -40000 + Game.random.nextInt(80000),
                            -5000 + Game.random.nextInt(10000),
                            40000 + Game.random.nextInt(80000));
                } else {
                    // Faction 1 uses model 13, any other faction model 15. The x range -80000 to
                    // -20001 times a random sign keeps these units 20001 to 80000 off to either
                    // side.
                    units[index] = spawnUnit(faction, 1, faction == 1 ? 13 : 15, null);
                    ((ChaseActor) units[index]).setAutoAdvance(true);
                    units[index].onMove(
                            (-80000 + Game.random.nextInt(60000)) * (Game.random.nextInt(2) == 0 ? 1 : -1),
                            -20000 + Game.random.nextInt(40000),
                            -80000 + Game.random.nextInt(160000));
                }
            }

            // raiders
            if (hq) {
                // All raiders share one model drawn from the escort class.
                int model = ItemCatalog.randomModel(escortClass);
                // units.length - reinf is where the raider block ends.
                for (int index = guardCount + escortCount + reinforcementCount;
                        index < units.length - reinf; index++) {
                    units[index] = spawnUnit(escortClass, 0, model, spawnRoute.getPoint(0));
                }
            }

            // interceptors around the player
            for (int index = guardCount + escortCount + reinforcementCount + raidCount;
                    index < units.length; index++) {
                // Interceptors spawn within 30000 of the player's track position on each axis, so
                // world must exist here.
                units[index] = spawnUnit(8, 0, ItemCatalog.randomModel(8), null);
                scratchVec = world.getTrackPosition();
                units[index].onMove(
                        -30000 + scratchVec.x + Game.random.nextInt(60000),
                        -30000 + scratchVec.y + Game.random.nextInt(60000),
                        -30000 + scratchVec.z + Game.random.nextInt(60000));
            }
            return;
        }

        // Typed missions use the template's faction for friendlies and, three times in four, class
        // 8 for attackers.
        int faction = GameState2.getCurrentTemplate().getKind();
        int attackerClass = Game.random.nextInt(100) < 75 ? 8 : GameWorld.oppositeDirection(faction);
        boolean flip = Game.random.nextInt(2) == 0;

        switch (action.getType()) {
            case 1: {
                routeC = new Statistics(new int[] {
                        -50000 + Game.random.nextInt(100000), 0, flip ? -50000 : 50000,
                        -50000 + Game.random.nextInt(100000), 0, flip ? -75000 : 75000,
                        -50000 + Game.random.nextInt(100000), 0, flip ? -100000 : 100000});
                // Case 1: attackers are 3 plus half the flags, so flags 10 gives 8; then 2 to 7
                // friendly units spawn on random points of the three-point route. spawnerA gets
                // the attacker count.
                int attackers = 3 + (int) (5.0F * (GameState2.getCurrentAction().getFlags() / 10.0F));

                units = new Projectile[attackers + (2 + Game.random.nextInt(6))];
                for (int index = 0; index < attackers; index++) {
                    units[index] = spawnUnit(attackerClass, 0, ItemCatalog.randomModel(attackerClass), null);
                    units[index].stage.setArmed(true);
                }

                for (int index = attackers; index < units.length; index++) {
                    units[index] = spawnUnit(faction, 0, ItemCatalog.randomModel(faction),
                            routeC.getPoint(Game.random.nextInt(routeC.size())));
                    units[index].stage.makeFriendly(true);
                }

                // The check is built over the attacker count, the first block of units.
                spawnerA = new RequirementCheck(7, attackers, this);
                return;
            }
            case 2: {
                Vector3D2 origin = new Vector3D2();
                routeC = new Statistics(new int[] {
                        origin.x + (flip ? 1 : -1) * (20000 + Game.random.nextInt(20000)),
                        origin.y,
                        origin.z + (flip ? 1 : -1) * (20000 + Game.random.nextInt(20000)),
                        origin.x, origin.y, origin.z});

                // Case 2: the targets come from the action's offsetY and are placed 2000 above
                // enemies from index 25 on, so the enemy ships must exist and there can be at most
                // 25 targets.
                int targets = action.getOffsetY();
                int attackers = 2 + (int) (4.0F * (action.getFlags() / 10.0F));

                units = new Projectile[attackers + targets];
                for (int index = 0; index < attackers; index++) {
                    units[index] = spawnUnit(attackerClass, 0, ItemCatalog.randomModel(attackerClass), null);
                    ((Turret) units[index]).flyTo(
                            routeC.getPoint(0).x + index * 2000,
                            routeC.getPoint(0).y + index * 2000,
                            routeC.getPoint(0).z + index * 2000);
                    units[index].stage.setArmed(true);
                    units[index].setRoute(routeC.copy());
                    units[index].getRoute().reset();
                }

                int placed = 0;
                for (int index = attackers; index < units.length; index++) {
                    units[index] = spawnUnit(faction, 0, ItemCatalog.randomModel(faction), null);
                    units[index].stage.makeFriendly(true);
                    // placed counts up from 0, so the targets sit over enemies 25, 26 and so on.
                    int enemyIndex = enemies.length / 2 + placed++;
                    origin.copyFrom(enemies[enemyIndex].getWorldPosition(origin));
                    units[index].onMove(origin.x, origin.y + 2000, origin.z);
                    units[index].reloading = false;
                    units[index].ammoTable = null;
                    units[index].setState(0);
                    // Targets lose their ammunition table and firing state and get triple health.
                    units[index].stage.setHealth(units[index].stage.getHealth() * 3);
                }

                // spawnerA covers units 0 up to the attacker count and spawnerB covers the targets
                // after them.
                spawnerA = new RequirementCheck(18, 0, attackers, this);
                spawnerB = new RequirementCheck(18, attackers, attackers + targets, this);
                return;
            }
            case 3:
            case 5: {
                route = new Statistics(new int[] {
                        (40000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1),
                        0,
                        (40000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1)});
                // Cases 3 and 5: offsetY units all gather at one point 40000 to 119999 out on x
                // and on z, each with a random sign.
                units = new Projectile[action.getOffsetY()];

                for (int index = 0; index < units.length; index++) {
                    units[index] = spawnUnit(8, 0, ItemCatalog.randomModel(8), route.getPoint(0));
                    units[index].startRecovery();
                }

                ((Turret) units[units.length - 1]).setPriority(true);
                ((Turret) units[units.length - 1]).label = Game.texts.getString(832);

                // The last unit is marked as priority and labelled, and both checks are built over
                // units.length - 1.
                spawnerA = new RequirementCheck(11, units.length - 1, this);
                spawnerB = new RequirementCheck(12, units.length - 1, this);
                return;
            }
            case 4: {
                if (Game.random.nextInt(2) == 0) {
                    route = new Statistics(new int[] {center.x, center.y, center.z});
                } else {
                    route = randomRoute(2 + Game.random.nextInt(2));
                }

                // Case 4: the route is either center or two to three random waypoints; the count
                // is 2 plus half the flags.
                int count = 2 + (int) (5.0F * (GameState2.getCurrentAction().getFlags() / 10.0F));
                units = new Projectile[count];
                for (int index = 0; index < units.length; index++) {
                    units[index] = spawnUnit(8, 0, ItemCatalog.randomModel(8),
                            route.getPoint(Game.random.nextInt(route.size())));
                    units[index].startRecovery();
                }
                spawnerA = new RequirementCheck(18, 0, count, this);
                return;
            }
            case 6: {
                route = new Statistics(new int[] {
                        (60000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1),
                        0,
                        (60000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1)});

                units = new Projectile[1];
                units[0] = spawnUnit(8, 0, ItemCatalog.randomModel(8), route.getPoint(0));
                units[0].startRecovery();

                // Case 6: a single unit whose max energy is 300 plus the flags times the level
                // capped at 20; flags 5 at level 12 gives 360.
                int bonus = GameState2.getCurrentAction().getFlags() * MathUtil.min(GameState2.getLevel(), 20);
                units[0].stage.setMaxEnergy(bonus + 300);

                spawnerA = new RequirementCheck(1, 0, this);
                return;
            }
            case 7: {
                Statistics field = new Statistics(new int[] {-20000 + Game.random.nextInt(40000), 0,
                        20000 + Game.random.nextInt(40000)});
                // Case 7: hunters are a fifth of the flags, truncated, so flags 10 gives 2.
                int hunters = (int) (2.0F * (GameState2.getCurrentAction().getFlags() / 10.0F));

                // Sentries number 15 plus 3.5 per flag point; flags 10 gives 50 sentries and 52
                // units in all, and the level lasts 121000.
                units = new Projectile[15 + (int) (35.0F * (GameState2.getCurrentAction().getFlags() / 10.0F))
                        + hunters];
                for (int index = 0; index < units.length - hunters; index++) {
                    units[index] = spawnSentry(field.getPoint(0), 9996);
                    units[index].stage.setArmed(true);
                }

                for (int index = units.length - hunters; index < units.length; index++) {
                    units[index] = spawnUnit(8, 0, ItemCatalog.randomModel(8), null);
                }

                // The check counts only the sentries, which fill the front of units.
                spawnerA = new RequirementCheck(7, units.length - hunters, this);
                duration = 121000;
                return;
            }
            case 9: {
                routeC = new Statistics(new int[] {10000, 0, 100000,
                        10000, 0, 150000,
                        10000, 0, 200000});

                // Case 9: attackers are 2 plus 0.6 per flag point; five friendly drones follow
                // them at fixed positions, and the two checks split units at the attacker count.
                int attackers = 2 + (int) (6.0F * (GameState2.getCurrentAction().getFlags() / 10.0F));
                units = new Projectile[attackers + 5];

                int opponent = GameWorld.oppositeDirection(action.getOffsetX());
                int enemyFaction = action.getOffsetX();

                for (int index = 0; index < units.length; index++) {
                    if (index < attackers) {
                        units[index] = spawnUnit(opponent, 0, ItemCatalog.randomModel(opponent),
                                routeC.getPoint(Game.random.nextInt(routeC.size())));
                        units[index].startRecovery();
                        units[index].stage.setArmed(true);
                    } else {
                        // The drone energy is 100, plus twice the level capped at 20, plus twice
                        // the stage.
                        units[index] = spawnUnit(enemyFaction, 1, enemyFaction == 1 ? 13 : 15, null);
                        units[index].stage.setMaxEnergy(100 + (MathUtil.min(GameState2.getLevel(), 20) << 1)
                                + (GameState2.getStage() << 1));
                        ((ChaseActor) units[index]).setAutoAdvance(true);
                        units[index].stage.makeFriendly(true);
                        units[index].reloading = false;
                        units[index].ammoTable = null;
                    }
                }
                ((ChaseActor) units[attackers]).onMove(-2500, -300, 27000);
                ((ChaseActor) units[attackers + 1]).onMove(6500, 3000, 24000);
                ((ChaseActor) units[attackers + 2]).onMove(-4000, -2000, 19000);
                ((ChaseActor) units[attackers + 3]).onMove(9000, -6000, 17000);
                ((ChaseActor) units[attackers + 4]).onMove(3000, 7000, 15000);

                spawnerA = new RequirementCheck(18, 0, attackers, this);
                spawnerB = new RequirementCheck(18, attackers, attackers + 5, this);
                return;
            }
            case 10: {
                route = new Statistics(new int[] {
                        -2500 + Game.random.nextInt(5000), -2500 + Game.random.nextInt(5000),
                        80000 + Game.random.nextInt(30000),
                        -2500 + Game.random.nextInt(5000), -2500 + Game.random.nextInt(5000),
                        120000 + Game.random.nextInt(30000)});

                // Case 10: two or three drones that do not advance are placed within 10000 of the
                // second route point; guards are 2 plus a fifth of the flags.
                int drones = 2 + Game.random.nextInt(2);
                int guards = 2 + (int) (2.0F * (GameState2.getCurrentAction().getFlags() / 10.0F));

                int opponent = GameWorld.oppositeDirection(action.getOffsetX());
                units = new Projectile[drones + guards];
                for (int index = 0; index < drones; index++) {
                    // The opponent faction decides the drone model: 13 for faction 1 and 15
                    // otherwise.
                    units[index] = spawnUnit(opponent, 1, opponent == 1 ? 13 : 15, route.getPoint(1));
                    units[index].startRecovery();
                    units[index].stage.setArmed(true);

                    ((ChaseActor) units[index]).setAutoAdvance(false);
                    ((ChaseActor) units[index]).onMove(
                            route.getPoint(1).x - 10000 + Game.random.nextInt(20000),
                            route.getPoint(1).y - 10000 + Game.random.nextInt(20000),
                            route.getPoint(1).z - 10000 + Game.random.nextInt(20000));
                }
                for (int index = drones; index < units.length; index++) {
                    units[index] = spawnUnit(opponent, 0, ItemCatalog.randomModel(opponent),
                            route.getPoint(Game.random.nextInt(route.size())));
                    units[index].startRecovery();
                    units[index].stage.setArmed(true);
                }

                // The check gets the drone count; this case breaks instead of returning, with the
                // same effect.
                spawnerA = new RequirementCheck(7, drones, this);
                break;
            }
            // Case 11 builds no units of its own.
            case 11:
                return;
            case 12: {
                route = randomRoute(3 + Game.random.nextInt(2));
                int count = 3 + (int) (4.0F * (action.getFlags() / 10.0F));
                // The count is made odd; flags 3 gives 3 + 1 = 4, which becomes 5.
                if (count % 2 == 0) {
                    count++;
                }

                // story missions use preset waypoints
                if (action.isFlagged()) {
                    // Flagged story missions use seven units and four fixed waypoints instead of
                    // the random route.
                    count = 7;
                    route = new Statistics(new int[] {80000, -20000, 80000, 70000, 0, -80000, -100000, 10000,
                            -80000, -80000, 20000, 90000});
                }

                // units[0] is a nearly indestructible friendly of the handler's faction, placed
                // near the ship and named after the handler, and it follows a copy of the route.
                units = new Projectile[count + 1];
                units[0] = spawnUnit(action.getHandler().getKind(), 0,
                        ItemCatalog.randomModel(action.getHandler().getKind()), null);
                ((Turret) units[0])
                        .flyTo(world.model.getPositionX() + (-700 + Game.random.nextInt(1400)),
                                world.model.getPositionY() + (-700 + Game.random.nextInt(1400)),
                                world.model.getPositionZ() + 1000);

                ((Turret) units[0]).setAccuracy(3);
                ((Turret) units[0]).setAggression(3);
                units[0].stage.setHealth(9999999);
                units[0].setRoute(route.copy());
                units[0].stage.makeFriendly(true);

                units[0].label = action.getHandler().getName();
                units[0].ammoTable = null;
                for (int index = 1; index < units.length; index++) {
                    units[index] = spawnUnit(8, 0, ItemCatalog.randomModel(8),
                            route.getPoint(Game.random.nextInt(route.size())));
                    units[index].startRecovery();
                }

                // Both checks span units 1 up to count + 1, leaving the friendly leader out.
                spawnerA = new RequirementCheck(20, 1, count + 1, this);
                spawnerB = new RequirementCheck(21, 1, count + 1, this);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Creates the units of a story level.
     */
    private void spawnScenario() {
        Vector3D2 position = new Vector3D2();

        // Each story stage sets its own units, routes and checks; stages without a case build
        // nothing and keep the previous units.
        switch (GameState2.getStage()) {
            case 0: {
                // Stage 0: three units that cannot fire spawn 2000 past enemies 49, 48 and 47 with
                // 150 health; unit 2 is then moved to z -40000 with a two-point route.
                units = new Projectile[3];
                for (int index = 0; index < units.length; index++) {
                    units[index] = spawnUnit(8, 0, 10, null);
                    units[index].startRecovery();
                    units[index].stage.setArmed(true);

                    position = enemies[enemies.length - 1 - index].getWorldPosition(position);
                    units[index].onMove(position.x, position.y, position.z + 2000);
                    units[index].reloading = false;
                    units[index].ammoTable = null;
                    units[index].stage.setHealth(150);

                    if (index < 3) {
                        ((Turret) units[index]).setCanFire(false);
                    }
                }

                units[2].onMove(0, 0, -40000);
                routeC = new Statistics(new int[] {0, 0, -30000, 0, 0, 0});
                units[2].setRoute(routeC);

                // The player's ship gets a very high max health for this stage.
                world.vehicle.setMaxHealth(9999999);
                break;
            }
            case 1: {
                units = new Projectile[1];
                // Stage 1: one unit at (300, 50, -8000) with a two-point route and state 0.
                units[0] = spawnUnit(3, 0, 1, null);
                units[0].onMove(300, 50, -8000);
                routeC = new Statistics(new int[] {0, 0, -5000, 0, 0, 0});
                units[0].setRoute(routeC);
                units[0].setState(0);
                break;
            }
            case 4: {
                units = new Projectile[1];
                units[0] = spawnUnit(8, 0, 1, null);
                // Stage 4: one armed unit, set inactive, at z -200000.
                units[0].setActive(false);
                units[0].stage.setArmed(true);
                units[0].onMove(0, 0, -200000);
                units[0].startRecovery();
                break;
            }
            case 7: {
                // Stage 7: three units gather at one point, and a friendly labelled ally starts
                // near the ship and follows a copy of the same route.
                route = new Statistics(new int[] {20000, 7000, 120000});
                units = new Projectile[4];
                for (int index = 0; index < 3; index++) {
                    units[index] = spawnUnit(8, 0, 2, route.getPoint(0));
                    units[index].startRecovery();
                }

                units[3] = spawnUnit(3, 0, 1, null);
                units[3].stage.makeFriendly(true);
                units[3].onMove(
                        world.model.getPositionX() + 700,
                        world.model.getPositionY() + 50,
                        world.model.getPositionZ() + 1000);
                units[3].setRoute(route.copy());
                units[3].stage.setHealth(9999999);
                units[3].label = Game.texts.getString(820);
                ((Turret) units[3]).setBehavior(0);
                // The check covers only the three hostile units.
                spawnerA = new RequirementCheck(18, 0, 3, this);
                break;
            }
            case 14: {
                // Stage 14: three class 8 units, two faction 0 turrets and two faction 0 model 14
                // drones, all near z 50000.
                routeC = new Statistics(new int[] {0, 0, 50000});
                units = new Projectile[7];
                for (int index = 0; index < 3; index++) {
                    units[index] = spawnUnit(8, 0, 0, routeC.getPoint(0));
                }

                for (int index = 3; index < 5; index++) {
                    units[index] = spawnUnit(0, 0, 1, routeC.getPoint(0));
                }

                for (int index = 5; index < 7; index++) {
                    units[index] = spawnUnit(0, 1, 14, routeC.getPoint(0));
                }

                spawnerA = new RequirementCheck(22, 0, this);
                break;
            }
            case 16: {
                // Stage 16: four class 9 units near z 130000, and three friendly turrets with 600
                // health flying to points around the ship.
                routeC = new Statistics(new int[] {0, 0, 130000});
                units = new Projectile[7];
                for (int index = 0; index < 4; index++) {
                    units[index] = spawnUnit(9, 0, 8, routeC.getPoint(0));
                }

                for (int index = 4; index < 7; index++) {
                    units[index] = spawnUnit(0, 0, 1, null);
                    units[index].stage.makeFriendly(true);
                    units[index].stage.setHealth(600);
                    ((Turret) units[index]).flyTo(
                            world.model.getPositionX() + (-2000 + Game.random.nextInt(4000)),
                            world.model.getPositionY() + (-1700 + Game.random.nextInt(3400)),
                            world.model.getPositionZ() + 2000 + (-2000 + Game.random.nextInt(4000)));
                }

                spawnerA = new RequirementCheck(18, 0, 4, this);
                break;
            }
            case 21: {
                // Stage 21: route is a copy taken before looping is set on routeC, and each unit
                // then gets its own copy of routeC.
                routeC = new Statistics(new int[] {40000, -40000, 120000});
                route = routeC.copy();
                routeC.setLooping(true);
                units = new Projectile[3];
                units[1] = spawnUnit(0, 0, 0, routeC.getPoint(0));
                units[2] = spawnUnit(0, 0, 0, routeC.getPoint(0));
                // units[0] is created last but sits first and carries the label; all three are
                // turned by 2048.
                units[0] = spawnUnit(0, 0, 1, routeC.getPoint(0));

                units[0].label = Game.texts.getString(832);
                for (int index = 0; index < units.length; index++) {
                    units[index].startRecovery();
                    units[index].setRoute(routeC.copy());
                    units[index].pivot.setRotation(0, 2048, 0);
                }

                spawnerA = new RequirementCheck(22, 0, this);
                spawnerB = new RequirementCheck(7, 1, this);
                break;
            }
            case 24: {
                // Stage 24: three class 9 units follow copies of a two-point route, and the fleet
                // slot 3 object is disabled, so that slot must be filled (not a skirmish).
                routeC = new Statistics(new int[] {100000, 0, 0, 100000, 0, -30000});
                units = new Projectile[3];

                for (int index = 0; index < 3; index++) {
                    units[index] = spawnUnit(9, 0, 8, routeC.getPoint(0));
                    units[index].setRoute(routeC.copy());
                }
                fleet[3].setEnabled(false);

                spawnerA = new RequirementCheck(22, 0, this);
                break;
            }
            case 25:
            case 29:
                // Stages 25 and 29: three class 9 units, each 20000 to 99999 from the origin on
                // every axis with a random sign.
                units = new Projectile[3];

                for (int index = 0; index < 3; index++) {
                    units[index] = spawnUnit(9, 0, 8, null);

                    int unitX = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    int unitY = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    int unitZ = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    units[index].onMove(unitX, unitY, unitZ);
                }
                break;
            case 26: {
                // Stage 26: two class 9 units copy the ship's transform and fly to points near it.
                units = new Projectile[2];
                for (int index = 0; index < 2; index++) {
                    units[index] = spawnUnit(9, 0, 8, null);
                    ((Turret) units[index]).pivot.setTransform(world.model.getLocalTransform());
                    ((Turret) units[index])
                            .flyTo(world.model.getPositionX() + (-700 + Game.random.nextInt(1400)),
                                    world.model.getPositionY() + (-700 + Game.random.nextInt(1400)),
                                    world.model.getPositionZ() + 2000);
                }

                spawnerA = new RequirementCheck(7, 2, this);
                break;
            }
            case 28: {
                // Stage 28: five class 9 units gather around the world position of fleet slot 3.
                scratchVec = fleet[3].getWorldPosition(scratchVec);
                routeC = new Statistics(new int[] {scratchVec.x, scratchVec.y, scratchVec.z});

                units = new Projectile[5];

                for (int index = 0; index < 5; index++) {
                    units[index] = spawnUnit(9, 0, 8, routeC.getPoint(0));
                }
                break;
            }
            case 36:
                // Stage 36 gives the current action a handler and then builds the units through
                // spawnFormation, where the type 12 branch reads that handler for faction and
                // name.
                GameState2.getCurrentAction().setHandler(
                        new ItemInfo(-1, Game.texts.getString(825), 29, 5, 1, true, -1, -1, -1));
                spawnFormation();
                break;
            case 38: {
                // Stage 38: two friendly drones that do not advance, and five armed faction 3
                // units, all around (0, 10000, 50000).
                routeC = new Statistics(new int[] {0, 10000, 50000});
                units = new Projectile[7];

                for (int index = 0; index < 2; index++) {
                    units[index] = spawnUnit(2, 1, 15, routeC.getPoint(0));
                    units[index].stage.makeFriendly(true);
                    ((ChaseActor) units[index]).setAutoAdvance(false);
                    ((ChaseActor) units[index]).onMove(
                            routeC.getPoint(0).x - 10000 + Game.random.nextInt(20000),
                            routeC.getPoint(0).y - 10000 + Game.random.nextInt(20000),
                            routeC.getPoint(0).z - 10000 + Game.random.nextInt(20000));
                }

                for (int index = 2; index < units.length; index++) {
                    units[index] = spawnUnit(3, 0, ItemCatalog.randomModel(3), routeC.getPoint(0));
                    units[index].startRecovery();
                    units[index].stage.setArmed(true);
                }

                // spawnerA covers units 2 to 7; spawnerB gets the value 2.
                spawnerA = new RequirementCheck(18, 2, 7, this);
                spawnerB = new RequirementCheck(7, 2, this);
                break;
            }
            case 40: {
                // Stage 40: a labelled friendly drone starts at the first point of routeB, four
                // friendlies follow copies of routeB, and four armed class 9 units wait at the
                // routeC point.
                routeC = new Statistics(new int[] {-20000, -3000, 200000});
                routeB = new Statistics(new int[] {-20000, -3000, 65000, -20000, -3000, 200000});
                units = new Projectile[9];

                units[0] = spawnUnit(0, 1, 13, null);
                units[0].stage.makeFriendly(true);
                units[0].label = Game.texts.getString(825);
                units[0].stage.setMaxEnergy(1200 + 5 * GameState2.getLevel());
                ((ChaseActor) units[0]).setAutoAdvance(true);
                ((ChaseActor) units[0]).onMove(routeB.getPoint(0).x,
                        routeB.getPoint(0).y,
                        routeB.getPoint(0).z);
                for (int index = 1; index < 5; index++) {
                    units[index] = spawnUnit(0, 0, ItemCatalog.randomModel(0), null);
                    units[index].setRoute(routeB.copy());
                    units[index].stage.makeFriendly(true);
                    if (index == 2) {
                        units[2].label = Game.texts.getString(826);
                    }
                }

                for (int index = 5; index < 9; index++) {
                    units[index] = spawnUnit(9, 0, 8, routeC.getPoint(0));
                    units[index].stage.setArmed(true);
                }

                // The fleet slot 3 object moves to the routeC point; with bossActive the ship
                // starts at (-65000, 0, 80000) turned by 1024.
                fleet[3].onMove(-20000, -3000, 200000);
                if (bossActive) {
                    world.setPosition(-65000, 0, 80000);
                    world.model.setRotation(0, 1024, 0);
                }
                spawnerB = new RequirementCheck(7, 1, this);
                break;
            }
            case 41: {
                // Stage 41: a labelled friendly drone with bonusLevel health heads for z -200000,
                // and four armed class 9 units are scattered 20000 to 99999 out on each axis.
                units = new Projectile[5];

                units[0] = spawnUnit(1, 1, 13, null);
                units[0].stage.makeFriendly(true);
                units[0].label = Game.texts.getString(825);
                units[0].stage.setHealth(bonusLevel);
                ((ChaseActor) units[0]).setAutoAdvance(true);
                ((ChaseActor) units[0]).onMove(0, 0, -200000);

                for (int index = 1; index < 5; index++) {
                    units[index] = spawnUnit(9, 0, 8, null);
                    units[index].stage.setArmed(true);

                    int unitX = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    int unitY = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    int unitZ = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                    units[index].onMove(unitX, unitY, unitZ);
                }

                // The ship starts at (3000, 2000, -220000) with no rotation.
                world.setPosition(3000, 2000, -220000);
                world.model.setRotation(0, 0, 0);

                spawnerA = new RequirementCheck(25, 0, this);
                spawnerB = new RequirementCheck(7, 1, this);
                break;
            }
            default:
                break;
        }

        // The cues are chosen by stage after the units exist; stages without cues set sounds to
        // null.
        sounds = selectSounds(GameState2.getStage());
    }

    /**
     * Creates the scenery objects of modes 4 and 23.
     */
    private void spawnIntro() {
        // Only modes 4 and 23 build anything; any other mode returns at once, so the clock reseed
        // at the end is skipped.
        switch (mode) {
            case 4: {
                // Template kind 1 uses set 2, kind 0 set 0, and any other kind set 1.
                int set = GameState2.getCurrentTemplate().getKind() == 1 ? 2
                        : GameState2.getCurrentTemplate().getKind() == 0 ? 0 : 1;
                // Set 0 adds 20 decor objects, the others 6.
                int decorCount = set == 0 ? 20 : 6;

                ItemInfo[] items = GameState2.getSelectedUnit().getTraits();
                int length = items.length;
                units = new Projectile[length + decorCount];

                // Five slots, one per triplet of the spawn table; each trait takes a different
                // slot, so at most five traits can be placed.
                boolean[] used = new boolean[spawnTable.length / 3];
                for (int index = 0; index < used.length; index++) {
                    used[index] = false;
                }

                for (int index = 0; index < length; index++) {
                    short modelId = ItemCatalog.itemModels[items[index].getLayer()];
                    // A layer 0 trait that is not solid uses model 14224.
                    if (items[index].getLayer() == 0 && !items[index].isSolid()) {
                        modelId = 14224;
                    }

                    // pick a free spawn slot
                    int slot;
                    // Draws slots at random until it finds an unused one.
                    do {
                        slot = Game.random.nextInt(used.length);
                    } while (used[slot]);
                    used[slot] = true;

                    units[index] = new Beacon(-1, ActorFactory.getGeometry(modelId),
                            spawnTable[slot * 3],
                            spawnTable[slot * 3 + 1],
                            spawnTable[slot * 3 + 2]);
                    units[index].model.setLayer(2);
                    units[index].model.start();
                }

                if (decorCount > 0) {
                    // The seed ties the decor models to the unit type; the clock reseed at the end
                    // of the method follows.
                    Game.random.setSeed(GameState2.getSelectedUnit().getType() + 1000);
                    // 4096 divided by the decor count gives each decor object a y rotation step:
                    // 204 for 20 objects and 682 for 6.
                    int angleStep = 4096 / decorCount;
                    for (int index = length; index < units.length; index++) {
                        short modelId = ItemCatalog.backgroundModels[set][
                                Game.random.nextInt(ItemCatalog.backgroundModels[set].length)];
                        units[index] = new Beacon(-1, ActorFactory.getGeometry(modelId), 0, 0, 0);
                        units[index].model.setLayer(2);
                        units[index].model.setRotation(0, index * angleStep, 0);
                    }
                    break;
                }
                return;
            }
            case 23: {
                int set = GameState2.getCurrentTemplate().getKind() == 1 ? 2
                        : GameState2.getCurrentTemplate().getKind() == 0 ? 0 : 1;
                // Mode 23: unit 0 is a frozen, friendly, non-firing copy of the player's own ship
                // type with a route to z -100000, and units 1 to 6 are static scenery.
                units = new Projectile[7];

                units[0] = spawnUnit(GameState2.getPlayer().getSlotLoad(), 0, GameState2.getPlayer().getType(), null);
                // The ship's z start is 10240 minus its price table entry plus 100.
                units[0].onMove(0, 1200, 10240 - Player.priceTable[GameState2.getPlayer().getType()] + 100);
                units[0].pivot.setRotation(0, 2048, 0);
                units[0].setRoute(new Statistics(new int[] {0, 500, -100000}));
                ((Turret) units[0]).freeze();
                ((Turret) units[0]).setCanFire(false);
                units[0].startRecovery();
                units[0].stage.makeFriendly(true);

                Game.random.setSeed(GameState2.getSelectedUnit().getType());
                // Units 1 to 5 sit at depths 0, 4096, 8192, 12288 and 16384.
                int depth = 0;
                for (int index = 1; index < 6; index++) {
                    short[] models = ItemCatalog.menuModels[set];
                    // Random models come from all but the last three entries; unit 1 takes the
                    // last entry and unit 5 the one before it.
                    short modelId = models[Game.random.nextInt(models.length - 3)];
                    if (index == 5) {
                        modelId = models[models.length - 2];
                    } else if (index == 1) {
                        modelId = models[models.length - 1];
                    }

                    units[index] = new SceneObject(-1, ActorFactory.getGeometry(modelId), 0, 0, depth << 12);
                    units[index].model.setLayer(1);
                    units[index].model.setRotation(0, 2048, 0);
                    depth++;
                }

                // The last scenery object uses the third entry from the end, at depth 8192 on
                // layer 2.
                short lastModel = ItemCatalog.menuModels[set][ItemCatalog.menuModels[set].length - 3];
                units[units.length - 1] = new SceneObject(-1, ActorFactory.getGeometry(lastModel), 0, 0, 8192);
                units[units.length - 1].model.setLayer(2);
                units[units.length - 1].model.setRotation(0, 2048, 0);
                break;
            }
            default:
                return;
        }
        // Reached only through the break statements above.
        Game.random.setSeed(System.currentTimeMillis());
    }

    /**
     * Creates one marker (and for bosses a second one) for each visible unit.
     */
    private void buildHudMarkers() {
        // Cleared first, so with no units there are no markers at all.
        effects = null;
        // The level capped at 20 divided by 1.8, plus the stage divided by 5, each truncated;
        // level 20 at stage 12 gives 11 + 2 = 13, and markers then use 15.
        int level = (int) (MathUtil.min(GameState2.getLevel(), 20) / 1.8F)
                + (int) (GameState2.getStage() / 5.0F);

        int count = 0;
        // The first pass counts the markers so the array can be sized exactly before the second
        // pass fills it in the same order.
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                if (units[index] != null && units[index].visible) {
                    count++;
                    if (units[index].isBoss()) {
                        count++;
                    }
                }
            }

            effects = new RenderNode[count];
            int next = 0;
            for (int index = 0; index < units.length; index++) {
                if (units[index] != null && units[index].visible) {
                    // Type 12 friendlies use the player's occupied slot count plus 2, and stage 4
                    // uses 1.
                    int markerLevel = level + 2;
                    if (GameState2.getCurrentAction().getType() == 12 && units[index].stage.friendly) {
                        markerLevel = GameState2.getPlayer().countOccupiedSlots() + 2;
                    } else if (GameState2.getStage() == 4) {
                        markerLevel = 1;
                    }

                    // Cooldown is 600 minus twice the stage, so stage 10 gives 580.
                    Body marker = new Body(0, markerLevel, 4, -1, 3000,
                            600 - (GameState2.getStage() << 1), 16.0F, null, null);
                    marker.setHostile(true);
                    marker.setScene(this);
                    marker.setPalette(paletteA);

                    // Type 9 units use model 7, type 0 model 1, type 1 model 3, and any other type
                    // model 4.
                    int modelIndex = units[index].type == 9 ? 7
                            : units[index].type == 0 ? 1
                            : units[index].type == 1 ? 3 : 4;

                    effects[next] = new Actor(marker, ActorFactory.getGeometry(ItemCatalog.projectileModels[modelIndex]));
                    effects[next].setLayer(2);
                    next++;
                    units[index].attachMarker(marker, 0);
                }

                // A visible boss gets a second marker of type 18 attached at index 1.
                if (units[index].isBoss() && units[index].visible) {
                    Body marker = new Body(18, 0, 4, -1, 3000, 400, 16.0F, null, null);
                    marker.setHostile(true);
                    marker.setScene(this);
                    marker.setPalette(paletteA);
                    marker.typeId = 18;
                    marker.kind = 1;

                    effects[next] = new Actor(marker, ActorFactory.getGeometry(ItemCatalog.projectileModels[18]));
                    effects[next].setLayer(2);
                    next++;
                    units[index].attachMarker(marker, 1);
                }
            }
        }
    }

    /**
     * Tells the player's ship and every unit which ships they can hit.
     */
    private void linkCollisionGroups() {
        // Nothing is linked while the current screen is screens[1].
        if (Game.screenManager.getCurrent() == Game.screens[1]) {
            return;
        }

        // The player's ship can hit every unit and then every enemy ship.
        if (units != null && world != null) {
            Unit2[] unitStats = new Unit2[units.length];
            for (int index = 0; index < unitStats.length; index++) {
                unitStats[index] = units[index].stage;
            }
            world.vehicle.setGroup(unitStats);
        }

        // Enemy ships are added to the group that was set from the units.
        if (enemies != null && world != null) {
            Unit2[] enemyStats = new Unit2[enemies.length];
            for (int index = 0; index < enemyStats.length; index++) {
                enemyStats[index] = enemies[index].stage;
            }
            world.vehicle.addToGroup(enemyStats);
        }

        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                int unitType = units[index].type;
                boolean boss = units[index].isBoss();
                int others = 0;

                // Counts the units of another type, or every other unit when this one is a boss.
                for (int other = 0; other < units.length; other++) {
                    if (units[other] != units[index] && (units[other].type != unitType || boss)) {
                        others++;
                    }
                }

                // One extra slot is kept for the player's vehicle when a controller exists.
                Unit2[] targets = new Unit2[(world == null ? 0 : 1) + others];
                Action action = GameState2.getCurrentAction();
                // In type 2 and 9 missions, in odd-indexed units of type 12, and in flagged stages
                // 40 and 41, the player's vehicle goes last in the list and friendly units target
                // only it; this branch needs world to exist.
                if (action.getType() == 12 && index % 2 == 1
                        || action.getType() == 2
                        || action.getType() == 9
                        || action.isFlagged() && GameState2.getStage() == 40
                        || action.isFlagged() && GameState2.getStage() == 41) {
                    if (units[index].stage.friendly) {
                        targets = new Unit2[1];
                    } else {
                        int next = 0;
                        for (int other = 0; other < units.length; other++) {
                            if (units[other] != units[index] && (units[other].type != unitType || boss)) {
                                targets[next++] = units[other].stage;
                            }
                        }
                    }
                    targets[targets.length - 1] = world.vehicle;
                } else {
                    // Otherwise the player's vehicle comes first, followed by the other units.
                    int next = 0;
                    if (world != null) {
                        targets[0] = world.vehicle;
                        next = 1;
                    }

                    for (int other = 0; other < units.length; other++) {
                        if (units[other] != units[index] && (units[other].type != unitType || boss)) {
                            targets[next++] = units[other].stage;
                        }
                    }
                }
                units[index].stage.addToGroup(targets);
            }
        }
    }

    /**
     * Builds a TimedProjectile from geometry 9996 within 10000 of the anchor on each axis, or of
     * the origin when the anchor is null; its Unit2 gets the value 1 where spawnUnit passes armor.
     */
    private Projectile spawnSentry(FixedPositionObject anchor, int modelId) {
        int baseX = anchor != null ? anchor.x : 0;
        int baseY = anchor != null ? anchor.y : 0;
        int baseZ = anchor != null ? anchor.z : 0;

        int spawnX = baseX + Game.random.nextInt(20000) - 10000;
        int spawnY = baseY + Game.random.nextInt(20000) - 10000;
        int spawnZ = baseZ + Game.random.nextInt(20000) - 10000;

        RenderNode model = ActorFactory.getGeometry(9996);
        model.setLayer(2);

        // The first stats value is 1000 here, against 2000 for units and 1200 for the player.
        Unit2 stats = new Unit2(1000.0F, 1, 0, 0, 0);
        Projectile sentry = new TimedProjectile(9996, stats, model, spawnX, spawnY, spawnZ);
        sentry.setEmitter(new TimedEmitter(1));
        sentry.model.setPosition(spawnX, spawnY, spawnZ);
        sentry.setScene(this);
        return sentry;
    }

    /**
     * Creates a turret (kind 0) or drone (kind 1) near the anchor point.
     */
    private Projectile spawnUnit(int faction, int kind, int model, FixedPositionObject anchor) {
        // A null anchor centres the spawn on the origin.
        int baseX = anchor != null ? anchor.x : 0;
        int baseY = anchor != null ? anchor.y : 0;
        int baseZ = anchor != null ? anchor.z : 0;

        // Each axis gets a random offset between -20000 and 19999.
        int offsetX = Game.random.nextInt(40000) - 20000;
        int offsetY = Game.random.nextInt(40000) - 20000;
        int offsetZ = Game.random.nextInt(40000) - 20000;

        int spawnX = baseX + offsetX;
        int spawnY = baseY + offsetY;
        int spawnZ = baseZ + offsetZ;

        Projectile unit = null;
        TimedEmitter emitter = null;

        // Armor is 20 plus 15 per level capped at 20, plus 4 per stage; shield is 40 plus 5 per
        // capped level. Level 10 at stage 5 gives armor 190 and shield 90.
        int armor = 20 + MathUtil.min(GameState2.getLevel(), 20) * 15 + (GameState2.getStage() << 2);
        int shield = 40 + MathUtil.min(GameState2.getLevel(), 20) * 5;
        int shieldRange = 15000;

        // Drones get four times the armor, three times the shield and three times the shield
        // range; model 14 gets five times more armor, so 190 becomes 760 and then 3800.
        if (kind == 1) {
            armor <<= 2;
            shield *= 3;
            shieldRange = 15000 * 3;
            if (model == 14) {
                armor *= 5;
            }
        }

        Unit2 stats = new Unit2(2000.0F, armor, 1, 1, 0);
        stats.setHitPoints(shield, shieldRange);

        // Kind 0 builds a Turret and kind 1 a ChaseActor with one hit box; any other kind leaves
        // unit null.
        switch (kind) {
            case 0:
                unit = new Turret(model, faction, stats, null, spawnX, spawnY, spawnZ);
                emitter = new TimedEmitter(1);
                unit.setLoadout(ItemCatalog.getLoadout(model, faction), model);
                break;

            case 1: {
                unit = new ChaseActor(model, faction, stats, null, spawnX, spawnY, spawnZ);
                OffsetTransform[] areas = new OffsetTransform[1];
                areas[0] = new HitBox(spawnX, spawnY, spawnZ, 0, 300, 0, 4000, 4000, 15000);
                ((ChaseActor) unit).setCollisionShapes(areas);
                emitter = new TimedEmitter(1);
                emitter.reset();
                unit.setLoadout(ItemCatalog.getLoadout(model, faction), model);
                break;
            }
            default:
                break;
        }

        // Each unit gets this scene and its emitter before it is returned.
        unit.setScene(this);
        unit.setEmitter(emitter);
        return unit;
    }

    /**
     * Builds a route of the given number of waypoints, each further along z.
     */
    private static Statistics randomRoute(int count) {
        // Three ints per waypoint.
        int[] points = new int[count * 3];

        // Each waypoint lies 50000 to 79999 to a random side on x and between -10000 and 9999 on
        // y.
        for (int index = 0; index < points.length; index += 3) {
            int side = Game.random.nextInt(2) == 0 ? 1 : -1;
            points[index] = 50000 + Game.random.nextInt(30000);
            points[index] *= side;

            points[index + 1] = -10000 + Game.random.nextInt(20000);

            // z grows by 50000 to 79999 from the previous point, so the waypoints always move
            // further along z; with count 2, z values of 60000 and then 115000 are possible.
            if (index != 0) {
                points[index + 2] = points[index - 3 + 2] + 50000 + Game.random.nextInt(30000);
            } else {
                points[index + 2] = 50000 + Game.random.nextInt(30000);
            }
        }

        return new Statistics(points);
    }

    /**
     * Picks the dialogue cues of a story level.
     *
     * @return the cues, or null if the level has none
     */
    private TaskCondition[] selectSounds(int level) {
        // Writes the field as well as returning it, so any stage without a case leaves sounds
        // null.
        sounds = null;

        // Each case lists the cues of one story stage in play order.
        switch (level) {
            case 0:
                sounds = new TaskCondition[22];
                sounds[0] = new TaskCondition(843, 17, 5, 15000);
                sounds[1] = new TaskCondition(844, 0, 6, 0);
                sounds[2] = new TaskCondition(845, 0, 6, 1);
                sounds[3] = new TaskCondition(846, 10, 6, 2);
                sounds[4] = new TaskCondition(847, 9, 6, 3);
                sounds[5] = new TaskCondition(848, 9, 6, 4);
                sounds[6] = new TaskCondition(849, 11, 6, 5);
                sounds[7] = new TaskCondition(850, 9, 6, 6);
                sounds[8] = new TaskCondition(851, 0, 6, 7);
                sounds[9] = new TaskCondition(853, 0, 9, new int[] {0, 1, 2});
                sounds[10] = new TaskCondition(854, 0, 6, 9);
                sounds[11] = new TaskCondition(855, 0, 6, 10);
                sounds[12] = new TaskCondition(856, 15, 6, 11);
                sounds[13] = new TaskCondition(857, 0, 6, 12);
                sounds[14] = new TaskCondition(858, 0, 6, 13);
                sounds[15] = new TaskCondition(859, 15, 6, 14);
                sounds[16] = new TaskCondition(860, 0, 6, 15);
                sounds[17] = new TaskCondition(861, 15, 6, 16);
                sounds[18] = new TaskCondition(862, 0, 6, 17);
                sounds[19] = new TaskCondition(863, 0, 6, 18);
                sounds[20] = new TaskCondition(864, 15, 6, 19);
                sounds[21] = new TaskCondition(865, 0, 6, 20);
                break;

            case 1:
                sounds = new TaskCondition[3];
                sounds[0] = new TaskCondition(866, 2, 5, 10000);
                sounds[1] = new TaskCondition(867, 2, 6, 0);
                sounds[2] = new TaskCondition(868, 2, 6, 1);
                break;

            case 7:
                sounds = new TaskCondition[2];
                sounds[0] = new TaskCondition(908, 2, 16, 0);
                sounds[1] = new TaskCondition(909, 0, 6, 0);
                break;

            case 14:
                sounds = new TaskCondition[4];
                sounds[0] = new TaskCondition(967, 18, 5, 6000);
                sounds[1] = new TaskCondition(968, 0, 20, 2);
                sounds[2] = new TaskCondition(969, 0, 6, 1);
                sounds[3] = new TaskCondition(970, 18, 6, 2);
                break;

            case 16:
                sounds = new TaskCondition[2];
                sounds[0] = new TaskCondition(982, 19, 5, 6000);
                sounds[1] = new TaskCondition(983, 0, 6, 0);
                break;

            case 21:
                sounds = new TaskCondition[3];
                sounds[0] = new TaskCondition(1017, 14, 8, 0);
                sounds[1] = new TaskCondition(1018, 0, 6, 0);
                sounds[2] = new TaskCondition(1019, 14, 21, 0);
                break;

            case 24:
                sounds = new TaskCondition[2];
                sounds[0] = new TaskCondition(1046, 6, 22, 3);
                sounds[1] = new TaskCondition(1047, 6, 6, 0);
                break;

            case 29:
                sounds = new TaskCondition[5];
                sounds[0] = new TaskCondition(1072, 0, 23, 0);
                sounds[1] = new TaskCondition(1073, 0, 6, 0);
                sounds[2] = new TaskCondition(1074, 0, 6, 1);
                sounds[3] = new TaskCondition(1075, 19, 5, 120000);
                sounds[4] = new TaskCondition(1076, 0, 6, 3);
                break;

            case 38:
                sounds = new TaskCondition[1];
                sounds[0] = new TaskCondition(1145, 21, 5, 5000);
                break;

            case 40:
                sounds = new TaskCondition[2];
                sounds[0] = new TaskCondition(1162, 7, 12, 0);
                sounds[1] = new TaskCondition(1163, 0, 24, 0);
                break;

            case 41:
                sounds = new TaskCondition[1];
                sounds[0] = new TaskCondition(1162, 7, 12, 0);
                break;

            default:
                break;
        }
        return sounds;
    }

    public final CarController getWorld() {
        return world;
    }

    public final Projectile[] getUnits() {
        return units;
    }

    public final Projectile[] getFleet() {
        return fleet;
    }

    public final Projectile[] getEnemies() {
        return enemies;
    }

    public final FixedPositionObject getCenter() {
        return centerPos;
    }

    public final Statistics getRoute() {
        return route;
    }

    /** Clears the route; the argument is not used. */
    public final void clearRoute(Statistics other) {
        // Only nulls the field; the route passed to the player's ship remains referenced by the
        // controller.
        route = null;
    }

    /**
     * Starts a screen flash of the given type.
     */
    public final void startFade(int type) {
        // A running flash of type 3 or higher is not replaced while more than half of its time
        // remains.
        if (fadeType >= 3 && fadeRemaining > fadeTotal >> 1) {
            return;
        }
        fading = true;
        fadeType = type;
        // Type 3 and up lasts 10000, type 1 lasts 7000, and the rest 2000.
        fadeTotal = type >= 3 ? 10000 : type == 1 ? 7000 : 2000;
        fadeRemaining = fadeTotal;
        // Type 3 flashes white and dismisses the controller's camera, so it needs world.
        if (type == 3) {
            tintR = 255.0F;
            tintG = 255.0F;
            tintB = 255.0F;
            world.dismissCamera();
            return;
        }
        // Type 2 is the background color times 1.5 without clamping; a background of (3, 45, 3)
        // gives (4.5, 67.5, 4.5).
        if (type == 2) {
            tintR = bgR * 1.5F;
            tintG = bgG * 1.5F;
            tintB = bgB * 1.5F;
            return;
        }
        if (type == 4) {
            tintR = 0.0F;
            tintG = 0.0F;
            tintB = 255.0F;
            return;
        }
        // Types 1 and 0 multiply the background by 8 or 5 and clamp each channel to 10 to 255; (3,
        // 45, 3) at type 1 gives (24, 255, 24).
        float factor = type == 1 ? 8.0F : 5.0F;
        tintR = MathUtil.max(10, MathUtil.min(255, (int) (bgR * factor)));
        tintG = MathUtil.max(10, MathUtil.min(255, (int) (bgG * factor)));
        tintB = MathUtil.max(10, MathUtil.min(255, (int) (bgB * factor)));
    }

    public final void onUnitLost(boolean byPlayer) {
        // Every loss counts as a shot and starts a type 1 flash; it counts as a kill when the
        // player caused it, otherwise as a loss and a miss.
        remainingUnits--;
        shots++;
        if (!byPlayer) {
            GameState2.incrementMisses(1);
            losses++;
        } else {
            kills++;
        }
        startFade(1);
    }

    public final void onUnitRemoved() {
        // An escaped unit lowers the remaining count without a flash.
        GameState2.incrementEscapes();
        remainingUnits--;
    }

    public final void decrementWaveCount() {
        waveCount--;
    }

    /**
     * Removes the wingman name at the given index.
     */
    public static void removeName(int index) {
        // With more than one name, the entry is nulled and the rest are packed into an array one
        // shorter in the same order, so removing index 1 of [a, b, c] gives [a, c]; removing the
        // last name clears both names and raw bytes.
        if (GameState2.names.length > 1) {
            GameState2.names[index] = null;
            String[] remaining = new String[GameState2.names.length - 1];
            int next = 0;
            for (int i = 0; i < GameState2.names.length; i++) {
                if (GameState2.names[i] != null) {
                    remaining[next++] = GameState2.names[i];
                }
            }
            GameState2.names = remaining;
            return;
        }
        GameState2.names = null;
        GameState2.rawBytes = null;
    }

    public final void decrementEnemyCount() {
        enemyCount--;
    }

    public final int getBonusPoints() {
        return 0;
    }

    public final int getRemainingUnits() {
        return remainingUnits;
    }

    public final int getWaveCount() {
        return waveCount;
    }

    public final TaskCondition[] getSounds() {
        return sounds;
    }

    public final int getDuration() {
        return duration;
    }

    public final SceneGraph getScene() {
        return scene;
    }

    public final boolean isInsideSphere(Vector3D2 point) {
        // The sphere exists only after spawnEnemies has run.
        return terrain.contains(point.x, point.y, point.z);
    }

    public final boolean intersectsFleetShip(Vector3D2 point) {
        // Only fleet slot 1 is tested.
        if (fleet[1] != null) {
            return fleet[1].checkCollision(point.x, point.y, point.z);
        }
        return false;
    }

    public final boolean intersectsHomeShip(Vector3D2 point) {
        // The PlayerUnit in slot 0 is tested only outside open space.
        if (fleet != null && fleet[0] != null && !openSpace) {
            return fleet[0].checkCollision(point.x, point.y, point.z);
        }
        return false;
    }

    /**
     * Clears the screen, updates and draws everything.
     */
    public final void render(long elapsed) {
        // The whole screen is cleared to the flash color while a flash runs, and to the background
        // color otherwise.
        if (fading) {
            Game.graphics.setColor((int) tintR, (int) tintG, (int) tintB);
        } else {
            Game.graphics.setColor(bgR, bgG, bgB);
        }
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // All drawing and stepping happens between begin and end, after the sky.
        scene.begin();
        Game.renderer.drawBackground(sky);
        if (projectiles != null) {
            for (int index = 0; index < projectiles.length; index++) {
                projectiles[index].draw();
            }
        }
        if (effects != null) {
            for (int index = 0; index < effects.length; index++) {
                effects[index].draw();
            }
        }
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                // Units, enemies and fleet ships are advanced by elapsed before removeFromStage is
                // called on each; renderStatic calls only removeFromStage, so there nothing moves.
                units[index].step(elapsed);
                units[index].removeFromStage();
            }
        }
        if (enemies != null) {
            for (int index = 0; index < enemies.length; index++) {
                enemies[index].step(elapsed);
                enemies[index].removeFromStage();
            }
        }
        if (fleet != null) {
            for (int index = 0; index < fleet.length; index++) {
                if (fleet[index] != null) {
                    fleet[index].step(elapsed);
                    fleet[index].removeFromStage();
                }
            }
        }
        // Closes the frame opened by scene.begin.
        scene.end();
    }

    public final void prepareFrame() {
        // Resets the scene and every homing missile node before the next frame's render.
        scene.reset();
        if (projectiles != null) {
            for (int index = 0; index < projectiles.length; index++) {
                if (projectiles[index] instanceof HomingMissile) {
                    ((HomingMissile) projectiles[index]).reset();
                }
            }
        }
    }

    /**
     * Draws everything without updating it.
     */
    public final void renderStatic(long elapsed) {
        // Always clears to the background color, even while a flash runs.
        Game.graphics.setColor(bgR, bgG, bgB);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        scene.begin();
        Game.renderer.drawBackground(sky);
        if (projectiles != null) {
            for (int index = 0; index < projectiles.length; index++) {
                projectiles[index].draw();
            }
        }
        if (effects != null) {
            for (int index = 0; index < effects.length; index++) {
                effects[index].draw();
            }
        }
        // Only removeFromStage runs, without a step, so positions stay where they are.
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                units[index].removeFromStage();
            }
        }
        if (enemies != null) {
            for (int index = 0; index < enemies.length; index++) {
                enemies[index].removeFromStage();
            }
        }
        if (fleet != null) {
            for (int index = 0; index < fleet.length; index++) {
                if (fleet[index] != null) {
                    fleet[index].removeFromStage();
                }
            }
        }
        scene.end();
    }

    /**
     * Advances the fade, re-targets idle units and ticks the projectiles.
     */
    public final void update(long elapsed) {
        // While the selected unit differs, each call has a 1 in 25 chance of starting a type 2
        // flash.
        if (GameState2.isSelectedUnitDifferent() && Game.random.nextInt(25) == 0) {
            startFade(2);
        }
        // After a 100 step that leaves 1000 remaining, progress is 1000 / 1100, about 0.91, so a
        // tint of 255 drops to about 232.
        if (fading) {
            fadeRemaining = (int) (fadeRemaining - elapsed);
            if (fadeRemaining < 0) {
                fading = false;
            }
            // Scales the tint down by the share of the time left that this step keeps, so it
            // falls evenly over the fade, but never below the background color.
            float progress = (float) fadeRemaining / (fadeRemaining + elapsed);
            tintR = MathUtil.atLeast(bgR, tintR * progress);
            tintG = MathUtil.atLeast(bgG, tintG * progress);
            tintB = MathUtil.atLeast(bgB, tintB * progress);
        }
        // The idle and reinforcement timers only run in free flight, when the action is missing or
        // empty.
        if (GameState2.getCurrentAction() == null || GameState2.getCurrentAction().isEmpty()) {
            int step = (int) elapsed;
            reinforceTimer += step;
            shootTimer += step;
            // Each time the timer passes 20000, only the first living, idle unit that still has
            // energy gets new orders.
            if (shootTimer > 20000) {
                shootTimer = 0;
                if (units != null) {
                    // send the first idle unit on a new run
                    for (int index = 0; index < units.length; index++) {
                        Projectile unit = units[index];
                        // Units without energy and units still on their way are left alone.
                        if (unit.hasArrived() && unit.isAlive() && !unit.stage.isEnergyEmpty()) {
                            unit.clearOrders();
                            // Guards, escorts and the other turrets return to the origin; drones
                            // make a run.
                            if (index < guardCount + escortCount || unit instanceof Turret) {
                                ((Turret) unit).flyTo(0, 0, 0);
                                // Only one unit is sent per interval.
                                break;
                            }
                            ((ChaseActor) unit).onMove(10000, 0, -70000);
                            break;
                        }
                    }
                }
            }
            // Each time the timer passes 40000, guards and escorts are recalled to the origin, and
            // raiders may be sent out.
            if (reinforceTimer > 40000) {
                reinforceTimer = 0;
                int ready = 0;
                // Counts the raiders that are alive, have energy and are not bosses.
                if (raidCount > 0 && units != null) {
                    for (int index = 0; index < units.length; index++) {
                        if (index >= guardCount + escortCount + reinforcementCount
                                && index < guardCount + escortCount + reinforcementCount + raidCount
                                && !units[index].isBoss() && units[index].isAlive()
                                && !units[index].stage.isEnergyEmpty()) {
                            ready++;
                        }
                    }
                }
                // Recalls reach every living guard and escort in the index ranges from
                // spawnFormation.
                if (units != null) {
                    boolean sent = false;
                    for (int index = 0; index < units.length; index++) {
                        Projectile unit = units[index];
                        if ((guardCount > 0 && index < guardCount
                                || escortCount > 0 && index < guardCount + escortCount && index >= guardCount)
                                && unit.isAlive() && !unit.stage.isEnergyEmpty()) {
                            unit.clearOrders();
                            ((Turret) unit).flyTo(0, 0, 0);
                        }
                        // With at least two raiders ready and fewer than two sorties sent, each
                        // living raider with energy flies to its start x and y, 40000 past the
                        // player's z.
                        if (ready >= 2 && reinforceCount < 2 && raidCount > 0 && index >= guardCount + escortCount + reinforcementCount
                                && index < guardCount + escortCount + reinforcementCount + raidCount
                                && unit.isAlive() && !unit.stage.isEnergyEmpty()) {
                            sent = true;
                            unit.clearOrders();
                            ((Turret) unit).flyTo(unit.startX, unit.startY, world.getTrackPosition().z + 40000);
                        }
                    }
                    if (sent) {
                        reinforceCount++;
                    }
                }
            }
        }
        // Special or differing units run a third timer that sends every living type 9 unit with
        // energy on a new run each time it passes 40000.
        if (GameState2.getSelectedUnit().isSpecial() || GameState2.isSelectedUnitDifferent()) {
            specialTimer += (int) elapsed;
            if (specialTimer > 40000) {
                specialTimer = 0;
                if (units != null) {
                    for (int index = 0; index < units.length; index++) {
                        Projectile unit = units[index];
                        if (unit.type == 9 && unit.isAlive() && !unit.stage.isEnergyEmpty()) {
                            unit.clearOrders();
                            Turret turret;
                            int targetX;
                            int targetY;
                            int targetZ;
                            // A special unit, when it does not differ, sends them within 10000 of
                            // fleet slot 3; otherwise they fly within 30000 of the player on x and
                            // y.
                            if (!GameState2.isSelectedUnitDifferent() && GameState2.getSelectedUnit().isSpecial()) {
                                turret = (Turret) unit;
                                targetX = fleet[3].getWorldPosition(scratchVec).x - 10000 + Game.random.nextInt(20000);
                                targetY = fleet[3].getWorldPosition(scratchVec).y - 10000 + Game.random.nextInt(20000);
                                targetZ = fleet[3].getWorldPosition(scratchVec).z - 10000 + Game.random.nextInt(20000);
                            } else {
                                turret = (Turret) unit;
                                targetX = world.getTrackPosition().x - 30000 + Game.random.nextInt(60000);
                                targetY = world.getTrackPosition().y - 30000 + Game.random.nextInt(60000);
                                // On z they go 30000 past or before the player's track position,
                                // chosen at random.
                                targetZ = world.getTrackPosition().z + (Game.random.nextInt(2) == 0 ? 30000 : -30000);
                            }
                            turret.flyTo(targetX, targetY, targetZ);
                        }
                    }
                }
            }
        }
        // Weapon bodies and markers advance here, while render advances units, enemies and fleet.
        if (projectiles != null) {
            for (int index = 0; index < projectiles.length; index++) {
                ((Drawable) projectiles[index]).tick(elapsed);
            }
        }
        if (effects != null) {
            for (int index = 0; index < effects.length; index++) {
                ((Drawable) effects[index]).tick(elapsed);
            }
        }
    }

    public final boolean checkPrimary(int value) {
        // Without a check this returns false, whatever the value.
        if (spawnerA != null) {
            return spawnerA.test(value);
        }
        return false;
    }

    public final void markDone() {
        done = true;
    }

    public final boolean isDone() {
        return done;
    }

    public final void clearRequirements() {
        spawnerA = null;
        spawnerB = null;
    }

    public final RenderNode[] getProjectiles() {
        return projectiles;
    }

    public final boolean checkSecondary(int value) {
        // Without a check this returns false, whatever the value.
        if (spawnerB != null) {
            return spawnerB.test(value);
        }
        return false;
    }

    /**
     * Queues one of three random alert lines on the player's radio.
     */
    private void playAlertCue(boolean alarm, int group) {
        // Plays only in free flight with a radio; the single cue replaces the sounds field.
        if (world != null && world.radio != null && GameState2.getCurrentAction().isEmpty()) {
            sounds = new TaskCondition[1];
            // Group 2 maps to 24, 0 to 23, 3 to 21, and any other group to 22.
            int speaker = group == 2 ? 24 : group == 0 ? 23 : group == 3 ? 21 : 22;
            // Alarms pick from 249 to 251, other alerts from 246 to 248.
            short line = (short) ((alarm ? 249 : 246) + Game.random.nextInt(3));
            sounds[0] = new TaskCondition(line, speaker, 5, 0);
            world.radio.setConditions(sounds);
            world.radio.triggerCheck();
        }
    }

    /**
     * Alerts every unit of the given type.
     */
    public final void alertGroup(int group, boolean announce) {
        // Arms every unit of the given type, on every call.
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                if (units[index].type == group) {
                    units[index].stage.setArmed(true);
                }
            }
        }
        // The announcement plays at most once per load.
        if (!alarmShown && announce) {
            alarmShown = true;
            playAlertCue(true, group);
        }
    }

    public final void raiseAlarm(int group) {
        // Plays once per load; later calls do nothing.
        if (!alertSent) {
            alertSent = true;
            playAlertCue(false, group);
        }
    }

    /**
     * Releases all resources held by the level.
     */
    public final void dispose() {
        // Shared geometry and textures are released first, then each object this level owns.
        ActorFactory.releaseGeometries();
        ActorFactory.releaseTextures();
        if (fleet != null) {
            for (int index = 0; index < fleet.length; index++) {
                if (fleet[index] != null) {
                    fleet[index].release();
                    fleet[index] = null;
                }
            }
        }
        fleet = null;
        if (paletteA != null) {
            paletteA.release();
        }
        paletteA = null;
        if (paletteB != null) {
            paletteB.release();
        }
        paletteB = null;
        if (projectiles != null) {
            for (int index = 0; index < projectiles.length; index++) {
                projectiles[index].release();
            }
        }
        projectiles = null;
        if (effects != null) {
            for (int index = 0; index < effects.length; index++) {
                effects[index].release();
            }
        }
        effects = null;
        if (world != null) {
            world.release();
        }
        world = null;
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                units[index].release();
            }
        }
        units = null;
        if (route != null) {
            route.clear();
        }
        route = null;
        if (routeB != null) {
            routeB.clear();
        }
        routeB = null;
        if (routeC != null) {
            routeC.clear();
        }
        routeC = null;
        sounds = null;
        spawnerA = null;
        spawnerB = null;
        // phase goes back to 0 while loaded stays true, so the next loadLevel builds everything in
        // one call and returns true.
        phase = 0;
        // Asks the runtime to collect the released objects.
        System.gc();
    }
}
