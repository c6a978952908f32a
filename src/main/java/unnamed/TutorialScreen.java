/*
 * Shows a paged screen with an image, scrolling text and a footer, in one of three modes set by
 * start. When the host is flagged, or in mode 2 on stage 0x2a, pages come from the per-stage hint
 * tables. Otherwise a single page is built from the host's own data and from random or fixed
 * strings. handleKey moves between pages and opens or closes a yes/no message box, and returns
 * false when the caller should leave the screen. render and renderWithFooter draw whatever
 * showPage last stored in the text box, image name and image data.
 */
package unnamed;

public final class TutorialScreen {

    /**
     * Each row belongs to a stage from GameState2.getStage() and holds a flat list of pairs. The
     * even element is a picture index into ItemCatalog.images and is also added to 0x332 to get
     * the image-name string key. The odd element is the text string key. A row of {0,0} reports no
     * page in hasPageA but still counts as one page.
     */
    private static short[][] hintPagesA = {
        { 0x10,0x354 },{ 0,0 },{ 0,0x372, 2,0x373, 0,0x374, 2,0x375, 0x10,0x376 },
        { 0,0 },{ 2,0x37f },{ 0,0 },{ 0,0 },{ 2,0x389, 0x10,0x38a, 0x10,0x38b },
        { 0,0 },{ 0,0 },{ 0,0 },{ 0,0x3b2 },{ 0,0 },
        { 0,0 },{ 0,0x3c6 },{ 0,0 },{ 1,0x3d4, 0,0x3d5 },{ 0,0 },
        { 0,0 },{ 0,0 },{ 0,0 },{ 1,0x3f7, 0x10,0x3f8 },{ 0,0 },
        { 5,0x401 },{ 6,0x410, 0,0x411, 0x13,0x412, 6,0x413, 0,0x414, 6,0x415 },
        { 0,0 },{ 6,0x41e, 0,0x41f, 6,0x420 },{ 0,0 },{ 0,0x42b, 0x13,0x42c, 0,0x42d },
        { 0,0x42e, 0,0x42f },{ 0,0 },{ 0,0 },{ 0,0x446 },
        { 0,0 },{ 0,0 },{ 0,0 },{ 7,0x46c, 0,0x46d },
        { 0,0 },{ 0,0x478 },{ 0,0 },
        { 0,0x485, 7,0x486, 0,0x487, 8,0x488, 0,0x489 },
        { 0,0x48c, 7,0x48d },{ 0,0 },{ 0,0 },{ 0,0 },{ 0,0 },
    };

