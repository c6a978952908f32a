package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The online screen over the station (GameScreen's Transition): the account (make one, log in,
 * restore the session), the saved game's backup on the server, and the full version's purchase
 * and activation. It makes the connection to the game's server (Game.connection), whose address is
 * the application property Online-URL, and the handler of its replies (ServerMessageHandler),
 * which moves it between the states below. Each state is a page: a text and a list of rows,
 * each row a TextData id.
 */
public final class GameContext implements CommandListener {
    /** The server's answer to request 107. */
    static int mode;
    /** The game this screen saves (record slot 3): the one at the station, or a backup got back. */
    static GameState savedGame;
    private static ScrollingLabel textBox;
    /**
     * These fields are static, so they outlive an instance. The constructor resets only these
     * three; stage, balance, price and progress keep their last values.
     */
    private static boolean busy, locked, changed;
    private static int stage, balance, price;
    private static float progress;

    private final MessageBox dialog = new MessageBox();
    private ActivationKeyGenerator keyGenerator;
    private String smsText = "";
    private boolean waiting, done;
    private int[] rows;
    private int row, home;
    /** Name, password, e-mail, activation key: the text entries of the account pages. */
    final String[] fields = { "", "", "", "" };
    private int field;
    private TextBox entry;
    private Displayable background;

    public GameContext() {
        busy = locked = changed = false;
        textBox = new ScrollingLabel(6, 18, Game.screenWidth - 14, Game.screenHeight / 3, "");
        // Each new GameContext replaces Game.connection. getAppProperty returns null when the JAD
        // has no Online-URL.
        Game.connection = new GameConnection(2, Game.midlet.getAppProperty("Online-URL"), new ServerMessageHandler(this), null);
    }

    /** Opens the screen at a state: 0 the account choice, 7 restoring the stored session, 9 the purchase, 19 the account page. */
    public final void start(int state) {
        // The game is taken as it is when the screen opens. Backups sent from row 8 send this
        // copy.
        savedGame = SaveData.capture();
        // Back returns to home. setState then overwrites it for pages 0 and 12, so start(19) ends
        // with home 12.
        home = state == 9 ? 9 : 0;
        setState(state);
    }

    final void setState(int state) {
        // Pages 15 to 18 (the backup's outcomes) show texts 22 to 25.
        int text = state + 7;
        int[] r = { 30 };
        switch (state) {
            case 0:
                text = 20;
                r = new int[] { 5, 6, 7 };
                break;
            case 1:
                text = 5;
                r = new int[] { 11, 12, 30 };
                break;
            case 2:
                text = 6;
                r = new int[] { 11, 12, 13, 30 };
                break;
            case 3:
                text = 7;
                r = new int[] { 11, 19, 30 };
                break;
            case 4: case 19:
                // Pages 4 and 19 have no text of their own. The nested call sets stage to 12, and
                // the return keeps this call from overwriting it.
                setState(12);
                return;
            case 5:
                // The server does not know the stored session: the connection goes back to having none.
                Game.connection.setSessionCode(0);
                // The stored session is dropped here, before the login page opens, so the next
                // login does not carry the old code and key.
                Game.connection.key = "www.gamestudio.example".getBytes();
                setState(1);
                return;
            case 7:
                text = 2;
                // With no rows, confirm does nothing (handleKey checks rows.length), and only Back
                // acts.
                r = new int[0];
                break;
            case 9:
                text = 26;
                r = new int[] { 10 };
                break;
            case 11:
                text = 27;
                break;
            case 12:
                text = 21;
                r = new int[] { 8, 9, 10, 7, 28 };
                break;
            case 21:
                text = 28;
                r = new int[] { 32 };
                break;
        }
        stage = state;
        // Only pages 0 and 12 become home. Back from any other page returns to the last of them.
        if (state == 0 || state == 12)
            home = state;
        rows = r;
        // The row is reset so a position from a longer list cannot point past the new one.
        row = 0;
        textBox.setText(TextData.get(text));
        // The page's requests go out once it shows, so their replies find it.
        if (state == 7) {
            waiting = true;
            SaveData save = new SaveData();
            // The stored session is sent from record slots 1 and 0. waiting holds the keys until
            // the reply calls enter.
            Game.connection.sendNamed(save.read(1)[0], new String(save.bytes(0)), "", 0);
        } else if (state == 9) {
            busy = true;
            // Page 9 sets busy, not waiting. Its rows still take keys while the progress bar
            // shows.
            Game.connection.sendAction(0);
            Game.connection.sendValue(0, (byte) 0, 0);
        } else if (state == 12 || state == 21) {
            Game.connection.sendGetValue(state == 12 ? 31 : 27, (byte) 0, 0);
        }
    }

