package unnamed;

public abstract class SceneNode {
    /**
     * Default capacity is 32.
     */
    protected int capacity = 32;
    /** Reference to the containing actor group. */
    protected ActorGroup group = null;
    /** Reference to the next node. */
    protected SceneNode next;
    /** Whether this node is visible. */
    protected boolean visible = true;
    /**
     * dirty flags this node's own transform as changed, while needsRefresh also spreads up through
     * the groups.
     */
    protected boolean dirty = true;
    protected boolean needsRefresh = true;
    /** This is the matrix information describing the position of the scene node relative to its parent/group. */
    protected Camera2 localTransform = new Camera2();
    /** The world transform matrix of this scene node. */
    protected Camera2 worldTransform = new Camera2();
    /** Attributes checked by the camera for visibility. */
    protected Attributes attributes = new Attributes();
    /** Generic value returned by getValue() and used by toString(). */
    protected int value = 0;

    SceneNode() {
        this.dirty = true;
        this.needsRefresh = true;
        this.value = 0;
    }

    /**
     * Gets the value field associated with this node.
     * @return the value field associated with this node
     */
    public final int getValue() {
        return value;
    }

    /**
     * Sets the visibility of this scene node.
     * @param flag true to show, false to hide
     */
    public final void setVisible(boolean flag) {
        this.visible = flag;
    }

    /**
     * Checks whether this scene node is visible.
     * @return true if visible, false otherwise
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Gets the parent actor group of this scene node.
     * @return the parent ActorGroup, or null if this is the root node
     */
    public final ActorGroup getGroup() {
        return this.group;
    }

    /**
     * Gets the next node reference.
     * @return the next SceneNode, or null if there is none
     */
    public final SceneNode getNext() {
        return this.next;
    }

    /**
     * Updates the scene node state based on the camera and scene controller.
     */
    abstract void update(Camera node, SceneController sc);

    /**
     * Renders the scene node.
     */
    abstract void render(Camera node, SceneController sc);

    /**
     * Enables or disables this scene node.
     * @param enable true to enable, false to disable
     */
    public abstract void setEnabled(boolean enable);

    /**
     * Marks this scene node as dirty and notifies the parent group.
     */
    protected final void markDirty() {
        this.needsRefresh = true;
        if (this.group != null) {
            // Climbs the group chain, so every ancestor group is marked as needing a refresh.
            this.group.markDirty();
        }

    }

    /**
     * Returns a string representation of this scene node.
     * @return string representation with value
     */
    public String toString() {
        // The prefix is the value as text, and formatting always starts at 0.
        return this.formatString("" + this.value, 0);
    }

    /**
     * Formats a string representation of this scene node.
     * @param prefix the prefix string
     * @param value the value related to the node
     * @return formatted string representation
     */
    protected abstract String formatString(String prefix, int value);

    /**
     * Sets the position of this scene node in 3D space.
     * @param x x coordinate
     * @param y y coordinate
     * @param z z coordinate
     */
    public void setPosition(int x, int y, int z) {
        this.localTransform.setTranslation(x, y, z);
        this.dirty = true;
        // Every local transform change sets dirty and walks the ancestors; setUniformScale alone
        // skips both.
        this.markDirty();
    }

