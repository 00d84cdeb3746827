package tallaVan;

import jApp.Document;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * a helper class listening for document changes.
 * Whenever such a change occurs, the document needs to be regenerated.
 */
class Updater implements DocumentListener
{
    /**
     * Document to regenerate; set once by the constructor and assumed non-null.
     */
    Document doc;


    /** @see DocumentListener */
    public void insertUpdate( DocumentEvent e)
    {
        // Every kind of text change triggers a full regeneration; the event details are ignored.
        forceupdate();
    }


    /** @see DocumentListener */
    public void removeUpdate( DocumentEvent e)
    {
        forceupdate();
    }


    /** @see DocumentListener */
    public void changedUpdate( DocumentEvent e)
    {
        forceupdate();
    }


    private void forceupdate()
    {
        doc.causeRegen();
    }


    Updater( Document doc)
    {
        this.doc = doc;
    }

}
