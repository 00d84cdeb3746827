package jApp;

import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Shared paints.
 */
public final class GraphicUtils {

	/** Black diagonal lines on a transparent ground, used to highlight objects. */
	public static final Paint BLACK_HATCH_PAINT = createHatch(0xff000000, 4);

	private GraphicUtils() {
	}

	private static Paint createHatch(int argb, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < size; i++) {
			// One pixel per row on the anti-diagonal, from bottom left (0, 3) to top right (3, 0);
			// the rest stays transparent, so tiles join into continuous lines.
			image.setRGB(i, size - 1 - i, argb);
		}
		return new TexturePaint(image, new Rectangle(0, 0, size, size));
	}
}
