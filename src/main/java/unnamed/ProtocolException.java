package unnamed;

/** Sending a request failed (HttpTransfer); PacketTransfer retries, DownloadThread reports 902. */
public final class ProtocolException extends RuntimeException {
}
