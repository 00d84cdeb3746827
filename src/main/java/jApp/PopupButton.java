/*
 * A toggle button that runs one "active" action and offers other actions in a popup of small
 * buttons, which opens after the mouse is held for 300 ms or on the platform's popup trigger.
 * Actions arrive through add(). The first one becomes active, and picking any popup button makes
 * its action the active one. The button's enabled state follows the active action through the
 * shared listener pcl. Its icon is redrawn from the action's small icon with a triangle mark when
 * a popup exists and a dot mark when a dialog is attached with attachDialog(), which a
 * double-click opens.
 */
package jApp;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.border.Border;

public class PopupButton extends JToggleButton
{
    private JPopupMenu m_PopupMenu;
    /**
     * The action run when the button fires and whose enabled state, icon and stored tooltip the
     * button shows; null until the first add().
     */
    private Action m_ActiveAction;
    private JPanel m_Box;
    private int m_Items = 0;
    private ModalDialog m_Dialog;
    /**
     * True when the open popup came from the hold timer, so the next mouse release leaves it open
     * instead of hiding it.
     */
    private boolean m_TrigFromTimer = false;
    /**
     * Tooltip for each action given to add() with a non-null tooltip, looked up again when that
     * action becomes active.
     */
    private Hashtable m_Tooltips = new Hashtable(10);

