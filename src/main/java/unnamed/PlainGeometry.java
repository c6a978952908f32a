package unnamed;

/**
 * A geometry of ActorFactory's table with no model of its own (type -1, the sky): it takes its
 * place in the scene and draws nothing.
 */
public final class PlainGeometry extends RenderNode {
    /**
     * name is not kept; copy() passes null for it.
     */
    public PlainGeometry(int id, String name) {
        this.value = id;
    }

    public final void draw() {
    }

    public final SceneNode copy() {
        return new PlainGeometry(value, null);
    }

    public final void setTexture(Event texture) {
    }

    public final void release() {
    }
}
