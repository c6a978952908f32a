package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** Saving and continuing a game, through the record store. */
@RunWith(Phone.class)
public class SaveDataTest {
    @Before
    public void noSavedGame() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.strings != null);
            }
        }, 5000));
        try {
            RecordStore.deleteRecordStore("slot3");
        } catch (Exception e) {
        }
    }

    @Test
    public void changedGameComesBack() throws Exception {
        GameState2.resetGame();
        int startCredits = GameState2.getScore();
        GameState2.setScore(startCredits + 5000);
        Player ship = ItemCatalog.getTemplates()[12].copy();
        Unit kept = ItemCatalog.getItems()[160].withAmount(7);
        // A price of this station, not the catalogue's top one.
        kept.setMidpoint(kept.getStartX() + 1);
        ship.setFittedEquipment(new Unit[] { kept });
        GameState2.setPlayer(ship);
        GameState2.selectUnit(MaterialTable.getUnitsFor(MaterialTable.getAvatars()[3])[0]);
        String station = GameState2.getSelectedUnit().getName();
        GameState2.setStage(9);
        new SaveData().save(3);

        GameState2.resetGame();
        assertEquals(startCredits, GameState2.getScore());
        assertTrue(SaveData.resume());
        assertEquals(startCredits + 5000, GameState2.getScore());
        assertEquals(ship.getType(), GameState2.getPlayer().getType());
        Unit cargo = GameState2.getPlayer().getFittedEquipment()[0];
        assertEquals(160, cargo.getId());
        assertEquals(7, cargo.getAmount());
        assertEquals(kept.getCount(), cargo.getCount());
        assertEquals(station, GameState2.getSelectedUnit().getName());
        assertEquals(9, GameState2.getStage());
    }

    @Test
    public void nothingToContinueWithoutASavedGame() {
        assertFalse(new SaveData().isSet(3));
        assertFalse(SaveData.resume());
    }
}
