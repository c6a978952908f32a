/*
 * Builds an ampersand-separated request frame, encrypts the payload with XteaCipher when the
 * header mode is on, sends it through HttpTransfer and splits the reply into a status and a
 * payload. send owns the retry loop: transport failures reset the connection, wait 1.5 seconds and
 * try again. Busy and resend statuses are retried the same way until their counters run out. Two
 * volatile flags, busy and cancelled, let cancel from another thread stop an exchange in progress.
 * The finally block clears both flags along with the one-call plain mode.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Sends one framed request over HttpTransfer and retries connection, I/O, protocol, busy (903) and
 * resend (906) failures up to three times each.
 */
public final class PacketTransfer
{
    /**
     * Attempt counters start at 1 and are reset at the start of each send; a failure kind gives up
     * once its third attempt fails.
     */
    private int connectFailures;
    private int ioFailures;
    private int protocolFailures;
    private int busyRetries;
    private int resendRetries;
    private HttpTransfer http;
    private int sessionCode;
    private int userCode;
    /**
     * Sent as the fifth frame field; it is the single character 0 until setToken replaces it.
     */
    private byte[] token;
    private volatile boolean cancelled;
    private volatile boolean busy;
    /**
     * Cleared by sendPlain for one call and set back in send's finally block, so plain mode never
     * outlasts that call.
     */
    private boolean useHeader;
    
    public PacketTransfer(final String url, final int userCode, final int sessionCode, final ProgressListener callback) {
        this.connectFailures = 1;
        this.ioFailures = 1;
        this.protocolFailures = 1;
        this.busyRetries = 1;
        this.resendRetries = 1;
        this.sessionCode = 0;
        this.userCode = 0;
        this.token = "0".getBytes();
        this.cancelled = false;
        this.busy = false;
        this.useHeader = true;
        this.userCode = userCode;
        this.sessionCode = sessionCode;
        this.http = new HttpTransfer(url, callback);
    }
    
    public final void setSessionCode(final int sessionCode) {
        this.sessionCode = sessionCode;
    }
    
    public final void setToken(final byte[] token) {
        this.token = token;
    }
    
    /**
     * Skips encryption and the leading '0' marker for the request; the key can still decrypt a
     * reply marked as encrypted.
     */
    public final byte[][] sendPlain(final int command, final byte[] data, final byte[] key) throws IOException, GameException {
        this.useHeader = false;
        return this.send(command, data, key);
    }
    
