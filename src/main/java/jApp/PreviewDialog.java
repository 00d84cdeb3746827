/*
 * A modal print-preview dialog that draws one page at a time, scaled to fit, using the paper size,
 * printable area and orientation from a print request or the service defaults. showPreview() must
 * be the entry point: it fills the geometry fields and the printer that both PreviewPanel.paint()
 * and getPageFormat() read. It then counts the pages and shows the dialog. Prev and Next move the
 * page through pageChanged(), which clamps the number and repaints. Print and Cancel record the
 * result that showPreview() returns.
 */
package jApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PreviewDialog extends ModalDialog
{
    private DocumentPrinter m_Printer;

    private Action m_PrevAction;
    private Action m_NextAction;
    private Action m_CancelAction;
    private Action m_PrintAction;

    private JTextField m_PageNoField;

    /**
     * Set by close(): true for Print, false for Cancel.
     */
    private boolean m_ReturnValue;
    /**
     * Zero-based current page; m_MaxPage is the last valid index, one less than the page count.
     */
    private int m_PageNo = 0;
    private int m_MaxPage = 0;

    private JPanel m_Preview;

    /**
     * Page geometry in the units given by Unit.MM.convertFrom, already rotated for the
     * orientation; filled by getPrintAttributes().
     */
    private double m_PrintableX;
    private double m_PrintableY;
    private double m_PrintableWidth;
    private double m_PrintableHeight;
    private double m_PaperWidth;
    private double m_PaperHeight;

    /**
     * Placement of the paper inside the panel, recomputed on every paint.
     */
    private double m_PreviewX;
    private double m_PreviewY;
    private double m_PreviewWidth;
    private double m_PreviewHeight;

    /**
     * Prints the geometry fields converted back to millimetres with Unit.MM.convertTo.
     */
    private void printValues()
    {
        double s = Unit.MM.convertTo(1.0);

        System.out.println("m_PrintableX " + m_PrintableX * s);
        System.out.println("m_PrintableY " + m_PrintableY * s);
        System.out.println("m_PrintableWidth " + m_PrintableWidth * s);
        System.out.println("m_PrintableHeight " + m_PrintableHeight * s);

        System.out.println("m_PaperWidth " + m_PaperWidth * s);
        System.out.println("m_PaperHeight " + m_PaperHeight * s);

        System.out.println("m_PreviewX " + m_PreviewX * s);
        System.out.println("m_PreviewY " + m_PreviewY * s);

        System.out.println("m_PreviewY " + m_PreviewY * s);

        System.out.println("m_PreviewWidth " + m_PreviewWidth * s);
        System.out.println("m_PreviewHeight " + m_PreviewHeight * s);
    }


    /**
     * Draws a grey backdrop, a shadowed white sheet scaled to fit, the printable area's outline,
     * and then the current page clipped to that area.
     */
    private class PreviewPanel extends JPanel
    {

        public PreviewPanel()
        {
            setPreferredSize(new Dimension(500, 500));
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);


            try
            {
                Graphics2D g2 = (Graphics2D)g;
                setRenderingHints(g2);

                AffineTransform saved = g2.getTransform();

                g.setColor(Color.GRAY);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Leaves a 20-pixel margin on each side of the panel.
                m_PreviewWidth = getWidth() - 40;
                m_PreviewHeight = getHeight() - 40;



                // One uniform scale keeps the paper's proportions. For example, in a 500×500 panel
                // with paper 210×297, the scale is min(460/210, 460/297) ≈ 1.549, giving a sheet
                // about 325×460.
                double scale = Math.min(m_PreviewWidth / m_PaperWidth, m_PreviewHeight / m_PaperHeight);

                // Centres the scaled sheet; with the numbers above, X ≈ (500 − 325.3)/2 ≈ 87.4 and
                // Y = 20.
                m_PreviewX = (getWidth() - m_PaperWidth * scale) / 2;
                m_PreviewY = (getHeight() - m_PaperHeight * scale) / 2;


                AffineTransform tf = g2.getTransform();
                tf.translate(m_PreviewX, m_PreviewY);
                tf.scale(scale, scale);

                g2.setTransform(tf);

                g2.setColor(Color.BLACK);
                // The black rectangle, offset by 4 paper units, is painted before the white sheet
                // and shows as a drop shadow.
                g2.fill(new Rectangle2D.Double(4, 4, m_PaperWidth, m_PaperHeight));
                g2.setColor(Color.WHITE);
                g2.fill(new Rectangle2D.Double(0, 0, m_PaperWidth, m_PaperHeight));
                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight));

                g2.setClip(new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight));

                // The printer draws in paper coordinates, because the transform above maps them
                // onto the scaled sheet.
                m_Printer.print(g, getPageFormat(), m_PageNo);

                g2.setTransform(saved);
            }
            catch(java.awt.print.PrinterException e)
            {
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds a portrait PageFormat from the current geometry, matching what the preview draws and
     * what the page count was based on.
     */
    private PageFormat getPageFormat()
    {

        Paper ppr = new Paper();

        ppr.setSize(m_PaperWidth, m_PaperHeight);
        ppr.setImageableArea(m_PrintableX,  m_PrintableY, m_PrintableWidth, m_PrintableHeight);

        PageFormat pf = new PageFormat();
        pf.setPaper(ppr);

        return pf;
    }







    /**
     * The upper clamp runs first, so a negative m_MaxPage still leaves the page at 0.
     */
    private void pageChanged()
    {
        if(m_PageNo > m_MaxPage)
            m_PageNo = m_MaxPage;

        if(m_PageNo < 0)
            m_PageNo = 0;

        // Next stays enabled when the page count is negative; otherwise it is disabled on the last
        // page.
        m_NextAction.setEnabled(m_MaxPage < 0 || m_PageNo < m_MaxPage);
        m_PrevAction.setEnabled(m_PageNo > 0);

        m_Preview.repaint();

        // Shows the page one-based, e.g. index 2 of m_MaxPage 2 reads "3 of 3".
        m_PageNoField.setText(""  + (m_PageNo + 1) + " of " + (m_MaxPage + 1));
    }



    /**
     * Lays out the button row with the read-only page field above the bevelled preview panel.
     */
    public PreviewDialog(Document doc)
    {
        super(doc, "Print Preview");

        m_PrevAction = new AbstractAction("Prev")
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_PageNo--;
                    pageChanged();
                }
            };

        m_NextAction = new AbstractAction("Next")
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_PageNo++;
                    pageChanged();
                }
            };

        m_CancelAction = new AbstractAction("Cancel")
            {
                public void actionPerformed(ActionEvent e)
                {
                    close(false);
                }
            };

        m_PrintAction = new AbstractAction("Print")
            {
                public void actionPerformed(ActionEvent e)
                {
                    close(true);
                }
            };


        JPanel all = PartFactory.createVerticalBox();

        m_Preview = new PreviewPanel();

        JPanel pvwb = PartFactory.createVerticalBox();
        pvwb.setBorder(BorderFactory.createLoweredBevelBorder());

        pvwb.add(m_Preview);

        JPanel btns = PartFactory.createHorizontalBox();

        JButton prev = new JButton(m_PrevAction);
        JButton next = new JButton(m_NextAction);
        JButton print = new JButton(m_PrintAction);
        JButton cancel = new JButton(m_CancelAction);

        m_PageNoField = new JTextField(8);
        m_PageNoField.setEditable(false);

        btns.add(prev);
        btns.add(Box.createHorizontalStrut(4));
        btns.add(m_PageNoField);
        btns.add(Box.createHorizontalStrut(4));
        btns.add(next);
        btns.add(Box.createHorizontalStrut(16));
        btns.add(cancel);
        btns.add(Box.createHorizontalStrut(16));
        btns.add(print);

        all.add(Box.createVerticalStrut(4));
        all.add(btns);
        all.add(Box.createVerticalStrut(4));
        all.add(pvwb);

        btns.setAlignmentX(0.5f);
        pvwb.setAlignmentX(0.5f);

        setContent(all);

        // Caps the row at its preferred size after the content is set, so the vertical box does
        // not stretch the buttons.
        btns.setMaximumSize(btns.getPreferredSize());
    }

    protected void setRenderingHints(Graphics2D g2)
    {
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }



    private void close(boolean retval)
    {
        m_ReturnValue = retval;
        closeDialog();
    }


    /**
     * Takes the attribute from the request if present, otherwise the service's default value for
     * that category; the caller's target type decides the unchecked cast.
     */
    private <T> T getAttribute(Class attributeClass, PrintRequestAttributeSet settings, PrintService service)
    {
        Object t = settings.get(attributeClass);

        if(t == null)
            t = service.getDefaultAttributeValue(attributeClass);

        return (T)t;
    }

    /**
     * The printable area comes back as {x, y, width, height} in millimetres, and the media size as
     * {width, height}.
     */
    private void getPrintAttributes(PrintRequestAttributeSet settings, PrintService service)
    {
        double s = Unit.MM.convertFrom(1.0);

        float[] mpa = ((MediaPrintableArea)getAttribute(MediaPrintableArea.class, settings, service)).getPrintableArea(MediaSize.MM);

        int h = 0;
        int v = 1;

        boolean rev = false;

        OrientationRequested or = getAttribute(OrientationRequested.class, settings, service);

        // Landscape swaps the axes: with area {10, 15, 190, 267}, X becomes 15, Y 10, width 267
        // and height 190.
        if(or == OrientationRequested.LANDSCAPE || or == OrientationRequested.REVERSE_LANDSCAPE)
        {
            h = 1; v = 0;
        }

        if(or == OrientationRequested.REVERSE_PORTRAIT || or == OrientationRequested.REVERSE_LANDSCAPE)
            rev = true;

        m_PrintableX = mpa[h] * s;
        m_PrintableY = mpa[v] * s;
        m_PrintableWidth = mpa[h + 2] * s;
        m_PrintableHeight = mpa[v + 2] * s;

        // The paper size uses the same h/v indices, so paper and printable area are rotated
        // together.
        float[] ms = MediaSize.getMediaSizeForName((MediaSizeName)getAttribute(Media.class, settings, service)).getSize(MediaSize.MM);

        m_PaperWidth = ms[h] * s;
        m_PaperHeight = ms[v] * s;

        // Reversed orientations mirror the margins: on paper 210 wide with X = 5 and width 190, X
        // becomes 210 − 195 = 15.
        if(rev)
        {
            m_PrintableX = m_PaperWidth - (m_PrintableX + m_PrintableWidth);
            m_PrintableY = m_PaperHeight - (m_PrintableY + m_PrintableHeight);
        }

    }



    /**
     * The geometry must be read before the page count, because the count is computed from
     * getPageFormat(); the printer reference is dropped again after the dialog closes.
     */
    public boolean showPreview(PrintRequestAttributeSet settings, PrintService service, DocumentPrinter dp)
    {
        getPrintAttributes(settings, service);

        m_Printer = dp;
        m_PageNo = 0;
        m_MaxPage = dp.getNumberOfPages(getPageFormat()) - 1;

        pageChanged();

        showDialog();

        m_Printer = null;

        return m_ReturnValue;
    }
}
