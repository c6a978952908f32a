package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects, behind Game.audio, Game.sound and Game.musicPlayer. Music n is
 * /data/sound/music_n.mid, effect n is /data/sound/sfx_n.wav; a sound with no file is silent,
 * and nothing plays while Game.soundOn is false.
 */
public final class SoundPlayer {
    private Player music;
    private int musicVolume = 100, soundVolume = 100;

    public final void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    public final void setSoundVolume(int volume) {
        soundVolume = volume;
    }

    /** Loops music n in place of the one playing. */
    public final void playMusic(int n) {
        // The old music is closed first, so only one piece ever plays.
        stop();
        // In MMAPI, a loop count of -1 repeats the music until it is stopped.
        music = start("/data/sound/music_" + n + ".mid", "audio/midi", musicVolume, -1);
    }

    /** Plays effect n once. */
    public final void playEffect(int n) {
        start("/data/sound/sfx_" + n + ".wav", "audio/x-wav", soundVolume, 1);
    }

    /** Effect n, as Game.sound.play(n) is called. */
    public final void play(int n) {
        playEffect(n);
    }

    /** Effect n, as Game.display.refresh(n) is called when a briefing page opens. */
    public final void refresh(int n) {
        playEffect(n);
    }

    /** The effects volume. */
    public final int getValue() {
        return soundVolume;
    }

    /** Effect n once, at the given volume. */
    public final void set(int n, int volume) {
        start("/data/sound/sfx_" + n + ".wav", "audio/x-wav", volume, 1);
    }

    /** Stops the music. */
    public final void stop() {
        if (music != null)
            music.close();
        music = null;
    }

    private Player start(String name, String type, int volume, int loops) {
        // With sound off nothing is created. playMusic then holds null, and stop() has nothing to
        // close.
        if (!Game.soundOn)
            return null;
        InputStream in = getClass().getResourceAsStream(name);
        // A missing file means silence.
        if (in == null)
            return null;
        try {
            Player p = Manager.createPlayer(in, type);
            // Controls are available only once the player is realized, so this must come before
            // getControl.
            p.realize();
            VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
            if (control != null)
                control.setLevel(volume);
            // The loop count must be set before start(), since a started player refuses it.
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Exception e) {
            // Any failure to create or start the player leaves the sound silent.
            return null;
        }
    }
}