    /**
     * Sets the position of this scene node from a vector.
     * @param pos the position vector
     */
    public final void setPositionVector(Vector3D2 pos) {
        this.localTransform.setTranslation(pos);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Moves the scene node by the specified differential amounts.
     * @param x the change in x position
     * @param y the change in y position
     * @param z the change in z position
     */
    public void moveBy(int x, int y, int z) {
        this.localTransform.addTranslation(x, y, z);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Moves the node along its own z axis (a model's forward) by distance.
     */
    public final void advance(int distance) {
        this.localTransform.addTranslation(this.localTransform.getDirX() * distance >> 12,
                this.localTransform.getDirY() * distance >> 12, this.localTransform.getDirZ() * distance >> 12);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Adds a vector offset to the current position.
     * @param diff the position offset vector
     */
    public final void addPosition(Vector3D2 diff) {
        // Every caller passes the whole position, once a frame: it is set, not added.
        this.localTransform.setTranslation(diff);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the angle of this scene node.
     * @param angle the angle value
     */
    public final void setAngle(int angle) {
        this.localTransform.setAngle(angle);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Transforms a point by the local transform matrix.
     * @param pt the point to transform
     * @return the transformed point
     */
    public final Vector3D2 transformPoint(Vector3D2 pt) {
        return this.localTransform.applyTo(pt);
    }

    /**
     * Transforms a point by the world transform matrix.
     * @param pt the point to transform
     * @return the world-space transformed point
     */
    public final Vector3D2 transformRotation(Vector3D2 pt) {
        return this.worldTransform.applyTo(pt);
    }

    /**
     * Gets the local position of this scene node.
     * @return the local position
     */
    public final Vector3D2 getPosition() {
        return this.localTransform.getTranslation();
    }

    /**
     * Gets the world position of this scene node.
     * @return the world position
     */
    public final Vector3D2 getWorldPosition() {
        return this.worldTransform.getTranslation();
    }

    /**
     * Gets the x component of the local position.
     * @return x position
     */
    public final int getPositionX() {
        return this.localTransform.getX();
    }

    /**
     * Gets the y component of the local position.
     * @return y position
     */
    public final int getPositionY() {
        return this.localTransform.getY();
    }

    /**
     * Gets the z component of the local position.
     * @return z position
     */
    public final int getPositionZ() {
        return this.localTransform.getZ();
    }

    /**
     * Gets the z component of the world position.
     * @return world z position
     */
    public final int getWorldZ() {
        return this.worldTransform.getZ();
    }

    /**
     * Transforms a point by the inverse of the local transform.
     * @param pt the point to transform
     * @return the inversely transformed point
     */
    public final Vector3D2 transformInverse(Vector3D2 pt) {
        return this.localTransform.applyInverseTo(pt);
    }

    /**
     * Inverse rotates a position by the world transform.
     * @param pos the position to rotate
     * @return the inversely rotated position
     */
    public final Vector3D2 inverseRotation(Vector3D2 pos) {
        return this.worldTransform.applyInverseTo(pos);
    }

    /**
     * Gets the local scale of this scene node.
     * @return the scale factors
     */
    public final Vector3D2 getScale() {
        return this.localTransform.getScale();
    }

    /**
     * Gets the rotation scale vector from the world transform.
     * @return the rotation scale vector
     */
    public final Vector3D2 getRotationVec() {
        return this.worldTransform.getScale();
    }

    /**
     * Applies the inverse transform to a point.
     * @param pt the point to transform
     * @return the inverse transformed point
     */
    public final Vector3D2 inverseTransform(Vector3D2 pt) {
        return this.localTransform.inverseApply(pt);
    }

    /**
     * Gets the origin of the local transform.
     * @return the origin vector
     */
    public final Vector3D2 getOrigin() {
        return this.localTransform.getOrigin();
    }

    /**
     * Applies the inverse translation to a position.
     * @param pos the position to translate
     * @return the inversely translated position
     */
    public final Vector3D2 inverseTranslate(Vector3D2 pos) {
        return this.localTransform.inverseTranslate(pos);
    }

    /**
     * Gets the bounding box from the local transform.
     * @return the bounding dimensions
     */
    public final Vector3D2 getBounds() {
        return this.localTransform.getBounds();
    }

    /**
     * Sets the uniform scale for both local and world transforms.
     * @param scale uniform scale factor
     */
    public final void setUniformScale(short scale) {
        this.localTransform.setUniformScale(scale);
        // Writes both transforms and marks nothing dirty, so no group refresh is requested.
        this.worldTransform.setUniformScale(scale);
    }

    /**
     * Rotates the scene node by the specified differential amounts.
     * @param yaw the change in yaw angle
     * @param pitch the change in pitch angle
     * @param roll the change in roll angle
     */
    public final void rotateBy(int yaw, int pitch, int roll) {
        this.localTransform.rotateBy(yaw, pitch, roll);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the rotation: ax about x, then ay about y, then az about z, from none.
     */
    public final void setRotation(int ax, int ay, int az) {
        this.localTransform.setRotation(ax, ay, az);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the roll angle (z-axis rotation) of this scene node.
     * @param angle the roll angle
     */
    public final void setRoll(int angle) {
        this.localTransform.setRoll(angle);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the yaw angle (y-axis rotation) of this scene node.
     * @param angle the yaw angle
     */
    public final void setYaw(int angle) {
        this.localTransform.setYaw(angle);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the pitch angle (x-axis rotation) of this scene node.
     * @param angle the pitch angle
     */
    public final void setPitch(int angle) {
        this.localTransform.setPitch(angle);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the scale of this scene node.
     * @param x the scale factor for the x axis
     * @param y the scale factor for the y axis
     * @param z the scale factor for the z axis
     */
    public final void setScale(int x, int y, int z) {
        this.localTransform.setScale(x, y, z);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Gets the x component of the local scale.
     * @return the scale factor for the x axis
     */
    public final int getScaleX() {
        return this.localTransform.getScaleX();
    }

    /**
     * Gets the y component of the local scale.
     * @return the scale factor for the y axis
     */
    public final int getScaleY() {
        return this.localTransform.getScaleY();
    }

    /**
     * Gets the z component of the local scale.
     * @return the scale factor for the z axis
     */
    public final int getScaleZ() {
        return this.localTransform.getScaleZ();
    }

    /**
     * Sets the transformation of this scene node.
     * @param quat the transformation quaternion
     */
    public final void setTransformation(Quaternion quat) {
        this.localTransform.setRotation(quat);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Applies an additional scale to the current scale.
     * @param x the scale factor for the x axis
     * @param y the scale factor for the y axis
     * @param z the scale factor for the z axis
     */
    public final void scaleBy(int x, int y, int z) {
        // Every caller passes the whole scale, again on each update: it is set, not multiplied.
        this.localTransform.setScale(x, y, z);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Scales a point by the local transform's scale factors.
     * @param vertex the vertex to scale
     * @return the scaled vertex
     */
    public final Vector3D2 scalePoint(Vector3D2 vertex) {
        return this.localTransform.scalePoint(vertex);
    }

    /**
     * Gets the scale vector of this scene node.
     * @return the scale vector
     */
    public final Vector3D2 getScaleVec() {
        return this.localTransform.getScaleVector();
    }

    /**
     * Gets the local transform matrix.
     * @return the local transform matrix
     */
    public final Camera2 getLocalTransform() {
        return this.localTransform;
    }

    /**
     * Gets the world transform matrix.
     * @return the world transform matrix
     */
    public final Camera2 getWorldTransform() {
        return this.worldTransform;
    }

    /**
     * Sets the local transform matrix.
     * @param transform the new transform matrix
     */
    public final void setTransform(Camera2 transform) {
        // The values are copied, so later changes to the argument do not affect this node.
        this.localTransform.set(transform);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Multiplies this node's local transform with another matrix.
     * @param other the transform to multiply with
     * @return the resulting matrix
     */
    public final Camera2 multiplyTransform(Camera2 other) {
        // Returns the product without storing it; the local transform and the dirty flags are
        // unchanged.
        return this.localTransform.multiply(other);
    }

    /**
     * Sets the orientation of this scene node from direction vectors.
     * @param fwd the forward direction vector
     * @param up the up direction vector
     * @param pos the position offset to apply
     */
    public final void setOrientation(Vector3D2 fwd, Vector3D2 up, Vector3D2 pos) {
        this.localTransform.setOrientation(fwd, up, pos);
        this.dirty = true;
        this.markDirty();
    }

    /**
     * Sets the milliseconds each frame of the animation lasts. Default does nothing.
     * @param duration the milliseconds a frame
     */
    public void setFrameDuration(int duration) {}

    /**
     * Gets the frame the animation is at. Default 0.
     * @return the current frame
     */
    public int getCurrentFrame() {
        return 0;
    }

    /**
     * Sets the first and last frame the animation plays. Default does nothing.
     * @param start the first frame
     * @param end the last frame
     */
    public void setFrameRange(int start, int end) {}

    /**
     * Sets how the animation plays and restarts its timing. Default does nothing.
     * @param loopMode 2 loops; any other plays once and holds, 3 backwards
     */
    public void setLoopMode(byte loopMode) {}

    /**
     * Starts the animation again from the start of its range. Default does nothing.
     */
    public void start() {}

    /**
     * Stops the animation. Default does nothing.
     */
    public void stop() {}

    /**
     * Checks whether the animation is playing. Default false.
     * @return true while it plays
     */
    public boolean isPlaying() {
        return false;
    }
}
