package unnamed;

/**
 * Abstract base class for renderable scene nodes.
 * Provides common functionality for visual representation in the scene graph,
 * including mesh creation, sprite management, texture handling, and layer rendering.
 */
public abstract class RenderNode extends Animation {
    protected int layer;
    protected Camera2 transform = new Camera2();

    public RenderNode() {
        this.layer = 0;
    }

    /**
     * Sets the rendering layer for this node.
     * @param layer the layer (timer) index used for rendering
     */
    public final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Updates the transform and attaches this node to its layer if it is visible
     * and passes the camera's visibility check.
     * @param cam the camera for culling and transform calculation
     * @param controller the controller that queues the node for drawing
     */
    public void update(Camera cam, SceneController controller) {
        // Nodes that fail the camera visibility check are skipped for this frame; render makes no
        // such check.
        if (this.visible && cam.classify(this.attributes) != 0) {
            // The camera's inverse transform is combined with this node's world transform, and the
            // result replaces the stored transform.
            this.transform = cam.worldTransform.invertInto(this.transform);
            this.transform.multiply(this.worldTransform);
            controller.attachToTimer(this.layer, this);
        }

    }

    /**
     * Updates the transform and attaches this node to its layer if it is visible.
     * @param cam the camera for transform calculation
     * @param controller the controller that queues the node for drawing
     */
    public void render(Camera cam, SceneController controller) {
        if (this.visible) {
            this.transform = cam.worldTransform.invertInto(this.transform);
            this.transform.multiply(this.worldTransform);
            controller.attachToTimer(this.layer, this);
        }
    }

    /**
     * Renders the visual representation of this node.
     */
    public abstract void draw();

    /**
     * Creates a deep copy of this render node.
     * @return a new copy of this node
     */
    public abstract SceneNode copy();

    /**
     * Creates a textured mesh polygon.
     * @param x1 first vertex uv x
     * @param y1 first vertex uv y
     * @param x2 second vertex uv x
     * @param y2 second vertex uv y
     * @param size the size of each sprite
     * @param count the number of primitives
     * @param blend the blend mode selector (0 to 3)
     * @return the created mesh node
     */
    public static RenderNode createMesh(int x1, int y1, int x2, int y2, int size, int count, byte blend) {
        // size is each sprite's size, and count the primitive count, which fixes the size of
        // the triangle array.
        return new TexturedPolygon(x1, y1, x2, y2, size, count, blend);
    }

    /**
     * Creates a sprite.
     * @param a1 not used
     * @param index the value passed to the sprite
     * @param a2 not used
     * @return the created sprite node
     */
    public static RenderNode createSprite(int a1, int index, byte a2) {
        // Only index is used; the other arguments are ignored and the blend selector is fixed at
        // 2.
        return new Mesh(0, index, (byte) 2);
    }

    /**
     * Sets the texture for this render node.
     * @param texture the texture to apply
     */
    public abstract void setTexture(Event texture);

    /**
     * Gets the texture this node draws with. Default none.
     * @return the texture last set, or null
     */
    public Event getTexture() {
        return null;
    }

    /**
     * Shifts the model in its own space before it is placed, e.g. to centre it. Default does nothing.
     */
    public void setOffset(int x, int y, int z) {}

    /**
     * Sets the milliseconds the animation waits after each start. Default does nothing.
     * @param delay the delay
     */
    public void setDelay(int delay) {}

    /**
     * Releases resources used by this node.
     */
    public abstract void release();

    /**
     * Processes a time step.
     * Default implementation does nothing; override for custom timing logic.
     * @param dt the elapsed time
     */
    public void tick(long dt) {}
}
