/*
 * Shows a drafting document in a Swing view that can be zoomed, rotated, scrolled and split, and
 * keeps its toolbar, scroll bars and split panes in step with the view. The view state lives in a
 * ViewPos holding center, zoom and rotation. setView records each change in a per-view undoer,
 * then viewPosChanged rebuilds the view transform, resizes and repositions the scroll bars and
 * asks for a regeneration. Scroll bar positions map back to a world center through
 * calcScrollLimits, and the adjusting flag keeps bar updates made by code from re-entering
 * adjustmentValueChanged. QuickZoom handles middle-button panning, box zooming and wheel zooming,
 * while split and unsplit rearrange JSplitPanes together with the SplitTreeNode tree.
 */
package tallaVan;

import jApp.AbstractSelection;
import jApp.Application;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.ToolBarButton;
import jApp.Transform2d;
import jApp.UndoableInterface;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.commands.ZoomCommand;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.DraftShape;
import tallaVan.elements.Grid;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.icons.Icons;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Description: The default view class of tallaVan. Displays a document,
 * handles view specific commands and maintains the document views.
 * </p>
 */
public class DraftView extends DocumentView implements AdjustmentListener {

	/**
	 * Reports that this component manages its own focus, using the older JComponent hook for
	 * focus-traversal key handling.
	 */
	@Override
	public boolean isManagingFocus() {
		return true;
	}
	/**
	 * Adjustment of tool bar button look&feel
	 *
	 * @param bn the button to adjust
	 */
	private void adjustButton(AbstractButton bn) {
		// Keeps only one pixel of side margin so the small icon buttons sit tightly in the zoom
		// pane's control rows. On macOS the size is also fixed at 16x16.
		bn.setMargin(new Insets(0, 1, 0, 1));

		if (Application.inMacOS()) {
			bn.setPreferredSize(new Dimension(16, 16));
		}
	}

