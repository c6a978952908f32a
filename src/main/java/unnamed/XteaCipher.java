package unnamed;

/**
 * XTEA over 8-byte big-endian blocks, 32 cycles, each block on its own. The key is its first 16
 * bytes (zero-padded) as 4 big-endian words; data is zero-padded to whole blocks, so the
 * decrypted bytes may run past the plain text, and the caller cuts them to the sent length.
 */
public final class XteaCipher {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] key, byte[] data) {
        return run(key, data, true);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return run(key, data, false);
    }

    private static byte[] run(byte[] key, byte[] data, boolean encrypt) {
        int[] k = new int[4];
        // A key shorter than 16 bytes leaves its other words zero, and bytes past 16 are ignored.
        // Byte 5, for example, lands in bits 16 to 23 of k[1].
        for (int i = 0; i < 16 && i < key.length; i++)
            k[i >> 2] |= (key[i] & 0xFF) << (24 - (i & 3) * 8);
        // The length rounds up to a whole number of blocks: 13 bytes become 16, and empty data
        // gives an empty result.
        byte[] out = new byte[(data.length + 7) & ~7];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int b = 0; b < out.length; b += 8) {
            int v0 = word(out, b), v1 = word(out, b + 4);
            if (encrypt) {
                for (int i = 0, sum = 0; i < 32; i++) {
                    // >>> shifts in zeros, as XTEA needs on unsigned words.
                    v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                    sum += DELTA;
                    v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                }
            } else {
                // DELTA * 32 wraps mod 2^32 to the sum the encryption ends on, so the steps run
                // back in reverse order.
                for (int i = 0, sum = DELTA * 32; i < 32; i++) {
                    v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                    sum -= DELTA;
                    v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                }
            }
            put(out, b, v0);
            put(out, b + 4, v1);
        }
        return out;
    }

    private static int word(byte[] d, int o) {
        // The first byte needs no mask: its sign bits are shifted out by << 24.
        return (d[o] << 24) | ((d[o + 1] & 0xFF) << 16) | ((d[o + 2] & 0xFF) << 8) | (d[o + 3] & 0xFF);
    }

    private static void put(byte[] d, int o, int v) {
        d[o] = (byte) (v >> 24);
        d[o + 1] = (byte) (v >> 16);
        d[o + 2] = (byte) (v >> 8);
        d[o + 3] = (byte) v;
    }
}
