package Main;

import unnamed.Game;
import unnamed.GameState2;
import unnamed.SaveData;
import unnamed.TextRenderer;
import unnamed.Util;

/**
 * The main menu that PlayTimer draws over the scenery: new game, continue, medals, sound on/off
 * and exit. Up and down pick an entry, fire or the left soft key takes it, left and right switch
 * the sound; in the medal list up and down scroll and the right soft key goes back.
 */
final class GameWorld {
    /** The entries' texts: new game, continue, medals, sound (with on/off after it), exit. */
    private static final int[] ENTRIES = { 1, 2, 62, 6, 3 };
    /**
     * An index into ENTRIES: 3 is the sound entry, and anything past it exits in onSoftKey.
     */
    private int selected;
    /** The medal list while it is open. */
    MedalMenu medals;
    /** Set once an entry has left the menu: the keys until the switch are dropped. */
    private boolean done;

    /** Opens the menu (mode 0, the main menu) at its first entry. */
    final void start(int mode) {
        selected = 0;
        medals = null;
        done = false;
    }

    /** Draws the medal list, or the logo and the entries. */
    final void update(int keys, int dt) {
        if (medals != null) {
            medals.update();
            return;
        }
        Game.graphics.drawImage(unnamed.SplashScreen.getLogo(), Game.screenWidth >> 1, 10, 17);
        for (int i = 0; i < ENTRIES.length; i++) {
            String text = Game.strings.getString(ENTRIES[i]);
            if (ENTRIES[i] == 6)
                text = text + " " + Game.strings.getString(Game.soundOn ? 14 : 15);
            Util.drawChoice(text, 0, (Game.screenHeight >> 1) + i * TextRenderer.lineHeight(), Game.screenWidth, i == selected);
        }
    }

    /** Draws the soft-key labels. */
    final void refresh() {
        // The left label shows only in the main list, the right one only in the medal list.
        Util.drawSoftkeys(medals == null ? Game.strings.getString(252) : "", medals != null ? Game.strings.getString(64) : "", medals != null);
    }

    final boolean acceptsKey(int key) {
        return !done;
    }

    final void onLeft() {
        // Left and right both switch the sound, and only on the sound entry.
        onRight();
    }

    final void onRight() {
        if (medals == null && selected == 3)
            switchSound();
    }

    final void onUp(int dt) {
        // Outside the medal list the selection wraps, so up from the first entry goes to exit.
        if (medals != null)
            medals.moveUp();
        else
            selected = (selected + ENTRIES.length - 1) % ENTRIES.length;
    }

    final void onDown(int dt) {
        if (medals != null)
            medals.moveDown();
        else
            selected = (selected + 1) % ENTRIES.length;
    }

    final void onFire() {
        onSoftKey();
    }

    /** Takes the selected entry. */
    final void onSoftKey() {
        // Fire in the medal list does nothing; only the right soft key leaves it.
        if (medals != null)
            return;
        switch (selected) {
            case 0:
                // A new game resets the state before the station opens.
                GameState2.resetGame();
                enterStation();
                break;
            case 1:
                // Nothing happens without a saved game.
                if (SaveData.resume())
                    enterStation();
                break;
            case 2:
                medals = new MedalMenu(new String[] { Game.strings.getString(62) }, "");
                break;
            case 3:
                switchSound();
                break;
            default:
                // Set before exiting, so no key is taken while the MIDlet ends.
                done = true;
                ((GameMidlet) Game.midlet).exit();
        }
    }

    /** The right soft key leaves the medal list. */
    final void onExtraKey() {
        medals = null;
    }

    private void enterStation() {
        done = true;
        Game.screenManager.show(Game.screens[1]);
    }

    /** Sound and vibration on or off, as the start's question sets them. */
    private static void switchSound() {
        // Vibration follows the sound, and both menu modes follow it as well.
        Game.soundOn = Game.vibrateOn = !Game.soundOn;
        Game.menuModeA = Game.menuModeB = Game.soundOn ? 1 : 3;
        // Music 0 plays again only with sound on.
        Game.audio.playMusic(0);
    }
}
