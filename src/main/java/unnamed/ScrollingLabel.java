/*
 * Wraps a string into lines for a fixed-width box, optionally beside face images loaded from byte
 * data, and draws it clipped to a view area with a scroll bar when the text is taller than that
 * area. setText derives the lines, textHeight, viewHeight, the scrolling flag and the thumb size.
 * setImageData loads the faces, sets the padding to 3 and reruns setText. scrollUp and scrollDown
 * move a zero-or-negative offset that draw adds to the text's top.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollingLabel {

	private String text;

	private byte[] imageData;

	private Image[] images;

	int colorIndex;

	int scrollOffset;

	private boolean centered;

	private String[] lines;

	private int left;

	private int top;

	private int width;

	private int viewHeight;

	private int baseHeight;

	private boolean scrolling;

	private int textHeight;

	private int textPad;

	private int scrollThumb;

	public ScrollingLabel(int left, int top, int width, int height, String text) {
		this.left = left;
		this.top = top;
		this.width = width;
		viewHeight = height;
		baseHeight = height;
		scrollOffset = 0;
		if(text != null) {
			setText(text);
		}
		centered = false;
		colorIndex = 0;
	}

	public final void resetScroll() {
		scrollOffset = 0;
	}

	public final void enableCentering(boolean b) {
		centered = true;
	}

	public final void setColorIndex(int color) {
		colorIndex = color;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
		// With images, the padding set by setImageData is kept; without them, it drops to 0.
		if(imageData == null) {
			textPad = 0;
		}
		if(text == null) {
			return;
		}

		if(imageData == null) {
			lines = TextRenderer.wrapLines(text, width + 3);
		} else {
			lines = TextRenderer.wrapText(text, width + 3, 1, FaceSprites.frameWidth + 3, FaceSprites.frameHeight);
		}

		// textHeight is the wrapped text height plus padding; it is compared with
		// viewHeight to decide scrolling.
		textHeight = TextRenderer.linesHeight(lines) + textPad;
		// The view grows to the text height plus 13 but never below the starting height. Without
		// images textPad is 0, so textHeight stays at least 13 below viewHeight, and scrolling can
		// only turn on when the image cap below shrinks the view.
		viewHeight = MathUtil.max(baseHeight, TextRenderer.linesHeight(lines) + 13);
		if(imageData != null) {
			viewHeight = MathUtil.min(viewHeight, FaceSprites.frameHeight + 10);
		}

		scrolling = (textHeight > viewHeight);
		if(scrolling) {
			if(imageData == null) {
				lines = TextRenderer.wrapLines(text, width + 3);
			} else {
				// With images, the text is rewrapped 6 pixels narrower and its height measured
				// again before the thumb size is computed.
				lines = TextRenderer.wrapText(text, width - 3, 1, FaceSprites.frameWidth + 3, FaceSprites.frameHeight);
			}

			textHeight = TextRenderer.linesHeight(lines) + textPad;
			// Thumb length is view/content times view: viewHeight 50 and textHeight 100 give a
			// 24-pixel thumb.
			scrollThumb = (int)(((float) viewHeight / (float) textHeight) * (float) viewHeight) - 1;
		}
	}

	public final int getTotalHeight() {
		// Adds one line height, plus 6 more while scrolling.
		return viewHeight + TextRenderer.lineHeight() + (scrolling ? 6 : 0);
	}

	public final int getLineCount() {
		if(lines == null) {
			return 0;
		}
		if(imageData == null) {
			return lines.length;
		}

		// Beside images, only as many lines as fit the face frame are counted, one extra included:
		// frameHeight 40 and lineHeight 12 give at most 4.
		return MathUtil.min(lines.length, FaceSprites.frameHeight / TextRenderer.lineHeight() + 1);
	}

	public final void setImageData(byte[] imageData, String text, boolean alignWithTextSize) {
		this.imageData = imageData;

		TextRenderer.wrapLines(text, width - FaceSprites.frameWidth - 2);
		images = FaceSprites.loadFaces(imageData);

		textPad = 3;

		// Rewraps the label's current text under the image layout with the new padding.
		setText(this.text);
	}

	public final void scrollUp(int pixels) {
		if(textHeight > viewHeight) {
			// Offsets move a tenth of the given pixels and stay between -(textHeight - viewHeight)
			// and 0.
			scrollOffset -= pixels / 10;
			if(scrollOffset < -(textHeight - viewHeight)) {
				scrollOffset = -(textHeight - viewHeight);
			}
		}
	}

	public final void scrollDown(int pixels) {
		// Unlike scrollUp, this runs even when the text fits; integer division means
		// scrollDown(25) moves 2 pixels and values under 10 move nothing.
		scrollOffset += pixels / 10;
		if(scrollOffset > 0) {
			scrollOffset = 0;
		}
	}

	public final void draw() {

		Engine.graphics.setColor(Util.textColor);

		// clip the text body to the view area
		Engine.graphics.setClip(left - 2, top, width + 5, viewHeight);

		if(imageData != null) {
			FaceSprites.drawFaces(images, left, top + scrollOffset + 2, 0);
		}

		if(lines != null) {
			if(centered) {
				TextRenderer.drawAlignedLines(lines, left + width - 3, top + scrollOffset + textPad, colorIndex, 2);
			} else {
				if(imageData == null) {
					TextRenderer.drawLines(lines, left + 2, top + scrollOffset + textPad, colorIndex);
				} else {
					TextRenderer.drawIndentedLines(lines, left + 2, top + scrollOffset + textPad, colorIndex, FaceSprites.frameWidth + 3, FaceSprites.frameHeight);
				}
			}
		}

		// The full-screen clip is restored before the scroll bar is drawn at the box's right edge.
		Engine.graphics.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
		if(scrolling) {
			int thumbY = top + 2;

			// The thumb moves down as the offset goes negative: offset -50, textHeight 100 and
			// viewHeight 57 put it 25 pixels below top + 2.
			thumbY -= (int)(((float) scrollOffset / (float) textHeight) * (viewHeight - 7));

			Engine.graphics.setColor(Util.textColor);
			Engine.graphics.drawLine(left + width, top + 2, left + width, top + viewHeight - 4);

			Engine.graphics.setColor(0xFFFF7700);
			Engine.graphics.fillRect(left + width - 1, thumbY, 3, scrollThumb);

			Engine.graphics.setColor(0xFFB65500);
			Engine.graphics.drawLine(left + width - 1, thumbY + 1, left + width - 1, thumbY + scrollThumb - 2);
			Engine.graphics.drawLine(left + width - 1, thumbY + scrollThumb - 1, left + width - 1, thumbY + scrollThumb - 1);

			Engine.graphics.setColor(0xFFFFD300);
			Engine.graphics.drawLine(left + width, thumbY + 1, left + width, thumbY + scrollThumb - 2);

			Engine.graphics.setColor(Util.textColor);
		}
	}
}
