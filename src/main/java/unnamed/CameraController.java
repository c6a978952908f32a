/*
 * Drives a follow camera: each marked update eases a stored camera position toward a point at a
 * fixed offset from the anchor node, turns the target node from that position toward a second
 * offset point, and applies a fading random shake. The constructor records the starting separation
 * between the two nodes and links them with a spring; while pushTarget's lock holds, update only
 * advances that spring. Update does work only after the constructor or addShake marks the
 * controller dirty, and each update clears that mark, so one call uses up one mark.
 */
package unnamed;

public final class CameraController implements Controller {
    private boolean enabled;
    private Vector3D2 up;
    private Vector3D2 savedForward = new Vector3D2();
    private SceneNode anchor;
    private SceneNode target;
    private Spring spring;
    private Vector3D2 savedUp = new Vector3D2();
    /**
     * Camera position relative to the anchor's world point, set at construction to the target
     * position minus the anchor position.
     */
    private Vector3D2 baseOffset = new Vector3D2();
    /**
     * Reused as a scratch vector in update: first the eased goal, then the unit direction passed
     * to setOrientation.
     */
    private Vector3D2 velocity;
    private boolean locked = false;
    private boolean reversed;
    private Vector3D2 savedVelocity = new Vector3D2();
    private boolean shaking;
    /**
     * Sum of the strengths passed to addShake since triggerShake last reset it; the shake ends
     * once this exceeds 1000.
     */
    private int shakeTime;
    private boolean dirty;
    private Vector3D2 lookAt;
    private SceneNode root;
    private Vector3D2 forward;
    /**
     * Offset from the anchor's world point that the target is turned toward; zero until setOffset.
     */
    private Vector3D2 offset = new Vector3D2();
    private Vector3D2 cameraPos;
    private int shakeStrength;

    public CameraController(SceneNode anchor, SceneNode target) {
        this(anchor, target, null);
    }

    /**
     * The spring, root, reversed flag, base offset and dirty mark are set only when both nodes are
     * non-null; otherwise they keep their defaults and update does nothing until addShake marks
     * the controller dirty.
     */
    private CameraController(SceneNode anchor, SceneNode target, Vector3D2 position) {
        this.anchor = anchor;
        this.target = target;
        this.enabled = true;
        this.lookAt = null;
        if (this.forward == null) {
            this.forward = new Vector3D2();
        }
        if (this.velocity == null) {
            this.velocity = new Vector3D2();
        }
        if (this.cameraPos == null) {
            this.cameraPos = new Vector3D2();
        }
        if (this.up == null) {
            this.up = new Vector3D2();
        }
        if (anchor != null && target != null) {
            this.spring = new Spring(anchor, target);

            this.root = anchor;
            // Climbs group links to the top node of the anchor's hierarchy.
            while (!(this.root.getGroup() == null)) {
                this.root = this.root.getGroup();
            }
            SceneNode targetRoot = target;
            while (!(targetRoot.getGroup() == null)) {
                targetRoot = targetRoot.getGroup();
            }
            // no separate root when both share the same hierarchy
            if (targetRoot == this.root) {
                this.root = null;
            }

            this.reversed = target instanceof Camera;
            // For example, a target at (0,500,2000) and an anchor at (0,0,0) give a baseOffset of
            // (0,500,2000).
            this.baseOffset = target.getPosition().differenceInto(anchor.getPosition(), new Vector3D2());
            this.dirty = true;
        }
    }

    public final void setAnchor(SceneNode node) {
        this.anchor = node;
        // Creates a spring only when none exists and the new node is non-null; an existing spring
        // just gets its start node replaced.
        if (!(this.spring != null || node == null)) {
            this.spring = new Spring(node, this.target);
        }

        if (this.spring != null) {
            this.spring.setStart(node);
        }
    }

    public final void detach(SceneNode node) {
        this.target = null;
        if (this.spring != null) {
            this.spring.setEnd(null);
        }

        this.reversed = this.target instanceof Camera;
    }

    public final SceneNode getTarget() {
        return this.target;
    }

    public final void setCameraPos(Vector3D2 vector) {
        this.cameraPos.copyFrom(vector);
    }

    public final void pushTarget() {
        this.locked = true;

        // Snaps the stored position straight to the anchor's point plus baseOffset without easing,
        // then adds it to the target's position.
        this.cameraPos = this.anchor.getWorldTransform().sumInto(this.baseOffset, this.cameraPos);
        this.target.addPosition(this.cameraPos);
    }

