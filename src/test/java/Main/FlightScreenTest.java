package Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Action;
import unnamed.CarController;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.Projectile;
import unnamed.Vector3D2;

/** The flight as a player meets it: after leaving the station, steer, fight a mission, dock. */
@RunWith(Phone.class)
public class FlightScreenTest {
    /** A new game past its opening stages, with the mission given, then the flight. */
    private static FlightScreen fly(Action mission) throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens != null && Game.screenManager.getCurrent() != null);
            }
        }, 5000));
        GameState2.resetGame();
        GameState2.setStage(2);
        GameState2.setCurrentAction(mission);
        final FlightScreen flight = (FlightScreen) Game.screens[2];
        Game.screenManager.show(flight);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == flight && flight.isLoaded());
            }
        }, 10000));
        // Any key ends the opening fly-by.
        Phone.press(-7);
        Thread.sleep(300);
        return flight;
    }

    /** Each press is seen by one frame as held. */
    private static void hold(int keyCode, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            Phone.press(keyCode);
            Thread.sleep(80);
        }
    }

    @Test
    public void steeringTurnsTheShipAndItFliesOn() throws Exception {
        CarController ship = fly(Action.EMPTY).level.getWorld();
        Vector3D2 heading = ship.model.transformInverse(new Vector3D2());
        Vector3D2 place = new Vector3D2(ship.getTrackPosition());
        hold(-3, 6);
        Vector3D2 turned = ship.model.transformInverse(new Vector3D2());
        assertTrue(turned.x != heading.x || turned.z != heading.z);
        Vector3D2 now = ship.getTrackPosition();
        assertTrue(now.x != place.x || now.y != place.y || now.z != place.z);
    }

    @Test
    public void aDestroyedEnemyCountsTowardItsMission() throws Exception {
        // Type 6: one ship to destroy.
        Action mission = new Action(6, "", null, 0, 100, 78, 1);
        FlightScreen flight = fly(mission);
        assertFalse(mission.isReady());
        final Projectile enemy = flight.level.getUnits()[0];
        enemy.stage.applyDamage(99999999, false);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(enemy.isCooling());
            }
        }, 5000));
        final Action done = mission;
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(done.isReady());
            }
        }, 2000));
    }

    @Test
    public void dockingAtTheHomeStationEndsInTheStation() throws Exception {
        FlightScreen flight = fly(Action.EMPTY);
        flight.level.getWorld().model.setPosition(0, 0, 0);
        Thread.sleep(200);
        Phone.press(53);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1]);
            }
        }, 8000));
    }
}
