/*
 * Wires AWT drag-and-drop to Swing components and leaves the data handling to subclasses through
 * createTransferable, canImport and importData. For each component, an inner DataSourceHandler
 * holds a DragSource, a DropTarget, their listeners and a gesture recognizer, and it is found
 * again through a client property. startDrag(MouseEvent) looks up that handler, builds a gesture
 * event from the mouse event and starts the drag with the subclass's Transferable. On the drop
 * side, dragEnter accepts only flavors and actions the component supports, and drop passes the
 * data to importData. A finished move drag calls the removeDataFromSource hook on the source.
 */
package jApp;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JComponent;

/**
 * DataTransferHandler
 */
public abstract class DataTransferHandler {
  /**
   * Client-property key under which a component's DataSourceHandler is kept;
   * getDataTransferHandler and startDrag read it and removeDataSource clears it.
   */
  private static final String PROPERTY_KEY = "jApp.DataTransferHandler.PROPERTY_KEY";

  private class DataSourceHandler {
    private DragSource m_Source;
    private DragSourceListener m_DragSourceListener;
    private DropTarget m_Target;
    private DropTargetListener m_DropTargetListener;
    private JComponent m_Component;
    private DragGestureListener m_GestureLister;
    private DragGestureRecognizer m_DragGestureRecognizer;
    /**
     * Bit mask of DnDConstants actions that dragEnter tests against the offered drop action.
     */
    private int m_SupportedActions;
    private DataTransferHandler m_DataTransferHandler;
    
		public DataSourceHandler(DataTransferHandler dth,JComponent component, int actions) {
    	m_DataTransferHandler = dth;
    	m_Component = component;
    	m_SupportedActions = actions;
      m_DragSourceListener = new DragSourceListener() {
        public void dragOver(DragSourceDragEvent dsde) {}
			  public void dropActionChanged(DragSourceDragEvent dsde) {}
			  public void dragExit(DragSourceEvent dse) {}
        public void dragEnter(DragSourceDragEvent dsde) {
          DragSourceContext context = dsde.getDragSourceContext();
          // The cursor is chosen by a bit test: ACTION_COPY_OR_MOVE (3) & ACTION_COPY (1) is
          // nonzero and shows the copy cursor, while ACTION_MOVE alone (2) gives 0 and shows the
          // no-drop cursor.
          if((dsde.getDropAction() & DnDConstants.ACTION_COPY) != 0) {
						context.setCursor(DragSource.DefaultCopyDrop);
          } else {
						context.setCursor(DragSource.DefaultCopyNoDrop);
          }
        }
        public void dragDropEnd(DragSourceDropEvent dsde){
					// Only a drop that ended as exactly a move asks the subclass to remove the
					// data; a copy or a failed drop leaves the source unchanged.
					if(DnDConstants.ACTION_MOVE == dsde.getDropAction()) {
  	        removeDataFromSource(DataSourceHandler.this.m_Component,dsde);
					}
        }
      };
      m_DropTargetListener = new DropTargetListener() {
      	public void dragEnter(DropTargetDragEvent dtde) {
        	DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        	int action           = dtde.getDropAction();
					canImport(m_Component,flavors);
          // allow the drop
          if((canImport(DataSourceHandler.this.m_Component,flavors)) && ((DataSourceHandler.this.m_SupportedActions & action) != 0)) {
          	dtde.acceptDrag(action);
          } else {
            dtde.rejectDrag();
          }
        }
        public void dragOver(DropTargetDragEvent dtde) {}
        public void dropActionChanged(DropTargetDragEvent dtde) {}
        public void dragExit(DropTargetEvent dte) {}
        public void drop(DropTargetDropEvent dtde) {
					// Ok, get the dropped object and try to figure out how to handle it. 
          dtde.acceptDrop(dtde.getDropAction());
          boolean ok = false;
          try {
						// If importData throws either checked exception, ok stays false and the
						// drop is reported as failed.
						ok = importData(dtde.getTransferable(),DataSourceHandler.this.m_Component,dtde.getLocation());
          } catch(IOException e) {
          } catch(UnsupportedFlavorException e) {
          }
          dtde.getDropTargetContext().dropComplete(ok);
        }
      };
      DragGestureListener m_GestureLister = new DragGestureListener() {
        public void dragGestureRecognized(DragGestureEvent dge) { }
      };
      // Create Source, Target, FlavorMap
      m_Source = new DragSource() {
      	public FlavorMap getFlavorMap() {
        	return super.getFlavorMap();
        }
      };
      // Creating the DropTarget registers the component as a target for move and copy; the finer
      // check against m_SupportedActions happens in dragEnter.
      m_Target = new DropTarget(component, DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY, m_DropTargetListener) {
      	public FlavorMap getFlavorMap() {
        	return super.getFlavorMap();
        }
      };
      // The recognizer is kept so that startDrag can build a DragGestureEvent from it.
      m_DragGestureRecognizer = m_Source.createDefaultDragGestureRecognizer(m_Component,DnDConstants.ACTION_COPY_OR_MOVE, m_GestureLister);
    }
  }

