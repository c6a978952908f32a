/*
 * Runs requests one at a time: one active DownloadThread plus a queue of waiting ones, from which
 * resetQueue starts the next. The constructor reads a numeric id from a bundled resource, builds
 * the MenuScreen and a PacketTransfer around that id, and links itself into MessageSender.
 * MessageSender's helpers then route every request through sendGet, sendPost or sendEmpty here.
 * The key field is shared state that sendGet and MessageSender's posts read and that sendNamed
 * rewrites.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class GameConnection extends MessageSender {
   private MenuScreen menu;
   private PacketTransfer transfer;
   private DownloadThread activeDownload;
   private Vector pendingDownloads;
   private boolean ready = false;
   private int loadedId = 0;
   /**
    * Default key bytes; the constructor replaces them with a non-null key argument, and
    * MessageSender.sendNamed overwrites them with its own text.
    */
   public byte[] key = "www.gamestudio.example".getBytes();

   public GameConnection(int type, String address, int mode, byte[] key, PacketWriter writer, StreamSink sink) {
      super(writer);
      this.key = "www.gamestudio.example".getBytes();
      this.pendingDownloads = new Vector();
      // The id is loaded first because the PacketTransfer built below takes it; if the resource is
      // missing or unreadable it stays -1.
      this.loadedId = this.loadId();
      this.loadKey();
      if(sink != null) {
         sink.write(this);
         this.menu = new MenuScreen(this, writer, sink);
      } else {
         this.menu = new MenuScreen(this, writer);
      }

      this.transfer = new PacketTransfer(address, this.loadedId, mode, new ProgressListener(this.menu));
      if(key != null) {
         this.key = key;
      }

      // Linked last, so MessageSender's send helpers, which dereference this link, see a fully
      // built connection.
      super.setConnection(this);
   }

   public GameConnection(int type, String address, PacketWriter writer, StreamSink sink) {
      this(2, address, 0, "www.gamestudio.example".getBytes(), writer, sink);
   }

   public final void setSessionCode(int code) {
      this.transfer.setSessionCode(code);
   }

   public final void setToken(byte[] token) {
      this.transfer.setToken(token);
   }

   // The names the reply dispatcher (MenuScreen) and the reply handler (Game.connection.request) use.
   final void deliver(int requestId, byte[] data, int option) { this.sendRequest(requestId, data, option); }
   final void setBytes(byte[] token) { this.setToken(token); }
   final void setStatus(int code) { this.setSessionCode(code); }
   final void request(int index, int reserved) { this.sendIndexed(index, reserved); }

   public final void setHandler(StreamSink sink) {
      if(sink != null) {
         sink.write(this);
      }

      this.menu.setNext(sink);
   }

   public final void sendRequest(int requestId, byte[] data, int option) {
      int position;
      // Busy: the new request goes in after the leading run of queued ids of 800 or more, e.g. a
      // queue of 900, 850, 181 takes it at position 2, ahead of 181.
      if(this.activeDownload != null) {
         position = 0;
         if(!this.pendingDownloads.isEmpty()) {
            // Queued requests with an id of 800 or above stay ahead of the new one.
            for(position = 0; position < this.pendingDownloads.size() && ((DownloadThread)this.pendingDownloads.elementAt(position)).getRequestId() >= 800; ++position) {
               ;
            }
         }

         this.pendingDownloads.insertElementAt(new DownloadThread(this, this.menu, this.transfer, requestId, data, option), position);
      } else {
         // Idle: the request starts at once without touching the queue.
         this.activeDownload = new DownloadThread(this, this.menu, this.transfer, requestId, data, option);
         this.activeDownload.start();
      }

   }

   public final void cancelAll() {
      // Afterwards both the active slot and the queue are empty, so the next send starts
      // immediately.
      if(this.activeDownload != null) {
         this.activeDownload.cancel();
         this.activeDownload = null;
      }

      if(!this.pendingDownloads.isEmpty()) {
         this.pendingDownloads.removeAllElements();
      }

   }

   public final void sendEmpty(int requestId, int option) {
      this.sendGet(requestId, new byte[0], option);
   }

   public final void sendGet(int requestId, byte[] data, int option) {
      // Unlike sendRequest, GET and POST requests join the end of the queue with no priority; only
      // one started at once gets copy() here, and queued ones get it when resetQueue promotes
      // them.
      if(this.activeDownload == null) {
         this.activeDownload = new DownloadThread(this, this.menu, this.transfer, requestId, data, false, this.key, option);
         this.activeDownload.copy();
         this.activeDownload.start();
      } else {
         this.pendingDownloads.addElement(new DownloadThread(this, this.menu, this.transfer, requestId, data, false, this.key, option));
      }

   }

   public final void sendPost(int requestId, byte[] data, byte[] postKey, int option) {
      if(this.activeDownload == null) {
         this.activeDownload = new DownloadThread(this, this.menu, this.transfer, requestId, data, true, postKey, option);
         this.activeDownload.copy();
         this.activeDownload.start();
      } else {
         this.pendingDownloads.addElement(new DownloadThread(this, this.menu, this.transfer, requestId, data, true, postKey, option));
      }

   }

   private byte[] loadKey() {
      InputStream key;
      byte[] keyBytes = null;

      try {
         // The buffer is sized by available(); any failure, such as a missing resource or more
         // bytes than that, is swallowed and leaves null or a partly filled array.
         byte[] buffer = keyBytes = new byte[(key = this.getClass().getResourceAsStream("/Connected/flabso/key")).available()];
         InputStream stream = key;
         int index = 0;

         int read;
         while((read = stream.read()) != -1) {
            buffer[index] = (byte)read;
            ++index;
         }
      } catch (Exception e) {
         ;
      }

      return keyBytes;
   }

   private int loadId() {
      InputStream stream = this.getClass().getResourceAsStream("/Connected/flabso/id");
      int id = -1;

      try {
         byte[] bytes = new byte[stream.available()];
         int index = 0;
         // Each byte is XOR-ed with the previous raw byte, starting with 'M'.
         char previous = 77;

         int read;
         for(; (read = stream.read()) != -1; index++) {
            bytes[index] = (byte)(char)((char)read ^ previous);
            previous = (char)read;
         }

         // The decoded bytes must spell a decimal number; any failure prints a trace and leaves
         // the id at -1.
         id = Integer.parseInt(new String(bytes));
      } catch (Exception e) {
         e.printStackTrace();
      }

      return id;
   }

   public final void resetQueue() {
      // The head of the queue goes next, which after sendRequest's insertion is the
      // highest-priority waiting request.
      DownloadThread.resetWorker();
      if(!this.pendingDownloads.isEmpty()) {
         this.activeDownload = (DownloadThread)this.pendingDownloads.firstElement();
         this.activeDownload.copy();
         this.pendingDownloads.removeElement(this.activeDownload);
         this.activeDownload.start();
      } else {
         this.activeDownload = null;
      }

   }
}
