/*
 * Runs the startup sequence: a two-option choice, then three images shown one after another on a
 * timer, then a switch to the first game screen. load fetches the images, resets the phase state
 * and restores saved settings. handleKey acts only during the choice. paint both draws the current
 * phase and advances it by elapsed time, so phases change only while paint is being called.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.Game;
import unnamed.GameState;
import unnamed.SaveData;
import unnamed.Settings;
import unnamed.Util;
import unnamed.TextRenderer;
import unnamed.Screen;

public final class SplashScreen extends Screen {

    public final void load()
    {
        try
        {
            studioLogoImage = ImageLoader.loadReversedImage("/data/interface/fishlabs.png", true);
            abyssImage = ImageLoader.loadReversedImage("/data/interface/abyss.png", true);
            oceanImage = ImageLoader.loadReversedImage("/data/interface/ocean.png", true);
        }
        catch(Exception ex)
        {
            // A load failure is printed and the rest of load still runs, so the phase state and
            // settings are set either way.
            ex.printStackTrace();
        }
        startTime = System.currentTimeMillis();
        phase = 0;
        loaded = true;
        selectedOption = 0;
        // The medals count on from the saved game's records (record slot 3).
        GameState kept = (GameState) new SaveData().parse(new SaveData().bytes(3));
        // Settings change only when the record parses to a GameState with settingValues; otherwise
        // the current settings stand.
        if(kept != null && kept.settingValues != null)
            Settings.load(kept.settingValues);
        System.gc();
    }

    public final void unload()
    {
        studioLogoImage = null;
        abyssImage = null;
        oceanImage = null;
        loaded = false;
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final void handleKey(int key)
    {
        if(phase == 0)
        {
            // Keys 2 and 64 move between the two options without wrapping, so selectedOption stays
            // at 0 or 1.
            if(key == 2 && selectedOption == 1)
                selectedOption--;
            if(key == 64 && selectedOption == 0)
                selectedOption++;
            if(key == 256 || key == 16384)
            {
                // Option 0 turns sound and vibration on and sets both menu modes to 1; option 1
                // turns them off and sets both modes to 3. Music starts either way at full volume,
                // and the timer restarts from the moment of the choice.
                Game.soundOn = selectedOption == 0;
                Game.vibrateOn = selectedOption == 0;
                if(selectedOption == 1)
                {
                    Game.menuModeA = 3;
                    Game.menuModeB = 3;
                } else
                {
                    Game.menuModeA = 1;
                    Game.menuModeB = 1;
                }
                Game.audio.setMusicVolume(100);
                Game.audio.setSoundVolume(100);
                Game.audio.playMusic(0);
                startTime = System.currentTimeMillis();
                phase = 1;
            }
        }
    }

    public final void paint(int keys)
    {
        Util.beginFrame();
        if(phase == 0)
        {
            Game.graphics.drawImage(unnamed.SplashScreen.getLogo(), Game.screenWidth >> 1, 10, 17);
            Util.drawChoice((new StringBuffer()).append(Game.strings.getString(6)).append(" ").append(Game.strings.getString(14)).toString(), 0, Game.screenHeight >> 1, Game.screenWidth, selectedOption == 0);
            Util.drawChoice((new StringBuffer()).append(Game.strings.getString(6)).append(" ").append(Game.strings.getString(15)).toString(), 0, (Game.screenHeight >> 1) + TextRenderer.lineHeight(), Game.screenWidth, selectedOption == 1);
            Util.drawSoftkeys(Game.strings.getString(252), "", false);
        } else
        if(phase == 1)
        {
            Game.graphics.drawImage(studioLogoImage, Game.screenWidth / 2, Game.screenHeight / 2, 3);
            // The thresholds count from the choice, not from load. The first image stays until 3
            // s, the second until 6 s and the third until 9 s.
            if(System.currentTimeMillis() - startTime > 3000L)
                phase++;
        } else
        if(phase == 2)
        {
            Game.graphics.drawImage(abyssImage, Game.screenWidth / 2, Game.screenHeight / 2, 3);
            if(System.currentTimeMillis() - startTime > 6000L)
                phase++;
        } else
        if(phase == 3)
        {
            Game.graphics.drawImage(oceanImage, Game.screenWidth / 2, Game.screenHeight / 2 + 1, 3);
            if(System.currentTimeMillis() - startTime > 9000L)
                phase++;
        } else
        {
            // From phase 4 on, every paint asks the screen manager to show screens[0].
            Game.screenManager.show(Game.screens[0]);
        }
    }

    private long startTime;
    private int phase;
    private int selectedOption;
    private Image studioLogoImage;
    private Image abyssImage;
    private Image oceanImage;
    private boolean loaded;
}
