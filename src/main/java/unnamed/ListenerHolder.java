/*
 * Base class holding one GameConnection that subclasses set and use as their listener.
 */
package unnamed;

public abstract class ListenerHolder {

	protected GameConnection listener;

	protected void setListener(GameConnection listener) {
		this.listener = listener;
	}
}
