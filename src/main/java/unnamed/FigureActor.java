/*
 * Wraps a MascotCapsule figure loaded from a base path's .mbac model and optional .mtra action
 * table, and animates and draws it. update or render builds an eye-space transform from the camera
 * and queues the actor on the controller's timer list for its layer. draw runs later from that
 * queue and loads the transform and the current posture, then renders through the camera's layout.
 * tick turns elapsed time into the current frame using the delay, frame duration, frame range and
 * loop mode. The light, effect, scratch matrix and AffineTrans are static and shared by all
 * instances.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

public final class FigureActor extends RenderNode {

    /**
     * Specular texture, loaded by the first constructor that finds effect null; the shared effect
     * is built on it.
     */
    public static Texture texture;
    public static Light light;
    public static Effect3D effect;
    /**
     * When non-null, draw renders with this effect instead of the shared one.
     */
    public Effect3D effectOverride = null;
    /**
     * Scratch objects that draw refills on every call; the buffer is sized for the 12 values
     * AffineTrans.set reads.
     */
    private static AffineTrans affineTrans;
    private static int[] matrixBuffer;
    private Figure figure;
    private ActionTable actionTable;
    /**
     * Whole frames of the table's first action; startFrame and endFrame bound the played range,
     * both inclusive, since tick only wraps once the frame passes endFrame.
     */
    private int frameCount;
    private int startFrame;
    private int endFrame;
    private int currentFrame;
    /**
     * Time the current run counts from; -1 means the next tick sets it to that tick's time plus
     * the delay.
     */
    private long startTime;
    private boolean playing;
    /**
     * 2 loops, 3 is drawn backwards, and tick stops any other mode at the range end.
     */
    private byte loopMode;
    private FigureLayout layout;
    /** The type from ActorFactory's table; kept, not read. */
    private int tag;
    /** Milliseconds a frame; setFrameDuration sets it. */
    private int frameDuration = 1;
    /** The texture setTexture was given; copies draw with it too. */
    private Event skin;
    /** The model's shift in its own space, as a transform; null for none. */
    private Camera2 offset;
    /** Milliseconds the animation waits after each start. */
    private int delay;

    static {
        // Directional light shared by every figure; the effect built in the constructor refers to
        // it.
        light = new Light(new Vector3D(1134, 3929, 0), 4096, 1700);
        effect = null;
        affineTrans = new AffineTrans();
        matrixBuffer = new int[12];
        new Camera2();
        new Camera2();
    }

    /**
     * Builds the model from s plus .mbac and its animation from s plus .mtra, and neither failed
     * load throws out of here. A missing model leaves figure null, and a missing table leaves the
     * actor not playing with frameCount 0. If the specular texture fails to load, effect stays
     * null and the next constructor tries again.
     */
    public FigureActor(int value, String s, int tag) {
        if (FigureActor.effect == null) {
            try {
                FigureActor.texture = new Texture("/data/textures/spec.bmp", false);
                FigureActor.effect = new Effect3D(FigureActor.light, 0, true, FigureActor.texture);
            } catch (IOException obj) {
                obj.printStackTrace();
            }
        }
        this.value = value;
        this.tag = tag;
        try {
            this.figure = new Figure(String.valueOf(s) + ".mbac");
        } catch (Exception ex) {
            this.figure = null;
        }
        try {
            this.actionTable = new ActionTable(String.valueOf(s) + ".mtra");
            this.playing = true;
            this.loopMode = 2;
            // The count is in 16.16 fixed point, matching the shift in draw: 0x3C0000 becomes 60.
            // The default plays every frame in a loop.
            this.frameCount = this.actionTable.getNumFrames(0) >> 16;
            this.currentFrame = 0;
            this.startFrame = 0;
            this.endFrame = this.frameCount;
            this.startTime = -1L;
        } catch (Exception ex2) {
            this.actionTable = null;
            this.playing = false;
        }
        this.layout = null;
    }

    /**
     * Replaces the animation with the same defaults as the constructor; on failure actionTable is
     * null, so draw renders the figure without setting a posture.
     */
    public final void loadActionTable(final String path) {
        try {
            this.actionTable = new ActionTable(path);
            this.playing = true;
            this.loopMode = 2;
            this.frameCount = this.actionTable.getNumFrames(0) >> 16;
            this.currentFrame = 0;
            this.startFrame = 0;
            this.endFrame = this.frameCount;
            this.startTime = -1L;
        } catch (Exception ex) {
            this.actionTable = null;
            this.playing = false;
        }
    }

    /**
     * The copy shares this actor's Figure and ActionTable objects rather than loading new ones.
     * Its current frame, delay, offset and effect override start at their defaults, and layout
     * stays null until update or render runs for it.
     */
    private FigureActor(final FigureActor other) {
        this.tag = other.tag;
        this.figure = other.figure;
        this.actionTable = other.actionTable;
        this.layer = other.layer;
        this.visible = other.visible;
        this.layout = null;
        this.playing = other.playing;
        this.loopMode = other.loopMode;
        this.frameCount = other.frameCount;
        this.startFrame = other.startFrame;
        this.endFrame = other.endFrame;
        this.startTime = other.startTime;
        this.frameDuration = other.frameDuration;
        this.skin = other.skin;
        this.value = other.value;
    }

    public final SceneNode copy() {
        return new FigureActor(this);
    }

    public final void update(final Camera camera, final SceneController sceneController) {
        // When hidden, or when classify on the attributes returns 0, nothing is queued, so draw
        // does not run for this actor.
        if (!this.visible || camera.classify(this.attributes) == 0) {
            return;
        }
        // Eye-space transform is the camera's inverse times world; it is stored for draw, which
        // runs later from the timer queue.
        this.transform = camera.worldTransform.invertInto(this.transform);
        this.transform.multiply(this.worldTransform);
        sceneController.attachToTimer(this.layer, this);
        // The camera must be a FigureHost; draw renders through this layout.
        this.layout = ((FigureHost) camera).getLayout();
    }

    /**
     * Same as update but without the classify test, so a visible actor is queued every time.
     */
    public final void render(final Camera camera, final SceneController sceneController) {
        if (!this.visible) {
            return;
        }
        this.transform = camera.worldTransform.invertInto(this.transform);
        this.transform.multiply(this.worldTransform);
        sceneController.attachToTimer(this.layer, this);
        this.layout = ((FigureHost) camera).getLayout();
    }

    public final void draw() {
        if (this.offset != null) {
            // The offset moves the model in its own space, before its world and view transforms.
            this.transform.multiply(this.offset);
        }
        // The shared buffer and AffineTrans carry the matrix into the layout, so each draw
        // overwrites the values the previous actor left there.
        this.transform.writeTo(FigureActor.matrixBuffer);
        FigureActor.affineTrans.set(FigureActor.matrixBuffer);
        this.layout.setAffineTrans(FigureActor.affineTrans);
        if (this.actionTable != null) {
            // loop mode 3 plays the frame range backwards
            if (this.loopMode == 3) {
                // The shift turns the whole frame into 16.16 fixed point; with endFrame 60,
                // currentFrame 10 shows frame 50.
                this.figure.setPosture(this.actionTable, 0, this.endFrame - this.currentFrame << 16);
            } else {
                this.figure.setPosture(this.actionTable, 0, this.currentFrame << 16);
            }
        }
        Renderer.graphics3D.renderFigure(this.figure, 0, 0, this.layout, (this.effectOverride == null) ? FigureActor.effect : this.effectOverride);
    }

    /**
     * time shares one unit with delay and frameDuration. Example: startFrame 0, frameDuration 30,
     * startTime 1000 and time 1095 give frame 3.
     */
    public final void tick(final long time) {
        if (!this.playing) {
            return;
        }
        if (this.startTime == -1L) {
            this.startTime = time + this.delay;
        }
        if (time < this.startTime) {
            // Until the delay has passed, the first frame of the range is held.
            this.currentFrame = this.startFrame;
            return;
        }
        this.currentFrame = this.startFrame + (int) ((time - this.startTime) / this.frameDuration);
        if (this.currentFrame > this.endFrame) {
            // loop mode 2 restarts from the first frame of the range
            if (this.loopMode == 2) {
                this.currentFrame = this.startFrame;
                // currentFrame equals startFrame here, so startTime becomes time; the delay is
                // added only when startTime is -1, not on each wrap.
                this.startTime = time - (this.currentFrame - this.startFrame) * this.frameDuration;
            } else {
                // Any mode other than 2 holds on the last frame and stops, which is what
                // getCurrentFrame callers watch for.
                this.playing = false;
                this.currentFrame = this.endFrame;
                this.startTime = -1L;
            }
        }
    }

    public final void setFrameDuration(final int duration) {
        // Zero or negative durations become 1, which keeps the division in tick defined.
        this.frameDuration = ((duration <= 0) ? 1 : duration);
    }

    public final int getCurrentFrame() {
        return this.currentFrame;
    }

    public final void setFrameRange(final int startFrame, final int endFrame) {
        // Out-of-range bounds fall back to the full range: with frameCount 60, setFrameRange(21,
        // 79) keeps 21 and turns 79 into 60.
        this.startFrame = ((startFrame >= 0 && startFrame <= this.frameCount) ? startFrame : 0);
        this.endFrame = ((endFrame >= 0 && endFrame <= this.frameCount) ? endFrame : this.frameCount);
        // The current frame is clamped into the stored range.
        this.currentFrame = ((this.currentFrame < this.startFrame) ? this.startFrame : ((this.currentFrame > this.endFrame) ? this.endFrame : this.currentFrame));
        // Timing restarts from the new range start on the next tick.
        this.startTime = -1L;
    }

    public final void setLoopMode(final byte loopMode) {
        this.loopMode = loopMode;
        this.startTime = -1L;
        // Setting a mode restarts playback; with no frames loaded, frameCount is 0 and the actor
        // stays stopped.
        this.playing = (this.frameCount > 0);
    }

    public final void start() {
        // Restarts from the range start under the current mode.
        this.setLoopMode(this.loopMode);
    }

    public final void stop() {
        this.playing = false;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final void setTexture(final Event event) {
        // event must be a TextureBank; its first texture goes on the figure, which any copy
        // shares.
        this.figure.setTexture(((TextureBank) event).textures[0]);
        this.skin = event;
    }

    public final Event getTexture() {
        return this.skin;
    }

    public final void setOffset(final int x, final int y, final int z) {
        // Each call builds a new transform, replacing any earlier offset.
        this.offset = new Camera2();
        this.offset.setTranslation(x, y, z);
    }

    public final void setDelay(final int delay) {
        this.delay = delay;
    }

    public final void release() {
        // Disposes and drops the figure; copies made earlier hold the same Figure object.
        if (this.figure != null) {
            this.figure.dispose();
        }
        this.figure = null;
    }

}
