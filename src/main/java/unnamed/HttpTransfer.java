package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * J2me connection helper<br>
 * <i>HttpTransfer</i> is a wrapper for <i>HttpConnection</i>
 * to ease network access by providing a simple-to-use entry point to HTTP.<br>
 * Furthermore, it reports sent/received data to a
 * <i>ProgressListener</i> during IO operations.
 * <p>
 * Depending on the chunk-size the data to be sent is divided into chunks
 * and then sent step-by-step.
 */
public final class HttpTransfer {

	/**
	 * When true, sendData puts the payload in the URL query. When false, the payload is written as
	 * the request body by writeBody.
	 */
	private boolean chunked = true;
	private HttpConnection connection = null;
	private volatile boolean aborted = false;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private String url;
	private volatile boolean busy = false;
	/**
	 * The warm-up request is made once per instance, by whichever of sendData, writeBody or
	 * readResponse reaches it first.
	 */
	private boolean firstRequest = true;
	private ProgressListener progressListener; 
	/**
	 * Body writes go in steps of this size. Response reads use a buffer twice this size.
	 */
	private int chunkSize = 512;
	private long bytesWritten = 0;
	private long bytesRead = 0;
	private int chunkProgress = 0;
	private int receivedSoFar = 0;

	/**
	 * Creates a new <i>HttpTransfer</i> instance
	 * 
	 * @param  u            Target-<i>URL</i> to be used for http transfers
	 * @param  pl           <i>ProgressListener</i> that shall receive 
	 *                      updates about sent/received data
	 */  
	public HttpTransfer(final String u, final ProgressListener pl) {

		// The URL is escaped once here, so every request built from url carries the escaped form.
		this.url = HttpTransfer.escapeUrl(u);
		this.progressListener = pl;
	}

	/**
	 * Escapes spaces, '!', '(' and ')' in <i>url</i> so that J2ME
	 * handles them properly.
	 * 
	 * @param url <i>String</i> to be cleared
	 * @return Cleared <i>String</i> representation of passed <i>String</i>
	 */
	private static String escapeUrl(final String url) {

		// Only four characters are replaced and all others pass through, so "a b(1)" becomes
		// "a%20b%281%29". A null url throws at length().
		final StringBuffer ret = new StringBuffer();
		String rep = null;
		char temp = 0;

		for (int i = 0, size = url.length(); i < size; i++) {
			rep = null;
			temp = url.charAt(i);

			switch (temp) {
			case ' ':
				rep = "%20";
				break;
			case '!':
				rep = "%21";
				break;
			case '(':
				rep = "%28";
				break;
			case ')':
				rep = "%29";
				break;
			}
			if (rep == null) {
				rep = temp + "";
			}
			ret.append(rep);
		}
		return ret.toString();
	}

