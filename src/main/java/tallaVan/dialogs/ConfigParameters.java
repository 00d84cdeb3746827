/*
 * Creates and registers the application's preference variables, keeps them in static fields that
 * the rest of the program reads, and shows a preferences dialog bound to them. The constructor
 * must run before any static member is used, because it is what fills every static field. The
 * rendering-hint table ties each hint's stored choice index to its combo-box labels and to the
 * Graphics2D key and values that applyRenderingHints sets. One dialog is built on first use and
 * then reused, and an OK result asks the application to reconfigure everything.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DocumentWindow;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Variable;

import tallaVan.TallaVanApplication;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class ConfigParameters
{
  /**
   * The application on which every preference variable is registered by name. The constructor sets
   * it before any variable is created.
   */
  private TallaVanApplication m_Application;

  /**
   * Shared across instances and built lazily on the first showDialog call, so later calls reuse
   * the same dialog and its bound controls.
   */
  private static ModalDialog m_ConfigParametersDialog;

  public static BooleanVariable m_UseNativeLookAndFeel;
  public static StringVariable m_PlugInDir;
  public static StringVariable m_DefaultDocument;
  public static StringVariable m_LookAndFeel;
  public static BooleanVariable m_OpenLatestDocumentByDefault;
  public static BooleanVariable m_UseDoubleBuffering;
  public static BooleanVariable m_UseBackgroundRegeneration;
  public static StringVariable m_RegistrationKey;
  public static BooleanVariable m_UseMouseRollOverEffect;
  public static BooleanVariable m_UseNativeFileDialogs;
  public static BooleanVariable m_InvertColors;
  public static BooleanVariable m_IgnoreLineWidths;
  public static BooleanVariable m_MouseWheelZoomReversed;
  public static BooleanVariable m_CenterOnScrollWheel;
  public static BooleanVariable m_TextFirst;

  public static Variable m_BackgroundColor;
  public static Variable m_ForegroundColor;
  public static Variable m_HiliteColor;
  public static Variable m_SelectedColor;

  public static LongVariable m_MaxUndos;

  public static BooleanVariable m_LoggingEnabled;

  /**
   * Holds one entry per hint, each with three rows. [0][0] is the Variable holding the chosen
   * index, [1] is the label followed by the choice labels, and [2] is the RenderingHints key
   * followed by values in the same order as the labels. Rows [1] and [2] must stay the same
   * length, because choice index j picks label j+1 and value j+1.
   */
  public static Object[][][] m_Graphics2DHints;

  /**
   * Each factory creates the variable with its default and registers it under the given name on
   * the application before returning it.
   */
  public LongVariable newLongVariable(String name, long deflft)
  {
    LongVariable var = new LongVariable(deflft);
    m_Application.addVariable(name, var);
    return var;
  }

  public BooleanVariable newBooleanVariable(String name, boolean deflft)
  {
    BooleanVariable var = new BooleanVariable(deflft);
    m_Application.addVariable(name, var);
    return var;
  }

  public StringVariable newStringVariable(String name, String deflft)
  {
    StringVariable var = new StringVariable(deflft);
    m_Application.addVariable(name, var);
    return var;
  }

  /**
   * Starts at 0 as a LongVariable, which the rendering-hint entries use as a choice index, so
   * every hint initially picks its first listed value.
   */
  public Variable newVariable(String name)
  {
    Variable var = new LongVariable(0L);
    m_Application.addVariable(name, var);
    return var;
  }

  public Variable newVariable(String name, Object value)
  {
    Variable var = new Variable(value);
    m_Application.addVariable(name, var);
    return var;
  }

  public static boolean enterTextFirstMode() {return m_TextFirst.booleanValue();}

  /**
   * The window passed on the first call is what constructs the shared dialog, and each call shows
   * the dialog for the given window. reconfigureAll runs only when the dialog returns OK.
   */
  public int showDialog(DocumentWindow wnd)
  {
    if(m_ConfigParametersDialog == null)
      m_ConfigParametersDialog = new ConfigParametersDialog(wnd);
    m_ConfigParametersDialog.showDialog(wnd);
    int r = m_ConfigParametersDialog.getReturnValue();
    if(r == JOptionPane.OK_OPTION)
      m_Application.reconfigureAll();
    return r;
  }

  /**
   * Being an inner class, each dialog holds the ConfigParameters instance that built it. Its
   * controls are bound through PartFactory to the static variables filled by the constructor, so
   * it must not be built before that constructor has run.
   */
  class ConfigParametersDialog extends jApp.ModalDialog
  {
    public ConfigParametersDialog(Frame frame)
    {
      super(null, "Preferences...");
      JPanel abstop = PartFactory.createVerticalBox();
      JPanel topbox = PartFactory.createHorizontalBox();
      JPanel left = PartFactory.createVerticalBox();
      JPanel right = PartFactory.createVerticalBox();
      abstop.add(topbox);
      topbox.add(left);
      topbox.add(right);

      JPanel box1 = PartFactory.createVerticalBox("Rendering Hints");
      left.add(box1);

      // One aligner is shared by every labelled control in both columns, and allign is called only
      // after all of them are added.
      PartFactory.Alligner aligner = new PartFactory.Alligner();
      for(int i=0; i<m_Graphics2DHints.length; i++)
      {
        Variable var = (Variable)m_Graphics2DHints[i][0][0];
        String txt = (String)m_Graphics2DHints[i][1][0];
        // Choices alternate a label and a stored value. For Antialiasing, the labels ON, OFF and
        // System Default become {ON, 0, OFF, 1, System Default, 2}, so the variable holds 0, 1 or
        // 2.
        Object[] choices = new Object[(m_Graphics2DHints[i][1].length-1)*2];
        for(int j=0; j<m_Graphics2DHints[i][1].length-1; j++)
        {
          choices[j*2] = m_Graphics2DHints[i][1][j+1];
          choices[j*2+1] = new Integer(j);
        }
        box1.add(PartFactory.createComboBox(aligner, txt, var, choices));
      }

      JPanel box2 = PartFactory.createVerticalBox("View Behaviour");
      left.add(box2);
      box2.add(new JLabel("(applies to new views/windows only)"));
      box2.add(PartFactory.createCheckBox(aligner, "Double Buffering", m_UseDoubleBuffering));
      box2.add(PartFactory.createCheckBox(aligner, "Background Regen", m_UseBackgroundRegeneration));

      JPanel box5 = PartFactory.createVerticalBox("Display");
      right.add(box5);

      box5.add(PartFactory.createCheckBox(aligner, "Invert Colors", m_InvertColors));
      box5.add(PartFactory.createColorButton(aligner, "Background", 100, m_BackgroundColor));
      box5.add(PartFactory.createColorButton(aligner, "Foreground", 100, m_ForegroundColor));
      box5.add(PartFactory.createColorButton(aligner, "Hilite", 100, m_HiliteColor));
      box5.add(PartFactory.createColorButton(aligner, "Selected", 100, m_SelectedColor));
      box5.add(PartFactory.createCheckBox(aligner, "Ignore Line Widths", m_IgnoreLineWidths));


      JPanel box3 = PartFactory.createVerticalBox("Look & Feel");
      right.add(box3);
      box3.add(new JLabel("(requires re-start)"));

      UIManager.LookAndFeelInfo[] LAFInfos = UIManager.getInstalledLookAndFeels();
      // Each look-and-feel name fills both slots of its pair, so the variable stores the displayed
      // name itself rather than an index.
      String[] LAFNames = new String[2*LAFInfos.length];

      for(int i=0; i<LAFInfos.length; i++)
      {
        UIManager.LookAndFeelInfo info = LAFInfos[i];
        LAFNames[2*i+0] = info.getName();
        LAFNames[2*i+1] = info.getName();
      }
      box3.add(PartFactory.createComboBox(aligner, "Look and Feel", m_LookAndFeel, LAFNames));
      box3.add(PartFactory.createCheckBox(aligner, "Use Toolbar Buttons", m_UseMouseRollOverEffect));

      JPanel box4 = PartFactory.createVerticalBox("Undo");
      right.add(box4);
      box4.add(new JLabel("(requires re-start)"));
      box4.add(PartFactory.createEntryField(aligner, "Maximun Undos", 80, null, m_MaxUndos, null));

      JPanel box6 = PartFactory.createVerticalBox("Text Entry");
      right.add(box6);
      box6.add(PartFactory.createCheckBox(aligner, "Enter Text Before Location", m_TextFirst));

      JPanel box7 = PartFactory.createVerticalBox("Mouse");
      right.add(box7);

      box7.add(PartFactory.createCheckBox(aligner, "Reverse Wheel Zoom", m_MouseWheelZoomReversed));
      box7.add(PartFactory.createCheckBox(aligner, "Center On Scroll Wheel", m_CenterOnScrollWheel));

      aligner.allign();
      
      // Vertical glue takes up the spare height at the bottom of each column when the two columns
      // differ in height.
      left.add(Box.createVerticalGlue());
      right.add(Box.createVerticalGlue());

      abstop.add(ModalDialog.createOkCancelPanel(this));
      setContent(abstop);
    }
  }

  /**
   * Reads each hint's stored index v and sets the value at position v+1 of that hint's key row.
   * For example, Antialiasing at 2 gives VALUE_ANTIALIAS_DEFAULT. Every entry lists three values,
   * so v must be 0, 1 or 2 for the lookup to stay inside the row.
   */
  public static void applyRenderingHints(Graphics2D g2)
  {
    for(int i=0; i<m_Graphics2DHints.length; i++)
    {
      Variable var = (Variable)m_Graphics2DHints[i][0][0];
      int v = var.intValue();
      RenderingHints.Key key = (RenderingHints.Key)m_Graphics2DHints[i][2][0];
      Object value = m_Graphics2DHints[i][2][v+1];
      g2.setRenderingHint(key, value);
    }
  }

  /**
   * The application is set first because every factory call registers on it. Each new instance
   * reassigns all the static fields with freshly registered variables.
   */
  public ConfigParameters(TallaVanApplication app)
  {
    m_Application = app;
    m_PlugInDir = newStringVariable("PLUGIN_PATH", "~/.");
    m_UseNativeLookAndFeel = newBooleanVariable("NATIVE_LOOKFEEL", true);
    m_DefaultDocument = newStringVariable("LAST_SAVED_DOCUMENT", "");
    m_LookAndFeel = newStringVariable("LOOK_AND_FEEL", "");
    m_OpenLatestDocumentByDefault = newBooleanVariable("OPEN_LASTEST_BY_DEFAUTL", true);
    m_UseDoubleBuffering = newBooleanVariable("DOUBLE_BUFFERING", true);
    m_UseBackgroundRegeneration = newBooleanVariable("BACKGROUND_REGEN", false);
    m_RegistrationKey = newStringVariable("REGISTRATION_KEY", "");
    m_UseMouseRollOverEffect = newBooleanVariable("TOOLBAR_BUTTONS", true);
    m_InvertColors = newBooleanVariable("INVERT_COLORS", false);
    m_IgnoreLineWidths = newBooleanVariable("ONEPIXEL_LINES", false);
    m_CenterOnScrollWheel = newBooleanVariable("CENTER_ON_SCROLL_WHEEL", true);
    m_BackgroundColor = newVariable("BACKGROUND_COLOR", Color.WHITE);
    m_ForegroundColor = newVariable("FOREGROUND_COLOR", Color.BLACK);
    m_HiliteColor = newVariable("HILITE_COLOR", Color.ORANGE);
    m_SelectedColor = newVariable("SELECTED_COLOR", Color.RED);
    m_MaxUndos = newLongVariable("MAX_UNDOS", 10L);
    m_LoggingEnabled = newBooleanVariable("LOGGIN_ENABLED", true);
    m_MouseWheelZoomReversed = newBooleanVariable("MOUSE_WHEEL_ZOOM_REVERSED", false);
    m_UseNativeFileDialogs = newBooleanVariable("NATIVE_FILE_DIALOGS", false);
    m_TextFirst = newBooleanVariable("TEXT_FIRST", false);

    // The hint order here is the order of the combo boxes in the dialog and of the
    // setRenderingHint calls in applyRenderingHints.
    m_Graphics2DHints = new Object[][][] {
 {
  {newVariable("ANTIALIASING"),},
  {"Antialiasing", "ON", "OFF", "System Default"},
  {RenderingHints.KEY_ANTIALIASING,
   RenderingHints.VALUE_ANTIALIAS_ON,
   RenderingHints.VALUE_ANTIALIAS_OFF,
   RenderingHints.VALUE_ANTIALIAS_DEFAULT,}
 },
 {
  {newVariable("RENDERING"),},
  {"Rendering", "Optimize Speed", "Optimize Quality", "System Default"},
  {RenderingHints.KEY_RENDERING,
   RenderingHints.VALUE_RENDER_SPEED,
   RenderingHints.VALUE_RENDER_QUALITY,
   RenderingHints.VALUE_RENDER_DEFAULT,}
 },
 { 
  {newVariable("DITHERING"),},
  {"Dithering", "Disable", "Enable", "System Default"},
  {RenderingHints.KEY_DITHERING,
   RenderingHints.VALUE_DITHER_DISABLE,
   RenderingHints.VALUE_DITHER_ENABLE,
   RenderingHints.VALUE_DITHER_DEFAULT,}
 },
 {
  {newVariable("TEXT_ANTIALIASING"),},
  {"Text Antialiasing", "ON", "OFF", "System Default"},
  {RenderingHints.KEY_TEXT_ANTIALIASING,
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,
  RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,}
 },
 {
  {newVariable("FRACTIONAL_METRICS"),},
  {"Fractrion Metrics", "OFF", "ON", "System Default"},
 {RenderingHints.KEY_FRACTIONALMETRICS,
  RenderingHints.VALUE_FRACTIONALMETRICS_OFF,
  RenderingHints.VALUE_FRACTIONALMETRICS_ON,
  RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT,}
 },
 {
  {newVariable("INTERPOLATION"),},
  {"Interpolation", "Nearest Neighbor", "Bilinear", "Bicubic" },
 {RenderingHints.KEY_INTERPOLATION,
  RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
  RenderingHints.VALUE_INTERPOLATION_BILINEAR,
  RenderingHints.VALUE_INTERPOLATION_BICUBIC,}
 },
 {
  {newVariable("ALPHA_INTERPOLATION"),},
  {"Alpha Interpolation", "Optimize Speed", "Optimize Quality", "System Default"},
 {RenderingHints.KEY_ALPHA_INTERPOLATION,
  RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED,
  RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY,
  RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT,}
 },
 {
  {newVariable("COLOR_RENDERING"),},
  {"Color Rendering", "Optimize Speed", "Optimize Quality", "System Default"},
 {RenderingHints.KEY_COLOR_RENDERING,
  RenderingHints.VALUE_COLOR_RENDER_SPEED,
  RenderingHints.VALUE_COLOR_RENDER_QUALITY,
  RenderingHints.VALUE_COLOR_RENDER_DEFAULT,}
 },
 {
  {newVariable("STROKE_CONTROL"),},
  {"Stroke Control", "Default", "Normalize", "Pure"},
 {RenderingHints.KEY_STROKE_CONTROL,
  RenderingHints.VALUE_STROKE_DEFAULT,
  RenderingHints.VALUE_STROKE_NORMALIZE,
  RenderingHints.VALUE_STROKE_PURE,}
 }
};
  }

  /**
   * When color inversion is on, each RGB channel is replaced by 255 minus its value, so white
   * 255,255,255 becomes 0,0,0. The inverted color is opaque, because the three-argument Color
   * constructor sets full alpha.
   */
  public Color getViewBackgroundColor()
  {
    Color c = (Color)m_BackgroundColor.getValue();
    if(m_InvertColors.booleanValue()) c = new Color(255-c.getRed(), 255-c.getGreen(), 255-c.getBlue());
    return c;
  }

}