    public final void unlock() {
        this.locked = false;
    }

    public final void update() {
        if (this.dirty) {
            this.dirty = false;

            if (this.enabled) {
                // While locked, only the spring moves; the camera position and orientation are
                // left as they were.
                if (this.locked) {
                    this.spring.update();
                    return;
                }

                if (this.anchor != null) {
                    this.savedUp.copyFrom(this.up);
                    this.savedForward.copyFrom(this.forward);
                    this.savedVelocity.copyFrom(this.velocity);

                    // The anchor's normalized origin serves as a provisional forward axis for the
                    // cross products below.
                    this.forward = this.anchor.getOrigin();
                    this.forward.normalize();

                    this.velocity = this.anchor.getWorldTransform().sumInto(this.baseOffset, this.velocity);

                    // ease the camera an eighth of the way toward the desired position
                    this.cameraPos.x -= (this.cameraPos.x - this.velocity.x) >> 3;
                    // The shift divides by 8 and rounds toward negative infinity: x 800 with goal
                    // 0 becomes 800 - 100 = 700, and with goal 3 the difference 797 >> 3 = 99
                    // gives 701.
                    this.cameraPos.y -= (this.cameraPos.y - this.velocity.y) >> 3;
                    this.cameraPos.z -= (this.cameraPos.z - this.velocity.z) >> 3;

                    // Reuses the vector for the aim point, the anchor's point plus offset;
                    // subtracting the camera position then leaves the direction the target should
                    // face.
                    this.velocity = this.anchor.getWorldTransform().sumInto(this.offset, this.velocity);

                    this.velocity.x -= this.cameraPos.x;
                    this.velocity.y -= this.cameraPos.y;
                    this.velocity.z -= this.cameraPos.z;

                    // For a Camera target the direction is negated before use.
                    if (this.reversed) {
                        this.velocity.x = -this.velocity.x;
                        this.velocity.y = -this.velocity.y;
                        this.velocity.z = -this.velocity.z;
                    }

                    this.velocity.normalize();
                    // Two cross products build a basis: up is perpendicular to the provisional
                    // forward and the direction, then forward is rebuilt perpendicular to the
                    // direction and up.
                    this.up = this.forward.crossInto(this.velocity, this.up);
                    this.forward = this.velocity.crossInto(this.up, this.forward);
                    this.up.normalize();
                    this.forward.normalize();
                    this.target.setOrientation(this.up, this.forward, this.velocity);

                    if (this.shaking) {
                        // The shake is still applied on the update that ends it.
                        if (this.shakeTime > 1000) {
                            this.shaking = false;
                        }

                        // shake amplitude fades out over one second
                        int max = MathUtil.max(1, (int) ((this.shakeStrength >> 1) * ((1000 - this.shakeTime) / ((float) 1000))));
                        this.cameraPos.x += (-max) + Game.random.nextInt(max << 1);
                        this.cameraPos.y += (-max) + Game.random.nextInt(max << 1);
                        this.cameraPos.z += (-max) + Game.random.nextInt(max << 1);
                    }

                    // The eased and shaken position is added to the target's position, as in
                    // pushTarget.
                    this.target.addPosition(this.cameraPos);
                }
            }
        }
    }

    /**
     * Replaces the strength, adds it to shakeTime and marks the controller dirty so the next
     * update runs; shaking itself starts only through triggerShake.
     */
    public final void addShake(int strength) {
        this.shakeStrength = strength;
        this.shakeTime += strength;
        this.dirty = true;
    }

    /**
     * Calling this again while a shake is running does not restart it.
     */
    public final void triggerShake() {
        if (!this.shaking) {
            this.shaking = true;
            this.shakeTime = 0;
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Needs a spring, which exists only if both nodes were given at construction or setAnchor
        // created one.
        this.spring.setEnabled(enabled);
    }

    public final void setCameraPosition(Vector3D2 vector) {
        // Same effect as setCameraPos: the values are copied into the held vector.
        this.cameraPos.copyFrom(vector);
    }

    public final void setOffset(Vector3D2 vector) {
        this.offset.copyFrom(vector);
    }

    public final void setBaseOffset(Vector3D2 vector) {
        this.baseOffset.copyFrom(vector);
    }
}
