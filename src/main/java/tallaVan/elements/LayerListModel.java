/*
 * Shows the layers of a ShapeSpace in a Swing list by reading the ShapeSpace's layer list on each
 * call, so each row is that layer's name. Reorder, rename and remove change that list directly,
 * then fire the matching list event so views repaint.
 */
package tallaVan.elements;

import javax.swing.DefaultListModel;

/**
 * An implementation of ListModel to display Layers
 */
public class LayerListModel extends DefaultListModel
{
        public LayerListModel(ShapeSpace ss) {
                m_ShapeSpace = ss;
        }
        /**
         * Announces only the last row, so call it after a layer has been appended to the
         * ShapeSpace list.
         */
        public void fireInsertLayer() 
        {
                super.fireIntervalAdded(this,getSize()-1,getSize()-1);
        }
        public void fireAllChanged() {
                super.fireContentsChanged(this, 0 ,getSize()-1);
        }

        public int getSize() {
                return m_ShapeSpace.getLayers().size();
        }

        public Object getElementAt(int index) {
                return m_ShapeSpace.getLayers().get(index).getName();
        }

        public void setElementAt(Object x,int index) {
                m_ShapeSpace.getLayers().get(index).setName((String)x);
        }

        public void moveLayer(int src,int dst)
        {
                // Removing src first shifts later layers down by one, so a target past src is
                // reduced by one: moving 1 to 4 among five layers reinserts at 3.
                m_ShapeSpace.getLayers().add(dst-(dst>src?1:0),m_ShapeSpace.getLayers().remove(src));
                super.fireContentsChanged(this,src,dst);
        }

        public void swapLayers(int i, int j) 
        {
                Layer t = m_ShapeSpace.getLayers().get(i);
                m_ShapeSpace.getLayers().set(i,m_ShapeSpace.getLayers().get(j));
                m_ShapeSpace.getLayers().set(j,t);
                fireContentsChanged(this,i,i);
                fireContentsChanged(this,j,j);
        }

        public void changeLayer(Layer l) 
        {
                int i = m_ShapeSpace.getLayers().indexOf(l);
                fireContentsChanged(this,i,i);
        }

        public void removeLayer(Layer l) 
        {
                // The index is read before removal because the event must name the row the layer
                // occupied.
                int i = m_ShapeSpace.getLayers().indexOf(l);
                m_ShapeSpace.getLayers().remove(l);
                fireIntervalRemoved(this,i,i);
        }

        public void renameLayer(int row, String name) {
                Layer layer = m_ShapeSpace.getLayers().get(row);
                layer.setName(name);
                changeLayer(layer);
        }

        private ShapeSpace m_ShapeSpace;
}
