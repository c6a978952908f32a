package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Action;
import unnamed.CarController;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ItemCatalog;
import unnamed.LevelScene;
import unnamed.PathUtils;
import unnamed.Projectile;
import unnamed.SceneObject;
import unnamed.TaskCondition;
import unnamed.Unit;
import unnamed.Unit3;
import unnamed.Vector3D2;

/** The flight as a player meets it: after leaving the station, steer, fight a mission, dock. */
@RunWith(Phone.class)
public class FlightScreenTest {
    /** A new game past its opening stages, with the mission given, then the flight. */
    private static FlightScreen fly(Action mission) throws Exception {
        // Stage 2 sets the game past its opening stages.
        started();
        GameState2.resetGame();
        GameState2.setStage(2);
        GameState2.setCurrentAction(mission);
        return enter();
    }

    private static void started() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits up to 5 s for a screen to be shown.
                return Boolean.valueOf(Game.screens != null && Game.screenManager.getCurrent() != null);
            }
        }, 5000));
    }

    /** The flight under the game state set up, past its opening fly-by. */
    private static FlightScreen enter() throws Exception {
        final FlightScreen flight = (FlightScreen) Game.screens[2];
        Game.screenManager.show(flight);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The flight must both be current and have loaded its level.
                return Boolean.valueOf(Game.screenManager.getCurrent() == flight && flight.isLoaded());
            }
        }, 10000));
        // Any key ends the opening fly-by.
        Phone.press(-7);
        // Time for the fly-by to end.
        Thread.sleep(300);
        return flight;
    }

    /** Each press is seen by one frame as held. */
    private static void hold(int keyCode, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            Phone.press(keyCode);
            // 80 ms lets one frame see each press.
            Thread.sleep(80);
        }
    }

    @Test
    public void steeringTurnsTheShipAndItFliesOn() throws Exception {
        CarController ship = fly(Action.EMPTY).level.getWorld();
        Vector3D2 heading = ship.model.transformInverse(new Vector3D2());
        // A copy, so the start stays fixed whatever getTrackPosition returns later.
        Vector3D2 place = new Vector3D2(ship.getTrackPosition());
        // Six frames of key -3.
        hold(-3, 6);
        Vector3D2 turned = ship.model.transformInverse(new Vector3D2());
        assertTrue(turned.x != heading.x || turned.z != heading.z);
        Vector3D2 now = ship.getTrackPosition();
        assertTrue(now.x != place.x || now.y != place.y || now.z != place.z);
    }

    @Test
    public void shotsLeaveTheShipAndHitATargetAhead() throws Exception {
        FlightScreen flight = fly(new Action(6, "", null, 0, 100, 78, 1));
        CarController ship = flight.level.getWorld();
        final Projectile enemy = flight.level.getUnits()[0];
        Vector3D2 ahead = ship.model.transformInverse(new Vector3D2());
        // A point 8000 straight ahead of the ship.
        ahead.scale(8000);
        ahead.add(ship.getTrackPosition());
        enemy.onMove(ahead.x, ahead.y, ahead.z);
        // Fire is held till the shield takes a hit.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll fires once more.
                hold(-5, 1);
                return Boolean.valueOf(enemy.stage.getHitPercent() < 100);
            }
        }, 8000));
        // The shots flew: the ship is still well short of the target.
        assertTrue(ahead.differenceInto(ship.getTrackPosition(), new Vector3D2()).length() > 2000);
    }

    /** The flight of a story stage whose mission is to destroy its ships, with its ships down. */
    private static FlightScreen win(int stage) throws Exception {
        started();
        GameState2.resetGame();
        // The stage is entered by advancing from the one before, as in play.
        GameState2.setStage(stage - 1);
        GameState2.advanceStage();
        GameState2.setCurrentAction(GameState2.getPrimaryAction());
        FlightScreen flight = enter();
        Projectile[] ships = flight.level.getUnits();
        for (int i = 0; i < ships.length; i++)
            ships[i].stage.applyDamage(99999999, false);
        return flight;
    }

    /** Waits for the won mission's page, then presses forward till it has closed and the condition holds. */
    private static void closeWonPageTill(final Callable<Boolean> condition) throws Exception {
        final Action mission = GameState2.getCurrentAction();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The mission is ready once it has been won and its page shows.
                return Boolean.valueOf(mission.isReady());
            }
        }, 5000));
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // -6 presses forward.
                Phone.press(-6);
                Thread.sleep(100);
                return condition.call();
            }
        }, 5000));
    }

    @Test
    public void aWonMissionsPageMovesTheStoryOn() throws Exception {
        // Stage 7: three raiders to destroy.
        win(7);
        closeWonPageTill(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameState2.getStage() == 8);
            }
        });
    }

    @Test
    public void stage14sPageEndsTheFlightInTheStationAtTheHandover() throws Exception {
        // The radio's lines after the fight run out at once: the last one wins the mission, and
        // stage 14's scene takes the controls.
        TaskCondition[] lines = win(14).level.getSounds();
        // Latched lines run out at once.
        for (int i = 0; i < lines.length; i++)
            lines[i].latch();
        Field handover = GameScreen.class.getDeclaredField("transition");
        handover.setAccessible(true);
        // Cleared, so the check at the end proves that the flight set a new handover.
        handover.set(Game.screens[1], null);
        closeWonPageTill(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1] && Game.screens[1].isLoaded());
            }
        });
        assertEquals(15, GameState2.getStage());
        assertNotNull(handover.get(Game.screens[1]));
    }

    @Test
    public void aDestroyedShipsLootReachesTheCargo() throws Exception {
        started();
        GameState2.resetGame();
        GameState2.setStage(2);
        // Type 6: one ship to destroy; the tractor beam pulls its loot in.
        GameState2.setCurrentAction(new Action(6, "", null, 0, 100, 78, 1));
        // Item 68, the tractor beam, fitted in slot 1.
        GameState2.getPlayer().placeEquipment(ItemCatalog.getItems()[68].copy(), 1);
        FlightScreen flight = enter();
        Projectile enemy = flight.level.getUnits()[0];
        // One food.
        enemy.ammoTable = new int[] { 97, 1 };
        enemy.stage.applyDamage(99999999, false);
        // Time for the wreck and its loot to appear.
        Thread.sleep(500);
        Vector3D2 wreck = enemy.getWorldPosition(new Vector3D2());
        // The ship is placed 5000 from the wreck along z, so the beam can pull the loot in.
        flight.level.getWorld().model.setPosition(wreck.x, wreck.y, wreck.z + 5000);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Unit.hasAmount(97, 1, GameState2.getPlayer().getFittedEquipment()));
            }
        }, 8000));
    }

    @Test
    public void aDestroyedShipEndsTheFlightInTheMainMenu() throws Exception {
        // Destroying the player's own ship.
        fly(Action.EMPTY).level.getWorld().vehicle.applyDamage(99999999, false);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[0]);
            }
        }, 8000));
    }

    @Test
    public void dockingAtAGateLandsAtThatGatesStation() throws Exception {
        FlightScreen flight = fly(Action.EMPTY);
        // The ship is placed on the first gate of the system.
        Vector3D2 gate = flight.level.getScene().getTracks()[0].getWorldPosition(new Vector3D2());
        flight.level.getWorld().model.setPosition(gate.x, gate.y, gate.z);
        Thread.sleep(200);
        // 53 is the 5 key, which docks.
        Phone.press(53);
        // The station behind the first link of the current system.
        final Unit3 station = PathUtils.getSlot(GameState2.getCurrentTemplate().getLinks()[0]);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1]
                        && GameState2.getSelectedUnit().getName().equals(station.getName()));
            }
        }, 8000));
    }

    @Test
    public void dockingAtTheHomeStationEndsInTheStation() throws Exception {
        FlightScreen flight = fly(Action.EMPTY);
        // The home station lies at the origin.
        flight.level.getWorld().model.setPosition(0, 0, 0);
        Thread.sleep(200);
        Phone.press(53);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == Game.screens[1]);
            }
        }, 8000));
    }

    @Test
    public void theJumpGateLeadsOnToTheDestinationStationInTheNextSystem() throws Exception {
        // Bound for station 67 of system 14, next to the start's system 16 (main station 78).
        started();
        // The destination, set back to null at the end for the tests that follow.
        LevelScene.hud = PathUtils.getSlot(67);
        final FlightScreen flight = fly(Action.EMPTY);
        final LevelScene home = flight.level;
        // Fleet entry 1 is the jump gate, which the ship heads for first.
        assertSame(home.getFleet()[1], home.getWorld().getTarget());
        Vector3D2 jump = ((SceneObject) home.getFleet()[1]).fillPosition(new Vector3D2());
        home.getWorld().model.setPosition(jump.x, jump.y, jump.z);
        Thread.sleep(200);
        Phone.press(53);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(flight.level != home && flight.isLoaded());
            }
        }, 8000));
        // System 14's main station is the location; the ship heads for station 67's gate.
        assertEquals(66, GameState2.getSelectedUnit().getType());
        // Any key ends the new system's fly-by.
        Phone.press(-7);
        Thread.sleep(300);
        Projectile gate = flight.level.getScene().getTracks()[GameState2.getCurrentTemplate().indexOf(67)];
        assertSame(gate, flight.level.getWorld().getTarget());
        // No destination for the tests that follow.
        LevelScene.hud = null;
    }

    @Test
    public void aSystemUnlockedInPlayHasItsJumpGateOut() throws Exception {
        // Umbra (system 12, main station 57), locked at the start, unlocked in play as the bar
        // does; the way home to station 78 of system 16 leads through its jump gate.
        started();
        GameState2.resetGame();
        GameState2.setStage(2);
        GameState2.addElapsedTime(1000);
        // Unlocks system 12, as the bar does.
        GameState2.unlock(12, true);
        GameState2.selectUnit(PathUtils.getSlot(57));
        LevelScene.hud = PathUtils.getSlot(78);
        final FlightScreen flight = enter();
        final LevelScene umbra = flight.level;
        assertSame(umbra.getFleet()[1], umbra.getWorld().getTarget());
        Vector3D2 jump = ((SceneObject) umbra.getFleet()[1]).fillPosition(new Vector3D2());
        umbra.getWorld().model.setPosition(jump.x, jump.y, jump.z);
        Thread.sleep(200);
        Phone.press(53);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(flight.level != umbra && flight.isLoaded());
            }
        }, 8000));
        // Arriving lands the player at station 78.
        assertEquals(78, GameState2.getSelectedUnit().getType());
    }

    @Test
    public void stage14sSceneDrawsTheCameraBackFromTheFrozenShip() throws Exception {
        FlightScreen flight = win(14);
        final CarController ship = flight.level.getWorld();
        // The radio's lines run out: the mission is won and its scene freezes the ship and spins it.
        TaskCondition[] lines = flight.level.getSounds();
        for (int i = 0; i < lines.length; i++)
            lines[i].latch();
        // The camera starts 1000 behind and beside the ship and draws back further each frame.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Vector3D2 at = Game.engine.getCamera().getPosition();
                // More than 3000 from the ship, up from the 1000 the camera starts at.
                return Boolean.valueOf(at.differenceInto(ship.getTrackPosition(), new Vector3D2()).length() > 3000);
            }
        }, 5000));
    }

    @Test
    public void anAsteroidShotInTheMenusSceneryExplodes() throws Exception {
        started();
        GameState2.resetGame();
        // The main menu's scenery: the system's asteroids, no player's ship.
        LevelScene menu = new LevelScene(2);
        // loadLevel returns false till the level has loaded.
        while (!menu.loadLevel())
            ;
        Projectile rock = menu.getEnemies()[0];
        rock.stage.applyDamage(99999999, false);
        // A single 50 ms step sees the empty energy and sets state 3.
        rock.step(50);
        assertEquals(3, rock.state);
    }
}
