package tallaVan.rules;

import jApp.Point2d;

import java.util.LinkedList;

import tallaVan.DraftDocument;
import tallaVan.elements.LineShape;

/**
	Joins lines: disassemble() collects the segments of each line, reassemble() chains segments
	whose ends meet exactly into polylines that replace the collected lines.
*/

public class LineAssembler
{
	private LinkedList<LineShape> m_Lines = new LinkedList<LineShape>();

	private LinkedList<Point2d[]> m_Segments = new LinkedList<Point2d[]>();

	/**
		Collects the segments of line; the line is removed by reassemble().
	*/

	public void disassemble(LineShape line)
	{
		m_Lines.add(line);
		int n = line.getPointCount();
		// A closed line has one more segment, from the last point back to the first, which % n
		// wraps to. Four closed points give 4 segments, four open ones give 3.
		int nc = line.isClosedPath() ? n : n - 1;
		for (int i = 0; i < nc; i++)
		{
			m_Segments.add(new Point2d[] { line.getPoint(i), line.getPoint((i + 1) % n) });
		}
	}

	/**
		Replaces the collected lines by polylines chained from their segments, in the first
		line's style and layer; a chain that returns to its start is closed. select makes the
		new polylines the selection.
	*/

	public void reassemble(DraftDocument document, boolean select)
	{
		// When nothing was collected, the document is left unchanged.
		if (m_Lines.isEmpty()) return;
		LineShape first = m_Lines.getFirst();
		LinkedList<LineShape> joined = new LinkedList<LineShape>();
		LineShape after = first;
		while (!m_Segments.isEmpty())
		{
			Point2d[] f = m_Segments.removeFirst();
			LineShape l = new LineShape(first.getLineStyle(), f[0], f[1]);
			// The chain grows until no segment meets either end. Each step removes a segment, so
			// the loop ends.
			while (extend(l))
			{
			}
			int n = l.getPointCount();
			// When the chain returns to its start, the duplicate end is dropped and the path is
			// closed. n > 2 leaves a zero-length two-point line alone.
			if (n > 2 && l.getPoint(0).equals(l.getPoint(n - 1)))
			{
				l.removePoint(n - 1);
				l.closePolyline();
			}
			// Each polyline follows the previous one, keeping chain order after the first line.
			document.insertAfter(l, after, first.getLayer());
			joined.add(l);
			after = l;
		}
		// The originals are removed only after all inserts, so first remains in place as the first
		// anchor.
		for (LineShape line : m_Lines)
		{
			document.remove(line);
		}
		if (select)
		{
			document.getSelection().clear();
			for (LineShape l : joined)
			{
				document.getSelection().add(l);
			}
			document.getSelection().fireSelectionChangedEvent();
		}
		// m_Segments is already empty here, so clearing m_Lines readies the assembler for reuse.
		m_Lines.clear();
	}

	/**
		Adds the far end of the first segment that meets an end of l; false when none does.
	*/

	private boolean extend(LineShape l)
	{
		Point2d p0 = l.getPoint(0);
		Point2d p1 = l.getPoint(l.getPointCount() - 1);
		// A closed chain stops growing.
		if (p0.equals(p1)) return false;
		for (Point2d[] s : m_Segments)
		{
			for (int e = 0; e < 2; e++)
			{
				// Exact equality: ends that differ by rounding stay apart. For each segment end,
				// l's end is tried before its start.
				if (p1.equals(s[e])) l.addPoint(s[1 - e]);
				else if (p0.equals(s[e])) l.insertPoint(0, s[1 - e]);
				else continue;
				// The return right after removal ends the iteration, so the iterator is never used
				// on the changed list.
				m_Segments.remove(s);
				return true;
			}
		}
		return false;
	}
}
