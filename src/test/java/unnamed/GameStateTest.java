package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** A new game's state, the story script, the stations' generated content and the routes. */
@RunWith(Phone.class)
public class GameStateTest {
    @Before
    public void newGame() throws Exception {
        // Each test starts from a new game once the strings are loaded.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.strings != null);
            }
        }, 5000));
        GameState2.resetGame();
    }

    /** Docks as the station screen does: the station joins the party and gets its content. */
    private static Unit3 dock(int station) {
        Unit3 unit = new MaterialTable().getUnit(station);
        GameState2.setSelectedUnit(unit);
        // The unit is both set and selected, the order the station screen uses.
        GameState2.selectUnit(unit);
        return GameState2.getSelectedUnit();
    }

    @Test
    public void newGameStartsDockedAtStation78() {
        Unit3 start = GameState2.getSelectedUnit();
        assertEquals(78, start.getType());
        assertEquals(start.getLevel(), GameState2.getCurrentTemplate().getId());
        assertEquals(10, GameState2.getPlayer().getType());
        assertEquals(3, GameState2.getPlayer().getEquipment()[0].getId());
        // The turret slot holds 59 and the first equipment slot 82.
        assertEquals(59, GameState2.getPlayer().getEquipment()[3].getId());
        assertEquals(82, GameState2.getPlayer().getEquipment()[4].getId());
        assertEquals(4, GameState2.getPrimaryAction().getType());
        assertEquals(78, GameState2.getPrimaryAction().getLevel());
        // Selecting makes the start station's market and bar, read below.
        GameState2.selectUnit(start);
        // Before stage 7 station 78 sells its three fixed items.
        Unit[] market = start.getEntries();
        assertEquals(3, market.length);
        assertEquals(0, market[0].getId());
        assertEquals(22, market[1].getId());
        assertEquals(55, market[2].getId());
        assertTrue(start.getTraits().length >= 3 && start.getTraits().length <= 5);
    }

    @Test
    public void aNewGameForgetsTheStationsOfTheGameBefore() {
        // From stage 7 the market is generated, so a new game must make a new array rather than
        // reuse the old one.
        GameState2.setStage(7);
        Unit[] market = dock(78).getEntries();
        GameState2.resetGame();
        assertNotSame(market, dock(78).getEntries());
    }

    @Test
    public void storyStagesSetObjectivesAndTheirEffects() {
        GameState2.advanceStage();
        GameState2.advanceStage();
        assertEquals(18, GameState2.getPrimaryAction().getType());
        // Stage 2 is met once the hold carries 10 units.
        Player ship = GameState2.getPlayer();
        ship.addFittedEquipment(ItemCatalog.getItems()[154].withAmount(9));
        // 9 units are one short of 10, so no action is picked.
        assertNull(GameState2.pickAction(false, 0));
        ship.addFittedEquipment(ItemCatalog.getItems()[154].withAmount(1));
        assertSame(GameState2.getPrimaryAction(), GameState2.pickAction(false, 0));
        // Stage 6 empties the ship's slots for station 78's fit-out; the hold keeps its cargo and mass.
        while (GameState2.getStage() < 5)
            GameState2.advanceStage();
        ship.setFittedEquipmentChecked(new Unit[] { ItemCatalog.getItems()[154].withAmount(9) });
        assertTrue(ship.getSensorRange() > 0);
        GameState2.advanceStage();
        for (int i = 0; i < ship.getEquipment().length; i++)
            assertNull(ship.getEquipment()[i]);
        assertEquals(0, ship.getSensorRange());
        // The 9 units of item 154 in the hold keep their mass 9 after the slots are emptied.
        assertEquals(9, ship.getEquipmentMass());
        assertEquals(9, ship.getFittedEquipment()[0].getAmount());
        // Stage 8 gives each fitted item its own catalogue price back, whatever its slot.
        GameState2.advanceStage();
        ship.placeEquipment(ItemCatalog.getItems()[3].copy(), 1);
        Unit gun = ship.getEquipment()[1];
        // The gun's midpoint and flag are altered so the stage 8 reset can be seen.
        gun.setMidpoint(1);
        gun.setFlagged(true);
        GameState2.advanceStage();
        assertEquals(ItemCatalog.getItems()[gun.getId()].getCount(), gun.getCount());
        assertFalse(gun.isFlagged());
        // Stage 34 takes 50 of ore 164 from the hold into blueprint 85.
        while (GameState2.getStage() < 33)
            GameState2.advanceStage();
        assertEquals(164, GameState2.getPrimaryAction().getOffsetX());
        ship.setFittedEquipmentChecked(new Unit[] { ItemCatalog.getItems()[164].withAmount(60) });
        GameState2.advanceStage();
        // 60 in the hold less the 50 taken leaves 10.
        assertEquals(10, ship.getFittedEquipment()[0].getAmount());
        Enemy blueprint = GameState2.getEnemies()[5];
        assertEquals(85, blueprint.getStageIndex());
        assertTrue(blueprint.cleared);
        assertEquals(50, blueprint.getRemaining(164));
    }

    @Test
    public void takingAFittedItemOutRecomputesTheShipsValues() {
        Player ship = GameState2.getPlayer();
        assertTrue(ship.getSensorRange() > 0);
        // Item 82, fitted at the start, is removed and the range drops to 0, so the values are
        // recomputed, not kept.
        ship.removeEquipment(ItemCatalog.getItems()[82]);
        assertEquals(0, ship.getSensorRange());
    }

    @Test
    public void stationContentComesFromTheCatalogue() {
        while (GameState2.getStage() < 17)
            GameState2.advanceStage();
        Unit3 station = dock(33);
        int rank = station.getCost();
        Unit[] market = station.getEntries();
        assertTrue(market.length > 0);
        for (int i = 0; i < market.length; i++) {
            Unit item = market[i];
            assertNull(item.getPrimary());
            // Items 164 and 175 are never sold.
            assertTrue(item.getId() != 164 && item.getId() != 175);
            boolean bonus = item.getId() >= 132 && item.getId() < 154;
            // Of items 132 to 153 only the one for this station's level, 132 + level, is sold;
            // others must be within the station's rank, except item 68.
            assertTrue(bonus ? item.getId() == 132 + station.getLevel() : item.getSubType() <= rank || item.getId() == 68);
        }
        // The always-present person of station 33 is listed first, the others are made up.
        ItemInfo[] persons = station.getTraits();
        assertEquals(33, persons[0].getLevel());
        assertEquals(4, persons[0].getLayer());
        for (int i = 1; i < persons.length; i++)
            assertTrue(persons[i].isSideB() && persons[i].getData() != null);
        // Ships for sale are of the system's race.
        Player[] ships = station.getDetails();
        for (int i = 0; ships != null && i < ships.length; i++)
            assertEquals(GameState2.getCurrentTemplate().getLevel(), ships[i].getSlotLoad());
        // A fourth station drops the oldest of the party; a member keeps its market.
        dock(62);
        Unit[] goods = dock(80).getEntries();
        assertSame(goods, dock(80).getEntries());
        // The party was 33, 62 and 80; docking at 85 drops 33 and puts the newest first.
        dock(85);
        assertEquals(85, GameState2.getParty()[0].getType());
        assertEquals(62, GameState2.getParty()[2].getType());
    }

    @Test
    public void aBarKeepsFivePersonsWhenMoreAreAlwaysMetThere() {
        GameState2.setStage(17);
        ItemInfo[] persons = new ItemInfo[6];
        for (int i = 0; i < persons.length; i++)
            persons[i] = new ItemInfo(1, "Kim", 62, 13, 0, true, 3, -1, 15000);
        GameState2.sprites = persons;
        // Six persons are always met at 62 but the bar holds five.
        assertEquals(5, dock(62).getTraits().length);
    }

    /**
     * The timeout ends the test if docking never returns.
     */
    @Test(timeout = 10000)
    public void theRoamingTargetStaysWhileTheCurrentActionIsAimedAtIt() {
        GameState2.setStage(32);
        GameState2.targetId = 62;
        GameState2.setSecondaryAction(new Action(4, 0, 62));
        // The eleventh docking away from the story's target would move the roaming target.
        for (int i = 0; i < 11; i++)
            dock(62);
        assertSame(GameState2.getSecondaryAction(), GameState2.getCurrentAction());
        assertEquals(62, GameState2.targetId);
    }

    @Test
    public void pricesFollowDistanceAndStayFiniteForLocalGoods() {
        // An item made and used in the same system (4): its price stays in its own range here.
        int[] table = { 0, 120, 1, 4, 2, 24, 3, 1, 4, 4, 5, 4, 6, 50, 7, 100, 8, 200 };
        Unit local = new Unit(null, null, table).withAmount(1);
        GameState2.getPlayer().setFittedEquipmentChecked(new Unit[] { local });
        GameState2.applyItemBonuses();
        // The price must come out finite, within 190 to 210.
        assertTrue(local.getCount() >= 190 && local.getCount() <= 210);
    }

    @Test
    public void medalsComeFromRecordsAndShowOnce() {
        int kills = Settings.getValues()[1];
        for (int i = kills; i < 10; i++)
            Settings.recordKill();
        // 10 kills in all earn at least the first kill medal.
        assertTrue(Settings.getMedals()[1] >= 1);
        // The first call reports new medals; the second must report none.
        Settings.getNewLevels();
        assertEquals(0, Settings.getNewLevels()[1]);
        // A flight's kills become its record when the ship docks.
        Settings.reset();
        int best = Settings.getValues()[3];
        Settings.clearSession();
        for (int i = 0; i <= best; i++)
            Settings.recordKill();
        // The session's kills are not yet a record while in flight.
        assertEquals(best, Settings.getValues()[3]);
        Settings.reset();
        // Docking makes the best + 1 kills of the flight the record.
        assertEquals(best + 1, Settings.getValues()[3]);
        assertFalse(Settings.isCompleted());
    }
}
