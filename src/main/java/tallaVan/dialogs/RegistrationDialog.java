package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import javax.swing.JPanel;

/**
 * "Register...": edits the registration key stored in the application's settings
 * (ConfigParameters "REGISTRATION_KEY"). The key is only kept; nothing checks it.
 */
public class RegistrationDialog extends ModalDialog
{
	private StringVariable m_Key = new StringVariable("");

	public RegistrationDialog()
	{
		super(null, "Register");
		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel box = PartFactory.createVerticalBox("Registration");
		box.add(PartFactory.createEntryField(aligner, "Key", 240, PartFactory.createStringFormat(), m_Key, null));
		aligner.allign();
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(box);
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}

	/**
	 * The stored key is replaced only on OK.
	 */
	public int showDialog()
	{
		// Refilled from the stored key on every opening, so an edit that was cancelled earlier
		// does not show again.
		m_Key.setValue(ConfigParameters.m_RegistrationKey.stringValue());
		int r = super.showDialog();
		// 0 is JOptionPane.OK_OPTION.
		if (r == 0)
			ConfigParameters.m_RegistrationKey.setValue(m_Key.stringValue());
		return r;
	}
}
