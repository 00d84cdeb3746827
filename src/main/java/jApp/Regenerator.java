package jApp;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.VolatileImage;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps a view's regeneration buffer, the image of the design the view copies when it paints,
 * redrawn on request: on a thread of its own in background mode, else from the view's paint.
 */
public class Regenerator {
	private DocumentView m_View;
	private boolean m_Background;
	private VolatileImage m_Buffer;
	/**
	 * This lock guards m_Buffer between drawing and the view copying it. The monitor of this
	 * object guards only m_Requested, so a request never waits for a drawing.
	 */
	private final ReentrantLock m_Lock = new ReentrantLock();
	/** Guarded by this: a regeneration was requested and has not started yet. */
	private boolean m_Requested;
	private Thread m_Thread;

	public Regenerator(DocumentView view, boolean background) {
		m_View = view;
		m_Background = background;
	}

	public synchronized void requestRegen() {
		m_Requested = true;
		if (m_Background) {
			if (m_Thread == null) {
				// The thread is started on the first request. It is a daemon, so it does not keep
				// the program running.
				m_Thread = new Thread("Regenerator") {
					public void run() {
						regenerateOnRequest();
					}
				};
				m_Thread.setDaemon(true);
				m_Thread.start();
			}
			// Several requests made before the thread wakes are handled by one regeneration.
			notifyAll();
		} else {
			// Without a background thread the view's paint does the regeneration.
			m_View.repaint();
		}
	}

	public synchronized boolean needRegen() {
		return m_Requested;
	}

	/** Redraws the buffer now, on the calling thread. */
	public void regenerate() {
		synchronized (this) {
			// Cleared before drawing, so a request that arrives during the drawing causes another
			// pass.
			m_Requested = false;
		}
		int width = m_View.getWidth();
		int height = m_View.getHeight();
		GraphicsConfiguration gc = m_View.getGraphicsConfiguration();
		// Nothing can be drawn until the view has a size, a graphics configuration and a view
		// transform. The request still counts as handled.
		if (width <= 0 || height <= 0 || gc == null || m_View.getViewTransform() == null) {
			return;
		}
		m_Lock.lock();
		try {
			do {
				// Matching sizes are checked first, so validate, which also restores a lost
				// surface, runs only on a buffer that will be kept.
				if (m_Buffer == null || m_Buffer.getWidth() != width || m_Buffer.getHeight() != height
						|| m_Buffer.validate(gc) == VolatileImage.IMAGE_INCOMPATIBLE) {
					// Takes m_Lock again; the lock is reentrant.
					disposeRegenBuffer();
					m_Buffer = gc.createCompatibleVolatileImage(width, height);
				}
				Graphics2D g = m_Buffer.createGraphics();
				try {
					g.setColor(m_View.getViewBackground());
					g.fillRect(0, 0, width, height);
					m_View.setViewCanvasHints(g);
					g.setTransform(m_View.getViewTransform());
					m_View.regen(g);
				} finally {
					g.dispose();
				}
			} while (m_Buffer.contentsLost());
		} finally {
			m_Lock.unlock();
		}
	}

	/** @return the buffer, locked until releaseRegenBuffer; null if there is none yet */
	public VolatileImage lockRegenBuffer() {
		// The caller must call releaseRegenBuffer even when the result is null.
		m_Lock.lock();
		return m_Buffer;
	}

	public void releaseRegenBuffer() {
		m_Lock.unlock();
	}

	/** Frees the buffer's memory; the next regeneration makes a new one. */
	public void disposeRegenBuffer() {
		m_Lock.lock();
		try {
			if (m_Buffer != null) {
				m_Buffer.flush();
				m_Buffer = null;
			}
		} finally {
			m_Lock.unlock();
		}
	}

	/** The background thread: waits for a request, redraws, and has the view repainted. */
	private void regenerateOnRequest() {
		while (true) {
			synchronized (this) {
				while (!m_Requested) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			try {
				regenerate();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			m_View.repaint();
		}
	}
}
