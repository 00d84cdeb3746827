/*
 * Walks a Swing styled document's element tree depth-first and prints the text of each leaf run to
 * standard output, then deletes the one character at offset 4. The constructor runs this walk
 * once.
 */
package tallaVan;

import jApp.Point2d;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class Debug {
	private StyledDocument document;
	private double width, height, baseLine;

	public Point2d getSize() {
		return new Point2d(width, height);
	}

	public Debug(StyledDocument d) {
		document = d;
		paint();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getBaseLine() {
		return baseLine;
	}

	public void paint() {
		paint(document.getDefaultRootElement());
		try {
			// Runs after the walk, so the printed runs show the text before this deletion; a
			// document shorter than five characters makes this throw, and only a stack trace is
			// printed.
			document.remove(4, 1);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private void paint(Element e) {
		if (e == null)
			return;
		// Branch elements hold no text of their own, so children are visited in order and runs
		// print in document order.
		if (!e.isLeaf()) {
			int count = e.getElementCount();
			for (int i = 0; i < count; i++)
				paint(e.getElement(i));
			return;
		}
		paintOneRun(e);
	}

	int start, end;
	
	private void paintOneRun(Element element) {
		String text = "";
		this.start = element.getStartOffset();
		end = element.getEndOffset();
		try {
			// The end offset is exclusive, so end minus start is the run length; on a bad offset
			// the run prints as an empty string.
			text = document.getText(start, end - start);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		AttributeSet attributes = element.getAttributes();
		StyleContext.getDefaultStyleContext().getFont(attributes);
		System.out.println("RUN: '" + text + "'");
	}
}
