package tallaVan;

import static org.junit.Assert.*;
import static tallaVan.Drafting.*;

import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import tallaVan.elements.DraftShape;

public class MachineryTest
{
	@Test
	public void probe() throws Exception
	{
		DraftDocument d = newDocument();
		System.out.println("UNIT " + d.getPreferredUnit() + " " + d.getPreferredAngleUnit() + " " + d.fromPrefUnits(1));
		use(d, d.m_RuleSolver.m_RefmarkdivnAction);
		System.out.println("NUMBEROF " + field(d, "Number Of").getText() + " en " + field(d, "Number Of").isEnabled() + " radius " + field(d, "Radius").isEnabled());
		click(d, 0, 0);
		click(d, 100, 0);
		for (DraftShape s : shapes(d)) System.out.println("SHAPE " + s + " " + java.util.Arrays.toString(s.getHandles()));
		DocumentView v = d.getWindows().getFirst().getViews().getFirst();
		System.out.println("VIEW " + v + " " + v.getSize() + " " + v.isShowing() + " " + v.getViewTransform());
	}

	static JTextField field(DraftDocument d, String title)
	{
		return find(d.getWindows().getFirst(), title + ":");
	}

	private static JTextField find(Container c, String label)
	{
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()) && i + 1 < cs.length && cs[i + 1] instanceof JTextField) return (JTextField) cs[i + 1];
			if (cs[i] instanceof Container)
			{
				JTextField f = find((Container) cs[i], label);
				if (f != null) return f;
			}
		}
		return null;
	}
}
