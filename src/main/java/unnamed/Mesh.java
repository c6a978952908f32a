/*
 * Holds a batch of textured primitives and draws them through the MascotCapsule Graphics3D
 * renderPrimitives call. update must run before draw. update builds the view transform from the
 * camera and this node's world transform, registers the node with the controller under its layer,
 * and takes the camera's FigureLayout. draw copies that transform into shared static scratch
 * objects and hands the geometry, texture and flags to the renderer.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Mesh extends RenderNode {

    private FigureLayout layout;
    /**
     * These statics are shared by every Mesh; draw overwrites matrix and transform2 on each call,
     * so their contents hold only for the duration of one draw.
     */
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans transform2 = new AffineTrans();
    private static int[] matrix = new int[12];
    private Texture texture;
    private int[] indices; // 12 ints per primitive (4 vertices of x, y, z)
    private int[] uvs; // 8 ints per primitive (4 texture coordinates of u, v)
    /**
     * Passed in both the normals and the colors argument slots of renderPrimitives.
     */
    private static int[] scratch = new int[1];
    private int vertexCount;
    private int renderFlags; // OR'd into the renderPrimitives flags

    /**
     * vertexCount is passed to renderPrimitives as the primitive count, which is why the arrays
     * get 12 and 8 ints per unit.
     */
    public Mesh(int value, int vertexCount, byte type) {
        this.value = value;
        this.vertexCount = vertexCount;
        this.indices = new int[vertexCount * 12];
        this.uvs = new int[vertexCount * 8];
        // Types 0 and 1 add no flags, and any type outside 0 to 3 keeps the field's default of 0.
        switch (type) {
        case 0:
            renderFlags = 0x0;
            break;
        case 1:
            renderFlags = 0x0;
            break;
        case 2:
            renderFlags = 0x40;
            break;
        case 3:
            renderFlags = 0x60;
            break;
        }
    }

    /**
     * Geometry arrays are duplicated, but the texture is shared. The layout is not copied; the
     * copy gets it from its own update.
     */
    private Mesh(Mesh other) {
        this.value = other.value;
        this.vertexCount = other.vertexCount;
        this.indices = new int[12 * this.vertexCount];
        this.uvs = new int[8 * this.vertexCount];
        System.arraycopy(other.indices, 0, this.indices, 0, other.indices.length);
        System.arraycopy(other.uvs, 0, this.uvs, 0, other.uvs.length);
        this.texture = other.texture;
        this.layer = other.layer;
        this.renderFlags = other.renderFlags;
        this.scale = other.scale;
        this.visible = other.visible;
        this.worldTransform.set(other.worldTransform);
    }

    public final SceneNode copy() {
        return new Mesh(this);
    }

    public final void release() {
    }

    public final void update(Camera camera, SceneController controller) {
        // An invisible node gets no new transform or layout and is not attached to the controller.
        if (!this.visible) return;

        // The camera's inverse transform is applied first and then the world transform. update must run
        // before draw so that transform and layout are current.
        this.transform = camera.worldTransform.invertInto(this.transform);

        this.transform.multiplyBy(this.worldTransform);
        controller.attachToTimer(this.layer, this);
        // The camera must be a FigureHost, and its layout stays null until setProjection has run
        // on it.
        this.layout = ((FigureHost) camera).getLayout();
    }

    /**
     * Only prepares the node; the pixels are produced later by draw.
     */
    public final void render(Camera v, SceneController sc) {
        this.update(v, sc);
    }

    public final void draw() {
        // The layout accepts only an AffineTrans, so the transform goes through the int matrix
        // into the shared transform2.
        transform.setMatrix(matrix);
        transform2.set(matrix);
        layout.setAffineTrans(transform2);

        Renderer.graphics3D.renderPrimitives(texture, 0, 0, layout, effect,
                0x4003000 | this.renderFlags, this.vertexCount, this.indices, scratch, this.uvs, scratch);
    }

    /**
     * The event must be a TextureBank; only its first texture is used.
     */
    public final void setTexture(Event event) {
        this.texture = ((TextureBank) event).textures[0];
    }

    /**
     * Adopts the given arrays without copying and leaves vertexCount as it was.
     */
    public final void setGeometry(int[] vertexIndices, int[] uvs) {
        this.indices = vertexIndices;
        this.uvs = uvs;
        this.scale = 0;

        // Treats indices as x, y, z triples and keeps the largest squared length, so scale ends up
        // as the bounding radius; a vertex at (3, 4, 0) gives 25, which becomes 5.
        for (int i = 0; i < this.indices.length; i += 3) {
            int len = this.indices[i] * this.indices[i]
                    + this.indices[i + 1] * this.indices[i + 1]
                    + this.indices[i + 2] * this.indices[i + 2];
            if (this.scale < len) this.scale = len;
        }

        this.scale = MathUtil.sqrt((long) this.scale);
    }
}
