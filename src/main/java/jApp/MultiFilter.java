package jApp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and the files ending with any of several extensions.
 */
public class MultiFilter extends FileFilter {
	private String m_Description;
	private String[] m_Extensions;

	public MultiFilter(String description, String[] extensions) {
		m_Description = description;
		m_Extensions = extensions;
	}

	public boolean accept(File file) {
		if (file.isDirectory()) {
			// Folders are accepted so the chooser can navigate into them.
			return true;
		}
		String name = file.getName().toLowerCase();
		for (String extension : m_Extensions) {
			// Case-insensitive suffix test on the whole name: ".txt" accepts "Notes.TXT".
			if (name.endsWith(extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return m_Description;
	}
}
