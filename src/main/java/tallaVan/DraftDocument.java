package tallaVan;

import jApp.Document;
import jApp.DocumentPrinter;
import jApp.LongVariable;
import jApp.MenuAction;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Undoer;
import jApp.Unit;
import jApp.Variable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.ZoomCommand;
import tallaVan.dialogs.BackGroundImagesDialog;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.CoordinateSystemDialog;
import tallaVan.dialogs.DXFExportParametersDialog;
import tallaVan.dialogs.DimParametersDialog;
import tallaVan.dialogs.DocumentSizeDialog;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.dialogs.GridDialog;
import tallaVan.dialogs.GuideParametersDialog;
import tallaVan.dialogs.LayerDialog;
import tallaVan.dialogs.LineStyleDialog;
import tallaVan.dialogs.PasteParametersDialog;
import tallaVan.dialogs.PreferencesDialog;
import tallaVan.dialogs.StatisticsDialog;
import tallaVan.dialogs.ViewParametersDialog;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.DraftShape;
import tallaVan.elements.FillPattern;
import tallaVan.elements.Grid;
import tallaVan.elements.Layer;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PrimitiveShape;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.ShapeSpace;
import tallaVan.elements.SolidFill;

/**
	A drawing: its shape space with layers and line styles, the drawing settings kept with it
	(pens, grids, coordinate systems, snap modes, fill), the dialogs that edit them, and the rule
	solver that carries every drawing and editing tool. Saved by Java serialization: the
	registered variables, then the shape space and the current layer.
*/

public class DraftDocument extends Document
{
	/**
	 * Declared first: the line styles variable and the current layer below read from this space
	 * when the fields are initialised.
	 */
	public ShapeSpace m_ShapeSpace = new ShapeSpace();
	public DraftRuleSolver m_RuleSolver;

	/** The line styles of the shape space, as a LinkedList. */
	private Variable m_LineStylesVariable = new Variable(m_ShapeSpace.getLineStyles());

	/** The current pen, and the four pens of the Lines tools. */
	public Variable m_SelectedLineStyle = addVariable("LINESTYLE_SELECTED", new Variable());
	public Variable m_LineStyle1 = addVariable("LINESTYLE_PEN1", new Variable());
	public Variable m_LineStyle2 = addVariable("LINESTYLE_PEN2", new Variable());
	public Variable m_LineStyle3 = addVariable("LINESTYLE_PEN3", new Variable());
	public Variable m_LineStyle4 = addVariable("LINESTYLE_PEN4", new Variable());

	/**
	 * These special styles are not registered variables, so after a file is read they are looked
	 * up again in readFromStream.
	 */
	public LineStyle m_GuideLine;
	public LineStyle m_DimLine;
	public LineStyle m_DimRefLine;

	/** Right-click submenu giving the selected shapes one of the line styles. */
	public JMenu m_LineStylesMenu = new JMenu("Line Style");

	public Variable m_Grids = addVariable("GRIDS", new Variable(new LinkedList<Grid>()));
	public Variable m_SelectedGrid = addVariable("GRID_SELECTED", new Variable());
	public Variable m_CoordinateSystems = addVariable("COORDINATE_SYSTEMS", new Variable(new LinkedList<CoordinateSystem>()));
	public Variable m_SelectedCoordinateSystem = addVariable("COORDINATE_SYSTEM_SELECTED", new Variable());

	/** Snap depth: 1 active group, 2 active group and its subgroups, 3 all groups. */
	public LongVariable m_SnapGroupMode = addVariable("SNAP_GROUP_MODE", new LongVariable(2));
	/** 1 snap on all layers, 2 on the current layer only. */
	public LongVariable m_SnapLayerMode = addVariable("SNAP_LAYER_MODE", new LongVariable(1));

	/** The layer new shapes go to; saved after the shape space. */
	public Variable m_CurrentLayer = new Variable(m_ShapeSpace.getLayer(0));

