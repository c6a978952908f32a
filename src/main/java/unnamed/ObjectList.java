/*
 * Keeps an ordered list of render nodes and ticks or draws the first count of them.
 */
package unnamed;

public final class ObjectList
{
	private RenderNode[] items = null;
	
	private int count = 0;

	public final void add(RenderNode n) {
		if (items == null) {
			items = new RenderNode[1];
			
			items[0] = n;
			
			count = 1;
			return;
		} else if (count == items.length) {
			// When full, the array grows by exactly one slot per add, copying the whole array each
			// time.
			RenderNode[] nodes = new RenderNode[items.length + 1];
			
			System.arraycopy(items, 0, nodes, 0, items.length);
			
			nodes[items.length] = n;
			
			items = nodes;
			
			count++;
			return;
		}

		items[count] = n;
		
		count++;
	}

	/**
	 * Keeps the array and its references; later adds overwrite slots from index 0.
	 */
	public final void clear() { count = 0; }

	public final void update(long delta) {
		for (int i = 0; i < count; i++)
			items[i].tick(delta);
	}

	public final void flush() {
		for (int i = 0; i < count; i++)
			items[i].draw();
	}
}
