package jApp;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File path helpers.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * @param path the path to express relatively
	 * @param base the file whose directory the result is relative to
	 * @return path relative to the directory of base, or path itself when no relative path exists
	 *         (another drive)
	 */
	public static String converToRelative(String path, String base) {
		Path dir = Paths.get(base).getParent();
		try {
			// Relative to base's folder: base /a/b/doc.x and path /a/c/img.png give ../c/img.png.
			// A base without a parent returns path unchanged.
			return dir == null ? path : dir.relativize(Paths.get(path)).toString();
		} catch (IllegalArgumentException e) {
			return path;
		}
	}
}
