/*
 * Shows one fill pattern: setPattern stores it and repaints, and paint fills the area inside the
 * insets with the shared background colour before the pattern paints itself there.
 */
package tallaVan.dialogs;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.elements.FillPattern;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class FillPatternPreviewPanel extends  JComponent
{
	private FillPattern pattern;

	public void setPattern(FillPattern p)
	{
		pattern = p;
		repaint();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		if(pattern==null) return;

		getSize();
		Insets ins = getInsets();

		// getBounds only supplies the rectangle object; setRect turns it into the inset area in
		// local coordinates.
		Rectangle2D sample = getBounds();
		sample.setRect(ins.left,ins.top,
				sample.getWidth()-ins.left-ins.right,sample.getHeight()-ins.top-ins.bottom);

		g2.setColor(ColoredImage.getBackground());
		g2.fill(sample);
		pattern.paint(g2,sample,RenderContext.AS_NORMAL);
	}

}
