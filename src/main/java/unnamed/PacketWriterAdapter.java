package unnamed;

/**
 * Every PacketWriter method is an empty no-op, so subclasses override only the writes they need.
 */
public abstract class PacketWriterAdapter implements PacketWriter {

	@Override
	public void writeSlot(int num1, int num2) {
	}

	@Override
	public void writeFlag(int num) {
	}

	@Override
	public void writeCount(int hash) {
	}

	@Override
	public void writeId(int num) {
	}

	@Override
	public void writeText(int number, int number2, String text) {
	}

	@Override
	public void writeChunk(int number, int number2, byte[] bytes) {
	}

	@Override
	public void writeBlock(int number, int number2, byte[] bytes) {
	}

	@Override
	public void writeTable(int number, int number2, int[] hash, byte[][] bytes) {
	}

	@Override
	public void writePair(int num1, int num2) {
	}

	@Override
	public void writeRegion(int num1, int num2, int num3, byte[] data) {
	}

	@Override
	public void writeByte(byte type) {
	}

	@Override
	public void writeOffset(int number, int number2) {
	}

	@Override
	public void writeRange(int number, int number2) {
	}

}
