package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/** The MIDlet: starts the game's canvas and loop on the first startApp. */
public final class GameMidlet extends MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; this check keeps a single canvas and thread.
        if (canvas == null) {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.stopped = true;
        if (Game.audio != null)
            Game.audio.stop();
    }

    /** Ends the MIDlet, as the exit entry of the main menu does. */
    public final void exit() {
        // Destroys first, so the audio stops before notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }
}
