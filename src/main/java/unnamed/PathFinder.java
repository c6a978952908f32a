package unnamed;

import java.util.Vector;

/**
 * Small utility for computing paths between avatars in the game.
 */
public final class PathFinder {

    /**
     * Constructs a new PathFinder.
     */
    public PathFinder() {}

    /**
     * Finds a path between two avatars across the avatars travel map.
     * @param avatars the array of Avatars providing the travel adjacency data
     * @param origin the starting avatar index
     * @param destination the target avatar index
     * @return the array of avatar indices representing the path, or null if no path is found
     */
    public final int[] findPath(Avatar[] avatars, int origin, int destination) {
        int[] ret;
        // One node per avatar, indexed the same way as the avatars array.
        TreeNode[] ref = new TreeNode[avatars.length];

        for (int i = 0; i < avatars.length; i++) {
            ref[i] = new TreeNode(this, i);
        }

        // link each node to its unlocked neighbours
        for (int index = 0; index < avatars.length; index++) {
            int[] extra;
            Avatar tile = avatars[index];
            if ((extra = tile.getExtras()) != null) {
                for (int j = 0; j < extra.length; j++) {
                    // An edge is added only when the neighbour's id is unlocked; the current
                    // avatar's own lock state is not checked.
                    if (GameState2.getUnlocked()[avatars[extra[j]].getId()]) {
                        ref[index].children.addElement(ref[extra[j]]);
                    }
                }
            }
        }
        TreeNode startNode = ref[origin];
        TreeNode endNode = ref[destination];
        TreeNode sNode = startNode;
        Vector closed = new Vector();
        Vector open = new Vector();
        Vector path = null;
        open.addElement(sNode);
        sNode.parent = null;
        // breadth-first search
        do {
            // An empty open list means the destination is unreachable, so path stays null.
            if (open.isEmpty()) {
                break;
            }
            TreeNode node = (TreeNode) open.firstElement();
            open.removeElementAt(0);
            if (node == endNode) {
                path = traceBack(endNode);
                break;
            }
            closed.addElement(node);
            for (int k = 0; k < node.children.size(); k++) {
                TreeNode child = (TreeNode) node.children.elementAt(k);
                // Each node gets a parent only when it is first queued, so the traced path is a
                // shortest one in edge count.
                if (!closed.contains(child) && !open.contains(child)) {
                    child.parent = node;
                    open.addElement(child);
                }
            }
        } while (true);
        // origin equal to destination gives an empty path, so null is returned, the same as no
        // route.
        if (path == null || path.size() <= 0) {
            ret = null;
        } else {
            ret = new int[path.size() + 1];
            ret[0] = origin;
            for (int m = 1; m < ret.length; m++) {
                // depth holds the index each TreeNode was created with, so the result lists avatar
                // indices starting with origin.
                ret[m] = ((TreeNode) path.elementAt(m - 1)).depth;
            }
        }
        return ret;
    }

    /** Collects the nodes from the end back to, but not including, the root. */
    private static Vector traceBack(TreeNode node) {
        Vector path = new Vector();
        while (node.parent != null) {
            path.insertElementAt(node, 0);
            node = node.parent;
        }
        return path;
    }
}
