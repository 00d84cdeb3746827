package jApp;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Pixel hit testing: objects are painted into a small transparent image covering the square of the
 * given radius around a device point, and an object is hit when it has painted any pixel there.
 */
public class HitDetector {

	private BufferedImage m_Buffer;
	private Graphics2D m_Graphics;
	private Object m_HitObject;
	private Object m_HitHandle;

	/**
	 * @param p the point in device coordinates
	 * @param radius half the side of the tested square, in pixels
	 * @param tf the transform from the painted objects' coordinates to device coordinates
	 */
	public HitDetector(Point p, int radius, AffineTransform tf) {
		// Odd side with the point at the centre: radius 2 gives a 5×5 image.
		int size = 2 * radius + 1;
		m_Buffer = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		m_Graphics = m_Buffer.createGraphics();
		// Antialiased, a line thinner than a pixel still marks the pixels it crosses.
		m_Graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Moves device point p to the image centre (radius, radius); tf, added after, is applied
		// to object coordinates first.
		m_Graphics.translate(radius - p.x, radius - p.y);
		m_Graphics.transform(tf);
	}

	/** The graphics to paint the tested objects into. */
	public Graphics2D getGraphics() {
		return m_Graphics;
	}

	/**
	 * @return whether anything was painted over the point since the last call; the image is
	 *         cleared, so each object painted between two calls is tested alone
	 */
	public boolean hitDetected() {
		boolean hit = false;
		for (int y = 0; y < m_Buffer.getHeight(); y++) {
			for (int x = 0; x < m_Buffer.getWidth(); x++) {
				// Any nonzero alpha counts, so faint antialiased edges still hit.
				if ((m_Buffer.getRGB(x, y) >>> 24) != 0) {
					hit = true;
					// Cleared while scanning, so the next object starts on an empty image; the
					// whole image is scanned even after a hit.
					m_Buffer.setRGB(x, y, 0);
				}
			}
		}
		return hit;
	}

	/**
	 * Tests what was painted since the last test and, on a hit, records object and handle.
	 * @return true on a hit
	 */
	public boolean hitDetect(Object object, Object handle) {
		if (hitDetected()) {
			// A later hit overwrites the recorded one, so the last object painted and hit wins.
			m_HitObject = object;
			m_HitHandle = handle;
			return true;
		}
		return false;
	}

	public Object getHitObject() {
		return m_HitObject;
	}

	public Object getHitHandle() {
		return m_HitHandle;
	}
}