    /**
     * Fires once per press: the listener stops the timer before opening the popup, so holding the
     * mouse longer does not reopen it, and a release within 300 ms stops it first.
     */
    final Timer m_Timer = new Timer(300, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                m_Timer.stop();
                showPopup(true);
            }
        });


    /**
     * Opens the popup at the button's right edge, half way down, and records which route opened
     * it.
     */
    private void showPopup(boolean fromTimer)
    {
        if(m_PopupMenu == null)
            return;

        m_TrigFromTimer = fromTimer;

        if(!m_PopupMenu.isVisible() && m_PopupMenu != null)
            m_PopupMenu.show(this, getSize().width, getSize().height / 2);
    }


    public PopupButton()
    {
        this((JPopupMenu)null);
        setRequestFocusEnabled(false);
        setFocusable(false);
    }

    public PopupButton(Icon icon)
    {
        this((JPopupMenu)null);
        setIcon(icon);
        setRequestFocusEnabled(false);
        setFocusable(false);
    }

    public PopupButton(JPopupMenu menu)
    {
        this(menu, 0);
        setFocusable(false);
        setRequestFocusEnabled(false);
    }


    /**
     * A positive column count lays the popup's buttons out in a grid with that many columns and as
     * many rows as needed; zero or less keeps the box's own layout.
     */
    public PopupButton(JPopupMenu menu, int columns)
    {
        setFocusable(false);
        setRequestFocusEnabled(false);

        m_Box = PartFactory.createHorizontalBox();

        if(columns > 0)
            m_Box.setLayout(new GridLayout(0, columns));

        // Starts disabled; once an action is set, isEnabled() reports that action's state instead.
        super.setEnabled(false);

        m_PopupMenu = menu;

        // Client properties that look-and-feels which support them read to draw a flat
        // toolbar-style button.
        putClientProperty("JButton.buttonType", "toolbar");

        putClientProperty("Quaqua.Button.style", "toolBarTab");

        setMargin(new Insets(0, 0, 0, 0));

        // Registered on whichever action is active, so that the action's "enabled" changes are
        // copied onto this button.
        pcl = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if(evt.getPropertyName().equals("enabled"))
                        setEnabled((Boolean)evt.getNewValue());
                }
            };

        addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(m_ActiveAction != null && m_ActiveAction.isEnabled())
                        m_ActiveAction.actionPerformed(e);
                }
            });


        addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    m_Timer.start();

                    if(e.isPopupTrigger())
                        showPopup(false);
                }

                // A release before the timer fires closes a popup opened by the popup trigger,
                // while one opened by the timer stays for the user to pick from.
                public void mouseReleased(MouseEvent e)
                {
                    m_Timer.stop();
                    if(e.isPopupTrigger())
                        showPopup(false);
                    else if(!m_TrigFromTimer && m_PopupMenu != null)
                        m_PopupMenu.setVisible(false);
                }
            });

    }

    private static ImageIcon tinyTriangle = PartFactory.loadIcon(PopupButton.class, "tinytria.gif");
    private static ImageIcon triDot = PartFactory.loadIcon(PopupButton.class, "tridot.gif");

    /**
     * Paints the action's small icon into a new image of the same size and overlays marks. For
     * example, with a 16×16 icon and a 5×3 triangle, the triangle goes at (11, 13) in the
     * bottom-right corner; the dot goes in the bottom-left corner.
     */
    private void configureIcon(Action action)
    {
        if(action == null)
            return;

        Icon icon = (Icon)action.getValue(Action.SMALL_ICON);


        int w = icon.getIconWidth();
        int h = icon.getIconHeight();

        BufferedImage ni = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);

        java.awt.Graphics g = ni.getGraphics();

        int x = Math.max((20 - icon.getIconWidth()) / 2, 0);
                 x = 0;
        icon.paintIcon(this, g, x, 0);

        if(m_PopupMenu != null)
            g.drawImage(tinyTriangle.getImage(), w - tinyTriangle.getIconWidth(), h - tinyTriangle.getIconHeight(), null);

        if(m_Dialog != null)
        {
            g.drawImage(triDot.getImage(), 0, h - triDot.getIconHeight(), null);
        }

        setIcon(new ImageIcon(ni));
    }

    private PropertyChangeListener pcl;


    /**
     * The icon is redrawn even when the action is already active, so calls made after a popup or
     * dialog is added refresh the marks.
     */
    private void configureFromAction(Action action)
    {
        configureIcon(action);

        if(action == m_ActiveAction)
            return;

        String tooltip = (String)m_Tooltips.get(action);

        if(tooltip != null)
            setToolTipText(tooltip);

        // The shared listener is moved from the old action to the new one, so only the active
        // action drives the enabled state.
        if(m_ActiveAction != null)
            m_ActiveAction.removePropertyChangeListener(pcl);

        m_ActiveAction = action;
        m_ActiveAction.addPropertyChangeListener(pcl);

        setEnabled(action.isEnabled());
    }

    /**
     * Sets the border of the button that runs the active action, this button.
     */
    public void setActionButtonBorder(Border border)
    {
        setBorder(border);
    }

    @Override
    public Action getAction()
    {
        return m_ActiveAction;
    }

    /**
     * A disabled button is forced unselected whatever value is passed.
     */
    @Override
    public void setSelected(boolean selected)
    {
        if(isEnabled())
            super.setSelected(selected);
        else
            super.setSelected(false);
    }


    public boolean isEnabled()
    {
        if(m_ActiveAction!= null)
            return m_ActiveAction.isEnabled();
        else
            return super.isEnabled();
    }


    /**
     * Every call adds one popup button for the action, and a repeated action gets another button
     * and replaces its stored tooltip. A popup is only needed once there is more than one choice,
     * so with a single action the box is never shown.
     */
    public void add(final Action action, final String tooltip)
    {
        m_Items ++;

        final JButton item = new ToolBarButton();

        if(tooltip != null)
            m_Tooltips.put(action, tooltip);

        if(m_ActiveAction == null)
            configureFromAction(action);

        // A menu given to the constructor gets the box as well.
        if(m_Items > 1 && m_Box.getParent() == null)
        {
            // With no menu from the constructor, one is created here; the box is added only once,
            // because its parent is then set.
            if(m_PopupMenu == null)
                m_PopupMenu = new JPopupMenu();
            m_PopupMenu.add(m_Box);
        }

        // Redraws the active icon now that a popup exists, so the triangle mark appears when the
        // second action arrives.
        if(m_Items == 2)
            configureIcon(m_ActiveAction);

        item.setAction(action);
        // Choosing a popup button makes its action active and closes the popup.
        item.addActionListener(new javax.swing.AbstractAction()
            {

                public void actionPerformed(ActionEvent e)
                {
                    configureFromAction(action);
                    m_PopupMenu.setVisible(false);
                }
            });

        item.setMargin(new Insets(2, 2, 2, 2));


        m_Box.add(item);

        if(tooltip != null)
            item.setToolTipText(tooltip);

    }

    /**
     * Redraws the active icon with the dot mark and makes a double-click open the dialog.
     */
    public void attachDialog(final ModalDialog dialog)
    {
        m_Dialog = dialog;

        configureIcon(m_ActiveAction);

        addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // The second press of a double-click stops the hold timer and closes any popup
                    // before the dialog opens.
                    if(e.getClickCount() >= 2 && dialog != null)
                    {
                        m_Timer.stop();

                        if(m_PopupMenu != null)
                            m_PopupMenu.setVisible(false);

                        dialog.showDialog();
                    }
                }

            });
    }
}
