/*
 * Draws a strip of textured quads linking a projectile's model to a point on the level world, and
 * pulls the projectile along that gap. update takes the projectile from path.owner when it has
 * ammo and holds it as the active track. On later calls it rebuilds the strip from the current gap
 * and moves the projectile model toward the world point by a step proportional to delta. Once the
 * gap is 400 or less, it fires the projectile and clears path.owner and path.track. The link is
 * also dropped without firing when the projectile's model disappears.
 */
package unnamed;

public final class TireTrack {
    /**
     * Three identical texture rectangles, one row per style; style must be 0 to 2.
     */
    private static int[][] segmentTable = {{16, 13, 47, 19}, {16, 13, 47, 19}, {16, 13, 47, 19}};
    private int halfWidth = 100;
    /**
     * Ten quads of four x,y,z vertices each, 120 ints in all, in world coordinates.
     */
    private int[] worldVertices;
    /**
     * Eight texture values per quad for ten quads.
     */
    private int[] indices;
    private RenderNode mesh;
    private boolean effectStarted;
    private int[] localVertices;
    private boolean attached = false;
    /**
     * The projectile currently drawn and pulled; null while idle.
     */
    private Projectile activeTrack;
    private Vector3D2 tangent = new Vector3D2();
    private Vector3D2 normal = new Vector3D2();
    private Vector3D2 origin = new Vector3D2();
    private Vector3D2 scratch;

    public TireTrack(ActorGroup group, int style) {
        this.effectStarted = false;
        this.activeTrack = null;
        this.scratch = new Vector3D2();

        this.mesh = RenderNode.createSprite(0, 10, (byte) 2);
        this.mesh.setTexture(ActorFactory.getTexture(0));
        this.mesh.setLayer(2);

        this.worldVertices = new int[120];
        this.localVertices = new int[120];
        this.indices = new int[80];

        // Each quad gets the corner pairs (t0,t1), (t2,t1), (t2,t3), (t0,t3) of the style's row,
        // which is (16,13), (47,13), (47,19), (16,19).
        for (int index = 0; index < this.indices.length; index += 8) {
            this.indices[index + 0] = segmentTable[style][0];
            this.indices[index + 1] = segmentTable[style][1];
            this.indices[index + 2] = segmentTable[style][2];
            this.indices[index + 3] = segmentTable[style][1];
            this.indices[index + 4] = segmentTable[style][2];
            this.indices[index + 5] = segmentTable[style][3];
            this.indices[index + 6] = segmentTable[style][0];
            this.indices[index + 7] = segmentTable[style][3];
        }
    }

    public final void release() {
        // The mesh is removed only while a projectile is attached.
        if (this.attached) {
            Game.sceneGraph.remove(this.mesh);
        }
    }

