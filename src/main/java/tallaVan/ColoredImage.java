package tallaVan;

import jApp.Variable;

import tallaVan.dialogs.ConfigParameters;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An icon image recoloured for the configured colour theme, and the theme itself: the background
 * and foreground colours and the inversion of all colours set in ConfigParameters.
 */
public class ColoredImage {
	private BufferedImage m_Source;
	private BufferedImage m_Image;
	/** The theme m_Image was recoloured for. */
	private Color m_ImageForeground;
	private Color m_ImageBackground;

	public ColoredImage(InputStream in) {
		try {
			// A null stream or an unreadable image leaves m_Source null.
			if (in != null) m_Source = ImageIO.read(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty 1x1 transparent image, so getImage always has a source.
		if (m_Source == null) m_Source = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	}

	/** The image with every opaque pixel passed through colorTransform, redone when the theme changes. */
	public Image getImage() {
		Color fg = getForeground();
		Color bg = getBackground();
		// The theme is read on every call, but the pixels are redone only when it differs from the
		// cached one.
		if (m_Image == null || !fg.equals(m_ImageForeground) || !bg.equals(m_ImageBackground)) {
			int w = m_Source.getWidth();
			int h = m_Source.getHeight();
			m_Image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int argb = m_Source.getRGB(x, y);
					// Fully transparent pixels are copied unchanged. Others keep their alpha
					// through colorTransform.
					if ((argb >>> 24) != 0) argb = colorTransform(new Color(argb, true)).getRGB();
					m_Image.setRGB(x, y, argb);
				}
			}
			m_ImageForeground = fg;
			m_ImageBackground = bg;
		}
		return m_Image;
	}

	public static Color getBackground() {
		return themed(ConfigParameters.m_BackgroundColor, Color.WHITE);
	}

	public static Color getForeground() {
		return themed(ConfigParameters.m_ForegroundColor, Color.BLACK);
	}

	/** Drawing colour to screen colour: black becomes the foreground, and all colours are inverted when so configured. */
	public static Color colorTransform(Color c) {
		if (c == null) return null;
		// Pure black with any alpha maps to the foreground. themed has already inverted that
		// colour, so it is not inverted twice.
		if ((c.getRGB() & 0xFFFFFF) == 0) {
			Color f = getForeground();
			return new Color(f.getRed(), f.getGreen(), f.getBlue(), c.getAlpha());
		}
		return inverted() ? invert(c) : c;
	}

	/** The configured colour, or the default before the settings exist. */
	private static Color themed(Variable v, Color c) {
		// The Variable may be null before ConfigParameters is set up, or it may hold null.
		if (v != null && v.getValue() != null) c = (Color) v.getValue();
		return inverted() ? invert(c) : c;
	}

	private static boolean inverted() {
		return ConfigParameters.m_InvertColors != null && ConfigParameters.m_InvertColors.booleanValue();
	}

	private static Color invert(Color c) {
		// Alpha is kept. For example, white 255,255,255 becomes black 0,0,0.
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
	}
}
