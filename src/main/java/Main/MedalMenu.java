/*
 * Shows the player's medals as a list menu with one sprite-and-text row per medal slot and a
 * footer counting earned medals. The constructor reads the medal values from Settings, builds the
 * items and fixes the footer text once. update draws the base menu and then, when mode is 1, the
 * footer over it. drawItem paints each row from the single shared medal sprite.
 */
package Main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ImageLoader;
import unnamed.MenuItem;
import unnamed.Game;
import unnamed.Settings;
import unnamed.TextRenderer;
import unnamed.Util;

public final class MedalMenu extends ListMenu {

    public MedalMenu(String title[], String msg)
    {
        super(title, msg);
        Image img = ImageLoader.loadReversedImage("/data/interface/medals.png", true);
        medalSprite = new Sprite(img, 31, 15);
        super.setRowHeight(17);
        // A slot counts as earned when its value is above zero, so for values {2, 0, 1} the count
        // is 2. When there are no medals the list gets no items and the footer shows 0.
        int medals[] = Settings.getMedals();
        int count = 0;
        if(medals != null)
        {
            for(int i = 0; i < medals.length; i++)
                if(medals[i] > 0)
                    count++;

            MenuItem items[] = new MenuItem[medals.length];
            for(int i = 0; i < medals.length; i++)
                items[i] = new MenuItem(i, medals[i]);

            super.setItems(1, items);
        }
        footerText = (new StringBuffer()).append(Game.strings.getString(62)).append(": ").append(count).append("/").append(Settings.medalIds.length).toString();
    }

    public final void update()
    {
        super.update();
        if(mode == 1)
            drawFooter();
    }

    public final void drawFooter()
    {
        Game.graphics.setColor(Util.fillColor);
        Game.graphics.fillRect(x + 2, (y + height) - 14, width - 4, 12);
        Game.graphics.setColor(0);
        Game.graphics.drawLine(x + 3, (y + height) - 15, x + width - 3, (y + height) - 15);
        Game.graphics.drawLine(x + 3, (y + height) - 1, x + width - 3, (y + height) - 1);
        Game.graphics.drawRect(x + 3, (y + height) - 13, width - 6, 10);
        Game.graphics.setColor(Util.borderColor);
        Game.graphics.drawRect(x + 2, (y + height) - 14, width - 4, 12);
        TextRenderer.drawAlignedText(footerText, x + width - 3, (y + height) - 13, 1, 18);
    }

    public final void drawItem(Object obj, int i)
    {
        MenuItem item = (MenuItem)obj;
        medalSprite.setFrame(item.index);
        medalSprite.setPosition(itemX + 4, itemY + (i - scrollOffset) * rowHeight + 1);
        medalSprite.paint(Game.graphics);
        // The text starts after the 31-pixel sprite frame plus gaps of 4 and 5. Its style is 2
        // only for the selected row and 1 otherwise.
        Util.drawItemText(Game.strings.getString(744 + item.group), itemX + 4 + 31 + 5, itemY + (i - scrollOffset) * rowHeight + 2, (width - itemX - 31) - 4 - 5 - scrollbarWidth - 2, selectedRow != i ? 1 : 2);
    }

    private Sprite medalSprite;
}
