package tallaVan;

import static org.junit.Assert.assertEquals;
import static tallaVan.Drafting.*;

import jApp.Point2d;

import org.junit.Test;

import tallaVan.elements.LineShape;

/**
 * The program's first jobs, run as a user runs them: draw, undo and redo, save and open, DXF.
 */
public class JobsTest
{
	@Test
	public void lineToolDrawsALineBetweenTwoClicks() throws Exception
	{
		DraftDocument d = newDocument();
		use(d, d.m_RuleSolver.m_LineAction);
		click(d, 0, 0);
		hover(d, 50, 50);
		click(d, 100, 0);
		assertEquals(1, shapes(d).size());
		LineShape line = (LineShape) shapes(d).getFirst();
		assertEquals(new Point2d(0, 0), line.getPoint(0));
		assertEquals(new Point2d(100, 0), line.getPoint(1));
	}
}
