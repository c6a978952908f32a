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
    /**
     * These names are one value each only because init assigns them together. A write to one name
     * alone leaves the others stale.
     */
    public static int screenWidth, width, displayWidth;
    public static int screenHeight, height, displayHeight;
    public static Random random = new Random();
    public static LanguageStrings strings, texts, catalog;
    public static ScreenManager screenManager, navigator, stateMachine, sceneController;
    public static Screen[] screens, screenList, states, sceneStates;
    /** meter: the name Ship plays its blast under, at a volume that falls with distance; display: the briefing's cue. */
    public static SoundPlayer audio, sound, musicPlayer, meter, display;
    public static boolean soundOn, vibrateOn;
    public static int menuModeA, menuModeB;
    /** Language id: 0 de, 1 en, 2 es, 3 fr, 4 it, 5 cz, 6 ru, 7 pl, 8 pt. */
    public static int defaultLanguage = 1;
    /** Set when the MIDlet is destroyed; the loop and the loading thread end on it. */
    public static boolean stopped;
    /** The 3D engine, one object under all these names (Engine.scene is the same field). */
    public static SceneManager engine, renderer, scene, sceneGraph, world, sceneManager, orientation;
    /** The Graphics that the 3D frame binds to: the canvas'. */
    public static Graphics stage;
    /** The connection to the game's server (made by the online screen, GameContext), and whether a login or purchase has gone through. */
    public static GameConnection connection;
    public static boolean ready;
    /** Game modes: harder generated content, and extra fixed ship types for sale. */
    public static boolean hardMode, extraDrops;
    /** The full version: record slot 5 (the unlock flag), read at docking; while false the locks hold. */
    public static boolean hasSaveData, trialMode;
    /** The per-game once-only flags that a save keeps; optionN is the hint text 298 + N. */
    public static boolean option1, option2, option3, option4, option5, option6, option7, option8, option9,
            option10, option11, option12, option13, option14, option15, option16, option17, option18,
            option19, option20, option21, option22, option23, option24, option25, option26, option27;

    /** Resets the per-game flags for a new game. */
    public static void setup() {
        // Every one of the 27 flags is cleared. A flag added to the list must be added here too,
        // or it carries over into a new game.
        option1 = option2 = option3 = option4 = option5 = option6 = option7 = option8 = option9 = false;
        option10 = option11 = option12 = option13 = option14 = option15 = option16 = option17 = option18 = false;
        option19 = option20 = option21 = option22 = option23 = option24 = option25 = option26 = option27 = false;
    }

    /** Vibrates for the given milliseconds when vibration is on (the ship taking a hit). */
    public static void playCue(int ms) {
        // This needs midlet, so init must have run first.
        if (vibrateOn)
            javax.microedition.lcdui.Display.getDisplay(midlet).vibrate(ms);
    }

    /** Takes the canvas' Graphics and size, and the language from the phone's locale. */
    public static void init(MIDlet m, Graphics g, int w, int h) {
        midlet = m;
        graphics = g;
        screenWidth = width = displayWidth = w;
        screenHeight = height = displayHeight = h;
        String locale = System.getProperty("microedition.locale");
        String[] codes = { "de", "en", "es", "fr", "it", "cz", "ru", "pl", "pt" };
        String[] tables = { "de", "en", "en", "en", "en", "en", "ru", "en", "en" };
        // The loop does not stop at a match, so the last code that matches and has its file wins.
        // A null locale, or no match, leaves language 1.
        for (int i = 0; locale != null && i < codes.length; i++) {
            // A language is taken only where its table ships.
            if (locale.toLowerCase().startsWith(codes[i])
                    && Game.class.getResourceAsStream("/data/lang/" + codes[i] + "/" + tables[i] + ".lang") != null)
                defaultLanguage = i;
        }
        // The language is set before anything reads strings. All three names point to this one
        // object.
        strings = texts = catalog = new LanguageStrings();
        strings.setLanguage(defaultLanguage);
        // The five sound names share one player, so the volume or cue set under one name affects
        // all of them.
        audio = sound = musicPlayer = meter = display = new SoundPlayer();
        stage = g;
        // A second init call makes a new SceneManager under all seven names.
        engine = renderer = scene = sceneGraph = world = sceneManager = orientation = new SceneManager();
    }
}
