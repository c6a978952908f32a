/*
 * Routes server replies by numeric tag: dispatch splits each '&'-separated payload with ItemPanel
 * helpers, turns the fields into numbers or strings, and reports outcomes through the PacketWriter
 * callback, replacing the error with 900 in most cases where parsing throws. Replies with tags
 * 100, 101 and 106 store status, token and payload in fields and pass their first field to
 * GameConnection.deliver under tag 800, 801 or 802. The cases for those tags copy the stored
 * values onto the connection, so the storing reply must arrive first. Tags with no case go to the
 * optional next StreamSink, and updateProgress and the session methods send progress bytes through
 * the same callback.
 */
package unnamed;

public final class MenuScreen {
    /**
     * Fallback for tags that have no case of their own; while it is null, such tags are dropped.
     */
    private StreamSink next;
    /**
     * Receives every reported outcome and every progress byte.
     */
    private PacketWriter callback;
    /**
     * Static, so every MenuScreen shares it; setSession sets it and reset puts it back to -1.
     */
    private static int sessionId = -1;
    /**
     * status, payload and token hold the fields of the last 100, 101 or 106 reply until an 800,
     * 801 or 802 dispatch copies them onto the connection; before any such reply they are 0, null
     * and null.
     */
    private int status = 0;
    private byte[] payload = null;
    private byte[] token = null;
    /**
     * Set from the second field of a 101 reply and decoded with the platform default charset,
     * unlike the UTF-8 fields elsewhere.
     */
    private String text = "";
    private GameConnection connection;

    public MenuScreen(GameConnection client, PacketWriter target, StreamSink chain) {
        this.callback = target;
        this.connection = client;
        this.next = chain;
    }

    /**
     * Leaves next null, so unhandled tags are discarded until setNext is called.
     */
    public MenuScreen(GameConnection client, PacketWriter target) {
        this.callback = target;
        this.connection = client;
    }

    public final void setNext(StreamSink chain) {
        this.next = chain;
    }

