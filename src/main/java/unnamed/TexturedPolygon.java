/*
 * Draws a batch of textured primitives with micro3d's renderPrimitives. The constructor builds a
 * single 8-int data block (zorder twice, then u1, v1, u2, v2) and a triangles array of 3 ints per
 * primitive. update computes the camera-relative transform, queues the node on its layer's timer
 * and caches the camera's FigureLayout; draw runs later, loads that transform into the layout and
 * renders. The first getVertexColors call switches to per-primitive colors by expanding the data
 * block to one per primitive.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedPolygon extends RenderNode {
    private int blendMode;
    private int[] primitiveData;
    private int[] vertexColors;
    private int primitiveCount;
    private int[] triangles;
    private Texture texture;
    private FigureLayout layout;
    /**
     * Shared by all instances: the first constructor creates it with one element, and every draw
     * passes it in both buffer positions.
     */
    private static int[] sortBuffer;
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans affine = new AffineTrans();
    /**
     * Shared scratch space that each draw overwrites with the 12 matrix values handed to
     * AffineTrans.set.
     */
    private static int[] matrixBuffer = new int[12];

    public TexturedPolygon(int u1, int v1, int u2, int v2, int zorder, int primitiveCount, byte bm) {
        this.primitiveData = new int[8];
        this.primitiveData[1] = zorder;
        this.primitiveData[0] = zorder;
        this.primitiveData[2] = 0;
        this.primitiveData[3] = u1;
        this.primitiveData[4] = v1;
        this.primitiveData[5] = u2;
        this.primitiveData[6] = v2;
        this.primitiveData[7] = 0;
        this.primitiveCount = primitiveCount;
        this.triangles = new int[primitiveCount * 3];
        if (sortBuffer == null) {
            sortBuffer = new int[1];
        }
        this.layout = null;
        // For example, zorder 10 gives scale 20.
        this.scale = zorder << 1;
        this.vertexColors = null;

        // Selector 0 to 3 maps to 0, 16, 64 or 96, which draw ORs into the command; any other
        // value leaves blendMode at its default 0.
        switch(bm) {
            case 0:
                this.blendMode = 0;
                return;
            case 1:
                this.blendMode = 16;
                return;
            case 2:
                this.blendMode = 64;
                return;
            case 3:
                this.blendMode = 96;
            default:
        }
    }

    private TexturedPolygon(TexturedPolygon tp) {
        // The copy shares the primitiveData array and texture with the source, while triangles and
        // vertexColors are duplicated.
        this.primitiveData = tp.primitiveData;
        this.texture = tp.texture;
        this.blendMode = tp.blendMode;
        this.layer = tp.layer;
        this.primitiveCount = tp.primitiveCount;
        this.triangles = new int[this.primitiveCount * 3];
        System.arraycopy(tp.triangles, 0, this.triangles, 0, this.triangles.length);
        // Stays null until the copy's own update runs, so the copy cannot be drawn before then.
        this.layout = null;
        this.scale = tp.scale;
        this.visible = tp.visible;
        if (tp.vertexColors != null) {
            this.vertexColors = new int[this.primitiveCount];
            System.arraycopy(tp.vertexColors, 0, this.vertexColors, 0, this.vertexColors.length);
        }
    }

    public final SceneNode copy() {
        return new TexturedPolygon(this);
    }

    public final void release() {
        this.triangles = null;
        this.primitiveData = null;
        this.texture = null;
    }

    /**
     * Unlike RenderNode.update, this skips the camera's classify check, and the camera must be a
     * FigureHost to supply the layout.
     */
    public final void update(Camera cam, SceneController st) {
        if (this.visible) {
            this.transform = cam.worldTransform.invertInto(this.transform);
            this.transform.multiply(this.worldTransform);
            st.attachToTimer(this.layer, this);
            this.layout = ((FigureHost) cam).getLayout();
        }
    }

    public final void render(Camera cam, SceneController st) {
        this.update(cam, st);
    }

    /**
     * Needs a prior update, since layout starts out null.
     */
    public final void draw() {
        this.transform.fillMatrix(matrixBuffer);
        affine.set(matrixBuffer);
        this.layout.setAffineTrans(affine);
        int i;
        int index;
        // The two calls differ only in the flag added to the command: 4096 here, where all
        // primitives share one block, and 8192 for per-primitive blocks.
        if (this.vertexColors == null) {
            Renderer.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, effect, 83886080 | this.blendMode | 4096, this.primitiveCount, this.triangles, sortBuffer, this.primitiveData, sortBuffer);
        } else {
            i = 0;

            // copy each primitive's color into its 8-int data block
            for(index = 0; i < this.primitiveCount; index += 8) {
                // Primitive i writes its color into indices 8i and 8i+1; for example, i = 2 fills
                // 16 and 17.
                this.primitiveData[index] = this.primitiveData[index + 1] = this.vertexColors[i];
                ++i;
            }

            Renderer.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, effect, 83886080 | this.blendMode | 8192, this.primitiveCount, this.triangles, sortBuffer, this.primitiveData, sortBuffer);
        }
    }

    public final void setTexture(Event t) {
        // Only the bank's first texture is used; t must be a TextureBank.
        this.texture = ((TextureBank) t).textures[0];
    }

    /**
     * Returns the live array, which callers fill in place.
     */
    public final int[] getTriangles() {
        return this.triangles;
    }

    /**
     * The first call fills every color with primitiveData[0]. Later calls return the same array,
     * so edits to it show up on the next draw.
     */
    public final int[] getVertexColors() {
        if (this.vertexColors == null) {
            this.vertexColors = new int[this.primitiveCount];

            for(int i = 0; i < this.vertexColors.length; ++i) {
                this.vertexColors[i] = this.primitiveData[0];
            }

            // expand the shared data block into one block per primitive
            int[] expanded = new int[8 * this.primitiveCount];

            for(int i = 0; i < expanded.length; i += 8) {
                expanded[i + 1] = this.primitiveData[0];
                expanded[i] = this.primitiveData[0];
                expanded[i + 2] = 0;
                expanded[i + 3] = this.primitiveData[3];
                expanded[i + 4] = this.primitiveData[4];
                expanded[i + 5] = this.primitiveData[5];
                expanded[i + 6] = this.primitiveData[6];
                expanded[i + 7] = 0;
            }

            // The new array replaces the one that copies may have shared, so those copies keep the
            // old single block.
            this.primitiveData = expanded;
        }

        return this.vertexColors;
    }
}
