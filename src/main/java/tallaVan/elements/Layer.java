package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

/**
 * A set of shapes given a distinct color
 */
public class Layer implements Serializable, Cloneable
{
	static final long serialVersionUID = 1;
	
	/** whether this layer is on or off */
	public boolean	m_Visible = true;			
	/** the color of this layer*/
	private Color	m_Color = Color.GREEN;	
	/** whether this layer's shapes are painted in its color instead of their line style's; off
	 * for a new layer, so its shapes keep their pens' colors until the user turns it on */
    private boolean	m_UseColor = false;
	/** whether shapes in this layer are printed */
	private boolean	m_Printable = true;
	private boolean	m_Locked = false;
	private boolean	m_Pickable = true;
	
	/** layer name */
	private String m_Name = "Layer_1";
	private ShapeSpace m_Space;

	public Layer(String _name,ShapeSpace _shapeSpace) 
	{ 
		// The layer registers itself with the space before its name and color are set.
		m_Space = _shapeSpace;
		m_Space.addLayer(this);

		m_Name = _name;		
        // Each new layer takes the next palette color; the counter starts from the clock so colors
        // vary between runs, and Math.abs keeps the index non-negative after the int wraps.
        m_Color = m_DefaultColors[Math.abs(m_ColorCount++)%m_DefaultColors.length];
	}
	public String toString() { return m_Name; }
	public Layer(Layer layer,ShapeSpace _shapeSpace) 
	{
		m_Space = _shapeSpace;
		m_Space.addLayer(this);
		
		m_Visible = layer.m_Visible;
		m_Color = layer.m_Color;
		m_UseColor = layer.m_UseColor;
		m_Printable = layer.m_Printable;
		m_Name = layer.m_Name;
		m_Locked = layer.m_Locked;
		m_Pickable = layer.m_Pickable;
		// Overrides the copied visibility, so a copied layer always starts visible.
		m_Visible = true;
	}
	public Object clone()
	{
		try
		{
			Layer l = (Layer)super.clone();
			// The clone is detached from any ShapeSpace and is not registered with one; the caller
			// must attach it.
			l.m_Space = null;
			return l;
		}
		catch(CloneNotSupportedException e) { return null; }		
	}

	/** gets the name of this layer */
	public final String getName() { return m_Name; }
	/** gets the color assigned to this layer */
	public final Color getColor() { return m_Color; }
    public final boolean getUseColor() { return m_UseColor; }
	/** returns whether this layer is visible */
	public final boolean isVisible() { return m_Visible; }

	/** gets whether this layer is printable */
	public final boolean isPrintable() { return m_Printable; }
    
	/** gets whether this layer is "Locked" */ 
	public final boolean isLocked() { return m_Locked; }
	public final boolean isSnappable() { return m_Pickable; } 

	/** sets the name of this layer */
	public void setName(String name) { m_Name = name; }
	/** sets the color of this layer */
	public void setColor(Color color) { m_Color = color; }
    public void setUseColor(boolean useColor) { m_UseColor = useColor; }
	/** sets weither this layer is visible */
	public void setVisible(boolean visible) { m_Visible = visible; }
	/** sets if this layer is printable or not */
	public void setPrintable(boolean printable) { m_Printable = printable; }
	/** sets if this layer is locked or not */
	public void setLocked(boolean locked) { m_Locked = locked; }
	public void setSnap(boolean snap) { m_Pickable = snap; }
	/** Color array to be used by all layers to have unique colors */
	private static int m_ColorCount = (int)System.currentTimeMillis();
	private static Color[] m_DefaultColors = new Color[] { Color.RED, Color.GREEN, Color.BLUE, 
			Color.CYAN, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.YELLOW };

}
