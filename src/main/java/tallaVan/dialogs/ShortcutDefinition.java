package tallaVan.dialogs;

import java.io.Serializable;

import javax.swing.KeyStroke;

/**
 * One configurable shortcut: the action it starts, its default key (a KeyStroke name such as
 * "PAGE_DOWN", or null) and the key chosen, null for none. Stored with the application.
 */
public class ShortcutDefinition implements Serializable
{
	/**
	 * Fixed because definitions are serialized with the application's settings.
	 */
	static final long serialVersionUID = 1;
	public String m_Name;
	public String m_DefaultKey;
	public KeyStroke m_KeyStroke;

	public ShortcutDefinition(String name, String defaultKey)
	{
		m_Name = name;
		m_DefaultKey = defaultKey;
		m_KeyStroke = getDefaultKeyStroke();
	}

	public KeyStroke getDefaultKeyStroke()
	{
		// KeyStroke.getKeyStroke returns null for a name it cannot parse, so a bad default gives
		// no key.
		return m_DefaultKey == null ? null : KeyStroke.getKeyStroke(m_DefaultKey);
	}
}
