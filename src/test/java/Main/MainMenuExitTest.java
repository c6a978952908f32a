package Main;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import unnamed.Game;

/** The main menu's last entry ends the MIDlet. */
@RunWith(Phone.class)
public class MainMenuExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        MainMenuTest.menu();
        // Kept so the check below can show that the exited MIDlet is no longer the current one.
        Object midlet = Game.midlet;
        // Up from the first entry wraps to the last one, exit.
        Phone.press(-1);
        Phone.press(-5);
        // Game.stopped is set once the exit has run; up to 5 s are allowed.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.stopped);
            }
        }, 5000));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
