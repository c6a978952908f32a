package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Action;
import unnamed.Avatar;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ItemCatalog;
import unnamed.ItemInfo;
import unnamed.MaterialTable;
import unnamed.Player;
import unnamed.Settings;
import unnamed.Unit;
import unnamed.Unit3;

/** The station, screens[1], driven by the phone's keys: docking, trade, missions, the shipyard, leaving. */
@RunWith(Phone.class)
public class StationTest {
    @Before
    public void started() throws Exception {
        // Every test needs the station screen that the start builds; 30 s leaves room for the
        // logos.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens != null && Game.screens[1] != null);
            }
        });
    }

    /** A new game at the given story stage, shown at its start station. */
    static void dock(int stage) throws Exception {
        GameState2.resetGame();
        show(GameState2.getSelectedUnit(), stage);
    }

    /** Docks at the station with the game as it is, its once-only hints seen, and skips the intro text. */
    static void show(Unit3 station, int stage) throws Exception {
        arrive(station, stage);
        keys(-5);
    }

    /** Docks at the station with the game as it is and its once-only hints seen; the intro text runs. */
    static void arrive(Unit3 station, int stage) throws Exception {
        // Records reset to nine zeros, whatever an earlier test loaded.
        Settings.load(new int[9]);
        // option1 to option27 are set by name, marking the once-only hints seen. Each must exist
        // as a public static boolean of Game.
        for (int n = 1; n <= 27; n++)
            Game.class.getField("option" + n).setBoolean(null, true);
        GameState2.setSelectedUnit(station);
        GameState2.setStage(stage);
        final GameScreen screen = (GameScreen) Game.screens[1];
        // The menu's first entry highlighted, and the screen marked unloaded until the switch has loaded it anew.
        Field menu = GameScreen.class.getDeclaredField("selectedIndex"), started = GameScreen.class.getDeclaredField("started");
        menu.setAccessible(true);
        menu.setInt(screen, 0);
        started.setAccessible(true);
        started.setBoolean(screen, false);
        Game.screenManager.show(screen);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() == screen && screen.isLoaded());
            }
        });
    }

    /** Presses the keys one by one, a frame or two apart. */
    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Phone.press(codes[i]);
            Thread.sleep(80);
        }
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Every wait here allows 30 s, since loading and screen switches happen on the game's own
        // thread.
        assertTrue(Phone.waitFor(condition, 30000));
    }

    static void waitForScore(final int score) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameState2.getScore() == score);
            }
        });
    }

    /** A new game at a station of a system of the race, with the race's standing past its hostile limit. */
    static void hostileGame(int race) {
        GameState2.resetGame();
        Avatar[] systems = MaterialTable.getAvatars();
        // Later matches overwrite earlier ones, so the last system of the race that has a station
        // wins. If none has one, the reset game's station stays.
        for (int i = 0; i < systems.length; i++)
            if (systems[i].getLevel() == race && MaterialTable.getUnitsFor(systems[i]).length > 0)
                GameState2.setSelectedUnit(MaterialTable.getUnitsFor(systems[i])[0]);
        // Races 0 and 1 stand on the first axis, 2 and 3 on the second; 80 of 100 makes the fee 2240, give or take 100.
        int[] standing = new int[2];
        // Even races get +80, odd ones -80, at index race / 2. For example, race 1 gives {-80, 0}
        // and race 2 gives {0, 80}.
        standing[race / 2] = race % 2 == 0 ? 80 : -80;
        GameState2.getGameWorld().setValues(standing);
    }

    @Test
    public void dockingWithHostileStandingChargesTheFee() throws Exception {
        hostileGame(2);
        show(GameState2.getSelectedUnit(), 5);
        // 10000 covers the highest fee accepted below, 2339.
        GameState2.setScore(10000);
        keys(-5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameState2.getScore() < 10000);
            }
        });
        int fee = 10000 - GameState2.getScore();
        assertTrue(fee >= 2140 && fee < 2340);
    }

    @Test
    public void aLockedEntryChosenAsTheIntroIsSkippedShowsItsHint() throws Exception {
        GameState2.resetGame();
        arrive(GameState2.getSelectedUnit(), 0);
        // Both in one frame: the intro skipped, and trade, locked before stage 5, chosen.
        Phone.press(-5);
        Phone.press(-5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // messageShown is a private GameScreen field, read by name.
                return (Boolean) field("messageShown");
            }
        });
        // The hint closed, the medal notices are looked for.
        keys(-5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field("routesLoaded");
            }
        });
    }

    @Test
    public void tradeBuysAndSellsWithCreditsAndCargoRoomChecked() throws Exception {
        dock(5);
        Player player = GameState2.getPlayer();
        Unit goods = null;
        // The first item of kind 4 with a nonzero count; that count is used as its unit price.
        for (int i = 0; goods == null && i < ItemCatalog.getItems().length; i++)
            if (ItemCatalog.getItems()[i].getKind() == 4 && ItemCatalog.getItems()[i].getCount() > 0)
                goods = ItemCatalog.getItems()[i];
        // The asserts treat one unit of these goods as one unit of mass, so room is also the
        // number of units the hold takes.
        int price = goods.getCount(), room = player.getTotalBaseMass();
        // The hold has room for one more, and the market sells five.
        player.setFittedEquipmentChecked(new Unit[] { goods.withAmount(room - 1) });
        GameState2.getSelectedUnit().setEntries(new Unit[] { goods.withAmount(5) });
        // Credits for all five, so only the full hold can stop the second purchase.
        GameState2.setScore(5 * price);
        keys(-5, -3, -5);
        waitForScore(4 * price);
        assertEquals(room, player.getEquipmentMass());
        assertEquals(4, GameState2.getSelectedUnit().getEntries()[0].getAmount());
        // The hold is full: no sale, though the credits would do.
        keys(-5);
        // A sleep rather than a wait, because the check is that nothing changed.
        Thread.sleep(300);
        assertEquals(4 * price, GameState2.getScore());
        // Selling one back pays its price and makes room again.
        keys(-4, -5);
        waitForScore(5 * price);
        assertEquals(room - 1, GameState2.getPlayer().getEquipmentMass());
        // Short of credits: no sale, though there is room.
        GameState2.setScore(price - 1);
        keys(-3, -5);
        Thread.sleep(300);
        assertEquals(price - 1, GameState2.getScore());
        assertEquals(room - 1, GameState2.getPlayer().getEquipmentMass());
    }

    @Test
    public void finishedMissionsPayAreSettledAndMoveTheStoryOn() throws Exception {
        GameState2.resetGame();
        Unit3 station = GameState2.getSelectedUnit();
        GameState2.setPrimaryAction(new Action(11, 0, station.getType()));
        Action side = new Action(0, "", null, 0, 1500, station.getType(), 1);
        // Matches the 3 flagged units of 116 put in the hold below.
        side.setOffset(116, 3);
        GameState2.setSecondaryAction(side);
        Unit cargo = ItemCatalog.getItems()[116].withAmount(3);
        cargo.setFlagged(true);
        GameState2.getPlayer().setFittedEquipmentChecked(new Unit[] { cargo });
        show(station, 11);
        // The story mission's pages, then the side mission's one.
        for (int i = 0; i < 30 && GameState2.getSecondaryAction() == side; i++) {
            // Pressed until the side mission is settled, at most 30 times; the number of pages is
            // not fixed.
            keys(-6);
        }
        assertEquals(12, GameState2.getStage());
        assertEquals(1500, GameState2.getScore());
        assertSame(Action.EMPTY, GameState2.getSecondaryAction());
        // The delivered cargo was the hold's only content, so the hold comes back null.
        assertNull(GameState2.getPlayer().getFittedEquipment());
        assertEquals(1, GameState2.getTurns());
    }

    @Test
    public void buyingAShipChangesThePlayersShip() throws Exception {
        dock(5);
        Player old = GameState2.getPlayer();
        // Whichever of the types 3 and 4 the player is not flying.
        int type = old.getType() == 3 ? 4 : 3;
        Player ship = ItemCatalog.getTemplates()[type].copy();
        ship.updateMaxMassFromSelected();
        GameState2.getSelectedUnit().setDetails(new Player[] { ship });
        // The old ship counts in part payment, so the price is the difference of the two ships'
        // max mass.
        int price = ship.getMaxMass() - old.getMaxMass();
        // 1000 over the price, so the score is exactly 1000 after the purchase.
        GameState2.setScore(price + 1000);
        keys(-2, -2, -2, -2, -5, -5);
        waitForScore(1000);
        assertSame(ship, GameState2.getPlayer());
        // The old ship went in part payment: the dealer sells it now.
        assertEquals(old.getType(), GameState2.getSelectedUnit().getDetails()[0].getType());
    }

    @Test
    public void fittingEquipmentChangesThePlayersShip() throws Exception {
        dock(5);
        final Player player = GameState2.getPlayer();
        Unit item = null;
        for (int i = 0; item == null && i < ItemCatalog.getItems().length; i++) {
            int kind = ItemCatalog.getItems()[i].getKind();
            // Only kinds below 4 with a free slot, so fitting one more can succeed.
            if (kind < 4 && player.countFitted(kind) < player.getSlotCount(kind))
                item = ItemCatalog.getItems()[i];
        }
        final int kind = item.getKind(), fitted = player.countFitted(kind);
        player.setFittedEquipmentChecked(new Unit[] { item.withAmount(1) });
        keys(-2, -2, -2, -2, -5, -4);
        // The rows: every slot of the ship, then the equipment in the cargo.
        for (int i = 0; i < player.getEquipment().length; i++)
            keys(-2);
        keys(-5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(player.countFitted(kind) == fitted + 1);
            }
        });
        // The fitted item was the cargo's only content, so the cargo is now null.
        assertNull(player.getFittedEquipment());
    }

    /** The amount of an item in the cargo. */
    static int cargo(int id) {
        Unit[] cargo = GameState2.getPlayer().getFittedEquipment();
        // A null cargo counts as holding 0.
        for (int i = 0; cargo != null && i < cargo.length; i++)
            if (cargo[i].getId() == id)
                return cargo[i].getAmount();
        return 0;
    }

    /**
     * Reads a private GameScreen field by name; renaming that field breaks the tests that use it.
     */
    static Object field(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.screens[1]);
    }

    @Test
    public void tradeKeepsWhatTheShipyardAndTheBarPutInTheCargo() throws Exception {
        dock(13);
        GameState2.setScore(10000);
        GameState2.getPlayer().setFittedEquipmentChecked(new Unit[] { ItemCatalog.getItems()[154].withAmount(5) });
        GameState2.getSelectedUnit().setTraits(new ItemInfo[] { BarTest.goods(154, 3, 600) });
        // Trade opened once; the shipyard puts the first gun in the cargo, ahead of the ore; one ore sold.
        keys(-5, -7, -2, -2, -2, -2, -5, -4, -5, -7, -2, -2, -5, -2, -5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(cargo(154) == 4);
            }
        });
        assertEquals(1, cargo(3));
        // The bar sells three ore, is left, entered and left again; trade sells one more.
        keys(-7, -2, -5);
        // Select is pressed until the bar's three ore arrive (4 + 3 = 7), at most 10 times.
        for (int i = 0; i < 10 && cargo(154) == 4; i++)
            keys(-5);
        assertEquals(7, cargo(154));
        // The sale's account, then out, in and out again, and trade.
        keys(-5, -7, -5, -7, -1, -5, -2, -5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(cargo(154) == 6);
            }
        });
        assertEquals(1, cargo(3));
    }

    @Test
    public void aSecondCancelInTheMissionLogDoesNothing() throws Exception {
        // Stage 13's objective has no details row.
        GameState2.resetGame();
        while (GameState2.getStage() < 13)
            GameState2.advanceStage();
        show(GameState2.getSelectedUnit(), 13);
        ItemInfo offer = BarTest.jobOffer(1, 5);
        // Links the action back to its offer, the way sideMission links its Action to the person.
        offer.getHandler().setHandler(offer);
        // The label names this station, as for a job taken at its own bar.
        offer.setLabel(GameState2.getSelectedUnit().getName());
        GameState2.setSecondaryAction(offer.getHandler());
        // The mission log; its last row, cancel, confirmed with yes.
        keys(-2, -2, -2, -5, -6, -1, -5, -3, -5);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameState2.getSecondaryAction().isEmpty());
            }
        });
        // The popup, fire where the cancel row was, yes, and back: the station still answers.
        keys(-6, -5, -3, -5, -7);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(!((Boolean) field("cardGameActive")).booleanValue());
            }
        });
    }
}
