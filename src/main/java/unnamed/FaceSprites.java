/*
 * Builds random face codes, turns a code into layered part images, and draws faces and sprite
 * strips. A code's first byte names a part group, and each later byte picks a choice for one
 * layer, bounded by choiceCounts. loadFaces maps byte i to the image file named by group, layer
 * i-1 and choice. Sprite and face sheets are horizontal strips of fixed-width frames that are cut
 * out by index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FaceSprites
{
	public static int faceWidth = 31;
	
	private static int faceHeight = 15;
	
	private static int spriteWidth = 31;
	
	public static int spriteHeight = 15;
	
	public static int frameWidth = 42;
	
	public static int frameHeight = 52;
	
	/**
	 * Rows are indexed by part group and columns by layer; each entry is the exclusive upper bound
	 * for that layer's random choice.
	 */
	private static byte[][] choiceCounts = 
		new byte[][] 
        {
				{ 11, 11, 9, 11, 4 }, 
				{ 5, 4, 6, 10 }, 
				{ 5, 5, 5, 5 }, 
				{ 2, 2, 2, 2 },
                { 2, 2, 3, 3 }, 
                { 0, 0, 0, 0, 0 }, 
                { 2, 3, 5, 1 }, 
                { 2, 2, 2, 2 },
                { 1, 1, 1, 1 }, 
                { 1, 1, 1, 1 }, 
                { 4, 4, 4, 14 }, 
                { 2, 0, 0, 0 } };

	private FaceSprites() {
	}

	public static byte[] generateFaceCode(boolean canBeNaked, int randomPart) {
		// Group 3 is resolved at random: one chance in four becomes group 0, otherwise group 2.
		if (randomPart == 3)
			if (Game.random.nextInt(4) == 0)
				randomPart = 0;
			else
				randomPart = 2;
		
		if (!canBeNaked && randomPart == 0)
		{
			randomPart = 10;
		}
		
		byte[] code = null;
		
		// Group 0 gets a code one byte shorter than its row, so its last layer is never chosen;
		// other groups get one byte per layer plus the group byte.
		if (randomPart == 0)
		{
			code = new byte[choiceCounts[randomPart].length];
		}
		else
		{
			code = new byte[choiceCounts[randomPart].length + 1];
		}

		// Group 5 takes its six-byte length from row 5 but is stored and filled as group 0, so all
		// five layers of row 0 are drawn, each value below 11, 11, 9, 11 and 4 respectively.
		if (randomPart == 5)
		{
			randomPart = 0;
		}

		code[0] = (byte) randomPart;
		
		for (int i = 1; i < code.length; i++)
		{
			code[i] = (byte) Game.random.nextInt(choiceCounts[randomPart][i - 1]);
		}
		
		return code;
	}

	public static Image[] loadFaces(byte[] faceCode) {
		if (faceCode == null)
		{
			return null;
		}
		
		Image[] faceImages = new Image[faceCode.length - 1];
		
		byte partIndex = faceCode[0];

		for (int i = 1; i < faceCode.length; i++)
			if (faceCode[i] >= 0)
			{
				byte choiceIndex = faceCode[i];
				
				String imagePath = 
                    new StringBuffer()
	                    .append("/data/interface/faces/")	                    
	                    .append(partIndex)
	                    .append("_")
	                    .append(i - 1)
	                    .append("_")
	                    .append(choiceIndex)
	                    .append(".png")
                    .toString();

				// For example, group 2, layer 1 and choice 3 read /data/interface/faces/2_1_3.png.
				faceImages[i - 1] = ImageLoader.loadReversedImage(imagePath, true);
			}

		return faceImages;
	}

	public static void drawFaces(Image[] faceImages, int x, int y, int anchor) {
		Game.graphics.setColor(Util.color);
		
		// The outline is frameWidth by frameHeight pixels; each layer is drawn one pixel inside it
		// in array order, so later layers cover earlier ones.
		Game.graphics.drawRect(x, y, frameWidth - 1, frameHeight - 1);

		for (int i = 0; i < faceImages.length; i++)
			if (faceImages[i] != null)
			{
				Game.graphics.drawImage(faceImages[i], x + 1, y + 1, anchor);
			}
	}

	public static void drawSpritePair(int spriteIndex, int faceIndex, Image sprite, Image face, int x, int y, int anchor) 
	{
		// Both draws are anchored left and vertically centred at x, y, with the sprite drawn over
		// the face.
		Game.graphics.drawRegion(face, faceIndex * faceWidth, 0, faceWidth, faceHeight, 0, x, y,
				Graphics.VCENTER | Graphics.LEFT);

		Game.graphics.drawRegion(sprite, spriteIndex * spriteWidth, 0, spriteWidth, spriteHeight, 0, x, y,
				Graphics.VCENTER | Graphics.LEFT);
	}

	public static void drawSprite(int spriteIndex, Image sprite, int x, int y, int anchor) {
		Game.graphics.drawRegion(sprite, spriteIndex * spriteWidth, 0, spriteWidth, spriteHeight, 0, x, y, anchor);
	}

	public static void drawSpriteByDirection(int spriteIndex, int direction, Image sprite, Image face, int x, int y, int anchor) 
	{
		// Directions 0, 2 and 8 select face frames 0, 1 and 3, and any other value selects frame
		// 2; frame n starts at n * 31 pixels in the sheet.
		int faceIndex = 0;
		
		if (direction == 0)
		{
			faceIndex = 0;
		}
		else if (direction == 2)
		{
			faceIndex = 1;
		}
		else if (direction == 8)
		{
			faceIndex = 3;
		}
		else
		{
			faceIndex = 2;
		}

		Game.graphics.drawRegion(face, faceIndex * faceWidth, 0, faceWidth, faceHeight, 0, x, y,
				Graphics.VCENTER | Graphics.LEFT);

		Game.graphics.drawRegion(sprite, spriteIndex * spriteWidth, 0, spriteWidth, spriteHeight, 0, x, y,
				Graphics.VCENTER | Graphics.LEFT);
	}
}