	/**
	 * Sends <code>data</code> to server and reads the response. Progress
	 * is reported to the internal ProgressListener.
	 * 
	 * @param  data         Data that shall be sent to server
	 * @param  showStatus   Set <code>true</code> if you want the ProgressListener 
	 *                      to be informed about the current send bytes (~%)
	 * @return byte[] containing the data sent back by the server
	 * @throws ProtocolException if sending the data fails
	 * @throws IOException if reading the response fails
	 */    
	public final byte[] sendData(byte[] data, final boolean showStatus) throws IOException {

		// Any IOException from the sending phase is turned into ProtocolException. Failures in
		// readResponse, which runs after this try, propagate as plain IOException.
		try {

			if (this.chunked) {
				this.busy = true;
				this.chunkProgress = 0;

				if (showStatus) {
					this.progressListener.onProgress(true, this.chunkProgress, data.length);
				}

				if (firstRequest) {
					// send a dummy request first
					firstRequest = false;
					// Warm-up request. Its body is read byte by byte up to -1 and discarded, and
					// it is closed before the real request is opened.
					this.connection = (HttpConnection) Connector.open(this.url + "?firstConnection",
							Connector.READ_WRITE);
					this.inputStream = this.connection.openDataInputStream();
					int hasRead = 0;
					final int eop = -1;
					// read and discard all available bytes
					while (hasRead != eop) {
						hasRead = this.inputStream.read();
					}
					this.inputStream.close();
					this.inputStream = null;
					this.connection.close();
					this.connection = null;
					// short pause before the next request
					ItemPanel.sleep(100);
				}


				// long payloads are split into parts, each sent as its own request
				String output2send = ItemPanel.urlEncode(new String(data, "ISO-8859-1"));
				// This is the encoded length, so progress in this branch counts encoded
				// characters, not bytes of data.
				final int encodedLength = output2send.length();
				// Payloads over 1600 encoded characters are split. Every part but the last is sent
				// and acknowledged inside the loop.
				if (output2send.length() > 1600) {
					final Random rand = new Random();
					// One random value is shared by all parts of a payload, so the server can
					// group them. SPLIT_PART is zero-based, so three parts are sent as 0, 1 and
					// then 2 last.
					final int split = rand.nextInt();
					final String[] parts = ItemPanel.splitText(1600, output2send);
					final int qua = parts.length;
					int i = 0;
					for (; i < qua - 1 && !this.aborted; i++) {
						final String result = new StringBuffer().append("?input=").append(parts[i]).append("&SPLIT_PART=")
								.append(i).append("&SPLIT_QUANTITY=").append(qua).append("&SPLIT_RAND=").append(split)
								.toString();
						this.connection = (HttpConnection) Connector.open(this.url + result, Connector.READ_WRITE);
						// but trigger the get method
						final int resCode = this.connection.getResponseCode();
						if (resCode != HttpConnection.HTTP_OK) {
							throw new IOException("No connection established!\nResponse-Code: " + resCode);
						}

						final int len = (int) this.connection.getLength();
						int inputLen = 0;
						int read = 0;
						if (len > 0) {
							final byte[] bodyData = new byte[len];
							this.inputStream = this.connection.openDataInputStream();
							while (!this.aborted && inputLen < len && read != -1) {
								read = this.inputStream.read(bodyData, inputLen, len - inputLen);
								inputLen += read;
							}
							// Only this part's streams close: closeStreams would end the transfer's
							// busy and aborted flags while parts are left to send.
							this.inputStream.close();
							this.inputStream = null;
							this.connection.close();
							this.connection = null;

							this.bytesRead += inputLen;

							// response has been read
							final String returnValue = new String(bodyData);
							// An intermediate reply must be "&<integer>&" with the integer 0, as
							// in "&0&". Anything else raises IOException.
							if (!returnValue.startsWith("&") || !returnValue.endsWith("&")) {
								throw new IOException("Ein Übertragungsfehler ist aufgetereten!\n" + "Die empfangenen Daten sind ungültig.");
							}
							final String actual = returnValue.substring(1, returnValue.length() - 1);
							System.out.println("ReturnCmd = " + actual);
							int internalReturnCode = 1;
							try {
								internalReturnCode = Integer.parseInt(actual);
							} catch (final Exception e) {
								throw new IOException("Ein Übertragungsfehler ist aufgetereten!\n"
										+ "Die empfangenen Daten sind ungültig.");
							}

							if (internalReturnCode != 0) {
								throw new IOException("Connection has been interrupted!");
							}
						} else {
							throw new IOException("Wrong HTTP-Header detected!");
						}

						// message sent: now -> update gui
						this.chunkProgress += parts[i].length();
						if (showStatus) {
							this.progressListener.onProgress(true, this.chunkProgress, encodedLength);
						}

						// short pause between the parts
						ItemPanel.sleep(40);
					}

					// The last part is only opened here. readResponse sends it and reads the final
					// reply, because connection is left non-null.
					final String result = new StringBuffer().append("?input=").append(parts[i]).append("&SPLIT_PART=")
							.append(i).append("&SPLIT_QUANTITY=").append(qua).append("&SPLIT_RAND=").append(split)
							.toString();
					this.connection = (HttpConnection) Connector.open(this.url + result, Connector.READ_WRITE);
					this.chunkProgress += parts[i].length();
					if (showStatus) {
						this.progressListener.onProgress(true, this.chunkProgress, encodedLength);	
					}
				} else {

					final String result = new StringBuffer().append("?input=").append(output2send)
                    .toString();
					this.connection = (HttpConnection) Connector.open(this.url + result, Connector.READ_WRITE);
					if (showStatus) {
						this.progressListener.onProgress(true, data.length, data.length);
					}
				}
				this.bytesWritten += this.chunkProgress;
				// now into the streams and read
			} else {
				this.writeBody(data, showStatus);
			}
		} catch (final IOException ioex) {
			// everything results in a connection failure
			throw new ProtocolException();
		}

		// After an abort, an empty array is returned and no response is read.
		if (!this.aborted) {
			data = this.readResponse();
		} else {
			data = new byte[] {};
		}

		return data;
	}

	/**
	 * Writes data into the data-<i>OutputStream</i> created on first call.
	 * Depending on the <i>chunkSize</i> the whole data is sent step-by-step. 
	 * 
	 * @param  data         Data that shall be sent to server
	 * @param  showStatus   Set <code>true</code> if you want the ProgressListener 
	 *                      to be informed about the current send bytes (~%)
	 */
	private void writeBody(final byte[] data, final boolean showStatus) throws IOException {

		// An existing connection is reused. A new one is opened only when connection is null.
		this.chunkProgress = 0;
		this.busy = true;
		if (this.connection == null) {
			if (firstRequest) {
				// send a dummy request first
				firstRequest = false;
				this.connection = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
				this.inputStream = this.connection.openDataInputStream();
				int hasRead = 0;
				final int eop = -1;
				// read and discard all available bytes
				while (hasRead != eop) {
					hasRead = this.inputStream.read();
				}
				this.inputStream.close();
				this.inputStream = null;
				this.connection.close();
				this.connection = null;
				// short pause before the next request
				try {
					Thread.sleep(100);
				} catch (final Exception e) {
				}
			}
			this.connection = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
		}

		if (!this.aborted) {
			this.outputStream = this.connection.openOutputStream();

			final int dataLen = data.length;
			int writeLen = this.chunkSize;

			if (showStatus) {
				this.progressListener.onProgress(true, this.chunkProgress, dataLen);
			}

			// The last write is shortened to the remainder, so 1300 bytes are written as 512, 512
			// and 276.
			while (!this.aborted && this.chunkProgress < dataLen) {

				// if the writeLen is larger than the amount of bytes
				// remaining
				// we set it to the real value
				if (dataLen - this.chunkProgress < this.chunkSize) {
					writeLen = dataLen - this.chunkProgress;
				}
				this.outputStream.write(data, this.chunkProgress, writeLen);
				this.chunkProgress += writeLen;

				if (showStatus) {
					this.progressListener.onProgress(true, this.chunkProgress, dataLen);
				}

			}

			this.bytesWritten += this.chunkProgress;
		}
	}

