package jApp;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.filechooser.FileFilter;

/**
 * The file types an application knows, in the order they were registered; the first one is the
 * default type for new documents. It creates the document for a file or type name.
 */
public class FileTypeRegistry implements Iterable<FileType> {
	private LinkedList<FileType> m_Types = new LinkedList<FileType>();

	/** Registers a native type that the document class reads and writes. */
	public void registerFileType(Class documentClass, String extension, String mimeType, String description) {
		// Types are appended, so the first one registered stays the default.
		m_Types.add(new FileType(documentClass, extension, mimeType, description, true, true, true));
	}

	public Iterator<FileType> iterator() {
		return m_Types.iterator();
	}

	/** @return the extension of the default type, or null if no type is registered */
	public String getDefaultType() {
		return m_Types.isEmpty() ? null : m_Types.getFirst().getExtension();
	}

	/**
	 * Creates an uninitialised document for a file name or a bare extension.
	 * @return the document, or null if no registered type matches the name
	 */
	public Document createDocument(Application application, String nameOrType) throws Exception {
		// When extensions overlap, the first type in registration order wins.
		for (FileType type : m_Types) {
			if (type.matches(nameOrType)) {
				// The document class needs an accessible no-argument constructor; the reflective
				// exception otherwise reaches the caller.
				Document document = (Document) type.getDocumentClass().getDeclaredConstructor().newInstance();
				document.initDocument(application, type);
				return document;
			}
		}
		return null;
	}

	/** @return the types of the document's application whose document class the document is */
	public static Iterable<FileType> getFileTypes(Document document) {
		LinkedList<FileType> types = new LinkedList<FileType>();
		for (FileType type : document.getApplication().getFileTypeRegistry()) {
			// isInstance also accepts subclasses, so a document gets the types registered for its
			// superclasses too.
			if (type.getDocumentClass().isInstance(document)) {
				types.add(type);
			}
		}
		return types;
	}

	/** File chooser filter for one file type: folders and files with the type's extension. */
	public static class FileTypeFileFilter extends FileFilter {
		private FileType m_FileType;

		public FileTypeFileFilter(FileType fileType) {
			m_FileType = fileType;
		}

		public FileType getFileType() {
			return m_FileType;
		}

		public boolean accept(File file) {
			// Folders are accepted so the chooser can still navigate into them.
			return file.isDirectory() || m_FileType.matches(file.getName());
		}

		public String getDescription() {
			// A description Text with extension .txt gives "Text (*.txt)".
			return m_FileType.getDescription() + " (*" + m_FileType.getExtension() + ")";
		}
	}
}