  public void addDataSource(JComponent component) {
  }

  /**
   * After this, getDataTransferHandler returns null for the component.
   */
  public void removeDataSource(JComponent component) {
		component.putClientProperty(PROPERTY_KEY, null);
  }

  /**
   * @param component
   * @return DataTransferHandler
   */
  public static DataTransferHandler getDataTransferHandler(JComponent component) {
    // Returns null when no handler has been stored on the component.
    DataSourceHandler dsh = (DataSourceHandler)component.getClientProperty(PROPERTY_KEY);
    return (dsh != null) ? dsh.m_DataTransferHandler : null;
  }

  /**
   * @param event
   */
  public void startDrag(MouseEvent event) {
    // The mouse event's source must be a JComponent, or the cast throws ClassCastException.
    final JComponent component = (JComponent)event.getSource();
    final DataSourceHandler handler = (DataSourceHandler)component.getClientProperty(PROPERTY_KEY);
    // create an event
    final MouseEvent e = event;
    LinkedList<InputEvent> events = new  LinkedList<InputEvent>();
    events.add(e);
    
    // Builds a gesture event from this single mouse event, so the drag can start from the caller's
    // mouse handling; getTriggerEvent is overridden to return that same event.
    DragGestureEvent dge = new DragGestureEvent(handler.m_DragGestureRecognizer,DnDConstants.ACTION_COPY,e.getPoint(),events) {
      public InputEvent getTriggerEvent() {
      	return e;
      }
    };
    // The Transferable is created from the component and the mouse event before the drag begins.
    startDrag(handler.m_Source,dge,createTransferable(component,e),handler.m_DragSourceListener);
  }

  /**
   * @param map
   */
  protected void getFlavorMap(FlavorMap map) {
  	// noop
  }
  
	/**
	 * start the drag operation
	 * @param source
	 * @param event
	 * @param transferable
	 * @param listener
	 */
  protected void startDrag(DragSource source,DragGestureEvent event, Transferable transferable, DragSourceListener listener) {
    // A 1x1 ARGB image serves as the drag image at offset (0,0), and the drag starts with the
    // no-drop cursor until dragEnter changes it.
    Image image = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
    // Drag 
    source.startDrag(event,DragSource.DefaultCopyNoDrop,image,new Point(),transferable,listener);
  }

	/**
	 * remove data from source
	 * @param source the source component
	 * @param dsde the DragSourceDropEvent
	 */
  protected void removeDataFromSource(JComponent source, DragSourceDropEvent dsde) {
		// noop
  }

  /**
   * create the Transferable 
   * @param component
   * @param event
   * @return Transferable
   */
  protected abstract Transferable createTransferable(JComponent component, MouseEvent event);
  
  /**
   * @param component
   * @param flavors
   * @return boolean
   */
  protected abstract boolean canImport(JComponent component, DataFlavor[] flavors);
  
  /**
   * @param transferable
   * @param component
   * @param location
   * @return boolean
   * @throws UnsupportedFlavorException
   * @throws IOException
   */
  protected abstract boolean importData(Transferable transferable, JComponent component, Point location) throws UnsupportedFlavorException, IOException;
}
