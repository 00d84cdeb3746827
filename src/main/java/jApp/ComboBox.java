package jApp;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ComboBox extends JComboBox implements ChangeListener
{
    private Variable m_SelectedVariable;
    private Variable m_ListVariable;
    private DefaultComboBoxModel m_Model;

    public ComboBox(Variable selected, Variable list)
    {
        m_SelectedVariable = selected;
        m_ListVariable = list;
        new Connector(this, m_SelectedVariable);
        new Connector(this, m_ListVariable);
        // Lets the popup show lists of up to 1000 items without scrolling.
        setMaximumRowCount(1000);
        // Since ComboBox requires setSelectedItem, route it through our
        // Variable too.
        m_Model = new DefaultComboBoxModel()
        {
            @Override
            public void setSelectedItem(Object x)
            {
                super.setSelectedItem(x);
                // Reference comparison only writes back when the value really changed. This stops
                // stateChanged and setSelectedItem from calling each other without end.
                if (m_SelectedVariable.getValue() != x)
                {
                    m_SelectedVariable.setValue(x);
                }
            }
        };
        setModel(m_Model);
    }

    public void stateChanged(ChangeEvent ce)
    {
        if (ce.getSource() == m_SelectedVariable && m_SelectedVariable.getValue() != m_Model.getSelectedItem())
        {
            m_Model.setSelectedItem(m_SelectedVariable.getValue());
        }

        if (ce.getSource() == m_ListVariable)
        {
            // The list Variable must hold a java.util.List. The model is rebuilt from it in order.
            List list = (List) m_ListVariable.getValue();
            Object selected = m_Model.getSelectedItem();
            boolean hasIt = false;
            m_Model.removeAllElements();
            for (Iterator i = list.iterator(); i.hasNext();)
            {
                Object item = i.next();
                // Identity, not equals, decides whether the old selection is still in the new
                // list.
                if (item == selected)
                {
                    hasIt = true;
                }
                // Inserted at the end rather than added, which would select the first item and
                // write it into the selected variable before the old selection is restored.
                m_Model.insertElementAt(item, m_Model.getSize());
            }

            // Keep the previous selection if it is still in the list, else select the first item
            if (hasIt)
            {
                m_Model.setSelectedItem(selected);
            }
            else if (m_Model.getSize() > 0)
            {
                m_Model.setSelectedItem(m_Model.getElementAt(0));
            }
        }
    }
}
