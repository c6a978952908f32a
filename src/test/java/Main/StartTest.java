package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Game;

/** The start as a user sees it: the sound question, the three logos, then the switch to screens[0]. */
@RunWith(Phone.class)
public class StartTest {
    @Test
    public void soundQuestionThenLogosThenScreenZero() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager != null && Game.screenManager.getCurrent() instanceof SplashScreen);
            }
        }, 5000));
        assertEquals("Sound", Game.strings.getString(6));
        Phone.press(-2);
        Phone.press(-6);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.menuModeA == 3);
            }
        }, 2000));
        assertFalse(Game.soundOn);
        final Object splash = Game.screenManager.getCurrent();
        long start = System.currentTimeMillis();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() != splash);
            }
        }, 15000));
        assertTrue(System.currentTimeMillis() - start >= 8500);
        assertSame(Game.screens[0], Game.screenManager.getCurrent());
    }
}
