package Main;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Game;
import unnamed.GameState2;

/** Leaving the station for the flight, screens[2] (a class of its own: the flight then runs in this phone). */
@RunWith(Phone.class)
public class StationLeavingTest {
    @Before
    public void started() throws Exception {
        new StationTest().started();
    }

    static void waitForFlight() throws Exception {
        StationTest.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens[2] != null && Game.screenManager.getCurrent() == Game.screens[2]);
            }
        });
    }

    /** The short fee is refused, and the next confirm sends the ship away unpaid. */
    @Test
    public void aFeeThePlayerCannotPaySendsTheShipAway() throws Exception {
        StationTest.hostileGame(1);
        StationTest.show(GameState2.getSelectedUnit(), 4);
        GameState2.setScore(100);
        StationTest.keys(-5, -5);
        waitForFlight();
        assertEquals(100, GameState2.getScore());
    }

    @Test
    public void leavingSwitchesToTheFlight() throws Exception {
        // Stage 4 sends the player out to mine; stage 5 begins in flight, its script needs stage 4's ship.
        StationTest.dock(4);
        StationTest.keys(-7, -5);
        waitForFlight();
    }
}
