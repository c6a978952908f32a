package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one static holder of what the whole game shares. Engine is the same class; a value that the
 * files reach under several names is one value, set once under each of them.
 */
public class Game {
    public static MIDlet midlet;
    public static Graphics graphics;
    public static int screenWidth, width, displayWidth;
    public static int screenHeight, height, displayHeight;
    public static Random random = new Random();
    public static LanguageStrings strings, texts, catalog;
    public static ScreenManager screenManager, navigator, stateMachine, sceneController;
    public static Screen[] screens, screenList, states, sceneStates;
    public static SoundPlayer audio, sound, musicPlayer;
    public static boolean soundOn, vibrateOn;
    public static int menuModeA, menuModeB;
    /** Language id: 0 de, 1 en, 2 es, 3 fr, 4 it, 5 cz, 6 ru, 7 pl, 8 pt. */
    public static int defaultLanguage = 1;
    /** Set when the MIDlet is destroyed; the loop and the loading thread end on it. */
    public static boolean stopped;

    /** Takes the canvas' Graphics and size, and the language from the phone's locale. */
    public static void init(MIDlet m, Graphics g, int w, int h) {
        midlet = m;
        graphics = g;
        screenWidth = width = displayWidth = w;
        screenHeight = height = displayHeight = h;
        String locale = System.getProperty("microedition.locale");
        String[] codes = { "de", "en", "es", "fr", "it", "cz", "ru", "pl", "pt" };
        String[] tables = { "de", "en", "en", "en", "en", "en", "ru", "en", "en" };
        for (int i = 0; locale != null && i < codes.length; i++) {
            // A language is taken only where its table ships.
            if (locale.toLowerCase().startsWith(codes[i])
                    && Game.class.getResourceAsStream("/data/lang/" + codes[i] + "/" + tables[i] + ".lang") != null)
                defaultLanguage = i;
        }
        strings = texts = catalog = new LanguageStrings();
        strings.setLanguage(defaultLanguage);
        audio = sound = musicPlayer = new SoundPlayer();
    }
}
