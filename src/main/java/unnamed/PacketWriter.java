package unnamed;

/** Takes the parsed replies of the game's server, one method per kind of reply (MenuScreen.dispatch). */
public interface PacketWriter {
    /**
     * Each method but writeByte gets the reply's status first.
     */
    void writeSlot(int status, int value);
    void writeFlag(int status);
    void writeCount(int status);
    void writeId(int status);
    void writeText(int status, int textId, String text);
    void writeChunk(int status, int id, byte[] data);
    void writeBlock(int status, int sessionCode, byte[] key);
    void writeTable(int status, int index, int[] keys, byte[][] values);
    void writePair(int status, int value);
    void writeRegion(int status, int requestId, int sessionCode, byte[] key);
    /**
     * No status here: it carries the transfer's progress as a percentage.
     */
    void writeByte(byte percent);
    void writeOffset(int status, int id);
    void writeRange(int status, int value);
}
