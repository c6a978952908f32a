/*
 * Turns each request into a call on the held connection with its own code from 310 to 314; a
 * packet is posted with the connection's key.
 */
package unnamed;

public final class Slot extends ListenerHolder {

    private ResultListener owner;

    public Slot(ResultListener owner) {
        this.owner = owner;
    }

    protected final void setListener(GameConnection listener) {
        super.setListener(listener);
    }

    public final void sendPacket(Packet pkt, int param) {
        // A null packet never reaches the connection; the owner gets flag 900 instead.
        if (pkt == null) {
            owner.onFlag(900);
            return;
        }
        byte[] data = pkt.getBytes();
        listener.sendPost(310, data, listener.key, 0);
    }

    public final void sendCancel(int param) {
        listener.sendEmpty(311, 0);
    }

    public final void sendConfirm(int param) {
        listener.sendEmpty(312, 0);
    }

    public final void sendNext(int param) {
        listener.sendEmpty(313, 0);
    }

    public final void sendBack(int param) {
        listener.sendEmpty(314, 0);
    }
}
