/*
 * Supplies a fixed set of dash patterns, stored as double arrays, to a combo box model and draws
 * each one as a sample line. paint wraps the selected pattern in a black LineStyle of width 0.5
 * and draws it inside the cell with a 2-pixel margin.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.elements.LineStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.DefaultComboBoxModel;

 public class DashComboBox extends PartFactory.ComboBoxModel {
    /**
     * A single element means an unbroken line; the DXF exporter writes any one-element pattern as
     * continuous.
     */
    double[] solid = { 100000000000000000000000000000000000f };
    double[] dash  = { 5, 1 };
    double[] dashdash  = { 5, 1, 5, 1 };
    double[] dashdot  = { 5, 1, 1, 1 };
    double[] dashdotdot  = { 5, 1, 1, 1, 1, 1 };
    double[] dashdashdotdot  = { 5, 1, 5, 1, 1, 1, 1, 1 };

	/**
	 * The list order is not the order of the fields above: dashdot comes before dashdash.
	 */
	double[][] dashes = {solid, dash, dashdot, dashdotdot, dashdash, dashdashdotdot};

	public void addAllElements(DefaultComboBoxModel model) {
		for (int i = 0; i < dashes.length; i++) {
			model.addElement(dashes[i]);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(80, 18);
	}

	public void paint(Graphics2D g2, Component c, Object value, boolean isSelected, 
					  boolean cellHasFocus) {
		// The value must be one of the arrays added by addAllElements; anything else fails this
		// cast.
		double[] dsh = (double[])value;
		LineStyle pen = new LineStyle("", 0.5, dsh, Color.black);
		Dimension d = c.getSize();
		g2.setColor(c.getForeground());
		pen.drawSample(g2, new Rectangle(2,2,d.width - 4,d.height - 4), false);
	}

}
