/*
 * Builds the main editing window for one drawing document: a north toolbar, a west column of paged
 * tool palettes, a south strip for numeric entry and coordinates, and a central view. Most buttons
 * hold actions owned by the document's rule solver and register as change listeners on it, or on
 * the document's active command variable, so their selected state follows whichever rule set or
 * command is active. The constructor must build the south part before the root view, because the
 * view is handed the coordinate display created there. View actions must exist before shortcuts
 * are bound, and they act on the view last passed to setLastView. Keyboard bindings live in
 * WHEN_IN_FOCUSED_WINDOW input maps on the west toolbar and the main panel, so they fire wherever
 * focus sits inside the window.
 */
package tallaVan;

import jApp.Application;
import jApp.BetterBoxLayout;
import jApp.ComboBox;
import jApp.Command;
import jApp.Connector;
import jApp.DocumentWindow;
import jApp.ListCellRendererAdapter;
import jApp.PartFactory;
import jApp.PopupButton;
import jApp.ToolBarButton;
import jApp.Variable;
import jApp.WindowState;
import jApp.jdic.BrowserLauncher;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.HatchDialog;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ViewState;
import tallaVan.icons.Icons;
import tallaVan.plugins.Plugins;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Document window that assembles toolbars, menus, key bindings and the split view tree around a
 * DraftDocument and its DraftRuleSolver.
 */
public class DraftWindow extends DocumentWindow 
{

  /**
   * Created in createSouth and passed to the root DraftView in the constructor, which is why
   * createSouth runs before the view is built.
   */
  private CoordinateDisplay m_CoordinateDisplay;
  /**
   * Copied from the document before any create method runs; every rule-set and toggle button
   * registers on it as a change listener.
   */
  private DraftRuleSolver m_RuleSolver;
  /**
   * Target of every ViewAction; while it is null the view actions do nothing.
   */
  private DraftView m_LastView;
  private JToolBar m_EditTools;
  private JToolBar m_LineStyles;  
  private JToolBar m_GuideTools;
  private JToolBar m_DrawTools;
  private JToolBar m_SnapTools;
  private DraftDocument m_Document; 
  /**
   * The ten view actions are null until createViewActions runs; configureShortcuts calls getClass
   * on them, so it must come afterwards.
   */
  private ViewAction m_ZoomInAction;
  private ViewAction m_ZoomOutAction;
  private ViewAction m_ScrollUpAction;
  private ViewAction m_ScrollDownAction;
  private ViewAction m_ScrollLeftAction;
  private ViewAction m_ScrollRightAction;
  private ViewAction m_Zoom100Action;
  private ViewAction m_ZoomSelectionAction;
  private ViewAction m_UndoViewChangeAction;
  private ViewAction m_RedoViewChangeAction;
  private JPanel m_MainPanel;
  /**
   * Root of the split tree; window state is saved from and restored into its left child.
   */
  private SplitTreeNode m_SplitTreeRoot;
  /**
   * Stays null until createNorth; reconfigWindow runs before that in the constructor, hence its
   * null check.
   */
  private LayersToolBar m_LayersToolbar;
  /**
   * Event time in milliseconds of the previous Escape press, used to spot a second press within
   * 300 ms; it starts at 0, so the first press always counts as a single press.
   */
  private long m_LastESC;
  /**
   * Both combo boxes are assigned in createNorth and are only repainted by reconfigWindow once
   * they exist.
   */
  private ComboBox m_LineStyleComboBox;
  private ComboBox m_GridComboBox;
  
  /**
   * Adds an action as an extra choice in the button's popup, using the action's tooltip text as
   * the entry label.
   */
  public void addAction(PopupButton button,DraftAction action)
  {
    button.add(action,action.getToolTipText());
  }
  