    /**
     * Uses the same pair layout as hintPagesA and is read in mode 1.
     */
    private static short[][] hintPagesB = {
        { 0,0 },
        { 0,0x365, 2,0x366, 0,0x367, 2,0x368, 0,0x369, 2,0x36a, 0,0x36b, 2,
          0x36c, 0,0x36d, 2,0x36e, 0,0x36f, 2,0x370, 0,0x371 },
        { 2,0x377, 0,0x378, 0x10,0x379 },
        { 2,0x37a, 0,0x37b, 2,0x37c, 0,0x37d, 2,0x37e },
        { 0,0x380, 2,0x381 },
        { 2,0x382, 0,0x383, 2,0x384, 0,0x385, 2,0x386, 0x10,0x387 },
        { 2,0x388 },
        { 2,0x38e, 0,0x38f, 2,0x390, 0,0x391, 2,0x392 },
        { 2,0x393, 0,0x394, 2,0x395, 0,0x396, 2,0x397, 0,0x398,
          2,0x399, 0,0x39a, 2,0x39b },
        { 0x11,0x39c, 0x11,0x39d, 2,0x39e, 0,0x39f, 2,0x3a0, 0,0x3a1,
          2,0x3a2, 0,0x3a3, 2,0x3a4, 0x10,0x3a5 },
        { 3,0x3a6, 0,0x3a7, 3,0x3a8, 0,0x3a9, 3,0x3aa, 0,0x3ab,
          3,0x3ac, 0,0x3ad, 3,0x3ae, 0,0x3af, 3,0x3b0, 0,0x3b1 },
        { 0,0x3b3, 4,0x3b4, 0,0x3b5, 4,0x3b6, 0,0x3b7, 4,0x3b8,
          0,0x3b9, 4,0x3ba, 0,0x3bb },
        { 3,0x3bc, 0,0x3bd, 3,0x3be, 0,0x3bf, 3,0x3c0, 0,0x3c1,
          3,0x3c2, 0x10,0x3c3 },
        { 3,0x3c4, 0,0x3c5 },
        { 0x11,0x3cb },
        { 1,0x3cc, 0,0x3cd, 1,0x3ce, 0,0x3cf, 1,0x3d0, 0xc,0x3d1,
          0,0x3d2, 1,0x3d3 },
        { 1,0x3d8, 0,0x3d9, 1,0x3da },
        { 1,0x3db, 0,0x3dc, 1,0x3dd, 0,0x3de, 1,0x3df, 0,0x3e0,
          1,0x3e1, 0,0x3e2, 1,0x3e3, 0,0x3e4, 1,0x3e5, 0,0x3e6,
          1,0x3e7, 0,0x3e8, 1,0x3e9 },
        { 0,0x3ea, 0xd,0x3eb, 0,0x3ec, 0xd,0x3ed, 0,0x3ee, 1,0x3ef,
          0,0x3f0 },
        { 1,0x3f1, 0,0x3f2, 1,0x3f3, 0,0x3f4, 1,0x3f5 },
        { 0,0x3f6 },
        { 1,0x3fc },
        { 5,0x3fd, 0,0x3fe, 5,0x3ff, 0x10,0x400 },
        { 6,0x402, 0,0x403, 6,0x404, 0,0x405, 6,0x406, 0,0x407,
          6,0x408, 0,0x409, 6,0x40a, 0,0x40b, 6,0x40c, 0,0x40d,
          6,0x40e, 0,0x40f },
        { 0,0 },
        { 6,0x418, 0,0x419, 6,0x41a, 0,0x41b, 6,0x41c, 0,0x41d },
        { 6,0x421, 0,0x422 },
        { 0x10,0x423, 0,0x424, 6,0x425, 0,0x426, 6,0x427, 0,0x428,
          6,0x429, 0,0x42a },
        { 0,0 },
        { 0,0x435 },
        { 1,0x436, 0,0x437, 1,0x438 },
        { 1,0x43a, 0,0x43b, 1,0x43c, 0,0x43d, 1,0x43e, 0,0x43f,
          1,0x440, 0,0x441, 1,0x442, 0,0x443, 1,0x444, 0,0x445 },
        { 0x14,0x447, 0,0x448, 0x14,0x449, 0,0x44a, 0x14,0x44b, 0,0x44c,
          0x14,0x44d, 0,0x44e },
        { 0x14,0x44f, 0,0x450, 6,0x451, 0,0x452, 6,0x453, 0,0x454,
          6,0x455, 0,0x456 },
        { 1,0x457, 0,0x458, 1,0x459, 0,0x45a, 1,0x45b, 0,0x45c,
          1,0x45d, 0,0x45e, 1,0x45f },
        { 7,0x460, 0,0x461, 7,0x462, 0,0x463, 7,0x464, 0,0x465,
          7,0x466, 0,0x467, 7,0x468, 0,0x469, 7,0x46a, 0,0x46b },
        { 7,0x46e, 0,0x46f },
        { 1,0x470, 0,0x471, 1,0x472, 0,0x473, 1,0x474, 0,0x475,
          1,0x476, 0,0x477 },
        { 0,0x47a, 1,0x47b },
        { 1,0x47c, 0,0x47d, 1,0x47e, 0,0x47f, 1,0x480, 0,0x481,
          1,0x482, 0,0x483, 1,0x484 },
        { 0,0 },
        { 0,0x48e, 7,0x48f, 0,0x490, 7,0x491, 0,0x492 },
        { 1,0x493, 0,0x494, 1,0x495, 0,0x496, 1,0x497, 0,0x498,
          1,0x499, 0,0x49a, 1,0x49b },
        { 0,0x49c, 1,0x49d, 0,0x49e, 1,0x49f, 0,0x4a0, 6,0x4a1,
          0,0x4a2, 6,0x4a3, 1,0x4a4, 6,0x4a5, 1,0x4a6, 0,0x4a7,
          6,0x4a8 },
        { 0,0x4a9, 0,0x4aa, 0,0x4ab, 0,0x4ac },
        { 0,0 },
    };

