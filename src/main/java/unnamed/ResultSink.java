/*
 * Decodes reply payloads for codes 310 to 314 into numbers and strings and hands each result to a
 * ResultListener; other codes are ignored. A payload splits first on '&' into fields and then on
 * '%' into items. It is parsed only when the status is 0.
 */
package unnamed;

public final class ResultSink extends StreamSink {
    private ResultListener listener;

    public ResultSink(Slot parent, ResultListener listener) {
        super(parent);
        this.listener = listener;
    }

    public final void consume(int code, int status, byte[] data, int tag) {
        switch (code) {
            case 310: {
                // Code 310 uses no payload; only the status is passed on.
                listener.onFlag(status);
                return;
            }
            case 311: {
                // A parse failure turns the status into 900 and leaves values null. The listener
                // is still called, so it must check the status first. Example: "3&4&5" gives [3,
                // 4, 5].
                int _status = status;
                int[] values = null;
                if (_status == 0) {
                    try {
                        byte[][] fields = ItemPanel.splitBytes(data, '&');
                        values = ItemPanel.parseInts(fields);
                    } catch (Exception e) {
                        _status = 900;
                    }
                }
                listener.onValues(_status, values);
                return;
            }
            case 312: {
                int _status = status;
                int value = -1;
                if (_status == 0) {
                    try {
                        // The whole payload is one decimal number. On failure the listener gets -1
                        // with status 900.
                        String raw = new String(data);
                        value = Integer.parseInt(raw);
                    } catch (Exception e) {
                        _status = 900;
                    }
                }
                listener.onPair(_status, value);
                return;
            }
            case 313: {
                int _status = status;
                String[] names = null;
                int[] values = null;
                if (_status == 0) {
                    try {
                        // Example: "ab%cd&1%2" gives names [ab, cd] and values [1, 2]. A payload
                        // with no '&' throws at mainFields[1] and is reported as status 900.
                        byte[][] mainFields = ItemPanel.splitBytes(data, '&');
                        byte[][] namePart = ItemPanel.splitBytes(mainFields[0], '%');
                        byte[][] valuePart = ItemPanel.splitBytes(mainFields[1], '%');
                        names = ItemPanel.decodeStrings(namePart, "UTF-8");
                        values = ItemPanel.parseInts(valuePart);
                    } catch (Exception e) {
                        _status = 900;
                    }
                }
                listener.onNames(_status, names, values);
                return;
            }
            case 314: {
                int _status = status;
                String[] names = null;
                int[] values1 = null;
                int[] values2 = null;
                if (_status == 0) {
                    try {
                        byte[][] mainFields = ItemPanel.splitBytes(data, '&');
                        byte[][] namePart = ItemPanel.splitBytes(mainFields[0], '%');
                        byte[][] part2 = ItemPanel.splitBytes(mainFields[1], '%');
                        byte[][] part3 = ItemPanel.splitBytes(mainFields[2], '%');
                        names = ItemPanel.decodeStrings(namePart, "UTF-8");
                        values1 = ItemPanel.parseInts(part2);
                        values2 = ItemPanel.parseInts(part3);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        _status = 900;
                    }
                }
                // The third field's numbers are passed before the second field's.
                listener.onDetails(_status, names, values2, values1);
                return;
            }
            default:
                return;
        }
    }
}
