package tallaVan.dialogs;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the image files Java can read.
 */
public class ImageFilter extends FileFilter
{
	public boolean accept(File file)
	{
		// Folders are always shown so the chooser can move into them.
		if (file.isDirectory())
			return true;
		String name = file.getName().toLowerCase();
		// Suffixes come from the installed ImageIO readers. Both sides are lower-cased, so "PNG"
		// and "png" match alike.
		for (String suffix : ImageIO.getReaderFileSuffixes())
			if (name.endsWith("." + suffix.toLowerCase()))
				return true;
		return false;
	}

	public String getDescription()
	{
		return "Image Files";
	}
}
