package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Action;
import unnamed.FaceSprites;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ItemCatalog;
import unnamed.ItemInfo;
import unnamed.LevelScene;
import unnamed.Unit;

/**
 * The galaxy map and the mission log in a new game docked at station 78 (system 16). Systems 13,
 * 14, 16, 17 and 20 are unlocked, 12 is locked; 16 links to 12, 14 and 17, 13 to 12 and 20.
 */
@RunWith(Phone.class)
public class GalaxyMapTest {
    @Before
    public void newGame() throws Exception {
        // The station screen has to exist before the reset. Every test class shares one running
        // MIDlet, so its static game state carries over from test to test; the reset below clears
        // it.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens != null && Game.screens[1] instanceof GameScreen);
            }
        }, 10000));
        GameState2.resetGame();
    }

    /** A side mission to station 62 (system 13), carrying 5 units of the mission cargo 116. */
    private static Action sideMission() {
        // Returned so callers can check it against what GameState2 holds after the log has acted
        // on it.
        Action a = new Action(0, "", null, 0, 1000, 62, 0);
        ItemInfo person = new ItemInfo(0, "Kim", 78, 16, 0, false, -1, -1, 0);
        person.setData(FaceSprites.generateFaceCode(false, 0));
        person.setSelected(true);
        // the bar notes where the job was taken
        person.setLabel("Station 78");
        a.setHandler(person);
        GameState2.setSecondaryAction(a);
        // Five units of id 116 go into the hold; the cancel test then expects no unit of that id
        // left.
        Unit cargo = ItemCatalog.getItems()[116].withAmount(5);
        cargo.setFlagged(true);
        GameState2.getPlayer().addFittedEquipment(cargo);
        return a;
    }

    @Test
    public void routeToAMissionTargetGoesOnlyThroughUnlockedSystems() {
        // The map resolves the mission's station, 62, to its system, 13, and routes there from 16.
        DialogView map = new DialogView(true, new Action(11, 0, 62), false, -1);
        assertEquals(13, map.target);
        // 16-12-13 is shorter, but 12 is locked
        assertArrayEquals(new int[] { 16, 17, 20, 13 }, map.route);
        // open() on the same view replaces the target; with no route found for station 57, route
        // becomes null rather than keeping the old one.
        map.open(true, new Action(11, 0, 57), false, -1);
        assertNull(map.route);
    }

    @Test
    public void withEquipment85TheRouteFollowsTheCursor() {
        DialogView map = new DialogView(false, null, false, -1);
        // The cursor starts on the player's own system, 16.
        map.configure(false, true);
        assertEquals(16, map.cursor);
        assertTrue(map.handleKey(2));
        assertArrayEquals(new int[] { 16, 14 }, map.route);
        // A second press moves the cursor on to system 1, which the route reaches through 14.
        map.handleKey(2);
        assertArrayEquals(new int[] { 16, 14, 1 }, map.route);
        assertFalse(map.handleKey(8192));
    }

    @Test
    public void fireOnASystemARouteLeadsToSetsTheDestination() {
        // Cleared so the null check below can show that fire on the player's own system sets
        // nothing.
        LevelScene.hud = null;
        DialogView map = new DialogView(false, null, false, -1);
        // none leads to the player's own system
        assertTrue(map.handleKey(256));
        assertNull(LevelScene.hud);
        map.handleKey(2);
        // handleKey returns true where fire leaves things as they were and false where it sets a
        // destination.
        assertFalse(map.handleKey(256));
        assertEquals(66, LevelScene.hud.getType());
        // the mission's target station, not system 13's main station 62
        map.open(true, new Action(11, 0, 63), false, -1);
        assertFalse(map.handleKey(256));
        assertEquals(63, LevelScene.hud.getType());
    }

    @Test
    public void theMissionLogShowsTheSideMissionsTargetOnTheMap() {
        sideMission();
        MissionMap log = new MissionMap();
        log.paint(0, 40);
        // options, down to "show on map (side mission)", select
        log.handleKey(16384);
        log.handleKey(64);
        log.handleKey(256);
        // The log opens the map as the station screen's overlay, so it is fetched from there.
        DialogView map = ((GameScreen) Game.screens[1]).overlayView;
        assertEquals(13, map.target);
        assertEquals(13, map.cursor);
        assertEquals(13, map.route[map.route.length - 1]);
        log.paint(0, 40);
        assertTrue(map.isDone());
        // back closes the map, then the log
        assertTrue(log.handleKey(8192));
        assertFalse(log.handleKey(8192));
    }

    @Test
    public void cancellingTheSideMissionTakesItsCargoAndFreesThePerson() {
        Action side = sideMission();
        MissionMap log = new MissionMap();
        // options, down twice to "cancel", select; "No" keeps the mission
        log.handleKey(16384);
        log.handleKey(64);
        log.handleKey(64);
        log.handleKey(256);
        log.handleKey(32);
        log.handleKey(256);
        assertEquals(side, GameState2.getSecondaryAction());
        // The options menu keeps its row, so select alone reaches cancel again; this time the
        // first answer, Yes, is taken.
        log.handleKey(16384);
        log.handleKey(256);
        log.handleKey(256);
        assertTrue(GameState2.getSecondaryAction().isEmpty());
        assertFalse(side.getHandler().isSelected());
        assertTrue(log.getDone());
        Unit[] cargo = GameState2.getPlayer().getFittedEquipment();
        // A hold left empty may come back as null, which counts as holding none of id 116.
        for (int i = 0; cargo != null && i < cargo.length; i++)
            assertTrue(cargo[i].getId() != 116);
    }
}
