package jApp.jdic;

/**
 * A file type to associate with the application on the desktop: its extension (with the leading
 * dot), MIME type, optional shared-mime-info magic pattern (an XML fragment) and description.
 */
public class Association {
	private String m_Extension;
	private String m_MimeType;
	/**
	 * Raw XML text that is passed on as given, or null.
	 */
	private String m_MagicPattern;
	private String m_Description;

	/**
	 * @param icon name of the type's icon; the installers derive the icon resource from the
	 *            application ID and the extension, so it is not kept
	 */
	public Association(String extension, String mimeType, String magicPattern, String icon, String description) {
		// Values are stored as given, with no checks. The getters return them unchanged, including
		// a null MIME type or magic pattern.
		m_Extension = extension;
		m_MimeType = mimeType;
		m_MagicPattern = magicPattern;
		m_Description = description;
	}

	public String getExtension() {
		return m_Extension;
	}

	/** @return the MIME type, or null if the type has none */
	public String getMimeType() {
		return m_MimeType;
	}

	/** @return the magic pattern, or null */
	public String getMagicPattern() {
		return m_MagicPattern;
	}

	public String getDescription() {
		return m_Description;
	}
}
