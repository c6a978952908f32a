package Main;

import unnamed.Screen;
import unnamed.Game;
import unnamed.MaterialTable;
import unnamed.GameState2;

/**
 * Game mode that runs a timed play session. Input and key handling do nothing until load has
 * found the session ready.
 */
public final class PlayTimer extends Screen {
    private long currentTime;
    private long lastTime;
    private long frameDelta;
    private long totalTime;
    private boolean running;
    private Session session;
    private GameWorld menu;
    private boolean trackingEnabled = true;
    private static int seed = 0;

    /**
     * Releases and drops the session, so the next load picks a new seed and builds a new session.
     */
    public final void unload() {
        if (session != null)
            session.release();
        session = null;
        this.running = false;
        System.gc();
    }

    public final void load() {
        if (this.session == null) {
            // The seed is chosen only when no session exists, in the range 0 to 99, and the
            // material is built from it.
            seed = Game.random.nextInt(100);
            GameState2.setSelectedUnit(new MaterialTable().createMaterial(seed));
            this.session = new Session(2);
        }

        // load may need several calls. It prepares the session until it reports ready, and only
        // then resets the clock and begins running.
        if (!this.session.isReady()) {
            this.session.prepare();
        } else {
            GameState2.setElapsedTime(0L);

            menu = new GameWorld();
            menu.start(0);

            //request garbage collection
            System.gc();

            //reset timer
            currentTime = System.currentTimeMillis();
            // Setting lastTime here makes the first frame delta cover only the time since start.
            lastTime = System.currentTimeMillis();
            running = true;
            trackingEnabled = true;
        }
    }
  
    public final boolean isLoaded() {
        return running;
    }

    public final void paint(int input)
    {
        if (!running)
            return;

        currentTime = System.currentTimeMillis();
        // The delta is wall-clock milliseconds since the previous call. It is added to totalTime
        // and cast to int for the menu.
        frameDelta = currentTime - lastTime;
        lastTime = currentTime;
        totalTime += frameDelta;
        this.session.update((int) frameDelta);

        if (trackingEnabled)
        {
            menu.update(input,(int)frameDelta);
            menu.refresh();
        }
    }
  
    public final void handleKey(int key) {
        if(!running)
            return;
        if (trackingEnabled) {
            // Keys the menu rejects are dropped before any action is dispatched.
            if (!menu.acceptsKey(key)) {
                return;
            }
            //forward the key to the matching game world action
            if (key == 4)
                menu.onLeft();
            if (key == 32)
                menu.onRight();
            if (key == 2)
                menu.onUp((int)frameDelta);
            if (key == 64)
                menu.onDown((int)frameDelta);
            if(key == 256)
                menu.onFire();
            // Both soft key codes trigger the same action.
            if(key == 262144)
                menu.onSoftKey();
            if(key == 16384)
                menu.onSoftKey();
            if(key == 8192)
                menu.onExtraKey();
        }
    }
}
