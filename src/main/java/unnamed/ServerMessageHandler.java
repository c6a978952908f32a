/*
 * Turns reply outcomes into game-state changes: each overridden PacketWriterAdapter method first
 * calls GameContext.enter on the shared context, then switches on a status code. Status 0 applies
 * the result by loading SaveData, issuing Game.connection requests, updating the text box or
 * moving ctx to another state. Code 904 shows TextData entry 1, a few codes have their own
 * messages, and other codes show entry 3 followed by the code in parentheses, so 42 gives that
 * text followed by "(42)". Error dialogs are followed by GameContext.refresh(true), and some paths
 * also set an error state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class ServerMessageHandler extends PacketWriterAdapter {
    /**
     * The one context that every callback enters and drives.
     */
    private final GameContext ctx;
    
    ServerMessageHandler(GameContext ctx) {
        this.ctx = ctx;
    }

    public final void writePair(int type, int arg) {
        GameContext.enter(this.ctx);
        // Only 904 has its own case; success (0) is checked in default, where arg becomes the
        // static GameContext.mode.
        switch (type) {
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                return;
            default:
                if (type == 0) {
                    GameContext.mode = arg;
                    return;
                } else {
                     GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(type).append(")").toString(), false);
                     GameContext.refresh(true);
                     return;
                }
        }
    }
    
    /**
     * Divides by 100, so 50 becomes 0.5f; the byte is signed, so only values up to 127 arrive as
     * positive.
     */
    public final void writeByte(byte percent) {
        GameContext.setProgress(percent / 100.0f);
    }

    /**
     * Both 0 and 30 count as success and lead to state 4; any other status leads to state 5.
     */
    public final void writeId(int status) {
        GameContext.enter(this.ctx);
        if (status != 0 && status != 30) {
           this.ctx.setState(5);
        } else {
           this.ctx.setState(4);
        }
    }
    
    /**
     * Handled exactly like writeBlock; requestId plays no part.
     */
    public final void writeRegion(int status, int requestId, int sessionCode, byte[] key) {
        writeBlock(status, sessionCode, key);
    }
    
    public final void writeBlock(int status, int sessionCode, byte[] key) {
        GameContext.enter(this.ctx);
        switch (status) {
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                return;
            // Codes 21 and 22 share message 18, while 20, 23 and 24 each map to their own TextData
            // entry.
            case 20:
                GameContext.dialog(this.ctx).show(TextData.get(14), false);
                GameContext.refresh(true);
                return;
            case 21:
                GameContext.dialog(this.ctx).show(TextData.get(18), false);
                GameContext.refresh(true);
                return;
            case 22:
                GameContext.dialog(this.ctx).show(TextData.get(18), false);
                GameContext.refresh(true);
                return;
            case 23:
                GameContext.dialog(this.ctx).show(TextData.get(16), false);
                GameContext.refresh(true);
                return;
            case 24:
                GameContext.dialog(this.ctx).show(TextData.get(15), false);
                GameContext.refresh(true);
                return;
            case 0:
                // Success makes four SaveData loads in order, with last arguments 1 (session
                // code), 0 (key), 3 (saved game) and 4 (settings). It then marks the game ready
                // and busy, requests 13 and moves to state 12.
                SaveData pl = new SaveData();
                pl.load(sessionCode, null, null, 1);
                pl.load(0, key, null, 0);
                pl.load(0, null, GameContext.savedGame, 3);
                pl.load(0, null, GameContext.settings(this.ctx), 4);
                Game.ready = true;
                GameContext.setBusy(true);
                Game.connection.request(13, 0);
                this.ctx.setState(12);
                return;
            default:
                GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(status).append(")").toString(), false);
                GameContext.refresh(true);
                return;
        }
    }
    
    /**
     * Every non-success path falls through to setBusy(false) after its message, which the other
     * callbacks do not do; success returns early and leaves the busy flag as it was.
     */
    public final void writeFlag(int type) {
        GameContext.enter(this.ctx);
        switch (type) {
            case 0:
                // Success reloads only the saved game and the settings, requests both 13 and 14,
                // then moves to state 12.
                SaveData pl = new SaveData();
                pl.load(0, null, GameContext.savedGame, 3);
                pl.load(0, null, GameContext.settings(this.ctx), 4);
                Game.connection.request(13, 0);
                Game.connection.request(14, 0);
                this.ctx.setState(12);
                return;
            case 21:
                GameContext.dialog(this.ctx).show(TextData.get(18), false);
                GameContext.refresh(true);
                break;
            case 22:
                GameContext.dialog(this.ctx).show(TextData.get(18), false);
                GameContext.refresh(true);
                break;
            case 24:
                GameContext.dialog(this.ctx).show(TextData.get(15), false);
                GameContext.refresh(true);
                break;
            case 28:
                GameContext.dialog(this.ctx).show(TextData.get(17), false);
                GameContext.refresh(true);
                break;
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                break;
            // 907 switches to state 21 without a dialog.
            case 907:
                this.ctx.setState(21);
                break;
            default:
                GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(type).append(")").toString(), false);
                GameContext.refresh(true);
                break;
        }
        GameContext.setBusy(false);
    }
    
    /**
     * Synchronized on this handler, so concurrent writeRange calls do not interleave.
     */
    public final synchronized void writeRange(int type, int index) {
        GameContext.enter(this.ctx);
        switch (type) {
            case 0:
                // Stores the index and has GameState2.replaceToken rewrite the text box using the
                // index's decimal text and the "#CB" marker. In this method, leave is called only
                // on success.
                GameContext.setIndex(index);
                String s = GameContext.getTextBox().getText();
                String str = GameState2.replaceToken(s, new StringBuffer().append("").append(index).toString(), "#CB");
                GameContext.getTextBox().setText(str);
                GameContext.leave(this.ctx);
                break;
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                break;
            default:
                GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(type).append(")").toString(), false);
                GameContext.refresh(true);
                break;
        }
    }
    
    public final void writeSlot(int type, int offset) {
        GameContext.enter(this.ctx);
        switch (type) {
            case 0:
                // Same as writeRange, but with the offset and the "#CT" marker.
                GameContext.setOffset(offset);
                String s = GameContext.getTextBox().getText();
                String str = GameState2.replaceToken(s, new StringBuffer().append("").append(offset).toString(), "#CT");
                GameContext.getTextBox().setText(str);
                GameContext.leave(this.ctx);
                break;
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                break;
            default:
                GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(type).append(")").toString(), false);
                GameContext.refresh(true);
                break;
        }
    }

    /**
     * numbers and dataList are read in parallel, so for f 14 dataList needs at least as many
     * entries as numbers, and for f 13 it needs at least one entry.
     */
    public final void writeTable(int s, int f, int[] numbers, byte[][] dataList) {
        GameContext.enter(this.ctx);
        switch (s) {
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                return;
            case 25:
                SaveData pl = new SaveData();
                // Status 25 makes a mode-5 SaveData load with first argument 0 and shows no
                // dialog.
                pl.load(0, null, null, 5);
                return;
            default:
                if (s == 0) {
                    switch (f) {
                        case 13:
                            ItemCatalog.load(dataList[0]);
                            break;
                        case 14:
                            // entries tagged 57 carry the unlock table as a sequence of ints
                            for (int i = 0; i < numbers.length; i++) {
                                if (numbers[i] == 57) {
                                    try {
                                        ByteArrayInputStream bis = new ByteArrayInputStream(dataList[i]);
                                        DataInputStream dis = new DataInputStream(bis);
                                        // Reads one big-endian int for each slot of
                                        // GameState2.unlockIndices; if the entry is too short,
                                        // readInt throws and the exception is printed, so the
                                        // slots already read keep their new values and the rest
                                        // stay as they were.
                                        for (int j = 0; j < GameState2.unlockIndices.length; j++) {
                                            GameState2.unlockIndices[j] = dis.readInt();
                                        }
                                        dis.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // After all entries are scanned, a mode-5 load runs with first
                            // argument 1, rather than the 0 used for status 25.
                            SaveData pl2 = new SaveData();
                            pl2.load(1, null, null, 5);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Nonzero statuses other than 904 and 25 write the error text into the text
                    // box as well as showing it.
                    GameContext.getTextBox().setText(new StringBuffer().append(TextData.get(3)).append("(").append(s).append(")").toString());
                    GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(s).append(")").toString(), false);
                    GameContext.refresh(true);
                }
                return;
        }
    }

    public final void writeOffset(int s, int f) {
        GameContext.enter(this.ctx);
        switch (s) {
            // 26 shows the generic message without the code appended.
            case 26:
                GameContext.dialog(this.ctx).show(TextData.get(3), false);
                GameContext.refresh(true);
                return;
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                return;
            default:
                if (s == 0) {
                    switch (f) {
                        case 13:
                            // For 13 and 14 the handler marks the game busy and ready and requests
                            // that same number, and only 14 also moves to state 11; other values
                            // of f do nothing.
                            GameContext.setBusy(true);
                            Game.ready = true;
                            Game.connection.request(13, 0);
                            return;
                        case 14:
                            GameContext.setBusy(true);
                            Game.ready = true;
                            Game.connection.request(14, 0);
                            this.ctx.setState(11);
                            return;
                        default:
                            return;
                    }
                } else {
                    GameContext.getTextBox().setText(new StringBuffer().append(TextData.get(3)).append("(").append(s).append(")").toString());
                    GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(s).append(")").toString(), false);
                    GameContext.refresh(true);
                    return;
                }
        }
    }

    public final void writeText(int s, int r, String param) {
        GameContext.enter(this.ctx);
        switch (s) {
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                return;
            default:
                if (s == 0) {
                    switch (r) {
                        // 27 installs a new ActivationKeyGenerator and shows param as the menu
                        // label.
                        case 27:
                            Game.ready = true;
                            GameContext.setKeyGenerator(this.ctx, new ActivationKeyGenerator());
                            GameContext.getMenu(this.ctx).setLabel(param);
                            break;
                        case 31:
                            // The text is appended after a blank line only when the context is
                            // unlocked and at stage 12; otherwise the reply has no effect.
                            if (!GameContext.isLocked() && GameContext.getStage() == 12) {
                                String text = GameContext.getTextBox().getText();
                                StringBuffer sb = new StringBuffer();
                                sb.append(text);
                                sb.append("\n\n");
                                sb.append(param);
                                String newText = sb.toString();
                                GameContext.getTextBox().setText(newText);
                                GameContext.markChanged(true);
                                break;
                            }
                            break;
                        case 35:
                            try {
                                // param is handed to MIDlet.platformRequest; if that throws, the
                                // generic message is shown and the context goes to state 9.
                                Game.midlet.platformRequest(param);
                                return;
                            } catch (Exception e) {
                                GameContext.dialog(this.ctx).show(TextData.get(3), false);
                                GameContext.refresh(true);
                                this.ctx.setState(9);
                                return;
                            }
                        default:
                            return;
                    }
                } else {
                    GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(s).append(")").toString(), false);
                    GameContext.refresh(true);
                    return;
                }
        }
    }

    /**
     * Success goes to state 15; every failure shows a message and then goes to state 18.
     */
    public final void writeCount(int status) {
        GameContext.enter(this.ctx);
        switch (status) {
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                this.ctx.setState(18);
                return;
            default:
                if (status == 0) {
                    this.ctx.setState(15);
                    return;
                } else {
                    GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(status).append(")").toString(), false);
                    GameContext.refresh(true);
                    this.ctx.setState(18);
                    return;
                }
        }
    }

    public final void writeChunk(int status, int id, byte[] data) {
        GameContext.enter(this.ctx);
        switch (status) {
            // 2 goes straight to state 17 with no dialog.
            case 2:
                this.ctx.setState(17);
                return;
            case 904:
                GameContext.dialog(this.ctx).show(TextData.get(1), false);
                GameContext.refresh(true);
                this.ctx.setState(18);
                return;
            default:
                if (status == 0) {
                    // Only id 0 is applied: its data is parsed by SaveData, stored with
                    // GameContext.setData, and the state is set to 16. A successful chunk with any
                    // other id does nothing.
                    if (id == 0) {
                        SaveData pl = new SaveData();
                        GameContext.setData(pl.parse(data));
                        this.ctx.setState(16);
                    }
                } else {
                    GameContext.dialog(this.ctx).show(new StringBuffer().append(TextData.get(3)).append("(").append(status).append(")").toString(), false);
                    GameContext.refresh(true);
                    this.ctx.setState(18);
                }
                return;
        }
    }
}
