package unnamed;

/**
 * A loaded texture set (TextureBank), as nodes take it in setTexture.
 */
public abstract class Event {
    public abstract void release();
}
