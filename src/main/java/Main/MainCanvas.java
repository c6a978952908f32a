/*
 * Runs the game on a full-screen canvas, in a loop of about 25 frames a second. The UI thread's
 * key events become bits: soft keys and select are kept in a held mask, and each press is queued
 * in a 16-entry buffer, both under the lock of the pressed array. Each frame the loop updates the
 * screen manager, paints its current screen with the held keys, flushes, then hands the queued
 * presses to that screen's handleKey.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.Screen;
import unnamed.ScreenManager;
import unnamed.TextRenderer;

/**
 * The full-screen canvas and the game loop. Keys become the bits the screens test: 2 up, 4 left,
 * 32 right, 64 down, 256 fire, 16384 left soft key, 8192 right soft key, 262144 select.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    private final MIDlet midlet;
    private int softKeys;
    private final int[] pressed = new int[16];
    private int pressedCount;

    public MainCanvas(MIDlet midlet) {
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /** The bit for a key code, or 0 for a key the game does not use. */
    final int toBit(int keyCode) {
        // Two codes are accepted for each soft key, and they are checked before getGameAction, so
        // they never map to a game action.
        if (keyCode == -6 || keyCode == -21)
            return 16384;
        if (keyCode == -7 || keyCode == -22)
            return 8192;
        if (keyCode == KEY_NUM5)
            return 262144;
        switch (getGameAction(keyCode)) {
            case UP: return UP_PRESSED;
            case DOWN: return DOWN_PRESSED;
            case LEFT: return LEFT_PRESSED;
            case RIGHT: return RIGHT_PRESSED;
            case FIRE: return FIRE_PRESSED;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        int bit = toBit(keyCode);
        synchronized (pressed) {
            // Only the soft-key and select bits are held here; the held state of the game keys
            // comes from getKeyStates.
            softKeys |= bit & (16384 | 8192 | 262144);
            // A 17th press within one frame is dropped, and so is any key that maps to 0.
            if (bit != 0 && pressedCount < pressed.length)
                pressed[pressedCount++] = bit;
        }
    }

    protected final void keyReleased(int keyCode) {
        synchronized (pressed) {
            // Clearing a game key's bit changes nothing, since softKeys never holds one.
            softKeys &= ~toBit(keyCode);
        }
    }

    /** The held-key mask: the game keys from getKeyStates and the soft keys held down. */
    final int heldKeys() {
        synchronized (pressed) {
            return getKeyStates() | softKeys;
        }
    }

    public final void run() {
        Graphics g = getGraphics();
        Game.init(midlet, g, getWidth(), getHeight());
        TextRenderer.setGraphics(g);
        TextRenderer.addFont("plain", 0xFFFFFF, 0, 0);
        TextRenderer.addFont("plain", 0xC8C8C8, 1, 0);
        TextRenderer.addFont("plain", 0xFFCC00, 2, 0);
        TextRenderer.addFont("bold", 0x66CCFF, 3, 0);
        unnamed.SplashScreen loader = new unnamed.SplashScreen();
        loader.setCanvas(this);
        // One ScreenManager goes under four names, and one array of four screens under four more;
        // slot 3 stays null here.
        Game.screenManager = Game.navigator = Game.stateMachine = Game.sceneController = new ScreenManager(loader);
        Game.screens = Game.screenList = Game.states = Game.sceneStates = new Screen[4];
        Game.screens[0] = new PlayTimer();
        Game.screens[1] = new GameScreen();
        Game.screens[2] = new FlightScreen();
        Game.screenManager.show(new SplashScreen());
        while (!Game.stopped) {
            long start = System.currentTimeMillis();
            Game.screenManager.update();
            Screen screen = Game.screenManager.getCurrent();
            screen.paint(heldKeys());
            flushGraphics();
            int count;
            int[] keys = new int[pressed.length];
            // The queue is copied and reset under the lock, so handleKey runs unlocked, and
            // presses made meanwhile wait for the next frame.
            synchronized (pressed) {
                count = pressedCount;
                System.arraycopy(pressed, 0, keys, 0, count);
                pressedCount = 0;
            }
            for (int i = 0; i < count; i++)
                screen.handleKey(keys[i]);
            // Sleeps for the rest of a 40 ms frame: a frame that took 15 ms sleeps 25, and one
            // that took 39 ms or more still sleeps 1.
            long left = 40 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }
}
