package jApp;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Document Printer
 */
public class DocumentPrinter implements Printable {

	/** The ProgressDialog. */
	protected ProgressDialog m_ProgressDialog;

	/**
	 * Sets the ProgressDialog which should be updated.
	 * @param pd the ProgressDialog
	 * @see ProgressDialog
	 */
	public void setProgressDialog(ProgressDialog pd) {
		m_ProgressDialog = pd;
	}

	/**
	 * Prints the page; this base implementation reports that there is no such page.
	 * @param g the Graphics
	 * @param pf the PageFormat
	 * @param pageIndex the page number to be printed.
	 * @throws PrinterException
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Returning NO_SUCH_PAGE for index 0 makes a print job with this base class produce no
		// pages.
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Returns the number of pages of the printed document.
	 * @return the page count
	 */
	public int getNumberOfPages(PageFormat pf) {
		// Fixed count independent of the page format; subclasses that paginate must override it.
		return 999;
	}
}
