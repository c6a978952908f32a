package unnamed;

/**
 * One screen of the game. The switcher calls load() until isLoaded(), then once a frame
 * paint(keys) with the held-key mask and handleKey(key) for each key press; unload() frees it.
 */
public abstract class Screen {
    /**
     * Called repeatedly until isLoaded() returns true, so each call may do only a part.
     */
    public abstract void load();

    public abstract boolean isLoaded();

    public abstract void unload();

    public abstract void paint(int keys);

    public abstract void handleKey(int key);
}