    /** Draws the page; ends an SMS request that has failed. */
    public final void update(int keys, int time) {
        // A negative counter marks a failed SMS request. The generator is dropped so row 32 builds
        // a new one, and the error dialog locks the page.
        if (waiting && keyGenerator != null && keyGenerator.getCounter() < 0) {
            keyGenerator = null;
            enter(this);
            dialog.show(TextData.get(29));
            refresh(true);
        }
        // The reply handler only sets changed. The scroll is reset here, on the drawing side,
        // before the text is drawn.
        if (changed) {
            textBox.resetScroll();
            changed = false;
        }
        int w = Game.screenWidth, line = TextRenderer.lineHeight();
        Util.beginFrame();
        Util.drawTitledFrame(TextData.get(4), 2, 2, w - 4, Game.screenHeight - line - 6, false);
        textBox.draw();
        int y = 18 + textBox.getTotalHeight();
        for (int i = 0; i < rows.length; i++, y += line)
            Util.drawChoice(label(rows[i]), 2, y, w - 4, i == row && !waiting);
        if (waiting || busy) {
            TextRenderer.drawText(TextData.get(2), 8, y + line, 1);
            Util.fillRect(8, y + 2 * line + 2, (int) ((w - 16) * progress), 4);
        }
        // The OK label is blank while waiting or while a dialog shows, because OK does nothing
        // then.
        Util.drawSoftkeys(waiting || locked ? "" : TextData.get(30), TextData.get(31), false);
        if (locked)
            dialog.draw();
    }

    private String label(int id) {
        if (id != 11 && id != 12 && id != 13 && id != 19)
            return TextData.get(id);
        String value = fields[fieldOf(id)];
        if (id == 12)
            value = "****************".substring(0, Math.min(16, value.length()));
        return TextData.get(id) + ": " + value;
    }

    /** The field a row edits: 11 the name, 12 the password, 13 the e-mail, 19 the key. */
    private static int fieldOf(int id) {
        if (id == 11)
            return 0;
        if (id == 13)
            return 2;
        if (id == 19)
            return 3;
        // Row 12 and any other id map to the password field.
        return 1;
    }

    /** Takes a key; false once the screen is done and the station goes on. */
    public final boolean handleKey(int key) {
        boolean confirm = key == 256 || key == 16384 || key == 262144;
        if (locked) {
            // While the dialog shows, OK or 8192 only closes it. All other keys are dropped.
            if (confirm || key == 8192)
                refresh(false);
        } else if (key == 8192) {
            // 8192 while waiting cancels the requests but stays on the page. It leaves only when
            // not waiting and already at home.
            if (waiting) {
                Game.connection.cancelAll();
                waiting = false;
            } else if (stage == home) {
                done = true;
            } else {
                setState(home);
            }
        } else if (!waiting) {
            // Key 2 moves up the list and 64 moves down, both clamped to the rows shown.
            if (key == 2 && row > 0)
                row--;
            if (key == 64 && row < rows.length - 1)
                row++;
            if (confirm && rows.length > 0)
                select(rows[row]);
        }
        // The connection's requests are cancelled as the screen ends, so no reply arrives after
        // the station goes on.
        if (done)
            Game.connection.cancelAll();
        return !done;
    }

