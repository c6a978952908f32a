/*
 * Keeps a fixed pool of 20 textured quads that drift and are recycled near a camera. Each update
 * moves every quad by its own step. Once more than 400 of delta have built up, it relocates one
 * quad whose 4000 timer has run out to a random point at depth 20000 in camera space, with the
 * camera's rotation. release frees the quads, and removeFromScene takes them out of the scene
 * graph.
 */
package unnamed;

public final class ParticleSpawner {
    private Vector3D2 spawnPos = new Vector3D2();
    private Quaternion effect;
    private int elapsed;
    /**
     * Per-puff movement step, set to 300 to 599 at each respawn; its length also sizes the timers
     * array.
     */
    private int[] speeds = new int[20];
    private Vector3D2 tempPos = new Vector3D2();
    private int[] spriteVerts;
    /**
     * Remaining lifetime per puff; a puff may be respawned once this is zero or less.
     */
    private int[] timers;
    private RenderNode[] puffs;
    private int[] texCoords;

    public ParticleSpawner() {
        this.timers = new int[this.speeds.length];
        this.spriteVerts = new int[12];
        this.texCoords = new int[8];

        // Texture coordinate pairs for the four corners, covering the rectangle from (1,48) to
        // (14,63).
        this.texCoords[0] = 1;
        this.texCoords[1] = 48;
        this.texCoords[2] = 14;
        this.texCoords[3] = 48;
        this.texCoords[4] = 14;
        this.texCoords[5] = 63;
        this.texCoords[6] = 1;
        this.texCoords[7] = 63;
        // Quad corners as x,y,z triples: (-100,0,0), (100,0,0), (100,0,1000), (-100,0,1000).
        this.spriteVerts[0] = -100;
        this.spriteVerts[1] = 0;
        this.spriteVerts[2] = 0;
        this.spriteVerts[3] = 100;
        this.spriteVerts[4] = 0;
        this.spriteVerts[5] = 0;
        this.spriteVerts[6] = 100;
        this.spriteVerts[7] = 0;
        this.spriteVerts[8] = 1000;
        this.spriteVerts[9] = -100;
        this.spriteVerts[10] = 0;
        this.spriteVerts[11] = 1000;

        this.puffs = new RenderNode[20];
        for (int i = 0; i < this.puffs.length; i++) {
            this.puffs[i] = RenderNode.createSprite(0, 1, (byte) 2);
            this.puffs[i].setTexture(ActorFactory.getTexture(0));
            this.puffs[i].setLayer(2);
            ((Mesh) this.puffs[i]).setGeometry(this.spriteVerts, this.texCoords);
            // parked far away until first spawned
            this.puffs[i].setPosition(100000, 100000, 100000);
        }

        this.effect = new Quaternion();
    }

    public final void release() {
        for (int i = 0; i < this.puffs.length; i++) {
            this.puffs[i].release();
        }

        this.puffs = null;
        this.spriteVerts = null;
        this.texCoords = null;
    }

    /**
     * Timers and the spawn delay use delta, but the movement step is applied once per call and is
     * not scaled by delta.
     */
    public final void update(long delta, Camera2 camera) {
        this.elapsed = (int) (this.elapsed + delta);
        boolean spawned = false;
        for (int i = 0; i < 20; i++) {
            // A puff just keeps moving unless the spawn delay has passed, its timer has expired
            // and no other puff was respawned earlier in this loop.
            if (this.elapsed <= 400 || this.timers[i] > 0 || spawned) {
                this.timers[i] = (int) (this.timers[i] - delta);

                this.puffs[i].advance(-this.speeds[i]);
            } else {
                // at most one puff is respawned per update
                this.elapsed = 0;

                // Each offset falls in -9000 to 8999.
                int offsetX = Game.random.nextInt(18000) - 9000;
                int offsetY = Game.random.nextInt(18000) - 9000;

                this.tempPos.setComponents(offsetX, offsetY, 20000);
                // Converts the camera-space point to world coordinates and takes the camera's
                // world rotation, so the quad is oriented with the camera.
                this.spawnPos = camera.toWorldPoint(this.tempPos, this.spawnPos);
                this.effect = camera.toWorldRotation(this.effect);

                this.puffs[i].setPositionVector(this.spawnPos);
                this.puffs[i].setTransformation(this.effect);
                this.timers[i] = 4000;
                this.speeds[i] = 300 + Game.random.nextInt(300);

                spawned = true;
            }
        }
    }

    public final void removeFromScene() {
        for (int i = 0; i < this.puffs.length; i++) {
            Game.sceneGraph.remove(this.puffs[i]);
        }
    }
}
