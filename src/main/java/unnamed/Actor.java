package unnamed;

/**
 * Draws the shots of one weapon mount: a copy of the shot model at each shot in flight, and the
 * spark of its last hit. Each tick moves the shots on.
 */
public class Actor extends RenderNode implements Drawable {
    protected Body body;
    private RenderNode[] nodes;

    public Actor(Body body, RenderNode model) {
        this.body = body;
        nodes = new RenderNode[body.life.length];
        // One node per shot: the first is the model itself, the others copies.
        for (int i = 0; i < nodes.length; i++)
            nodes[i] = i == 0 ? model : (RenderNode) model.copy();
    }

    public void tick(long dt) {
        body.step(dt);
    }

    public final void draw() {
        for (int i = 0; i < nodes.length; i++) {
            // Only shots still in flight are drawn.
            if (body.life[i] > 0) {
                nodes[i].setPositionVector(body.shots[i]);
                Game.engine.render(nodes[i]);
            }
        }
        if (body.spark > 0)
            body.palette.draw();
    }

    public final SceneNode copy() {
        return null;
    }

    public final void setTexture(Event texture) {
    }

    public final void release() {
        // Node 0 is the model passed in, so it is released too.
        body.release();
        for (int i = 0; i < nodes.length; i++)
            nodes[i].release();
    }
}
