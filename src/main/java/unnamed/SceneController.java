package unnamed;

/**
 * Core scene management controller responsible for traversing and updating the node graph.
 * Manages multiple timers for different scene layers and coordinates rendering operations.
 */
public final class SceneController {
    private Camera scene = null;        // root node of the scene graph
    private SceneNode currentNode;      // current node reference during traversal
    private ObjectList[] timers = new ObjectList[1];     // transform timers
    private boolean[] timerActive;  // active flags for each timer
    private Listener listener;  // frame update listener

    /**
     * Constructs a new SceneController.
     * @param listener the frame listener for tick events
     */
    public SceneController(Listener listener) {
        this.timers[0] = new ObjectList();
        this.timerActive = new boolean[1];
        this.timerActive[0] = true;
        this.listener = listener;
    }

    /**
     * Sets the root scene camera and traverses to its deepest child.
     * @param scene the camera to use as scene root
     */
    public final void setScene(Camera scene) {
        this.scene = scene;
        this.currentNode = scene;
        // currentNode ends at the top of the group chain above the scene, or at the scene itself
        // if it has no group.
        while (this.currentNode.getGroup() != null) {
            this.currentNode = this.currentNode.getGroup();
        }
    }

    /**
     * Returns the current scene camera.
     * @return the scene camera
     */
    public final Camera getScene() {
        return this.scene;
    }

    /**
     * Attaches a node to the scene graph and updates its transform matrix.
     * Disables the node and the current node (or the scene), then updates the node against the scene.
     * @param node the node to attach
     */
    public final void attachNode(SceneNode node) {
        // Any exception from the update is printed and swallowed, so attaching never fails the
        // caller.
        try {
            if (node != null && this.timers != null && this.scene != null) {
                node.setEnabled(false);
                if (currentNode != null) {
                    currentNode.setEnabled(false);
                } else {
                    this.scene.setEnabled(false);
                }

                // update transform matrix
                node.update(this.scene, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes all attached timers and triggers frame updates.
     */
    public final void runTimers() {
        // For each timer, queued nodes are flushed, the listener is notified only for active
        // timers, and the list is then cleared for the next frame.
        for (int index = 0; index < this.timers.length; index++) {
            this.timers[index].flush();
            if (this.timerActive[index]) {
                this.listener.onFrame();
            }
            this.timers[index].clear();
        }
    }

    /**
     * Updates all timers and advances them by the elapsed time.
     * @param time the time in milliseconds passed to each timer
     */
    public final void advanceTimers(long time) {
        for(int index = 0; index < timers.length; index++) {
            this.timers[index].update(time);
            this.timers[index].flush();
            if(this.timerActive[index])
                this.listener.onFrame();
            this.timers[index].clear();
        }
    }

    /**
     * Adds a new timer to the scene controller.
     */
    public final void addTimer() {
        // New timers start active; index i in timers always pairs with index i in timerActive.
        ObjectList[] newTimers = new ObjectList[this.timers.length + 1];
        System.arraycopy(this.timers, 0, newTimers, 0, this.timers.length);
        newTimers[this.timers.length] = new ObjectList();
        this.timers = newTimers;
        boolean[] newActive = new boolean[this.timerActive.length + 1];
        System.arraycopy(this.timerActive, 0, newActive, 0, this.timerActive.length);
        newActive[this.timerActive.length] = true;
        this.timerActive = newActive;
    }

    /**
     * Attaches a render node to the specified timer.
     * @param index the timer index
     * @param node the node to attach
     */
    public final void attachToTimer(int index, RenderNode node) {
        // The index is the node's layer; it must refer to an existing timer, created with
        // addTimer, or this throws.
        timers[index].add(node);
    }
}