    private void select(int id) {
        switch (id) {
            case 5:
                setState(1);
                break;
            case 6:
                setState(2);
                break;
            case 7:
                setState(3);
                break;
            case 28:
                setState(21);
                break;
            case 11: case 12: case 13: case 19:
                edit(fieldOf(id), id);
                break;
            case 8:
                waiting = true;
                Game.connection.sendPrefixed(0, SaveData.write(savedGame), 0);
                break;
            case 9:
                waiting = true;
                Game.connection.sendZero(0, 0);
                break;
            case 10:
                // On any page but 9, row 10 first opens the purchase page. Only there does it send
                // the purchase.
                if (stage != 9) {
                    setState(9);
                    break;
                }
                waiting = true;
                Game.connection.sendWithCode(0, 0);
                break;
            case 32:
                waiting = true;
                // The generator is kept across requests and replaced only after a failure.
                if (keyGenerator == null)
                    keyGenerator = new ActivationKeyGenerator();
                keyGenerator.startRequest(smsText);
                break;
            default:
                // This covers row 30 and any other id. Pages 1 to 3 send their fields and wait,
                // page 16 leaves for screens[0], and every other page goes to 12.
                waiting = stage >= 1 && stage <= 3;
                if (stage == 1)
                    Game.connection.sendPair(fields[0], fields[1], 0);
                else if (stage == 2)
                    Game.connection.sendTriple(fields[0], fields[1], fields[2], 0);
                else if (stage == 3)
                    Game.connection.sendPairChecked(fields[0], fields[3], 0);
                else if (stage == 16) {
                    done = true;
                    Game.screenManager.show(Game.screens[0]);
                } else
                    setState(12);
        }
    }

    /** Opens the phone's text entry for one of the fields. */
    private void edit(int f, int label) {
        field = f;
        Display display = Display.getDisplay(Game.midlet);
        background = display.getCurrent();
        // The entry is capped at 32 characters. Row 12 hides its input, row 13 expects an e-mail,
        // and others take any text.
        entry = new TextBox(TextData.get(label), fields[f], 32,
                label == 12 ? TextField.PASSWORD : label == 13 ? TextField.EMAILADDR : TextField.ANY);
        entry.addCommand(new Command(TextData.get(30), Command.OK, 1));
        entry.setCommandListener(this);
        display.setCurrent(entry);
    }

    public final void commandAction(Command c, Displayable d) {
        // Only the OK command is added, so any command stores the text into the field last opened
        // by edit.
        fields[field] = entry.getString();
        Display.getDisplay(Game.midlet).setCurrent(background);
    }

    // What the reply handler (ServerMessageHandler) reaches.

    /** A reply has come: the wait ends. */
    static void enter(GameContext c) {
        c.waiting = false;
        // busy is static and is cleared along with this instance's wait.
        busy = false;
    }

    /** The page's text has been filled in with the figures that came. */
    static void leave(GameContext c) {
        markChanged(true);
    }

    static MessageBox dialog(GameContext c) {
        return c.dialog;
    }

    /** Shows (true) or closes the dialog; while it shows, the page takes no keys. */
    static void refresh(boolean show) {
        locked = show;
    }

    static boolean isLocked() {
        return locked;
    }

    static void setProgress(float share) {
        progress = share;
    }

    /** The settings that go with a login (record slot 4): the sound choice. */
    static int[] settings(GameContext c) {
        return SaveData.settings();
    }

    static void setBusy(boolean b) {
        busy = b;
    }

    static void setIndex(int value) {
        balance = value;
    }

    static void setOffset(int value) {
        price = value;
    }

    static ScrollingLabel getTextBox() {
        return textBox;
    }

    static void setKeyGenerator(GameContext c, ActivationKeyGenerator generator) {
        c.keyGenerator = generator;
    }

    static GameContext getMenu(GameContext c) {
        return c;
    }

    /** The server's text for the SMS request (its reply to 124 with 27). */
    final void setLabel(String text) {
        smsText = text;
    }

    static int getStage() {
        return stage;
    }

    static void markChanged(boolean b) {
        changed = b;
    }

    /** A saved game got back from the server (its reply to 123): it becomes the one to continue. */
    static void setData(Object game) {
        savedGame = (GameState) game;
        // The backup got back replaces the stored game in record slot 3.
        new SaveData().load(0, null, savedGame, 3);
    }
}
