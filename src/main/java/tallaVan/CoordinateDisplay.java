/*
 * Three label rows are built once, each registered with the shared aligner, and updateCoordinates
 * rewrites them for every new world point. The point is mapped into the coordinate system, divided
 * by the unit's factor and formatted.
 */
package tallaVan;

import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.elements.CoordinateSystem;

import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The south bar's display of the pointer position, in the current coordinate system and its
 * world unit, formatted with the document's display format.
 */
public class CoordinateDisplay
{
	private DraftDocument m_Document;
	private JPanel m_Panel;
	private JLabel m_X;
	private JLabel m_Y;
	private JLabel m_Unit;

	public CoordinateDisplay(DraftDocument document, PartFactory.Alligner aligner)
	{
		m_Document = document;
		m_Panel = PartFactory.createVerticalBox("Position");
		m_X = addRow("X", aligner);
		m_Y = addRow("Y", aligner);
		m_Unit = addRow("Unit", aligner);
	}

	private JLabel addRow(String title, PartFactory.Alligner aligner)
	{
		JPanel row = PartFactory.createHorizontalBox();
		JLabel label = new JLabel(title + ": ");
		// A space rather than empty text, so the preferred height read below is one line of text.
		JLabel value = new JLabel(" ");
		value.setHorizontalAlignment(SwingConstants.RIGHT);
		// The width is fixed, so the preferred width does not follow the length of the number
		// shown.
		value.setPreferredSize(new Dimension(100, value.getPreferredSize().height));
		row.add(label);
		row.add(value);
		aligner.add(row);
		m_Panel.add(row);
		return value;
	}

	public JComponent getPanel()
	{
		return m_Panel;
	}

	public void setHeight(int height)
	{
		m_Panel.setPreferredSize(new Dimension(m_Panel.getPreferredSize().width, height));
	}

	public void updateCoordinates(Point2d world)
	{
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Unit unit = ucs.getWorldUnit();
		Point2d p = ucs.toUCS(world);
		// Built on each call, so a changed format preference applies at once; with "0.00" and
		// millimetres, x = 72 shows as 25.40.
		DecimalFormat format = new DecimalFormat(m_Document.m_PreferencesDialog.getDisplayFormat().stringValue());
		m_X.setText(format.format(unit.convertTo(p.x)));
		m_Y.setText(format.format(unit.convertTo(p.y)));
		m_Unit.setText(unit.getName());
	}
}
