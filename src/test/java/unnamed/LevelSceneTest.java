package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** A level is built in two loadLevel calls in each mode the game uses it in. */
@RunWith(Phone.class)
public class LevelSceneTest {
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
    }

    private static LevelScene load(int mode) {
        LevelScene level = new LevelScene(mode);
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
        int decor = GameState2.getCurrentTemplate().getKind() == 0 ? 20 : 6;
        assertEquals(GameState2.getSelectedUnit().getTraits().length + decor, bar.getUnits().length);
        bar.dispose();

        LevelScene hangar = load(23);
        assertNull(hangar.getWorld());
        assertEquals(7, hangar.getUnits().length);
        hangar.dispose();
    }

    /** The colour the level clears the screen with. */
    private static int clearColour(LevelScene level) {
        Image screen = Image.createImage(Game.screenWidth, Game.screenHeight);
        Graphics graphics = Game.graphics;
        Game.graphics = screen.getGraphics();
        level.render(0);
        Game.graphics = graphics;
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    @Test
    public void aFlashFadesEvenlyWhateverTheSteps() {
        LevelScene level = load(3);
        level.startFade(1);
        level.update(3500);
        int oneStep = clearColour(level);
        level.startFade(1);
        level.update(1750);
        level.update(1750);
        assertEquals(oneStep, clearColour(level));
        level.dispose();
    }
}
