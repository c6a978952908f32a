/*
 * Gives each PacketWriter method listed here an empty body. A subclass overrides only the
 * callbacks it needs, and the rest do nothing.
 */
package unnamed;

public abstract class PacketWriterAdapter implements PacketWriter {

	@Override
	public void writeSlot(int status, int value) {
	}

	@Override
	public void writeFlag(int status) {
	}

	@Override
	public void writeCount(int status) {
	}

	@Override
	public void writeId(int status) {
	}

	@Override
	public void writeText(int status, int textId, String text) {
	}

	@Override
	public void writeChunk(int status, int id, byte[] data) {
	}

	@Override
	public void writeBlock(int status, int sessionCode, byte[] key) {
	}

	@Override
	public void writeTable(int status, int index, int[] keys, byte[][] values) {
	}

	@Override
	public void writePair(int status, int value) {
	}

	@Override
	public void writeRegion(int status, int requestId, int sessionCode, byte[] key) {
	}

	/**
	 * This is the only callback here without a status argument; it receives just a byte.
	 */
	@Override
	public void writeByte(byte percent) {
	}

	@Override
	public void writeOffset(int status, int id) {
	}

	@Override
	public void writeRange(int status, int value) {
	}

}