    /**
     * Expects three '&' fields: a '%'-list of ints, a second '%'-list of ints that
     * ItemPanel.decodeAll applies to the raw third field, and that third field, whose decoded
     * pieces are read as UTF-8. Any exception, such as too few fields or a non-numeric entry, is
     * swallowed and nothing is reported; a nonzero result skips parsing.
     */
    private void parseNames(int result, byte[] data, int v) {
        byte[][] parts = null;

        if (result == 0) {
            try {
                parts = ItemPanel.split(data, '&', 3);
                byte[][] p = ItemPanel.split(parts[0], '%');
                ItemPanel.toInts(p);
                byte[] decodedPayload = parts[2];
                byte[] rawList = parts[1];
                byte[][] split = ItemPanel.split(rawList, '%');
                byte[][] decodedPayload2 = ItemPanel.decodeAll(ItemPanel.toInts(split), decodedPayload);
                String[] strings = new String[decodedPayload2.length];
                for (int i = 0; i < decodedPayload2.length; i++) {
                    strings[i] = new String(decodedPayload2[i], "UTF-8");
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Expects eight '&' fields; fields 0, 1 and 3 to 6 are '%'-lists of ints, field 7 is raw data,
     * and any exception is swallowed without a report.
     */
    private void parseListData(int moduleId, int result, byte[] data, int requestId) {
        byte[][] parts = null;

        if (result == 0) {
            try {
                parts = ItemPanel.split(data, '&', 8);
                byte[][] p = ItemPanel.split(parts[0], '%');
                int[] ids = ItemPanel.toInts(p);
                byte[][] p2 = ItemPanel.split(parts[1], '%');
                int[] ids2 = ItemPanel.toInts(p2);
                byte[][] p3 = ItemPanel.split(parts[2], '%');
                int[][] ids3 = new int[p3.length][];
                // Each '%' item of field 2 is its own ','-separated list, so ids3 holds one int
                // array per item and the arrays can differ in length.
                for (int i = 0; i < p3.length; i++) {
                    byte[][] p4 = ItemPanel.split(p3[i], ',');
                    int[] ids4 = ItemPanel.toInts(p4);
                    ids3[i] = ids4;
                }
                byte[][] p5 = ItemPanel.split(parts[3], '%');
                int[] ids5 = ItemPanel.toInts(p5);
                byte[][] p6 = ItemPanel.split(parts[4], '%');
                int[] ids6 = ItemPanel.toInts(p6);
                byte[][] p7 = ItemPanel.split(parts[5], '%');
                int[] ids7 = ItemPanel.toInts(p7);
                byte[][] p8 = ItemPanel.split(parts[6], '%');
                int[] ids8 = ItemPanel.toInts(p8);
                byte[] payload9 = parts[7];
                // Two-level decode: the ints from field 4 split field 7 into at least two pieces,
                // then the ints from field 5 are applied to the first piece and those from field 6
                // to the second, each result read as UTF-8 strings.
                byte[][] decoded9 = ItemPanel.decodeAll(ids6, payload9);
                byte[][] decoded10 = ItemPanel.decodeAll(ids7, decoded9[0]);
                byte[][] decoded11 = ItemPanel.decodeAll(ids8, decoded9[1]);
                String[] strings10 = ItemPanel.decodeStrings(decoded10, "UTF-8");
                String[] strings11 = ItemPanel.decodeStrings(decoded11, "UTF-8");
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps transfer progress onto one byte, with sending in the lower half and receiving in the
     * upper half. The ItemPanel.score result is halved with integer division and 50 is added when
     * receiving; for example, a score of 81 gives 40 while sending and 90 while receiving.
     * Synchronized, so two calls on the same instance do not interleave their writes.
     */
    public final synchronized void updateProgress(boolean sending, int done, int total) {
        int val = 0;

        if (sending) {
            int p = ItemPanel.score(done, total);
            if (p != 0) {
                val = p / 2;
            }
        } else {
            int p2 = ItemPanel.score(done, total);
            if (p2 != 0) {
                val = p2 / 2;
            }
            val += 50;
        }
        // The cast keeps only the low eight bits of val.
        callback.writeByte((byte) val);
    }

    /**
     * Each case parses its own payload layout; where parsing throws, the case either returns
     * silently or replaces error with 900 before reporting through the callback.
     */
    public final void dispatch(int tag, int error, byte[] payload, int requestId) {
        switch (tag) {
            case 101:
                if (error == 0) {
                    try {
                        // Five fields: the first is passed on with tag 801, and the rest are text,
                        // a decimal status, the token and the payload. They are assigned in that
                        // order, so a non-numeric status leaves text already changed but token and
                        // payload untouched.
                        byte[][] list2 = ItemPanel.split(payload, '&', 5);
                        this.text = new String(list2[1]);
                        this.status = Integer.parseInt(new String(list2[2]));
                        this.token = list2[3];
                        this.payload = list2[4];
                        this.connection.deliver(801, list2[0], requestId);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            case 102:
                if (error == 0) {
                    // On error the connection is left as it is, but the callback still receives
                    // the error code.
                    this.connection.setBytes(payload);
                }
                this.callback.writeFlag(error);
                return;
            case 103:
                // Runs whatever the error is, setting the connection bytes to those of the string
                // "0".
                this.connection.setBytes("0".getBytes());
                return;
            case 104:
            // Tags that need no action.
            case 105:
            case 120:
                return;
            // default sits in the middle of the switch, but Java matches cases by value, so the
            // cases listed after it, such as 100 and 106, still receive their own tags.
            default:
                if (this.next != null) {
                    this.next.consume(tag, error, payload, requestId);
                    return;
                }
                return;
            case 100:
            case 106:
                if (error == 0) {
                    try {
                        // Four fields: the first goes to the connection under 800 for tag 100 or
                        // 802 for tag 106; no callback fires on this path, and reporting happens
                        // in the 800/802 tail.
                        byte[][] list3 = ItemPanel.split(payload, '&', 4);
                        this.token = list3[1];
                        this.status = Integer.parseInt(new String(list3[2]));
                        this.payload = list3[3];
                        if (tag != 106) {
                            this.connection.deliver(800, list3[0], requestId);
                        } else {
                            this.connection.deliver(802, list3[0], requestId);
                        }
                    } catch (Exception e2) {
                        // A malformed success reply is reported as status 900 with session code
                        // -1; tag 106 uses writeRegion so that requestId travels with it.
                        if (tag != 106) {
                            this.callback.writeBlock(900, -1, (byte[])null);
                        } else {
                           this.callback.writeRegion(900, requestId, -1, (byte[])null);
                        }
                        return;
                    }
                } else if (tag == 106) {
                    this.callback.writeRegion(error, requestId, -1, (byte[])null);
                    return;
                } else {
                    this.callback.writeBlock(error, -1, (byte[])null);
                    return;
                }
                return;
            case 107:
                // id stays -1 whenever error is nonzero, whether the error came from the server or
                // from a failed parse that set 900.
                int id = -1;
                if (error == 0) {
                    try {
                        id = Integer.parseInt(new String(payload));
                    } catch (Exception e3) {
                        error = 900;
                    }
                }
                this.callback.writePair(error, id);
                return;
            case 121:
            case 123:
                // Both tags parse an id and a payload, but only 123 reports them through
                // writeChunk; 121 returns without a callback.
                int pairId = -1;
                byte[] pairPayload = null;
                try {
                    if (error == 0) {
                        byte[][] list4 = ItemPanel.split(payload, '&', 2);
                        pairId = Integer.parseInt(new String(list4[0]));
                        pairPayload = list4[1];
                    }
                } catch (Exception e4) {
                    error = 900;
                }
                if (tag == 123) {
                    this.callback.writeChunk(error, pairId, pairPayload);
                    return;
                }
                return;
            case 122:
                this.callback.writeCount(error);
                return;
            case 124:
                int textId = -1;
                String value = null;
                if (error == 0) {
                    try {
                        // The value is decoded as UTF-8; if only the second field is missing,
                        // textId keeps its parsed value while error becomes 900.
                        byte[][] list5 = ItemPanel.split(payload, '&', 2);
                        textId = Integer.parseInt(new String(list5[0]));
                        value = new String(list5[1], "UTF-8");
                    } catch (Exception e5) {
                        error = 900;
                    }
                }
                this.callback.writeText(error, textId, value);
                return;
            case 125:
                parseNames(error, payload, requestId);
                return;
            case 140:
                int reqId = -1;
                if (error == 0) {
                    try {
                        // Split without a field limit; only the first field is read.
                        byte[][] list6 = ItemPanel.split(payload, '&');
                        reqId = Integer.parseInt(new String(list6[0]));
                    } catch (Exception e6) {
                        error = 900;
                    }
                }
                this.callback.writeRange(error, reqId);
                return;
            case 141:
            case 142:
                parseListData(tag, error, payload, requestId);
                return;
            case 143:
                // rid keeps its parsed value even if the int list in the second field then fails,
                // so writeOffset can receive 900 together with a real id.
                int rid = -1;
                if (error == 0) {
                    try {
                        byte[][] list7 = ItemPanel.split(payload, '&');
                        rid = Integer.parseInt(new String(list7[0]));
                        byte[][] p = ItemPanel.split(list7[1], '%');
                        int[] mults = ItemPanel.toInts(p);
                    } catch (Exception e7) {
                        error = 900;
                    }
                }
                this.callback.writeOffset(error, rid);
                return;
            case 144:
                // Checks the layout (an id, a '%'-list of ints, and data that ItemPanel.verify
                // checks against the list's length) but reports nothing either way.
                if (error == 0) {
                    try {
                        byte[][] list8 = ItemPanel.split(payload, '&');
                        Integer.parseInt(new String(list8[0]));
                        byte[][] p = ItemPanel.split(list8[1], '%');
                        int[] mults = ItemPanel.toInts(p);
                        byte[] bytes2 = list8[2];
                        ItemPanel.verify(bytes2, p.length);
                        return;
                    } catch (Exception e8) {
                        return;
                    }
                }
                return;
            case 145:
                int editorId = -1;
                int[] keys = null;
                byte[][] values2 = null;
                // On a parse failure, the values already parsed (editorId, keys) are still sent
                // along with 900 and values2 stays null, so receivers must check the status before
                // reading them.
                if (error == 0) {
                    try {
                        byte[][] list9 = ItemPanel.split(payload, '&', 5);
                        editorId = Integer.parseInt(new String(list9[0]));
                        byte[][] p = ItemPanel.split(list9[1], '%');
                        keys = ItemPanel.toInts(p);
                        byte[][] p2 = ItemPanel.split(list9[2], '%');
                        int[] keys2 = ItemPanel.toInts(p2);
                        byte[][] p3 = ItemPanel.split(list9[3], '%');
                        int[] keyMask = ItemPanel.toInts(p3);
                        // The ints from field 3 drive decodeAll over field 4; the list in field 2
                        // is parsed but not passed on, though a malformed one still turns the
                        // reply into 900.
                        values2 = ItemPanel.decodeAll(keyMask, list9[4]);
                    } catch (Exception e9) {
                        error = 900;
                    }
                }
                this.callback.writeTable(error, editorId, keys, values2);
                return;
            case 146:
                // Tags 146, 148 and 180 parse their fields and return without any callback.
                if (error == 0) {
                    try {
                        byte[][] list10 = ItemPanel.split(payload, '&', 3);
                        Integer.parseInt(new String(list10[0]));
                        Integer.parseInt(new String(list10[1]));
                        return;
                    } catch (Exception e10) {
                        return;
                    }
                } else {
                    return;
                }
            case 147:
                // Six fields; only the third, config, is reported. Fields 4 and 5 are two ints
                // handed to decodeAll with field 6, and the two resulting pieces must decode as
                // UTF-8, or the reply becomes 900.
                int config = -1;
                if (error == 0) {
                    try {
                        byte[][] list11 = ItemPanel.split(payload, '&', 6);
                        Integer.parseInt(new String(list11[0]));
                        Integer.parseInt(new String(list11[1]));
                        config = Integer.parseInt(new String(list11[2]));
                        int firstLength = Integer.parseInt(new String(list11[3]));
                        int secondLength = Integer.parseInt(new String(list11[4]));
                        byte[] bytes3 = list11[5];
                        byte[][] decoded = ItemPanel.decodeAll(new int[]{firstLength, secondLength}, bytes3);
                        String key = new String(decoded[0], "UTF-8");
                        String val3 = new String(decoded[1], "UTF-8");

                    } catch (Exception e11) {
                        error = 900;
                    }
                }
                this.callback.writeSlot(error, config);
                return;
            case 148:
                if (error == 0) {
                    try {
                        // Same layout as tag 147 without the config field: two ints, two ints for
                        // decodeAll, then data whose two pieces are read as UTF-8.
                        byte[][] list12 = ItemPanel.split(payload, '&', 5);
                        Integer.parseInt(new String(list12[0]));
                        Integer.parseInt(new String(list12[1]));
                        int firstLength = Integer.parseInt(new String(list12[2]));
                        int secondLength = Integer.parseInt(new String(list12[3]));
                        byte[][] fields = ItemPanel.decodeAll(new int[]{firstLength, secondLength}, list12[4]);
                        String title = new String(fields[0], "UTF-8");
                        String desc = new String(fields[1], "UTF-8");

                        return;
                    } catch (Exception e12) {
                        return;
                    }
                } else {
                    return;
                }
            case 180:
                try {
                    if (error == 0) {
                        // Only the first field must be numeric; the second is decoded but not
                        // kept.
                        byte[][] list13 = ItemPanel.split(payload, '&', 2);
                        Integer.parseInt(new String(list13[0]));
                        new String(list13[1]);
                        return;
                    }
                    return;
                } catch (Exception e13) {
                    return;
                }
            case 181:
                this.callback.writeId(error);
                return;
            case 801:
                // Applies what the 101 reply stored, with no callback.
                if (error == 0) {
                    this.connection.setStatus(this.status);
                    this.connection.key = this.payload;
                    this.connection.setBytes(this.token);
                }
                return;
            case 800:
            case 802:
                break;
        }
        // 800/802: apply the values stored from the preceding 100/106 reply
        if (error == 0) {
            this.connection.setStatus(this.status);
            this.connection.key = this.payload;
            this.connection.setBytes(this.token);
        }
        // Tag 802 reports through writeRegion with requestId and tag 800 through writeBlock; both
        // send the stored status and payload even when error is nonzero.
        if (tag == 802) {
            this.callback.writeRegion(error, requestId, this.status, this.payload);
            return;
        }
        this.callback.writeBlock(error, this.status, this.payload);
    }

    /**
     * sessionId is static, so this changes it for all instances; the callback then receives
     * progress byte 0.
     */
    public final void setSession(int id) {
        sessionId = id;
        this.callback.writeByte((byte) 0);
    }

    /**
     * Writes progress byte 100 before clearing the shared sessionId to -1.
     */
    public final void reset() {
        this.callback.writeByte((byte) 100);
        sessionId = -1;
    }
}
