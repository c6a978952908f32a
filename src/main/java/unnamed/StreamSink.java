package unnamed;

public abstract class StreamSink {
    private ListenerHolder holder;
    
    public StreamSink(ListenerHolder holder) {
        this.holder = holder;
    }
    
    /**
     * Hands the connection to the holder given in the constructor, as its listener. consume is not
     * called here.
     */
    public final void write(GameConnection connection) {
        this.holder.setListener(connection);
    }
    
    public abstract void consume(int code, int status, byte[] data, int tag);
}
