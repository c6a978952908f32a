/*
 * Presents the mission summary as a scrollable, clipped column. It holds the main mission button
 * and text, the side mission button with faces and labels, and a description. A popup list opens
 * mission details or cancels the side mission. init derives every line break and layout size from
 * GameState2 and must run again whenever the actions change, as the cancel path does. handleKey
 * serves modal states in a fixed order: an open DialogView first, then the confirmation
 * MessageBox, then the popup list. paint hands the whole frame to the dialog while it is open and
 * draws the MessageBox last.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.FaceSprites;
import unnamed.Game;
import unnamed.GameState2;
import unnamed.ImageLoader;
import unnamed.ItemInfo;
import unnamed.MathUtil;
import unnamed.MessageBox;
import unnamed.Settings;
import unnamed.StageData;
import unnamed.TextRenderer;
import unnamed.Unit;
import unnamed.Util;

public final class MissionMap {

    public MissionMap()
    {
        init();
    }

    public final void init()
    {
        padding = 9;
        topOffset = 20;
        sideMode = false;
        // The two map images are loaded only on the first init and reused on later rebuilds.
        if(mapImage == null) {
            mapImage = ImageLoader.loadReversedImage("/data/interface/menu_map_mainmission.png", true);
            sideMapImage = ImageLoader.loadReversedImage("/data/interface/menu_map_sidemission.png", true);
        }
        // the "#" placeholder of the stage text is replaced by the primary action's target
        if(!GameState2.isGameOver())
            titleLines = TextRenderer.wrapLines(GameState2.replaceToken(Game.strings.getString(StageData.missionTextIds[GameState2.getStage()]), GameState2.getPrimaryAction().getDescription(), "#"), Game.screenWidth - 2 * padding - 4);
        else
        if(Settings.isCompleted() && GameState2.getPlayer().getType() != 8)
        {
            // sideMode is set only after the game is over, when Settings reports completion and
            // the player type is not 8; string 325 then replaces the mission text. Any other
            // finished game leaves titleLines as it was, and neither contentHeight nor paint uses
            // it.
            sideMode = true;
            titleLines = TextRenderer.wrapLines(Game.strings.getString(325), Game.screenWidth - 2 * padding - 4);
        }
        if(GameState2.getSecondaryAction().isEmpty())
        {
            descLines = TextRenderer.wrapLines(Game.strings.getString(68), Game.screenWidth - 2 * padding - 4);
        } else
        {
            // A side mission supplies its face images and uses its tag as the description; without
            // one, string 68 is shown instead.
            icons = FaceSprites.loadFaces(GameState2.getSecondaryAction().getHandler().getData());
            descLines = TextRenderer.wrapLines(GameState2.getSecondaryAction().getHandler().getTag(), Game.screenWidth - 2 * padding - 4);
        }
        scrollY = topOffset;
        // The visible area runs from topOffset down to 21 pixels above the screen bottom.
        viewHeight = (Game.screenHeight - scrollY) - 16 - 5;
        innerWidth = Game.screenWidth - 2 * padding;
        // contentHeight adds the wrapped text heights to fixed space for the two button rows, the
        // gaps and the face strip. The face strip and its 4-pixel gap are taken out again when
        // there is no side mission.
        contentHeight = (GameState2.isGameOver() && !sideMode ? 0 : TextRenderer.linesHeight(titleLines)) + TextRenderer.linesHeight(descLines) + 8 + 18 + 18 + 4 + FaceSprites.frameHeight;
        if(GameState2.getSecondaryAction().isEmpty())
            contentHeight -= FaceSprites.frameHeight + 4;
        scrollbarHeight = 0;
        if(contentHeight > viewHeight)
        {
            // The thumb is the visible fraction of the track: with viewHeight 100 and
            // contentHeight 250 it is 100/250*100 = 40 pixels. The text column narrows by 5 to
            // leave room for the bar.
            scrollbarHeight = (int)((float)viewHeight / (float)contentHeight * (float)viewHeight);
            innerWidth -= 5;
        }
        selecting = false;
        // extraCount is 1 when an active primary action adds its own popup row. A side mission
        // then adds a details row and a cancel row. With neither, selection stays null and the
        // popup cannot open.
        extraCount = (!GameState2.isGameOver()) && GameState2.getPrimaryAction().isActive() ? 1 : 0;
        int count = GameState2.getSecondaryAction().isEmpty() ? extraCount : extraCount + 2;
        selection = null;
        if(count > 0)
        {
            // selection holds one entry per popup row, with 1 marking the highlighted row; the
            // highlight starts on row 0.
            selection = new int[count];
            for(int i = 0; i < selection.length; i++)
                selection[i] = 0;

            selection[0] = 1;
            selectedIndex = 0;
            if(extraCount > 0)
                labelWidth = 9 + TextRenderer.textWidth((new StringBuffer()).append(Game.strings.getString(244)).append(" (").append(Game.strings.getString(277)).append(")").toString(), 0) + 9;
            else
                labelWidth = 0;
            if(!GameState2.getSecondaryAction().isEmpty())
            {
                // labelWidth is the widest row label plus 9 pixels on each side, so the panel fits
                // every option.
                int w = 9 + TextRenderer.textWidth(Game.strings.getString(243), 0) + 9;
                int w2 = 9 + TextRenderer.textWidth((new StringBuffer()).append(Game.strings.getString(244)).append(" (").append(Game.strings.getString(278)).append(")").toString(), 0) + 9;
                int maxw = MathUtil.max(w, w2);
                if(maxw > labelWidth)
                    labelWidth = maxw;
            }
            commandPanel = new MessageBox();
            // Each row moves the popup 10 pixels further up from the bottom: with screenHeight 320
            // and three rows, listX is 320 - 40 - 30 = 250.
            listX = (Game.screenHeight - 40) - selection.length * 10;
        }
        // done is kept: a cancel sets it before calling init(), and GameScreen clears it.
    }

    /**
     * Returns false only for key 8192, and only when no dialog or command panel is open; every
     * other key is consumed. While a dialog is open it receives each key until it returns false,
     * which closes it.
     */
    public final boolean handleKey(int key)
    {
        if(inDialog)
        {
            if(!dialog.handleKey(key))
                inDialog = false;
            return true;
        }
        if(inCommandPanel)
        {
            // Keys 4 and 32 move the MessageBox choice to Yes and No, and key 256 commits it.
            if(key == 4)
                commandPanel.selectYes();
            if(key == 32)
                commandPanel.selectNo();
            if(key == 256)
            {
                // The cancel acts only when the box's Yes is selected; in every case the panel
                // closes on this key.
                if(commandPanel.isConfirmed())
                {
                    // For side mission types 0, 5 and 3, the first flagged unit with id 0x74 is
                    // taken out of the player's cargo and the screen reports done.
                    if(GameState2.getSecondaryAction().getType() == 0 || GameState2.getSecondaryAction().getType() == 5 || GameState2.getSecondaryAction().getType() == 3)
                    {
                        Unit units[] = GameState2.getPlayer().getFittedEquipment();
                        if(units != null)
                        {
                            for(int i = 0; i < units.length; i++)
                                if(units[i].isFlagged() && units[i].getId() == 0x74)
                                {
                                    GameState2.getPlayer().reduceFittedBy(units[i]);
                                    done = true;
                                    break;
                                }

                        }
                    } else
                    if(GameState2.getSecondaryAction().getType() == 11)
                        GameState2.setSelectedIndex(0);
                    // After any confirmed cancel, the handler is deselected unless isSideB is
                    // true. The secondary action then becomes Action.EMPTY, and init rebuilds the
                    // layout, which drops the side rows and shrinks or removes selection.
                    if(!GameState2.getSecondaryAction().getHandler().isSideB())
                        GameState2.getSecondaryAction().getHandler().setSelected(false);
                    GameState2.setSecondaryAction(Action.EMPTY);
                    init();
                }
                inCommandPanel = false;
            }
            return true;
        }
        if(selecting)
        {
            if(key == 64)
            {
                // Key 64 moves the highlight to the next row and key 2 to the previous one,
                // wrapping at both ends: with three rows, key 64 on row 2 goes to row 0.
                selection[selectedIndex] = 0;
                if(selectedIndex < selection.length - 1)
                    selectedIndex++;
                else
                    selectedIndex = 0;
                selection[selectedIndex] = 1;
            }
            if(key == 2)
            {
                selection[selectedIndex] = 0;
                if(selectedIndex > 0)
                    selectedIndex--;
                else
                    selectedIndex = selection.length - 1;
                selection[selectedIndex] = 1;
            }
            if(key == 256)
            {
                Action a = null;
                // What a row means depends on extraCount. With 1, rows 0, 1 and 2 are primary
                // details, side details and cancel. With 0, rows 0 and 1 are side details and
                // cancel, so case 2 is then never reached.
                switch(selectedIndex)
                {
                case 0:
                case 1:
                    if(extraCount > 0)
                    {
                        if(selectedIndex == 0)
                            a = GameState2.getPrimaryAction();
                        else
                            a = GameState2.getSecondaryAction();
                    } else
                    if(selectedIndex == 0)
                        a = GameState2.getSecondaryAction();
                    else
                    {
                        commandPanel.show(Game.strings.getString(239), true);
                        inCommandPanel = true;
                        selecting = false;
                        // Returning here skips the DialogView setup, since the cancel row opens
                        // the MessageBox instead.
                        return true;
                    }
                    // the dialog view is shared with the game screen
                    dialog = ((GameScreen)Game.screens[1]).overlayView;
                    // The view is created once and stored on GameScreen; later selections reopen
                    // that same instance with the chosen action.
                    if(dialog == null)
                    {
                        ((GameScreen)Game.screens[1]).overlayView = new DialogView(true, a, false, -1);
                        dialog = ((GameScreen)Game.screens[1]).overlayView;
                    } else
                    {
                        dialog.open(true, a, false, -1);
                    }
                    inDialog = true;
                    break;
                case 2:
                    commandPanel.show(Game.strings.getString(239), true);
                    inCommandPanel = true;
                    break;
                }
                selecting = false;
            }
        }
        if(key == 8192)
            return false;
        // Key 16384 toggles the popup, but only when init built a selection array.
        if(key == 16384 && selection != null)
            selecting = !selecting;
        return true;
    }

    /**
     * keys holds the held key bits and dt the elapsed time. Scrolling moves dt/8 pixels and stops
     * while the popup is open.
     */
    public final void paint(int keys, int dt)
    {
        if(inDialog)
        {
            dialog.update(keys, dt);
            return;
        }
        Util.beginFrame();
        Util.drawHeader(Game.strings.getString(32), false);
        if(scrollbarHeight > 0 && !selecting)
        {
            // scrollY is clamped on both sides. It never exceeds topOffset, which keeps the
            // content top at the view top. It never drops below topOffset + viewHeight -
            // contentHeight, which keeps the content bottom at the view bottom. With dt 40 each
            // step is 5 pixels.
            if((keys & 2) != 0)
            {
                scrollY += dt / 8;
                if(scrollY > topOffset)
                    scrollY = topOffset;
            }
            if((keys & 64) != 0)
            {
                scrollY -= dt / 8;
                if(scrollY + contentHeight < topOffset + viewHeight)
                    scrollY = (topOffset + viewHeight) - contentHeight;
            }
        }
        Util.drawTitle(selection == null ? "" : Game.strings.getString(135), Game.strings.getString(64));
        Game.graphics.setColor(0);
        Game.graphics.setClip(padding, topOffset, innerWidth, viewHeight);
        int y = scrollY;
        if(!GameState2.isGameOver() || sideMode)
        {
            // The main mission button and text are skipped once the game is over, unless sideMode
            // supplies the completion text.
            drawButton(y, Game.strings.getString(277), mapImage);
            y += 18 + 2;
            TextRenderer.drawLines(titleLines, padding + 4, y, 1);
            y += TextRenderer.linesHeight(titleLines) + 4;
        }
        drawButton(y, Game.strings.getString(278), sideMapImage);
        Action a = GameState2.getSecondaryAction();
        if(a.isEmpty())
        {
            y += 18 + 2;
        } else
        {
            y += 22;
            FaceSprites.drawFaces(icons, padding, y, 20);
            ItemInfo info = a.getHandler();
            // The name is drawn at the right edge of the text column, in style 0 when the
            // handler's frame is positive and in style 1 otherwise. The label sits two text lines
            // lower.
            TextRenderer.drawAlignedText(info.name, padding + innerWidth, y, a.getHandler().getFrame() <= 0 ? 1 : 0, 18);
            TextRenderer.drawAlignedText(a.getHandler().getLabel(), padding + innerWidth, y + (TextRenderer.lineHeight() << 1), 1, 18);
            y += FaceSprites.frameHeight + 2;
        }
        TextRenderer.drawLines(descLines, padding + 4, y, 1);
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if(scrollbarHeight > 0)
        {
            // This local shadows the field and holds the thumb offset: the distance scrolled,
            // divided by the scrollable range, times the track left over. With contentHeight 250,
            // viewHeight 100, a 40-pixel thumb and 75 pixels scrolled, it is 75/150*60 = 30.
            int scrollY = (int)((float)(topOffset - this.scrollY) / (float)(contentHeight - viewHeight) * (float)(viewHeight - scrollbarHeight));
            Game.graphics.setColor(Util.borderColor);
            Game.graphics.drawLine((padding + innerWidth) - 1 + 4, topOffset, (padding + innerWidth) - 1 + 4, (topOffset + viewHeight) - 1);
            Game.graphics.setColor(-35072);
            Game.graphics.fillRect((padding + innerWidth) - 2 + 4, topOffset + scrollY, 3, scrollbarHeight);
            Game.graphics.setColor(-4827904);
            Game.graphics.drawLine(padding + innerWidth + 2, topOffset + 1 + scrollY, padding + innerWidth + 2, (topOffset + scrollbarHeight) - 2 + scrollY);
            Game.graphics.drawLine(padding + innerWidth + 2, (topOffset + scrollbarHeight) - 1 + scrollY, padding + innerWidth + 3, (topOffset + scrollbarHeight) - 1 + scrollY);
            Game.graphics.setColor(-11520);
            Game.graphics.drawLine(padding + innerWidth + 3, topOffset + 1 + scrollY, padding + innerWidth + 3, (topOffset + scrollbarHeight) - 2 + scrollY);
            Game.graphics.setColor(Util.borderColor);
        }
        // The popup is drawn after the clip is reset to the whole screen, so the title is drawn
        // again on top of the finished content.
        if(selecting)
        {
            Util.saveState();
            Util.drawTitle(selection == null ? "" : Game.strings.getString(135), Game.strings.getString(64));
            Util.drawPanel("", 1, listX, labelWidth, 12 + (selection.length + 1) * 10);
            if(extraCount > 0)
                Util.drawOption((new StringBuffer()).append(Game.strings.getString(244)).append(" (").append(Game.strings.getString(277)).append(")").toString(), 1, listX + 9 + 6, labelWidth, selection[0] == 1, false, true);
            if(!GameState2.getSecondaryAction().isEmpty())
            {
                int itemIdx = 0;
                // Side rows sit below the primary row, so both their y and their selection indices
                // are offset by extraCount, matching the row order used in handleKey.
                Util.drawOption((new StringBuffer()).append(Game.strings.getString(244)).append(" (").append(Game.strings.getString(278)).append(")").toString(), 1, listX + 9 + 6 + extraCount * 10 + itemIdx++ * 10, labelWidth, selection[extraCount] == 1, false, true);
                Util.drawOption(Game.strings.getString(243), 1, listX + 9 + 6 + extraCount * 10 + itemIdx++ * 10, labelWidth, selection[extraCount + 1] == 1, false, true);
            }
        }
        // The MessageBox is drawn last so it lies over the popup and the content.
        if(inCommandPanel)
            commandPanel.draw();
    }

    private void drawButton(int y, String text, Image icon)
    {
        Game.graphics.setColor(Util.fillColor);
        // The button box is 18 pixels tall with an inner dark frame. The icon sits 6 pixels in,
        // and the label starts 4 pixels past the icon's width.
        Game.graphics.fillRect(padding, y, innerWidth, 17);
        Game.graphics.setColor(0);
        Game.graphics.drawRect(padding + 1, y + 1, innerWidth - 3, 16);
        Game.graphics.setColor(Util.borderColor);
        Game.graphics.drawRect(padding, y, innerWidth - 1, 18);
        Util.drawBorder(padding, y, false);
        Game.graphics.drawImage(icon, padding + 6, y + 4, 20);
        TextRenderer.drawText(text, padding + 6 + icon.getWidth() + 4, y + 4, 0);
    }

    public final boolean getDone()
    {
        return done;
    }

    public final void setDone(boolean flag)
    {
        done = false;
    }

    private DialogView dialog;
    private MessageBox commandPanel;
    private int padding;
    private int topOffset;
    private int scrollY;
    private int contentHeight;
    private int viewHeight;
    private int innerWidth;
    private int scrollbarHeight;
    private boolean selecting;
    private boolean inDialog;
    private boolean inCommandPanel;
    private int listX;
    private int selection[];
    private int selectedIndex;
    private int labelWidth;
    private String titleLines[];
    private String descLines[];
    private boolean done;
    private Image icons[];
    private Image mapImage;
    private Image sideMapImage;
    private int extraCount;
    private boolean sideMode;
}
