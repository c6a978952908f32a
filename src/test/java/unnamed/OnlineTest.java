package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;
import server.GameServer;

/** The online screen against the server stand-in, which the test starts at the address the game is set to. */
@RunWith(Phone.class)
public class OnlineTest {
    private static GameServer server;
    private static int port;
    private static final String INFO = "The stand-in's news.";

    @BeforeClass
    public static void serve() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.strings != null);
            }
        }, 5000));
        String url = Game.midlet.getAppProperty("Online-URL");
        port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.lastIndexOf('/')));
        server = GameServer.start(port, INFO);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void clearRecords() {
        for (int i = 0; i < 6; i++) {
            try {
                RecordStore.deleteRecordStore("slot" + i);
            } catch (Exception e) {
            }
        }
    }

    /** Moves to a row of the page and takes it. */
    static void choose(GameContext ctx, int row) {
        for (int i = 0; i < 6; i++)
            ctx.handleKey(2);
        for (int i = 0; i < row; i++)
            ctx.handleKey(64);
        ctx.handleKey(256);
    }

    static void await(final GameContext ctx, final int stage) throws Exception {
        assertTrue("page " + stage + ", not " + GameContext.getStage(), Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ctx.update(0, 40);
                return Boolean.valueOf(GameContext.getStage() == stage && !GameContext.isLocked());
            }
        }, 10000));
    }

    static void awaitDialog(final GameContext ctx) throws Exception {
        assertTrue("dialog", Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ctx.update(0, 40);
                return Boolean.valueOf(GameContext.isLocked());
            }
        }, 10000));
    }

    /** Makes an account on the account choice (page 0 -> 2) and waits for the account page (12). */
    static GameContext register(String name, String password) throws Exception {
        GameContext ctx = new GameContext();
        ctx.start(0);
        choose(ctx, 1);
        ctx.fields[0] = name;
        ctx.fields[1] = password;
        choose(ctx, 3);
        await(ctx, 12);
        return ctx;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        register("pilot", "secret");
        SaveData save = new SaveData();
        int session = save.read(1)[0];
        assertTrue(save.isSet(0));
        GameContext ctx = new GameContext();
        ctx.start(0);
        choose(ctx, 0);
        ctx.fields[0] = "pilot";
        ctx.fields[1] = "secret";
        choose(ctx, 2);
        await(ctx, 12);
        assertTrue(save.read(1)[0] != session);
        // The account page shows the server's info text.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameContext.getTextBox().getText().indexOf(INFO) >= 0);
            }
        }, 5000));
        // The stored session is taken up again (181) without a login.
        GameContext again = new GameContext();
        again.start(7);
        await(again, 12);
    }

    @Test
    public void forgottenSessionGivesWayToANewAccount() throws Exception {
        register("early", "pw");
        server.stop();
        server = GameServer.start(port, INFO);
        GameContext ctx = new GameContext();
        ctx.start(7);
        await(ctx, 1);
        ctx.handleKey(8192);
        choose(ctx, 1);
        ctx.fields[0] = "late";
        ctx.fields[1] = "pw";
        choose(ctx, 3);
        await(ctx, 12);
    }

    @Test
    public void wrongPasswordAndTakenNameAreRefused() throws Exception {
        register("ace", "one");
        GameContext ctx = new GameContext();
        ctx.start(0);
        choose(ctx, 0);
        ctx.fields[0] = "ace";
        ctx.fields[1] = "two";
        choose(ctx, 2);
        awaitDialog(ctx);
        assertEquals(1, GameContext.getStage());
        ctx.handleKey(256);
        ctx.handleKey(8192);
        choose(ctx, 1);
        ctx.fields[1] = "three";
        choose(ctx, 3);
        awaitDialog(ctx);
        assertEquals(2, GameContext.getStage());
    }

    @Test
    public void backUpThenGetBack() throws Exception {
        GameState2.resetGame();
        GameState2.setScore(4321);
        GameContext ctx = register("saver", "pw");
        choose(ctx, 0);
        await(ctx, 15);
        RecordStore.deleteRecordStore("slot3");
        choose(ctx, 0);
        await(ctx, 12);
        choose(ctx, 1);
        await(ctx, 16);
        GameState back = (GameState) new SaveData().parse(new SaveData().bytes(3));
        assertNotNull(back);
        assertEquals(4321, back.credits);
    }

    /** A connection of its own, as the online screen makes one; its handler notes the replies. */
    static class Replies extends PacketWriterAdapter {
        volatile int block = -1, chunk = -1;
        volatile GameConnection cancelOnPart;

        public void writeBlock(int status, int session, byte[] key) {
            block = status;
        }

        public void writeChunk(int status, int id, byte[] data) {
            chunk = status;
        }

        public void writeByte(byte percent) {
            // Between 0 and 50 only after a part of a long request has gone out.
            if (cancelOnPart != null && percent > 0 && percent < 50)
                cancelOnPart.cancelAll();
        }
    }

    @Test
    public void backUpCancelledAfterItsFirstPartSendsNoMore() throws Exception {
        final Replies replies = new Replies();
        GameConnection connection = new GameConnection(2, Game.midlet.getAppProperty("Online-URL"), replies, null);
        connection.sendTriple("parted", "pw", "", 0);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(replies.block == 0);
            }
        }, 10000));
        replies.cancelOnPart = connection;
        connection.sendPrefixed(0, new byte[4000], 0);
        Thread.sleep(1500);
        replies.cancelOnPart = null;
        connection.sendZero(0, 0);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(replies.chunk != -1);
            }
        }, 10000));
        // The server has no backup: its last parts never went out.
        assertEquals(2, replies.chunk);
    }

    @Test
    public void cancelWhileWaitingToRetryGives900() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        final PacketTransfer loader = new PacketTransfer("http://localhost:" + closed + "/online", -1, 0,
                new ProgressListener(new MenuScreen(null, new Replies())));
        new Thread() {
            public void run() {
                ItemPanel.sleep(500);
                loader.cancel();
            }
        }.start();
        assertEquals("900", new String(loader.sendPlain(107, new byte[0], null)[0]));
    }

    @Test
    public void splitWithALimitCutsAtTheDelimiterGiven() {
        byte[][] parts = ItemPanel.splitBytesLimit("1%2%3".getBytes(), '%', 2);
        assertEquals("1", new String(parts[0]));
        assertEquals("2%3", new String(parts[1]));
    }

    @Test
    public void textOfOnePageIsOnePiece() {
        String[] pieces = ItemPanel.splitText(1600, "input");
        assertEquals(1, pieces.length);
        assertEquals("input", pieces[0]);
    }

    @Test
    public void purchaseAndActivationAreRefused() throws Exception {
        GameContext ctx = register("buyer", "pw");
        choose(ctx, 2);
        awaitDialog(ctx);
        assertEquals(9, GameContext.getStage());
        Thread.sleep(1500);
        ctx.handleKey(256);
        choose(ctx, 0);
        awaitDialog(ctx);
        ctx.handleKey(256);
        ctx.handleKey(8192);
        assertEquals(12, GameContext.getStage());
        assertFalse(ctx.handleKey(8192));
        ctx = register("keyholder", "pw");
        Thread.sleep(1500);
        choose(ctx, 3);
        choose(ctx, 1);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Display.getDisplay(Game.midlet).getCurrent() instanceof TextBox);
            }
        }, 5000));
        TextBox entry = (TextBox) Display.getDisplay(Game.midlet).getCurrent();
        entry.setString("12345");
        ctx.commandAction(null, entry);
        choose(ctx, 2);
        awaitDialog(ctx);
        assertEquals(3, GameContext.getStage());
        // The Key row holds the key typed, which is sent with the name; the password stays.
        assertEquals("12345", ctx.fields[3]);
        assertEquals("pw", ctx.fields[1]);
        ctx.handleKey(256);
        ctx.handleKey(8192);
        assertEquals(12, GameContext.getStage());
        choose(ctx, 4);
        awaitDialog(ctx);
        ctx.handleKey(256);
        choose(ctx, 0);
        awaitDialog(ctx);
        SaveData save = new SaveData();
        assertTrue(save.isSet(2));
        assertEquals(0, save.read(5)[0]);
        for (int i = 0; i < GameState2.unlockIndices.length; i++)
            assertEquals(-1, GameState2.unlockIndices[i]);
    }
}
