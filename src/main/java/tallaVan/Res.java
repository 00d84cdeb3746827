/*
 * Supplies an empty resource bundle: getContents returns a shared zero-length array.
 */
package tallaVan;

import java.util.ListResourceBundle;

public class Res extends ListResourceBundle
{
	static final Object[][] contents = new String[0][0];

	public Object[][] getContents()
	{
		return contents;
	}
}
