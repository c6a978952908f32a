/*
 * Runs a single request on its own thread. It sends requestBody through the PacketTransfer, using
 * send when postMode is set and sendPlain otherwise. It parses the first returned buffer as a
 * decimal status code, keeps the second as the response, and turns each exception type into a
 * fixed status code. The loader is always closed, and the MenuScreen is notified unless cancel was
 * called; a DeferredCallback is then started and held in a static field until resetWorker clears
 * it.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class DownloadThread extends Thread {
// Runs one loader request and reports the status code and response to the listener

	private MenuScreen listener;

	private GameConnection parent;

	private PacketTransfer loader;

	private int requestId;

	private int tag;

	private byte[] requestBody;

	private byte[] key;

	private boolean postMode;

	private volatile boolean cancelled;

	private static DeferredCallback lastWorker;

	public DownloadThread(GameConnection parent, MenuScreen listener, PacketTransfer loader, int requestId, byte[] requestBody, int tag) {
		this(parent, listener, loader, requestId, requestBody, false, null, tag);
	}

	public DownloadThread(GameConnection parent, MenuScreen listener, PacketTransfer loader, int requestId, byte[] requestBody, boolean postMode, byte[] key, int tag) {
		this.key = null;
		this.cancelled = false;
		this.tag = -1;
		this.listener = listener;
		this.loader = loader;
		this.parent = parent;
		this.requestBody = requestBody;
		this.postMode = postMode;
		this.key = key;
		this.requestId = requestId;
		this.tag = tag;
	}

	/**
	 * A Thread can be started only once, so a retry needs this fresh instance built from the same
	 * arguments.
	 */
	public final DownloadThread copy() {
		return new DownloadThread(parent, listener, loader, requestId, requestBody, postMode, key, tag);
	}

	public final void cancel() {
		// Cancels the loader only on the first call; later calls just keep cancelled set.
		if (!cancelled)
			loader.cancel();

		cancelled = true;
	}

	public final int getRequestId() {
		return requestId;
	}

	public final void run() {
		int statusCode = 0;
		byte[] responseData = null;

		boolean errorOccurred = false;
		try {
			listener.setSession(requestId);

			byte[][] buffers = postMode ? loader.send(requestId, requestBody, key) : loader.sendPlain(requestId, requestBody, key);
			// A status text that is not a decimal integer, or fewer than two returned buffers,
			// throws here and ends in the catch-all with code 900.
			statusCode = Integer.parseInt(new String(buffers[0]));
			responseData = buffers[1];
		}catch (ConnectionNotFoundException e) {
			statusCode = 903;
			errorOccurred = true;
		} catch (GameException e) {
			statusCode = 903;
			errorOccurred = true;
		} catch (SecurityException e) {
			statusCode = 904;
			errorOccurred = true;
		} catch (ProtocolException e) {
			statusCode = 902;
			errorOccurred = true;
		} catch (Exception e) {
			e.printStackTrace();
			statusCode = 900;
			errorOccurred = true;
		} finally {
			try {
				// Close failures are swallowed so the listener is still notified.
				loader.close();
			} catch (Exception e) {
			}
		}

		// cancelled is volatile, so a cancel from another thread is seen here; a cancelled request
		// still closes its loader and starts the callback.
		if (!cancelled) {
			// reset is called only when no exception occurred.
			if (!errorOccurred)
				listener.reset();

			listener.dispatch(requestId, statusCode, responseData, tag);
		}

		loader = null;
		listener = null;

		lastWorker = new DeferredCallback(this, this, parent);
		lastWorker.start();

		parent = null;
	}

	public static void resetWorker() {
		lastWorker = null;
	}
}
