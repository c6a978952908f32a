/*
 * Builds an activation request from a random five-digit code. The constructor draws the digits,
 * parses them, hands the code to SaveData.load and keeps the request text. startRequest gives that
 * text, with a name, to a new SmsSender. setCounter and getCounter share the counter.
 */
package unnamed;

import java.util.Random;

public final class ActivationKeyGenerator {
   private int counter = 0;
   private String activationKey;

   public ActivationKeyGenerator() {
      String digits = new String(this.randomDigits(5, (byte)48, (byte)57));
      int activationKeyCode;
      try {
         activationKeyCode = Integer.parseInt(digits);
      } catch (NumberFormatException e) {
         Random rand = null;
         activationKeyCode = (rand = new Random()).nextInt(99999);
      }

      SaveData pl = null;
      (pl = new SaveData()).load(activationKeyCode, null, null, 2);
      StringBuffer buffer;
      // Leading zeros vanish in the parse, so the digits "04021" give
      // "GET-ACTIVATION-KEY&2&45&4021".
      this.activationKey = (buffer = new StringBuffer()).append("GET-ACTIVATION-KEY").append('&').append(2).append('&').append(45).append('&').append(activationKeyCode).toString();
   }

   public final int getCounter() {
      return this.counter;
   }

   public final void startRequest(String name) {
      String activationKey = this.activationKey;
      SmsSender sender;
      (sender = new SmsSender(this, name, activationKey)).start();
   }

   // Always produces five digits between '0' and '9'.
   private byte[] randomDigits(int count, byte low, byte high) {
      byte[] digits = new byte[5];

      for(int i = 0; i < digits.length; ++i) {
         Random random;
         // nextInt() % 10 lies in -9..9, and the abs plus the offset from '0' maps it to a digit,
         // e.g. -7 becomes 7 + 48 = 55, the character '7'.
         int offset = (random = new Random()).nextInt() % (high - low + 1);
         byte digit = (byte)(Math.abs(offset) + low);

         try {
            Thread.sleep(1L);
         } catch (Exception e) {
            ;
         }

         digits[i] = digit;
      }

      return digits;
   }

   static int setCounter(ActivationKeyGenerator generator, int counter) {
      generator.counter = counter;
      return counter;
   }
}
