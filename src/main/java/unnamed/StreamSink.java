package unnamed;

public abstract class StreamSink {
    private ListenerHolder preShareAdapter;
    
    public StreamSink(ListenerHolder generator) {
        this.preShareAdapter = generator;
    }
    
    /**
     * Passes the block to the processor given in the constructor. consume is not called here.
     */
    public final void write(GameConnection data) {
        this.preShareAdapter.setListener(data);
    }
    
    public abstract void consume(int kind, int offset, byte[] buffer, int length);
}
