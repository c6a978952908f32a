package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Game;
import unnamed.GameState2;
import unnamed.MenuItem;
import unnamed.SaveData;
import unnamed.Settings;

/** The main menu, screens[0], over its scenery: a new game, the medal list. */
@RunWith(Phone.class)
public class MainMenuTest {
    /** Shows the main menu and waits until it is up; returns its menu. */
    static GameWorld menu() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The start has shown its first screen: a show() before it would be overridden.
                return Boolean.valueOf(Game.screens != null && Game.screenManager.getCurrent() != null);
            }
        }, 5000));
        // screens[0] is the PlayTimer that holds the main menu. show() switches to it from
        // wherever the start left off.
        final PlayTimer timer = (PlayTimer) Game.screens[0];
        Game.screenManager.show(timer);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isLoaded guards against reading the menu before the switch has built it; loading
                // may take up to 20 s.
                return Boolean.valueOf(Game.screenManager.getCurrent() == timer && timer.isLoaded());
            }
        }, 20000));
        // The menu is a private field of PlayTimer, read by name. Renaming that field breaks every
        // test that calls menu().
        Field menu = PlayTimer.class.getDeclaredField("menu");
        menu.setAccessible(true);
        return (GameWorld) menu.get(timer);
    }

    @Test
    public void newGameReachesTheStationWithANewGamesState() throws Exception {
        menu();
        // A stage other than 0, so the asserts below can show that the new game reset it.
        GameState2.setStage(5);
        Phone.press(-5);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens[1] != null && Game.screenManager.getCurrent() == Game.screens[1]);
            }
        }, 20000));
        assertEquals(0, GameState2.getStage());
        assertEquals(0, GameState2.getScore());
        assertNotNull(GameState2.getPlayer());
        // The start station, not the scenery's random one.
        assertEquals(78, GameState2.getSelectedUnit().getType());
    }

    @Test
    public void medalListShowsOneRowPerMedalWithItsLevel() throws Exception {
        // Records that give at least one medal a level above 0, which the earned > 0 check relies
        // on.
        Settings.load(new int[] { 20000, 50, 0, 0 });
        final GameWorld menu = menu();
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(menu.medals != null);
            }
        }, 2000));
        int[] levels = Settings.getMedals();
        MenuItem[] rows = menu.medals.items;
        assertEquals(Settings.medalIds.length, rows.length);
        int earned = 0;
        for (int i = 0; i < rows.length; i++) {
            // A row's group is the medal's position in the list and its index is that medal's
            // level.
            assertEquals(i, rows[i].group);
            assertEquals(levels[i], rows[i].index);
            if (levels[i] > 0)
                earned++;
        }
        assertTrue(earned > 0);
        // The footer is string 62, then the earned and total counts, e.g. "...: 1/8" for one medal
        // earned of eight rows.
        assertEquals(Game.strings.getString(62) + ": " + earned + "/" + rows.length, menu.medals.footerText);
        // The list is drawn (a frame per level) and the right soft key goes back to the menu.
        Thread.sleep(200);
        Phone.press(-7);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(menu.medals == null);
            }
        }, 2000));
    }

    @Test
    public void medalsEarnedSurviveARestartAndANewGame() throws Exception {
        menu();
        GameState2.resetGame();
        Settings.load(new int[] { 20000, 50, 0, 0 });
        // The records are stored in save slot 3 so the splash's load below can read them back.
        new SaveData().save(3);
        // A restart: the records start empty, and the start reads the kept ones.
        Settings.load(new int[9]);
        new SplashScreen().load();
        assertEquals(2, Settings.getMedals()[1]);
        // A new game keeps them.
        Phone.press(-5);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1]);
            }
        }, 20000));
        assertEquals(0, GameState2.getStage());
        // Medal 1 is still at level 2: a new game does not touch the records.
        assertEquals(2, Settings.getMedals()[1]);
    }
}
