/*
 * Aims one scene node at another. Each update finds the direction from the start node to the end
 * node in the end node's parent space, then builds an orientation basis for the end node from that
 * direction and an up vector. Three static scratch vectors are shared by every Spring and reused
 * inside update, so updates must not run concurrently. When the two nodes have different roots,
 * the start node's root is switched off on every update.
 */
package unnamed;

public final class Spring implements Controller
{
    /**
     * Root of the start node, or null when both nodes share a root.
     */
    private SceneNode start;
    private SceneNode first;
    private int mode;
    private SceneNode end;
    private static Vector3D2 tempVecA;
    private static Vector3D2 tempVecB;
    private static Vector3D2 tempVecC;
    /**
     * Optional up vector; null means the vertical axis (0, 4096, 0).
     */
    private Vector3D2 target;
    private boolean enabled;
    
    public Spring(final SceneNode start, final SceneNode end) {
        this(start, end, null, 0);
    }
    
    private Spring(final SceneNode start, final SceneNode end, final Vector3D2 target, final int mode) {
        this.start = start;
        this.end = end;
        this.mode = 0;
        this.enabled = true;
        this.target = null;
        if (Spring.tempVecA == null) {
            Spring.tempVecA = new Vector3D2();
        }
        if (Spring.tempVecB == null) {
            Spring.tempVecB = new Vector3D2();
        }
        if (Spring.tempVecC == null) {
            Spring.tempVecC = new Vector3D2();
        }
        this.first = start;
        while (this.first.getGroup() != null) {
            this.first = this.first.getGroup();
        }
        SceneNode sceneNode = end;
        while (sceneNode.getGroup() != null) {
            sceneNode = sceneNode.getGroup();
        }
        // Both nodes share the same root: nothing to disable
        if (sceneNode == this.first) {
            this.first = null;
        }
    }
    
    public final void setStart(final SceneNode start) {
        this.start = start;
    }
    
    public final void setEnd(final SceneNode end) {
        this.end = end;
    }
    
    /**
     * Normalizes the stored vector; passing null restores the default up axis.
     */
    public final void setTarget(final Vector3D2 target, final int mode) {
        this.target = target;
        this.mode = mode;
        if (this.target != null) {
            this.target.normalize();
        }
    }
    
    public final void update() {
        if (this.enabled) {
            if (this.first != null) {
                this.first.setEnabled(false);
            }
            Spring.tempVecA = this.start.transformRotation(Spring.tempVecA);
            // The end node must have a parent group, because that group's world transform brings
            // the start position into its space.
            Spring.tempVecA = this.end.getGroup().getWorldTransform().inverseTranslate(Spring.tempVecA);
            (Spring.tempVecB = this.end.transformPoint(Spring.tempVecB)).subtract(Spring.tempVecA);
            Spring.tempVecB.normalize();
            if (this.target != null) {
                Spring.tempVecC.copyFrom(this.target);
            }
            else {
                Spring.tempVecC.setComponents(0, 4096, 0);
            }
            (Spring.tempVecA = Spring.tempVecC.crossInto(Spring.tempVecB, Spring.tempVecA)).normalize();
            // Up vector nearly parallel to the direction: use another axis
            if (MathUtil.abs(Spring.tempVecA.x) + MathUtil.abs(Spring.tempVecA.y) + MathUtil.abs(Spring.tempVecA.z) < 4) {
                // Falls back to the x axis so the cross product is no longer near zero.
                Spring.tempVecC.setComponents(4096, 0, 0);
                (Spring.tempVecA = Spring.tempVecC.crossInto(Spring.tempVecB, Spring.tempVecA)).normalize();
            }
            // The first cross product gave the side axis. Modes 0 and 2 rebuild up as direction ×
            // side, keeping the direction exact; mode 1 rebuilds direction as side × up, keeping
            // the up vector exact.
            switch (this.mode) {
                case 0:
                case 2: {
                    Spring.tempVecC = Spring.tempVecB.crossInto(Spring.tempVecA, Spring.tempVecC);
                    break;
                }
                case 1: {
                    Spring.tempVecB = Spring.tempVecA.crossInto(Spring.tempVecC, Spring.tempVecB);
                    break;
                }
            }
            // Passes side, up and direction in that order.
            this.end.setOrientation(Spring.tempVecA, Spring.tempVecC, Spring.tempVecB);
        }
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
