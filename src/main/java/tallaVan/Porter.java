package tallaVan;

import jApp.ProgressDialog;
import jApp.Unit;

import tallaVan.elements.CoordinateSystem;

import java.util.Iterator;

public class Porter
{
	protected DraftDocument document;

	/**
		Porter status dialog box.
	*/
	protected ProgressDialog progress;

	/**
		The design coordinate system.
	*/
	protected CoordinateSystem ucs;

	/**
		The designated output unit.
	*/
	protected Unit unit;

	/**
		Trans.
		from engineering units (m) to file units (e.g. mm).
	*/
	protected double scale;

	/**
		Construct porter with source document.
	*/

	public Porter( DraftDocument _document )
	{
		// The document must be non-null and have a coordinate system; the unit and scale are
		// captured once here and do not follow later changes to it.
		document = _document;
		ucs = document.getCoordinateSystem();
		unit = ucs.getWorldUnit();
		scale = ucs.getScale();
	}

	/**
		Count the number of shapes in the drawing.
	*/

	public int countShapes()
	{
		int shapes = 0;
		// Counts every shape in the shape space, visible or not, by walking the whole list.
		Iterator i = document.m_ShapeSpace.listIterator();
		while( i.hasNext() )
		{
			i.next(); shapes++;
		}
		return shapes;
	}
}
