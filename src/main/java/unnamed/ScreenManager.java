package unnamed;

/**
 * The screen switcher. show() (and its other name enter()) only records the next screen; the
 * game loop calls update() between frames, which makes the switch while the loading thread draws.
 */
public final class ScreenManager {
    private final SplashScreen loader;
    private Screen current;
    private Screen next;

    public ScreenManager(SplashScreen loader) {
        this.loader = loader;
    }

    public final void show(Screen screen) {
        next = screen;
    }

    public final void enter(Screen screen) {
        show(screen);
    }

    public final Screen getCurrent() {
        return current;
    }

    public final Screen getScene() {
        return current;
    }

    /** Switches to the recorded screen, if any: frees the current one and loads the next. */
    public final void update() {
        if (next == null)
            return;
        Screen screen = next;
        // Next is cleared before loading, so a show() made by the new screen's load survives for
        // the next update.
        next = null;
        // The loading screen draws while the old screen is freed and the new one loads.
        loader.start(true);
        // On the first switch there is no current screen to free.
        if (current != null)
            current.unload();
        current = screen;
        // A screen that never reports loaded keeps the game here.
        while (!screen.isLoaded())
            screen.load();
        loader.stop();
    }
}
