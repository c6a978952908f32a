/*
 * A scene group node that can hold Controller listeners and, on refresh, recomputes its world
 * transform from its parent group's, sets its children's enabled flag, and rebuilds its attributes
 * from its own position plus each child's. The work runs only when a refresh is needed or forced,
 * and clears needsRefresh and dirty afterwards.
 */
package unnamed;

public final class NodeGroup extends ActorGroup {
	/**
	 * Grows by one slot per addListener; duplicates are kept, and null means no listeners.
	 */
	private Controller[] listeners = null;

	public final void addListener(Controller controller) {
		if (listeners == null) {
			listeners = new Controller[1];
			listeners[0] = controller;
		} else {
			Controller[] tmpListeners = new Controller[listeners.length + 1];
			System.arraycopy(listeners, 0, tmpListeners, 0, listeners.length);
			tmpListeners[listeners.length] = controller;
			listeners = tmpListeners;
		}
	}

	/**
	 * With listeners, the refresh runs first and then the enabled listeners update from the last
	 * added to the first; that pass clears needsRefresh, so the second block repeats only under
	 * forceRefresh.
	 */
	public final void refresh(boolean forceRefresh) {
		int i;
		if (listeners != null) {
			if (super.needsRefresh || forceRefresh) {
				if (super.dirty || forceRefresh) {
					if (super.group != null) {
						// World transform is the parent's world transform times the local one; a
						// node without a group copies its local transform.
						super.worldTransform = super.group.worldTransform.multiplyInto(
								super.localTransform, super.worldTransform);
					} else {
						super.worldTransform.setFrom(super.localTransform);
					}
				}
				for (SceneNode currentChild = super.firstChild; currentChild != null; currentChild = currentChild.next) {
					// Children are enabled only when this node was dirty or forced, and disabled
					// by a clean refresh.
					currentChild.setEnabled(super.dirty || forceRefresh);
				}
				// Attributes restart from this node's world position with a zero fourth value,
				// then absorb each child's attributes.
				super.attributes.push(super.worldTransform.getX(),
						super.worldTransform.getY(),
						super.worldTransform.getZ(), 0);
				for (SceneNode currentChild = super.firstChild; currentChild != null; currentChild = currentChild.next) {
					super.attributes.merge(currentChild.attributes);
				}
				super.needsRefresh = false;
				super.dirty = false;
			}
			for (i = listeners.length - 1; i >= 0; i--)
				if (listeners[i].isEnabled()) {
					listeners[i].update();
				}
		}
		if (super.needsRefresh || forceRefresh) {
			if (super.dirty || forceRefresh) {
				if (super.group != null) {
					super.worldTransform = super.group.worldTransform.multiplyInto(
							super.localTransform, super.worldTransform);
				} else {
					super.worldTransform.setFrom(super.localTransform);
				}
			}
			for (SceneNode currentChild = super.firstChild; currentChild != null; currentChild = currentChild.next) {
				currentChild.setEnabled(super.dirty || forceRefresh);
			}
			super.attributes.push(super.worldTransform.getX(),
					super.worldTransform.getY(), super.worldTransform.getZ(), 0);
			for (SceneNode currentChild = super.firstChild; currentChild != null; currentChild = currentChild.next) {
				super.attributes.merge(currentChild.attributes);
			}
			super.needsRefresh = false;
			super.dirty = false;
		}
	}
}
