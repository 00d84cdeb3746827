package jApp;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.File;
import java.net.URL;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/** <p>Contruts GUI widgets.
	Examples:
  <ul>
	<li>creates several kinds of button, combo boxes and so on commonly needed to implement user interface.
	<li>creates widget sets, sets with labels and variable connections easily in single line.
	<li>provides containers for components such as verticalBox and horizontalBox.
	<li>for unified construction code, defines Alligner object which synchronizes components height/width among sets.
	<li>defines Action objects commonly used.
  </ul>
*/
public final class PartFactory
{
	public static class ComponentPanel extends JPanel {
		private JComponent component;

		public JComponent getComponent(){
			return component;
		}
		public void setComponent(JComponent component){
			this.component = component;
		}
		public ComponentPanel(){
		}
		public ComponentPanel(JComponent component){
			this.component = component;
		}
	}

// Build ----------------------------------------------------------------------------------------------------


	// :ALL
	private static final String fieldTitleExtension = ": ";

	private static JPanel createAligner( Alligner aligner, JComponent comp ) {
		JPanel panel = createHorizontalBox(comp);
		if( aligner != null ){
			// The empty label is a spacer that the aligner widens, so controls in rows sharing one
			// aligner start at the same x.
			JLabel label = new JLabel("");
			panel.add(label);
			aligner.add(label);
		}
		panel.add(comp);
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	private static String imagesPath = "../images/";

	/**	Return a path of image resources.
	*/
	public static String getImagesPath() {
		return imagesPath;
	}
	/**	Sets a path of image resources.
	*/
	public static void setImagesPath(String path) {
		imagesPath = path;
	}

	/** Constructs a Condition connection widget that implements as Toggle Button.
	*/
	// :METHOD
	public static JPanel createToggleButtonXX(Alligner aligner, String title, ValueInterface variable ) {
		JCheckBox checkbox = new JCheckBox( title );
		// Selected stores Boolean.TRUE and unselected stores Boolean.FALSE in the variable.
		new JToggleButtonConnector( checkbox, variable, new Boolean(true), new Boolean(false) ) ;
		return createAligner(aligner,checkbox);
	}
	/** Constructs a set of widgets which is combination with labels and certain input values of each components. 
	This set connects variable to check box such as JCheckBox.With single line of codes, you can create any ways to simply use check-box.
	*/
	public static JPanel createCheckBox( Alligner aligner, String title, ValueInterface variable ) {
		JCheckBox checkbox = new JCheckBox( title );
		new JToggleButtonConnector( checkbox, variable, new Boolean(true), new Boolean(false) ) ;
		return createAligner(aligner,checkbox);
	}
	/**	Constructs a set of widgets which is combination with labels and certain input values of each components. 
	This set connects variables to check box such as JCheckBox.
	 @param aligner Components alligner which aligns width and height to all of the components inside.
	 @param title label text.
	 @param variable connecting value to the widget.
	 @param onValue connecting value for true status.
	Example:
	 <br><pre>
	JPanel panel = PartFactory.createCheckBox( null, "City", mapCity, MapData.City);
	parameters.add( panel );
	 </pre>
	*/
	public static JPanel createCheckBox( Alligner aligner, String title, ValueInterface variable, double onValue, double offValue ) {
		JCheckBox checkbox = new JCheckBox( title );
		new JToggleButtonConnector( checkbox, variable, new Double(onValue), new Double(offValue) ) ;
		return createAligner(aligner,checkbox);
	}
	public static JPanel createCheckBox( Alligner aligner, String title, ValueInterface variable, long onValue, long offValue ) {
		JCheckBox checkbox = new JCheckBox( title );
		new JToggleButtonConnector( checkbox, variable, new Long(onValue), new Long(offValue) ) ;
		return createAligner(aligner,checkbox);
	}
	public static JPanel createCheckBox( Alligner aligner, String title, ValueInterface variable, Object onValue, Object offValue ) {
		JCheckBox checkbox = new JCheckBox( title );
		new JToggleButtonConnector( checkbox, variable, onValue, offValue ) ;
		return createAligner(aligner,checkbox);
	}
	/** Constructs a toggle-button widget connected to a variable as the toggle-button has an icon.
	*/
	// :METHOD
	public static JToggleButton createRadioButton( ImageIcon icon, int borderWidth, Insets insets, ValueInterface variable, long value ){
		JToggleButton	radiobutton = new JToggleButton(icon);
		if( borderWidth > 0 ){
			// An empty border of borderWidth on every side replaces the look-and-feel border; 0 or
			// less keeps the default.
			radiobutton.setBorder( BorderFactory.createEmptyBorder(borderWidth,borderWidth,borderWidth,borderWidth));
		}
		if( insets != null ){
			radiobutton.setMargin( insets );
		}
		new JRadioButtonConnector( radiobutton, variable, new Long(value) ) ;
		// This client property asks look-and-feels that support it to draw the button in toolbar
		// style.
		radiobutton.putClientProperty( "JButton.buttonType", "toolbar" );
		return radiobutton;
	}

	/** Constructs a radio button widget connected to a variable.
	*/
	// :METHOD
	public static JPanel createRadioButton( Alligner aligner, String title, ValueInterface variable, double value ){ 
		JRadioButton radiobutton = new JRadioButton( title );
		new JRadioButtonConnector( radiobutton, variable, new Double(value) ) ;
		radiobutton.putClientProperty( "JButton.buttonType", "toolbar" );
		return createAligner(aligner,radiobutton);
	}

	/** Constructs a radio button widget connected to a variable.
	*/
	// :METHOD
	public static JPanel createRadioButton( Alligner aligner, String title, ValueInterface variable, long value ){ 
		JRadioButton radiobutton = new JRadioButton( title );
		new JRadioButtonConnector( radiobutton, variable, new Long(value) ) ;
		radiobutton.putClientProperty( "JButton.buttonType", "toolbar" );
		return createAligner(aligner,radiobutton);
	}

	/** Constructs a radio button widget connected to a variable.
	*/
	// :METHOD
	public static JPanel createRadioButton( Alligner aligner, String title, ValueInterface variable, Object value ){ 
		JRadioButton radiobutton = new JRadioButton( title );
		new JRadioButtonConnector( radiobutton, variable, value ) ;
		radiobutton.putClientProperty( "JButton.buttonType", "toolbar" );
		return createAligner(aligner,radiobutton);
	}

	
// -------------------------------------------------------------------------------------------------------------------- 
//			Containers
// -------------------------------------------------------------------------------------------------------------------- 

	/** Adjusts width/height to same among contained components.
	*/
	// :Alligner
	public static class Alligner {

		private final boolean DEBUG = false;
	
		private boolean allignWidth = true;
		private boolean allignHeight = false;
	
		private Alligner next;
		private JComponent component;

		/** Adds more components.
		*/
		// :METHOD
		public JComponent add( JComponent component ){
			// New entries are linked right after the head, so the list runs newest first; order
			// does not matter for sizing.
			Alligner n = new Alligner();
			n.component = component;
			n.next = this.next;
			this.next = n;
			return component;
		}

		/** Constructs Alligner
		*/
		// :METHOD
		public Alligner(){
		}

		/** Constructs Alligner
		*/				
		// :METHOD
		public Alligner( boolean alignWidth, boolean alignHeight ){
			this.allignWidth = alignWidth;
			this.allignHeight = alignHeight;
		}
	
		/** Adjust all added components to specified width and height.
		*/
		// :METHOD
		public void allign( int w, int h ){
			// The head node is only the list holder and never has a component; the real entries
			// start at next.
			for( Alligner t = next; t != null; t = t.next ){
				JComponent component = t.component;
				Dimension sz;
				sz = new Dimension(component.getMinimumSize());
				if( allignWidth ) sz.width = w;
				if( allignHeight ) sz.height = h;
				component.setMinimumSize(sz);
				sz = new Dimension(component.getPreferredSize());
				if( allignWidth ) sz.width = w;
				if( allignHeight ) sz.height = h;
				component.setPreferredSize(sz);
				sz = new Dimension(component.getMaximumSize());
				if( allignWidth ) sz.width = w;
				if( allignHeight ) sz.height = h;
				component.setMaximumSize(sz);
				// The component is resized to its new maximum so the change shows before the next
				// layout pass.
				component.setSize(sz);
			}
		}

		/** Adjust all added components to largest width and height
		 @see Alligner#allign( int width, int height )
		*/
		// :METHOD
		public void allign(){
			// The largest minimum size is used, not the preferred size; an empty aligner calls
			// allign(0,0), which has nothing to change.
			int maxw = 0;
			int maxh = 0;
			for( Alligner t = next; t != null; t = t.next ){
				Dimension sze = t.component.getMinimumSize();
				int w = sze.width;
				int h = sze.height;
				maxw = maxw > w ? maxw : w;
				maxh = maxh > h ? maxh : h;
			}
			allign(maxw,maxh);
		}
	}


	/** Constructs a set of widgets which is combination with labels and certain input values of each components. 
	This set places a label before the given component.
	 @param aligner The alligner which aligns width and height to all of the components inside.
	*/
	// :METHOD
	// :SAMPLE
	public static ComponentPanel createButtonField( Alligner aligner, String title, int width, JComponent button ){
		
		// The ": " suffix is added only for a non-null title; a null title gives an empty label
		// that still takes part in alignment.
		if( title != null ) title = title + fieldTitleExtension;
		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		// Minimum, preferred and maximum are all set to the same width so BoxLayout can neither
		// stretch nor shrink the control.
		Dimension min = new Dimension(button.getMinimumSize());
		min.width = width;
		button.setMinimumSize(min);
		button.setPreferredSize( min );
		button.setMaximumSize(min);

		ComponentPanel box = createHorizontalBox(button);
		box.add(label);
		box.add(button);
		box.add(Box.createHorizontalGlue());
		if( aligner != null )aligner.add(label);
		return box;
	}

	/** Constructs a set of a label, a color sample and a button which opens a color chooser for the variable.
	*/
	// :METHOD
	public static ComponentPanel createColorButton( Alligner aligner, String title, int width, final ValueInterface variable ){

		if( title != null ) title = title + fieldTitleExtension;
		final JPanel sample = new JPanel(){
			public void paint( Graphics g ){
				super.paint(g);
				// Background is used as the swatch color, drawn as a raised 3D rectangle over the
				// whole panel.
				g.setColor(getBackground());
				g.fill3DRect(0,0,getWidth(),getHeight(),true);
			}
		};
		// The minimum width of 200 keeps the swatch visible when the row is squeezed.
		sample.setMinimumSize(new Dimension(200,16));
		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		final JButton button = new JButton("Set");
		button.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// The variable must hold a Color; a cancelled dialog returns null and leaves the
				// value unchanged.
				Color newcolor = JColorChooser.showDialog(button,"Choose Color",(Color)variable.getValue());
				if( newcolor != null ) variable.setValue(newcolor);
			}
		});
		// This size is computed but never applied to the button, so the width argument has no
		// effect here.
		Dimension min = new Dimension(button.getMinimumSize());
		min.width = width;

		ComponentPanel box = createHorizontalBox(button);
		box.add(label);
		box.add(Box.createHorizontalStrut(4));
		box.add(sample);
		box.add(Box.createHorizontalStrut(4));
		box.add(button);
		box.add(Box.createHorizontalGlue());

		// Keeps the sample color in sync with the variable.
		new Connector( button, variable ){
			public void stateChanged( ChangeEvent e ){
				super.stateChanged(e);
				sample.setBackground((Color)m_Variable.getValue());
			}
		};
		box.add(Box.createHorizontalGlue());
		if( aligner != null )aligner.add(label);
		return box;
	}

	/** Constructs a set of a label and a text field connected to a variable.
	*/
	// :METHOD
	public static ComponentPanel createEntryField( Alligner aligner, String title, int width, Format format, ValueInterface variable, Unit unit ){
		return createEntryField(aligner,title,width,format,variable,unit,true);
	}

	/** Constructs a set of a label and a text field connected to a variable.
	 @param liveUpdate whether the variable is updated while typing.
	*/
	// :METHOD
	public static ComponentPanel createEntryField( Alligner aligner, String title, int width, Format format, ValueInterface variable, Unit unit, boolean liveUpdate ){

		if( title != null ) title = title + fieldTitleExtension;
		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		// The field starts with the title as text; the connector created below is expected to
		// replace it with the formatted variable value.
		JTextField field = new JTextField(title);
		// Numbers are right-aligned so digits line up in columns of fields.
		if( format instanceof NumberFormat ) field.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		Dimension min = new Dimension(field.getMinimumSize());
		min.width = width;
		field.setMinimumSize(min);
		field.setPreferredSize(min);
		field.setMaximumSize(min);

		JTextFieldConnector con = new JTextFieldConnector( field, format, variable, unit );
		con.setLiveUpdate(liveUpdate);

		ComponentPanel box = createHorizontalBox(field);
		box.add(label);
		box.add(field);
		if( unit != null ) box.add(new JLabel(unit.getName()));
		box.add(Box.createHorizontalGlue());
		if( aligner != null )aligner.add(label);
		return box;
	}

	/** Constructs a set of a label and the given combo box.
	*/
	// :METHOD
	public static JPanel createComboBox( Alligner aligner, String title, int width, JComboBox combox ){

		if( title != null ) title = title + fieldTitleExtension;
		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		Dimension min = new Dimension(combox.getMinimumSize());
		min.width = width;
		combox.setMinimumSize(min);
		combox.setPreferredSize(min);
		combox.setMaximumSize(min);

		JPanel box = createHorizontalBox(combox);
		box.add(label);
		box.add(combox);
		box.add(Box.createHorizontalGlue());
		if( aligner != null )aligner.add(label);
		return box;
	}

	/** Constructs a path entry field with a browse button.
	*/
	// :METHOD
	public static JPanel createPathEntryField( Application app, Alligner aligner, String fieldtitle, String browsetitle, int mode, ValueInterface variable, int width ){
		JButton button = new JButton( new BrowseAction( app, browsetitle, variable, mode ) );
		JPanel box = createEntryField( aligner, fieldtitle, width, new StringFormatter(), variable, null );
		box.add(button);
		return box;
	}

	/** Constructs a vertical box with a titled frame.
	*/
	public static ComponentPanel createVerticalBox( String title ){
		ComponentPanel panel = createVerticalBox();
		panel.setBorder(createFrame(title));
		return panel;
	}

	/** Constructs a vertical box.
	*/
	public static ComponentPanel createVerticalBox(){
		return createVerticalBox((JComponent)null);
	}

	/** Constructs a vertical box holding the given component.
	*/
	public static ComponentPanel createVerticalBox( JComponent comp ){
		ComponentPanel panel = new ComponentPanel(comp);
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		// A 1000 by 1000 maximum lets the box grow within a parent BoxLayout without taking
		// unbounded space.
		Dimension max = new Dimension(1000,1000);
		panel.setMaximumSize(max);
		return panel;
	}

	/** Constructs a horizontal box with a titled frame.
	*/
	public static ComponentPanel createHorizontalBox( String title ){
		ComponentPanel panel = createHorizontalBox();
		panel.setBorder(createFrame(title));
		return panel;
	}

	/** Constructs a horizontal box.
	*/
	public static ComponentPanel createHorizontalBox(){
		return createHorizontalBox((JComponent)null);
	}

	/** Constructs a horizontal box holding the given component.
	*/
	public static ComponentPanel createHorizontalBox( JComponent comp ){
		ComponentPanel panel = new ComponentPanel(comp);
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		Dimension max = new Dimension(1000,1000);
		panel.setMaximumSize(max);
		// Left alignment lines up rows stacked in a vertical box at their left edges.
		panel.setAlignmentX(0.0f);
		return panel;
	}

	/** Creates an untitled frame border.
	*/
	public static Border createFrame(){
		return BorderFactory.createTitledBorder("");
	}

	/** Creates a titled frame border.
	*/
	public static Border createFrame( String title ){
		return BorderFactory.createTitledBorder(title);
	}

	static class ImprovedPopupMenu extends JPopupMenu {
	
		private JComponent invoker;
	
		public void setInvoker( JComponent c ) {
			this.invoker = c;
		}
	
		public void show( Component c, int dx, int dy ) {
	
			// pack comes first so getPreferredSize reflects the current items before the
			// screen-edge test.
			pack();
			Dimension d = new Dimension(this.getPreferredSize());
	
			Point p = c.getLocationOnScreen();
			int x = p.x+dx;
			int y = p.y+c.getSize().height+dy;
	
			int w = d.width;
			int h = d.height;
	
			// Check border of screen.
			Dimension s = getToolkit().getScreenSize();
			// If the menu would run past the bottom edge, it opens above the component, h + dy
			// above its top.
			if( s.height < y+h ) {
				y = p.y-h-dy;
			}
			// If it would run past the right edge, it is right-aligned with the component's right
			// side, shifted left by dx.
			if( s.width < x+w ) {
				x = p.x + c.getSize().width - w - dx;
			}
			// Adjust to c coordinates.
			x -= p.x;
			y -= p.y;
			super.show( c,x,y);
		}
	}

	static class PopupInvoker extends MouseAdapter {
	
		private JPopupMenu popup;
		private JComponent invoker;
		private boolean isPrimaryFunction;
	
		public PopupInvoker( JPopupMenu popup, JComponent invoker, boolean isPrimaryFunction ) {
			this.popup = popup;
			this.invoker = invoker;
			this.isPrimaryFunction = isPrimaryFunction;
			invoker.addMouseListener( this );
		}
	
		/**
		 * Some platforms report the popup trigger on release or click rather than press, so clicks
		 * are checked as well.
		 */
		public void mouseClicked( MouseEvent e )
		{
			if( e.isPopupTrigger() )
				popup.show(invoker,0,0);
		}
	
		public void mousePressed( MouseEvent e )
		{
			boolean invoke = false;
	
			// A primary-function popup opens on any press; otherwise it opens only on the platform
			// popup trigger or a double click.
			if( isPrimaryFunction ) {
				invoke = true;
			}
			else if( e.isPopupTrigger() ) {
				invoke = true;
			}
			else if( e.getClickCount() > 1 ) {
				invoke = true;
			}
			if( invoke ) popup.show( invoker, 0, 0 );
		}
	}

	/** Constructs a popup menu that pops up at a certain widget.
	*/
	public static JPopupMenu createPopupMenu( JComponent c ) {
		return createPopupMenu( c, true );
	}

	public static JPopupMenu createPopupMenu( JComponent c, boolean isPrimaryFunction )
	{
		JPopupMenu popup = createPopupMenu();
		new PopupInvoker( popup, c, isPrimaryFunction );
		return popup;
	}

	public static JPopupMenu createPopupMenu()
	{
		return new ImprovedPopupMenu();
	}

	private static void adjustAsVerticalControls( JPanel vpanel, LinkedList vcomps ){
		// Calculate max width --------------------------------------------------------
		int w = 0;
		for( ListIterator i = vcomps.listIterator(); i.hasNext(); ){
			Component component = (Component)i.next();
			if( component != null ) w = Math.max(w,component.getPreferredSize().width);
		}
		// Adjusts components size to w ------------------------------------------
		for( ListIterator i = vcomps.listIterator(); i.hasNext(); ){
			JComponent component = (JComponent)i.next();
			// A null corner takes no space and is not added.
			if( component == null ) continue;
			component.setAlignmentX(1.0f);

			Dimension sz = component.getSize();
			sz.width = w;
			component.setSize(sz);

			sz = new Dimension(component.getMinimumSize());
			sz.width = w;
			component.setMinimumSize(sz);

			sz = new Dimension(component.getMaximumSize());
			sz.width = w;
			component.setMaximumSize(sz);

			sz = new Dimension(component.getPreferredSize());
			sz.width = w;
			component.setPreferredSize(sz);

			// Unlike the horizontal pass, every element including the corner is added here, so the
			// corner appears in vpanel as well as in the bottom-right cell.
			vpanel.add( component );
		}
	}

	private static void adjustAsHorizontalControls( JPanel hpanel, LinkedList hcomps ){
		// Calculate max height --------------------------------------------------------
		int h = 0;
		for( ListIterator i = hcomps.listIterator(); i.hasNext(); ){
			Component component = (Component)i.next();
			if( component != null ) h = Math.max(h,component.getPreferredSize().height);
		}
		// Adjusts components size to h ------------------------------------------
		boolean first = true;
		for( ListIterator i = hcomps.listIterator(); i.hasNext(); ){
			JComponent component = (JComponent)i.next();
			// A null corner takes no space; the row still skips the first element.
			if( component == null ){ first = false; continue; }
			component.setAlignmentY(1.0f);

			Dimension sz = component.getSize();
			sz.height = h;
			component.setSize(sz);

			sz = new Dimension(component.getMinimumSize());
			sz.height = h;
			component.setMinimumSize(sz);

			sz = new Dimension(component.getMaximumSize());
			sz.height = h;
			component.setMaximumSize(sz);

			sz = new Dimension(component.getPreferredSize());
			sz.height = h;
			component.setPreferredSize(sz);
			
			// The first element is the corner placed there by createZoomPane; its height counts
			// toward the maximum, but it is not added to the row because it gets its own grid
			// cell.
			if( !first ) hpanel.add( component );
			first = false;
		}
	}

	/** Constructs a panel that places control components to the right of and below the view.
	 @param view master panel.
	 @param vcomps components stacked vertically at the right side of the master.
	 @param hcomps components aligned horizontally below the master.
	 @param corner component located at the bottom-right corner of the master.
	*/
	// :METHOD
	// :SAMPLE
	// :FUNCTION
	public static JPanel createZoomPane( JPanel view, LinkedList vcomps, LinkedList hcomps, JComponent corner ){

		// Both lists get the corner first so it sets the shared height and width; the horizontal
		// pass skips adding it to hpanel and the vertical pass adds it to vpanel, and both passes
		// pass over a null corner.
		hcomps.addFirst(corner);
		vcomps.addFirst(corner);

		JPanel hpanel = PartFactory.createHorizontalBox();
		JPanel vpanel = PartFactory.createVerticalBox();

		adjustAsHorizontalControls(hpanel,hcomps);
		adjustAsVerticalControls(vpanel,vcomps);
		
		// The list built here is never used, so this block has no effect on the layout.
		if( corner != null ){
			LinkedList l = new LinkedList();
			l.add(vpanel);
		}

		JPanel zoompanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		zoompanel.setLayout(layout);

		zoompanel.add(view);
		zoompanel.add(vpanel);
		zoompanel.add(hpanel);

		if( corner != null ){
			corner.setAlignmentX(1.0f);
			corner.setAlignmentY(1.0f);
			zoompanel.add(corner);
		}
		GridBagConstraints c;
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		// Only the view has weight, so all extra space goes to it while the control strips keep
		// their preferred size.
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		layout.setConstraints(view,c);
				
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.VERTICAL;
		layout.setConstraints(vpanel,c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(hpanel,c);
		
		if( corner != null ){
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.fill = GridBagConstraints.BOTH;
			layout.setConstraints(corner,c);
		}

		return zoompanel;
	}

// -------------------------------------------------------------------------------------------------------------------- 
//			Table Components
// -------------------------------------------------------------------------------------------------------------------- 

	private static void stretchButton( JButton button ){
		Dimension s = new Dimension(button.getMaximumSize());
		// Short.MAX_VALUE removes the width limit so BoxLayout stretches every button to the
		// column width.
		s.width = Short.MAX_VALUE;
		button.setMaximumSize(s);
	}

	/** Constructs a table editor which is a panel composed of table and scroll pane.
	 @param table the table to be editted.
	 @param actions includes buttons of add/delete rows.
	*/
	// :METHOD
	// :SAMPLE
	public static JPanel createTableEditor( JTable table, Vector actions ){
		
		// Button Set box (Add, Del and Up, Down ...) ------------------------------------------
		JPanel controls = PartFactory.createVerticalBox();
		controls.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		
		if( actions != null ){
			// A null entry adds vertical glue, which pushes later buttons down; AbstractAction
			// entries become full-width buttons, and any other entry must be a Component.
			for( Enumeration e = actions.elements(); e.hasMoreElements(); ){
				Object action = e.nextElement();
				if( action != null ){
					if( action instanceof AbstractAction ){
						JButton	addButton = new JButton((AbstractAction)action );
						controls.add( addButton );
						stretchButton(addButton);
					}
					else {
						controls.add( (Component)action );
					}
				} else {
					controls.add( Box.createVerticalGlue() );
				}
			}
		}

		// Outer Box (Table, Button Box) ------------------------------------------

		JScrollPane tablebox = new JScrollPane(table);
		tablebox.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(8,8,8,8),
			BorderFactory.createLineBorder( Color.black )
			));
		// Gives the scroll pane a 300 by 100 starting viewport size, independent of how many rows
		// the table has.
		table.setPreferredScrollableViewportSize(new Dimension(300, 100));
		JPanel box = PartFactory.createHorizontalBox();
		box.add(tablebox);
		box.add(controls);

		return box;
	}




	/** Actions to browse file path in specified path.
	*/
	// :ACTION
	public static class BrowseAction extends AbstractAction {

		private ValueInterface variable;
		private Application application;
		private int mode;

		public BrowseAction( Application app, String name, ValueInterface variable, int mode ) {
			super(name);
			this.variable = variable;
			this.mode = mode;
			this.application = app;
		}

		public void actionPerformed( ActionEvent e ) {
			JFileChooser fileChooser = application.getFileChooser();
			fileChooser.setFileSelectionMode( mode );
			// The variable must hold a String path; the chooser opens there, and an empty or
			// missing path falls back to the chooser's own default directory.
			fileChooser.setCurrentDirectory( new File((String)variable.getValue()) );
			// A save dialog is used so the user can also enter a name that does not exist yet.
			int returnVal = fileChooser.showSaveDialog(application.getActiveWindow());
			if( returnVal == JFileChooser.APPROVE_OPTION ) {
				variable.setValue(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	// Factory Methods ----------------------------------------------------------------------------------------------------

	// :ALL
	
	private static Class imageIconClass;

	// :METHOD

	/** Load an image file specified as file name.
	*/
	public static Image loadImage( String name ){
		return ( new ImageIcon(name) ).getImage();
	}
	/** Load an image file specified as res file.
	*/
	public static Image loadImage( Class classObject, String name ){
		URL url = classObject.getResource(name);
		// Returns null when the resource is missing instead of an empty image.
		if( url==null )
			return null;
		else
			return ( new ImageIcon(url) ).getImage();
	}
	/** Registers a class to use for image icon under application scope.
	*/
	public static void setImageIconClass( Class c ) {
		imageIconClass = c;
	}
	/** Loads an image icon file. The with which registered will be used as accessor.
	*/
	public static ImageIcon loadIcon( String name ){
		// imageIconClass must be set through setImageIconClass first; a null class raises
		// NullPointerException here.
		URL url = imageIconClass.getResource(name);
		if( url==null )
			return null;
		else
			return ( new ImageIcon(url) );
	}
	/** Loads an image icon file under specified class scope.
	*/
	public static ImageIcon loadIcon( Class classObject, String name ){
		URL url = classObject.getResource(name);
		if( url==null )
			return null;
		else
			return ( new ImageIcon(url) );
	}

	/** Loads a cursor from a image file which is located in specified class's package.
	*/
	public static Cursor loadCursor( Class classObject, String name, Point hotSpot ){
		Cursor c = null;
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// A missing image passes null to createCustomCursor; only IndexOutOfBoundsException,
			// raised for a hot spot outside the image, is caught, and then null is returned.
			c = toolkit.createCustomCursor( loadImage(classObject,name), hotSpot, "" );
		} catch( IndexOutOfBoundsException e ){
			System.out.println(e);
		}
		return c;
	}


	/** Adjusts height/width of component for scroll bar.
	*/
	public static void addjustToScrollBarSize( JScrollBar scrollbar, JComponent c )
	{
		Dimension d = new Dimension(scrollbar.getPreferredSize());
		int h = d.height;
		int w = d.width;
		int orientation = scrollbar.getOrientation();
		Dimension s;

		// A horizontal bar fixes the component's height to the bar's thickness and a vertical bar
		// fixes its width, so the component sits flush beside the bar.
		if( orientation == Adjustable.HORIZONTAL ) {
			s = new Dimension( c.getMinimumSize() );
			s.height = h;
			c.setMinimumSize(s);

			s = new Dimension( c.getMaximumSize() );
			s.height = h;
			c.setMaximumSize(s);

			s = new Dimension( c.getPreferredSize() );
			s.height = h;
			c.setPreferredSize(s);
		}
		if( orientation == Adjustable.VERTICAL ) {
			s = new Dimension( c.getMinimumSize() );
			s.width = w;
			c.setMinimumSize(s);

			s = new Dimension( c.getMaximumSize() );
			s.width = w;
			c.setMaximumSize(s);

			s = new Dimension( c.getPreferredSize() );
			s.width = w;
			c.setPreferredSize(s);
		}
	}


// String formatter =================================================

	// :ALL
	public static Format createStringFormat() {
		return new StringFormatter();
	}

	static class StringFormatter extends Format {

		public StringBuffer format( Object obj, StringBuffer toAppendTo, FieldPosition pos ) throws IllegalArgumentException {

			if( obj != null ) {
				// A null value leaves the buffer unchanged, and any non-String value is rejected.
				if( !(obj instanceof String)) throw new IllegalArgumentException();

				// Replace contents of dest ----------------------

				int begin = pos.getBeginIndex();
				int end = pos.getEndIndex();

				// Replace content as range(begin/end) of toAppendTo
				toAppendTo.delete( begin, end );
				toAppendTo.insert( begin, (String)obj );

				// adjust crrent position
				end = begin = begin + ((String)obj).length();
				pos.setBeginIndex(begin);
				pos.setEndIndex(end);
			}

			return toAppendTo;
		}

		// parseObject: return string of from start of source.
		public Object parseObject( String source, ParsePosition status ) {
		
			// The whole source is always consumed and returned as is, so parsing never fails.
			status.setIndex(source.length());
			return source;
		}	
	}

// ComboBox Editting =====================================

	// :CLASS
	public static abstract class ComboBoxModel {

		private ComboBoxRenderer model;

		protected void setModel( ComboBoxRenderer model ) {
			this.model = model;
		}

		public void update() {
			model.update();
		}

		/** Registers list of items to select to the model.
		*/
		public abstract void addAllElements( DefaultComboBoxModel model );
		public abstract Dimension getPreferredSize();
		public abstract void paint( Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus );

		/** Draws string into the component.
		 @param color If specified, foreground color is not used but specified color.
		*/
		protected void drawString( Graphics2D g2, Component c, String s ) {
			drawString( g2, c, s, c.getForeground() );
		}

		protected void drawString( Graphics2D g2, Component c, String s, Color color ) {
			Dimension d = c.getSize();
			g2.setColor(c.getBackground());
			g2.fillRect(0,0,d.width,d.height);

			FontRenderContext frc = g2.getFontRenderContext();
			Font	font = c.getFont();
			LineMetrics lm = font.getLineMetrics(s,frc);

			double x = 4;
			// Centers the text vertically: for a height of 20 and an ascent of 12, the baseline is
			// at 15.
			double y = ( d.height + lm.getAscent() ) / 2.0 - 1;

			g2.setColor(color);
			g2.drawString(s,(float)x,(float)y);
		}
	}

	/** Component that paints a combo-box cell through its model.
	*/
	public static class Painter extends Component {

		private static JList dummy = new JList();

		private ComboBoxModel client;
		private JList list;
		private Object value;
		private int index;
		private boolean isSelected;
		private boolean cellHasFocus;

		public Painter( ComboBoxModel client ) {
			this.client = client;
		}

		public Dimension getPreferredSize() {
			return new Dimension(client.getPreferredSize());
		}
		public void	paint( Graphics g ) {
			// The shared JList only supplies look-and-feel colors and font so cells in tables and
			// combo boxes match list styling.
			Color bg = isSelected ? dummy.getSelectionBackground() : dummy.getBackground();
			Color fg = isSelected ? dummy.getSelectionForeground() : dummy.getForeground();
			setForeground( fg );
			setBackground( bg );
			setFont(dummy.getFont());
			client.paint((Graphics2D)g,this,value,isSelected,cellHasFocus);
		}

		public void configure( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
			this.list = list;
			this.value = value;
			this.index = index;
			this.isSelected = isSelected;
			this.cellHasFocus = cellHasFocus;
		}
	}

	/** Renders combo-box elements as a list of items. 
	 It voluntarily keeps contents of each cell which depends on cell value to draw cell.
	*/
	public static class ComboBoxRenderer extends DefaultComboBoxModel
	implements ListCellRenderer, TableCellRenderer {

		private JComboBox comboBox;
		private ComboBoxModel client;
		private Painter painter;
		private Action editAction;
		private JSeparator separator;
		private JMenuItem edititem;

		private Color foreground;
		private Color background;

		protected void setComboBox( JComboBox comboBox ) {
			this.comboBox = comboBox;
		}

		public ComboBoxRenderer( ComboBoxModel client, Action editAction ) {
			super();
			this.editAction = editAction;
			this.client = client;
			this.painter = new Painter( client );
			this.separator = new JSeparator();
			this.edititem = new JMenuItem( "Edit...");

			// Initialize colors ----------------------------------------------------
			foreground = edititem.getForeground();
			background = edititem.getBackground();
			// Runs client.addAllElements during construction, before setModel has linked the
			// client to this renderer, so the client cannot call update from there.
			update();
		}

		/**
		 * Rebuilds the whole list from the client on each call and appends the separator and edit
		 * item last, so they stay at the bottom after every refresh.
		 */
		public void update() {
			removeAllElements();
			client.addAllElements( this );
			if( editAction != null ) {
				addElement(separator);
				addElement(edititem);
			}
		}

		public void setSelectedItem( Object anObject )
		{
			// The separator and the "Edit..." item live in the model as ordinary elements, so
			// selecting them must not change the current selection; picking the edit item closes
			// the popup and runs editAction instead.
			if( anObject != separator && anObject != edititem ) {
				super.setSelectedItem(anObject);
			}
			else {
				if( anObject == edititem ) {
					comboBox.setPopupVisible(false);
					// comboBox is only set by setComboBox, so a renderer built outside
					// createComboBox gets a null-pointer failure here when the edit item is
					// chosen.
					editAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,""));
				}
			}
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			Component comp;
			if( value == edititem || value == separator ) {
				comp = (Component)value;
			}
			else {
				// Table cells have no list and no index, so 0 is passed and the painter keeps a
				// null list.
				painter.configure(null,value,0,isSelected,hasFocus);
				comp = painter;
			}
			return comp;
		}

		public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			Component comp;
			if( value == edititem || value == separator ) {

				comp = (Component)value;

				if( comp == edititem ) {
					if( isSelected ) {
						comp.setBackground(list.getSelectionBackground());
						comp.setForeground(list.getSelectionForeground());
					} else {
						comp.setBackground( background );
						comp.setForeground( foreground );
					}
				}
				// not Applicable for separator (JSeparator)

			}
			else {
				// An index below zero is the combo box's display cell, which is never drawn as selected.
				boolean flag = isSelected && index >= 0;
				painter.configure(list,value,index,flag,cellHasFocus);
				comp = painter;
			}
			return comp;
		}
	}

	/** Creates JComboBox associated with specified model.
	@param model Drawing class
	@param selectAction Action set on the combo box, may be null.
	@param editAction Action that invoked when the edit item is selected.
	Functional items:
	1) Map choosable items with customized viewer.
	2) Add edit items such as open table editor.
	*/
	public static JComboBox createComboBox( ComboBoxModel model,
		AbstractAction selectAction, AbstractAction editAction )
	{
		ComboBoxRenderer cm = new ComboBoxRenderer( model , editAction );
		model.setModel( cm );
		JComboBox cb = new JComboBox( cm );
		cm.setComboBox( cb );
		cb.setRenderer(cm);
		if( selectAction != null ) cb.setAction(selectAction);
		return cb;
	}

	/** Creates complex ComboBox associated with specified model.
	@param model Drawing class
	@param editAction Action that invoked when the edit item is selected.
	*/
	public static ComponentPanel createComboBox( String title, Alligner aligner, ComboBoxModel model,
		AbstractAction selectAction, AbstractAction editAction )
	{
		ComboBoxRenderer cm = new ComboBoxRenderer( model , editAction );
		model.setModel( cm );
		JComboBox cb = new JComboBox( cm );
		cm.setComboBox( cb );
		cb.setRenderer(cm);

		if( selectAction != null ) cb.setAction(selectAction);
		// not to draw small browsing window for ComboBox
		cb.setMaximumRowCount(1000);

		Dimension dim = new Dimension(cb.getPreferredSize());
		Dimension dim2 = new Dimension(model.getPreferredSize());
		// Only the width comes from the model's cell size; the height stays the combo box's own,
		// so the arrow and borders still fit.
		dim.width = dim2.width;
		cb.setMinimumSize(dim);
		cb.setPreferredSize(dim);
		cb.setMaximumSize(dim);

		ComponentPanel box = createHorizontalBox(cb);
		if( title != null ) {
			title = title + fieldTitleExtension;
			JLabel label = new JLabel(title);
			label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			if( aligner != null )aligner.add( label );
			box.add( label );
		}

		box.add( cb );
		box.add( Box.createHorizontalGlue() );
		return box;
	}


	/** Constructs JComboBox from a list of item/value pairs.
	 Only the items are shown; the values are not used.
	*/
	public static JComboBox createComboBox( Object[] list )
	{
		// The array alternates item, value, item, value, so an odd length cannot pair up; for
		// example, 6 entries give 3 items and 3 values.
		if(( list.length & 1 ) != 0 ) throw new IllegalArgumentException();

		Object[] items = new Object[list.length/2];
		Object[] values = new Object[list.length/2];
		for( int i = 0, j = 0; i < list.length; i+=2,j++ ) {
			items[j] = list[i];
			values[j] = list[i+1];
		}
		// Only the items reach the combo box; the values array is built and then left unused.
		return new JComboBox(items);
	}

	public static ComponentPanel createComboBox( Alligner aligner, String title, Variable variable, Object[] list )
	{
		if(( list.length & 1 ) != 0 ) throw new IllegalArgumentException();

		Object[] items = new Object[list.length/2];
		Object[] values = new Object[list.length/2];
		for( int i = 0, j = 0; i < list.length; i+=2,j++ ) {
			items[j] = list[i];
			values[j] = list[i+1];
		}
		JComboBox cb = new JComboBox(items);

		// The connector maps the selected index to values[index], so items and values must keep
		// the same order.
		new JComboBoxConnector( cb, variable, values );

		ComponentPanel box = createHorizontalBox(cb);
		if( title != null ) {
			title = title + fieldTitleExtension;
			JLabel label = new JLabel(title);
			label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			if( aligner != null ) aligner.add( label );
			box.add( label );
		}
		box.add( cb );
		box.add( Box.createHorizontalGlue() );
		return box;
	}

	private static String[] fontNamesCache;

	public static JPanel createFontComboBox( Alligner aligner, String title, Variable variable ) {

		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();

		// Font family lookup is costly, so the names are fetched once and kept for the life of the
		// class; fonts installed later are not seen.
		if( fontNamesCache == null )
			fontNamesCache = env.getAvailableFontFamilyNames();

		Object[] list = new Object[fontNamesCache.length*2];
		// Each font name is used as both the shown item and the stored value, turning n names into
		// a 2n pair list.
		for( int i = 0, j = 0; i < fontNamesCache.length; i++,j+=2 ) {
			list[j] = fontNamesCache[i];
			list[j+1] = fontNamesCache[i];
		}
		return createComboBox(aligner,title,variable,list);
	}