	/** The fill of new hatched areas, and the hatch patterns of the HatchDialog. */
	private Variable m_HatchPattern = addVariable("HATCH_PATTERN", new Variable(new SolidFill("Gray", Color.lightGray)));
	private Variable m_HatchPatterns = addVariable("HATCH_PATTERNS", new Variable(new LinkedList()));

	public PreferencesDialog m_PreferencesDialog;
	public DocumentSizeDialog m_DocumentSizeDialog;
	public DimParametersDialog m_DimParametersDialog;
	public GuideParametersDialog m_GuideParametersDialog;
	public FilletParametersDialog m_FilletParametersDialog;
	public FillPatternsDialog m_FillPatternsDialog;
	public GridDialog m_GridDialog;
	public CoordinateSystemDialog m_CoordinateSystemDialog;
	public LayerDialog m_LayerDialog;
	public LineStyleDialog m_LineStylesDialog;
	public BackGroundImagesDialog m_BackgroundImagesDialog;
	public StatisticsDialog m_StatisticsDialog;
	public ViewParametersDialog m_ViewParametersDialog;
	public PasteParametersDialog m_PasteParametersDialog;
	public DXFExportParametersDialog m_DXFExportParametersDialog;
	public TextEditor m_TextEditor;
	public DXFParameters m_DXFParameters = new DXFParameters();

	public OptionManager m_OptionManager;
	public GuideSystem m_GuideSystem;

	/** Z: the zoom tool for one use. */
	public Action m_ZoomAction;
	/** Move the selection by one grid step. */
	public Action m_NudgeLeftAction, m_NudgeRightAction, m_NudgeUpAction, m_NudgeDownAction;

	/** Selects, drags and stretches while the select tool is active. */
	private SelectionCommand m_SelectionCommand;

	private Action m_PrintSetupAction, m_PrintOneAction, m_PrintSelectionAction;

