/*
 * Checks that a LevelScene is built by exactly two loadLevel calls in each mode, with a different
 * mix of world, enemies and units per mode. Setup waits up to 5000 ms for the screens, then starts
 * a new game at stage 2 docked at its station. Fade timing is checked by reading a private tint
 * field. Patrol tests swap in an empty current action with a secondary one, and each test must
 * call endPatrol to put the story action back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** A level is built in two loadLevel calls in each mode the game uses it in. */
@RunWith(Phone.class)
public class LevelSceneTest {
    /**
     * Story action saved once for the whole class, so endPatrol can restore it for later tests.
     */
    private static Action story;

    @BeforeClass
    public static void newGame() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens != null && Game.screenManager.getCurrent() != null);
            }
        }, 5000));
        GameState2.resetGame();
        GameState2.setStage(2);
        // Docked as the station screen leaves the player: the station's market and bar are made.
        GameState2.selectUnit(GameState2.getSelectedUnit());
        // Read only after the stage and docking are set, so it is the action later tests expect.
        story = GameState2.getCurrentAction();
    }

    private static LevelScene load(int mode) {
        LevelScene level = new LevelScene(mode);
        // Loading takes two passes: false means unfinished. A build finishing in one call, or
        // needing three, fails here.
        assertFalse(level.loadLevel());
        assertTrue(level.loadLevel());
        return level;
    }

    @Test
    public void flightBuildsTheShipTheAsteroidsAndTheSystem() {
        LevelScene level = load(3);
        assertNotNull(level.getWorld());
        assertEquals(50, level.getEnemies().length);
        assertNotNull(level.getFleet()[0]);
        assertEquals(GameState2.getCurrentTemplate().getLinks().length, level.getScene().getTracks().length);
        level.dispose();
    }

    @Test
    public void sceneryModesBuildNoShip() {
        LevelScene menu = load(2);
        assertNull(menu.getWorld());
        assertEquals(50, menu.getEnemies().length);
        menu.dispose();

        LevelScene bar = load(4);
        assertNull(bar.getEnemies());
        // Bar units are the station's persons plus decor: 20 pieces in a kind 0 system, otherwise
        // 6.
        int decor = GameState2.getCurrentTemplate().getKind() == 0 ? 20 : 6;
        assertEquals(GameState2.getSelectedUnit().getTraits().length + decor, bar.getUnits().length);
        bar.dispose();

        LevelScene hangar = load(23);
        assertNull(hangar.getWorld());
        assertEquals(7, hangar.getUnits().length);
        hangar.dispose();
    }

    @Test
    public void aFlashFadesEvenlyWhateverTheSteps() throws Exception {
        // tintR is private and read by reflection, so renaming that field breaks this test.
        Field tint = LevelScene.class.getDeclaredField("tintR");
        tint.setAccessible(true);
        LevelScene level = load(3);
        level.startFade(1);
        level.update(3500);
        float oneStep = tint.getFloat(level);
        level.startFade(1);
        level.update(1750);
        level.update(1750);
        // One 3500 ms step and two 1750 ms steps must leave the same tint, within 0.01.
        assertEquals(oneStep, tint.getFloat(level), 0.01F);
        level.dispose();
    }

    /** Free flight at the start station: raiders drawn at random, then five interceptors. */
    private static LevelScene patrol() {
        GameState2.setCurrentAction(Action.EMPTY);
        GameState2.setSecondaryAction(new Action(0, "", null, 0, 0, 0, 10));
        return load(3);
    }

    private static void endPatrol(LevelScene level) {
        // Dispose first, then restore both actions so the next test sees the story again.
        level.dispose();
        GameState2.setCurrentAction(story);
        GameState2.setSecondaryAction(Action.EMPTY);
    }

    @Test
    public void aPatrolsFirstIdleRaiderIsSentBackAfterTwentySeconds() {
        LevelScene level = patrol();
        level.update(20001);
        assertFalse(level.getUnits()[0].hasArrived());
        endPatrol(level);
    }

    @Test
    public void aRaidSendsTheRaidersAndNotTheInterceptorsAfterThem() {
        LevelScene level;
        // A raid wants two raiders or more.
        while ((level = patrol()).getUnits().length < 7)
            endPatrol(level);
        level.update(40001);
        Projectile[] units = level.getUnits();
        for (int index = 0; index < units.length; index++)
            assertEquals(index >= units.length - 5, units[index].hasArrived());
        endPatrol(level);
    }
}
