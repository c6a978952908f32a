package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Action;
import unnamed.Enemy;
import unnamed.FaceSprites;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ItemCatalog;
import unnamed.ItemInfo;
import unnamed.MenuItem;
import unnamed.TextData;
import unnamed.Unit;
import unnamed.Util;

/**
 * The bar of station 78 in a new game, with the persons each test puts there: a job (layer 0) and
 * goods (layer 2). The full version is not bought, so tech level 4 goods and most job types stay
 * locked.
 */
@RunWith(Phone.class)
public class BarTest {
    /**
     * The key values handleKey takes for fire and down in these tests.
     */
    private static final int FIRE = 256, DOWN = 64;

    @Before
    public void newGame() throws Exception {
        // Waits up to 10 s for the station screen to exist before the game is reset.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screens != null && Game.screens[1] instanceof GameScreen);
            }
        }, 10000));
        GameState2.resetGame();
        // The tests count credits from this balance of 10000.
        GameState2.setScore(10000);
        // Cleared so that a check sees only the handover the test itself causes.
        GameScreen.fadeOutPending = false;
    }

    private static ItemInfo person(int layer) {
        ItemInfo p = new ItemInfo(-1, "Kim", 78, 16, 1, true, -1, -1, -1);
        p.setLayer(layer);
        p.setData(FaceSprites.generateFaceCode(true, 1));
        return p;
    }

    /** A job of the given type to station 62 paying 2500, with amount 5 (cargo 116 for type 0). */
    static ItemInfo jobOffer(int type, int amount) {
        ItemInfo p = person(0);
        Action job = new Action(type, "Kim", p.getData(), 1, 2500, 62, 3);
        job.setOffset(2, amount);
        p.setHandler(job);
        return p;
    }

    static ItemInfo goods(int item, int amount, int price) {
        ItemInfo p = person(2);
        p.setCell(item, amount, price);
        return p;
    }

    private static ShopScreen bar(ItemInfo[] persons) {
        GameState2.getSelectedUnit().setTraits(persons);
        ShopScreen bar = new ShopScreen();
        // One render lays the bar out before any key is handled.
        bar.render(0, 40);
        return bar;
    }

    private static Object field(Object o, String name) throws Exception {
        // Private fields are read by name, so a rename in ShopScreen breaks these tests only when
        // they run.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Picks the person under the cursor and reads on to the options. */
    private static void options(ShopScreen bar) throws Exception {
        bar.handleKey(FIRE);
        // Up to ten more presses read through the person's lines; state 2 is the options.
        for (int i = 0; i < 10 && ((Integer) field(bar, "state")).intValue() != 2; i++)
            bar.handleKey(FIRE);
        assertEquals(2, ((Integer) field(bar, "state")).intValue());
        bar.render(0, 40);
    }

    /** Accepts the offer of the person under the cursor and says yes. */
    private static void accept(ShopScreen bar) throws Exception {
        options(bar);
        bar.handleKey(FIRE);
        bar.render(0, 40);
        // The second fire says yes.
        bar.handleKey(FIRE);
    }

    private static int cargo(int id) {
        // An id not in the cargo counts as 0.
        Unit[] cargo = GameState2.getPlayer().getFittedEquipment();
        for (int i = 0; cargo != null && i < cargo.length; i++)
            if (cargo[i].getId() == id)
                return cargo[i].getAmount();
        return 0;
    }

    @Test
    public void takingAJobMakesItTheSideMissionAndLoadsItsCargo() throws Exception {
        // A cargo of 100000 cannot fit on the ship.
        ItemInfo first = jobOffer(0, 5), second = jobOffer(0, 7), tooBig = jobOffer(0, 100000);
        ShopScreen bar = bar(new ItemInfo[] { first, second, tooBig });
        accept(bar);
        Action job = first.getHandler();
        assertSame(job, GameState2.getSecondaryAction());
        assertSame(first, job.getHandler());
        assertTrue(first.isSelected());
        assertEquals(5, cargo(116));

        // a second job replaces the first, whose cargo is taken off the ship
        bar.handleKey(FIRE);
        bar.handleKey(DOWN);
        accept(bar);
        assertSame(second.getHandler(), GameState2.getSecondaryAction());
        // 7 and not 12: the first job's 5 were taken off.
        assertEquals(7, cargo(116));

        // a job whose cargo does not fit is refused
        bar.handleKey(FIRE);
        bar.handleKey(DOWN);
        accept(bar);
        assertSame(second.getHandler(), GameState2.getSecondaryAction());
        assertFalse(tooBig.isSelected());
    }

    @Test
    public void buyingGoodsChargesTheCreditsAndLoadsTheCargo() throws Exception {
        ItemInfo ore = goods(154, 3, 600);
        ShopScreen bar = bar(new ItemInfo[] { ore });
        // 500 is short of the price of 600 for the lot of 3, so the buy is refused and nothing
        // changes.
        GameState2.setScore(500);
        accept(bar);
        assertEquals(500, GameState2.getScore());
        assertEquals(0, cargo(154));

        GameState2.setScore(10000);
        bar.handleKey(FIRE);
        bar.handleKey(FIRE);
        // 10000 - 600: the price is for the whole lot of 3.
        assertEquals(9400, GameState2.getScore());
        assertEquals(3, cargo(154));
        assertTrue(ore.isSelected());
    }

    @Test
    public void buyingABlueprintChargesItsPriceAndGivesIt() throws Exception {
        Enemy blueprint = GameState2.getEnemies()[0];
        ItemInfo seller = new ItemInfo(-1, "Kim", 78, 16, 1, true, -1, blueprint.getStageIndex(), 3000);
        seller.setData(FaceSprites.generateFaceCode(true, 1));
        accept(bar(new ItemInfo[] { seller }));
        // The seller's price of 3000, taken from 10000.
        assertEquals(7000, GameState2.getScore());
        assertTrue(blueprint.cleared);
    }

    @Test
    public void aStandingResetCostsThePriceItOffers() throws Exception {
        // Standing 80 on the first axis: the reset to 35 costs 80% of 16000.
        GameState2.getGameWorld().setValues(new int[] { 80, 0 });
        GameState2.setScore(20000);
        accept(bar(new ItemInfo[] { person(7) }));
        assertEquals(20000 - 12800, GameState2.getScore());
        assertEquals(35, GameState2.getGameWorld().getValue(0));
    }

    private static void assertNotice(ShopScreen bar, int text) throws Exception {
        assertTrue(((Boolean) field(bar, "messageOpen")).booleanValue());
        String[] notice = (String[]) field(field(bar, "partyWindow"), "lines");
        // The notice window wraps its text, so only its trimmed first line is matched, as the
        // start of the string.
        assertTrue(notice[0], TextData.getString(text).startsWith(notice[0].trim()));
    }

    @Test
    public void aLockedOfferStaysLockedAndShowsItsNotice() throws Exception {
        assertFalse(Game.trialMode);
        ItemInfo locked = goods(160, 2, 900), job = jobOffer(1, 5);
        ShopScreen bar = bar(new ItemInfo[] { locked, job });
        options(bar);
        // Two rounds show that a handover leaves the offer locked and ready to show its notice
        // again.
        for (int round = 0; round < 2; round++) {
            bar.handleKey(FIRE);
            bar.render(0, 40);
            // Id 35: the item comes with the full version only.
            assertNotice(bar, 35);
            // yes: the station hands over to the online purchase
            bar.handleKey(FIRE);
            assertTrue(GameScreen.fadeOutPending);
            GameScreen.fadeOutPending = false;
        }
        assertEquals(10000, GameState2.getScore());
        assertEquals(0, cargo(160));
        assertFalse(locked.isSelected());

        // talk, back to the persons, and on to a job of a locked type
        bar.handleKey(DOWN);
        bar.handleKey(FIRE);
        bar.handleKey(FIRE);
        bar.handleKey(DOWN);
        options(bar);
        bar.handleKey(FIRE);
        // Id 37: the offer comes with the full version only.
        assertNotice(bar, 37);
        bar.handleKey(FIRE);
        assertTrue(GameScreen.fadeOutPending);
        // The locked job is not taken.
        assertTrue(GameState2.getSecondaryAction().isEmpty());
    }

    @Test
    public void theInfoPanelShowsAnItemsAndAShipsValues() throws Exception {
        ShopScreen bar = bar(new ItemInfo[] { goods(0, 1, 500) });
        options(bar);
        // Three downs lead to the info option.
        for (int i = 0; i < 3; i++)
            bar.handleKey(DOWN);
        bar.handleKey(FIRE);
        bar.render(0, 40);
        StatsScreen panel = (StatsScreen) field(bar, "itemPanel");
        String values = (String) field(field(panel, "bottomPanel"), "text");
        // kind, tech level, damage, shot interval, range (from speed and lifetime), speed, size
        assertTrue(values, values.startsWith(Game.strings.getString(97) + "\n1\n1\n390ms\n800m\n1500km/h\n7m"));

        // Template 10, a ship, shown in the same panel.
        panel.setState(new MenuItem(ItemCatalog.getTemplates()[10]), null, null, null, null, false);
        values = (String) field(field(panel, "bottomPanel"), "text");
        // hull, cargo, the four slot groups, handling and price
        assertEquals("100\n40\n2\n1\n1\n2\n110\n" + Util.formatNumber(8000), values);
    }
}
