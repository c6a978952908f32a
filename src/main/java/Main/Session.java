package Main;

import unnamed.Camera;
import unnamed.Game;
import unnamed.LevelScene;

/**
 * The level of the selected system in a given mode (2: the system as scenery, no player ship),
 * seen from a camera at its centre: the main menu's background.
 */
final class Session {
    private final LevelScene level;
    private boolean ready;

    Session(int mode) {
        level = new LevelScene(mode);
    }

    final boolean isReady() {
        return ready;
    }

    /** One step of loading the level; the last one puts the camera at the centre. */
    final void prepare() {
        // Called again until loadLevel reports done; the camera is made only on that last step.
        ready = level.loadLevel();
        if (ready) {
            Camera camera = Camera.create(Game.screenWidth, Game.screenHeight, 1000, 10, 31768);
            // A half turn about y: the camera looks down +z instead of -z.
            camera.rotateBy(0, 2048, 0);
            Game.sceneManager.setCamera(camera);
        }
    }

    /** Advances the scenery by dt milliseconds and draws it. */
    final void update(int dt) {
        level.update(dt);
        level.prepareFrame();
        level.render(dt);
    }

    final void release() {
        level.dispose();
    }
}
