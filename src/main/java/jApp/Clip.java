/*
 * Carries one object per DataFlavor for a clipboard or drag-and-drop transfer, reporting its
 * flavors in the order first added. addClip stores or replaces the object for a flavor, and
 * getTransferData looks it up.
 */
package jApp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;

public class Clip implements Transferable
{
    private LinkedHashMap<DataFlavor, Object> m_Clips = new LinkedHashMap<DataFlavor, Object>();

    public Clip()
    {
    }

    public Clip(DataFlavor flavor, Object clip)
    {
        addClip(flavor, clip);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        for (DataFlavor f : m_Clips.keySet())
        {
            if (f.equals(flavor))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor[] flavors = new DataFlavor[m_Clips.size()];
        int i = 0;
        for (DataFlavor f : m_Clips.keySet())
        {
            flavors[i++] = f;
        }
        return flavors;
    }

    @Override
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException
    {
        // A flavor that was never added, or was added with a null object, throws
        // UnsupportedFlavorException.
        Object clip = m_Clips.get(flavor);
        if (clip == null)
        {
            throw new UnsupportedFlavorException(flavor);
        }
        return clip;
    }

    public void addClip(DataFlavor flavor, Object clip)
    {
        // Adding an existing flavor again replaces its object but keeps its original place in the
        // order.
        m_Clips.put(flavor, clip);
    }
}
