package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	private static Class resourceClass;

	/**
	 * Resamples to width by height pixels by
	 * nearest-neighbour lookup. On any exception the unscaled source image is returned. A target
	 * width or height of 1 divides by zero in the float mapping and gives NaN, which casts to
	 * index 0.
	 */
	public static Image scaleImage(Image sourceImage, int width,
			int height) {
		try {
			float widthScale = (float) width
					/ sourceImage.getWidth();
			float heightScale = (float) height
					/ sourceImage.getHeight();
			int sourceWidth = sourceImage.getWidth();
			int sourceHeight = sourceImage.getHeight();
			// Both buffers are sized from the truncated scaled dimensions, so a 100x50 source
			// scaled to 40x20 gives a 5000-entry source and an 800-entry target buffer.
			int[] sourceRgbData = new int[sourceWidth * sourceHeight];
			int[] scaledRgbData = new int[(int) (sourceWidth * widthScale)
					* (int) (sourceHeight * heightScale)];
			sourceImage.getRGB(sourceRgbData, 0, sourceWidth, 0, 0,
					sourceWidth, sourceHeight);
			int targetWidth = (int) (sourceWidth * widthScale);
			int sampleWidth = sourceWidth;
			int[] targetBuffer = scaledRgbData;
			int[] sourceBuffer = sourceRgbData;
			int sourceHeightFactor = sourceBuffer.length / sampleWidth;
			// Equals the target height, recovered from the buffer length and width.
			int targetHeightFactor = targetBuffer.length / targetWidth;
			// Nearest-neighbour sampling of the source pixels
			for (int tx = 0; tx < targetWidth; tx++) {
				for (int ty = 0; ty < targetHeightFactor; ty++) {
					int sx;
					// Maps the target column to the source column so that both first and last
					// columns line up, e.g. tx=39 of 40 over a 100-wide source gives 99.
					float mappedX = (float) tx * (sampleWidth - 1)
							/ (targetWidth - 1);
					// Rounds half down: a fraction of exactly .5 takes the floor.
					if (mappedX - Math.floor(mappedX) > .5) {
						sx = (int) Math.ceil(mappedX);
					} else {
						sx = (int) Math.floor(mappedX);
					}
					int sy;
					float mappedY = (float) ty * (sourceHeightFactor - 1)
							/ (targetHeightFactor - 1);
					if (mappedY - Math.floor(mappedY) > .5) {
						sy = (int) Math.ceil(mappedY);
					} else {
						sy = (int) Math.floor(mappedY);
					}
					targetBuffer[tx + ty * targetWidth] = sourceBuffer[sx + sy
							* sampleWidth];
				}
			}
			sourceRgbData = targetBuffer;
			int scaledWidth = (int) (sourceWidth * widthScale);
			int scaledHeight = (int) (sourceHeight * heightScale);
			// The scaled image keeps alpha from the sampled ARGB values.
			sourceImage = Image.createRGBImage(sourceRgbData, scaledWidth,
					scaledHeight, true);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceImage;
	}

	/**
	 * The flip argument is ignored. Returns null if the resource is missing or any step fails;
	 * the exception is printed.
	 */
	public static Image loadReversedImage(String resourceName, boolean flip) {
		Image output = null;
		try {
			InputStream imageStream = (resourceClass != null ? resourceClass
					: (resourceClass = loadClass("java.lang.Class")))
					.getResourceAsStream(resourceName);
			DataInputStream byteReader = new DataInputStream(imageStream);
			// Reads to the end of the resource, as available() and a single read may give less.
			ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int chunkLength;
			while ((chunkLength = byteReader.read(chunk)) > 0) {
				bytesRead.write(chunk, 0, chunkLength);
			}
			byte[] imageBytes = bytesRead.toByteArray();
			byteReader.close();
			int byteCount = imageBytes.length;
			int totalSize = byteCount;
			// The stored data has its leading bytes swapped with its trailing
			// bytes; the number of swapped bytes depends on the file size.
			int swapRange = 0;
			if (totalSize < 100) {
				// Example: a 95-byte file swaps 10 + 5 = 15 bytes from each end. For files under
				// 20 bytes the range passes the midpoint and undoes its own swaps.
				swapRange = 10 + (totalSize % 10);
			} else if (totalSize < 200) {
				swapRange = 50 + (totalSize % 20);
			} else if (totalSize < 300) {
				swapRange = 80 + (totalSize % 20);
			} else {
				swapRange = 100 + (totalSize % 50);
			}
			// Swapping i with byteCount-1-i is its own inverse, so this restores the stored order
			// before decoding.
			for (int i = 0; i < swapRange; i++) {
				byte temp = imageBytes[i];
				imageBytes[i] = imageBytes[(byteCount - i) - 1];
				imageBytes[(byteCount - i) - 1] = temp;
			}
			output = Image.createImage(imageBytes, 0, imageBytes.length);
			System.gc();
		} catch (Exception error) {
			error.printStackTrace();
		}
		return output;
	}

	public static Image loadImage(String resourceName) {
		return loadReversedImage(resourceName, true);
	}

	/** The name the screens load their pictures by. */
	public static Image load(String resourceName, boolean flip) {
		return loadReversedImage(resourceName, flip);
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException error) {
			throw new NoClassDefFoundError(error.getMessage());
		}
	}
}
