/*
 * Exports the document's shape space to a UTF-8 XML file the user picks, running the write inside
 * a progress dialog. The constructor does all the work: it asks for a file, counts shapes, then
 * runs outputXML as the dialog's task. outputXML reports any I/O error to the document and sets
 * m_Failed, which decides whether the completion message appears.
 */
package tallaVan;

import jApp.ProgressDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * This class implements the XML Export
 */
public final class XMLExporter extends Porter
{

	private DraftDocument m_Document;
	private PrintStream out;
	private int shapeno;
	/**
	 * Set only when outputXML catches an IOException, and false until then.
	 */
	private boolean m_Failed;

    //----------------------------------------------------------------------

	private void outputXML( File file)
	{
        try
        {
            // The UTF8 writer encoding matches the encoding named in the XML declaration written
            // next.
            Writer wout = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file), "UTF8"));
            PrintWriter out = new PrintWriter( wout);

            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            document.getShapeSpace().writeXMLoutput( out, "");
            out.close();
            // PrintWriter keeps write errors to itself until checkError.
            if (out.checkError())
            {
                throw new IOException("Writing " + file + " failed.");
            }
        }
        catch (IOException e)
        {
        	m_Failed = true;
        	m_Document.reportException(e);
        }
	}

    //----------------------------------------------------------------------

	public XMLExporter( DraftDocument document)
	{
		super( document);
		m_Document = document;

        // With no file returned, nothing is counted, exported or reported.
        final File file = document.getApplication().getFileForWriting( document.getActiveWindow(), "", ".xml");
		if (file != null)
		{
			countShapes();

			new ProgressDialog(document.getActiveWindow(), 100, true, false, "Exporting to XML-file...", null, (new ProgressDialog.LongTask()
            {
                public void run( ProgressDialog bpd)
                {
                	// Hands the dialog to the inherited progress field before writing starts.
                	progress = bpd;
                	outputXML( file);
                }
            }));

			// Shown after the progress dialog returns, unless outputXML reported an exception.
			if (!m_Failed)
			{
				m_Document.showInfoMessage("XML-Export completed.", "XML-Export");
			}
		}
	}

}
