package Main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Game;
import unnamed.ImageLoader;
import unnamed.TextRenderer;
import unnamed.Util;

/**
 * The notice of a medal earned, shown at the station one medal after another: the medal's
 * 31x15 frame of medals.png for its level, as in MedalMenu, and its name (text 744 + medal).
 */
final class MinigameRoute {
    private final Sprite medals = new Sprite(ImageLoader.load("/data/interface/medals.png", true), 31, 15);
    private String name;

    final void setRoute(int medal, int level) {
        name = Game.strings.getString(744 + medal);
        // The level is the frame index: the image is cut into 31x15 cells, counted row by row.
        medals.setFrame(level);
    }

    final void draw() {
        // Centres the 34-pixel-high frame.
        int y = Game.screenHeight / 2 - 17;
        Util.drawTitledFrame(Game.strings.getString(62), 10, y, Game.screenWidth - 20, 34, true);
        medals.setPosition(16, y + 15);
        medals.paint(Game.graphics);
        TextRenderer.drawText(name, 52, y + 16, 1);
    }
}