    public final void update(long delta, Path path, LevelScene levelScene, Notifier notifier) {
        Projectile projectile = path.owner;
        int segment;
        // Does nothing while idle when path has no owner.
        if (this.activeTrack != null || projectile != null) {
            if (this.activeTrack == null) {
                // Attaches only if the projectile has ammo; the strip is first drawn on the next
                // call.
                if (projectile.hasAmmo()) {
                    if (projectile.nextModel == null) {
                        projectile.loadModel(0);
                    }
                    this.tangent = projectile.nextModel.transformPoint(this.tangent);
                    this.tangent.subtract(levelScene.getWorld().getTrackPosition());
                    // A cooling or firing projectile is first switched with applyStage(false).
                    if (projectile.isCooling() || projectile.isFiring()) {
                        projectile.applyStage(false);
                    }
                    this.activeTrack = projectile;
                    this.attached = true;
                    return;
                }
                return;
            } else if (this.activeTrack.nextModel == null) {
                this.attached = false;
                this.activeTrack = null;
                path.owner = null;
                path.track = null;
                this.effectStarted = false;
                return;
            } else {
                this.normal = this.activeTrack.nextModel.transformRotation(this.normal);
                this.origin = levelScene.getWorld().model.transformRotation(this.origin);
                // tangent is the gap from the world point to the projectile point; scratch keeps a
                // copy to be cut into tenths.
                this.tangent = this.normal.differenceInto(this.origin, this.tangent);
                this.scratch.copyFrom(this.tangent);

                this.normal = levelScene.getWorld().model.transformInverse(this.normal);
                // scale takes a 12-bit fixed factor, so 1024 quarters the inverse-transformed
                // vector before it shifts the strip's origin.
                this.normal.scale(1024);
                this.origin.add(this.normal);

                // one tenth of the distance per quad
                this.scratch.x /= 10;
                this.scratch.y /= 10;
                this.scratch.z /= 10;

                // first half: quads widened along x
                for (int v = 0; v < this.worldVertices.length >> 1; v += 12) {
                    // v steps 12 ints per quad, so v of 0 to 48 gives segments 0 to 4, and each
                    // quad spans from segment to segment+1 tenths of the gap.
                    segment = v / 12;

                    // With origin x 1000, scratch x 50 and halfWidth 100, segment 2 gives corner x
                    // values of 1200, 1000, 1050 and 1250 in that order.
                    this.worldVertices[v + 0] = this.origin.x + segment * this.scratch.x + this.halfWidth;
                    this.worldVertices[v + 1] = this.origin.y + segment * this.scratch.y;
                    this.worldVertices[v + 2] = this.origin.z + segment * this.scratch.z;
                    this.worldVertices[v + 3] = this.origin.x + segment * this.scratch.x - this.halfWidth;
                    this.worldVertices[v + 4] = this.origin.y + segment * this.scratch.y;
                    this.worldVertices[v + 5] = this.origin.z + segment * this.scratch.z;
                    this.worldVertices[v + 6] = this.origin.x + (segment + 1) * this.scratch.x - this.halfWidth;
                    this.worldVertices[v + 7] = this.origin.y + (segment + 1) * this.scratch.y;
                    this.worldVertices[v + 8] = this.origin.z + (segment + 1) * this.scratch.z;
                    this.worldVertices[v + 9] = this.origin.x + (segment + 1) * this.scratch.x + this.halfWidth;
                    this.worldVertices[v + 10] = this.origin.y + (segment + 1) * this.scratch.y;
                    this.worldVertices[v + 11] = this.origin.z + (segment + 1) * this.scratch.z;
                }

                // second half: quads widened along y and z
                for (int v = this.worldVertices.length >> 1; v < this.worldVertices.length; v += 12) {
                    // Segments restart at 0 here, so both halves cover the same five tenths of the
                    // gap from the origin, crossing each other.
                    segment = (v - (this.worldVertices.length >> 1)) / 12;

                    this.worldVertices[v + 0] = this.origin.x + segment * this.scratch.x;
                    this.worldVertices[v + 1] = this.origin.y + segment * this.scratch.y + this.halfWidth;
                    this.worldVertices[v + 2] = this.origin.z + segment * this.scratch.z + this.halfWidth;
                    this.worldVertices[v + 3] = this.origin.x + segment * this.scratch.x;
                    this.worldVertices[v + 4] = this.origin.y + segment * this.scratch.y - this.halfWidth;
                    this.worldVertices[v + 5] = this.origin.z + segment * this.scratch.z - this.halfWidth;
                    this.worldVertices[v + 6] = this.origin.x + (segment + 1) * this.scratch.x;
                    this.worldVertices[v + 7] = this.origin.y + (segment + 1) * this.scratch.y - this.halfWidth;
                    this.worldVertices[v + 8] = this.origin.z + (segment + 1) * this.scratch.z - this.halfWidth;
                    this.worldVertices[v + 9] = this.origin.x + (segment + 1) * this.scratch.x;
                    this.worldVertices[v + 10] = this.origin.y + (segment + 1) * this.scratch.y + this.halfWidth;
                    this.worldVertices[v + 11] = this.origin.z + (segment + 1) * this.scratch.z + this.halfWidth;
                }

                // Vertices are stored relative to origin because the mesh node itself is placed at
                // origin.
                for (int v = 0; v < this.worldVertices.length; v += 3) {
                    this.localVertices[v + 0] = this.worldVertices[v + 0] - this.origin.x;
                    this.localVertices[v + 1] = this.worldVertices[v + 1] - this.origin.y;
                    this.localVertices[v + 2] = this.worldVertices[v + 2] - this.origin.z;
                }

                this.mesh.setPosition(this.origin.x, this.origin.y, this.origin.z);
                ((Mesh) this.mesh).setGeometry(this.localVertices, this.indices);

                if (this.tangent.length() <= 400) {
                    // The gap is short enough: the projectile fires with the notifier and every
                    // link is cleared.
                    this.activeTrack.fire(notifier);

                    this.attached = false;
                    this.activeTrack = null;
                    path.owner = null;
                    path.track = null;
                    this.effectStarted = false;
                    return;
                } else {
                    // path.owner is cleared on each pulling step, while path.track and activeTrack
                    // keep the link.
                    path.owner = null;
                    this.tangent.normalize();
                    // The step is 10 units per unit of delta back along the normalized gap, toward
                    // the root.
                    this.tangent.scale(((int) delta) * 10);
                    this.activeTrack.nextModel.moveBy(-this.tangent.x, -this.tangent.y, -this.tangent.z);

                    // The sound plays once per attachment; effectStarted is reset whenever the
                    // link is dropped.
                    if (!this.effectStarted) {
                        Game.audio.playEffect(2);
                        this.effectStarted = true;
                        return;
                    }
                    return;
                }
            }
        }
    }
}
