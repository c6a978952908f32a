package Main;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's headless phone: the game's MIDlet is started as the
 * README starts it, and the test class is loaded by the MIDlet's class loader, so it reaches the
 * game's own classes and resources the way the game does.
 */
public class Phone extends BlockJUnit4ClassRunner {
    /**
     * Classes kept out of the MIDlet loader's preprocessing, so runner and test see one and the
     * same class. Otherwise the test's annotations and Assert would be other Class objects than
     * the ones JUnit looks for.
     */
    private static final String[] SHARED = { "org.junit.Test", "org.junit.Before", "org.junit.After",
            "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.Assert", "org.junit.runner.RunWith",
            "Main.Phone", "server.GameServer" };

    public Phone(Class<?> test) throws InitializationError {
        super(load(test));
    }

    private static Class<?> load(Class<?> test) throws InitializationError {
        try {
            // Only the first test class starts the MIDlet. Later classes use the one already
            // running and share its static state.
            if (MIDletBridge.getCurrentMIDlet() == null)
                Headless.main(new String[] { "--propertiesjad", "src/main/jad/program.jad", "Main.GameMidlet" });
            MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++)
                loader.disableClassPreporcessing(SHARED[i]);
            // Loaded by the MIDlet's loader, so the test's references to game classes reach the
            // running game's classes and statics.
            return loader.loadClass(test.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** Presses and releases a key of the phone, by its key code (-6 left soft key, -5 select, ...). */
    public static void press(int keyCode) {
        // Press and release follow each other with no pause. Callers that need a frame between
        // keys sleep themselves.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits up to the given milliseconds for the condition to hold; false if it never did. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked at least once, even for a zero wait, and then polled every 20
        // ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        return true;
    }
}
