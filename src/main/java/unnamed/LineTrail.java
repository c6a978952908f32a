/*
 * Draws a ribbon trail as a fixed row of flat quads in one mesh. Each addPoint shifts the older
 * quads back one slot, drops the oldest, and writes a new quad spanning the previous and current
 * points. It then uploads all corners relative to the current point, where the renderer is placed.
 * resetTo collapses every corner onto one point and sets hasPending, so the next addPoint starts
 * with a zero-length segment there. A quad is 4 corners of 3 ints (12 ints) with 4 texture pairs
 * (8 ints).
 */
package unnamed;

public final class LineTrail {
    private Vector3D2 lastPosition;
    private boolean hasPending; // set by resetTo; the next addPoint starts from the given point
    /**
     * World-space corners with quad 0 newest; lastVertices holds the same corners minus the
     * current point.
     */
    private int[] vertices;
    private int[] lastVertices;
    private int[] texCoords;
    private RenderNode renderer;
    private int width;
    
    // texture coordinates per trail type: u0, v start, u1, v end
    private static int[] trailUvs;
    
    /**
     * type 0 gives 16 quads and any other value 13; type 0 reads trailUvs[0..3] and type 1 reads
     * trailUvs[4..7], so only 0 and 1 fit the 8-entry table.
     */
    public LineTrail(int type) {
        lastPosition = new Vector3D2();
        hasPending = false;
        width = 60;
        int resolution = (type == 0 ? 16 : 13);
        renderer = RenderNode.createSprite(0, resolution, (byte) 2);
        renderer.setTexture(ActorFactory.getTexture(0));
        renderer.setLayer(2);
        vertices = new int[resolution * 12];
        lastVertices = new int[resolution * 12];
        int texOffset = type << 2;
        int vStart = LineTrail.trailUvs[1 + texOffset];
        int vEnd = LineTrail.trailUvs[3 + texOffset];
        texCoords = new int[resolution * 8];
        for (int i = 0; i < texCoords.length; i += 8) {
            texCoords[i] = LineTrail.trailUvs[texOffset];
            texCoords[1 + i] = vStart;
            texCoords[i + 2] = LineTrail.trailUvs[2 + texOffset];
            texCoords[3 + i] = vStart;
            texCoords[4 + i] = LineTrail.trailUvs[2 + texOffset];
            texCoords[5 + i] = vEnd;
            texCoords[6 + i] = LineTrail.trailUvs[texOffset];
            texCoords[7 + i] = vEnd;
            // v steps down for each quad, by 1 for type 1 and by 2 otherwise: for type 0, quad 0
            // uses v 255 to 254 and quad 1 uses 253 to 252.
            if (type == 1) {
                vStart--;
                vEnd--;
            } else {
                vStart -= 2;
                vEnd -= 2;
            }
        }
    }
    
    /**
     * After this the renderer is null, so addPoint and detach must not be called again.
     */
    public final void dispose() {
        this.renderer.release();
        this.renderer = null;
    }
    
    /**
     * Only quads written after this call use the new width.
     */
    public final void setWidth(int width) {
        this.width = width;
    }
    
    public final void addPoint(Vector3D2 p) {
        if (this.hasPending) {
            this.lastPosition.copyFrom(p);
            this.hasPending = false;
        }
        int px = p.x;
        int py = p.y;
        int pz = p.z;
        int lx = this.lastPosition.x;
        int ly = this.lastPosition.y;
        int lz = this.lastPosition.z;
        // Walks from the end backwards so that each quad is copied before it is overwritten. The
        // loop stops once i reaches quad 1.
        for (int i = this.vertices.length - 1; i >= 23; i -= 12) {
            this.vertices[i] = this.vertices[i - 12];
            this.vertices[i - 1] = this.vertices[i - 12 - 1];
            this.vertices[i - 2] = this.vertices[i - 12 - 2];
            this.vertices[i - 3] = this.vertices[i - 12 - 3];
            this.vertices[i - 4] = this.vertices[i - 12 - 4];
            this.vertices[i - 5] = this.vertices[i - 12 - 5];
            this.vertices[i - 6] = this.vertices[i - 12 - 6];
            this.vertices[i - 7] = this.vertices[i - 12 - 7];
            this.vertices[i - 8] = this.vertices[i - 12 - 8];
            this.vertices[i - 9] = this.vertices[i - 12 - 9];
            this.vertices[i - 10] = this.vertices[i - 12 - 10];
            this.vertices[i - 11] = this.vertices[i - 12 - 11];
        }
        // The new quad is written once the older ones have moved back.
        this.vertices[0] = px - this.width;
        this.vertices[1] = py;
        this.vertices[2] = pz;
        this.vertices[3] = px + this.width;
        this.vertices[4] = py;
        this.vertices[5] = pz;
        this.vertices[6] = lx + this.width;
        this.vertices[7] = ly;
        this.vertices[8] = lz;
        this.vertices[9] = lx - this.width;
        this.vertices[10] = ly;
        this.vertices[11] = lz;
        // Corners are made relative to p because the renderer itself is moved to p below.
        for (int i = 0; i < this.vertices.length; i += 3) {
            this.lastVertices[i] = this.vertices[i] - px;
            this.lastVertices[i + 1] = this.vertices[i + 1] - py;
            this.lastVertices[i + 2] = this.vertices[i + 2] - pz;
        }
        this.renderer.setPosition(px, py, pz);
        ((Mesh) this.renderer).setGeometry(this.lastVertices, this.texCoords);
        // Saved last so that the next call's quad starts where this one ended.
        this.lastPosition.copyFrom(p);
    }
    
    public final void resetTo(Vector3D2 p) {
        for (int i = 0; i < vertices.length; i += 3) {
            vertices[i] = p.x;
            vertices[i + 1] = p.y;
            vertices[i + 2] = p.z;
        }
        lastPosition.copyFrom(p);
        hasPending = true;
    }
    
    public final void detach() {
        Game.scene.remove(this.renderer);
    }
    
    static {
        LineTrail.trailUvs = (new int[] { 80, 255, 95, 254, 32, 240, 63, 239 });
    }
}
