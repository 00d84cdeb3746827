package tallaVan.dialogs;

import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Unit;
import jApp.Variable;

import tallaVan.DraftDocument;

import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The document's display settings ("Display..."): the units lengths and angles are entered and
 * shown in, the number format of displayed values and the screen resolution that makes zoom 100%
 * true size. All are stored with the document.
 */
public class PreferencesDialog extends ModalDialog
{
	private DraftDocument m_Document;
	private Variable m_PreferredUnit;
	private Variable m_PreferredAngleUnit;
	private StringVariable m_DisplayFormat;
	private DoubleVariable m_ScreenResolution;

	public PreferencesDialog(DraftDocument document)
	{
		super(document, "Display");
		m_Document = document;
		// Plain Variables holding Unit values; the getters below cast them.
		document.addVariable("PREFERRED_UNIT", m_PreferredUnit = new Variable(Unit.MM));
		document.addVariable("PREFERRED_ANGLE_UNIT", m_PreferredAngleUnit = new Variable(Unit.DEG));
		document.addVariable("DISPLAY_FORMAT", m_DisplayFormat = new StringVariable("0.00"));
		// The default is the resolution the screen reports. It is kept at 1 dpi or more.
		document.addVariable("SCREEN_RESOLUTION", m_ScreenResolution = new DoubleVariable(
			Toolkit.getDefaultToolkit().getScreenResolution(), 1, Double.MAX_VALUE));

		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel topbox = PartFactory.createVerticalBox();
		JPanel units = PartFactory.createVerticalBox("Units");
		// The last argument picks angle units for the combo box instead of length units.
		units.add(DimParametersDialog.createUnitComboBox("Length", aligner, m_PreferredUnit, false));
		units.add(DimParametersDialog.createUnitComboBox("Angle", aligner, m_PreferredAngleUnit, true));
		units.add(PartFactory.createEntryField(aligner, "Number Format", 80, PartFactory.createStringFormat(), m_DisplayFormat, null));
		JPanel screen = PartFactory.createVerticalBox("Screen");
		screen.add(PartFactory.createEntryField(aligner, "Resolution", 80, null, m_ScreenResolution, Unit.DPI));
		aligner.allign();
		topbox.add(units);
		topbox.add(screen);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}

	public Unit getPreferredUnit()
	{
		return (Unit)m_PreferredUnit.getValue();
	}

	public Unit getPreferredAngleUnit()
	{
		return (Unit)m_PreferredAngleUnit.getValue();
	}

	public StringVariable getDisplayFormat()
	{
		return m_DisplayFormat;
	}

	/**
	 * Screen dots per inch.
	 */
	public double getScreenResolution()
	{
		return m_ScreenResolution.doubleValue();
	}

	/**
	 * On OK the views take up the new resolution and redraw in the new units and format.
	 */
	public int showDialog()
	{
		int r = super.showDialog();
		if (r == JOptionPane.OK_OPTION)
		{
			// Every view of every window recomputes its transform, because the screen resolution
			// decides how large zoom 100% draws.
			for (DocumentWindow window : m_Document.getWindows())
				for (DocumentView view : window.getViews())
					view.updateViewTransform();
			// These settings are stored with the document, so a change marks it as modified.
			m_Document.markDirty();
			m_Document.causeRegen();
		}
		return r;
	}
}
