/*
 * Counts the drawing's contents each time the dialog opens and shows them as fixed-width text. It
 * walks every shape reachable from the root group, tallying each by its class's simple name and
 * tracking the deepest nesting. It then adds the total, the nesting depth, the layer count and the
 * number of line styles. A TreeMap keeps the kinds in alphabetical order.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.DeepIterator;
import tallaVan.DraftDocument;
import tallaVan.elements.DraftShape;
import tallaVan.elements.ShapeSpace;

import java.awt.Font;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * "Statistics...": counts the drawing's shapes by kind, including those inside groups, and its
 * groups, layers and line styles. The counts are taken anew each time the dialog opens.
 */
public class StatisticsDialog extends ModalDialog
{
	private DraftDocument m_Document;
	private JTextArea m_Text = new JTextArea(16, 40);

	public StatisticsDialog(DraftDocument document)
	{
		super(document, "Statistics");
		m_Document = document;
		m_Text.setEditable(false);
		// A monospaced font keeps the padded columns built in showDialog lined up.
		m_Text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JPanel topbox = PartFactory.createVerticalBox("Drawing");
		topbox.add(new JScrollPane(m_Text));
		topbox.add(createOkPanel(this));
		setContent(topbox);
	}

	public int showDialog()
	{
		ShapeSpace space = m_Document.getShapeSpace();
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
		int total = 0;
		int depth = 0;
		// The deepest nesting is the largest getDepth the iterator reports for any shape; with no
		// shapes it stays 0.
		for (DeepIterator i = new DeepIterator(space.getRootGroup(), space.getActiveGroup()); i.hasNext();)
		{
			DraftShape shape = i.next();
			// The simple class name serves as the kind, so two classes with the same simple name
			// share one count.
			String kind = shape.getClass().getSimpleName();
			Integer n = counts.get(kind);
			// The first shape of a kind stores 1; each later one adds 1 to the stored count.
			counts.put(kind, n == null ? 1 : n + 1);
			depth = Math.max(depth, i.getDepth());
			total++;
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			text.append(String.format("%-24s %8d%n", e.getKey(), e.getValue()));
		text.append(String.format("%-24s %8d%n%n", "Shapes in all", total));
		text.append(String.format("%-24s %8d%n", "Deepest group nesting", depth));
		text.append(String.format("%-24s %8d%n", "Layers", space.getNumberOfLayers()));
		text.append(String.format("%-24s %8d%n", "Line styles", space.getLineStyles().size()));
		m_Text.setText(text.toString());
		return super.showDialog();
	}
}
