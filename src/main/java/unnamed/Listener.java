package unnamed;

/**
 * Told by the SceneController after each layer of a frame has been queued and drawn.
 */
public abstract class Listener {
    /**
     * Subclasses get no frame data; they read what they need themselves.
     */
    public abstract void onFrame();
}
