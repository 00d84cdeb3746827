package tallaVan;

import jApp.Variable;

import tallaVan.elements.LineStyle;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A pen's menu of line styles: it lists the styles of the lineStyles variable each time it opens,
 * and choosing one puts it into the target variable.
 */
public class LineStylePopupMenu extends JPopupMenu
{
	public LineStylePopupMenu(final Variable target, final Variable lineStyles)
	{
		addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// Rebuilt on every opening, so styles added or removed since the last opening
				// show. removeAll drops the old items first, so none appear twice.
				removeAll();
				// lineStyles must hold a List of LineStyle; any other element fails the cast when
				// the menu opens.
				for (Object o : (List)lineStyles.getValue())
				{
					// Final, so each item's action keeps its own style.
					final LineStyle style = (LineStyle)o;
					JMenuItem item = new JMenuItem(new AbstractAction(style.getName(), new Sample(style))
					{
						public void actionPerformed(ActionEvent ae)
						{
							target.setValue(style);
						}
					});
					add(item);
				}
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	/**
	 * A short line drawn with the style.
	 */
	private static class Sample implements Icon
	{
		private LineStyle m_Style;

		Sample(LineStyle style)
		{
			m_Style = style;
		}

		public int getIconWidth()
		{
			return 40;
		}

		public int getIconHeight()
		{
			return 12;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// A copy, so the style's stroke does not stay on the menu's graphics.
			Graphics2D g2 = (Graphics2D)g.create();
			m_Style.configureGraphicsLineStyle(g2);
			// Drawn across the middle of the 40 by 12 icon with 4 pixels to spare each side: from
			// x + 4 to x + 36 at y + 6.
			g2.draw(new Line2D.Double(x + 4, y + 6, x + 36, y + 6));
			g2.dispose();
		}
	}
}
