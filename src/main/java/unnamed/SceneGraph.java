package unnamed;

/**
 * The jump gates of the current system, one for each station its Avatar links, out from the
 * centre along a direction fixed by the station's id; and the brackets of a render pass:
 * begin() starts the 3D frame, end() draws it.
 */
public final class SceneGraph {
    /** How far from the centre a gate lies. */
    private static final int RANGE = 60000;
    private final Node[] nodes;
    private final Projectile[] tracks;

    /** A direction from the centre of the system, 4096 long. */
    public static final class Node {
        private final Vector3D2 direction;

        Node(int yaw, int pitch) {
            int flat = MathUtil.cos(pitch);
            // Fixed point with 4096 as one: flat scales the sideways part by the pitch's cosine.
            // For example, yaw 0 and pitch 0 give (0, 0, 4096).
            direction = new Vector3D2(flat * MathUtil.sin(yaw) >> 12, MathUtil.sin(pitch),
                    flat * MathUtil.cos(yaw) >> 12);
        }

        public final Vector3D2 getDirection() {
            return direction;
        }
    }

    /** Node 0 is the centre's own direction; node i + 1 and track i belong to link i. */
    public SceneGraph() {
        Avatar avatar = GameState2.getCurrentTemplate();
        // With no avatar there are no links, so only node 0 is made and tracks is empty.
        int[] links = avatar != null ? avatar.getLinks() : new int[0];
        nodes = new Node[links.length + 1];
        tracks = new Projectile[links.length];
        nodes[0] = new Node(0, 0);
        for (int i = 0; i < links.length; i++) {
            // Seeding with the station id puts its gate at the same place on every visit; the id
            // is shifted up, as neighbouring seeds give nearly the same first values.
            Game.random.setSeed(links[i] << 16);
            // Yaw is drawn from 0 to 4095 and pitch from -256 to 255.
            nodes[i + 1] = new Node(Game.random.nextInt(4096), -256 + Game.random.nextInt(512));
            Vector3D2 at = new Vector3D2(nodes[i + 1].direction);
            at.scale(RANGE);
            tracks[i] = new FixedPositionObject(at.x, at.y, at.z, null);
            // The gate shows the name of the station it leads to.
            tracks[i].label = PathUtils.getSlot(links[i]).getName();
        }
        // Reseeding from the clock stops the rest of the game's random numbers from repeating the
        // fixed sequence of the last station seed.
        Game.random.setSeed(System.currentTimeMillis());
    }

    public final Node[] getNodes() {
        return nodes;
    }

    public final Projectile[] getTracks() {
        return tracks;
    }

    /** Moves the gates on to this frame. */
    public final void reset() {
        for (int i = 0; i < tracks.length; i++)
            tracks[i].step(0);
    }

    /** Starts the 3D frame and queues the gates. */
    public final void begin() {
        // This binds the stage's Graphics and sets the camera, so it must come before any gate is
        // queued.
        Game.sceneManager.add(Game.stage);
        for (int i = 0; i < tracks.length; i++)
            tracks[i].removeFromStage();
    }

    /** Draws the frame's layers and ends it. */
    public final void end() {
        // This draws what was queued, so it must come before the Graphics is released.
        Game.sceneManager.update();
        Game.sceneManager.remove(Game.stage);
    }
}
