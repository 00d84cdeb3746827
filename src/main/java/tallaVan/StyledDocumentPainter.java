/*
 * Converts a Swing StyledDocument into one Area of glyph outlines and measures its size, first
 * baseline and line metrics. The public render resets per-call state and walks the element tree
 * depth first via renderLeaf, which queues one TextLayout per leaf. A leaf whose text ends in a
 * newline closes the line: queued runs share a baseline and their outlines are unioned into
 * m_Area. The getters report the latest render call.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class StyledDocumentPainter
{
	/**
	 * Pairs a leaf's text with its layout while it waits for its line to close.
	 */
	static class TextRun
	{
		TextLayout m_Layout;
		String m_Text;
		public TextRun(String text, TextLayout layout)
		{
			m_Text = text;
			m_Layout = layout;
		}
	}
	protected StyledDocument m_StyledDocument;
	protected FontRenderContext m_FontRenderContext; 
	protected double 			m_PositionX;
	protected double 			m_PositionY;
	protected double			m_Width;
	protected double			m_Height;
	protected double            m_Baseline;
	/**
	 * Gap added between the previous line's descent and this line's ascent.
	 */
	protected double            m_Leading;
	/**
	 * Runs of the current line not yet placed; runs after the last newline-ending leaf are never
	 * drawn.
	 */
	protected LinkedList<TextRun> m_TextRuns;
	protected boolean           m_FirstLine;
	protected double            m_FirstLineAscent;
	protected double            m_FirstLineDescent;
	protected double            m_LastLineAscent;
	protected double            m_LastLineDescent;

	protected int				m_Justification;
	protected int               m_MaxFontSize;
	private double getFirstLineAscent()
	{
		return m_FirstLineAscent;		
	}
	private double getFirstLineDescent()
	{
		return m_FirstLineDescent;		
	}
	private double getLastLineAscent()
	{
		return m_LastLineAscent;
	}
	private double getLastLineDescent()
	{
		return m_LastLineDescent;		
	}
	
	public Point2d getSize() 
	{ 
		return new Point2d(m_Width, m_Height);
	}
	public double getWidth() { return m_Width; }
	public double getHeight() { return m_Height; }
	public double getBaseLine() { return m_Baseline; }
	public int getMaxFontSize() { return m_MaxFontSize; }

	public Area render(StyledDocument _document, int justification)
	{
		m_Area = new Area();
		m_Justification = justification;
		m_FirstLine     = true;
		m_Baseline      = 0.0;
		m_Leading       = 0.0;
		m_Width			= 0.0;
		m_Height		= 0.0;
		m_MaxFontSize   = 0;
		m_PositionX		= 0.0;
		m_PositionY		= 0.0;
		m_StyledDocument = _document;
		m_TextRuns = new LinkedList<TextRun>();
		// Identity transform with antialiasing and fractional metrics; released after the walk
		// along with the run list.
		m_FontRenderContext = new FontRenderContext(null,true, true);
		renderLeaf(m_StyledDocument.getDefaultRootElement());
		m_FontRenderContext = null;
		m_TextRuns          = null;		
		return m_Area;		
	}
	protected void render(TextRun run, double x, double y)
	{
		// (x, y) becomes the run's baseline origin.
		Shape ol = run.m_Layout.getOutline(Transform2d.getTranslateInstance(x, y));	
		m_Area.add(new Area(ol));
	}
	Area m_Area;
	private void renderLeaf(Element element) 
	{
		if(element==null)
		{
			return;
		}
		// Branch elements only recurse; text comes from leaves.
		if (!element.isLeaf()) 
		{
			int count = element.getElementCount();
			for (int i = 0; i < count; ++i)
				renderLeaf(element.getElement(i));
			return;
		}
		String text = "";
		int start   = element.getStartOffset();
		int length  = element.getEndOffset() - start;
		try 
		{
			text = m_StyledDocument.getText(start,length);
		} 	
		catch (BadLocationException ex) 
		{
			ex.printStackTrace();
		}
		AttributeSet attributes = element.getAttributes();
		Font font = StyleContext.getDefaultStyleContext().getFont(attributes);
		// Largest point size over all leaves, reported by getMaxFontSize.
		m_MaxFontSize = Math.max(m_MaxFontSize, font.getSize());
		TextLayout layout  = new TextLayout(text, font, m_FontRenderContext);
		m_TextRuns.add(new TextRun(text, layout));
		if (text.endsWith("\n")) 
		{
			float maxAscent  = 0;
			float maxDescent = 0;
			float maxLeading = 0;
			for(TextRun tr : m_TextRuns)
			{
				TextLayout tl = tr.m_Layout;
				float asc = tl.getAscent();
				float desc = tl.getDescent();
				float lead = tl.getLeading();
				// The ascent counted for the line is each run's ascent less its descent.
				asc -= desc;
                maxAscent = Math.max(maxAscent, asc);
                maxDescent = Math.max(maxDescent, desc);
                maxLeading = Math.max(maxLeading, lead);			
			}
			double sgn;
			LinkedList<TextRun> lst;
			// right-aligned lines are laid out from the right edge, last run first
			if(m_Justification==StyleConstants.ALIGN_RIGHT)
			{
				sgn = -1.0;
				lst = new LinkedList<TextRun>();
				for(TextRun tl : m_TextRuns)
					lst.addFirst(tl);
			}
			else
			{
				sgn = 1.0;
				lst = m_TextRuns;				
			}
            for(TextRun tr : lst)
            {
                double olw = tr.m_Layout.getAdvance();
                // For sgn 1 a run starts at the pen; for -1 it ends there. Right-aligned runs B
                // (advance 20) then A (30) land at x -20 and -50, leaving the pen at -50.
                render(tr, m_PositionX + (sgn*olw - olw)/2.0, m_PositionY+m_Leading+maxAscent);
                // Zero-advance runs are drawn but do not move the pen.
                if(olw>0.0)
                	m_PositionX += sgn*olw;
            }
            // The first line with nonzero ascent sets the reported baseline.
            if(m_Baseline==0.0)
            	m_Baseline = maxAscent;
            if(m_FirstLine)
            {
            	m_FirstLineAscent = maxAscent;
            	m_FirstLineDescent = maxDescent;
            }
            m_FirstLine = false;
			m_LastLineAscent = maxAscent;
			m_LastLineDescent = maxDescent;
			m_PositionY += maxAscent + maxDescent + m_Leading;
			m_Height     = m_PositionY;
			// Abs covers right-aligned lines, whose pen ends negative; the example gives width 50.
			m_Width      = Math.max(Math.abs(m_PositionX), m_Width);
			m_PositionX  = 0.0;
			// This line's leading is applied above the next line.
			m_Leading    = maxLeading;
			m_TextRuns.clear();
		}
	}
	public double getFirstAscent() {return m_FirstLineAscent;}
	public double getFirstDescent() {return m_FirstLineDescent;}
	public double getLastAscent() {return m_LastLineAscent;}
	public double getLastDescent() {return m_LastLineDescent;}
};
