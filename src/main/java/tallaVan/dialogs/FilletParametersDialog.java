/*
 * Builds a dialog of fillet and chamfer settings, each held in a variable registered by name on
 * the document and bound to an entry field, radio button or check box, so user input lands in
 * those variables. Defaults are converted from millimetres and degrees into internal units with
 * Unit.convertFrom. The getters read the variables' current values, so callers get what the user
 * entered once the dialog has been shown.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.icons.Icons;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class FilletParametersDialog extends ModalDialog
	{
	private DraftDocument       document;
	private DoubleVariable      filletRadius;
	private DoubleVariable      chamferLength;
	private DoubleVariable      chamferLength1;
	private DoubleVariable      chamferLength2;
	private DoubleVariable      chamferAngle;
	private LongVariable        chamferMode;
	private BooleanVariable     trimFirst;
	private BooleanVariable     trimSecond;

	public FilletParametersDialog(DraftDocument document)
		{
		super(document, "Fillet Parameters");
		this.document = document;

		/*
		 * Fillet Parameters.
		 */
		document.addVariable("FILLET_RADIUS",  filletRadius   = new DoubleVariable(Unit.MM.convertFrom(5.0), 0, Double.MAX_VALUE));            
		// Both trim flags default to true, so both shapes are trimmed unless the user clears the
		// boxes.
		document.addVariable("FILLET_TRIM_FIRST", trimFirst   = new BooleanVariable(true));
		document.addVariable("FILLET_TRIM_SECONF", trimSecond = new BooleanVariable(true));

		/*
		 * Chamfer Parameters.
		 */
		document.addVariable("CHAMFER_LENGTH",  chamferLength  = new DoubleVariable(Unit.MM.convertFrom(10.0), 0, Double.MAX_VALUE));            
		// Length 1 and Length 2 both default to 7 mm; every length accepts 0 up to
		// Double.MAX_VALUE.
		document.addVariable("CHAMFER_LENGTH1", chamferLength1 = new DoubleVariable(Unit.MM.convertFrom(7.0),  0, Double.MAX_VALUE));            
		document.addVariable("CHAMFER_LENGTH2", chamferLength2 = new DoubleVariable(Unit.MM.convertFrom(7.0),  0, Double.MAX_VALUE));            
		// The angle default is 45 degrees converted into the internal angle unit.
		document.addVariable("CHAMFER_ANGLE",   chamferAngle   = new DoubleVariable(Unit.DEG.convertFrom(45.0), 0, Double.MAX_VALUE));            
		// Mode defaults to 0 with range 0 to 3, one value for each of the four chamfer radio
		// buttons below.
		document.addVariable("CHAMFER_MODE",    chamferMode    = new LongVariable(0L, 0L, 3L));

		JPanel topbox = PartFactory.createVerticalBox();  
		PartFactory.Alligner  aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Fillet/Chamfer Parameters");
		// The field shows the length in the document's preferred unit while the variable keeps the
		// internal value.
		box1.add(PartFactory.createEntryField(aligner, "Radius", 80, null, filletRadius, document.getPreferredUnit()));

		/*
		 * Chamfer Parmaeters.
		 */
		JPanel box2 = PartFactory.createHorizontalBox("Chamfer Parameters");

		JPanel box20 = PartFactory.createVerticalBox();
		box2.add(box20);
		box20.add(PartFactory.createEntryField (aligner, "Length",   80, null, chamferLength,  document.getPreferredUnit()));
		box20.add(PartFactory.createEntryField (aligner, "Length 1", 80, null, chamferLength1, document.getPreferredUnit()));
		box20.add(PartFactory.createEntryField (aligner, "Length 2", 80, null, chamferLength2, document.getPreferredUnit()));
		// The angle uses the preferred angle unit instead of the length unit.
		box20.add(PartFactory.createEntryField (aligner, "Angle",    80, null, chamferAngle,   document.getPreferredAngleUnit()));

		JPanel box21 = PartFactory.createVerticalBox();
		box2.add(box21);

		JPanel box210 = PartFactory.createHorizontalBox();
		box21.add(box210);
		// Each radio button writes its own value, 0 to 3, into the shared chamferMode, so choosing
		// one replaces the previous mode.
		box210.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferL.gif")),  0, null, chamferMode, 0L)); 
		box210.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferLA.gif")), 0, null, chamferMode, 1L)); 

		JPanel box211 = PartFactory.createHorizontalBox();
		box21.add(box211);
		box211.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferAL.gif")), 0, null, chamferMode, 2L)); 
		box211.add(PartFactory.createRadioButton(new ImageIcon(Icons.clss.getResource("chamferL1L2.gif")), 0, null, chamferMode, 3L)); 
                 
		JPanel box3 = PartFactory.createVerticalBox("Trim Fillet/Chamfer");
		box3.add(PartFactory.createCheckBox(aligner, "Trim first shape",  trimFirst));
		box3.add(PartFactory.createCheckBox(aligner, "Trim second shape", trimSecond)); 

		// Called after every entry field and check box that uses this aligner has been created.
		aligner.allign();

		topbox.add(box1);
		topbox.add(box2);
		topbox.add(box3);

		topbox.add(createOkCancelPanel(this));

		setContent(topbox);
		}

	/**
	 * intValue narrows the long mode; its range 0 to 3 fits.
	 */
	public int     getChamferMode()    { return chamferMode.intValue();       }
	public double  getChamferAngle()   { return chamferAngle.doubleValue();   }
	public double  getChamferLength()  { return chamferLength.doubleValue();  }
	public double  getChamferLength1() { return chamferLength1.doubleValue(); }
	public double  getChamferLength2() { return chamferLength2.doubleValue(); }

	public double  getFilletRadius()   { return filletRadius.doubleValue();   }
	public boolean getTrimFirst()      { return trimFirst.booleanValue();     }
	public boolean getTrimSecond()     { return trimSecond.booleanValue();    }
        
	}
