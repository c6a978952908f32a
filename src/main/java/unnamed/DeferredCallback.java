/*
 * Thread that waits for an earlier thread to end if it is still alive, then calls resetQueue on
 * the connection and drops both references; a failed join still leads to the reset.
 */
package unnamed;

final class DeferredCallback extends Thread {

	private Thread previous;
	private GameConnection callback;

	public DeferredCallback(DownloadThread holder, Thread previous,
			GameConnection callback) {
		this.previous = previous;
		this.callback = callback;
	}

	public final void run() {
		if ((this.previous != null) && (this.previous.isAlive())) {
			try {
				this.previous.join();
			} catch (Exception exception) {
			}
		}

		this.callback.resetQueue();
		this.callback = null;
		this.previous = null;
	}
}
