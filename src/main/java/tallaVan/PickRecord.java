/*
 * Holds one pick result as public fields: the layer, the shape hit, a segment index and the point,
 * all set by the constructor and freely changeable afterwards.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.elements.DraftShape;
import tallaVan.elements.Layer;

public class PickRecord {

    //--------------------------------------------------------------------------
    // variables
    
    public DraftShape pickedShape;
    public int        pickSegment;
    public Point2d    pickPoint;
    
    public Layer      pickLayer;
    
    //--------------------------------------------------------------------------
    // constructors

    public PickRecord(Layer lyr, DraftShape shp, int seg, Point2d pnt) {
        pickLayer = lyr;
        pickedShape = shp;
        pickPoint = pnt;
        pickSegment = seg;
    }

}
