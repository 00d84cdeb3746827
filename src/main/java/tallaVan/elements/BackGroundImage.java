package tallaVan.elements;

import jApp.Transform2d;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * An image file shown under the drawing. The file name is relative to the document's folder (or
 * absolute); m_Transform maps image pixels to drawing units and starts as the identity.
 */
public class BackGroundImage implements Serializable {
	static final long serialVersionUID = 1L;

	private String m_FileName;
	private boolean m_Visible = true;
	private Transform2d m_Transform = new Transform2d();

	private transient Image m_Image;
	/** The file m_Image was read from, or tried to be; null until the first paint. */
	private transient File m_LoadedFile;

	public BackGroundImage(String fileName) {
		m_FileName = fileName;
	}

	public String getFileName() {
		return m_FileName;
	}

	public void setFileName(String fileName) {
		m_FileName = fileName;
	}

	public boolean isVisible() {
		return m_Visible;
	}

	public void setVisible(Boolean visible) {
		m_Visible = visible;
	}

	/** Back to one pixel per drawing unit, the top left corner at the origin. */
	public void resetTransform() {
		m_Transform = new Transform2d();
	}

	public Transform2d getTransform() {
		return m_Transform;
	}

	/** Moves, turns or scales the image in the drawing by tform. */
	public void transform(Transform2d tform) {
		Transform2d t = new Transform2d(m_Transform);
		t.preConcatenate(tform);
		m_Transform = t;
	}

	/** Draws the image if visible; its file is read once per file name. */
	public void paint(Graphics2D g2, File documentFile) {
		if (!m_Visible || m_FileName == null) return;
		File file = new File(m_FileName);
		if (!file.isAbsolute() && documentFile != null) file = new File(documentFile.getAbsoluteFile().getParentFile(), m_FileName);
		if (!file.equals(m_LoadedFile)) {
			m_LoadedFile = file;
			try {
				m_Image = ImageIO.read(file);
			} catch (IOException e) {
				System.out.println("Cannot read background image " + file + ": " + e);
				m_Image = null;
			}
		}
		if (m_Image != null) g2.drawImage(m_Image, m_Transform, null);
	}
}
