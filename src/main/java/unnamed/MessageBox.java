/*
 * Message panel centred vertically on screen, showing wrapped text with either an OK label or a
 * Yes/No choice. Showing text recomputes the top, button row and height from the wrapped line
 * count. Selection changes only on choice boxes, and isConfirmed is true only when Yes is selected
 * on one. draw renders the panel, text and labels.
 */
package unnamed;

public final class MessageBox {

	private int left;
	private int top;
	private int width;
	private int height;
	private String[] lines;
	private int buttonY;
	private boolean selected;
	private boolean hasChoice;

	public MessageBox(int left, int top, int width) {
		this.left = left;
		this.top = top;
		this.width = width;
		// Placeholder height until a show call recomputes it.
		this.height = Game.screenHeight / 2;
	}

	public MessageBox() {
		// Margins are 10 per side below 176 pixels wide, else 20: a 240-wide screen gives left 20
		// and width 200.
		this(Game.screenWidth < 176 ? 10 : 20, Game.screenHeight / 2,
				Game.screenWidth - (Game.screenWidth < 176 ? 20 : 40));
	}

	public final void show(String text) {
		showWithChoice(text, false);
	}

	/** The name the station and the online screen's reply handler call showWithChoice by. */
	public final void show(String text, boolean choice) {
		showWithChoice(text, choice);
	}

	public final void showWithChoice(String text, boolean choice) {
		// Yes starts selected each time text is shown.
		this.selected = true;
		this.hasChoice = choice;
		// 14 pixels of width go to the 7-pixel inner margins on both sides.
		this.lines = TextRenderer.wrapLines(text, this.width - 14);
		this.top = (Game.screenHeight >> 1)
				- ((TextRenderer.linesHeight(this.lines) + (TextRenderer
						.lineHeight() << 1) + 4) >> 1);
		this.buttonY = (this.top + ((this.lines.length * TextRenderer
				.lineHeight()) + 4)) + 14 + 2;
		this.height = (this.buttonY + TextRenderer.lineHeight() + 7) - this.top;
	}

	/**
	 * A plain OK box is never confirmed.
	 */
	public final boolean isConfirmed() {
		if (this.hasChoice) {
			return this.selected;
		}
		return false;
	}

	public final void selectYes() {
		if (!this.selected && this.hasChoice) {
			this.selected = true;
		}
	}

	public final void selectNo() {
		if (this.selected && this.hasChoice) {
			this.selected = false;
		}
	}

	// The station's names for show, selectYes, selectNo and isConfirmed.

	public final void showText(String text) {
		show(text);
	}

	public final void moveUp() {
		selectYes();
	}

	public final void moveDown() {
		selectNo();
	}

	public final boolean isOpen() {
		return isConfirmed();
	}

	public final void draw() {
		Util.saveState();
		Util.drawPanel("", this.left, this.top, this.width, this.height, true);
		// Text starts 7 pixels in and 18 below the top, above the button row set in
		// showWithChoice.
		TextRenderer.drawLines(this.lines, this.left + 7, this.top + 14 + 4, 0);
		Game.graphics.setColor(Util.color);
		if (this.hasChoice) {
			// The selected flag swaps the style argument (2 or 1) between the Yes and No labels.
			TextRenderer.drawAlignedText(Game.strings.getString(37), this.left
					+ (this.width / 3), this.buttonY, this.selected ? 2 : 1, 24);
			TextRenderer.drawAlignedText(Game.strings.getString(38), (this.left
					+ this.width) - (this.width / 3), this.buttonY,
					this.selected ? 1 : 2, 24);
		} else {
			// The OK label is centred on the panel.
			String str = "OK";
			TextRenderer.drawText(str, (this.left + (this.width / 2))
					- (TextRenderer.textWidth(str, 0) / 2), this.buttonY, 2);
		}
	}
}
