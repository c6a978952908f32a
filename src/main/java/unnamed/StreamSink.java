package unnamed;

public abstract class StreamSink {
    private BlockProcessor preShareAdapter;
    
    public StreamSink(BlockProcessor generator) {
        this.preShareAdapter = generator;
    }
    
    /**
     * Passes the block to the processor given in the constructor. consume is not called here.
     */
    public final void write(DataBlock data) {
        this.preShareAdapter.process(data);
    }
    
    public abstract void consume(int kind, int offset, byte[] buffer, int length);
}