// == floating button ===========================================================================

	/** Attaches a window which owned by application object to specified widget
	 so as to open the window clicks given number of times.
	*/
	// :FUNCTION
	public static void attachWindow( AbstractButton invoker, final Window window, final int clicks ) {
		invoker.addMouseListener(new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				// The click count is checked on press, so clicks=2 opens the window on the second
				// press of a double click; a null window is ignored.
				if( e.getClickCount() >= clicks && window != null )window.setVisible(true);
			}
		});
	}

	// :METHOD

	/** Adds listener which updates combo-box models when variable's value may be changed.
	*/
	public static void addComboBoxUpdater( Variable variable, final ComboBoxModel cbm ) {
		variable.addChangeListener(new ChangeListener() {
			public void stateChanged( ChangeEvent ce ) {
				cbm.update();
			}
		});
	}

	/** Configures a toggle button with no margin and no focus.
	*/
	public static void configJToggleButton( JToggleButton b ) {
		// Zero margin and no focus keep icon buttons compact and stop them from taking keyboard
		// focus away from the main view.
		b.setMargin(new Insets(0,0,0,0));
		b.setFocusable(false);
	}

	/** Constructs an icon toggle button connected to a variable.
	 @param polarity value set to the variable when the button is selected.
	*/
	public static JToggleButton createToggleButton( ImageIcon icon, ValueInterface variable, boolean polarity ) {
		JToggleButton b = new JToggleButton(icon);
		// A polarity of false inverts the button, so selected stores false and unselected stores
		// true.
		new JToggleButtonConnector( b, variable, new Boolean(polarity), new Boolean(!polarity) );
		configJToggleButton(b);
		return b;
	}

	// ---------------------------------------------------------------------------------------------------------------------
	
}