    public final byte[][] send(final int command, final byte[] data, final byte[] key) throws IOException, GameException {
        try {
            byte[][] parts = null;
            byte[] status = null;
            try {
                this.busy = true;
                byte[] buffer = data;
                // The length field is the plaintext length even when the payload is encrypted; the
                // reply side follows the same rule when it trims decrypted data.
                final byte[] lengthBytes = String.valueOf(data.length).getBytes();
                final byte[] commandBytes = String.valueOf(command).getBytes();
                final byte[] userBytes = String.valueOf(this.userCode).getBytes();
                final byte[] sessionBytes = String.valueOf(this.sessionCode).getBytes();
                int offset = 0;
                byte[] packet;
                // Packet: ['0' if encrypted]length&command&user&session&token&data
                if (this.useHeader && data.length > 0) {
                    buffer = XteaCipher.encrypt(key, data);
                    // Six extra bytes hold the five separators and the leading '0' marker.
                    packet = new byte[lengthBytes.length + commandBytes.length + userBytes.length + sessionBytes.length + buffer.length + this.token.length + 6];
                    packet[0] = 48;
                    ++offset;
                }
                else {
                    // Plain data of 5 bytes with command 12, user 7, session 3 and token "0" gives
                    // 5&12&7&3&0& followed by the data, 16 bytes in all.
                    packet = new byte[lengthBytes.length + commandBytes.length + userBytes.length + sessionBytes.length + buffer.length + this.token.length + 5];
                }
                // Each field is copied after the previous field and its separator, so every offset
                // sums the earlier field lengths plus one per separator.
                System.arraycopy(lengthBytes, 0, packet, offset, lengthBytes.length);
                packet[offset + lengthBytes.length] = 38;
                System.arraycopy(commandBytes, 0, packet, offset + lengthBytes.length + 1, commandBytes.length);
                packet[offset + lengthBytes.length + 1 + commandBytes.length] = 38;
                System.arraycopy(userBytes, 0, packet, offset + lengthBytes.length + 1 + commandBytes.length + 1, userBytes.length);
                packet[offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length] = 38;
                System.arraycopy(sessionBytes, 0, packet, offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length + 1, sessionBytes.length);
                packet[offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length + 1 + sessionBytes.length] = 38;
                System.arraycopy(this.token, 0, packet, offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length + 1 + sessionBytes.length + 1, this.token.length);
                packet[offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length + 1 + sessionBytes.length + 1 + this.token.length] = 38;
                System.arraycopy(buffer, 0, packet, offset + lengthBytes.length + 1 + commandBytes.length + 1 + userBytes.length + 1 + sessionBytes.length + 1 + this.token.length + 1, buffer.length);
                this.connectFailures = 1;
                this.ioFailures = 1;
                this.protocolFailures = 1;
                this.busyRetries = 1;
                this.resendRetries = 1;
                byte[] response = new byte[0];
                while (!this.cancelled) {
                    try {
                        // The second argument is true only while this send has had no connection,
                        // I/O, protocol or busy failure; resend failures do not affect it.
                        response = this.http.exchange(packet, this.connectFailures == 1 && this.ioFailures == 1 && this.protocolFailures == 1 && this.busyRetries == 1);
                    }
                    catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                        this.http.reset();
                        if (this.connectFailures >= 3) {
                            throw new ConnectionNotFoundException(ex.toString());
                        }
                        ++this.connectFailures;
                        Util.sleep(1500);
                        continue;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.http.reset();
                        if (this.ioFailures >= 3) {
                            throw new GameException(ex.toString());
                        }
                        ++this.ioFailures;
                        Util.sleep(1500);
                        continue;
                    }
                    catch (ProtocolException ex) {
                        ex.printStackTrace();
                        this.http.reset();
                        if (this.protocolFailures >= 3) {
                            throw ex;
                        }
                        ++this.protocolFailures;
                        Util.sleep(1500);
                        continue;
                    }
                    // An exchange that returns after a cancel is reported as status 900 with an
                    // empty payload instead of being parsed.
                    parts = new byte[3][];
                    if (this.cancelled) {
                        parts[0] = "900".getBytes();
                        parts[1] = new byte[0];
                        return parts;
                    }
                    int partCount = 0;
                    offset = 0;
                    // Cuts only the first two '&'-delimited fields, the length and the status, and
                    // leaves offset just past the second '&', where the payload starts; a reply
                    // "4&200&abcd" gives parts "4" and "200" with offset 6.
                    for (int i = 0; partCount < 2 && i < response.length; ++i) {
                        if (response[i] == 38) {
                            parts[partCount] = new byte[i - offset];
                            System.arraycopy(response, offset, parts[partCount], 0, i - offset);
                            ++partCount;
                            offset = ++i;
                        }
                    }
                    if (partCount != 2) {
                        throw new IOException("Ein Übertragungsfehler ist aufgetereten!\nDie empfangenen Daten sind ungültig.");
                    }
                    status = parts[1];
                    // Any status other than 903 and 906 ends the loop and goes back to the caller,
                    // so application errors are not retried here.
                    if (Integer.parseInt(new String(status)) != 903 && Integer.parseInt(new String(status)) != 906) {
                        break;
                    }
                    if (Integer.parseInt(new String(status)) == 906) {
                        // A 906 also flushes the connection before resetting; once its third
                        // attempt is spent, the loop ends and the 906 status is returned like any
                        // other.
                        this.http.flush();
                        this.http.reset();
                        if (this.resendRetries < 3) {
                            ++this.resendRetries;
                            Util.sleep(1500);
                            continue;
                        }
                        break;
                    }
                    else {
                        this.http.reset();
                        if (this.busyRetries < 3) {
                            ++this.busyRetries;
                            Util.sleep(1500);
                            continue;
                        }
                        break;
                    }
                }
                // A cancel while waiting to retry ends the loop before any reply came.
                if (this.cancelled) {
                    return new byte[][] { "900".getBytes(), new byte[0] };
                }
                // An empty length field means the reply has no payload, so only the status comes
                // back and the payload slot is null.
                if (response[0] == 38) {
                    return new byte[][] { status, null };
                }
                final int expectedLength = Integer.valueOf(new String(parts[0]));
                byte[] payload = new byte[response.length - offset];
                System.arraycopy(response, offset, payload, 0, payload.length);
                // A length field starting with '0' marks an encrypted reply, mirroring the request
                // marker; the leading zero does not change the parsed length.
                if (response[0] == 48) {
                    final byte[] decrypted = XteaCipher.decrypt(key, payload);
                    // Decrypted data longer than the length field is cut to that length; shorter
                    // data, or a negative length, raises GameException.
                    if (decrypted.length != expectedLength) {
                        if (expectedLength < 0 || expectedLength > decrypted.length) {
                            throw new GameException("Ein Übertragungsfehler ist aufgetereten!\n Die empfangenen Daten sind unvollständig.");
                        }
                        payload = new byte[expectedLength];
                        System.arraycopy(decrypted, 0, payload, 0, payload.length);
                    }
                    else {
                        payload = decrypted;
                    }
                }
                // For a plain reply, the bytes after the second '&' must match the length field
                // exactly.
                if (payload.length != expectedLength) {
                    throw new GameException("Ein Übertragungsfehler ist aufgetereten!\n Die empfangenen Daten sind unvollständig.");
                }
                return new byte[][] { status, payload };
            }
            catch (NumberFormatException ex) {
                throw new IOException("Ein Übertragungsfehler ist aufgetereten!\nDie empfangenen Daten sind ungültig.");
            }
            finally {
                // Runs on every exit path, so a thrown retry limit or a cancel never leaves the
                // next send in plain mode or marked cancelled.
                this.useHeader = true;
                this.cancelled = false;
                this.busy = false;
            }
        }
        catch (Throwable thrown) {
            // Lets the checked exceptions caught as Throwable leave under their own types.
            throw rethrow(thrown);
        }
    }
    
    /**
     * The flag is set only while a send is running, so a cancel between calls does not abort the
     * next one; the abort itself always reaches HttpTransfer.
     */
    public final void cancel() {
        this.http.abort();
        if (this.busy) {
            this.cancelled = true;
        }
    }
    
    public final void close() {
        if (this.http != null) {
            this.http.reset();
        }
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
