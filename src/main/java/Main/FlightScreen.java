package Main;

import unnamed.Action;
import unnamed.Avatar;
import unnamed.Body;
import unnamed.Camera;
import unnamed.CameraController;
import unnamed.CameraDirector;
import unnamed.CarController;
import unnamed.Context;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.HintBanner;
import unnamed.ItemCatalog;
import unnamed.LevelScene;
import unnamed.MaterialTable;
import unnamed.NodeGroup;
import unnamed.Notifier;
import unnamed.Path;
import unnamed.PathFinder;
import unnamed.PathUtils;
import unnamed.Projectile;
import unnamed.Screen;
import unnamed.Ship;
import unnamed.Spring;
import unnamed.TextRenderer;
import unnamed.TimedActor;
import unnamed.TutorialScreen;
import unnamed.Vector3D2;

/**
 * The flight, Game.screens[2]: the level of the current system with the player's ship, its chase
 * and story cameras, the radio and the HUD. Arrows steer, fire shoots, 1 fires a missile, 3
 * boosts, 7 jumps, 9 switches the turret view; 5 docks where the ship can, else mines the
 * targeted asteroid (each press fills the meter); the left soft key picks the next target, the
 * right one lets it go. Docking hands the player to the station, Game.screens[1].
 */
public final class FlightScreen extends Screen {
    /** The level flown; package-visible for the tests. */
    LevelScene level;
    private CarController ship;
    private CameraController controller;
    private CameraDirector director;
    private NodeGroup rig;
    private HintBanner radio;
    private Path path;
    private Notifier notifier;
    private final Context context = new Context();
    private Camera camera;
    /** The mission's result page, while it is shown. */
    private TutorialScreen result;
    private boolean loaded, missionOver, docking;
    private long last, time;
    private int held, taps, noteTime;
    private final Vector3D2 at = new Vector3D2();