    private byte[] imageData;
    private String text;
    private String imageName;
    private ScrollingLabel textBox;
    private int mode;
    private int pageIndex;
    private Action host;
    /**
     * Set up by the no-argument constructor with a choice prompt; key 256 shows and hides it.
     */
    private MessageBox keyHistory = new MessageBox();
    private boolean inputLocked; // true while the message box is shown
    /**
     * Supplies the losses and kills put into #Q1 and #Q2 for type 0xc hosts; only the
     * three-argument constructor sets it.
     */
    private LevelScene playerInfo;

    public TutorialScreen(Action host, LevelScene playerInfo, int mode) {
        // Sets up the message box first, so that start can show the first page.
        this();
        this.playerInfo = playerInfo;
        start(host, mode);
    }

    public TutorialScreen() {
        this.keyHistory.showWithChoice(Game.strings.getString(0xd7), true);
        this.inputLocked = false;
    }

    /**
     * Shows the given text and image straight away, without a host or mode, and creates the text
     * box here with scrolling reset.
     */
    public TutorialScreen(String text, String imageName, byte[] imageData) {
        this();
        if (this.textBox == null) {
            this.textBox = new ScrollingLabel(0xf, 0x19, Game.screenWidth - 10 - 0x14,
                    Game.screenHeight - 22 - 8 - 0x28 + 0xd, null);
        }
        this.textBox.setImageData(imageData, imageName, true);
        this.textBox.setText(text);
        this.imageName = imageName;
        this.textBox.scrollOffset = 0;
    }

    public TutorialScreen(String text) {
        this(text, Game.strings.getString(0x342), ItemCatalog.defaultImage);
    }

    public static boolean hasPageA(int stageIndex) {
        // Stages past the table report false; otherwise the page exists when the first pair's text
        // key is non-zero.
        if (stageIndex < hintPagesA.length) {
            return hintPagesA[stageIndex][1] != 0;
        }
        return false;
    }

    public static boolean hasPageB(int stageIndex) {
        if (stageIndex < hintPagesA.length) {
            return hintPagesB[stageIndex][1] != 0;
        }
        return false;
    }

