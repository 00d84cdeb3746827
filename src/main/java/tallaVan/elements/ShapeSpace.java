/*
 * Holds the state of one drawing: a root ShapeGroup with the currently active group, the line
 * styles, and the layers. It passes its Undoer to callers, or null while disabled, and pushes the
 * line-style list into a Variable and change events into lazily created list models. The Undoer,
 * the Variable and the models are transient, so after deserialization useUndoer must be called
 * again to restore undo recording and XML line-style output. Custom serialization writes the style
 * and layer lists after the default fields. Line styles and layers coming from another space are
 * matched by name.
 */
package tallaVan.elements;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Variable;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

    public final class ShapeSpace implements Serializable {

    static final long serialVersionUID = 2;

    private DraftShape m_KeyShape = null;
    public ShapeGroup m_ActiveGroup;
    private ShapeGroup m_RootGroup;
    private LinkedList<LineStyle> m_LineStyles;
    private LinkedList<Layer> m_Layers;
    /**
     * checkAndFixIntegrity raises spaces below version 1 to version 1 by switching snapping on for
     * every layer.
     */
    private int m_Version = 1;
    
    private transient Undoer m_Undoer;
    private transient boolean m_UndoerDisabled;
    private transient Variable m_LineStylesVariable;
    private transient LayerListModel m_LayerListModel;
    private transient LineStyleListModel m_LineStyleListModel;
    
    /**
     * Takes over fromSpace's groups and lists by reference, not by copying, and then moves the
     * root group into this space; transient state such as the undoer is not carried over.
     */
    public void initFrom(ShapeSpace fromSpace){
         m_KeyShape = fromSpace.m_KeyShape;
         m_ActiveGroup = fromSpace.m_ActiveGroup;
         m_RootGroup = fromSpace.m_RootGroup;
         m_LineStyles = fromSpace.m_LineStyles;
         m_Layers = fromSpace.m_Layers;
         m_RootGroup.moveToSpace(this);
         
    };
    public LayerListModel getLayerListModel() {
        if (m_LayerListModel == null) {
              m_LayerListModel = new LayerListModel(this);
        };
        return m_LayerListModel;
    };

    public LineStyleListModel getLineStyleListModel() {
        if (m_LineStyleListModel == null) {
              m_LineStyleListModel = new LineStyleListModel(this);
        };
        return m_LineStyleListModel;
    };
    public void clearAllCaches() {
        for (LineStyle ls : m_LineStyles) {
            ls.clearAllCaches();
        };
        getRootGroup().clearAllCaches();
    };
    /**
     * The root group is repaired first because a missing active group falls back to it, and then
     * each group checks itself against this space.
     */
    public void checkAndFixIntegrity() {
       if (m_RootGroup == null) {
          m_RootGroup = new ShapeGroup(new Point2d(0,0));
          System.out.println("m_RootGroup was null, created a new one");
       };
       if (m_ActiveGroup == null) {
          m_ActiveGroup = m_RootGroup;
          System.out.println("m_ActiveGroup was null, defaulted to m_RootGroup");
       };
       m_RootGroup.checkAndFixIntegrity(this);
       m_ActiveGroup.checkAndFixIntegrity(this);
       if (m_Version < 1) {
          System.out.println("Updating layers");
          Iterator i = m_Layers.iterator();
          while (i.hasNext()) {
             ((Layer) i.next()).setSnap(true);
          };
          m_Version = 1;
       };
    };

    public void fixSpaceRefs() {
       m_RootGroup.fixSpaceRefs(this);
    };

    public void writeXMLoutput_lineStyles(PrintWriter out, String tab) {
        out.println(tab + "<linestyles>");
        tab = tab + "   ";
        // Reads the list through m_LineStylesVariable, so useUndoer must already have supplied a
        // non-null variable; updateVariables keeps it pointing at m_LineStyles.
        Iterator i = ((LinkedList) m_LineStylesVariable.getValue()).iterator();
        while (i.hasNext()) {
           LineStyle ls = (LineStyle) i.next();
           ls.writeXMLoutput(out, tab);
        };
        out.println(tab + "</linestyles>");
    };

    public void writeXMLoutput_layers(PrintWriter out, String tab) {
        out.println(tab + "<layers>");
        out.println(tab + "</layers>");
     };

    public void writeXMLoutput_shapes(PrintWriter out, String tab) {
        out.println(tab + "<shapes>");
        tab = tab + "   ";
        m_RootGroup.writeXMLoutput(out, tab);
        out.println(tab + "</shapes>");
    };

    public void writeXMLoutput(PrintWriter out, String tab) {
        out.println(tab + "<shapespace>");
        tab = tab + "   ";
        writeXMLoutput_lineStyles(out, tab+"   ");
        writeXMLoutput_layers(out, tab+"   ");
        writeXMLoutput_shapes(out, tab+"   ");
        out.println(tab + "</shapespace>");
    };

    /**
     * Uses equals through contains, so duplicates are ignored, and the layer model is notified
     * only when a layer is actually appended.
     */
    public void addLayer (Layer layer) {
       if (getLayers().contains(layer)) return;
       getLayers().add(layer);
       getLayerListModel().fireInsertLayer();
    };

    /**
     * A null argument leaves the active group unchanged and only prints a stack trace.
     */
    public void setActiveGroup(ShapeGroup group) {
        if(group != null) {
            m_ActiveGroup = group;
        } else {
            try { throw new Exception("Attempt to set ActiveGroup to null!"); }
            catch(Exception e) { e.printStackTrace(); }
        }
    }

    public ShapeGroup getActiveGroup() {
        return m_ActiveGroup;
    }

    public ShapeGroup getRootGroup() {
        return m_RootGroup;
    }
    
    /**
     * Returns null while disabled; ShapeList's methods treat a null undoer as "record nothing".
     */
    public Undoer getUndoer () {
         if (m_UndoerDisabled) return null;
         return m_Undoer;
    };
    
    public void disableUndoer (boolean t) {
       m_UndoerDisabled = t;
    };
    
    /**
     * After storing both values, updateVariables publishes the current line-style list and
     * refreshes the layer model.
     */
    public void useUndoer(Undoer uer, Variable lsv) {
      m_Undoer = uer;
      m_LineStylesVariable = lsv;
      updateVariables();
    };

    
    public void updateVariables() {
       if (m_LineStylesVariable!=null) {
          m_LineStylesVariable.setValue(m_LineStyles);
       };
       getLayerListModel().fireAllChanged();
    };
    
    /**
     * The root group starts as the active group and is placed in this space with the layer created
     * here.
     */
    public ShapeSpace() {
         m_LineStyles = new LinkedList<LineStyle>();
         m_Layers     = new LinkedList<Layer>();
         Layer alayer = new Layer("LAYER-1", this);
         m_ActiveGroup = new ShapeGroup(new Point2d(0,0));
         m_RootGroup = m_ActiveGroup;         
         m_RootGroup.beInSpace(this, alayer);
    };
    
    public Iterator listIterator() {
        return m_RootGroup.iterator();
    };

    public void setKeyShape (DraftShape shape) { m_KeyShape = shape; };
    
    public DraftShape getKeyShape () { return m_KeyShape; };
    
    public LinkedList<Layer> getLayers () { return m_Layers; };
    
    public LinkedList<LineStyle> getLineStyles() { return m_LineStyles; };
    
    // if no layer of that name is found, a copy of fromLayer is created for this space
    public Layer getLayer(Layer fromLayer){ 
       // Matches by name, so the same layer from another space resolves to this space's layer of
       // that name.
       if (fromLayer == null) return null;
       Iterator i = getLayers().listIterator();
       while (i.hasNext()){
          Layer toLayer = (Layer) i.next();
          if (toLayer.getName().equals(fromLayer.getName())) return toLayer;
       };
       return new Layer(fromLayer, this);
    };

    /**
     * Unions each shape's extents in view coordinates using the view transform, then maps the
     * resulting area back through the inverse view transform.
     */
    public Area getFeedbackArea (DocumentView view, Iterator i) {
        Rectangle2d extents = new Rectangle2d();
        Transform2d tform = view.getViewTransform();
        while (i.hasNext()) {
           DraftShape shape = (DraftShape) i.next(); 
           Rectangle2d bounds = shape.getExtents(tform);
           extents = extents.union(bounds);
        };
        Area area = new Area(extents.asRectangle2D());
        area.transform(view.getInverseViewTransform());
        return area;
    };

    /**
     * Matches by name; when no style matches, the passed style object itself is appended and the
     * Variable is refreshed.
     */
    public LineStyle getLineStyle(LineStyle lineStyle){
       if (lineStyle == null) return null;
       Iterator i = m_LineStyles.iterator();
       while (i.hasNext()) {
          LineStyle ls = (LineStyle) i.next();
          if (ls.getName().equals(lineStyle.getName())) return ls;
       };
       m_LineStyles.addLast(lineStyle);
       updateVariables();
       return lineStyle;
    };

    
   /**** SERIALIZATION ****/
    
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
       // Must mirror writeObject's order: default fields, then line styles, then layers, then one
       // object that is read and discarded because it was written as null.
       s.defaultReadObject();
       m_LineStyles = (LinkedList) s.readObject();
       m_Layers = (LinkedList) s.readObject();
       s.readObject();
       // m_LineStylesVariable is transient and therefore null at this point, so this call only
       // creates the layer model and fires its change event.
       updateVariables();
    };
    
    private void writeObject(ObjectOutputStream s) throws IOException, ClassNotFoundException {
       s.defaultWriteObject();
       s.writeObject(m_LineStyles);
       s.writeObject(m_Layers);
       s.writeObject(null);
    };

   
    /**
     * Compares by identity, unlike addLayer, which uses equals.
     */
    public boolean contains (Layer layer) {
       Iterator i = getLayers().listIterator();
       while (i.hasNext()) {
          if (i.next() == layer) return true;
       };
       return false;
    };
    
    /**
     * Returns the first layer whose name equals name, or null when none does.
     */
    public Layer getLayer (String name) {
       Iterator i = getLayers().listIterator();
       while (i.hasNext()) {
          Layer layer = (Layer) i.next();
          if (layer.getName().equals(name)) return layer;
       };
       return null;
    };
    
   public boolean contains(LineStyle linestyle) {
      Iterator i = m_LineStyles.iterator();
      while (i.hasNext()) {
         if (i.next() == linestyle) return true;
      };
      return false;
   };

    /**
     * Searches from the root group for the group that directly holds after and lets that group
     * insert the new shape after it.
     */
    public void insertAfter(DraftShape insert, DraftShape after) {
        ShapeGroup container = m_RootGroup.findContainer(m_RootGroup, after);
        container.insertAfter(insert, after);
    };
    
    public int getNumberOfLayers () { 
      return m_Layers.size();
    };
    
    /**
     * LinkedList.get throws IndexOutOfBoundsException for any index outside 0 to
     * getNumberOfLayers()-1.
     */
    public Layer getLayer (int i) { return m_Layers.get(i); };

};
