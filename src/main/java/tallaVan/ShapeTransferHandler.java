package tallaVan;

import jApp.DataTransferHandler;
import jApp.Transform2d;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import tallaVan.elements.DraftShape;
import tallaVan.elements.ShapeGroup;

/**
	Copy, cut, paste and drag and drop of shapes. What is transferred is a list of detached
	copies of the selected shapes; pasting inserts fresh copies of them into the active group
	and selects them.
*/

public class ShapeTransferHandler extends DataTransferHandler
{
	/** Shapes, only within this program. */
	public static final DataFlavor SHAPES_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.LinkedList", "Shapes");

	private DraftDocument m_Document;

	public ShapeTransferHandler(DraftDocument document)
	{
		m_Document = document;
	}

	/** The selected shapes, each copy transformed by t unless t is null. */
	public Transferable createTransferable(Transform2d t)
	{
		// Copied now, so later edits to the selected shapes do not change what was copied.
		final LinkedList<DraftShape> shapes = copy(m_Document.getSelection(), t);
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {SHAPES_FLAVOR};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return SHAPES_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				// The same list is returned on every request. importData copies it again, so
				// pasting twice inserts separate shapes.
				return shapes;
			}
		};
	}

	/**
		Inserts copies of the transferred shapes, transformed by t unless t is null, each on the
		layer of the same name (groups have none), and makes them the selection.
		@return false if there was nothing to paste
	*/
	public boolean importData(Transferable transferable, Transform2d t, Point location)
	{
		// For null or other data nothing is pasted and the selection is left as it was.
		if (transferable == null || !transferable.isDataFlavorSupported(SHAPES_FLAVOR)) return false;
		List<DraftShape> shapes;
		try
		{
			shapes = (List<DraftShape>)transferable.getTransferData(SHAPES_FLAVOR);
		}
		catch (Exception e)
		{
			// Fails before the selection is cleared, so the selection stays as it was.
			m_Document.reportException(e);
			return false;
		}
		ShapeSelection selection = m_Document.getSelection();
		// The pasted shapes replace the previous selection.
		selection.clear();
		// Fresh copies on every paste, so the transferred list stays unchanged for the next one.
		for (DraftShape shape : copy(shapes, t))
		{
			// Groups are inserted with no layer; any other shape goes on the layer with its stored
			// layer name.
			m_Document.insertNewShape(shape instanceof ShapeGroup ? null : m_Document.getShapeSpace().getLayer(shape.getLayer()), shape, false, false);
			selection.add(shape);
		}
		// One event for the whole paste rather than one per shape.
		selection.fireSelectionChangedEvent();
		m_Document.causeRegen();
		return true;
	}

	private static LinkedList<DraftShape> copy(Iterable<DraftShape> shapes, Transform2d t)
	{
		LinkedList<DraftShape> list = new LinkedList<DraftShape>();
		for (DraftShape shape : shapes)
		{
			DraftShape c = (DraftShape)shape.clone();
			if (t != null) c.transform(t, false);
			list.add(c);
		}
		return list;
	}

	public Transferable createTransferable(JComponent component, MouseEvent event)
	{
		return createTransferable((Transform2d)null);
	}

	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		for (DataFlavor flavor : flavors)
		{
			// Accepts as soon as any offered flavor is the shapes flavor.
			if (SHAPES_FLAVOR.equals(flavor)) return true;
		}
		return false;
	}

	/** Menu paste and drop: the shapes come back where they were copied. */
	public boolean importData(Transferable transferable, JComponent component, Point location)
	{
		// The cast picks this overload; a bare null would be ambiguous with the overload that
		// takes a JComponent.
		boolean done = importData(transferable, (Transform2d)null, location);
		// Only a paste that inserted something marks the document changed.
		if (done) m_Document.markDirty("Paste");
		return done;
	}
}
