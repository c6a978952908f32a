/*
 * Keeps a static, growable list of Font objects bound to one LCDUI Graphics and draws single
 * strings, aligned strings and line arrays through them, chosen by index in addFont call order.
 * setGraphics must run before addFont, which otherwise does nothing. Most index-taking methods
 * ignore an out-of-range index, but drawAlignedText and the font-0 helpers index without checks,
 * and every line spacing comes from font 0. wrapText and wrapLines split text into lines with
 * clipText for drawLines or drawIndentedLines, using matching indent rules.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private static Font[] fonts;
	private static Graphics graphics;
	
	public static void release()
	{
		if(fonts != null)
		{
			for(int i = 0; i < fonts.length; ++i)
			{
				fonts[i] = null;
			}
		}
		fonts = null;
		System.gc();
	}
	public static void setGraphics(Graphics g)
	{
		// Stored for the fonts that addFont creates afterward.
		graphics = g;
		if(fonts != null)
		{
			for(int i = 0; i < fonts.length; ++i)
			{
				Font.setGraphics(graphics);
			}
		}
	}
	public static void addFont(String face, int color, int id, int styleIgnored)
	{
		if(graphics == null)
		{
			return;
		}
		
		// The array grows by one copy per call, so a font's index is its position in call order;
		// the first call gives index 0, which lineHeight, linesHeight, resetStyle and applyStyle
		// use.
		if(fonts == null)
		{
			fonts = new Font[1];
			fonts[0] = new Font(face, graphics, color, 15, 16);
		}
		else
		{
			Font[] temp = new Font[fonts.length+1];
			System.arraycopy(fonts, 0, temp, 0, fonts.length);
			temp[fonts.length] = new Font(face, graphics, color, 15, 16);
			fonts = temp;
		}
	}
	public static void hideText(int colorIgnored, int i)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		fonts[i].applyStyle(-2);
	}
	public static void drawText(String text, int x, int y, int i)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		fonts[i].drawString(text, x, y);
	}
	/**
	 * There is no index check here, so an out-of-range i throws ArrayIndexOutOfBoundsException;
	 * text 40 wide with bit 8 set moves x left by 20.
	 */
	public static void drawAlignedText(String text, int x, int y, int i, int anchor)
	{
		// centre horizontally
		if((anchor & 8) != 0)
		{
			x -= fonts[i].width(text) >> 1;
		}
		// centre vertically
		if((anchor & 4) != 0)
		{
			y -= fonts[i].height() >> 1;
		}
		else if((anchor & Graphics.BOTTOM) != 0)
		{
			y -= fonts[i].height();
		}
		
		// Bit 2 selects drawStyled over drawString.
		if((anchor & 2) != 0)
		{
			fonts[i].drawStyled(text, x, y);
		}
		else
		{
			fonts[i].drawString(text, x, y);
		}
	}
	public static void drawLines(String[] text, int x, int y, int i)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		for(int t = 0; t < text.length; ++t)
		{
			// Spacing uses font 0's height, whatever font i is.
			fonts[i].drawString(text[t], x, y + t * lineHeight());
		}
	}
	public static void drawAlignedLines(String[] text, int x, int y, int i, int anchor)
	{		
		int thisHeight = lineHeight();
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		int thisWidth = 0;
		for(int t = 0; t <text.length; ++t)
		{		
			// Calculate width offset
			if((anchor & 8) != 0)
			{
				// thisWidth stays 0 when centring is off; when it is on, it is recomputed for each
				// line, so every line centres on x separately.
				thisWidth = - (fonts[i].width(text[t]) >> 1);
			}
			
			if((anchor & 2) != 0)
			{
				fonts[i].drawStyled(text[t], x + thisWidth, y + t * thisHeight);
			}
			else
			{
				fonts[i].drawString(text[t], x + thisWidth, y + t * thisHeight);
			}
		}
	}
	public static void drawIndentedLines(String[] text, int x, int y, int i, int indent, int topLimit)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		int usedIndentLines = 0;
		if(topLimit > 0)
		{
			// This uses the same formula as wrapText, so with the same topLimit the lines wrapped
			// narrower are the ones drawn indented; topLimit 40 with a line height of 16 gives
			// 40/16+1 = 3 lines.
			usedIndentLines = ((topLimit / lineHeight()) + 1);
		}

		for(int t = 0; t < text.length; ++t)
		{
			int tempX = x;
			if(t < usedIndentLines)
			{			
				tempX = x + indent;
			}
			
			fonts[i].drawString(text[t], tempX, y + t * lineHeight());
		}
	}
	public static int textWidth(String text)
	{
		return textWidth(text, 0);
	}
	public static int textWidth(String text, int i)
	{
		if(i < 0 ||i >= fonts.length)
		{
			return 0;
		}
		
		return fonts[i].width(text);
	}
	public static void resetStyle(int color)
	{
		fonts[0].setStyle(0);
	}
	public static void selectStyle(int colorIgnored, int i)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		fonts[i].setStyle(0);
	}
	public static int linesHeight(String[] text)
	{
		return text.length * fonts[0].height();
	}
	public static void applyStyle(int colorIgnored)
	{	
		fonts[0].setFlags(11);
	}
	public static void applyStyleAt(int colorIgnored, int i)
	{
		if(i < 0 || i >= fonts.length)
		{
			return;
		}
		
		fonts[i].setFlags(11);
	}
	public static int lineHeight()
	{
		return fonts[0].height();
	}
	public static String[] wrapText(String text, int maxWidth, int i, int indent, int topLimit)
	{
		String[] lines = null;
		// The trailing newline makes every remaining substring end in '\n', so each clipText call
		// returns at least one character and both loops terminate.
		String str = text + "\n";
		String substr = null;
		int tempMaxWidth = maxWidth;
		int numLines = 0;
		int usedIndentLines = 0;
		if(topLimit > 0)
		{
			usedIndentLines = ((topLimit / lineHeight()) + 1);
		}

		// Count number of lines needed
		{
			// This pass only counts lines; the second pass repeats the same clipText calls with
			// the same widths, so its positions match the count.
			int pos = 0;
			int line = 0;
			while(pos < str.length())
			{
				tempMaxWidth = maxWidth;
				
				// Indent lines inside space
				if(line < usedIndentLines)
				{			
					tempMaxWidth = maxWidth - indent;
				}
	
				substr = str.substring(pos, str.length());
	
				substr = clipText(substr, tempMaxWidth, i, false);
				pos += substr.length();
				++line;
				++numLines;
			}
		}
		
		lines = new String[numLines];
		
		{
			int pos = 0;
			for(int line = 0; line < numLines; ++line)
			{
				tempMaxWidth = maxWidth;
				
				// Indent lines inside space
				if(line < usedIndentLines)
				{			
					tempMaxWidth = maxWidth - indent;
				}
	
				substr = str.substring(pos, str.length());
				
				lines[line] = clipText(substr, tempMaxWidth, i, false);
				pos += lines[line].length();
				
				// Trimming comes after pos is advanced, so the dropped spaces, including the
				// newline turned into a space, still count as consumed.
				lines[line] = lines[line].trim();
			}
		}

		return lines;
	}
	public static String[] wrapLines(String text, int maxWidth)
	{
		String[] lines = null;
		// Uses the same two passes as wrapText, but always with font 0 and no indent.
		String str = text + "\n";
		String substr = null;
		int tempMaxWidth = maxWidth;
		int numLines = 0;
		int i = 0;
	
		// Count number of lines needed
		{
			int pos = 0;
			int line = 0;
			while(pos < str.length())
			{
				substr = str.substring(pos, str.length());
				
				substr = clipText(substr, tempMaxWidth, i, false);
				pos += substr.length();
				++line;
				++numLines;
			}
		}
		
		lines = new String[numLines];
		
		{
			int pos = 0;
			for(int line = 0; line < numLines; ++line)
			{
				substr = str.substring(pos, str.length());
				
				lines[line] = clipText(substr, tempMaxWidth, i, false);
				pos += lines[line].length();
				
				lines[line] = lines[line].trim();
			}
		}
		
		return lines;
	}
	public static String clipText(String text, int maxWidth, int i, boolean inexactFit)
	{
		int lastBreakChar = 0;
		// Width starts at half the font's padding, added once per line.
		int width = (i >= 0 && i < fonts.length) ? fonts[i].getPadding() >> 1: 0;
		
		for(int c = 0; c < text.length(); ++c)
		{
			// With inexactFit every character is a break point, so an overflow cuts just after the
			// character that reached the limit; otherwise only space, '\n' and '\r' count.
			if(inexactFit || (text.charAt(c) == ' ') || (text.charAt(c) == '\n') || (text.charAt(c) == '\r'))
			{
				lastBreakChar = c;
			}

			width += fonts[i].width(text, c, c+1);
			
			// The width test runs before the newline test, so a newline's own width can force the
			// cut; for "ab cd\n" reaching maxWidth at 'd' (c=4), the last space at 2 gives "ab ".
			if(width >= maxWidth)
			{
				// A break at index 0 counts as none, so the cut then falls just after the current
				// character.
				if(0 < lastBreakChar)
				{
					return text.substring(0, lastBreakChar + 1);
				}
				else
				{
					return text.substring(0, c + 1);
				}
			}
			else if((text.charAt(c) == '\n') || (text.charAt(c) == '\r'))
			{
				if(text.charAt(c) == '\n')
				{
					// The line ending becomes a space, which the trim in wrapText and wrapLines
					// removes.
					return text.substring(0, c + 1).replace('\n', ' ');
				}
				else
				{
					return text.substring(0, c + 1).replace('\r', ' ');
				}
			}
		}
		
		// Reached only when neither a newline nor the width limit stopped the loop; a text of
		// length 0 or 1 returns empty, and a longer one is returned whole.
		if(0 < text.length() - 1)
		{
			return text.substring(0, text.length());
		}
		
		return "";
	}
}
