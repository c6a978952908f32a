/*
 * Checks the start-up through the emulated phone's keys and the text drawing shared by every
 * screen. The first test waits for the splash screen, answers the sound question, then times the
 * logos until screens[0] replaces it. The other two tests only wait for the screen manager, then
 * check how TextRenderer places centred lines and how ScrollingLabel counts wrapped lines beside a
 * face.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.FaceSprites;
import unnamed.Game;
import unnamed.ItemCatalog;
import unnamed.ScrollingLabel;
import unnamed.TextRenderer;

/**
 * The start as a user sees it: the sound question, the three logos, then the switch to screens[0];
 * and the text drawing that the start sets up for every screen.
 */
@RunWith(Phone.class)
public class StartTest {
    @Test
    public void soundQuestionThenLogosThenScreenZero() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager != null && Game.screenManager.getCurrent() instanceof SplashScreen);
            }
        }, 5000));
        assertEquals("Sound", Game.strings.getString(6));
        // Down, then the left soft key; the checks below expect sound off and menuModeA at 3 once
        // the answer is taken.
        Phone.press(-2);
        Phone.press(-6);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.menuModeA == 3);
            }
        }, 2000));
        assertFalse(Game.soundOn);
        // Kept so the wait below can tell when any other screen replaces the splash.
        final Object splash = Game.screenManager.getCurrent();
        long start = System.currentTimeMillis();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager.getCurrent() != splash);
            }
        }, 15000));
        // The logos must hold the splash for at least 8.5 s after the answer; 15 s is only the
        // wait limit.
        assertTrue(System.currentTimeMillis() - start >= 8500);
        assertSame(Game.screens[0], Game.screenManager.getCurrent());
    }

    /** Waits until the start has set up the fonts. */
    private static void fontsReady() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screenManager != null);
            }
        }, 5000));
    }

    @Test
    public void centredStyledLinesSitWhereCentredStyledTextDoes() throws Exception {
        fontsReady();
        final List<Integer> lefts = new ArrayList<Integer>();
        // A stub Graphics records the x of each "Probe" draw and ignores everything else, so
        // nothing reaches the real screen.
        TextRenderer.setGraphics(new Graphics() {
            public void setFont(javax.microedition.lcdui.Font font) {
            }

            public void setColor(int color) {
            }

            public void drawString(String text, int x, int y, int anchor) {
                if ("Probe".equals(text))
                    lefts.add(Integer.valueOf(x));
            }
        });
        try {
            TextRenderer.drawAlignedText("Probe", 100, 50, 1, 8 | 2);
            // Same text, position and arguments through both paths; equal x values mean the line
            // version centres the way the single-text version does.
            TextRenderer.drawAlignedLines(new String[] { "Probe" }, 100, 50, 1, 8 | 2);
        } finally {
            // Restored in finally so a failing call cannot leave later tests drawing into the
            // stub.
            TextRenderer.setGraphics(Game.graphics);
        }
        assertEquals(2, lefts.size());
        assertEquals(lefts.get(0), lefts.get(1));
    }

    @Test
    public void labelWithAFaceCountsTheLinesBesideTheFace() throws Exception {
        fontsReady();
        String text = "word";
        // 61 words, far more text than fits beside the face, so the count depends only on the face
        // and line heights.
        for (int i = 0; i < 60; i++)
            text += " word";
        ScrollingLabel label = new ScrollingLabel(15, 25, 100, 100, null);
        label.setImageData(ItemCatalog.defaultImage, null, true);
        label.setText(text);
        // As many lines as wrapText shortens beside the face.
        assertEquals(FaceSprites.frameHeight / TextRenderer.lineHeight() + 1, label.getLineCount());
    }
}
