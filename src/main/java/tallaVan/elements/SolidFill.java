/*
 * A fill pattern that paints a shape's interior in a single color; beInSpace does nothing for it.
 */
package tallaVan.elements;

import tallaVan.RenderContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

public class SolidFill extends FillPattern implements Serializable, Cloneable  {

        static final long serialVersionUID = 1;

    public String m_Name = "New Solid";
    public Color m_Color;

    @Override
    public String getName() { return m_Name; };
    public Color getColor() { return m_Color; };
    
    public SolidFill (String name, Color color) {
    m_Name = name;
    m_Color = color;
    };
    
    @Override
    public void beInSpace(ShapeSpace space) {

    };
   
    @Override
    public void paint(Graphics2D g2, Shape shape, RenderContext context){
    g2.setColor(m_Color);
    g2.fill(shape);
};
};
