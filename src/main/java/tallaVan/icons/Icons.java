package tallaVan.icons;

/**
 * Marks the package that holds the program's images: icons and cursors are loaded relative to
 * this class.
 */
public final class Icons
{
	/**
	 * Resource lookups made through this field resolve against the tallaVan.icons package.
	 */
	public static Class clss = Icons.class;
}
