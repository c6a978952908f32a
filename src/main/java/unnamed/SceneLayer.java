/*
 * Wraps a SceneRenderer as a render node that neither ticks nor draws until applyPosition has
 * placed it. Texture changes are ignored.
 */
package unnamed;

public final class SceneLayer extends RenderNode {

    private SceneRenderer renderer;
    /**
     * True from construction until the first applyPosition. Nothing in the class sets it back.
     */
    private boolean suspended;
    private boolean hasExtra;

    /**
     * Builds the renderer with a fixed 256 and byte 2 and puts its node on layer 2. hasExtra holds
     * only when count exceeds 1.
     */
    private SceneLayer(Event event, int u1, int v1, int u2,
                       int v2, int count, int life, int spread, int distance, byte blend) {
        this.renderer = new SceneRenderer(count, event, 256, u1,
                v1, u2, v2, distance, life, spread, (byte) 2);
        this.renderer.sceneNode.setLayer(2);
        this.suspended = true;
        this.hasExtra = count > 1;
    }

    // The arguments are ignored; the layer always uses the fixed settings below.
    public SceneLayer(Event event, int u1, int v1, int u2, int v2,
                      int count, int life, int spread, int distance) {
        this(event, 33, 225, 63, 255, 10, 700, 100, 500, (byte) 2);
    }

    /**
     * Moves the node without flushing the renderer or ending suspension.
     */
    public final void setPosition(int x, int y, int z) {
        this.renderer.sceneNode.setPosition(x, y, z);
    }

    /**
     * Places the node and flushes the renderer. From then on tick and draw take effect.
     */
    public final void applyPosition(Vector3D2 position) {
        this.renderer.sceneNode.setPosition(position.x, position.y, position.z);
        this.renderer.flush();
        this.suspended = false;
    }

    public final void tick(long dt) {
        if (!this.suspended) {
            // The long dt is narrowed to int for the renderer.
            this.renderer.tick((int) dt);
        }
    }

    public final void draw() {
        if (!this.suspended) {
            Game.engine.render(this.renderer.sceneNode);
        }
    }

    public final SceneNode copy() {
        return null;
    }

    public final void setTexture(Event event) {
    }

    /**
     * Releases the renderer's node when there is one, and leaves the reference null.
     */
    public final void release() {
        SceneRenderer current;
        if ((current = this.renderer).sceneNode != null) {
            current.sceneNode.release();
        }
        current.sceneNode = null;
    }
}