	/**
	 * Reads response and determines status. Progress is reported to the
	 * internal ProgressListener.
	 * 
	 * @return Response from server
	 */
	private byte[] readResponse() throws IOException {
		byte[] returnValue = null;

		this.busy = true;
		this.receivedSoFar = 0;
		if (this.connection == null) {
			if (firstRequest) {
				// send a dummy request first
				firstRequest = false;
				this.connection = (HttpConnection) Connector.open(this.url + "?firstConnection", Connector.READ_WRITE);
				this.inputStream = this.connection.openDataInputStream();
				int hasRead = 0;
				final int eop = -1;
				// read and discard all available bytes
				while (hasRead != eop) {
					hasRead = this.inputStream.read();
				}
				this.inputStream.close();
				this.inputStream = null;
				this.connection.close();
				this.connection = null;
				// short pause before the next request
				try {
					Thread.sleep(100);
				} catch (final Exception e) {
				}
			}
			this.connection = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
		}
		// check response
		final int resCode = this.connection.getResponseCode();
		if (resCode != HttpConnection.HTTP_OK) {
			throw new IOException("No connection established!\nResponse-Code: " + resCode);
		}

		this.inputStream = this.connection.openDataInputStream();

		final int len = (int) this.connection.getLength();
		byte[] bodyData = null;
		int read = 0;
		// The read buffer is 1024 bytes with the default chunkSize.
		final int chunkStep = this.chunkSize * 2;
		// A positive Content-Length is required. An empty response, or one with no declared
		// length, is rejected.
		if (len > 0) {

			bodyData = new byte[len];
			final byte[] buffer = new byte[chunkStep];
			this.progressListener.onProgress(false, this.receivedSoFar, len);
			while (!this.aborted && this.receivedSoFar < len && read != -1) {
				read = this.inputStream.read(buffer, 0, chunkStep);
				if (read == -1) {
					break;
				}
				// append now...
				System.arraycopy(buffer, 0, bodyData, this.receivedSoFar, read);
				this.receivedSoFar += read;
				this.progressListener.onProgress(false, this.receivedSoFar, len);
			}

			this.bytesRead += this.receivedSoFar;

			// A short read raises IOException, unless the transfer was aborted, in which case an
			// empty array is returned.
			if (this.receivedSoFar != len) {
				// fewer bytes than announced have been received
				if (!this.aborted) {
					throw new IOException("Connection has been interrupted!");
				}
				returnValue = new byte[] {};
			} else {
				if (bodyData.length > 0) {
					// response has been read
					returnValue = bodyData;
				} else {
					if (!this.aborted) {
						throw new IOException("Connection has been interrupted!");
					}
					returnValue = new byte[] {};
				}
			}
		} else {
			throw new IOException("Wrong HTTP-Header detected!");
		}
		return returnValue;
	}

	/**
	 * Closes internal <i>InputStream</i>, <i>OutputStream</i> and closes the
	 * <i>HttpConnection</i> as well. Won't throw any exception.
	 */
	public final void closeStreams() {

		// The nested finally blocks mean each close is attempted even if the previous one throws.
		// aborted and busy are always reset, so the instance can run another transfer.
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
		} catch (final Exception ex) {
		} finally {
			try {
				if (this.outputStream != null) {
					this.outputStream.close();
					this.outputStream = null;
				}
			} catch (final Exception ex) {
			} finally {
				try {
					if (this.connection != null) {
						this.connection.close();
						this.connection = null;
					}
				} catch (final Exception e) {
				} finally {
					this.aborted = false;
					this.busy = false;
				}
			}
		}
	}

	/**
	 * Aborts the running transfer, if there is one.
	 */
	public final void abort() {
		// An abort only takes effect while busy. The read and write loops check the flag between
		// steps, and only closeStreams clears it.
		if (this.busy) {
			this.aborted = true;
		}
	}

	/**
	 * Switches the <code>chunked</code> flag back to <code>true</code>.
	 */
	public final void enableChunking() {
		this.chunked = true;
	}

	// The names PacketTransfer calls these by.
	final byte[] exchange(byte[] data, boolean showStatus) throws IOException { return sendData(data, showStatus); }
	final void reset() { closeStreams(); }
	final void flush() { enableChunking(); }

}
