/*
 * Runs a three-phase animation on its shape: an enabled actor loops frames 1 to 20 with one
 * collision sphere at its start point, initialize plays frames 21 to 79 once, and step switches to
 * a loop of 38 to 60 when the shape reports frame 79.
 */
package unnamed;

public final class TimedActor extends SceneObject {

    private boolean initialized;

    public TimedActor(final int kind, final RenderNode renderNode, final int posX, final int posY, final int posZ, final boolean enabled) {
        super(15, renderNode, posX, posY, posZ);
        this.setEnabled(enabled);
        if (enabled) {
            (this.subParts = new OffsetTransform[1])[0] = new CollisionSphere(posX, posY, posZ, 0, 0, 0, 15000);
            this.shape.setFrameDuration(100);
            this.shape.setFrameRange(1, 20);
            this.shape.setLoopMode((byte)2);
        }
        this.initialized = false;
    }

    public final void initialize() {
        // Runs only once; later calls do nothing.
        if (!this.initialized) {
            this.shape.setFrameDuration(50);
            this.shape.setFrameRange(21, 79);
            this.shape.setLoopMode((byte)1);
            this.initialized = true;
        }
    }

    public final void onMove(final int posX, final int posY, final int posZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.shape.setPosition(posX, posY, posZ);
    }

    @Override
    public final void step(final long elapsed) {
        // after the one-shot range ends on frame 79, switch to looping frames 38-60
        if (this.shape.getCurrentFrame() == 79) {
            // Frame 79 is the last one of the range initialize sets, so this fires as that run
            // ends.
            this.shape.setFrameDuration(100);
            this.shape.setFrameRange(38, 60);
            this.shape.setLoopMode((byte)2);
        }
        super.step(elapsed);
    }
}
