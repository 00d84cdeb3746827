package jApp;

import javax.swing.filechooser.FileFilter;

/**
 * A kind of file the application handles: its extension (with the leading dot), MIME type and
 * description, and the Document class that reads and writes it.
 */
public class FileType {
	private Class m_DocumentClass;
	private String m_Extension;
	private String m_MimeType;
	private String m_Description;
	/** A native type is the document's own format, associated with the application on the desktop. */
	private boolean m_Native;
	private boolean m_CanRead;
	private boolean m_CanWrite;
	private FileTypeRegistry.FileTypeFileFilter m_Filter;

	public FileType(Class documentClass, String extension, String mimeType, String description,
			boolean isNative, boolean canRead, boolean canWrite) {
		m_DocumentClass = documentClass;
		// The extension always keeps its dot: "txt" and ".txt" both become ".txt".
		m_Extension = extension.startsWith(".") ? extension : "." + extension;
		m_MimeType = mimeType;
		m_Description = description;
		m_Native = isNative;
		m_CanRead = canRead;
		m_CanWrite = canWrite;
		// Created once per type, so getFileFilter always returns the same object.
		m_Filter = new FileTypeRegistry.FileTypeFileFilter(this);
	}

	public Class getDocumentClass() {
		return m_DocumentClass;
	}

	public String getExtension() {
		return m_Extension;
	}

	public String getMimeType() {
		return m_MimeType;
	}

	public String getDescription() {
		return m_Description;
	}

	public boolean isNative() {
		return m_Native;
	}

	public boolean canRead() {
		return m_CanRead;
	}

	public boolean canWrite() {
		return m_CanWrite;
	}

	/** @return the one file chooser filter of this type, so it can serve as a map key */
	public FileFilter getFileFilter() {
		return m_Filter;
	}

	/** @return whether a file name or a bare extension belongs to this type */
	public boolean matches(String name) {
		// Case-insensitive suffix test on the whole name: ".txt" matches "Notes.TXT" and the bare
		// ".TXT".
		return name.toLowerCase().endsWith(m_Extension.toLowerCase());
	}
}
