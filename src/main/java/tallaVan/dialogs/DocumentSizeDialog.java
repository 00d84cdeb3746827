/*
 * Modal dialog that edits a document's page: width, height, origin and a show-border flag. All of
 * these live in variables registered on the document. Width and height can be typed in, picked
 * from a combo box of standard print media sizes in both orientations, or taken from the union of
 * the selected shapes' extents. A 3x3 anchor grid chooses which point of the page stays fixed.
 * showDialog records the size on entry and, on OK, moves the origin by the change in size
 * according to the anchor, then asks the document to regenerate.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.Connector;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.ShapeSelection;
import tallaVan.elements.DraftShape;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Vector;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DocumentSizeDialog extends ModalDialog
{

		private DraftDocument m_Document;
		private DoubleVariable m_OriginX,m_OriginY;
		private DoubleVariable m_Width;
		/**
		 * Size when showDialog opened or From Selection set it. The anchor preview and the origin
		 * shift on OK both compare against it.
		 */
		private double m_OriginalWidth;
		private DoubleVariable m_Height;
		/**
		 * Height counterpart of m_OriginalWidth.
		 */
		private double m_OriginalHeight;
		private BooleanVariable m_ShowBorder;

		/**
		 * Anchor column and row; the mouse handler and showDialog both treat them as 0 to 2.
		 */
		private LongVariable m_AnchorH,m_AnchorV;
		private JComponent m_AnchorPanel;
		private JButton fromSelectionButton;

		/**
		 * Each variable is registered on the document under a fixed name, so the values belong to
		 * the document and not only to this dialog. Defaults are a 210 by 297 mm page at origin 0
		 * with the border shown.
		 */
		private void initVariables(DraftDocument document)
		{
			document.addVariable("DOCUMENT_HORIZONTAL_ANCHOR", m_AnchorH =	new LongVariable(0,0,2));
			document.addVariable("DOCUMENT_VERTICAL_ANCHOR",	 m_AnchorV =	new LongVariable(0,0,2));
			document.addVariable("DOCUMENT_ORIGIN_X",	m_OriginX = 	new DoubleVariable(Unit.MM.convertFrom(0)));
			document.addVariable("DOCUMENT_ORIGIN_Y",	m_OriginY = 	new DoubleVariable(Unit.MM.convertFrom(0)));
			document.addVariable("DOCUMENT_WIDTH",	m_Width = 	new DoubleVariable(Unit.MM.convertFrom(210),0,Double.MAX_VALUE));
			document.addVariable("DOCUMENT_HEIGHT",	m_Height = 	new DoubleVariable(Unit.MM.convertFrom(297),0,Double.MAX_VALUE));
			document.addVariable("DOCUMENT_SHOW_BORDER",	m_ShowBorder = new BooleanVariable(true));
		}

		/**
		 * Draws the anchor picker by cutting the icon into 3x3 cells. A click stores the clicked
		 * cell's column and row in the anchor variables, and stateChanged repaints.
		 */
		private class AchorPanel extends JComponent implements ChangeListener
		{
			ImageIcon m_Icon= PartFactory.loadIcon("expanddirs2.gif");
			int m_CellWidth = m_Icon.getIconWidth()/3;
			int m_CellHeight = m_Icon.getIconHeight()/3;

			AchorPanel()
			{
				Dimension d = new Dimension(m_CellWidth*3,m_CellHeight*3);
				setPreferredSize(d);
				setMinimumSize(d);
				setMaximumSize(d);

				addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
							// Integer division maps a pixel to its cell, e.g. x = 25 with 10-pixel
							// cells gives column 2.
							m_AnchorH.setValue(e.getX()/m_CellWidth);
							m_AnchorV.setValue(e.getY()/m_CellHeight);
					}
				});
			}

			public void stateChanged(ChangeEvent e)
			{
				repaint();
			}

			/**
			 * Offsets r and c from -2 to 2 are placed around the anchor cell, so offsets that fall
			 * outside the grid are clipped. The icon cell drawn depends on the sign of the size
			 * change. With width grown and height unchanged, c = 1 draws icon cell (2,1) and c =
			 * -1 draws (0,1). Vertical and diagonal neighbours, and every offset beyond one cell,
			 * fall back to the centre cell (1,1).
			 */
			public void paint(Graphics g)
			{
				super.paint(g);
				double currentWidth = m_Width.doubleValue();
				double currentHeight = m_Height.doubleValue();

				for(int r=-2; r<=2; r++)
				{
					for(int c=-2; c<=2; c++)
					{
						int sr = (int)(Math.signum(currentHeight-m_OriginalHeight)*r);
						int sc = (int)(Math.signum(currentWidth-m_OriginalWidth)*c);
						if(Math.abs(r)>1 || Math.abs(c)>1 || r*c!=0 && sr*sc==0) {sr = 0;sc = 0;}

						// c+1+anchor-1 reduces to c+anchor, the destination column.
						int dx1 = (c+1+m_AnchorH.intValue()-1)*m_CellWidth;
						int dy1 = (r+1+m_AnchorV.intValue()-1)*m_CellHeight;
						int dx2 = dx1+m_CellWidth;
						int dy2 = dy1+m_CellHeight;

						int sx1 = (sc+1)*m_CellWidth;
						int sy1 = (sr+1)*m_CellHeight;
						int sx2 = sx1+m_CellWidth;
						int sy2 = sy1+m_CellHeight;

						// The anchor cell itself is blanked inside a one-pixel margin.
						if(r==0 && c==0) g.clearRect(dx1+1,dy1+1,dx2-dx1-2,dy2-dy1-2);
						else g.drawImage(m_Icon.getImage(),dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null);
					}
					System.out.println();
				}
			}
		}

		/**
		 * The name and size lists are parallel, so a combo index finds its size. Index 0, "<non
		 * standard>", has no size. Each usable media adds a portrait entry (width, height) and a
		 * landscape entry with the two swapped.
		 */
		private JComboBox createMediaSizeComboBox()
		{
				final Vector m_MediaSizeNames = new Vector();
				final Vector m_MediaSize = new Vector();
				m_MediaSizeNames.add("<non standard>");
				m_MediaSize.add(null);

				Field f[] = MediaSizeName.class.getDeclaredFields();
				for(int i=0; i<f.length; i++)
				{
					// Fields are read as statics with get(null); a field that throws is printed
					// and skipped, as is one with no registered media size.
					if(f[i].getType().equals(MediaSizeName.class)) try
					{
							MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName)f[i].get(null));
							if(ms==null) continue;

							float s[] = ms.getSize(MediaSize.MM);
							double w = Unit.MM.convertFrom(s[0]);
							double h = Unit.MM.convertFrom(s[1]);
								String name = ms.getMediaSizeName().toString().toUpperCase();

							m_MediaSizeNames.add(name+" portrait");
							m_MediaSize.add(new Point2d(w,h));
							m_MediaSizeNames.add(name+" landscape");
							m_MediaSize.add(new Point2d(h,w));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				final JComboBox cb = new JComboBox(m_MediaSizeNames);
				cb.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						int i = cb.getSelectedIndex();
						Point2d ns = (Point2d)m_MediaSize.get(i);
						// Choosing "<non standard>" leaves width and height as they are.
						if(ns!=null)
						{
								m_Width.setValue(ns.x);
								m_Height.setValue(ns.y);
						}
					}
				});

				// Keeps the combo in step with typed sizes by selecting the last entry within 1
				// unit of both width and height, or index 0 if none matches. A size equal to a
				// media's height by width matches only its landscape entry. Changing the index
				// refires the action listener, which snaps the size to the entry's exact values.
				ChangeListener cl = new ChangeListener()
				{
					public void stateChanged(ChangeEvent ce)
					{
						double w = m_Width.doubleValue();
						double h = m_Height.doubleValue();
						int j=0;
						for(int i=1; i<m_MediaSize.size(); i++)
						{
							Point2d p = (Point2d)m_MediaSize.get(i);
							if(p!=null && Math.abs(p.x-w)<1 && Math.abs(p.y-h)<1)
								j=i;
						}
						if(j!=cb.getSelectedIndex()) cb.setSelectedIndex(j);
				
						// The combo is built in the constructor before the anchor panel exists, so
						// this repaint is skipped until then.
						if(m_AnchorPanel!=null) m_AnchorPanel.repaint();
					}
				};

				m_Width.addChangeListener(cl);
				m_Height.addChangeListener(cl);

				return cb;
		}

		public DocumentSizeDialog(DraftDocument d)
		{
			super(d,"Document Size");

			m_Document = d;
			// Must run before the combo box is built, because its listeners attach to the width
			// and height variables.
			initVariables(m_Document);

			JPanel topbox = PartFactory.createVerticalBox();
			PartFactory.Alligner a = new PartFactory.Alligner();
			JPanel box1 = PartFactory.createVerticalBox("Document Size");

				box1.add(PartFactory.createComboBox(a,"Size",250,createMediaSizeComboBox()));
				box1.add(PartFactory.createEntryField(a,"Width",80,null,m_Width,m_Document.getPreferredUnit()));
				box1.add(PartFactory.createEntryField(a,"Height",80,null,m_Height,m_Document.getPreferredUnit()));

				box1.add(Box.createVerticalStrut(4));

				JPanel box2 = PartFactory.createHorizontalBox();
				box1.add(box2);
					JLabel anchor = new JLabel("Anchor:");
					a.add(anchor);
					anchor.setAlignmentY(0);
					box2.add(anchor);

						JPanel framePanel = new JPanel();
						framePanel.setAlignmentY(0);
						framePanel.setBorder(BorderFactory.createLoweredBevelBorder());
						box2.add(framePanel);
						box2.add(Box.createHorizontalGlue());

						m_AnchorPanel = new AchorPanel();
						framePanel.add(m_AnchorPanel);
						// Caps the bevelled frame at its preferred size; the glue takes the spare
						// width.
						framePanel.setMaximumSize(framePanel.getPreferredSize());
						Connector con =new Connector(m_AnchorPanel);
						con.addChangeListener(m_AnchorV);
						con.addChangeListener(m_AnchorH);

				box1.add(PartFactory.createCheckBox(a,"Show Border",m_ShowBorder));

				fromSelectionButton = new JButton("From Selection");
				box1.add(PartFactory.createButtonField(a,"Set Size",150,fromSelectionButton));
				fromSelectionButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
							// The page becomes the union of all selected shapes' extents under an
							// identity transform. showDialog enables this button only when the
							// selection is non-empty.
							ShapeSelection s = m_Document.getSelection();
							Rectangle2d extents = null;
							Transform2d ut = new Transform2d();
							for(Iterator i = s.listIterator(); i.hasNext(); )
							{
								DraftShape st = (DraftShape)i.next();
								extents = st.getExtents(ut).union(extents);
							}
							setDocumentSize(extents);
							// The selection gives the origin itself, so OK shifts it only by a
							// later change of size.
							m_OriginalWidth = m_Width.doubleValue();
							m_OriginalHeight = m_Height.doubleValue();
					}
				});

			topbox.add(box1);
			topbox.add(createOkCancelPanel(this));

			a.allign();
			setContent(topbox);
		}

		public double getDocumentWidth() {return m_Width.doubleValue();}
		public double getDocumentOriginX() {return m_OriginX.doubleValue();}
		public double getDocumentOriginY() {return m_OriginY.doubleValue();}
		public double getDocumentHeight() {return m_Height.doubleValue();}
		public boolean getDocumentShowBorder() {return m_ShowBorder.booleanValue();}
		/**
		 * Corners are the origin and the origin plus the size, e.g. origin (10, 20) with size 100
		 * by 50 gives (10, 20) to (110, 70).
		 */
		public Rectangle2d getDocumentRect()
		{
			return new Rectangle2d(
						getDocumentOriginX(),getDocumentOriginY(),
						getDocumentOriginX()+getDocumentWidth(),getDocumentOriginY()+getDocumentHeight());
		}

		public int showDialog()
		{
			// Snapshot of the size before the modal run; both the anchor preview and the OK branch
			// measure the change from it.
			m_OriginalWidth = m_Width.doubleValue();
			m_OriginalHeight = m_Height.doubleValue();
			fromSelectionButton.setEnabled(!m_Document.getSelection().isEmpty());

			int r = super.showDialog();
			if(r==JOptionPane.OK_OPTION)
			{
				int h = m_AnchorH.intValue();
				int v = m_AnchorV.intValue();
				double dw = m_Width.doubleValue() - m_OriginalWidth;
				double dh = m_Height.doubleValue() - m_OriginalHeight;
				// Anchor 1 moves the origin back by half the growth, keeping the centre fixed; 2
				// moves it by the whole growth, keeping the far edge fixed; 0 leaves it. E.g.
				// width 200 to 240 with anchor 1: dw = 40, so origin X goes from 0 to -20.
				// Shrinking gives a negative dw and moves the origin forward.
				switch(h)
				{
					case 1: m_OriginX.setValue(m_OriginX.doubleValue() - dw/2); break;
					case 2: m_OriginX.setValue(m_OriginX.doubleValue() - dw); break;
				}
				switch(v)
				{
					case 1: m_OriginY.setValue(m_OriginY.doubleValue() - dh/2); break;
					case 2: m_OriginY.setValue(m_OriginY.doubleValue() - dh); break;
				}
				m_Document.causeRegen();
			}
			return r;
		}

		/**
		 * Origin takes the rectangle's first corner. Setting the width and height fires the media
		 * combo listener, which reselects any matching entry.
		 */
		public void setDocumentSize(Rectangle2d r)
		{
			m_OriginX.setValue(r.x1);
			m_OriginY.setValue(r.y1);
			m_Width.setValue(r.getWidth());
			m_Height.setValue(r.getHeight());
		}
}
