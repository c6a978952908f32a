/*
 * Keeps a scene group's children in a singly linked list threaded through each node's next field,
 * with each child's group field pointing back here. Per-frame work walks that list. update culls
 * the group's bounds against the camera and then either passes culling down or renders the
 * children outright. setEnabled pushes transforms down the tree and then rebuilds this group's
 * bounds from its children. Playback calls (frame range, loop mode, stop, isPlaying) go out to
 * every child.
 */
package unnamed;

public class ActorGroup extends SceneNode {
    /**
     * Head of the child list, or null when the group is empty. New children go in front, so
     * iteration runs newest first.
     */
    protected SceneNode firstChild;

    public ActorGroup() {
        firstChild = null;
    }

    /**
     * Ignores null, the group itself, and a node already in this list. The duplicate check walks
     * the whole list, so its cost grows with the number of children.
     */
    public final void addChild(SceneNode node) {
        if (node == null || node == this) {
            return;
        }
        SceneNode current = firstChild;
        boolean exists = false;
        while (current != null) {
            if (current == node) {
                exists = true;
                break;
            }
            current = current.next;
        }
        if (!exists) {
            node.group = this;
            node.next = firstChild;
            firstChild = node;
        }
    }

    public final void removeChild(SceneNode node) {
        if (node == null || firstChild == null) {
            return;
        }
        // The head has no predecessor, so it is unlinked by moving firstChild. Later nodes are
        // found by looking one step ahead, so that the predecessor's next can be patched. A node
        // not in the list is left untouched.
        if (node == firstChild) {
            firstChild = firstChild.next;
            node.group = null;
            node.next = null;
            return;
        }
        SceneNode current = firstChild;
        while (current != null) {
            if (current.next == node) {
                current.next = current.next.next;
                node.group = null;
                node.next = null;
                return;
            }
            current = current.next;
        }
    }

    public final SceneNode getFirstChild() {
        return firstChild;
    }

    public final void update(Camera camera, SceneController controller) {
        if (!visible) {
            return;
        }
        // classify gives 0 when the bounds lie wholly outside some frustum plane, and the children
        // are skipped. It gives 1 when the bounds cross a plane, and each child culls itself
        // again. It gives 2 when the bounds are wholly inside, and the children render with no
        // further tests.
        switch (camera.classify(attributes)) {
            case 1: {
                SceneNode current = firstChild;
                while (current != null) {
                    current.update(camera, controller);
                    current = current.next;
                }
                break;
            }
            case 2: {
                SceneNode current = firstChild;
                while (current != null) {
                    current.render(camera, controller);
                    current = current.next;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void render(Camera camera, SceneController controller) {
        if (visible) {
            SceneNode current = firstChild;
            while (current != null) {
                current.render(camera, controller);
                current = current.next;
            }
        }
    }

    @Override
    public void setEnabled(boolean forceUpdate) {
        if (!needsRefresh && !forceUpdate) {
            return;
        }
        // A group whose own transform is clean still visits its children. It passes false, so each
        // child recomputes only if it is dirty or waiting for a refresh itself.
        if (dirty || forceUpdate) {
            if (group != null) {
                worldTransform = group.worldTransform.multiply(localTransform, worldTransform);
            } else {
                worldTransform.set(localTransform);
            }
        }
        SceneNode current = firstChild;
        while (current != null) {
            current.setEnabled(dirty || forceUpdate);
            current = current.next;
        }
        // Bounds restart as a zero-radius point at the world position and grow by merging each
        // child's bounds. The children are refreshed in the loop above first, so the bounds merged
        // here are current.
        attributes.setBounds(worldTransform.getX(), worldTransform.getY(), worldTransform.getZ(), 0);
        current = firstChild;
        while (current != null) {
            attributes.merge(current.attributes);
            current = current.next;
        }
        needsRefresh = false;
        dirty = false;
    }

    protected final String formatString(String prefix, int depth) {
        for (int i = 0; i < depth; ++i) {
            prefix = prefix + "  ";
        }
        prefix = prefix + " |\t" + attributes.axis.x + "\t\t" + attributes.axis.y + "\t\t" + attributes.axis.z + "\t\t" + attributes.radius + "\n";
        int newDepth = depth + 1;
        SceneNode current = firstChild;
        while (current != null) {
            prefix = current.formatString(prefix, newDepth);
            current = current.next;
        }
        return prefix;
    }

    @Override
    public final void setFrameRange(int start, int end) {
        SceneNode current = firstChild;
        while (current != null) {
            current.setFrameRange(start, end);
            current = current.next;
        }
    }

    @Override
    public final void setLoopMode(byte loopMode) {
        SceneNode current = firstChild;
        while (current != null) {
            current.setLoopMode(loopMode);
            current = current.next;
        }
    }

    @Override
    public final void stop() {
        SceneNode current = firstChild;
        while (current != null) {
            current.stop();
            current = current.next;
        }
    }

    @Override
    public final boolean isPlaying() {
        boolean result = false;
        SceneNode current = firstChild;
        while (current != null) {
            // The group is playing when any child is; an empty group is not.
            result |= current.isPlaying();
            current = current.next;
        }
        return result;
    }
}
