package unnamed;

/** A score entry as Slot sends it. */
public interface Packet {
    /**
     * The entry in its sent form.
     */
    byte[] getBytes();
}
