package jApp;

import java.io.IOException;

/**
 * Thrown when a file cannot be opened because it is locked by another document or program.
 */
public class FileBusyException extends IOException {

	/**
	 * The given path ends the message.
	 */
	public FileBusyException(String path) {
		super("File is in use: " + path);
	}
}
