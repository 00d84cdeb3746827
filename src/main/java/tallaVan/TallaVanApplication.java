package tallaVan;

import jApp.Application;
import jApp.Document;
import jApp.DocumentWindow;
import jApp.PartFactory;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.elements.LineStyle;
import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The drawing program: starts jApp with the settings of ConfigParameters and the shortcuts, and
 * provides the About and Preferences actions and the template drawing of the performance test.
 */
public class TallaVanApplication extends Application
{
	/** The template drawing PerformanceTest opens, shipped beside this class. */
	public static final String PERFORMANCE_TEST_TEMPLATE = ".performancetest.jdwg";

	/**
	 * The settings, shortcut and registration dialogs, created once per run in the constructor.
	 */
	public ConfigParameters m_ConfigParameters;
	public ShortcutsDialog m_ShortcutsDialog;
	public RegistrationDialog m_Registration;

	/**
	 * The settings register their variables here, before run() loads the stored values.
	 */
	protected TallaVanApplication(String[] args)
	{
		super(args);
		PartFactory.setImageIconClass(Icons.class);
		m_ConfigParameters = new ConfigParameters(this);
		m_ShortcutsDialog = new ShortcutsDialog(this);
		m_Registration = new RegistrationDialog();
	}

	public static void main(String[] args)
	{
		new TallaVanApplication(args).run();
	}

	/**
	 * Applies the stored settings once they are loaded and the windows exist.
	 */
	@Override
	protected void initialized()
	{
		reconfigureAll();
	}

	/**
	 * Applies the settings of ConfigParameters to the drawing code and to every open window.
	 */
	public void reconfigureAll()
	{
		// The drawing code's own settings are applied first, so the regeneration below draws with
		// them.
		LineStyle.setOnepixelWidth(ConfigParameters.m_IgnoreLineWidths.booleanValue());
		DraftView.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue());
		// The colours in order: selected, highlighted, foreground, background.
		RenderContext.configColor(
			(Color)ConfigParameters.m_SelectedColor.getValue(),
			(Color)ConfigParameters.m_HiliteColor.getValue(),
			(Color)ConfigParameters.m_ForegroundColor.getValue(),
			(Color)ConfigParameters.m_BackgroundColor.getValue());
		for (Document document : getDocuments())
		{
			((DraftDocument)document).getShapeSpace().clearAllCaches();
			for (DocumentWindow window : document.getWindows())
				((DraftWindow)window).reconfigWindow();
			// Each window is reconfigured first, then the document is regenerated once.
			document.causeRegen();
		}
	}

	@Override
	public Action createPreferencesMenuAction()
	{
		return new AbstractAction("Preferences...")
		{
			public void actionPerformed(ActionEvent e)
			{
				Document document = getActiveDocument();
				// With no document open, the dialog gets no owner window.
				m_ConfigParameters.showDialog(document == null ? null : document.getActiveWindow());
			}
		};
	}

	@Override
	public Action createAboutMenuAction()
	{
		return new AbstractAction("About " + getShortName() + "...")
		{
			public void actionPerformed(ActionEvent e)
			{
				showMessageDialog(getActiveWindow(),
					getFullName() + "\n" + getDescription() + "\nVersion " + getVersion() + "\n" + getCopyright(),
					"About " + getShortName(), JOptionPane.INFORMATION_MESSAGE);
			}
		};
	}

	/**
	 * Puts the performance test's drawing into the template folder, unless it is there already.
	 */
	@Override
	protected void installTemplates()
	{
		// The name has no leading slash, so the resource is looked up in this class's own package.
		installTemplate(PERFORMANCE_TEST_TEMPLATE, TallaVanApplication.class.getResourceAsStream(PERFORMANCE_TEST_TEMPLATE));
	}
}
