package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Game;
import unnamed.GameState2;
import unnamed.ItemCatalog;
import unnamed.Unit;
import unnamed.Vector3D2;

/** Leaving the station for the flight, screens[2] (a class of its own: the flight then runs in this phone). */
@RunWith(Phone.class)
public class StationLeavingTest {
    @Before
    public void started() throws Exception {
        // Waits for the station screen as StationTest does; this class gets its own runner but the
        // same running MIDlet.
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
        // Race 1 is odd, so its standing is -80, making the fee about 2240.
        StationTest.hostileGame(1);
        StationTest.show(GameState2.getSelectedUnit(), 4);
        // 100 credits, far short of that fee.
        GameState2.setScore(100);
        StationTest.keys(-5, -5);
        waitForFlight();
        // Leaving unpaid takes nothing: the score is still 100.
        assertEquals(100, GameState2.getScore());
    }

    @Test
    public void cargoCarriedInFlightMovesTheStoryOn() throws Exception {
        // Stage 4's objective: carry 25 units; met in flight, stage 5's ambush comes and the flight goes on.
        GameState2.resetGame();
        // Stages advanced one by one from a reset game, so stage 4 is set up as play would set it,
        // not only numbered.
        for (int i = 0; i < 4; i++)
            GameState2.advanceStage();
        StationTest.show(GameState2.getSelectedUnit(), 4);
        StationTest.keys(-7, -5);
        waitForFlight();
        // The 25 units are added after launch, so the objective is met in flight.
        GameState2.getPlayer().addFittedEquipment(ItemCatalog.getItems()[154].withAmount(25));
        StationTest.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameState2.getStage() == 5);
            }
        });
        final FlightScreen flight = (FlightScreen) Game.screens[2];
        // A copy taken now, so later reads can be compared with it.
        final Vector3D2 place = new Vector3D2(flight.level.getWorld().getTrackPosition());
        // A track position that changes shows the flight goes on after the ambush.
        StationTest.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Vector3D2 now = flight.level.getWorld().getTrackPosition();
                return Boolean.valueOf(now.x != place.x || now.y != place.y || now.z != place.z);
            }
        });
    }

    @Test
    public void leavingSwitchesToTheFlight() throws Exception {
        // Stage 4 sends the player out to mine; stage 5 begins in flight, its script needs stage 4's ship.
        StationTest.dock(4);
        StationTest.keys(-7, -5);
        waitForFlight();
    }

    @Test
    public void aLongFlightDrainsTheStationsGoodsOnDocking() throws Exception {
        StationTest.dock(2);
        Unit[] goods = new Unit[20];
        for (int i = 0; i < goods.length; i++)
            goods[i] = ItemCatalog.getItems()[i].withAmount(10);
        GameState2.getSelectedUnit().setEntries(goods);
        StationTest.keys(-7, -5);
        waitForFlight();
        StationTest.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens[2].isLoaded());
            }
        });
        // Launch took the reference time; as if it were 29.5 s of game time ago, a second's flight makes a long absence.
        GameState2.lastElapsed -= 29500;
        // Launch counted the reference time; the shift of lastElapsed above makes the flight that
        // follows count as long.
        Phone.press(-7);
        Thread.sleep(1000);
        ((FlightScreen) Game.screens[2]).level.getWorld().model.setPosition(0, 0, 0);
        Thread.sleep(200);
        Phone.press(53);
        StationTest.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1] && Game.screens[1].isLoaded());
            }
        });
        int left = 0;
        // Counted through the Units handed to setEntries. The check relies on the station changing
        // those objects' amounts in place.
        for (int i = 0; i < goods.length; i++)
            left += goods[i].getAmount();
        assertTrue(left < 200);
    }
}
