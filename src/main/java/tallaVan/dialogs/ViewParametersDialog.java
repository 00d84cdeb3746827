/*
 * Copies a view's centre, zoom and rotation into document-independent variables, shows them as
 * entry fields and sets them back on the view only on OK. The zoom is edited as a percentage and
 * converted back to a factor on the way out. The centre and rotation fields use the document's
 * preferred units as they stood when the dialog was built.
 */
package tallaVan.dialogs;

import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.DraftView;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * "Set View...": shows a view's centre, zoom and rotation as numbers and applies the edited
 * values to the view on OK.
 */
public class ViewParametersDialog extends ModalDialog
{
	private DoubleVariable m_CenterX = new DoubleVariable(0);
	private DoubleVariable m_CenterY = new DoubleVariable(0);
	/**
	 * Zoom in percent, defaulting to 100 and bounded below by 0.001.
	 */
	private DoubleVariable m_Zoom = new DoubleVariable(100, 0.001, Double.MAX_VALUE);
	private DoubleVariable m_Rotation = new DoubleVariable(0);

	public ViewParametersDialog(DraftDocument document)
	{
		super(document, "Set View");
		PartFactory.Alligner aligner = new PartFactory.Alligner();
		// The preferred unit is read once here, so fields built later in the dialog's life do not
		// follow a change of the preferred unit.
		Unit unit = document.m_PreferencesDialog.getPreferredUnit();
		JPanel box = PartFactory.createVerticalBox("View");
		box.add(PartFactory.createEntryField(aligner, "Center X", 80, null, m_CenterX, unit));
		box.add(PartFactory.createEntryField(aligner, "Center Y", 80, null, m_CenterY, unit));
		box.add(PartFactory.createEntryField(aligner, "Zoom %", 80, null, m_Zoom, null));
		box.add(PartFactory.createEntryField(aligner, "Rotation", 80, null, m_Rotation, document.m_PreferencesDialog.getPreferredAngleUnit()));
		aligner.allign();
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(box);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}

	public int showDialog(DraftView view)
	{
		Point2d center = view.getCenter();
		m_CenterX.setValue(center.x);
		m_CenterY.setValue(center.y);
		// The view's factor is shown as a percentage: a zoom of 1.5 is shown as 150.
		m_Zoom.setValue(view.getZoom() * 100);
		m_Rotation.setValue(view.getRotation());
		int r = super.showDialog(view);
		if (r == JOptionPane.OK_OPTION)
			view.setView(new Point2d(m_CenterX.doubleValue(), m_CenterY.doubleValue()), m_Zoom.doubleValue() / 100, m_Rotation.doubleValue());
		return r;
	}
}
