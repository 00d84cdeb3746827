/*
 * Bundles the flags a shape is drawn with: color, selection, activity, highlight, layer, printing,
 * an optional region and a minimum font size. Four shared presets are built once in a static
 * block, and configColor later replaces their colors in place, so every user of a preset sees the
 * change.
 */
package tallaVan;

import jApp.Rectangle2d;

import tallaVan.elements.Layer;

import java.awt.Color;

/**
	Implies the environment where a shape (slave) is rendered.
	Some of these are predefined in static context.
*/

public class RenderContext
{
	public static final RenderContext AS_SELECTED;
	public static final RenderContext AS_HILITED;
	public static final RenderContext AS_NORMAL;
	public static final RenderContext AS_NEW;

	static
	{
		AS_SELECTED = new RenderContext(Color.red, true, true, true, null, false);
		AS_HILITED = new RenderContext(new Color(255, 128, 0), false, true, true, null, false);
		AS_NORMAL = new RenderContext(null, false, false, false, null, false);
		AS_NEW = new RenderContext(null, false, true, false, null, false);
	}

	/**
	 * Recolors the selected and new presets from s and the hilited preset from h, each through
	 * ColoredImage.colorTransform; AS_NORMAL keeps its null color.
	 */
	public static void configColor(Color s, Color h, Color n, Color w)
	{
		AS_SELECTED.m_Color = ColoredImage.colorTransform(s);
		AS_HILITED.m_Color = ColoredImage.colorTransform(h);
		AS_NEW.m_Color = ColoredImage.colorTransform(s);
	}

	/**
		Construct context.
	*/

	public RenderContext(Color _color, boolean _selected, boolean _active, boolean _hilite, Layer _layer, boolean _printing)
	{
		// Delegates with no region of interest and a minimum font size of 0.
		this(_color, _selected,_active, _hilite, _layer, _printing, null,0);
	}

	public RenderContext(Color _color, boolean _selected, boolean _active, boolean _hilite, Layer _layer,
	                     boolean _printing,Rectangle2d roi,int minFontSize)
	{
		m_Color = _color;
		m_Active = _active;
		m_Hilite = _hilite;
		m_Layer = _layer;
		m_Printing = _printing;
		m_Selected = _selected;
		m_RegionOfInterest=roi;
		m_MinFontSize=minFontSize;
	}

	/**
		Active zone (Editor zone).
	*/

	public boolean m_Active = true;

	/**
		Rendering color.
	*/

	public Color m_Color = null;

	/**
		Selected?
	*/
	
	public boolean m_Selected;
	
	/**
		Highlighted?
	*/
	
	public boolean m_Hilite = true;


	/**
		Particular layer.
	*/

	public Layer m_Layer = null;

	/**
		Printing
	*/

	public boolean m_Printing = false;
	
	public Rectangle2d m_RegionOfInterest;
	
	public int m_MinFontSize;
}
