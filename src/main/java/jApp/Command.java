package jApp;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * The Command class is the object used to coordinate most
 * document edits, including mouse listening. All user interaction with a
 * document is processed by a command. Only one command is active at a time, so
 * those implementing commands managing mouse events can assume mouse presses
 * will be delivered in order: press, drag ..., release
 * 
 * 
 * @param <T>
 *            Type of document on which this command will operate
 */
@SuppressWarnings(
{ "serial" })
public class Command<T extends Document> extends AbstractAction
        implements MouseListener, MouseMotionListener, KeyListener
{
    private T m_Document;
    DocumentView m_LastView;

    public void suspend()
    {
    }

    // Restores this command's cursor on the last view used, if there is one.
    public void resume()
    {
        if (m_LastView != null)
        {
            setCursor(m_LastView);
        }
    }

    public Command(T document)
    {
        m_Document = document;
    }

    public Command(T document, String name, Icon icon)
    {
        super(name, icon);
        m_Document = document;
    }

    public Command(T document, Icon icon)
    {
        super(null, icon);
        m_Document = document;
    }

    public Command(T document, String name)
    {
        super(name);
        m_Document = document;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Makes this command the document's selected command.
        m_Document.selectCommand(this);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void updateFeedback()
    {
        m_Document.updateFeedback();
    }

    //
    // Set the cursor for this command on the view.
    //
    public void setCursor(DocumentView view)
    {
        view.setCursor(Cursor.getDefaultCursor());
    }

    // Timestamp advanced by paint; each paint adds the elapsed time, so t0 tracks the time of the
    // last paint.
    long t0 = System.currentTimeMillis();

    //
    // Paint contents over the paintings of view.
    //
    public void paint(Graphics2D g, DocumentView view)
    {
        long dt = System.currentTimeMillis() - t0;
        t0 += dt;
    }

    //
    // End this command the usual way -- want a new one.
    //
    public void endThis()
    {
        // Asks the document to end the current command, so the document decides what command comes
        // next.
        m_Document.endCommand();
    }

    //
    // End this command all-weather style. It will never ever be needed
    // again.
    //
    public void terminate()
    {

    }

    public T getDocument()
    {
        return m_Document;
    }

    public void init()
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void execute(UndoableTask task)
    {
        m_Document.execute(task);
    }

    protected void addItemsToRightClick(Document document,
            JPopupMenu popupMenu)
    {
    }

    public DocumentView getView()
    {
        return m_LastView;
    }
}