	/**
	 * Creates the view with its zoom and split controls and registers it with the window.
	 */
	public DraftView(SplitTreeNode parent, final DraftDocument doc, final DraftWindow wnd, final CoordinateDisplay cd, ViewPos viewPos) {
		// The configuration flag passed to the base class decides whether regeneration runs in the
		// background.
		super(ConfigParameters.m_UseBackgroundRegeneration.booleanValue(), doc); // DocumentView

		// Registers the view as a data source for the document. unsplit removes it again, so every
		// view that is created must be paired with one removal.
		doc.getDataTransferHandler().addDataSource(this);
	
		// This field is static, so each new view replaces it, yet the action never refers to the
		// view that created it. It acts on the shared mouseView, which is the last view the
		// pointer moved over, and keeps that view's zoom and rotation. It does nothing until the
		// mouse has moved over some view.
		m_CenterAtMouseAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (mouseView != null && mousePos != null) {
					final ViewPos vp = mouseView.viewPos;
					mouseView.setView(mousePos, vp.zoom, vp.rotation);
				}
			}
		};
		
		// Each view owns a leaf node appended to the given parent. split later places this leaf
		// under a new split node.
		splitTreeNode = new SplitTreeNode(this);
		parent.add(splitTreeNode);
		
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		window = wnd;
		document = doc;

		setOpaque(true);
		setFocusable(true);

		// The position is cloned so a view created by split starts where its source is but moves
		// independently afterwards. With null the default ViewPos is kept: center at the origin,
		// zoom 1, no rotation.
		if (viewPos != null) {
			this.viewPos = (ViewPos) viewPos.clone();
		}

		Toolkit.getDefaultToolkit();

		setPreferredSize(new Dimension(1000, 800));
		coordinateDisplay = cd;

		// Every mouse move stores this view and the world position under the pointer in the static
		// fields shared by all views. These feed the center-at-mouse action.
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				final Point2d p = viewToWorld(e.getPoint());
				mouseView = DraftView.this;
				mousePos = p;
				coordinateDisplay.updateCoordinates(p);
			}
		});
		// A single QuickZoom instance receives presses, drags and wheel events. paintDecorations
		// also asks it to paint its zoom box.
		quickZoomAdapter = new QuickZoom();
		addMouseListener(quickZoomAdapter);
		addMouseMotionListener(quickZoomAdapter);
		addMouseWheelListener(quickZoomAdapter);

		final JScrollBar vscroll = new JScrollBar(JScrollBar.VERTICAL);
		final JScrollBar hscroll = new JScrollBar(JScrollBar.HORIZONTAL);
		// The bars are registered before the zoom pane exists. They are added to the pane's
		// control lists further down.
		setScrollBars(vscroll, hscroll);

		final LinkedList<Component> hcontrols = new LinkedList<Component>();

		// Undo and redo here act on this view's own undoer, so they step only through view changes
		// and never through document edits.
		final Action undoAction = getViewUndoer().createUndoAction("Undo View Change",
				PartFactory.loadIcon("prev.gif"), null);
		final ToolBarButton undo = new ToolBarButton(undoAction);
		adjustButton(undo);
		undo.setToolTipText(ToolTips.getToolTip("undoview"));

		final Action redoAction = getViewUndoer().createRedoAction("Redo View Change", PartFactory.loadIcon("next.gif"),
				null);
		final ToolBarButton redo = new ToolBarButton(redoAction);
		adjustButton(redo);
		redo.setToolTipText(ToolTips.getToolTip("redoview"));
		hcontrols.add(undo);
		hcontrols.add(redo);

		final AbstractAction zoomDocumentButtonAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoomRect(document.m_DocumentSizeDialog.getDocumentRect());
			}
		};
		final JButton zoomdoc = new ToolBarButton(loadIcon("zoomdoc.gif"));
		adjustButton(zoomdoc);
		zoomdoc.setToolTipText(ToolTips.getToolTip("zoomdoc"));
		zoomdoc.addActionListener(zoomDocumentButtonAction);
		hcontrols.add(zoomdoc);

		// Each click divides or multiplies the zoom by sqrt(2), so two clicks halve or double it.
		// For example 1.0 becomes 0.707 and then 0.5; center and rotation stay as they are.
		final Action zoomout = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), getZoom() / Math.sqrt(2.0), getRotation());
			}
		};
		final JButton minus = new ToolBarButton(loadIcon("zoomminus.gif"));
		adjustButton(minus);
		hcontrols.add(minus);
		minus.setToolTipText(ToolTips.getToolTip("zoomout"));
		minus.addActionListener(zoomout);

		final JButton plus = new ToolBarButton(loadIcon("zoomplus.gif"));
		adjustButton(plus);
		hcontrols.add(plus);
		plus.setToolTipText(ToolTips.getToolTip("zoomin"));
		plus.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), getZoom() * Math.sqrt(2.0), getRotation());
			}
		});
		// The toggle has no action of its own. Its selected state is driven entirely by the mouse
		// listener below, which keeps it in step with the document's current command.
		final JToggleButton zoom = new JToggleButton(loadIcon("zoom.gif"));
		zoom.putClientProperty("JButton.buttonType", "toolbar");
		final ZoomCommand zoomCommand = new ZoomCommand(zoom, doc);
		adjustButton(zoom);
		zoom.setFocusable(false);

		if (Application.isAqua()) {
			zoom.setPreferredSize(new Dimension(16, 16));
		}
		hcontrols.add(zoom);
		zoom.setToolTipText(ToolTips.getToolTip("zoom"));
		zoom.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The selection is cleared first. If another command is active, the zoom command
				// starts in one-shot mode. If the zoom command is already active, a double click
				// makes it persistent, and a single click ends it and marks the button selected.
				zoom.setSelected(false);

				if (document.getCommand() != zoomCommand) {
					zoomCommand.setOneShotMode(true);
					document.selectCommand(zoomCommand, true);
				} else {
					if (e.getClickCount() == 2) {
						zoomCommand.setOneShotMode(false);
					} else {
						document.getCommand().endThis();
						zoom.setSelected(true);
					}
				}
			}
		});

		final JButton menu = new ToolBarButton(loadIcon("popuparrow.gif"));
		adjustButton(menu);
		hcontrols.add(menu);
		menu.setToolTipText(ToolTips.getToolTip("zoommenu"));

		// The popup is tied to the arrow button, and the items added below appear in that order.
		final JPopupMenu popup = PartFactory.createPopupMenu(menu);

		final AbstractAction resetView = new AbstractAction("Reset Rotation") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), getZoom(), 0);
			}
		};

		final AbstractAction setViewParams = new AbstractAction("Set View...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				document.m_ViewParametersDialog.showDialog(DraftView.this);
			}
		};

		final AbstractAction zoomSelection = new AbstractAction("Zoom Selection") {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoomSelection();
			}
		};

		final AbstractAction zoomDocument = new AbstractAction("Zoom Document") {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoomRect(document.m_DocumentSizeDialog.getDocumentRect());
			}
		};

		final AbstractAction zoom100 = new AbstractAction("Zoom 100%") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), 1.0, getRotation());
			}
		};

		final AbstractAction alignWithUCS = new AbstractAction("Align with UCS") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Takes the rotation of the document's user coordinate system as the view
				// rotation, keeping the current center and zoom.
				setView(getCenter(), getZoom(), document.getCoordinateSystem().getRotation());
			}
		};

		final AbstractAction alignWithSelection = new AbstractAction("Align with Selection") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selection listener enables this action only when the selection holds exactly
				// one LineShape, and that is what this cast and next() depend on. The negated
				// angle of the line from its first to its second point becomes the new view
				// rotation.
				final LineShape line = (LineShape) document.getSelection().listIterator().next();
				final double angle = GeoMath.angle(line.getPoint(0), line.getPoint(1));
				setView(getCenter(), getZoom(), -angle);
			}
		};

		final AbstractAction rotCW90 = new AbstractAction("Rotate CW 90\u00b0") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// setView only folds values above 2π, so repeated counter-clockwise turns leave an
				// ever more negative rotation.
				setView(getCenter(), getZoom(), getRotation() + Math.PI / 2.0);
			}
		};

		final AbstractAction rotCCW90 = new AbstractAction("Rotate CCW 90\u00b0") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), getZoom(), getRotation() - Math.PI / 2.0);
			}
		};

		final AbstractAction rot180 = new AbstractAction("Rotate 180\u00b0") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setView(getCenter(), getZoom(), getRotation() + Math.PI);
			}
		};

		popup.add(new JMenuItem(resetView));
		popup.add(new JMenuItem(setViewParams));
		popup.add(new JSeparator());
		popup.add(new JMenuItem(zoomSelection));
		popup.add(new JMenuItem(zoomDocument));
		popup.add(new JMenuItem(zoom100));
		popup.add(new JSeparator());
		popup.add(new JMenuItem(alignWithUCS));
		popup.add(new JMenuItem(alignWithSelection));
		popup.add(new JMenuItem(rotCW90));
		popup.add(new JMenuItem(rot180));
		popup.add(new JMenuItem(rotCCW90));

		// Runs on every selection change. Zoom Selection is enabled for any non-empty selection,
		// and Align with Selection only when exactly one shape is selected and it is a LineShape.
		selectionListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				final AbstractSelection<DraftShape> selection = document.getSelection();

				zoomSelection.setEnabled(!selection.isEmpty());

				boolean aligned = false;

				if (!selection.isEmpty()) {
					final Iterator i = ((ShapeSelection) selection).listIterator();

					if (i.hasNext()) {
						final DraftShape shape = (DraftShape) i.next();

						if (shape instanceof LineShape && !i.hasNext()) {
							aligned = true;
						}
					}
				}
				alignWithSelection.setEnabled(aligned);
			}
		};
		// Paired with removeChangeListener in unsplit, so that a closed view stops reacting to
		// selection changes.
		doc.getSelection().addChangeListener(selectionListener);

		final JButton splith = new ToolBarButton(loadIcon("splith.gif"));
		adjustButton(splith);
		hcontrols.add(splith);
		splith.setToolTipText(ToolTips.getToolTip("splitviewh"));
		splith.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passing 0 as the split position puts the divider at half the panel's current
				// size.
				split(true, 0);
			}
		});

		final LinkedList<Component> vcontrols = new LinkedList<Component>();
		final JButton splitv = new ToolBarButton(loadIcon("splitv.gif"));
		adjustButton(splitv);
		vcontrols.add(splitv);
		splitv.setToolTipText(ToolTips.getToolTip("splitviewv"));
		splitv.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				split(false, 0);
			}
		});

		final JButton close = new ToolBarButton(loadIcon("close.gif"));
		adjustButton(close);
		// Starts disabled. The resize listener enables it only while the panel sits inside a
		// JSplitPane, which means once a split exists.
		close.setEnabled(false);
		close.setToolTipText(ToolTips.getToolTip("closeview"));
		close.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				unsplit();
			}
		});
		vcontrols.add(vscroll);
		hcontrols.add(hscroll);
		// The returned pane holds the view, its scroll bars and its controls. This pane, not the
		// view itself, is what split and unsplit move between containers.
		panel = PartFactory.createZoomPane(this, vcontrols, hcontrols, close);

		panel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				close.setEnabled(panel.getParent() instanceof JSplitPane);
			}
		});

		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				// On release, the window treats this as its last view.
				wnd.setLastView(DraftView.this);
			}
		});

		// Paired with removeView in unsplit.
		wnd.addView(this);

		setMinimumSize(new Dimension(150, 100));
		setPreferredSize(new Dimension(900, 700));
	}

	/**
	 * Loaded once and shared by all views; paintLastPoint draws it at the rule solver's last
	 * point.
	 */
	private static ColoredImage lastPointIcon = new ColoredImage(Icons.class.getResourceAsStream("lastpoint.gif"));
	public static void setUseInverseColor(boolean b) {
		inverseColors = b;
	}

	/**
	 * Static, so every view writes to these fields; they always describe the view the mouse moved
	 * over most recently.
	 */
	private static DraftView mouseView;
	private static Point2d mousePos;
	public static AbstractAction getCenterAtMouseAction() {
		return m_CenterAtMouseAction;
	}

	private static AbstractAction m_CenterAtMouseAction;
	private SplitTreeNode splitTreeNode;

	private JScrollBar vscroll, hscroll;
	/**
	 * Filled by calcScrollLimits. They give the view-space range the view center may occupy, and a
	 * bar fraction from 0 to 1 maps linearly onto [scrollX, scrollX + scrollWidth].
	 */
	private double scrollX, scrollY, scrollWidth, scrollHeight;

	public JScrollBar getVScroll() {
		return vscroll;
	}

	public JScrollBar getHScroll() {
		return hscroll;
	}

	/**
	 * Each view has a separate undoer for view changes, independent of the document's undo
	 * history.
	 */
	private Undoer viewUndoer = new Undoer(null, 10);

	public Undoer getViewUndoer() {
		return viewUndoer;
	}

	/**
	 * The undoable view state. When the undoer restores it, stateRestored rebuilds the transform
	 * and the scroll bars and triggers a regeneration. Because the class is Cloneable, super.clone
	 * copies all four doubles and the catch branch is not reached.
	 */
	class ViewPos implements UndoableInterface, Cloneable {
		double rotation = 0.0, centerx = 0.0, centery = 0.0, zoom = 1.0;

		public void stateRestored() {
			viewPosChanged();
		}

		@Override
		protected Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	private ViewPos viewPos = new ViewPos();
	private DraftDocument document;
	private DraftWindow window;
	private CoordinateDisplay coordinateDisplay;
	@SuppressWarnings("unused")
	private DraftView left, right;
	private ChangeListener selectionListener;
	private QuickZoom quickZoomAdapter;

	// Accessors
	public double getZoom() {
		return viewPos.zoom;
	}

	public double getRotation() {
		return viewPos.rotation;
	}

	public Point2d getCenter() {
		return new Point2d(viewPos.centerx, viewPos.centery);
	}

	/**
	 * Rotation is reduced by whole turns only while it exceeds 2π; for example 7.0 becomes about
	 * 0.717, while negative values and exactly 2π stay unchanged. The aboutToChange and hasChanged
	 * calls surround the edit so the undoer captures the state before and after, and markDirty
	 * names the step.
	 */
	public void setView(Point2d p, double z, double r) {
		while (r > Math.PI * 2.0) {
			r -= Math.PI * 2.0;
		}
		viewUndoer.aboutToChange(viewPos);
		viewPos.centerx = p.x;
		viewPos.centery = p.y;
		viewPos.zoom = z;
		viewPos.rotation = r;
		viewPosChanged();
		viewUndoer.hasChanged(viewPos);
		viewUndoer.markDirty("View Change");
	}

	/**
	 * All four corners are transformed because, once the view is rotated, the image of an
	 * axis-aligned rectangle is no longer axis-aligned. The result is the bounding box of that
	 * image; a 10x10 square turned 45° gives a box about 14.14 wide.
	 */
	private Rectangle2d extentsOfTransformedRectangle(Rectangle2d rect, Transform2d tmatrix) {
		final double x0 = rect.x1;
		final double y0 = rect.y1;
		final double x1 = rect.x2;
		final double y1 = rect.y2;

		final Point2d[] pnts = new Point2d[4];

		pnts[0] = new Point2d(x0, y0);
		pnts[1] = new Point2d(x1, y0);
		pnts[2] = new Point2d(x1, y1);
		pnts[3] = new Point2d(x0, y1);
		tmatrix.transform(pnts, 0, pnts, 0, 4);

		final double minX = Math.min(Math.min(pnts[0].x, pnts[1].x), Math.min(pnts[2].x, pnts[3].x));
		final double minY = Math.min(Math.min(pnts[0].y, pnts[1].y), Math.min(pnts[2].y, pnts[3].y));
		final double maxX = Math.max(Math.max(pnts[0].x, pnts[1].x), Math.max(pnts[2].x, pnts[3].x));
		final double maxY = Math.max(Math.max(pnts[0].y, pnts[1].y), Math.max(pnts[2].y, pnts[3].y));

		return new Rectangle2d(minX, minY, maxX, maxY);
	}

	private void calcScrollLimits() {
		// The world limits are taken to view pixels and widened on every side by a margin worth 10
		// mm. The center may then range from half a view inside the left edge to half a view
		// inside the right edge. For example, extents of 0..1000 px in a 400 px wide view give w =
		// 200, a range of 200..800 and scrollWidth 600.
		final Rectangle2d wre = extentsOfTransformedRectangle(document.getWorldLimits(), getViewTransform());
		final double slack = Unit.MM.convertFrom(10.0);
		final double minX = wre.x1 - slack;
		final double minY = wre.y1 - slack;
		final double maxX = wre.x2 + slack;
		final double maxY = wre.y2 + slack;
		final double w = getWidth() * 0.5;
		final double h = getHeight() * 0.5;
		double deltaX = maxX - minX - w;
		double minXP = minX + w;
		double maxXP = maxX - w;

		// When the content is narrower than the view, the range collapses to its midpoint and
		// scrollWidth becomes 0.
		if (minXP > maxXP) {
			maxXP = minXP = (minXP + maxXP) * 0.5;
		}
		double minYP = minY + h;
		double maxYP = maxY - h;

		if (minYP > maxYP) {
			maxYP = minYP = (minYP + maxYP) * 0.5;
		}
		scrollX = minXP;
		scrollWidth = maxXP - minXP;
		scrollY = minYP;
		scrollHeight = maxYP - minYP;
	}

	/**
	 * Turns the bar position into a fraction of its travel. For example, a maximum of 10000, an
	 * extent of 2500 and a value of 3750 give 0.5. A bar with no travel uses 1 as divisor so the
	 * division stays defined, and that yields 0.
	 */
	private double getScrollBarValue(JScrollBar scrollbar) {
		if (scrollbar == null) {
			return 0.0;
		}
		int range = scrollbar.getMaximum() - scrollbar.getVisibleAmount();
		if (range == 0) {
			range = 1;
		}
		return (double) scrollbar.getValue() / range;
	}

	/**
	 * The inverse of getScrollBarValue, rounded to the nearest step: 0.5 × 7500 + 0.5 gives 3750.
	 */
	private void setScrollBarValue(JScrollBar scrollbar, double value) {
		if (scrollbar == null) {
			return;
		}
		final int range = scrollbar.getMaximum() - scrollbar.getVisibleAmount();
		scrollbar.setValue((int) (value * range + 0.5));
	}

	/**
	 * Reads the bar fractions into a view-space point inside the scroll limits, then maps it
	 * through the inverse view transform to set the world center. No undo step is recorded here;
	 * adjustmentValueChanged brackets the call instead.
	 */
	private void scrollToScrollBars() {
		calcScrollLimits();

		final Transform2d iM = getInverseViewTransform();
		final double hValue = getScrollBarValue(hscroll);
		final double vValue = getScrollBarValue(vscroll);
		final double cx = hValue * scrollWidth + scrollX;
		final double cy = vValue * scrollHeight + scrollY;
		final Point2d tp = iM.transform(new Point2d(cx, cy), null);
		viewPos.centerx = tp.x;
		viewPos.centery = tp.y;
	}

	private void addjustScrollBarValues() {
		// The world center is mapped to view space and expressed as a fraction of the scroll
		// range, the reverse of scrollToScrollBars.
		final Point2d p = getViewTransform().transform(new Point2d(viewPos.centerx, viewPos.centery));
		final double hValue = (p.x - scrollX) / scrollWidth;
		final double vValue = (p.y - scrollY) / scrollHeight;
		setScrollBarValue(hscroll, hValue);
		setScrollBarValue(vscroll, vValue);
	}

	// Visible size, scrollable size
	private void addjustScrollBar(JScrollBar scrollbar, double vs, double ss) {
		if (scrollbar == null) {
			return;
		}
		final double range = vs / (ss + vs);
		final int max = 10000;

		int extent = (int) (max * range);

		if (extent > max) {
			extent = max;
		}
		int value = scrollbar.getValue();

		if (value + extent > max) {
			value = max - extent;
		}
		scrollbar.setMaximum(max);
		scrollbar.setValue(value);
		scrollbar.setVisibleAmount(extent);
		scrollbar.setBlockIncrement(extent / 2);
		scrollbar.setUnitIncrement(extent / 16);
	}

	/**
	 * True while code updates the bars itself, so that the adjustment events this produces are not
	 * read back as user scrolling.
	 */
	boolean adjusting = false;

	public void addjustScrollBars() {
		// The limits have to be current before the bar sizes and values are derived from them.
		calcScrollLimits();
		adjusting = true;
		addjustScrollBar(hscroll, getWidth(), scrollWidth);
		addjustScrollBar(vscroll, getHeight(), scrollHeight);
		addjustScrollBarValues();
		adjusting = false;
	}

	@Override
	public void resized() {
		updateViewTransform();
		addjustScrollBars();
		scrollToScrollBars();
		causeRegen();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// During a drag on a bar the scroll bar mouse listener has already opened the undo step
		// and closes it on release, so the whole drag becomes one undo step. Any other bar change
		// outside a drag is recorded as its own "Scroll" step.
		if (!adjusting) {
			if (!scrolling) {
				viewUndoer.aboutToChange(viewPos);
			}
			scrollToScrollBars();
			causeRegen();
			if (!scrolling) {
				viewUndoer.hasChanged(viewPos);
				viewUndoer.markDirty("Scroll");
			}
		}
	}

	/**
	 * Set between a mouse press and release on either bar.
	 */
	private boolean scrolling = false;

	public void setScrollBars(JScrollBar vscroll, JScrollBar hscroll) {
		this.vscroll = vscroll;
		this.hscroll = hscroll;
		vscroll.addAdjustmentListener(this);
		hscroll.addAdjustmentListener(this);

		// A single listener serves both bars, so a drag on either one opens the undo step on press
		// and closes it on release.
		final MouseListener mouser = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				viewUndoer.aboutToChange(viewPos);
				scrolling = true;
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				viewUndoer.hasChanged(viewPos);
				viewUndoer.markDirty("Scroll");
				scrolling = false;
			}
		};
		hscroll.addMouseListener(mouser);
		vscroll.addMouseListener(mouser);
	}

	@Override
	public Transform2d calculateViewTransform() {
		final GraphicsConfiguration gc = getGraphicsConfiguration();

		if (gc != null) {
			gc.getNormalizingTransform();
		}

		final Transform2d transform = new Transform2d();
		final Dimension vs = getSize();
		// The transform is applied right to left. It moves the world center to the origin,
		// rotates, scales by zoom × screen dpi / 72, and moves the origin to the middle of the
		// component. So the center always lands mid-view, and at zoom 1 on a 96 dpi screen one
		// unit spans about 1.333 px.
		final double scaling = viewPos.zoom * document.m_PreferencesDialog.getScreenResolution() / 72.0;

		transform.translate(vs.width / 2.0, vs.height / 2.0);
		transform.scale(scaling, scaling);
		transform.rotate(viewPos.rotation);
		transform.translate(-viewPos.centerx, -viewPos.centery);

		return transform;
	}

	private int regencount = 0;
	/**
	 * A pixel margin used when fitting. zoomRect subtracts it once, zoomSelection twice, and the
	 * QuickZoom box zoom adds it.
	 */
	public static final int ZOOM_HEAD_ROOM = 10;

	private void drawBorder(Graphics2D g2, Rectangle2d bounds, Color c) {
		// Rectangle2d stores two corners, so they are converted here to the x, y, width, height
		// form that Rectangle2D needs.
		final Shape rect = new Rectangle2D.Double(bounds.x1, bounds.y1, bounds.x2 - bounds.x1, bounds.y2 - bounds.y1);
		g2.setColor(c);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, null, 0f));
		g2.draw(rect);
	}

	private void paintLastPoint() {
		// Drawn on the panel graphics rather than through the view transform. The image is shifted
		// 15 px left and up so that its point at (15, 15) falls on the last point; nothing is
		// drawn when no panel graphics exist.
		final Point lp = worldToView(document.m_RuleSolver.getLastPoint());
		final Graphics2D pg = getPanelGraphics();
		if (pg == null)
			return;
		final AffineTransform tm = new AffineTransform();
		tm.translate(lp.getX(), lp.getY());
		tm.translate(-15, -15);
		
		pg.drawImage(lastPointIcon.getImage(), tm, null);
	}

	@Override
	public void regen(Graphics2D g2) {
		final Grid grid = document.getGrid();
		if (grid != null) {
			grid.paint(g2, this);
		}
		final DraftDocument document = this.document;
		if (document.m_DocumentSizeDialog.getDocumentShowBorder()) {
			drawBorder(g2, document.m_DocumentSizeDialog.getDocumentRect(), Color.lightGray);
		}
		document.paintShapes(g2, false, getBounds());
	}

	@Override
	public void updateViewTransform() {
		super.updateViewTransform();
	}

	@Override
	public void paintDecorations(Graphics2D g) {
		// The origin icon and the last-point icon appear only while the user coordinate system is
		// shown. The quick zoom box is painted every time.
		if (document.m_CoordinateSystemDialog.getShowUCS()) {
			final CoordinateSystem ucs = document.getCoordinateSystem();
			CoordinateSystem.paintOriginIcon(this, ucs.getName(), ucs.getOrigin(), ucs.getRotation(), ucs.getHandedness() == 0);
			paintLastPoint();
		}
		quickZoomAdapter.paint(g, this);
	}

	@Override
	public void setViewCanvasHints(Graphics2D g2) {
		ConfigParameters.applyRenderingHints(g2);
		PerformanceTest.configureGraphics(g2);
	}

	private void viewPosChanged() {
		// The transform must come before the scroll bars, which read it through calcScrollLimits.
		updateViewTransform();
		addjustScrollBars();
		causeRegen();
	}

	@Override
	public void paint(Graphics g) {
		// After the normal painting, the graphics transform is replaced by the view transform so
		// that the rule solver draws its feedback in world coordinates on top.
		super.paint(g);
		((Graphics2D) g).setTransform(getViewTransform());
		document.m_RuleSolver.paint((Graphics2D) g, this);
	}

	private ImageIcon loadIcon(String name) {
		// Returns null when the resource is missing, and the button is then built without an icon.
		final URL url = Icons.clss.getResource(name);
		if (url != null) {
			return new ImageIcon(url);
		}
		return null;
	}

	/**
	 * Handles middle-button gestures: with Shift it pans, without Shift it draws a zoom box, and
	 * holding Alt leaves both off. All state is cleared on each press and again on release.
	 */
	class QuickZoom implements MouseListener, MouseMotionListener, MouseWheelListener {
		private boolean zoomIn = false;
		private Point anchor = new Point(), lastPoint = new Point(), corner = new Point();
		private Robot robot;

		public QuickZoom() {
			try {
				// A Robot exists only when the center-on-scroll-wheel option is set, and
				// centerMouse depends on it.
				if (ConfigParameters.m_CenterOnScrollWheel.booleanValue()) {
					robot = new Robot();
				}
			} catch (AWTException ex) {
				ex.printStackTrace();
			}
		}

		private boolean m_PanMode;
		private boolean m_ZoomMode;
		private Rectangle2D.Double selectionBox = new Rectangle2D.Double();
		public void paint(Graphics2D g, DocumentView view) {
			// The box is in panel pixel coordinates and is drawn only while a zoom drag has set
			// it.
			Graphics2D pg = view.getPanelGraphics();
			LineStyle.setBoxBorderPen(pg);
			if (selectionBox != null)
				pg.draw(selectionBox);
			
		}
		public void resetQuickZoom() {
			anchor = null;
			corner = null;
			m_PanMode = false;
			m_ZoomMode = false;
			lastPoint = null;
			selectionBox = null;
		}
		// Stub functions
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
		public void mouseMoved(MouseEvent e) {
		}
		public void mouseClicked(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
			// Resetting first throws away any state left by an earlier press that never got its
			// release.
			resetQuickZoom();
			boolean altdown = (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0;
			if (SwingUtilities.isMiddleMouseButton(e) && !altdown)
			{
				if (e.isShiftDown()) {
					m_PanMode = true;
					lastPoint = e.getPoint();
				}
				else {
					m_ZoomMode = true;
					anchor = e.getPoint();
					corner = anchor;
				}
			}
		}

		private boolean centerMouse() {
			// Moves the screen pointer to the middle of this view. It returns false without moving
			// when no Robot exists.
			if (robot == null)
				return false;
			final Point p = getLocationOnScreen();
			robot.mouseMove(p.x + getWidth() / 2, p.y + getHeight() / 2);
			return true;
		}

		public void mouseReleased(MouseEvent e) {
			// For a drag larger than 32 px in both directions, the factor fits the box to the
			// view. For example, a 200x150 box in a 900x700 view gives min(910/200, 710/150) =
			// 4.55, and the factor is capped at 50. A smaller drag keeps z at 1, so it only
			// centers on the box and moves the pointer to the middle.
			if (m_ZoomMode && anchor != null && corner != null) {
				final DraftView view = (DraftView) e.getSource();
				final Point2d p1 = view.viewToWorld(anchor);
				final Point2d p2 = view.viewToWorld(corner);
				final double dx = Math.abs(anchor.x - corner.x);
				final double dy = Math.abs(anchor.y - corner.y);
				double z = 1.0;

				if ((dx > 32) && (dy > 32)) {
					final double zh = (view.getWidth() + ZOOM_HEAD_ROOM) / dx;
					final double zv = (view.getHeight() + ZOOM_HEAD_ROOM) / dy;

					z = Math.min(zh, zv);

					if (z > 50.0) {
						z = 50.0;
					}
				} else {
					// Simple click: center
					centerMouse();

				}
				// The box midpoint in world coordinates becomes the new center.
				final Point2d p = new Point2d((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
	
				view.setView(p, z * view.getZoom(), view.getRotation());
			}
			resetQuickZoom();
		}

		public void mouseDragged(MouseEvent e) {
			// The world offset between the previous and current pointer positions is added to the
			// center, so the drawing follows the pointer. lastPoint moves on with every drag
			// event.
			if (m_PanMode) {
				if (lastPoint != null) {
					final DraftView view = (DraftView) e.getSource();
					final Point2d p1 = view.viewToWorld(lastPoint);
					final Point2d p2 = view.viewToWorld(e.getPoint());
					final Point2d c = view.getCenter().add(p1.substract(p2));
					view.setView(c, view.getZoom(), view.getRotation());
				}
				lastPoint = e.getPoint();
			}

			if (m_ZoomMode && corner != null && anchor != null) {
				final DocumentView view = (DocumentView) e.getSource();
				corner = e.getPoint();
				// The size is made positive by taking the smaller corner as origin, so the box
				// works in any drag direction.
				int w = (corner.x - anchor.x);
				int h = (corner.y - anchor.y);
				int x = anchor.x;
				int y = anchor.y;
				if (w < 0) {
					x = corner.x;
					w = -w;
				}
				if (h < 0) {
					y = corner.y;
					h = -h;
				}
				
				selectionBox = new Rectangle2D.Double(x, y, w, h);
				updateFeedback();
			}
		}

		public void mouseWheelMoved(MouseWheelEvent e) {
			// Only the sign of the wheel rotation counts, so a multi-notch event still zooms by
			// one step of 2^(1/8), about 1.0905; eight steps double the zoom. Positive values zoom
			// in, negative values zoom out, and the reverse option swaps the two.
			int n = e.getWheelRotation();
			if (ConfigParameters.m_MouseWheelZoomReversed.booleanValue()) {
				n = -n;
			}
			final double f = Math.sqrt(Math.sqrt(Math.sqrt(2.0)));
			Point2d center = getCenter();
			// With a Robot, the world point under the pointer becomes the new center and the
			// pointer is moved to the middle, so it stays over that same point. Without one, the
			// center stays put.
			if (centerMouse()) {
				final DraftView view = (DraftView) e.getSource();
				center = view.viewToWorld(e.getPoint());
			}

			if (n < 0) {
				setView(center, getZoom() / f, getRotation());
			}
			if (n > 0) {
				setView(center, getZoom() * f, getRotation());
			}
		}
	}

	public void zoomRect(Rectangle2d rect) {
		// Fits the rectangle to the window using its on-screen extents. For example, 200x100 px in
		// a 1000x800 view gives min(4.95, 7.9) = 4.95. If only one side is zero the other axis
		// decides; only a zero-size rectangle gives an infinite z and leaves the view unchanged.
		final Rectangle2d er = extentsOfTransformedRectangle(rect, getViewTransform());
		final double dx = er.x2 - er.x1;
		final double dy = er.y2 - er.y1;
		final double zh = (getWidth() - ZOOM_HEAD_ROOM) / dx;
		final double zv = (getHeight() - ZOOM_HEAD_ROOM) / dy;
		final double z = (zh < zv) ? zh : zv;

		if (Double.isInfinite(z)) {
			return;
		}
		// The center comes from the world rectangle itself, because setView expects world
		// coordinates and not the transformed extents.
		final Point2d p = new Point2d((rect.x1 + rect.x2) / 2.0, (rect.y1 + rect.y2) / 2.0);
		setView(p, z * getZoom(), getRotation());
	}

	public void zoomSelection() {
		// An empty selection leaves the view unchanged.
		if (document.getSelection().isEmpty()) {
			return;
		}
		final Transform2d vtm = getViewTransform();
		Rectangle2d extents = new Rectangle2d();

		// Each shape's extents are taken under the view transform, so both the union and the fit
		// work in pixels, with a headroom margin on both sides. The pixel midpoint is mapped back
		// to world space through the inverse transform.
		Iterator i = document.getSelection().listIterator();
		while (i.hasNext()) {
			final DraftShape shape = (DraftShape) i.next();
			extents = extents.union(shape.getExtents(vtm));
		}
		double dx = Math.abs(extents.x1-extents.x2);
		double dy = Math.abs(extents.y1-extents.y2);
		double zh = (getWidth()-2*ZOOM_HEAD_ROOM) / dx;
		double zv = (getHeight()-2*ZOOM_HEAD_ROOM) / dy;
		final double z = (zh < zv) ? zh : zv;
		System.out.println(z);
		final Point2d p = new Point2d((extents.x1 + extents.x2) / 2.0, (extents.y1 + extents.y2) / 2.0);
		setView(getInverseViewTransform().transform(p), z * getZoom(), getRotation());
	}

	private JComponent panel;

	/**
	 * Acts only while the panel sits inside a JSplitPane. A view that is not split is left as it
	 * is.
	 */
	private void unsplit() {
		final Component thisPanel = getPanel();

		if (thisPanel.getParent() instanceof JSplitPane) {
			final JSplitPane splitPane = (JSplitPane) thisPanel.getParent();
			final Container parent = splitPane.getParent();
			// Both children are detached so the sibling can be put directly into the parent in
			// place of the split pane. This view is also dropped from the window and the document.
			final Component left = splitPane.getLeftComponent();
			final Component right = splitPane.getRightComponent();

			splitPane.remove(left);
			splitPane.remove(right);
			getWindow().removeView(this);
			document.getSelection().removeChangeListener(selectionListener);
			document.getDataTransferHandler().removeDataSource(this);
			parent.remove(splitPane);
			parent.add((thisPanel == left) ? right : left);
			parent.validate();
			splitTreeNode.delete();
		}
	}

	// Split Window
	public SplitTreeNode split(boolean horizontal, int splitAt) {
		// The new split node takes this view's leaf, and the new view's constructor adds its own
		// leaf to it, so the node ends up holding both views.
		final SplitTreeNode newSplit = new SplitTreeNode(horizontal, splitTreeNode);
		newSplit.add(splitTreeNode);
		final DraftView newView = new DraftView(newSplit, document, window, coordinateDisplay, viewPos);
		// Each check prints a line to standard output when the new split node lacks that child.
		if (newSplit.getLeft() == null)
			System.out.println("OUTCH1");
		if (newSplit.getRight() == null)
			System.out.println("OUTCH2");
		// The panel is taken out of its parent so it can become the first child of the new split
		// pane, with the new view as the second child.
		final Component thisPanel = getPanel();
		final Container parent = thisPanel.getParent();
		parent.remove(thisPanel);

		final Component newPanel = newView.getPanel();
		final JSplitPane splitPane = new JSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, thisPanel,
				newPanel);
		final Dimension dim = thisPanel.getSize();
		final int div = horizontal ? (dim.width / 2) : (dim.height / 2);
		// A positive splitAt places the divider there. Otherwise it goes at half of this panel's
		// current width or height.
		splitPane.setDividerLocation(splitAt > 0 ? splitAt : div);
		splitPane.setDividerSize(8);
		parent.add(splitPane);
		parent.validate();

		return newSplit;
	}

	public JComponent getPanel() {
		return panel;
	}

	private void testFocusBehaviour() {
		// Binds Q, whenever the window has focus, to an action that prints a line to standard
		// output.
		final AbstractAction a = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("GOT IT!");
			}
		};
		final KeyStroke ks = KeyStroke.getKeyStroke("Q");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, a);
		getActionMap().put(a, a);
	}

	private static boolean inverseColors = false;
	@Override
	public Color getViewBackground() {
		// Every view uses the background colour held by ColoredImage.
		return ColoredImage.getBackground();
	}
}