  @Override
  protected void addItemsToHelpMenu(JMenu menu)
  {
    JMenuItem item = new JMenuItem();
    item.setAction(new AbstractAction("Tutorial...") 
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        try{BrowserLauncher.displayURL("http://www.cadtools.example/tallavan/tutorial/tallaVanTutorial.html");}
        catch(Exception e){e.printStackTrace();}
      }
    });
    menu.add(item);  
    JMenuItem item2 = new JMenuItem();
    item2.setAction(new AbstractAction("eGuide...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        // The guide system hangs off the document, so the item works only after the constructor
        // has stored m_Document.
        m_Document.m_GuideSystem.showGuide();
      }
    });
    menu.add(item2);
    JMenuItem item3 = new JMenuItem();
    item3.setAction(new AbstractAction("Performance Test...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        PerformanceTest.performPerformanceTest(m_Document);
      }
    });
    menu.add(item3);
    
  }
  
  /**
   * Creates a Settings and a Tools menu; the items are built first and added at the end, so the
   * order of the add calls, not the order of creation, fixes the order in the menus.
   */
  protected void addMenusToMenuBar(JMenuBar menuBar)
  {     
    JMenu settings = new JMenu("Settings");
    menuBar.add(settings);
    JMenu tools = new JMenu("Tools");
    menuBar.add(tools);
    
    JMenuItem docparams = new JMenuItem();
    docparams.setAction(new AbstractAction("Drawing Size...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_DocumentSizeDialog.showDialog();   
      }
    });
    

    JMenuItem imp = new JMenuItem();
    imp.setAction(new AbstractAction("Import DXF...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        // A fresh importer is made for each click, so no import state carries over between runs.
        DXFImporter importer = new DXFImporter(m_Document);
        importer.importFile();
      }
    });
    JMenuItem exp = new JMenuItem();
    exp.setAction(new AbstractAction("Export DXF...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        DXFExporter exporter = new DXFExporter(m_Document);
        exporter.exportFile();
      }    
    });
    JMenuItem xml = new JMenuItem();
    xml.setAction(new AbstractAction("Export XML...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        // Only the exporter's constructor is called and the instance is not kept, so whatever it
        // does happens during construction.
        new XMLExporter(m_Document);
      }    
    });
    JMenuItem register = new JMenuItem();
    register.setAction(new AbstractAction("Register...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        ((TallaVanApplication)getApplication()).m_Registration.showDialog();        
      }
    });
    
    JMenuItem shortcutsItem = new JMenuItem();
    shortcutsItem.setAction(new AbstractAction("Shortcuts...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        ((TallaVanApplication)getApplication()).m_ShortcutsDialog.showDialog(DraftWindow.this);        
      }      
    });
    
    JMenuItem prefsItem = new JMenuItem();
    prefsItem.setAction(new AbstractAction("Display...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_PreferencesDialog.showDialog();
      }
    });
    
    JMenuItem hatchStylesItem = new JMenuItem();
    hatchStylesItem.setAction(new AbstractAction("Hatch Styles...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        // A new hatch dialog is built on each click, unlike the other settings dialogs, which are
        // fields of the document.
        new HatchDialog(m_Document).showDialog();
      }      
    });    
    
    JMenuItem fillPatternsItem = new JMenuItem();
    fillPatternsItem.setAction(new AbstractAction("Fill Patterns...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_FillPatternsDialog.showDialog();        
      }            
    });
    
    JMenuItem gridItem = new JMenuItem();
    gridItem.setAction(new AbstractAction("Grids...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_GridDialog.showDialog();        
      }            
    });
    
    JMenuItem coordinateSysItem = new JMenuItem();
    coordinateSysItem.setAction(new AbstractAction("Coordinate Systems...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_CoordinateSystemDialog.showDialog();        
      }                
    });
    
    JMenuItem backGrounds = new JMenuItem();
    backGrounds.setAction(new AbstractAction("Background Images...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_BackgroundImagesDialog.showDialog();        
      }                    
    });
    
    JMenuItem layersItem = new JMenuItem();
    layersItem.setAction(new AbstractAction("Layers...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_LayerDialog.showDialog();        
      }                        
    });
    
    JMenuItem lineStylesItem = new JMenuItem();
    lineStylesItem.setAction(new AbstractAction("Line Styles...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_LineStylesDialog.showDialog();        
      }                                
    });
    
    JMenuItem statistic = new JMenuItem();
    statistic.setAction(new AbstractAction("Statistics...")
    {
      {putValue(SMALL_ICON,Application.getNullIcon());}
      public void actionPerformed(ActionEvent ae)
      {
        m_Document.m_StatisticsDialog.showDialog();        
      }                                      
    });
    
    // Separators split the Tools menu into file exchange, background images, statistics and
    // registration.
    tools.add(imp);
    tools.add(exp);
    tools.add(xml);
    tools.add(new JSeparator());
    tools.add(backGrounds);
    tools.add(new JSeparator());
    tools.add(statistic);
    tools.add(new JSeparator());
    tools.add(register);
    settings.add(docparams);
    settings.add(fillPatternsItem);
    settings.add(hatchStylesItem);
    settings.add(gridItem);
    settings.add(coordinateSysItem);
    settings.add(layersItem);    
    settings.add(lineStylesItem);
    settings.add(shortcutsItem);
    settings.add(prefsItem);
  }
  
  
  
  /**
   * Makes a plain toggle button for an action; with a null action the button is disabled and has
   * no action. The text is cleared so only the icon shows, and focus is turned off so clicks leave
   * keyboard focus on the drawing view.
   */
  private JToggleButton newButton(JComponent panel,Action action)
  {
    JToggleButton button = new MyButton();
    // These client properties are look-and-feel styling hints; look-and-feels that do not know
    // them ignore them.
    button.putClientProperty("JButton.buttonType","toolbar");
    button.putClientProperty("Quaqua.Button.style","toolBarTab");
    panel.add(button);
    button.setMargin(new Insets(0,0,0,0));
    button.setEnabled(action != null);
    button.setFocusable(false);
    if(action != null)
    {
      button.setAction(action);
      button.setText(null);
    }
    // The cast requires MyButton to implement ChangeListener; a ClassCastException is thrown
    // otherwise.
    m_RuleSolver.addChangeListener((ChangeListener)button);
    return button;
  }
  
  /**
   * Builds a popup button whose first entry is the given action and adds it to the panel; columns
   * goes straight to PopupButton (0 for most buttons, 2 for the trim group). A null action gives a
   * button with no entries.
   */
  public PopupButton newRuleSetButton(JComponent panel,DraftAction action,int columns)
  {
    final PopupButton button;
    button = new PopupButton(null,columns);
    if(action != null) button.add(action,action.getToolTipText());
    ChangeListener cl = new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Compares identities: the button is selected only while the solver's active rule set is
        // the very action the button currently holds, so, for example, activating the line action
        // selects only the button whose action is that instance.
        button.setSelected(
          ((DraftRuleSolver)e.getSource()).getActiveRuleSet() == button.getAction());
      }
    };
    m_RuleSolver.addChangeListener(cl);
    panel.add(button);
    return button;
  }
  
  /**
   * Like newButton, but for snap commands: the button listens to the document's active command
   * variable instead of the rule solver.
   */
  private JToggleButton newDraftCommandButton(JComponent panel,Action action)
  {
    DraftCommandButton button = new DraftCommandButton();
    button.putClientProperty("JButton.buttonType","toolbar");
    button.putClientProperty("Quaqua.Button.style","toolBarTab");
    button.setFocusable(false);
    panel.add(button);
    button.setMargin(new Insets(0,0,0,0));
    button.setEnabled(action != null);
    if(action != null) button.setAction(action);
    m_Document.getActiveCommandVariable().addChangeListener(button);
    return button;
  }
  
  /**
   * Looks the name up as a resource next to the Icons class; a missing resource gives null instead
   * of an exception, and a button then simply has no icon.
   */
  public static ImageIcon loadIcon(String name)
  {
    URL url = Icons.clss.getResource(name);
    if(url != null) return new ImageIcon(url);
    return null;
  }
  
  

  /**
   * Builds the top toolbar from left to right: undo and redo, two groups of snap mode radio
   * buttons, the fill pattern, line style, coordinate system and grid selectors, then the layers
   * toolbar pushed to the right edge.
   */
  public JComponent createNorth()
  {
    JToolBar north = new JToolBar(SwingConstants.HORIZONTAL);
    ConfigParameters configParameters = ((TallaVanApplication)getApplication()).m_ConfigParameters;
    // The rollover setting is read once here; toggling it later does not rebuild this toolbar.
    north.setRollover(configParameters.m_UseMouseRollOverEffect.booleanValue());
    north.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    north.setFloatable(false);
    north.setLayout(new BoxLayout(north,BoxLayout.X_AXIS));
    
    north.add(Box.createHorizontalStrut(4));
    
    JComponent b;
    
    b = new ToolBarButton(m_Document.getUndoAction(),loadIcon("undo.gif"));
    ((JButton)b).setMargin(new Insets(2,2,2,2));
    north.add(b);      

    b = new ToolBarButton(m_Document.getRedoAction(),loadIcon("redo.gif"));
    ((JButton)b).setMargin(new Insets(2,2,2,2));
    north.add(b);      
    
       
    north.add(b = new JSeparator(SwingConstants.VERTICAL));
    b.setMaximumSize(new Dimension(4,Short.MAX_VALUE));
    
    Insets m = new Insets(2,2,2,2);

    
    // The three snapdepth buttons share m_SnapGroupMode and each stands for one value (1, 2 or 3),
    // so choosing one sets the variable to that value and the others deselect; the West, Center
    // and East style hints draw them as one segmented control.
    north.add(b = PartFactory.createRadioButton(
      loadIcon("snapdepth1.gif"),JToggleButton.CENTER,m,
      m_Document.m_SnapGroupMode,1L));
    b.putClientProperty("Quaqua.Button.style","toggleWest");
    b.setToolTipText(ToolTips.getToolTip("snapdepth1"));
    
    north.add(b = PartFactory.createRadioButton(
      loadIcon("snapdepth2.gif"),JToggleButton.CENTER,m,
      m_Document.m_SnapGroupMode,2L));
    b.putClientProperty("Quaqua.Button.style","toggleCenter");
    b.setToolTipText(ToolTips.getToolTip("snapdepth2"));
    
    north.add(b = PartFactory.createRadioButton(
      loadIcon("snapdepth3.gif"),JToggleButton.CENTER,m,
      m_Document.m_SnapGroupMode,3L));
    b.putClientProperty("Quaqua.Button.style","toggleEast");
    b.setToolTipText(ToolTips.getToolTip("snapdepth3"));

    north.add(b = new JSeparator(SwingConstants.VERTICAL));
    b.setMaximumSize(new Dimension(4,Short.MAX_VALUE));

    
    // Same pattern with m_SnapLayerMode and two values, 1 and 2.
    north.add(b = PartFactory.createRadioButton(
      loadIcon("snaplayer1.gif"),JToggleButton.CENTER,m,
      m_Document.m_SnapLayerMode,1L));
    b.putClientProperty("Quaqua.Button.style","toggleWest");
    b.setToolTipText(ToolTips.getToolTip("snaplayer1"));
    
    north.add(b = PartFactory.createRadioButton(
      loadIcon("snaplayer2.gif"),JToggleButton.CENTER,m,
      m_Document.m_SnapLayerMode,2L));
    b.setToolTipText(ToolTips.getToolTip("snaplayer2"));
    b.putClientProperty("Quaqua.Button.style","toggleEast");
    
    north.add(b = new JSeparator(SwingConstants.VERTICAL));
    b.setMaximumSize(new Dimension(4,Short.MAX_VALUE));
    north.add(FillPatternComboBox.createComboBox(m_Document));
        
    // The combo box shows the document's line styles and is bound to the selected line style
    // variable.
    m_LineStyleComboBox = new ComboBox(m_Document.m_SelectedLineStyle,m_Document.getLineStylesVariable());
    north.add(m_LineStyleComboBox);
    m_LineStyleComboBox.setPreferredSize(new Dimension(250,m_LineStyleComboBox.getHeight()));
    m_LineStyleComboBox.setRenderer(new LineStyleListCellRenderer());
    m_LineStyleComboBox.setToolTipText(ToolTips.getToolTip("selectlinestyle"));
    // Every action event, not just a change of choice, calls setSelectionLineStyles on the
    // document.
    m_LineStyleComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          m_Document.setSelectionLineStyles();
      }
    });

    ComboBox cbox = new ComboBox(m_Document.m_SelectedCoordinateSystem,m_Document.m_CoordinateSystems); 
    cbox.setPreferredSize(new Dimension(150,cbox.getHeight()));
    cbox.setRenderer(new ListCellRendererAdapter(null){

      @Override
      public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
      {
        // Index -1 stands for the closed combo's own display, which has no list row, so only real
        // rows set the list tooltip to that coordinate system's name.
        if(index >= 0)
        {
          list.setToolTipText(((CoordinateSystem)list.getModel().getElementAt(index)).getName());
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);                
      }
      
    });
    north.add(cbox);
    cbox.setToolTipText(ToolTips.getToolTip("selectucs"));
    
    m_GridComboBox = new ComboBox(m_Document.m_SelectedGrid,m_Document.m_Grids); 
    north.add(m_GridComboBox);
    m_GridComboBox.setRenderer(new GridListCellRenderer(m_Document));
    m_GridComboBox.setPreferredSize(new Dimension(150,m_GridComboBox.getHeight()));
    m_GridComboBox.setToolTipText(ToolTips.getToolTip("selectgrid"));
    
    
    // The 24-pixel strut sets a minimum toolbar height, and the glue after it takes all spare
    // width so the layers toolbar sits at the right end.
    north.add(Box.createVerticalStrut(24));
    north.add(Box.createHorizontalGlue());
    
    north.add(m_LayersToolbar = new LayersToolBar(m_Document,north));
    
    return north;
  }
  
  
  /**
   * Four guide popup buttons; the horizontal and vertical buttons each list the other as an
   * alternative, together with the free guide, and all four open the same guide parameters dialog.
   */
  public JToolBar createGuideTools()
  {
    JToolBar l = new PagedToolBar(m_Document,"Guide",true);
    PopupButton popupbutton;
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_HorizontalguideAction,0);
    addAction(popupbutton,m_RuleSolver.m_VerticalguideAction);
    addAction(popupbutton,m_RuleSolver.m_FreeguideAction);
    popupbutton.attachDialog(m_Document.m_GuideParametersDialog);
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_VerticalguideAction,0);
    addAction(popupbutton,m_RuleSolver.m_HorizontalguideAction);
    addAction(popupbutton,m_RuleSolver.m_FreeguideAction);
    popupbutton.attachDialog(m_Document.m_GuideParametersDialog);
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_CircleGuide1Action,0);
    addAction(popupbutton,m_RuleSolver.m_Circleguide2Action);
    addAction(popupbutton,m_RuleSolver.m_CircleGuide3Action);
    popupbutton.attachDialog(m_Document.m_GuideParametersDialog);
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_RefmarkAction,0);
    addAction(popupbutton,m_RuleSolver.m_Refmarkdiv2Action);
    addAction(popupbutton,m_RuleSolver.m_RefmarkdivnAction);
    addAction(popupbutton,m_RuleSolver.m_RefmarkarcnAction);
    addAction(popupbutton,m_RuleSolver.m_RefmarkrectAction);
    popupbutton.attachDialog(m_Document.m_GuideParametersDialog);
    return l;
  }
  
  /**
   * Builds the draw palette and also registers window-wide keys on parent: F12, Space, Escape, Z,
   * the group and ungroup accelerators, Delete and Backspace. Each binding uses the Action object
   * itself as the key shared by the input map and the action map.
   */
  public JToolBar createDrawTools(JComponent parent)
  {
    PopupButton popupbutton;
    PagedToolBar l = new PagedToolBar(m_Document,"Draw",true);
    
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_LineAction,0);
    // Each newRuleSetButton call adds a new button to the toolbar; popupbutton only keeps the
    // latest one so addAction can append alternatives to it.
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_PolylineAction1,0);
    addAction(popupbutton,m_RuleSolver.m_SplineAction1);
    addAction(popupbutton,m_RuleSolver.m_PolyPlusAction);
    addAction(popupbutton,m_RuleSolver.m_PolyMinusAction);
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_Arc1Action,0);
    addAction(popupbutton,m_RuleSolver.m_Arc3Action);
    addAction(popupbutton,m_RuleSolver.m_EllipseArc1Action);    
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_Circle1Action,0);
    addAction(popupbutton,m_RuleSolver.circle2Action);
    addAction(popupbutton,m_RuleSolver.m_Circle3Action);
    addAction(popupbutton,m_RuleSolver.m_Ellipse1Action);
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_RectangleAction,0);
    popupbutton = newRuleSetButton(l,m_RuleSolver.textAction,0);
    // Two columns are passed only here, for the popup that holds trim, split and poly split.
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_TrimAction,2);
    addAction(popupbutton,m_RuleSolver.m_SplitAction);
    addAction(popupbutton,m_RuleSolver.m_PolySplitAction);
    
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_RadiusFilletAction,0);
    addAction(popupbutton,m_RuleSolver.m_ChamferAction);
    popupbutton.attachDialog(m_Document.m_FilletParametersDialog);

    popupbutton = newRuleSetButton(l,m_RuleSolver.m_DimensionLengthAction,0);
    addAction(popupbutton,m_RuleSolver.m_DimensionLength2Action);
    addAction(popupbutton,m_RuleSolver.m_DimensionLength3Action);
    popupbutton.attachDialog(m_Document.m_DimParametersDialog);

    popupbutton = newRuleSetButton(l,m_RuleSolver.m_DimensionAngleAction,0);
    popupbutton.attachDialog(m_Document.m_DimParametersDialog);

    popupbutton = newRuleSetButton(l,m_RuleSolver.m_DimensionDiameterAction1,0);
    popupbutton.attachDialog(m_Document.m_DimParametersDialog);
    addAction(popupbutton,m_RuleSolver.m_DimensionDiameterAction2);
    
    popupbutton = newRuleSetButton(l,m_RuleSolver.m_DimensionRadiusAction1,0);
    addAction(popupbutton,m_RuleSolver.m_DimensionRadiusAction2);
    popupbutton.attachDialog(m_Document.m_DimParametersDialog);
    
    Action f12 = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Runs fixThem on the shape space's root group and reports the start and end on standard
        // output.
        System.out.println("Fixin data structures...");
        m_Document.getShapeSpace().getRootGroup().fixThem();
        System.out.println("Data structures verfied OK!");
      }
    };

    InputMap imap = parent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap amap = parent.getActionMap();

    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12,0),f12);
    amap.put(f12,f12);

    
    Action option = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_Document.m_OptionManager.toggleOption();    
      }
    };
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0),option);
    amap.put(option,option);
    
    Action esc = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        long now = e.getWhen();
        // Trace: a press at time 1000 resets the rule set; a second press at 1200 (200 ms later)
        // activates select mode. If select mode is already active and a previous rule set exists,
        // that previous rule set is reactivated instead. A press at 1400 after one at 1000 counts
        // as single again.
        if(now - m_LastESC < 300)//double ESC pressed in 300ms
        {
          if(m_RuleSolver.getActiveRuleSet() == 
            m_RuleSolver.m_SelectAction && 
            m_RuleSolver.getPreviousRuleSet() != null)
          {
            m_RuleSolver.getPreviousRuleSet().onAction();
          }
          else
          {
            m_RuleSolver.m_SelectAction.onAction();
          }
        }
        else
        {
          m_RuleSolver.resetRuleSet();
        }
        // The time is stored after every press, so three quick presses count as two overlapping
        // doubles.
        m_LastESC = now;
      }
    };
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),esc);
    amap.put(esc,esc);
    
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,0),m_Document.m_ZoomAction);
    amap.put(m_Document.m_ZoomAction,m_Document.m_ZoomAction);

    
    Action groupAction = m_Document.m_RuleSolver.m_GroupItemsAction;
    // The key comes from the action's own ACCELERATOR_KEY, so the binding follows whatever
    // accelerator the rule solver gave that action.
    KeyStroke groupKey = (KeyStroke)groupAction.getValue(Action.ACCELERATOR_KEY);
    imap.put(groupKey,groupAction);
    amap.put(groupAction,groupAction);
    
    Action ungroupAction = m_Document.m_RuleSolver.m_UngroupItemsAction;
    KeyStroke ungroupKey = (KeyStroke)ungroupAction.getValue(Action.ACCELERATOR_KEY);
    imap.put(ungroupKey,ungroupAction);
    amap.put(ungroupAction,ungroupAction);
    
    Action delete = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The delete action is called directly only while it is enabled, because an input map
        // binding would otherwise call it even when disabled.
        if(m_RuleSolver.m_DeleteAction.isEnabled())
        {
          m_RuleSolver.m_DeleteAction.actionPerformed(new ActionEvent(this,0,""));
        }
      }
    };
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),delete);
    amap.put(delete,delete);
    // Backspace reuses the same Action object, so it behaves exactly like Delete.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),delete);
    amap.put(delete,delete);
    return l;
  }  
  
  /**
   * Adds one command button per entry of the solver's m_Commands, in the order the enumeration
   * gives them.
   */
  public JToolBar createSnapTools()
  {          
    PagedToolBar r = new PagedToolBar(m_Document,"Snap",true);
    Enumeration e = m_RuleSolver.m_Commands.elements();
    while(e.hasMoreElements())
    {
      newDraftCommandButton(r,(DraftCommand)e.nextElement());      
    }    
    return r;
  }
  
  /**
   * Base for keyboard view commands: actionPerformed forwards to viewChanged with the most
   * recently activated view, and does nothing before any view has been set.
   */
  abstract class ViewAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent ae)
    {
      if(m_LastView != null) viewChanged(m_LastView);
    }
    public abstract void viewChanged(DraftView view);
  }
  
  
  
  /**
   * Builds the edit palette: rule-set popup buttons for selecting, moving, deleting, rotating,
   * copying, pasting and rescaling or mirroring, then plain toggle buttons for hatch, group
   * editing, grouping and ungrouping.
   */
  public JToolBar createEditTools()
  { 
    JToolBar l = new PagedToolBar(m_Document,"Edit",true);

    AbstractButton b;

    b = newRuleSetButton(l,m_RuleSolver.m_SelectAction,0);
    b = newRuleSetButton(l,m_RuleSolver.m_MoveAction,0);
    b = newRuleSetButton(l,m_RuleSolver.m_DeleteAction2,0);
    b = newRuleSetButton(l,m_RuleSolver.m_RotateAction,0); 
    
    newRuleSetButton(l,m_RuleSolver.m_CopyOneAction,0);
    //dialog for parameters required for each mode
    
    PopupButton button1 = newRuleSetButton(l,m_RuleSolver.m_PasteOneAction,0);
    button1.attachDialog(m_Document.m_PasteParametersDialog);
    addAction(button1,m_RuleSolver.m_PasteOnLineAction);
    addAction(button1,m_RuleSolver.m_PasteOnArcAction);
    addAction(button1,m_RuleSolver.m_PasteOnGridAction);

    button1 = newRuleSetButton(l,m_RuleSolver.m_RescaleAction,0);
    addAction(button1,m_RuleSolver.m_PointmirrorAction);
    addAction(button1,m_RuleSolver.m_LineMirrorAction);

    b = newButton(l,m_RuleSolver.m_HatchAction);
    
    b = newButton(l,m_RuleSolver.m_EditGroupAction);
    b = newButton(l,m_RuleSolver.m_ExitGroupAction);
    
    // A second press within the double-click interval on the exit-group button also exits all
    // groups; the button's own action still runs on each click.
    b.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        if(e.getClickCount() == 2)
        {
           m_RuleSolver.m_ExitAllGroupsAction.actionPerformed(new ActionEvent(this,0,"")); 
        }
      }
    });
    
    
    b = newButton(l,m_RuleSolver.m_GroupItemsAction);
    b = newButton(l,m_RuleSolver.m_UngroupItemsAction);

    return l;
  }
   
  

  
  
  /**
   * Builds one line style button: clicking its main part copies the button's style into
   * selectedLineStyle, and its popup menu lets the user pick another style for buttonLineStyle.
   * With a null selectedLineStyle the click does nothing and the button always looks selected.
   */
  public static JComponent createLineStyleButton(
    DraftDocument document,
    String icon,
    Variable lineStyles,
    Variable selectedLineStyle,
    final Variable buttonLineStyle)
  {

    JPopupMenu menu = new LineStylePopupMenu(buttonLineStyle,lineStyles);
    final PopupButton button = new PopupButton(menu);
    button.setHorizontalAlignment(SwingConstants.LEFT);
    final Action action = new AbstractAction("",loadIcon("nullicon.gif"))
    {
      public void actionPerformed(ActionEvent ae)
      {
        if(selectedLineStyle != null) selectedLineStyle.setValue(buttonLineStyle.getValue());
      }
    };    
    ChangeListener listener = new ChangeListener()
    {
      private LineStyle m_LineStyle;
      public void stateChanged(ChangeEvent ce)
      {
        java.awt.Color borderColor = null;
        // The listener keeps itself registered on exactly one LineStyle at a time, the one
        // buttonLineStyle currently holds, so edits to that style's color or name refresh the
        // button and a replaced style stops notifying it.
        if(m_LineStyle != null) m_LineStyle.removeChangeListener(this);
        // The cast assumes buttonLineStyle holds a non-null LineStyle; null would throw on the
        // next line.
        m_LineStyle = (LineStyle)buttonLineStyle.getValue();
        m_LineStyle.addChangeListener(this);
        java.awt.Color c = m_LineStyle.getColor();
        String name = m_LineStyle.getName();
        button.setToolTipText(name);
        button.setBackground(c);
        boolean selected = selectedLineStyle == null || m_LineStyle == selectedLineStyle.getValue();
        // A selected button gets the look-and-feel shadow color as its border, while an unselected
        // one gets a border in its own background color, so the outline appears only on the
        // selected style.
        if(selected) borderColor = UIManager.getDefaults().getColor("controlShadow");
        else borderColor = c;      
        button.setActionButtonBorder(BorderFactory.createLineBorder(borderColor));                
        button.setSelected(selected);
      }
    };
    button.add(action,"");    
    // The listener is connected to both variables, so either a new style for this button or a new
    // selection elsewhere updates it.
    new Connector(button,listener,buttonLineStyle);
    if(selectedLineStyle != null)
    {
      new Connector(button,listener,selectedLineStyle);
    }
    ConfigParameters configParameters = ((TallaVanApplication)document.getApplication()).m_ConfigParameters;
    int w = configParameters.m_UseMouseRollOverEffect.booleanValue() ? 56 : 52;
    return button;
  }
  
  /**
   * Four line style buttons, one for each of m_LineStyle1 to m_LineStyle4, all sharing
   * m_SelectedLineStyle; choosing one changes that shared variable, and each button's listener
   * then marks only the matching one selected.
   */
  public JToolBar creatLineStylePanel()
  {
    JToolBar x = new PagedToolBar(m_Document,"Lines",false);
    
    JPopupMenu menu = new LineStylePopupMenu(m_Document.m_LineStyle1,m_Document.getLineStylesVariable());
    x.add(createLineStyleButton(m_Document,"pen1",m_Document.getLineStylesVariable(),m_Document.m_SelectedLineStyle,m_Document.m_LineStyle1));
    x.add(createLineStyleButton(m_Document,"pen1",m_Document.getLineStylesVariable(),m_Document.m_SelectedLineStyle,m_Document.m_LineStyle2));
    x.add(createLineStyleButton(m_Document,"pen1",m_Document.getLineStylesVariable(),m_Document.m_SelectedLineStyle,m_Document.m_LineStyle3));
    x.add(createLineStyleButton(m_Document,"pen1",m_Document.getLineStylesVariable(),m_Document.m_SelectedLineStyle,m_Document.m_LineStyle4));
   
    // Left alignment keeps the toolbar flush with the left edge inside a box layout.
    x.setAlignmentX(0.0f);        
    return x;
  }



  protected void addOtherItemsToEditMenu(JMenu menu)
  {
    super.addOtherItemsToEditMenu(menu);
    // Select All is added after the items supplied by the base class.
    menu.add(new JMenuItem(m_RuleSolver.m_SelectAllAction));
  }
  
  /**
   * BorderLayout gives its NORTH child only its preferred height, so a wrapped palette keeps its
   * natural height in the vertical box instead of stretching.
   */
  private JComponent wrap(JComponent t)
  {
    JPanel p = new JPanel(new BorderLayout());
    p.add(t,BorderLayout.NORTH);
    return p;
  }

  /**
   * The palettes are created in a fixed order: the draw palette receives tb as the component that
   * holds the window-wide key bindings, and the option panel is sized from the draw palette's
   * preferred width, so it has to be built after it.
   */
  public JComponent createWest()
  {
    JToolBar tb = new JToolBar(SwingConstants.VERTICAL);
    tb.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    tb.setFloatable(false);
    JComponent t = PartFactory.createVerticalBox();

    t.add(wrap(m_EditTools = createEditTools()));
    t.add(wrap(m_LineStyles = creatLineStylePanel()));
    t.add(wrap(m_GuideTools = createGuideTools()));
    t.add(wrap(m_DrawTools = createDrawTools(tb)));
    t.add(wrap(m_SnapTools = createSnapTools()));
    
    
   
    // The option panel is given the draw palette's preferred width so the two line up.
    int w = (int)m_DrawTools.getPreferredSize().getWidth();
    
    t.add(wrap(m_Document.m_OptionManager.newOptionPanel(w)));
    
    tb.add(t);
    tb.add(Box.createVerticalGlue());
    return tb;
  }
  
  /**
   * Only delegates to DocumentWindow.close; its result says whether the window closed.
   */
  public boolean close()
  {
    return super.close();
  }
  
  /**
   * Applies the double buffering setting to the Swing repaint manager and to the root pane, then
   * refreshes the parts that depend on configuration. The null checks allow it to run from the
   * constructor before createNorth has made those parts.
   */
  public void reconfigWindow()
  {    
    boolean doubleBuffer = (Boolean)ConfigParameters.m_UseDoubleBuffering.getValue();
    
   RepaintManager.currentManager(this).setDoubleBufferingEnabled(doubleBuffer);
   getRootPane().setDoubleBuffered(doubleBuffer);
    
   if(m_LayersToolbar != null) m_LayersToolbar.reconfigure();
   if(m_LineStyleComboBox != null) m_LineStyleComboBox.repaint();
   if(m_GridComboBox != null) m_GridComboBox.repaint();
  }
  
  public Container createSouth()
  {
    // A single aligner is shared by the numeric entry panel and the coordinate display, and allign
    // runs only after both have registered their components, so their rows line up across the
    // split.
    PartFactory.Alligner valligner = new PartFactory.Alligner(false,true); //alligns components vertically
    m_CoordinateDisplay = new CoordinateDisplay(m_Document,valligner);
    JPanel ne = m_RuleSolver.m_NumericEntryHandler.createNumericEntryPanel(m_Document,valligner);
    JComponent dp = m_CoordinateDisplay.getPanel();
    valligner.allign();
    JSplitPane south = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,ne,dp);
    // The coordinate display is given the numeric panel's preferred height, and
    // resetToPreferredSizes then places the divider from both preferred widths.
    m_CoordinateDisplay.setHeight((int)ne.getPreferredSize().getHeight());
    south.resetToPreferredSizes();
    south.setDividerSize(8);
    

    // The 16-pixel strut after the split leaves empty space at the right end of the south strip.
    JPanel wrap = new JPanel(new BetterBoxLayout(33));
    wrap.add(south);
    wrap.add(BetterBoxLayout.createHorizontalStrut(16));
    return wrap;
  }
  
  /**
   * Build order matters: settings first, then the south strip (which creates the coordinate
   * display), north and west, and only then the root view that uses the coordinate display. After
   * layout, select mode is activated, view actions are created, shortcuts are bound and the view
   * is zoomed to the document rectangle.
   */
  public DraftWindow(DraftDocument doc)
  {
    super(doc);
    m_Document = doc;
    m_RuleSolver = m_Document.m_RuleSolver;
    reconfigWindow();
    Container south = createSouth();
    Container north = createNorth();
    Container west = createWest();
    // The root split node has no parent; the root view attaches itself to it and becomes its left
    // child, which is what the window state methods read.
    m_SplitTreeRoot  =new SplitTreeNode(null);    
    DraftView rootView = new DraftView(m_SplitTreeRoot,doc,this,m_CoordinateDisplay,null);
    m_MainPanel = new JPanel();
    m_MainPanel.setLayout(new BorderLayout());
    m_MainPanel.add(west,BorderLayout.WEST);
    m_MainPanel.add(south,BorderLayout.SOUTH);
    m_MainPanel.add(rootView.getPanel(),BorderLayout.CENTER);
    m_MainPanel.add(north,BorderLayout.NORTH);
    getContentPane().add(m_MainPanel);

    
    
    
    
    // Throwable is caught, linkage errors included, so a plugin failure only prints a message and
    // the window still opens.
    try
    {
      new Plugins(m_Document,this);
    }
    catch(Throwable e)
    {
      System.out.println("Unable to load plug in modules, maybe no JRE 6?");
    }

    
    pack();
    defaultPosition();

    // Starts the window in select mode, which also selects the matching button through the rule
    // solver's change listeners.
    m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,""));
    setFocusable(true);
    
    createViewActions();
    configureShortcuts();
    // Runs after pack so the view has a size when it fits the document rectangle.
    rootView.zoomRect(m_Document.m_DocumentSizeDialog.getDocumentRect());
  }
  
  
 /**
  * Builds the keyboard view commands; each one acts on m_LastView through
  * ViewAction.actionPerformed.
  */
 private void createViewActions()
 {
     m_ZoomInAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        
        // Zooming in multiplies the zoom by the square root of 2 and keeps center and rotation, so
        // two steps double it: 1.0, then about 1.414, then 2.0.
        view.setView(
          view.getCenter(),
          view.getZoom() * Math.sqrt(2), 
          view.getRotation());        
      }
     };
     m_ZoomOutAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
           // Zooming out divides by the same factor, so it exactly undoes one zoom-in step.
           view.setView(
          view.getCenter(),
          view.getZoom() / Math.sqrt(2), 
          view.getRotation());
      }
     };
     
     m_ScrollUpAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
         JScrollBar sb = view.getVScroll();
         // Each scroll action moves by one block increment; the scroll bar model clamps the value
         // to its range, so scrolling past an end stops there.
         sb.setValue(sb.getValue() - sb.getBlockIncrement()); 
      }
     };
      
     m_ScrollDownAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        JScrollBar sb = view.getVScroll();
        sb.setValue(sb.getValue() + sb.getBlockIncrement()); 
      }
     };

     m_ScrollLeftAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        JScrollBar sb = view.getHScroll();
        sb.setValue(sb.getValue() - sb.getBlockIncrement()); 
      }
     };
      
     m_ScrollRightAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        JScrollBar sb = view.getHScroll();
        sb.setValue(sb.getValue() + sb.getBlockIncrement()); 
      }
     };
      
     m_Zoom100Action = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        // Sets zoom to exactly 1.0 and keeps the current center and rotation.
        view.setView(
          view.getCenter(),
          1.0,
          view.getRotation());
      }
     };
      
     m_ZoomSelectionAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        view.zoomSelection(); 
      }
     };
      
     m_UndoViewChangeAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        // View undo and redo go through each view's own undoer, so they are separate from the
        // document's undo history.
        view.getViewUndoer().undo();
      }
     };
      
     m_RedoViewChangeAction = new ViewAction(){
      public void viewChanged(DraftView view)
      {
        view.getViewUndoer().redo();
      }
     };    

 }

 /**
  * Runs on the key release of each "temp" shortcut. It goes back to DraftCommand.m_LatestCommand
  * only if the press of this same key chose the current command (DraftCommand.m_LatestKey), that
  * command is enabled and more than 500 ms have passed since DraftCommand.m_LatestTime.
  * For example, with m_LatestTime at 10000, a release at 10600 goes back, while a release at
  * 10300 does nothing. A quick tap leaves the key's command chosen, and a long hold returns to the
  * earlier one when the key comes up. The release of a letter pressed with Ctrl does nothing.
  */
 Action onReleaseShortCutAction = new AbstractAction()
 {
   public void actionPerformed(ActionEvent e)
   {    
     // The command and time are read from static fields of DraftCommand, which hold the last
     // command chosen by a key press across all windows.
     Command latest = DraftCommand.m_LatestCommand;
     // EventQueue.getCurrentEvent is the event being dispatched now; if it is not a KeyEvent, the
     // release is not treated as this key's own.
     AWTEvent key = EventQueue.getCurrentEvent();
     boolean own = key instanceof KeyEvent && ((KeyEvent)key).getKeyCode() == DraftCommand.m_LatestKey;
     // The stored key is cleared before the test, so only the first matching release after a press
     // can go back to the earlier command.
     DraftCommand.m_LatestKey = 0;
     if(    
       own &&
       latest!= null &&
       latest.isEnabled() && 
       e.getWhen() - DraftCommand.m_LatestTime > 500)
     {
        latest.actionPerformed(e);
     }
   }
 };  
  
  /**
   * Binds one named shortcut on the main panel for the whole window. The shortcuts dialog resolves
   * the key from the action's class name, the display name and a default key string; when it
   * yields no keystroke, nothing is bound. Anonymous view actions each have their own class, so
   * the class name still tells them apart.
   */
  private void configureShortcut(String name,String defaultkey,Action action,boolean temp)
  {    
    ShortcutDefinition sd = ((TallaVanApplication)getApplication()).m_ShortcutsDialog.getShortCut(action.getClass().getName(),name,defaultkey,false);
    KeyStroke down = sd.m_KeyStroke;
    if(down != null)
    {
      // A key already bound in this input map is replaced by the newer binding.
      m_MainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(sd.m_KeyStroke,action);
      m_MainPanel.getActionMap().put(action,action);  
     
      if(temp)
      {
        //also bind the key release, which returns to the latest command when this key's press chose the current one and was held long enough
        String s = down.toString().replaceFirst("pressed","released");
        // For example, "pressed V" becomes "released V", and "ctrl pressed V" becomes "ctrl
        // released V", so modifiers carry over to the release binding.
        KeyStroke up = KeyStroke.getKeyStroke(s);
        m_MainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(up,onReleaseShortCutAction);
        m_MainPanel.getActionMap().put(onReleaseShortCutAction,onReleaseShortCutAction);
      }
    }
  }
  
  /**
   * Default keys are written as KeyStroke strings such as "PAGE_DOWN" or "M", and a null default
   * leaves that action without a key until the user assigns one. Only the snap commands, Pick
   * Shape and Center View at Mouse are temporary, meaning they also get a release binding.
   */
  public void configureShortcuts()
  {
    configureShortcut("Zoom In","PAGE_DOWN",m_ZoomInAction,false);
    configureShortcut("Zoom Out","PAGE_UP",m_ZoomOutAction,false);
    configureShortcut("Scroll Left",null,m_ScrollLeftAction,false);
    configureShortcut("Scroll Right",null,m_ScrollRightAction,false);
    configureShortcut("Scroll Up",null,m_ScrollUpAction,false);
    configureShortcut("Scroll Down",null,m_ScrollDownAction,false);
    configureShortcut("Nudge Left","LEFT",m_Document.m_NudgeLeftAction,false);
    configureShortcut("Nudge Right","RIGHT",m_Document.m_NudgeRightAction,false);
    configureShortcut("Nudge Up","UP",m_Document.m_NudgeUpAction,false);
    configureShortcut("Nudge Down","DOWN",m_Document.m_NudgeDownAction,false);
    configureShortcut("Zoom Selection","HOME",m_ZoomSelectionAction,false);
    configureShortcut("Zoom 100%","END",m_Zoom100Action,false);
    configureShortcut("Move","M",m_RuleSolver.m_MoveAction,false);
    configureShortcut("Rotate","R",m_RuleSolver.m_RotateAction,false);
    configureShortcut("Undo View Change",null,m_UndoViewChangeAction,false);
    configureShortcut("Redo View Change",null,m_RedoViewChangeAction,false);
    configureShortcut("No Snap","S",m_RuleSolver.m_NoSnapCommand,true);
    configureShortcut("Snap End","V",m_RuleSolver.m_SnapEndCommand,true);
    configureShortcut("Snap Reference","W",m_RuleSolver.m_SnapRefCommand,true);            
    configureShortcut("Snap Grid","G",m_RuleSolver.m_SnapGridCommand,true);      
    configureShortcut("Snap Intersection","I",m_RuleSolver.m_SnapIntersectionCommand,true);      
    configureShortcut("Snap Virtual Intersection",null,m_RuleSolver.m_SnapVIntersectionCommand,true);    
    configureShortcut("Snap Center","C",m_RuleSolver.m_SnapCenterCommand,true);      
    configureShortcut("Snap To Tanget","T",m_RuleSolver.m_SnapTangentToCommand,true);      
    configureShortcut("Snap Parallel","U",m_RuleSolver.m_SnapParallelCommand,true);      
    configureShortcut("Snap Extends To","E",m_RuleSolver.m_SnapExtendsToCommand,true);      
    configureShortcut("Snap Orthogonal","O",m_RuleSolver.m_SnapOrthogonalToCommand,true);
    configureShortcut("Pick Shape","P",m_RuleSolver.m_PickShapeCommand,true);
    configureShortcut("Center View at Mouse","Q",
        DraftView.getCenterAtMouseAction(),true);
  }
  
 
  
  /**
   * Called when a view becomes active; the view actions then target it, and it takes keyboard
   * focus.
   */
  public void setLastView(DraftView view)
  {
    m_LastView = view;
    view.requestFocus();
  }

  /**
   * Adds a separator and then the document's four print actions to the file menu.
   */
  protected void addPrintItemsToFileMenu(JMenu fileMenu)
  {
    fileMenu.add(new JSeparator());
    fileMenu.add(m_Document.getPrintSetupAction());
    fileMenu.add(m_Document.getPrintAction());
    fileMenu.add(m_Document.getPrintOneAction());
    fileMenu.add(m_Document.getPrintSelectionAction());
    
  }
  
  /**
   * Saves the state of the left child of the split root, the tree that holds the root view, inside
   * the generic window state.
   */
  protected WindowState getWindowState()
  {
    return new WindowState(this,new ViewState(m_SplitTreeRoot.getLeft()));
  }
  
  protected void restoreWindow(WindowState state)
  {
    // The extended state must be the ViewState written by getWindowState; any other object throws
    // ClassCastException here.
    ViewState viewState = (ViewState)state.getExtendedState();
    viewState.restore(m_SplitTreeRoot.getLeft());
  }
  
 
}
