/*
 * Turns game actions into request payloads for the linked GameConnection. Each helper joins its
 * fields as text with '&', encodes them and sends them under a fixed request id, mostly as a POST
 * with the connection's shared key. setConnection must run before any send, since every helper
 * dereferences that link. The text helpers check their fields through ItemPanel.containsAny. On a
 * hit they report 24 to the PacketWriter and call resetQueue instead of sending; on an exception
 * they report 900 and do the same.
 */
package unnamed;

public abstract class MessageSender {
   private PacketWriter messageHandler;
   private GameConnection connection;

   protected MessageSender(PacketWriter messageHandler) {
      this.messageHandler = messageHandler;
   }

   protected final void setConnection(GameConnection connection) {
      this.connection = connection;
   }

   public final void sendNamed(int sessionCode, String keyText, String text, int reserved) {
      try {
         this.connection.setSessionCode(sessionCode);
         // This replaces the key on the connection itself, so every later POST from the other
         // helpers uses these bytes too.
         this.connection.key = keyText.getBytes();
         byte[] payload = (new StringBuffer()).append("").append(text).toString().getBytes("UTF-8");
         this.connection.sendPost(181, payload, this.connection.key, 0);
      } catch (Exception e) {
         e.printStackTrace();
         // On failure the queue is advanced so requests waiting behind this one still run.
         this.messageHandler.writeId(900);
         this.connection.resetQueue();
         return;
      }
   }

   public final void sendPair(String first, String second, int reserved) {
      try {
         // A field holding '&' or '%' would clash with the '&'-separated format, so such input is
         // refused with code 24.
         if(!ItemPanel.containsAny(first, new char[]{'&', '%'}) && !ItemPanel.containsAny(second, new char[]{'&', '%'})) {
            // E.g. "ann" and "pw" give "ann&pw", encoded as UTF-8.
            byte[] payload = (new StringBuffer()).append("").append(first).append('&').append(second).toString().getBytes("UTF-8");
            this.connection.sendPost(106, payload, this.connection.key, 0);
         } else {
            this.messageHandler.writeRegion(24, 0, -1, null);
            this.connection.resetQueue();
            return;
         }
      } catch (Exception e) {
         this.messageHandler.writeRegion(900, 0, -1, null);
         this.connection.resetQueue();
         return;
      }
   }

   public final void sendTriple(String first, String second, String third, int reserved) {
      try {
         // A null or empty third field becomes "-", so ("ann", "pw", "") sends "ann&pw&-"; only
         // the first two fields are checked for '&' and '%'.
         if(third == null || third.length() == 0) {
            third = "-";
         }

         if(!ItemPanel.containsAny(first, new char[]{'&', '%'}) && !ItemPanel.containsAny(second, new char[]{'&', '%'})) {
            byte[] payload = (new StringBuffer()).append("").append(first).append('&').append(second).append('&').append(third).toString().getBytes("UTF-8");
            this.connection.sendPost(100, payload, this.connection.key, 0);
         } else {
            this.messageHandler.writeBlock(24, -1, (byte[])null);
            this.connection.resetQueue();
            return;
         }
      } catch (Exception e) {
         this.messageHandler.writeBlock(900, -1, (byte[])null);
         this.connection.resetQueue();
         return;
      }
   }

   public final void sendPairChecked(String first, String second, int reserved) {
      try {
         if(!ItemPanel.containsAny(first, new char[]{'&', '%'}) && !ItemPanel.containsAny(second, new char[]{'&', '%'})) {
            byte[] payload = (new StringBuffer()).append("").append(first).append('&').append(second).toString().getBytes("UTF-8");
            this.connection.sendPost(102, payload, this.connection.key, 0);
         } else {
            this.messageHandler.writeFlag(24);
            this.connection.resetQueue();
            return;
         }
      } catch (Exception e) {
         this.messageHandler.writeFlag(900);
         this.connection.resetQueue();
         return;
      }
   }

   public final void sendCode(int reserved) {
      this.connection.sendEmpty(107, 0);
   }

   public final void sendPrefixed(int reserved, byte[] data, int code) {
      // The prefix is the text "0&"; with data {1, 2} the payload is the two prefix bytes followed
      // by 1 and 2, four bytes in all, and null data sends the prefix alone.
      byte[] prefix = (new StringBuffer()).append("").append(0).append('&').toString().getBytes();
      byte[] payload;
      if(prefix == null) {
         payload = data;
      } else if(data == null) {
         payload = prefix;
      } else {
         byte[] combined = new byte[prefix.length + data.length];
         System.arraycopy(prefix, 0, combined, 0, prefix.length);
         System.arraycopy(data, 0, combined, prefix.length, data.length);
         payload = combined;
      }

      this.connection.sendPost(122, payload, this.connection.key, 0);
   }

   public final void sendZero(int reserved1, int reserved2) {
      this.connection.sendPost(123, (new StringBuffer()).append("").append(0).toString().getBytes(), this.connection.key, 0);
   }

   public final void sendAction(int reserved) {
      this.connection.sendEmpty(140, 0);
   }

   public final void sendWithCode(int reserved1, int reserved2) {
      this.connection.sendPost(143, (new StringBuffer()).append("").append(14).toString().getBytes(), this.connection.key, 0);
   }

   public final void sendIndexed(int index, int reserved) {
      this.connection.sendPost(145, (new StringBuffer()).append("").append(index).toString().getBytes(), this.connection.key, 0);
   }

   public final void sendValue(int reserved1, byte value, int reserved2) {
      // The byte is appended as a decimal number, so value -3 gives "14&-3".
      this.connection.sendPost(147, (new StringBuffer()).append("").append(14).append('&').append(value).toString().getBytes(), this.connection.key, 0);
   }

   public final void sendGetValue(int index, byte value, int reserved) {
      // Goes by GET rather than POST: index 5 and value 2 give "5&2" under request id 124.
      this.connection.sendGet(124, (new StringBuffer()).append("").append(index).append('&').append(value).toString().getBytes(), 0);
   }
}
