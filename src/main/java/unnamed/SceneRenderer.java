package unnamed;

/**
 * A burst of point sprites, such as hit sparks: flush starts one, in which the sprites fly out
 * from the node's origin in random directions and shrink to nothing over their life.
 */
public final class SceneRenderer {
    public RenderNode sceneNode;
    private final int size, distance, life, spread;
    private final Vector3D2[] directions;
    private final int[] reach;
    private int age;

    /**
     * count sprites of the given size, cut from the texture at (u1,v1)-(u2,v2), each flying about
     * distance units (give or take spread) in life milliseconds.
     */
    public SceneRenderer(int count, Event texture, int size, int u1, int v1, int u2, int v2,
            int distance, int life, int spread, byte blend) {
        sceneNode = RenderNode.createMesh(u1, v1, u2, v2, size, count, blend);
        sceneNode.setTexture(texture);
        this.size = size;
        this.distance = distance;
        this.life = life;
        this.spread = spread;
        directions = new Vector3D2[count];
        reach = new int[count];
        for (int i = 0; i < count; i++)
            directions[i] = new Vector3D2();
    }

    /** Starts a new burst. */
    public final void flush() {
        for (int i = 0; i < directions.length; i++) {
            Vector3D2 d = directions[i];
            // The draw is repeated on the zero vector, since a zero vector has no direction to
            // normalize.
            do
                d.setComponents(Game.random.nextInt(8193) - 4096, Game.random.nextInt(8193) - 4096,
                        Game.random.nextInt(8193) - 4096);
            while (d.x == 0 && d.y == 0 && d.z == 0);
            d.normalize();
            // Reach falls between distance - spread and distance + spread. Spread 0 gives exactly
            // distance, and a negative spread makes nextInt throw.
            reach[i] = distance - spread + Game.random.nextInt(2 * spread + 1);
        }
        age = 0;
        // At age 0 every sprite sits at the origin at full size.
        tick(0);
    }

    /** Moves the burst on by dt milliseconds. */
    public final void tick(int dt) {
        // Age stops at life, so a finished burst stays with every sprite at its reach and size 0.
        // Life must not be 0.
        age = MathUtil.min(age + dt, life);
        // The mesh's own arrays are written in place: three ints of position and one of size per
        // sprite.
        int[] positions = ((TexturedPolygon) sceneNode).getTriangles();
        int[] sizes = ((TexturedPolygon) sceneNode).getVertexColors();
        for (int i = 0; i < directions.length; i++) {
            // For example, reach 300, age 250 and life 500 give d 150.
            int d = reach[i] * age / life;
            // Shifting by 12 undoes the 4096 scale, so a direction (4096, 0, 0) with d 150 puts
            // the sprite at x 150.
            positions[i * 3] = directions[i].x * d >> 12;
            positions[i * 3 + 1] = directions[i].y * d >> 12;
            positions[i * 3 + 2] = directions[i].z * d >> 12;
            // For example, size 40, age 250 and life 500 give 20.
            sizes[i] = size * (life - age) / life;
        }
    }
}