    public final void load() {
        // Kept across loads; only the first load, or one after unload, makes a new level.
        if (level == null)
            level = new LevelScene(3);
        // On failure nothing else is set and isLoaded stays false.
        if (!level.loadLevel())
            return;
        ship = level.getWorld();
        camera = Camera.create(Game.screenWidth, Game.screenHeight, 700, 100, 31768);
        camera.rotateBy(0, 2048, 0);
        // The rig holds the camera and runs whichever of its two controllers is on.
        rig = new NodeGroup();
        rig.addChild(camera);
        Game.sceneManager.setCamera(camera);
        controller = new CameraController(ship.model, camera);
        Spring spring = new Spring(ship.model, camera);
        rig.addListener(spring);
        rig.addListener(controller);
        ship.setCamera(controller, spring);
        CameraDirector.setupChaseCamera(controller, level);
        radio = new HintBanner();
        radio.setConditions(level.getSounds());
        ship.radio = radio;
        path = new Path();
        notifier = new Notifier();
        director = new CameraDirector(controller, spring, level, notifier, path);
        // Reset on each load, since a jump to the next system loads this same screen again.
        missionOver = docking = false;
        result = null;
        time = 0;
        // Starts the clock now so the first frame's dt leaves out the loading time.
        last = System.currentTimeMillis();
        loaded = true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void unload() {
        // The missiles left in the launchers are the player's again.
        Body[] launchers = null;
        if (ship.vehicle.slots != null)
            launchers = ship.vehicle.slots[1];
        for (int i = 0; launchers != null && i < launchers.length; i++) {
            // The launcher's slot indexes the player's equipment.
            if (launchers[i] != null)
                GameState2.getPlayer().getEquipment()[launchers[i].slot].setAmount(launchers[i].ammo);
        }
        if (level != null)
            level.dispose();
        level = null;
        ship = null;
        director = null;
        loaded = false;
    }

    public final void paint(int keys) {
        long now = System.currentTimeMillis();
        // Capped at 100 ms so a stall does not leap the simulation; a 350 ms pause counts as 100.
        int dt = (int) Math.min(now - last, 100);
        last = now;
        time += dt;
        GameState2.addElapsedTime(dt);
        director.elapsed += dt;
        // Keys 1, 3, 7 and 9 come only in the held mask; a bit that is new this frame is a press.
        int pressed = keys & ~held;
        held = keys;
        director.updateSequence(dt, controller);
        // Steering stops while the result page shows or while the ship flies in to dock.
        if (path.locked && result == null && !docking)
            steer(keys, pressed, dt);
        ship.update(dt, path, notifier, context, taps);
        // The taps counted by handleKey since the last frame are used once.
        taps = 0;
        // A destroyed ship's flight ends when its explosion is over: the player is back in the main menu.
        if (ship.isWrecked())
            Game.screenManager.show(Game.screens[0]);
        level.update(dt);
        watch();
        rig.refresh(false);

        level.prepareFrame();
        ship.render(true);
        director.releaseEffect();
        level.render(dt);
        drawHud(dt);
        // Docking waits until the freeze ends, after this frame has been drawn.
        if (docking && ship.isFreezeExpired())
            dock();
    }

    public final void handleKey(int key) {
        if (result != null) {
            // While the result page is open it takes every key.
            if (!result.handleKey(key)) {
                // A won mission is settled when its page closes.
                if (GameState2.getCurrentAction().isReady()) {
                    // Stage 14's scene keeps the controls: its page ends the flight in the station.
                    if (GameState2.getStage() == 14)
                        Game.screenManager.show(Game.screens[1]);
                    // Settled after the stage-14 check, since settling advances the stage.
                    settle(GameState2.getCurrentAction());
                }
                result = null;
            }
            return;
        }
        // From stage 2 on, a key skips a running camera sequence; at stages 0 and 1 keys go on to
        // the controls.
        if (director.isActive() && GameState2.getStage() > 1) {
            director.skipToEnd();
            return;
        }
        if (!path.locked || docking)
            return;
        if (key == 16384)
            ship.setTarget(nextTarget(ship.getTarget()));
        if (key == 8192)
            ship.setTarget(null);
        if (key == 262144) {
            // Docking comes first, then a press while grappled, then capturing a paused ship.
            if (path.ghostModel != null) {
                // The ship flies on into the dock while the camera stays; the station opens.
                if (path.ghostModel == level.getFleet()[1])
                    ((TimedActor) path.ghostModel).initialize();
                ship.applyFreeze(controller);
                docking = true;
            } else if (ship.isGrappled()) {
                taps++;
            } else if (ship.getTarget() instanceof Ship && ship.getTarget().paused) {
                ship.startCapture(ship.getTarget(), controller, path);
            }
        }
    }

    /** Held keys steer and fire; new presses of 1, 3, 7 and 9 fire a missile, boost, jump, turn the turret view. */
    private void steer(int keys, int pressed, int dt) {
        if ((keys & 4) != 0)
            ship.strafeLeft(dt);
        if ((keys & 32) != 0)
            ship.strafeRight(dt);
        if ((keys & 2) != 0)
            ship.accelerate(dt);
        if ((keys & 64) != 0)
            ship.brake(dt);
        if ((keys & 256) != 0)
            ship.fire((int) time, 0);
        if ((pressed & 512) != 0) {
            // A launcher is picked only when none is chosen; if no launcher holds missiles, the
            // fire call still goes ahead.
            Body[] launchers = ship.vehicle.slots[1];
            // The first launcher with missiles left is the one that fires.
            for (int i = 0; ship.getTargetIndex() < 0 && launchers != null && i < launchers.length; i++)
                if (launchers[i] != null && launchers[i].ammo > 0)
                    ship.setTargetIndex(launchers[i].slot);
            ship.fire((int) time, 1);
        }
        if ((pressed & 1024) != 0)
            ship.startBoost();
        if ((pressed & 2048) != 0 && ship.hasUpgrade())
            ship.toggleJump();
        if ((pressed & 4096) != 0)
            ship.setJetMode(!ship.isJetMode());
    }

    /** Finds where the ship can dock and the loot the tractor beam can take, and settles the mission. */
    private void watch() {
        Vector3D2 p = ship.getTrackPosition();
        Projectile[] fleet = level.getFleet();
        Projectile[] gates = level.getScene().getTracks();
        // While the ship flies in to dock, the target chosen when 5 was pressed stays.
        if (!docking)
            path.ghostModel = null;
        // The first one found wins: the home ship, then the fleet ship, then the first gate within
        // 8000 on each axis.
        if (path.ghostModel == null && level.intersectsHomeShip(p))
            path.ghostModel = fleet[0];
        else if (path.ghostModel == null && level.intersectsFleetShip(p))
            path.ghostModel = fleet[1];
        for (int i = 0; i < gates.length && path.ghostModel == null; i++)
            if (near(gates[i], p, 8000))
                path.ghostModel = gates[i];
        Projectile[][] groups = { level.getUnits(), level.getEnemies() };
        // path.owner is only set here, never cleared, so once loot is held no other is looked for.
        for (int g = 0; g < groups.length && path.owner == null; g++)
            for (int i = 0; groups[g] != null && i < groups[g].length && path.owner == null; i++)
                if (groups[g][i].reloading && groups[g][i].hasAmmo() && near(groups[g][i], p, 8000))
                    path.owner = groups[g][i];
        // After a result the objectives are no longer checked.
        if (missionOver)
            return;
        Action mission = GameState2.getCurrentAction();
        int elapsed = (int) director.elapsed;
        // An objective met in flight (cargo carried, news waited for) is settled.
        Action met = GameState2.pickAction(false, elapsed);
        if (met != null)
            settle(met);
        // Checked first, so a win beats a loss met in the same frame; a time limit of 0 means
        // none.
        if (level.checkPrimary(elapsed)) {
            result = new TutorialScreen(mission, level, 1);
            missionOver = true;
        } else if (level.checkSecondary(elapsed) || director.timeLimit > 0 && elapsed > director.timeLimit) {
            result = new TutorialScreen(mission, level, 2);
            missionOver = true;
        }
    }

    /** Settles a mission as the station does: the story moves on, or the side mission counts, and its score is paid. */
    private static void settle(Action met) {
        if (met.isFlagged())
            GameState2.advanceStage();
        else
            GameState2.incrementTurns();
        GameState2.addScore(met.getCount());
        GameState2.removeAction(met);
        // The flight goes on under the story's next objective, or none.
        GameState2.setCurrentAction(met.isFlagged() ? GameState2.getPrimaryAction() : Action.EMPTY);
    }

    private boolean near(Projectile object, Vector3D2 p, int range) {
        object.getWorldPosition(at);
        // This is a per-axis cube test: offsets of 7000 on all three axes count as near, though
        // the distance is about 12100.
        return Math.abs(at.x - p.x) < range && Math.abs(at.y - p.y) < range && Math.abs(at.z - p.z) < range;
    }

    /**
     * The station docked at becomes the player's location; a gate leads to the station it is for.
     * With a destination in another system the jump gate leads to the next system of the route
     * there: its main station becomes the location and the flight loads again, arriving.
     */
    private void dock() {
        Projectile[] gates = level.getScene().getTracks();
        // A gate's index picks the matching link of the current template.
        for (int i = 0; i < gates.length; i++)
            if (path.ghostModel == gates[i])
                GameState2.selectUnit(PathUtils.getSlot(GameState2.getCurrentTemplate().getLinks()[i]));
        docking = false;
        Avatar[] systems = MaterialTable.getAvatars();
        int[] route = null;
        if (LevelScene.hud != null) {
            // Taken after a gate may have changed the location.
            int from = GameState2.getSelectedUnit().getLevel();
            route = new PathFinder().findPath(systems, from, LevelScene.hud.getLevel());
        }
        // Only the jump gate, fleet[1], with a route; route[0] is the current system, so route[1]
        // is the next one.
        if (path.ghostModel == level.getFleet()[1] && route != null) {
            GameState2.selectUnit(PathUtils.getSlot(systems[route[1]].getSlot()));
            LevelScene.activateBoss();
            LevelScene.forceSpecial = true;
            Game.screenManager.show(this);
            return;
        }
        Game.screenManager.show(Game.screens[1]);
    }

    /** The next live object after current: mission ships, the system's objects, its gates, then nearby asteroids. */
    private Projectile nextTarget(Projectile current) {
        Projectile[][] groups = { level.getUnits(), level.getFleet(), level.getScene().getTracks(), level.getEnemies() };
        Vector3D2 p = ship.getTrackPosition();
        Projectile first = null;
        // With no current target the first live object is taken.
        boolean passed = current == null;
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; groups[g] != null && i < groups[g].length; i++) {
                Projectile t = groups[g][i];
                // Asteroids count only within 30000 on each axis.
                if (t == null || !t.isAlive() || !t.visible || g == 3 && !near(t, p, 30000))
                    continue;
                if (passed)
                    return t;
                if (first == null)
                    first = t;
                // After the last object, or when current is gone, the search wraps to the first.
                passed = t == current;
            }
        }
        return first;
    }

    private void drawHud(int dt) {
        int w = Game.screenWidth, h = Game.screenHeight, line = TextRenderer.lineHeight();
        ship.updateHud(true, camera);
        bar(2, h - 8, ship.vehicle.getHitPercent(), 0x3399FF);
        bar(2, h - 4, ship.getEnergy(), 0xFF3333);
        bar(w / 2 + 1, h - 8, (int) (ship.getBoostRatio() * 100), 0xFFCC00);
        if (ship.hasUpgrade())
            bar(w / 2 + 1, h - 4, (int) (ship.getJumpProgress() * 100), 0x33FF66);
        Projectile target = ship.getTarget();
        if (target != null && target.label != null)
            TextRenderer.drawText(target.label, 2, h - 10 - line, 1);
        if (level.getUnits() != null && level.getRemainingUnits() > 0)
            TextRenderer.drawText(String.valueOf(level.getRemainingUnits()), w - 20, h - 10 - line, 2);
        // Shows whole seconds left, never below 0; a limit of 60000 with 45500 elapsed shows 14.
        if (director.timeLimit > 0)
            TextRenderer.drawText(String.valueOf(Math.max(0, director.timeLimit - director.elapsed) / 1000),
                    w - 40, h - 10 - 2 * line, 2);
        if (path.ghostModel != null && path.ghostModel.label != null)
            TextRenderer.drawText(path.ghostModel.label, 2, h - 10 - 2 * line, 2);
        if (notifier.count > 0) {
            // The newest event shows for two seconds: an item with its amount, or a cargo-full mark.
            int n = notifier.count - 1;
            // An event with a negative item shows nothing but still takes its two seconds.
            if (notifier.items[n] >= 0) {
                String mark = "+" + notifier.amounts[n] + " ";
                if ((notifier.flags[n] & 1) != 0)
                    mark = "! ";
                TextRenderer.drawText(mark + ItemCatalog.getName(notifier.items[n]), 2, h - 10 - 3 * line, 0);
            }
            noteTime += dt;
            // noteTime grows only while events wait; after 2000 ms all of them are flushed at
            // once.
            if (noteTime > 2000) {
                notifier.flush();
                noteTime = 0;
            }
        }
        radio.update(time, dt, ship);
        if (result != null)
            result.render();
    }

    private static void bar(int x, int y, int percent, int color) {
        int w = Game.screenWidth / 2 - 3;
        Game.graphics.setColor(0x202020);
        Game.graphics.fillRect(x, y, w, 3);
        Game.graphics.setColor(color);
        // Clamped to 0..100. For example, a 176-pixel screen gives bars 85 wide, and 40% fills 34.
        Game.graphics.fillRect(x, y, w * Math.max(0, Math.min(100, percent)) / 100, 3);
    }
}