    public final void start(Action host, int mode) {
        this.host = host;
        this.mode = mode;

        // Mode 2 clears the handler's selection unless it is side B and marks the host as sent;
        // mode 1 marks the host ready; mode 0 leaves the host untouched.
        if (mode == 2) {
            ItemInfo hostHandler = host.getHandler();
            if (hostHandler != null && !hostHandler.isSideB()) {
                hostHandler.setSelected(false);
            }
            host.markSent(true);
        } else if (mode == 1) {
            host.setReady(true);
        }

        // Restarting always goes back to the first page, while the text box is created once and
        // reused across starts.
        this.pageIndex = 0;
        if (this.textBox == null) {
            this.textBox = new ScrollingLabel(0xf, 0x19, Game.screenWidth - 10 - 0x14,
                    Game.screenHeight - 22 - 8 - 0x28 + 0xd, null);
        }
        // An exception from showPage is printed and swallowed so that the display refresh below
        // still runs.
        try {
            showPage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Game.display.refresh(3);
    }

    public final void release() {
        this.imageData = null;
        this.textBox = null;
    }

    public final boolean handleKey(int key) {
        // Paging keys are ignored while the message box is open.
        if (!inputLocked) {
            if (key == 0x4000) { // forward
                // Forward on the last page returns false, telling the caller to leave.
                if (pageIndex < getPageCount() - 1) {
                    pageIndex++;
                    showPage();
                } else {
                    return false;
                }
            }
            if (key == 0x2000) { // reverse
                if (pageIndex > 0) {
                    pageIndex--;
                    showPage();
                }
            }
        }
        // The box toggles only when there is more than one page; with one page, pageIndex 0 is
        // both first and last, so key 256 does nothing. Closing the box after a confirm returns
        // false.
        if (key == 256) {
            if (!isLastPage() || !isFirstPage()) {
                inputLocked = !inputLocked;
                if (!inputLocked && keyHistory.isConfirmed()) {
                    return false;
                }
            }
        }
        // While the box is open, 4 picks yes and 32 picks no.
        if (key == 4 && inputLocked) {
            keyHistory.selectYes();
        }
        if (key == 32 && inputLocked) {
            keyHistory.selectNo();
        }
        // True keeps the screen open.
        return true;
    }

    public final boolean handleScroll(int dir, int amount) {
        // Bit 0x40 scrolls up and bit 2 scrolls down, and both may apply in one call.
        if ((dir & 0x40) != 0) {
            textBox.scrollUp(amount);
        }
        if ((dir & 2) != 0) {
            textBox.scrollDown(amount);
        }
        return true;
    }

    private int getPageCount() {
        // Only flagged hosts in modes 0 and 1 can have several pages, one per pair; a row of 10
        // shorts gives 5 pages.
        if (host.isFlagged()) {
            if (mode == 0) {
                return hintPagesA[GameState2.getStage()].length / 2;
            }
            if (mode == 1) {
                return hintPagesB[GameState2.getStage()].length / 2;
            }
            return 1;
        }
        return 1;
    }

    private boolean isFirstPage() {
        return pageIndex == 0;
    }

    private boolean isLastPage() {
        return pageIndex == getPageCount() - 1;
    }

    private void showPage() {
        // In the host branch this stays -1, so the image flips on odd pages and the text uses
        // color index 1.
        short pictureId = -1;

        if (!host.isFlagged() && (mode != 2 || GameState2.getStage() != 0x2a)) {
            // Page built from the host's own data
            if (pageIndex % 2 == 0) {
                imageData = host.getData();
                imageName = host.getText();
            } else {
                imageData = ItemCatalog.images[0];
                imageName = Game.strings.getString(0x332);
            }

            // Type 0xc and type 7 hosts get fixed strings, and any other type gets a random entry
            // from rankIds.
            if (mode == 0) {
                if (host.getType() == 0xc) {
                    text = Game.strings.getString(0xc1);
                } else if (host.getType() == 7) {
                    text = Game.strings.getString(199);
                } else {
                    text = Game.strings.getString(LanguageStrings.rankIds[Game.random.nextInt(LanguageStrings.rankIds.length)]);
                }
            } else if (mode == 1) {
                boolean isSideA = false;
                if (host.getHandler() != null) {
                    isSideA = host.getHandler().isSideA();
                }
                if (host.getType() == 0xc) {
                    text = Game.strings.getString(0xbf);
                    // A side-A handler adds string 0xd2 with #S replaced by the handler's label.
                    if (isSideA) {
                        text = text + "\n\n" + GameState2.replaceToken(Game.strings.getString(0xd2),
                                host.getHandler().getLabel(), "#S");
                    }
                    text = GameState2.replaceToken(text, playerInfo.losses + "", "#Q1");
                    text = GameState2.replaceToken(text, playerInfo.kills + "", "#Q2");
                } else {
                    text = Game.strings.getString(LanguageStrings.jobDoneIds[Game.random.nextInt(LanguageStrings.jobDoneIds.length)]);
                    text = text + "\n\n";
                    if (isSideA) {
                        text = text + GameState2.replaceToken(Game.strings.getString(0xd2),
                                host.getHandler().getLabel(), "#S");
                    } else {
                        text = text + Game.strings.getString(0x60);
                    }
                }
                // Runs on every showing of a mode-1 page, using the host's size.
                GameState2.getGameWorld().pressDirection(host.getSize());
            } else {
                if (host.getType() == 0xc) {
                    text = Game.strings.getString(0xc0);
                    text = GameState2.replaceToken(text, playerInfo.losses + "", "#Q1");
                    text = GameState2.replaceToken(text, playerInfo.kills + "", "#Q2");
                } else {
                    text = Game.strings.getString(LanguageStrings.jobFailedIds[Game.random.nextInt(LanguageStrings.jobFailedIds.length)]);
                    text = text + "\n\n" + Game.strings.getString(0xd4);
                }
            }

            boolean flipped = (pictureId == 16) ? true : (pageIndex % 2 == 1);
            this.textBox.setImageData(imageData, imageName, flipped);
            this.textBox.setText(text);
            this.textBox.scrollOffset = 0;

            if (pictureId == 19) {
                this.textBox.colorIndex = 3;
                return;
            }
            this.textBox.colorIndex = 1;
            return;
        }

        // Hint pages from the tables
        if (mode == 0) {
            // Picture comes from the even element of the current pair, and mode 2 always uses
            // picture 16.
            pictureId = hintPagesA[GameState2.getStage()][2 * pageIndex];
        } else if (mode == 1) {
            pictureId = hintPagesB[GameState2.getStage()][2 * pageIndex];
        } else {
            pictureId = 16;
        }

        imageData = ItemCatalog.images[pictureId];
        // For example, picture 2 uses string key 0x334 for its name.
        imageName = Game.strings.getString(pictureId + 0x332);

        if (mode == 0) {
            text = Game.strings.getString(hintPagesA[GameState2.getStage()][2 * pageIndex + 1]);
        } else if (mode == 1) {
            text = Game.strings.getString(hintPagesB[GameState2.getStage()][2 * pageIndex + 1]);
        } else {
            int stageVal = GameState2.getStage();
            String prefaceStr = "";
            // Only stages 0x26, 0x28 and 0x29 add the preface line; every other stage leaves an
            // empty line in its place.
            if (stageVal == 0x26 || stageVal == 0x28 ||
                    stageVal == 0x29) {
                prefaceStr = Game.strings.getString(0xff);
            }
            text = Game.strings.getString(0xd4) + "\n" + prefaceStr + "\n\n" + Game.strings.getString(0x9b);
        }

        // Picture 16 is always flipped, and any other picture flips on odd pages; for example
        // picture 0 on pageIndex 1 is flipped.
        boolean flipped = pictureId == 16 ? true : (pageIndex % 2 == 1);
        this.textBox.setImageData(imageData, imageName, flipped);
        this.textBox.setText(text);
        this.textBox.scrollOffset = 0;

        // Picture 19 uses color index 3, and every other picture uses 1.
        if (pictureId == 19) {
            this.textBox.colorIndex = 3;
            return;
        }
        this.textBox.colorIndex = 1;
    }

    public final void render() {
        Util.drawFrame(10, 10, Game.screenWidth - 10 - 10, textBox.getTotalHeight());
        Util.drawImage(imageName, 10, 10, Game.screenWidth - 10 - 10, textBox.getTotalHeight(), false);
        textBox.draw();

        // Before the last page the label is 0x4a. On the last page it is 0x42 for a flagged host
        // in mode 2, 0xfc for modes 1 and 2 otherwise, and 0x4b for mode 0.
        String leftLabel = isLastPage()
                ? ((!host.isFlagged() || mode != 2)
                    ? ((mode == 2 || mode == 1)
                        ? Game.strings.getString(0xfc)
                        : Game.strings.getString(0x4b))
                    : Game.strings.getString(0x42))
                : Game.strings.getString(0x4a);
        // The first page gets no right label.
        String rightLabel = !isFirstPage() ? Game.strings.getString(0x49) : "";

        // The flag is true under the same multi-page test that lets key 256 open the box.
        Util.drawFooter(leftLabel, rightLabel, !isLastPage() || !isFirstPage());

        // Drawn last, so the box covers the page.
        if (inputLocked) {
            keyHistory.draw();
        }
    }

    /**
     * Clears the screen first, makes the image area 20 taller than the text, and centers string 34
     * just below the text.
     */
    public final void renderWithFooter() {
        Util.clearScreen();
        Util.drawImage(imageName, 10, 10, Game.screenWidth - 10 - 10, textBox.getTotalHeight() + 20, true);
        textBox.draw();
        Util.drawCentered(Game.strings.getString(34), 10, 10 + textBox.getTotalHeight(), Game.screenWidth - 10 - 10, true, true);
    }
}