	/**
		Builds the document's settings with their defaults, its dialogs (which register their
		variables, so before a file is read) and its rule solver.
	*/
	protected void initialize()
	{
		// Runs first, because the undoer handed to the shape space on the next line comes from the
		// base document.
		super.initialize();
		m_ShapeSpace.useUndoer(getUndoer(), m_LineStylesVariable);
		// The defaults exist before any dialog is built, and every dialog is given this document.
		createDefaults();

		m_PreferencesDialog = new PreferencesDialog(this);
		m_DocumentSizeDialog = new DocumentSizeDialog(this);
		m_DimParametersDialog = new DimParametersDialog(this);
		m_GuideParametersDialog = new GuideParametersDialog(this);
		m_FilletParametersDialog = new FilletParametersDialog(this);
		m_FillPatternsDialog = new FillPatternsDialog(this);
		m_GridDialog = new GridDialog(this);
		m_CoordinateSystemDialog = new CoordinateSystemDialog(this);
		m_LayerDialog = new LayerDialog(this);
		m_LineStylesDialog = new LineStyleDialog(this);
		m_BackgroundImagesDialog = new BackGroundImagesDialog(this);
		m_StatisticsDialog = new StatisticsDialog(this);
		m_ViewParametersDialog = new ViewParametersDialog(this);
		m_PasteParametersDialog = new PasteParametersDialog(this);
		m_DXFExportParametersDialog = new DXFExportParametersDialog(this);
		m_TextEditor = new TextEditor(this);

		m_OptionManager = new OptionManager(this);
		m_GuideSystem = new GuideSystem(this);
		m_RuleSolver = new DraftRuleSolver(this);
		// init runs as a separate step after construction, and before the selection command and
		// listeners are set up.
		m_RuleSolver.init();
		m_SelectionCommand = new SelectionCommand(this);
		m_RuleSolver.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The select tool works through the selection command; other tools let the
				// solver choose their commands.
				if (m_RuleSolver.getActiveRuleSet() == m_RuleSolver.m_SelectAction)
				{
					if (getCommand() != m_SelectionCommand) selectCommand(m_SelectionCommand);
				}
				else if (getCommand() == m_SelectionCommand)
				{
					selectCommand(null);
				}
			}
		});

		m_LineStylesVariable.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateLineStylesMenu();
			}
		});
		// The listener fires only on later changes, so the menu is filled once here.
		updateLineStylesMenu();
		m_SelectedGrid.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// A different grid changes what is drawn, so the view is regenerated.
				causeRegen();
			}
		});
		createActions();
	}

	/** Line styles and pens, grids and the coordinate system of a new drawing. */
	private void createDefaults()
	{
		// A single dash as long as a float can hold, so the line draws unbroken.
		double[] solid = {Float.MAX_VALUE};
		LineStyle thin = addLineStyle("Thin", 0.25, solid, Color.black);
		m_SelectedLineStyle.setValue(thin);
		m_LineStyle1.setValue(thin);
		m_LineStyle2.setValue(addLineStyle("Medium", 0.5, solid, Color.black));
		m_LineStyle3.setValue(addLineStyle("Thick", 0.7, solid, Color.black));
		// A dash of 3 mm followed by a gap of 1.5 mm.
		m_LineStyle4.setValue(addLineStyle("Dashed", 0.35, new double[] {Unit.MM.convertFrom(3), Unit.MM.convertFrom(1.5)}, Color.black));
		m_GuideLine = addLineStyle("Guide", 0.1, solid, new Color(0, 160, 255));
		m_DimLine = addLineStyle("Dimension", 0.18, solid, Color.black);
		m_DimRefLine = addLineStyle("Dimension Reference", 0.13, solid, Color.darkGray);

		LinkedList<Grid> grids = (LinkedList<Grid>)m_Grids.getValue();
		// Built with visible set to false; nudging treats an invisible grid as a 1 mm step.
		grids.add(new Grid("No Grid", Grid.NORMAL, new Point2d(0, 0), 0, Unit.MM.convertFrom(1), 10, Color.lightGray, false));
		grids.add(new Grid("1 mm", Grid.NORMAL, new Point2d(0, 0), 0, Unit.MM.convertFrom(1), 10, Color.lightGray));
		grids.add(new Grid("1/8 inch", Grid.NORMAL, new Point2d(0, 0), 0, Unit.INCH.convertFrom(0.125), 8, Color.lightGray));
		// Index 1 is the "1 mm" grid, the default for a new drawing.
		m_SelectedGrid.setValue(grids.get(1));
		keepSelected(m_Grids, m_SelectedGrid);

		CoordinateSystem cs = new CoordinateSystem();
		((LinkedList<CoordinateSystem>)m_CoordinateSystems.getValue()).add(cs);
		m_SelectedCoordinateSystem.setValue(cs);
		keepSelected(m_CoordinateSystems, m_SelectedCoordinateSystem);
	}

	private LineStyle addLineStyle(String name, double widthMM, double[] dashes, Color color)
	{
		// The style returned by the shape space is the one kept, not the one built here.
		return m_ShapeSpace.getLineStyle(new LineStyle(name, Unit.MM.convertFrom(widthMM), dashes, color));
	}

	/** When the list is replaced without the selected item, selects its namesake or its first. */
	private static void keepSelected(final Variable list, final Variable selected)
	{
		list.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				List items = (List)list.getValue();
				// An empty list leaves the old selection in place, and a selection still in the
				// list is left alone.
				if (items.isEmpty() || items.contains(selected.getValue())) return;
				Object keep = items.get(0);
				for (Object item : items)
				{
					// Matching is by toString, and the last namesake wins; String.valueOf turns a
					// null selection into "null" instead of throwing.
					if (item.toString().equals(String.valueOf(selected.getValue()))) keep = item;
				}
				selected.setValue(keep);
			}
		});
	}

	private void createActions()
	{
		m_ZoomAction = new AbstractAction()
		{
			private ZoomCommand m_Zoom = new ZoomCommand(null, DraftDocument.this);

			public void actionPerformed(ActionEvent e)
			{
				if (getCommand() != m_Zoom)
				{
					// In one-shot mode, a single zoom returns to the previous tool.
					m_Zoom.setOneShotMode(true);
					selectCommand(m_Zoom, true);
				}
				else
				{
					// A second press while zoom is active ends it.
					m_Zoom.endThis();
				}
			}
		};
		m_NudgeLeftAction = createNudgeAction(-1, 0);
		m_NudgeRightAction = createNudgeAction(1, 0);
		// Up is negative y and down is positive y.
		m_NudgeUpAction = createNudgeAction(0, -1);
		m_NudgeDownAction = createNudgeAction(0, 1);

		m_PrintSetupAction = new MenuAction("Print Setup...")
		{
			public void actionPerformed(ActionEvent e)
			{
				// pageDialog returns null on cancel; the attribute set belongs to the document, so
				// only an accepted dialog marks it dirty.
				if (PrinterJob.getPrinterJob().pageDialog((PrintRequestAttributeSet)m_PrintRequestAttributes.getValue()) != null)
				{
					markDirty();
				}
			}
		};
		m_PrintOneAction = new MenuAction("Print One")
		{
			public void actionPerformed(ActionEvent e)
			{
				tryPrint(getDocumentPrinter(), false, false);
			}
		};
		m_PrintSelectionAction = new MenuAction("Print Selection...")
		{
			public void actionPerformed(ActionEvent e)
			{
				tryPrint(new DraftPrinter(true), true, true);
			}
		};
		new OnSelectedEnabler(m_PrintSelectionAction, this);
	}

	/** Moves the selection dx, dy steps of the current grid (1 mm without a visible grid). */
	private Action createNudgeAction(final int dx, final int dy)
	{
		return new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (getSelection().isEmpty()) return;
				Grid grid = getGrid();
				// For example, with the 1/8 inch grid each press moves 0.125 in; with "No Grid",
				// which is invisible, it moves 1 mm.
				double step = grid != null && grid.m_Visible ? grid.m_Spacing : Unit.MM.convertFrom(1);
				Transform2d t = TransformFactory.getTranslateInstance(dx * step, dy * step);
				for (DraftShape shape : getSelection())
				{
					shape.transform(t, false);
				}
				// All shapes move under one undo step.
				markDirty("Nudge");
			}
		};
	}

	private void updateLineStylesMenu()
	{
		// Rebuilt from scratch so that added, renamed or removed styles all show up.
		m_LineStylesMenu.removeAll();
		for (final LineStyle style : (List<LineStyle>)m_LineStylesVariable.getValue())
		{
			m_LineStylesMenu.add(new JMenuItem(new AbstractAction(style.getName())
			{
				public void actionPerformed(ActionEvent e)
				{
					applyLineStyle(style);
				}
			}));
		}
	}

	/** Gives the selected shapes that have a line style the given one. */
	private void applyLineStyle(LineStyle style)
	{
		boolean changed = false;
		for (DraftShape shape : getSelection())
		{
			if (shape instanceof PrimitiveShape)
			{
				PrimitiveShape p = (PrimitiveShape)shape;
				// Shapes with no line style are skipped, as are shapes that already have this one.
				if (p.getLineStyle() != null && p.getLineStyle() != style)
				{
					p.setLineStyle(style);
					changed = true;
				}
			}
		}
		// An undo step is recorded only when at least one shape changed.
		if (changed) markDirty("Change Line Style");
	}

	/** Applies the current pen to the selection. */
	public void setSelectionLineStyles()
	{
		applyLineStyle(getLineStyle());
	}

	protected ShapeSelection createSelection()
	{
		return new ShapeSelection(this);
	}

	public ShapeSelection getSelection()
	{
		return (ShapeSelection)super.getSelection();
	}

	protected Undoer createUndoer()
	{
		// The undo depth is read from the configuration once, when the undoer is created.
		return new Undoer(getSelection(), ConfigParameters.m_MaxUndos.intValue());
	}

	public ShapeTransferHandler createDataTransferHandler()
	{
		return new ShapeTransferHandler(this);
	}

	protected void createWindows()
	{
		addWindow(new DraftWindow(this));
	}

	protected void writeToStream(ObjectOutputStream out) throws Exception
	{
		// The order here must match readFromStream: the shape space first, then the current layer.
		out.writeObject(m_ShapeSpace);
		out.writeObject(getCurrentLayer());
	}

	/**
		Takes over the read shape space into the document's own (which keeps its undoer and
		views), and finds the special line styles again by name.
	*/
	protected void readFromStream(ObjectInputStream in) throws Exception
	{
		ShapeSpace space = (ShapeSpace)in.readObject();
		Layer layer = (Layer)in.readObject();
		// The read space is copied into the existing object, so the undoer and views that hold it
		// stay valid.
		m_ShapeSpace.initFrom(space);
		m_ShapeSpace.checkAndFixIntegrity();
		m_ShapeSpace.updateVariables();
		// If the saved layer is not in the space, layer 0 is used instead.
		m_CurrentLayer.setValue(m_ShapeSpace.contains(layer) ? layer : m_ShapeSpace.getLayer(0));
		// Until this line the field holds the default instance; the lookup swaps in the one from
		// the file.
		m_GuideLine = m_ShapeSpace.getLineStyle(m_GuideLine);
		m_DimLine = m_ShapeSpace.getLineStyle(m_DimLine);
		m_DimRefLine = m_ShapeSpace.getLineStyle(m_DimRefLine);
	}

	protected void performDelete(String actionName)
	{
		// Deletion goes through the solver, then is recorded under actionName.
		m_RuleSolver.deleteSelection();
		markDirty(actionName);
	}

	public ShapeSpace getShapeSpace()
	{
		return m_ShapeSpace;
	}

	/**
		Inserts shape into the active group, on layer (null: the current layer; a group given
		none keeps its parts' layers, a group given one has all its parts put on it).
		@param first put it ahead of (under) the other shapes of that layer
		@param select make it the selection
	*/
	public void insertNewShape(Layer layer, DraftShape shape, boolean first, boolean select)
	{
		// Groups keep a null layer here, so their parts keep their own layers.
		if (layer == null && !(shape instanceof ShapeGroup)) layer = getCurrentLayer();
		shape.beInSpace(m_ShapeSpace, layer);
		ShapeGroup group = m_ShapeSpace.getActiveGroup();
		DraftShape before = null;
		DraftShape firstOnLayer = null;
		// The walk stops at the first shape on the layer; before ends up as the shape just ahead
		// of it.
		if (first)
		{
			for (Iterator<DraftShape> i = group.iterator(); i.hasNext() && firstOnLayer == null;)
			{
				DraftShape s = i.next();
				if (s.getLayer() == layer) firstOnLayer = s;
				else before = s;
			}
		}
		// For example, inserting on L2 into [a(L1), b(L2)] gives [a, new, b]; with no shape on L2
		// it is appended; if the first shape is on L2, the new shape goes to the front.
		if (firstOnLayer == null) group.add(shape);
		else if (before != null) group.insertAfter(shape, before);
		else group.add(shape, true);
		if (select)
		{
			getSelection().clear();
			getSelection().add(shape);
			// One event is fired after both clear and add, not one for each.
			getSelection().fireSelectionChangedEvent();
		}
	}

	/** Inserts newShape right after after, on layer (null: the layer of after, else the current one). */
	public void insertAfter(DraftShape newShape, DraftShape after, Layer layer)
	{
		if (layer == null) layer = after.getLayer() != null ? after.getLayer() : getCurrentLayer();
		// As in insertNewShape, groups get no layer of their own.
		newShape.beInSpace(m_ShapeSpace, newShape instanceof ShapeGroup ? null : layer);
		m_ShapeSpace.insertAfter(newShape, after);
	}

	/** Takes shape out of the group that holds it. */
	public void remove(DraftShape shape)
	{
		ShapeGroup root = m_ShapeSpace.getRootGroup();
		// A shape held by no group is left as it is.
		ShapeGroup container = root.findContainer(root, shape);
		if (container != null) container.remove(shape);
	}

	/** The visible shapes of the active group. */
	public Iterator iterator()
	{
		return new ShapeIterator(m_ShapeSpace.getActiveGroup().iterator());
	}

	/**
		Paints the visible background images, then the shapes; outside an active group they are drawn inactive. g carries the
		world-to-device transform; bounds gives the device area to paint from its origin, or is
		null for all. Printing paints the printable layers one after the other.
	*/
	public void paintShapes(Graphics2D g, boolean printing, Rectangle bounds)
	{
		// Images are painted first, so shapes lie on top of them.
		for (Object image : (LinkedList)m_BackgroundImagesDialog.backGroundImages.getValue()) ((tallaVan.elements.BackGroundImage)image).paint(g, getFile());
		Rectangle2d roi = null;
		if (bounds != null)
		{
			// The device rectangle, taken from the origin with bounds.width and bounds.height, is
			// mapped back to world coordinates through the inverse transform.
			Rectangle2D r = new Transform2d(g.getTransform()).getInverse().createTransformedShape(new Rectangle(0, 0, bounds.width, bounds.height)).getBounds2D();
			roi = new Rectangle2d(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
		}
		ShapeGroup root = m_ShapeSpace.getRootGroup();
		if (printing)
		{
			for (Layer layer : m_ShapeSpace.getLayers())
			{
				// One pass per printable layer, in the order of the layer list.
				if (layer.isPrintable()) root.paint(g, new RenderContext(null, false, true, false, layer, true, roi, 0), null);
			}
			return;
		}
		ShapeGroup active = m_ShapeSpace.getActiveGroup();
		if (active != root)
		{
			// Everything is first drawn inactive, then the active group is drawn over it.
			root.paint(g, new RenderContext(null, false, false, false, null, false, roi, 0), null);
		}
		active.paint(g, new RenderContext(null, false, true, false, null, false, roi, 0), null);
	}

	/** How shapes being drawn are shown. */
	public RenderContext getAsNewContext()
	{
		return RenderContext.AS_NEW;
	}

	/** The drawing area together with all shapes. */
	public Rectangle2d getWorldLimits()
	{
		// Starting from the document area means the limits are never smaller than that area.
		Rectangle2d r = m_DocumentSizeDialog.getDocumentRect();
		Transform2d identity = new Transform2d();
		for (Iterator i = m_ShapeSpace.listIterator(); i.hasNext();)
		{
			r = r.union(((DraftShape)i.next()).getExtents(identity));
		}
		return r;
	}

	public Layer getCurrentLayer()
	{
		return (Layer)m_CurrentLayer.getValue();
	}

	/** The current pen. */
	public LineStyle getLineStyle()
	{
		return (LineStyle)m_SelectedLineStyle.getValue();
	}

	public Variable getLineStylesVariable()
	{
		return m_LineStylesVariable;
	}

	public FillPattern getHatchPattern()
	{
		return (FillPattern)m_HatchPattern.getValue();
	}

	public void setHatchPattern(FillPattern pattern)
	{
		m_HatchPattern.setValue(pattern);
	}

	public Variable getHatchPatterns()
	{
		return m_HatchPatterns;
	}

	public Grid getGrid()
	{
		return (Grid)m_SelectedGrid.getValue();
	}

	public void setGrid(Grid grid)
	{
		m_SelectedGrid.setValue(grid);
	}

	public Variable getGrids()
	{
		return m_Grids;
	}

	public CoordinateSystem getCoordinateSystem()
	{
		return (CoordinateSystem)m_SelectedCoordinateSystem.getValue();
	}

	public void setCoordinateSystem(CoordinateSystem cs)
	{
		m_SelectedCoordinateSystem.setValue(cs);
	}

	public Variable getCoordinateSystems()
	{
		return m_CoordinateSystems;
	}

	public Unit getPreferredUnit()
	{
		return m_PreferencesDialog.getPreferredUnit();
	}

	public Unit getPreferredAngleUnit()
	{
		return m_PreferencesDialog.getPreferredAngleUnit();
	}

	public double toPrefUnits(double v)
	{
		return getPreferredUnit().convertTo(v);
	}

	public double fromPrefUnits(double v)
	{
		return getPreferredUnit().convertFrom(v);
	}

	/** The application's settings. */
	public ConfigParameters getPreferences()
	{
		return ((TallaVanApplication)getApplication()).m_ConfigParameters;
	}

	public DocumentPrinter getDocumentPrinter()
	{
		// A new printer for the whole drawing is returned on each call.
		return new DraftPrinter(false);
	}

	public Action getPrintSetupAction()
	{
		return m_PrintSetupAction;
	}

	public Action getPrintOneAction()
	{
		return m_PrintOneAction;
	}

	public Action getPrintSelectionAction()
	{
		return m_PrintSelectionAction;
	}

	/**
		Prints the drawing area, or the extents of the selection, at full size, on as many pages
		as it needs, row by row.
	*/
	private class DraftPrinter extends DocumentPrinter
	{
		private boolean m_SelectionOnly;

		DraftPrinter(boolean selectionOnly)
		{
			m_SelectionOnly = selectionOnly;
		}

		private Rectangle2d getArea()
		{
			if (!m_SelectionOnly) return m_DocumentSizeDialog.getDocumentRect();
			Rectangle2d r = new Rectangle2d();
			for (DraftShape shape : getSelection())
			{
				r = r.union(shape.getExtents(new Transform2d()));
			}
			return r;
		}

		private int getColumns(PageFormat pf, Rectangle2d area)
		{
			// At least one column, even for zero width; for example, 1000 wide on a 468 imageable
			// width gives ceil(2.14) = 3.
			return Math.max(1, (int)Math.ceil(area.getWidth() / pf.getImageableWidth()));
		}

		public int getNumberOfPages(PageFormat pf)
		{
			Rectangle2d area = getArea();
			// Pages are columns times rows; for example, 3 columns by 2 rows gives 6 pages.
			return getColumns(pf, area) * Math.max(1, (int)Math.ceil(area.getHeight() / pf.getImageableHeight()));
		}

		public int print(Graphics g, PageFormat pf, int pageIndex)
		{
			if (pageIndex >= getNumberOfPages(pf)) return NO_SUCH_PAGE;
			Rectangle2d area = getArea();
			int columns = getColumns(pf, area);
			Graphics2D g2 = (Graphics2D)g;
			// pageIndex % columns gives the column and pageIndex / columns gives the row; with 3
			// columns, page 4 is column 1, row 1, so it is shifted one imageable width left and
			// one height up.
			g2.translate(pf.getImageableX() - area.x1 - (pageIndex % columns) * pf.getImageableWidth(),
					pf.getImageableY() - area.y1 - (pageIndex / columns) * pf.getImageableHeight());
			if (!m_SelectionOnly)
			{
				paintShapes(g2, true, null);
			}
			else
			{
				RenderContext context = new RenderContext(null, false, true, false, null, true);
				for (DraftShape shape : getSelection())
				{
					shape.paint(g2, context, null);
				}
			}
			return PAGE_EXISTS;
		}
	}
}
