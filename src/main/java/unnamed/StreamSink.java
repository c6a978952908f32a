package unnamed;

public abstract class StreamSink {
    private ListenerHolder preShareAdapter;
    
    public StreamSink(ListenerHolder generator) {
        this.preShareAdapter = generator;
    }
    
    /**
     * Hands the connection to the holder given in the constructor, as its listener. consume is not
     * called here.
     */
    public final void write(GameConnection data) {
        this.preShareAdapter.setListener(data);
    }
    
    public abstract void consume(int kind, int offset, byte[] buffer, int length);
}
