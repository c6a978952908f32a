package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** The objects of a star system in flight: shots and damage, an AI fighter, loot, radio lines. */
@RunWith(Phone.class)
public class FlightTest {
    /**
     * The tests below build objects that need the game's strings and engine; the class fails if
     * they are not set within 5000 ms.
     */
    @BeforeClass
    public static void started() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.strings != null && Game.engine != null);
            }
        }, 5000));
    }

    /** A stage standing at z on the axis shots fly along. */
    private static Unit2 target(int z) {
        // Tests read 20 back from getEnergy while this hull is untouched.
        Unit2 target = new Unit2(500.0F, 20, 0, 0, 0);
        target.matrix.setPosition(0, 0, z);
        return target;
    }

    /** Flies the gun's shots in 50 ms steps until none is left in flight. */
    private static void fly(Body gun) {
        // The 100-step cap ends the loop after 5000 ms of flight even if a shot never leaves the
        // active state.
        for (int t = 0; t < 100 && gun.active; t++)
            gun.step(50);
    }

    @Test
    public void shotsHitInRangeAndRunDownShieldThenHealthStaminaAndHull() {
        // 10 units a ms for 1000 ms: the shots reach 10000.
        Body gun = new Body(0, 8, 2, -1, 1000, 0, 10.0F, null, null);
        // At 20000 the stage is past the 10000 the shots reach, so the hull keeps its 20.
        Unit2 far = target(20000);
        gun.setGroup(new Unit2[] { far });
        assertTrue(gun.fire(new Camera2(), 0, false));
        fly(gun);
        assertEquals(20, far.getEnergy());

        Unit2 near = target(5000);
        // With damage 8 (the hull later drops 20 to 12), a shield of 10 keeps 2 after the first
        // hit: 20 percent.
        near.setHitPoints(10, 1000);
        near.setMaxHealth(5);
        near.setMaxStamina(3);
        gun.setGroup(new Unit2[] { near });
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        // The shield takes the first hit alone.
        assertEquals(20, near.getHitPercent());
        assertEquals(5, near.getHealth());
        // The second hit takes the last 2 of the shield; its other 6 are not carried on, as the
        // third hit's numbers show.
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        // A broken shield lets the next hit through: health, then stamina, then the hull.
        assertEquals(0, near.getHitPercent());
        // The third hit alone empties health 5 and stamina 3, 8 in all, so the hull stays at 20.
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        assertEquals(0, near.getHealth());
        assertEquals(0, near.getStamina());
        assertEquals(20, near.getEnergy());
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        assertEquals(12, near.getEnergy());
    }

    @Test
    public void outOfAmmoTheGunDoesNotFire() {
        // The fourth argument 1 allows one shot; the other guns pass -1 and fire again and again.
        Body gun = new Body(0, 8, 2, 1, 1000, 0, 10.0F, null, null);
        assertTrue(gun.fire(new Camera2(), 0, false));
        assertFalse(gun.fire(new Camera2(), 0, false));
    }

    @Test
    public void aTurretTurnsTowardItsTargetAndFires() {
        Unit2 stage = new Unit2(2000.0F, 100, 1, 1, 0);
        stage.setArmed(true);
        Turret turret = new Turret(1, 8, stage, null, 0, 0, 0);
        turret.setLoadout(new ActorGroup(), 1);
        Body gun = new Body(0, 5, 4, -1, 3000, 600, 16.0F, null, null);
        gun.setHostile(true);
        turret.attachMarker(gun, 0);
        // The player's ship, off to the right of the turret's nose.
        Unit2 player = new Unit2(500.0F, 1000, 0, 0, 0);
        player.matrix.setPosition(5000, 0, 5000);
        stage.setGroup(new Unit2[] { player });
        turret.startRecovery();
        // Turret and gun are stepped together for 100 × 40 = 4000 ms to let the turret turn, aim
        // and fire.
        for (int t = 0; t < 100; t++) {
            turret.step(40);
            gun.step(40);
        }
        Vector3D2 nose = turret.transform.getLocalTransform().applyInverseTo(new Vector3D2());
        Vector3D2 way = new Vector3D2(5000 - turret.startX, 0, 5000 - turret.startZ);
        // Normalized so the dot product does not grow with the distance to the player.
        way.normalize();
        assertTrue(nose.dot(way) > 3900);
        assertTrue(turret.isEngaged());
        // The player started at 1000, so any drop means a shot hit.
        assertTrue(player.getEnergy() < 1000);
    }

    @Test
    public void aDestroyedAsteroidYieldsItsOre() {
        GameState2.resetGame();
        LevelScene level = new LevelScene(3);
        // A level takes two loadLevel calls to build; three tries leave room for that.
        for (int i = 0; i < 3 && !level.loadLevel(); i++) {
        }
        Projectile[] rocks = level.getEnemies();
        Ship rock = null;
        // An asteroid leaves ore in one case out of five or more.
        for (int i = 0; i < rocks.length && rock == null; i++) {
            // 9999 destroys any asteroid; the step lets the destruction decide whether ore is
            // left.
            rocks[i].stage.applyDamage(9999, false);
            rocks[i].step(40);
            if (rocks[i].hasAmmo())
                rock = (Ship) rocks[i];
        }
        int ore = rock.ammoTable[0];
        int count = rock.ammoTable[1];
        // Only two ores can drop: the asteroid's base id or that plus 11.
        assertTrue(ore == rock.baseId || ore == rock.baseId + 11);
        Notifier hud = new Notifier();
        rock.fire(hud);
        assertTrue(Unit.hasAmount(ore, count, GameState2.getPlayer().getFittedEquipment()));
        assertEquals(ore, hud.items[0]);
        assertEquals(count, hud.amounts[0]);
        // Collecting empties the pod, so the ore can only be taken once.
        assertFalse(rock.hasAmmo());
    }

    @Test
    public void eachFittedWeaponsShotLeavesTheShip() {
        GameState2.resetGame();
        GameState2.setStage(2);
        // Ship type 1 has a turret slot: the beam gun 10, a torpedo launcher and a turret.
        Player ship = ItemCatalog.getTemplates()[1].copy();
        // The index is counted within each kind: every item ends up in slots[kind][0], read below.
        ship.placeEquipment(ItemCatalog.getItems()[10].copy(), 0);
        ship.placeEquipment(ItemCatalog.getItems()[54].copy(), 0);
        ship.placeEquipment(ItemCatalog.getItems()[49].copy(), 0);
        GameState2.setPlayer(ship);
        LevelScene level = new LevelScene(3);
        for (int i = 0; i < 3 && !level.loadLevel(); i++) {
        }
        Unit2 vehicle = level.getWorld().vehicle;
        for (int kind = 0; kind < 3; kind++) {
            Body gun = vehicle.slots[kind][0];
            assertTrue(gun.fire(vehicle.matrix, 0, false));
            // Taken as a new vector, so the step that moves the shot cannot move the point it is
            // compared to.
            Vector3D2 muzzle = new Vector3D2(gun.shots[0]);
            gun.step(100);
            assertTrue(gun.shots[0].differenceInto(muzzle, new Vector3D2()).length() > 0);
        }
    }

    @Test
    public void aSingleGunBreaksARefillingShieldAndHitsTheHull() {
        Body gun = new Body(0, 8, 2, -1, 1000, 0, 10.0F, null, null);
        Unit2 raider = target(5000);
        raider.setHitPoints(10, 1000);
        gun.setGroup(new Unit2[] { raider });
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        // The shield is broken and refills: half of it is back after half its time.
        raider.tick(500);
        assertEquals(50, raider.getHitPercent());
        gun.fire(new Camera2(), 0, false);
        fly(gun);
        // A half-refilled shield does not stop the shot: all 8 reach the hull, 20 to 12.
        assertEquals(12, raider.getEnergy());
    }

    @Test
    public void aSystemsGatesLieApart() {
        GameState2.resetGame();
        Projectile[] gates = new SceneGraph().getTracks();
        // Docking finds a gate within 8000 on each axis: no place is that near two gates.
        for (int i = 0; i < gates.length; i++)
            for (int j = i + 1; j < gates.length; j++) {
                Vector3D2 apart = gates[i].getWorldPosition(new Vector3D2());
                apart.subtract(gates[j].getWorldPosition(new Vector3D2()));
                // A gap over 16000 on some axis, twice the 8000 docking reach, means no point lies
                // within reach of both gates.
                assertTrue(Math.max(Math.abs(apart.x), Math.max(Math.abs(apart.y), Math.abs(apart.z))) > 16000);
            }
    }

    @Test
    public void theStageZeroShipSurvivesRams() {
        GameState2.resetGame();
        LevelScene level = new LevelScene(3);
        for (int i = 0; i < 3 && !level.loadLevel(); i++) {
        }
        Unit2 ship = level.getWorld().vehicle;
        int hull = ship.getEnergy();
        // A ram by a big asteroid costs 40.
        for (int i = 0; i < 100; i++)
            ship.applyDamage(40, false);
        // 100 rams of 40 make 4000 in all, and the stage 0 hull must not drop by any of it.
        assertEquals(hull, ship.getEnergy());
    }

    @Test
    public void aRadioLineShowsOnceWhenItsConditionIsMet() {
        HintBanner radio = new HintBanner();
        TaskCondition first = new TaskCondition(843, 17, 5, 1000);
        TaskCondition next = new TaskCondition(844, 0, 6, 0);
        radio.setConditions(new TaskCondition[] { first, next });
        // Polled every 500 ms of frame time; at 600 ms of game time the first is not due.
        radio.update(600, 600, null);
        assertFalse(first.isSatisfied());
        radio.update(1200, 600, null);
        assertTrue(first.isSatisfied());
        // The line shows till its time is up; meanwhile nothing else is polled.
        radio.update(4000, 600, null);
        assertFalse(next.isSatisfied());
        // By 60000 the first line's time is up; it stays latched and does not fire again.
        radio.update(60000, 600, null);
        assertTrue(first.isLatched());
        assertFalse(first.evaluate(61000, null));
        // The next line waits on the first one.
        radio.update(61000, 600, null);
        assertTrue(next.isSatisfied());
    }

    private static LevelScene level() {
        GameState2.resetGame();
        LevelScene level = new LevelScene(3);
        for (int i = 0; i < 3 && !level.loadLevel(); i++) {
        }
        return level;
    }

    @Test
    public void aTractorBeamWhosePodVanishedTakesTheNextLoot() {
        LevelScene level = level();
        Projectile[] rocks = level.getEnemies();
        TireTrack beam = new TireTrack(new ActorGroup(), 0);
        Path path = new Path();
        Notifier hud = new Notifier();
        rocks[0].ammoTable = new int[] { 97, 1 };
        path.owner = rocks[0];
        beam.update(40, path, level, hud);
        // The pod vanishes, as a respawning asteroid's does, and the beam lets go.
        rocks[0].nextModel = null;
        // With the pod gone the beam must let go, or it would hold on to nothing and never take
        // rocks[1]'s loot.
        beam.update(40, path, level, hud);
        rocks[1].ammoTable = new int[] { 97, 1 };
        path.owner = rocks[1];
        beam.update(40, path, level, hud);
        beam.update(40, path, level, hud);
        // The one unit of ore 97 from rocks[1] reaches the hold.
        assertTrue(Unit.hasAmount(97, 1, GameState2.getPlayer().getFittedEquipment()));
    }

    @Test
    public void aRadioConditionOnAUnitInPlayLooksAtThatUnit() {
        LevelScene level = level();
        CarController ship = level.getWorld();
        // Unit 0 is an asteroid, unit 1 a ship in play.
        ship.vehicle.setGroup(new Unit2[] { level.getEnemies()[0].stage, target(0) });
        TaskCondition inPlay = new TaskCondition(1017, 14, 8, 1);
        new HintBanner().setConditions(new TaskCondition[] { inPlay });
        assertTrue(inPlay.evaluate(0, ship));
    }

    /** Starts mining the level's first asteroid with the ship on it and flies till the meter runs. */
    private static CarController mine(LevelScene level) {
        CarController ship = level.getWorld();
        Vector3D2 at = level.getEnemies()[0].getWorldPosition(new Vector3D2());
        ship.model.setPosition(at.x, at.y, at.z);
        ship.startCapture(level.getEnemies()[0], new CameraController(ship.model, Camera.create(176, 208, 700, 100, 31768)), new Path());
        // 60 frames of 40 ms, 2400 ms, lets the mining start before the test goes on.
        fly(ship, 60);
        return ship;
    }

    private static void fly(CarController ship, int frames) {
        for (int t = 0; t < frames; t++)
            ship.update(40, new Path(), new Notifier(), new Context(), 0);
    }

    @Test
    public void miningWithNoOreWonEnds() {
        CarController ship = mine(level());
        // The meter stays empty till its 10 s are up.
        fly(ship, 300);
        assertFalse(ship.isGrappled());
    }

    @Test
    public void anAsteroidLostWhileMiningShowsTheShipsPartsAgain() {
        LevelScene level = level();
        CarController ship = mine(level);
        level.getEnemies()[0].applyStage(false);
        // One frame is enough for the ship to notice the lost asteroid.
        fly(ship, 1);
        for (SceneNode part = ((ActorGroup) ship.model.getFirstChild()).getFirstChild(); part != null; part = part.getNext())
            assertTrue(part.isVisible());
    }
}
