package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemPanel {
    public static byte[][] splitBytes(byte[] data, char delimiter) {
        if (data == null) {
            return null;
        }
        int last = 0;
        Vector chunks = new Vector();
        for (int i = 0; i < data.length; i++) {
            if (data[i] != delimiter) continue;
            byte[] piece = new byte[i - last];
            System.arraycopy(data, last, piece, 0, i - last);
            last = i + 1;
            chunks.addElement(piece);
        }
        byte[] tail = new byte[data.length - last];
        System.arraycopy(data, last, tail, 0, data.length - last);
        chunks.addElement(tail);
        Enumeration segments = chunks.elements();
        byte[][] result = new byte[chunks.size()][];
        int segment = 0;
        while (segments.hasMoreElements()) {
            result[segment++] = (byte[]) segments.nextElement();
        }
        return result;
    }
    public static byte[][] splitBytesLimit(byte[] data, char delimiter, int maxParts) {
        byte[][] result;
        if (data == null) {
            return null;
        }
        int last = 0;
        int count = 0;
        byte[] chunk = null;
        result = new byte[maxParts--][];
        for (int i = 0; count < maxParts && i < data.length; ++i) {
            if (data[i] != delimiter) continue;
            byte[] segment = new byte[i - last];
            System.arraycopy(data, last, segment, 0, i - last);
            last = i + 1;
            result[count++] = segment;
        }
        chunk = new byte[data.length - last];
        System.arraycopy(data, last, chunk, 0, data.length - last);
        result[count] = chunk;
        return result;
    }

    public static byte[][] splitByLengths(int[] lengths, byte[] source) {
        byte[][] result;
        if (source == null) {
            return null;
        }
        int count = lengths.length;
        byte[] chunk = null;
        result = new byte[count][];
        int offset = 0;
        for (int i = 0; i < lengths.length; ++i) {
            chunk = new byte[lengths[i]];
            System.arraycopy(source, offset, chunk, 0, lengths[i]);
            offset += lengths[i];
            result[i] = chunk;
        }
        return result;
    }

    // Cuts the text into 1600-character pieces without splitting a %XX escape.
    public static String[] splitText(int mode, String text) {
        if (text == null) {
            return null;
        }
        int totalLen = text.length();
        final int pageSize = 1600;
        int pages = totalLen / pageSize;
        pages += (totalLen % pageSize != 0) ? 1 : 1;
        String[] pieces = new String[pages + 1];
        // A text of one page or less is the one piece; for a longer text the loop replaces it.
        pieces[0] = text;
        int start = 0;
        int n = 0;
        int currentEnd = pageSize;
        int pieceIndex = 0;
        while (currentEnd < totalLen) {
            String piece = text.substring(start, currentEnd);
            if (piece.lastIndexOf('%') == pageSize - 1) {
                currentEnd += 2;
                piece = text.substring(start, currentEnd);
            } else if (piece.lastIndexOf('%') == pageSize - 2) {
                currentEnd += 1;
                piece = text.substring(start, currentEnd);
            }
            start += piece.length();
            currentEnd = start + pageSize;
            pieces[pieceIndex++] = piece;
            n = pieceIndex;
            if (currentEnd < totalLen) continue;
            currentEnd = totalLen;
            pieces[pieceIndex] = text.substring(start, currentEnd);
            n = pieceIndex;
        }
        String[] trimmed = new String[0];
        if (n < pieces.length && 0 <= n) {
            trimmed = new String[n + 1];
            System.arraycopy(pieces, 0, trimmed, 0, n + 1);
        }
        return trimmed;
    }

    public static String[] decodeStrings(byte[][] chunks, String encoding) throws UnsupportedEncodingException {
        String[] strings = new String[chunks.length - 1 + 1];
        int idx = 0;
        for (int i = 0; i <= chunks.length - 1; ++i) {
            strings[idx] = new String(chunks[i], encoding);
            ++idx;
        }
        return strings;
    }

    public static int[] parseInts(byte[][] chunks) {
        int[] values = new int[chunks.length - 1 + 1];
        int idx = 0;
        for (int i = 0; i <= chunks.length - 1; ++i) {
            values[idx] = Integer.parseInt(new String(chunks[i]));
            ++idx;
        }
        return values;
    }
    public static boolean[] unpackBits(byte[] src, int count) {
        boolean[] chunk;
        boolean[] result = null;
        int pos = 0;
        while (count > 0) {
            int bitsLeft = count > 8 ? 8 : count;
            boolean[] bits = new boolean[bitsLeft];
            byte b = src[pos++];
            if (bits.length != 0) {
                if (b < 0 && bits.length == 8) {
                    bits[7] = true;
                }
                char mask = '\u0001';
                for (int i = 0; i < bits.length; i++) {
                    bits[i] = (b & mask) == mask;
                    mask += mask;
                }
            }
            count -= 8;
            chunk = bits;
            if (result == null) {
                result = chunk;
                continue;
            }
            if (chunk != null) {
                boolean[] merged = new boolean[result.length + chunk.length];
                System.arraycopy(result, 0, merged, 0, result.length);
                System.arraycopy(chunk, 0, merged, result.length, chunk.length);
                result = merged;
            }
        }
        return result;
    }

    public static boolean containsAny(String text, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (text.lastIndexOf(chars[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    public static String joinInts(int[] values) {
        if (values == null || values.length == 0) {
            return "";
        }
        String s = "";
        for (int i = 0; i < values.length - 1; i++) {
            s = s + "" + values[i] + '%';
        }
        String result = s + values[values.length - 1];
        return result;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public static int scaleRatio(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        long ratio = 100000000 / b;
        long result = ratio * a / 1000000L;
        return (int) result;
    }

    // Reads until charAt runs past the end of the text.
    public static String urlEncode(String text) {
        StringBuffer sb = new StringBuffer();
        char c;
        int idx = 0;
        try {
            while (true) {
                c = text.charAt(idx++);
                if (c < '0' || c > '9') {
                    if (c < 'A' || c > 'Z') {
                        if (c < 'a' || c > 'z') {
                            sb.append("%");
                            if (c <= '\u000f') {
                                sb.append("0");
                            }
                            sb.append(Integer.toHexString(c));
                            continue;
                        }
                    }
                }
                sb.append(c);
            }
        } catch (Exception e) {
            return sb.toString();
        }
    }

    // The names the reply dispatcher (MenuScreen) calls these by.
    static byte[][] split(byte[] data, char delimiter, int maxParts) { return splitBytesLimit(data, delimiter, maxParts); }
    static byte[][] split(byte[] data, char delimiter) { return splitBytes(data, delimiter); }
    static int[] toInts(byte[][] chunks) { return parseInts(chunks); }
    static byte[][] decodeAll(int[] lengths, byte[] source) { return splitByLengths(lengths, source); }
    static int score(int a, int b) { return scaleRatio(a, b); }
    static boolean[] verify(byte[] src, int count) { return unpackBits(src, count); }
}
