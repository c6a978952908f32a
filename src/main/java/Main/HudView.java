package Main;

import unnamed.Camera;
import unnamed.Game;
import unnamed.LevelScene;
import unnamed.MathUtil;
import unnamed.Projectile;
import unnamed.Vector3D2;

/**
 * The hangar behind the station's menus: LevelScene in mode 23, the player's ship among the
 * station's scenery, seen by a camera that the left and right keys turn around the ship.
 */
final class HudView {
    private final int mode;
    private LevelScene level;
    private Camera camera;
    private boolean loaded;
    private long last;
    private int angle = 1024;

    HudView(int mode) {
        this.mode = mode;
    }

    final boolean isLoaded() {
        return loaded;
    }

    /** One step of the loading, to be repeated until isLoaded. */
    final void load() {
        if (level == null)
            level = new LevelScene(mode);
        // loadLevel reports false while steps remain; return so the caller calls load again next
        // time.
        if (!level.loadLevel())
            return;
        camera = Camera.create(Game.screenWidth, Game.screenHeight, 700, 100, 31768);
        Game.sceneManager.setCamera(camera);
        Projectile ship = level.getUnits()[0];
        camera.setTarget(new Vector3D2(ship.startX, ship.startY, ship.startZ));
        // Starts the frame clock now, so the first update's dt counts from the end of loading.
        refresh();
        loaded = true;
    }

    /** Runs and draws the hangar for one frame; left and right turn the view. */
    final void update(int keys) {
        long now = System.currentTimeMillis();
        // Capped at 100 ms, so a long pause or a stall moves the scene and the view by one short
        // step only.
        int dt = (int) Math.min(now - last, 100);
        last = now;
        // Right raises the angle and left lowers it by the ms held, both together cancel; at 4096
        // units a turn, holding a key for about 4 s turns the view once round.
        angle += ((keys & 32) != 0 ? dt : 0) - ((keys & 4) != 0 ? dt : 0);
        // With sin and cos scaled so 4096 = 1.0, as Camera2.turn uses them, the camera circles
        // 3072 out and 600 up; the start angle 1024 is a quarter turn.
        camera.setOffset(MathUtil.sin(angle) * 3 / 4, 600, MathUtil.cos(angle) * 3 / 4);
        camera.setEnabled(true);
        level.update(dt);
        level.prepareFrame();
        level.render(dt);
    }

    /** Builds the hangar anew around the player's ship, after its type or paint changed. */
    final void open(int type, int skin) {
        // Dispose first so load builds a fresh LevelScene; the loop then blocks until every
        // loading step is done.
        dispose();
        while (!loaded)
            load();
    }

    /** Takes up the hangar's time again after another view was in front. */
    final void refresh() {
        last = System.currentTimeMillis();
    }

    final void dispose() {
        if (level != null)
            level.dispose();
        level = null;
        loaded = false;
    }
}
