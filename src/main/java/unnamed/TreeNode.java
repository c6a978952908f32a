/*
 * A tree node with a depth, a parent that starts null and an empty Vector of children.
 */
package unnamed;

import java.util.Vector;

final class TreeNode
{
	Vector children;
	
	TreeNode parent;
	
	int depth;

	public TreeNode(PathFinder finder, int depth) {
		this.depth = depth;
		
		parent = null;
		
		children = new Vector();
	}
}
