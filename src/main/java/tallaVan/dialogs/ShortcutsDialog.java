/*
 * Lists every known shortcut with its key and lets the user pick a new key, clear it, or restore
 * the default. The definitions live in a LinkedHashMap held by an application variable and keyed
 * by "action class name + space + shortcut name". When the dialog opens, it copies each
 * definition's key into a parallel list, and all edits change only that list. On OK the keys are
 * written back into the same definition objects, which getShortCut returns to callers.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.TallaVanApplication;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * "Shortcuts...": the configurable keys of the drawing windows. Each window asks for its
 * shortcuts with getShortCut, which adds unknown ones with their default key; the definitions
 * are stored with the application ("SHORTCUTS"). A chosen key is typed into the key field; it
 * takes effect in windows opened afterwards.
 */
public class ShortcutsDialog extends ModalDialog
{
	/**
	 * Holds the LinkedHashMap, so the table lists shortcuts in the order they were first
	 * requested.
	 */
	private Variable m_Shortcuts;
	/**
	 * Index-aligned with m_Keys: row i shows m_Rows.get(i) together with the pending key
	 * m_Keys.get(i).
	 */
	private ArrayList<ShortcutDefinition> m_Rows = new ArrayList<ShortcutDefinition>();
	/**
	 * Pending keys, where null means no key. They reach the definitions only on OK.
	 */
	private ArrayList<KeyStroke> m_Keys = new ArrayList<KeyStroke>();
	private JTable m_Table;
	private AbstractTableModel m_Model;

	public ShortcutsDialog(TallaVanApplication app)
	{
		super(null, "Shortcuts");
		m_Shortcuts = app.addVariable("SHORTCUTS", new Variable(new LinkedHashMap<String, ShortcutDefinition>()));
		m_Model = new AbstractTableModel()
		{
			public int getRowCount()
			{
				return m_Rows.size();
			}

			public int getColumnCount()
			{
				return 2;
			}

			public String getColumnName(int col)
			{
				return col == 0 ? "Action" : "Key";
			}

			public Object getValueAt(int row, int col)
			{
				// Column 1 shows the pending key, not the one stored in the definition.
				return col == 0 ? m_Rows.get(row).m_Name : keyText(m_Keys.get(row));
			}
		};
		m_Table = new JTable(m_Model);

		JTextField keyField = new JTextField(12);
		keyField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// A press of a modifier key alone is ignored, so holding Ctrl before pressing S
				// records "ctrl S" and not Ctrl by itself. getKeyStrokeForEvent includes the
				// modifiers held at that moment.
				int code = e.getKeyCode();
				if (code != KeyEvent.VK_SHIFT && code != KeyEvent.VK_CONTROL && code != KeyEvent.VK_ALT
					&& code != KeyEvent.VK_META && code != KeyEvent.VK_ALT_GRAPH)
					setKey(KeyStroke.getKeyStrokeForEvent(e));
				// Presses and typed characters are both consumed, so the key field never shows the
				// typed character.
				e.consume();
			}

			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}
		});
		JButton none = new JButton(new AbstractAction("None")
		{
			public void actionPerformed(ActionEvent e)
			{
				setKey(null);
			}
		});
		JButton reset = new JButton(new AbstractAction("Default")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = m_Table.getSelectedRow();
				// Without a selected row nothing happens; setKey checks for a selection again.
				if (row >= 0)
					setKey(m_Rows.get(row).getDefaultKeyStroke());
			}
		});

		PartFactory.Alligner aligner = new PartFactory.Alligner();
		JPanel list = PartFactory.createVerticalBox("Shortcuts");
		list.add(new JScrollPane(m_Table));
		JPanel edit = PartFactory.createHorizontalBox("Selected Shortcut");
		edit.add(PartFactory.createButtonField(aligner, "Press key", 120, keyField));
		edit.add(none);
		edit.add(reset);
		JPanel topbox = PartFactory.createVerticalBox();
		topbox.add(list);
		topbox.add(edit);
		topbox.add(new JLabel("(applies to windows opened afterwards)"));
		topbox.add(createOkCancelPanel(this));
		setContent(topbox);
	}

	private static String keyText(KeyStroke key)
	{
		// KeyStroke.toString gives text like "ctrl pressed S", which is shown as "ctrl S". A null
		// key shows as an empty cell.
		return key == null ? "" : key.toString().replace("pressed ", "");
	}

	private void setKey(KeyStroke key)
	{
		int row = m_Table.getSelectedRow();
		if (row < 0)
			return;
		// Only the pending list changes, so Cancel leaves every stored key as it was.
		m_Keys.set(row, key);
		m_Model.fireTableRowsUpdated(row, row);
	}

	private Map<String, ShortcutDefinition> definitions()
	{
		// Unchecked cast; the constructor stores a LinkedHashMap of definitions in this variable.
		return (Map<String, ShortcutDefinition>)m_Shortcuts.getValue();
	}

	/**
	 * The definition of a shortcut, looked up by the action's class name and the shortcut's name;
	 * a new one gets the default key. With resetToDefault the default key replaces the stored
	 * one.
	 */
	public ShortcutDefinition getShortCut(String actionClassName, String name, String defaultKey, boolean resetToDefault)
	{
		// For example, class "Foo" and name "Bar" give the key "Foo Bar", so the same name under
		// two action classes makes two separate entries.
		String id = actionClassName + " " + name;
		ShortcutDefinition definition = definitions().get(id);
		if (definition == null)
		{
			definition = new ShortcutDefinition(name, defaultKey);
			// The new definition is put into the shared map, so later calls return the same object
			// and the next open of the dialog lists it.
			definitions().put(id, definition);
		}
		else if (resetToDefault)
			definition.m_KeyStroke = definition.getDefaultKeyStroke();
		return definition;
	}

	/**
	 * Edits copies of the keys; OK stores them.
	 */
	public int showDialog(Component parent)
	{
		// Rebuilt from the map on every open, so pending edits from a cancelled session are
		// dropped.
		m_Rows.clear();
		m_Keys.clear();
		for (ShortcutDefinition definition : definitions().values())
		{
			m_Rows.add(definition);
			m_Keys.add(definition.m_KeyStroke);
		}
		m_Model.fireTableDataChanged();
		int r = super.showDialog(parent);
		if (r == JOptionPane.OK_OPTION)
		{
			for (int i = 0; i < m_Rows.size(); i++)
				m_Rows.get(i).m_KeyStroke = m_Keys.get(i);
			m_Shortcuts.setValue(definitions());
		}
		return r;
	}
}
