/*
 * Collects the arguments a user supplies (clicked points, typed values and picked shapes) and
 * repeatedly matches the registered drafting rules against them. Each new argument goes through
 * addArg into the actual list, and argumentsChanged then calls resolve. resolve runs every rule's
 * solve on a private copy of that list, and getArg hands out matching arguments and records the
 * ones it cannot supply. The last rule that uses every argument and lacks none becomes the
 * matching rule and is solved again, as a preview while any argument is tentative. The kinds still
 * missing fill the m_Enabled table, which switches the argument commands on and off and filters
 * later addArg calls. init must run once before arguments arrive, because it creates the numeric
 * entry handler, the argument commands and the rule sets and editing actions that the UI calls.
 */
package tallaVan;

import jApp.Application;
import jApp.Command;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.commands.ExtendsToCommand;
import tallaVan.commands.OrthogonalToCommand;
import tallaVan.commands.ParallelCommand;
import tallaVan.commands.PickShapeCommand;
import tallaVan.commands.SnapCenterCommand;
import tallaVan.commands.SnapEndCommand;
import tallaVan.commands.SnapGridCommand;
import tallaVan.commands.SnapIntersectionCommand;
import tallaVan.commands.SnapNotCommand;
import tallaVan.commands.SnapRefCommand;
import tallaVan.commands.SnapVIntersectionCommand;
import tallaVan.commands.TangentToCommand;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.DraftShape;
import tallaVan.elements.HatchedArea;
import tallaVan.elements.Layer;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.PrimitiveShape;
import tallaVan.elements.ReferenceMark;
import tallaVan.elements.SegmentType;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.Spline;
import tallaVan.elements.TextPrimitive;
import tallaVan.icons.Icons;
import tallaVan.rules.AngleRule1;
import tallaVan.rules.AngleRule2;
import tallaVan.rules.AngleRule3;
import tallaVan.rules.ArcRule1;
import tallaVan.rules.ArcRule2;
import tallaVan.rules.ArcRule3;
import tallaVan.rules.ArcRule4;
import tallaVan.rules.ArcRule5;
import tallaVan.rules.ArcRule6;
import tallaVan.rules.ChamferRule1;
import tallaVan.rules.CircleRule1;
import tallaVan.rules.CircleRule2;
import tallaVan.rules.CircleRule3;
import tallaVan.rules.CircleRule4;
import tallaVan.rules.CircleRule5;
import tallaVan.rules.CircleRule6;
import tallaVan.rules.CircleRule7_1;
import tallaVan.rules.CircleRule7_2;
import tallaVan.rules.CircleRule7_3;
import tallaVan.rules.CoordinateDimRule;
import tallaVan.rules.CopyRule1;
import tallaVan.rules.DeleteArcRule;
import tallaVan.rules.DeleteCircleRule;
import tallaVan.rules.DeleteLineRule;
import tallaVan.rules.DeleteOtherRule;
import tallaVan.rules.DiameterRule1;
import tallaVan.rules.DiameterRule2;
import tallaVan.rules.DiameterRule2b;
import tallaVan.rules.DiameterRule3;
import tallaVan.rules.DiameterRule4;
import tallaVan.rules.DiameterRule5;
import tallaVan.rules.DragRule;
import tallaVan.rules.DropRule;
import tallaVan.rules.EllipseArcRule1;
import tallaVan.rules.EllipseRule1;
import tallaVan.rules.FilletRule1;
import tallaVan.rules.FilletRule2_1;
import tallaVan.rules.FilletRule2_2;
import tallaVan.rules.FilletRule3_1;
import tallaVan.rules.FilletRule3_2;
import tallaVan.rules.FilletRule3_3;
import tallaVan.rules.GuideRule1;
import tallaVan.rules.GuideRule2;
import tallaVan.rules.GuideRule3;
import tallaVan.rules.GuideRule4;
import tallaVan.rules.GuideRule5_1;
import tallaVan.rules.GuideRule5_2;
import tallaVan.rules.GuideRule6;
import tallaVan.rules.LengthRule1;
import tallaVan.rules.LengthRule2;
import tallaVan.rules.LengthRule3;
import tallaVan.rules.LengthRule4;
import tallaVan.rules.LengthRule5;
import tallaVan.rules.LineAssembler;
import tallaVan.rules.LineMirrorRule;
import tallaVan.rules.LineRule1;
import tallaVan.rules.LineRule10_1;
import tallaVan.rules.LineRule10_2;
import tallaVan.rules.LineRule2;
import tallaVan.rules.LineRule3;
import tallaVan.rules.LineRule4;
import tallaVan.rules.LineRule5_1;
import tallaVan.rules.LineRule5_2;
import tallaVan.rules.LineRule6_1;
import tallaVan.rules.LineRule6_2;
import tallaVan.rules.LineRule6_3;
import tallaVan.rules.LineRule7;
import tallaVan.rules.LineRule8;
import tallaVan.rules.MoveRule1;
import tallaVan.rules.MoveRule2;
import tallaVan.rules.OriginRule1;
import tallaVan.rules.OriginRule2;
import tallaVan.rules.PasteRule1;
import tallaVan.rules.PasteRule2;
import tallaVan.rules.PasteRule3;
import tallaVan.rules.PasteRule4;
import tallaVan.rules.PasteRule5;
import tallaVan.rules.PointMirrorRule;
import tallaVan.rules.PolylineRuleSet;
import tallaVan.rules.RadiusRule1;
import tallaVan.rules.RadiusRule2;
import tallaVan.rules.RadiusRule3;
import tallaVan.rules.RadiusRule4;
import tallaVan.rules.RadiusRule5;
import tallaVan.rules.RadiusRule6;
import tallaVan.rules.RectRule1;
import tallaVan.rules.RectRule2;
import tallaVan.rules.RefMarkArcnRule;
import tallaVan.rules.RefMarkDiv2;
import tallaVan.rules.RefMarkDivnRule;
import tallaVan.rules.RefMarkDivnRule2;
import tallaVan.rules.RefMarkRectRule;
import tallaVan.rules.RefMarkRule1;
import tallaVan.rules.RefMarkRule2;
import tallaVan.rules.RepoBackGroundRule;
import tallaVan.rules.RescaleRule1;
import tallaVan.rules.RescaleRule2;
import tallaVan.rules.RescaleRule3;
import tallaVan.rules.RotateRule1;
import tallaVan.rules.RotateRule2;
import tallaVan.rules.SetGridOriginRule1;
import tallaVan.rules.SetGridOriginRule2;
import tallaVan.rules.SplitRule1;
import tallaVan.rules.SplitRule3_1;
import tallaVan.rules.SplitRule3_2;
import tallaVan.rules.SplitRule3_3;
import tallaVan.rules.SplitRule3_4;
import tallaVan.rules.SplitRule3_5;
import tallaVan.rules.SplitRule3_6;
import tallaVan.rules.StretchRule;
import tallaVan.rules.TextRule1;
import tallaVan.rules.VertexMinusRule;
import tallaVan.rules.VertexPlusRule;
import tallaVan.rules.VertexSplitRule;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Collects the arguments supplied by the user interface (mainly mouse clicks and
 * numeric entries) and evaluates the registered DraftRules against them.
 *
 * A rule's solve method fetches its arguments through getArg. When an argument
 * is missing, the pass is left with an exception, so only a rule whose arguments
 * are all present actually runs. The arguments a rule asked for but did not get
 * are collected as missing arguments and used to enable the matching commands.
 */
public class DraftRuleSolver implements ArgTypes {

	boolean debug=false;

	/** a reference to the document that this rule solver is working on. */
	private DraftDocument m_Document;

	/** holds all rules registered with this solver. There may be rules implemented by different
	* class types here, though all will be subclasses of DraftRule. */
	private LinkedList<DraftRule> m_Rules = new LinkedList<DraftRule>();

	/** the current list of arguments being supplied to rule solver (by the UI). */
	private LinkedList<DraftArgument> m_ActualArgs = new LinkedList<DraftArgument>();

	/** the arguments the rules still need before they can run, plus the tentative ones. */
	private LinkedList<DraftArgument> m_MissingArgs = new LinkedList<DraftArgument>();

	/**
	 * Rebuilt on every argumentsChanged call. Row 0 holds kinds that have no selector bits in
	 * 0xF00, and rows 1 to 4 hold the selector bits 0x200, 0x400, 0x800 and 0x100. The column is
	 * the low four bits of the kind. The array is null until argumentsChanged has run once, so
	 * getEnabled and addArg need that first pass.
	 */
	private boolean m_Enabled[][];

	/**
	 * The text field that refocus gives focus back to after each argument is added.
	 */
	private JTextField m_LastNumericField;

	/**
	 * Created in init. clearArgs and argumentsChanged call it without a check, so both need init
	 * to have run.
	 */
	NumericEntryHandler m_NumericEntryHandler;

	/** this is the last active ruleSet other than the select action */
	private RuleSet m_LastNotSelectRuleSet;

	/** this is the current ruleSet for the command that is currently being executed */
	private RuleSet m_ActiveRuleSet;

	/**
	 * Maps a calcAutoClickKey string to the Action that supplied the next committed argument from
	 * that state. doAutoClick reads it and resetAutoClick writes it.
	 */
	private Hashtable m_AutoClickCache = new Hashtable();

	/**
	 * Notified in registration order by fireChangeEvent, which setActiveRuleSet triggers on every
	 * call.
	 */
	private LinkedList m_ChangeListeners = new LinkedList();

	/** holds rule matches. The currently matching rule of
	 the top level rules we are participating in. */
	private DraftRule m_MatchingRule;
	/** holds results of a "near miss" - it can get args but cannot
	 * yet do anything with them due to insufficient args or context. Used for
	 paint operations only.
	*/
	private DraftRule m_PartialMatchingRule;

	/** a working place for solve to place args while it collects them. */
	private LinkedList<DraftArgument> m_GetArgs;
	/**
	 * While this list is non-null, getArg records a placeholder for each argument it cannot supply
	 * instead of throwing. argsDone also throws ArgsDone to end the rule's solve early. resolve
	 * sets it for each rule in turn and sets it back to null afterwards.
	 */
	private LinkedList<DraftArgument> m_CatchArgs;

	/**
	 * Only stored and returned by setOrigin and getOrigin.
	 */
	private Point2d m_Origin = new Point2d(0, 0);

	/**
	 * Used by applyLockXY only while m_LockX is true.
	 */
	private double m_LockedX;
	/**
	 * Set by lockX or lockXY(v, true) and cleared only by unlockXY.
	 */
	private boolean m_LockX;
	/**
	 * Used by applyLockXY only while m_LockY is true.
	 */
	private double m_LockedY;
	/**
	 * Set by lockY or lockXY(v, false) and cleared only by unlockXY, together with the X lock.
	 */
	private boolean m_LockY;

	/** the argument supplying commands created in init. They are enabled
	 according to the arguments the rules are still missing.
	 */
	public Vector m_Commands = new Vector();

	/**
	 * Set to true by each argsDone call, whether or not arguments are being captured.
	 */
	boolean m_CatchCalled=false;

	/**
	 * Built in init. It selects every shape in the document and then switches to the select rule
	 * set.
	 */
	public AbstractAction m_SelectAllAction;



	// ======  start of action list ===========================================
	public DraftAction m_PolySplitAction;

	public DraftAction m_PolyPlusAction;

	public DraftAction m_PolyMinusAction;

	public DraftAction m_DeleteAction;
	public DraftAction m_DeleteAction2;

	public DraftAction m_CopyAction;

	public DraftAction m_CopyOneAction;

	public DraftAction m_CutAction;
	public Action m_CutMenuAction;
	public Action m_CopyMenuAction;
	public Action m_PasteMenuAction;

	public DraftAction m_PasteAction;

	public DraftAction m_PasteOneAction;

	public DraftAction m_PasteDropAction;

	public DraftAction m_PasteOnLineAction;

	public DraftAction m_PasteOnArcAction;

	public DraftAction m_PasteOnGridAction;

	public DraftAction m_GroupItemsAction;

	public DraftAction m_MoveToCurrentLayerAction;

	public DraftAction m_EditGroupAction;

	public DraftAction m_ExitGroupAction;
	public DraftAction m_ExitAllGroupsAction;

	public DraftAction m_UngroupItemsAction;

	/**
	 * Started by activateStretch after the StretchRule created in init has been given its shape
	 * and handle.
	 */
	public DraftAction m_StretchAction;

	public DraftAction m_PointmirrorAction;

	public DraftAction m_LineMirrorAction;

	public DraftAction m_RescaleAction;

	public DraftAction textAction;

	/**
	 * The select-mode rule set. setActiveRuleSet never records it as the previous rule set, so
	 * getPreviousRuleSet keeps returning the last drawing or editing set.
	 */
	public RuleSet m_SelectAction;

	public DraftAction m_RotateAction;

	public DraftAction originAction;

	public DraftAction m_MoveAction;

	/**
	 * Started by activateDrag.
	 */
	public DraftAction m_DragAction;
	public DraftAction m_LineAction;

	public DraftAction m_EllipseArc1Action;

	public DraftAction m_Ellipse1Action;

	public DraftAction m_Circle1Action;
	public DraftAction circle2Action;

	public DraftAction m_Circle3Action;
	public DraftAction m_CircleGuide1Action;
	public DraftAction m_Circleguide2Action;

	public DraftAction m_CircleGuide3Action;

	public DraftAction m_RectangleAction;

	public DraftAction m_Arc1Action;
	public DraftAction m_Arc3Action;

	public DraftAction m_ChamferAction;

	public DraftAction m_RadiusFilletAction;

	public DraftAction m_DimensionLengthAction;

	public DraftAction m_DimensionLength2Action;
	public DraftAction m_DimensionLength3Action;

	public DraftAction m_DimensionAngleAction;

	public DraftAction m_DimensionDiameterAction1;
	public DraftAction m_DimensionDiameterAction2;

	public DraftAction m_DimensionRadiusAction1;
	public DraftAction m_DimensionRadiusAction2;

	public DraftAction m_RefmarkAction;

	/** action for divide line by 2
	 */
	public DraftAction m_Refmarkdiv2Action;
	/** N parts */
	public DraftAction m_RefmarkdivnAction;

	/**
	 * refmarks on circle/arc
	 *
	 */
	public DraftAction m_RefmarkarcnAction;
	/**
	 * refmarks on rectangle
	 *
	 */
	public DraftAction m_RefmarkrectAction;

	public DraftAction m_FreeguideAction;

	public DraftAction m_VerticalguideAction;

	public DraftAction m_HorizontalguideAction;

	public DraftAction m_HatchAction;

	public DraftAction m_PolylineAction1;

	public DraftAction m_SplineAction1;

	public DraftAction polylineAction2;

	public DraftAction m_TrimAction;

	public DraftAction m_SplitAction;

	public DraftAction m_RepoDrawOverAction;

	public DraftAction m_SetGridOrigin;


	public DraftArgument m_OnCrossAction;


	/**
	 * Plain Swing actions whose setEnabled looks at the selection's contents instead of just
	 * passing its argument through.
	 */
	public Action m_ExplodeAction;
	public Action m_JoinAction;


	/** commands. */
	public Action m_NoSnapCommand;
	public Action m_SnapEndCommand;
	public Action m_SnapRefCommand;
	public Action m_SnapGridCommand;
	public Action m_SnapIntersectionCommand;
	public Action m_SnapVIntersectionCommand;
	public Action m_SnapCenterCommand;
	public Action m_SnapTangentToCommand;
	public Action m_SnapParallelCommand;
	public Action m_SnapExtendsToCommand;
	public Action m_SnapOrthogonalToCommand;
	/**
	 * Placed first in m_Commands, so it is the first candidate when doAutoClick falls back to the
	 * first enabled command. The poly plus and minus rule sets also fire it right after they
	 * start.
	 */
	public Action m_PickShapeCommand;

	// ======  end of action list ===========================================


	private StretchRule m_StretchRule;

	/**
	 * used to get out of a solve method quickly after the args have been collected.
	 * */
	static class ArgsDone extends RuntimeException {
	}

	/** an exception which is thrown when an argument which is not available
	 * is attempted to be retrieved.
	 * */
	static class NoSuchArgument extends RuntimeException {
	}




	/**
	 * called by a rule once it has fetched its arguments. While arguments are
	 * being captured, it throws the ArgsDone exception to exit right
	 * out of the solve method.
	 */
	public void argsDone() {
		// Set before the check, so it also records calls made during a normal solve.
		m_CatchCalled = true;
		// During capture the rule has now asked for every argument it needs. Leaving here keeps it
		// from going on to act on the null values getArg returned.
		if (m_CatchArgs != null) throw new ArgsDone();
	}


	/**
	 * Records a rule's formal argument list by running its solve once in capture mode. Each getArg
	 * call that finds nothing adds a placeholder holding its mask and descriptor. The rule is
	 * skipped if it already has formal arguments, so a rule instance added again keeps its first
	 * list.
	 */
	private void captureFormaArgs(DraftRule rule) {
		if (rule.hasFormalArguments()) return;
		m_CatchArgs = new LinkedList<DraftArgument>();
		try {
			// Any exception is ignored, because ArgsDone or a failure on a null argument is the
			// expected end of a capture run.
			rule.solve(false);
		} catch (Exception e) { }
		// The placeholders are added in the order the rule asked for them, which keeps the rule's
		// argument order.
		for (DraftArgument it : m_CatchArgs) {
			rule.addFormalArg(it);
		}
	}

	/**
	 * adds a rule that will be evaluated by DraftRuleSolver
	 */
	public void addRule(DraftRule r) {
		// The solver and the document are assigned before init, so the rule can use both there.
		// The rule is appended, and resolve takes the last full match, so rules added later win
		// ties.
		r.solver = this;
		r.m_Document = m_Document;
		r.init();
		m_Rules.add(r);
		captureFormaArgs(r);
	}

	/**
	 * get and remove an argument.
	 */
	public final DraftArgument getArg(int mask, String descriptor) {
		// Arguments are searched in the order they were supplied, and the first match is removed.
		// A rule that asks for the same kind twice therefore gets the arguments in their original
		// order.
		if (m_GetArgs != null) {
			for (DraftArgument da : m_GetArgs) {
				int k = da.getKind();
				// The low four bits are the base type and must be equal. For example, mask 0x201
				// rejects kind 0x002.
				if ((k & 15) != (mask & 15)) continue;
				// When the mask carries selector bits, the argument must share at least one of
				// them. Mask 0x201 accepts 0x601 but rejects 0x401, and a mask with no selector
				// bits such as 0x001 accepts 0x601 too.
				if (((mask & 0xf00) != 0) && ((k & mask & 0xf00) == 0)) continue;
				// The method returns right after removing, so the for-each iterator never advances
				// over the changed list.
				m_GetArgs.remove(da);
				return da;
			}
		}
		if (m_CatchArgs != null) {
			// The placeholder's kind is the requested mask. resolve passes it on to m_MissingArgs,
			// where it decides which commands are enabled. The null return tells the caller to use
			// a default.
			m_CatchArgs.add(new DraftArgument(descriptor,null,mask,null,false));
			return null;
		}
		// Outside capture, a missing argument ends the rule's solve through this exception, which
		// argumentsChanged ignores.
		throw new DraftRuleSolver.NoSuchArgument();
	}


	/**
	 * returns a list of all rules.
	 */
	public LinkedList<DraftRule> getRules() {
		// Returns the live list that resolve iterates, not a copy.
		return m_Rules;
	}

	/**
	 * Returns the live list; getArg works on copies of it, never on the list itself.
	 */
	public LinkedList<DraftArgument> getActualArgs() {
		return m_ActualArgs;
	}

	/**
	 * Filled by resolve and read by argumentsChanged to build the enabled table.
	 */
	public LinkedList<DraftArgument> getMissingArgs() {
		return m_MissingArgs;
	}

	/**
	 * Also clears the numeric entry handler, so it needs init to have run.
	 */
	public void clearArgs() {
		m_ActualArgs.clear();
		m_NumericEntryHandler.clear();
	}

	public void addActualArg(DraftArgument a) {
		m_ActualArgs.add(a);
		// The number is the 1-based list size right after adding, and it is not renumbered later.
		// Adding three arguments numbers them 1, 2 and 3. Removing the second and adding another
		// gives the new one 3 again.
		a.setArgNo(m_ActualArgs.size());
	}

	public void removeActualArg(DraftArgument a) {
		// Removes only this list entry. Enabled commands and the matching rule change only at the
		// next argumentsChanged.
		m_ActualArgs.remove(a);
	}


	/**
	 * Builds a new list with only the committed arguments, in their original order. The input list
	 * is not changed.
	 */
	public static LinkedList<DraftArgument> stripTentative(LinkedList<DraftArgument> args) {
		LinkedList<DraftArgument> t = new LinkedList<DraftArgument>();
		for (DraftArgument arg: args) {
			if (!arg.tentative) {
				t.add(arg);
			}
		}
		return t;
	}




	/**
	 * runs all rules against the current arguments and returns the last one
	 * that consumed all of them and is missing none.
	 */
	public DraftRule resolve() {
		// Rebuilt from scratch on each call, so kinds that are no longer needed drop out. With no
		// rules registered, the list stays empty and the result is null.
		m_MissingArgs.clear();
		DraftRule m = null;
		m_PartialMatchingRule = null;
		for (DraftRule rule : m_Rules) {
			// A fresh copy for each rule, so one rule's getArg removals cannot hide arguments from
			// the next rule and m_ActualArgs stays intact.
			m_GetArgs = (LinkedList<DraftArgument>) m_ActualArgs.clone();
			m_CatchArgs = new LinkedList<DraftArgument>();

			try {
				// solve(false) is called while m_CatchArgs is set, so getArg cannot throw
				// NoSuchArgument here. ArgsDone and any other failure simply end this rule's pass.
				rule.solve(false);
			} catch (Exception e) {
			}
			// Placeholders from every rule are pooled, so the enabled commands cover what any rule
			// could still use.
			for (Object o : m_CatchArgs) {
				m_MissingArgs.add((DraftArgument)o);
			}
			// Tentative arguments count as missing, so their kind stays enabled and addArg will
			// accept a newer value that replaces them. They are added once per rule, but only the
			// presence of a kind matters later.
			for (DraftArgument a: m_ActualArgs) {
				if (a.isTentative()) m_MissingArgs.add(a);
			}

			// a rule is only considered if it consumed all of the (at least one)
			// current arguments.
			if (m_GetArgs.isEmpty() && !m_ActualArgs.isEmpty()) {
				// The first rule to use every argument is kept for painting even if it still lacks
				// some. For arguments [POINT, POINT], a rule asking POINT, POINT, LENGTH becomes
				// the partial match here.
				if (m_PartialMatchingRule == null) m_PartialMatchingRule = rule;
				// A later rule that asks for exactly POINT, POINT overwrites m. A rule asking for
				// one POINT leaves an argument unused and is never considered.
				if (m_CatchArgs.isEmpty()) m = rule;
			}
			// Switches getArg back to throwing NoSuchArgument for calls made outside this loop.
			m_CatchArgs = null;
		}
		return m;
	}


	/** returns the last shape on the current layer that precedes the first
	 * non-guide primitive shape on that layer.
	 */
	public DraftShape findLastGuideShape() {
		// Walks the whole shape space in order but only looks at shapes on the current layer.
		// Non-primitive shapes such as groups do not stop the walk. If the layer is empty, or its
		// first shape is a primitive without the guide style, the result is null. For layer order
		// guide, guide, line, the second guide is returned.
		DraftShape s = null;
		Layer l = m_Document.getCurrentLayer();
		Iterator i = m_Document.getShapeSpace().listIterator();

		while (i.hasNext()) {
			DraftShape x = (DraftShape)i.next();
			if (x.getLayer() == l) {
				if (x instanceof PrimitiveShape) {
					LineStyle ls = ((PrimitiveShape)x).getLineStyle();
					// Compares by identity with the document's guide style object, not by equal
					// settings.
					if (ls != m_Document.m_GuideLine) return s;
				}
				s = x;
			}
		}
		return s;
	}


	/**
	 * Passes its three strings straight to the DraftAction constructor and adds nothing else.
	 */
	class ExitGroupsAction extends DraftAction {
		public  ExitGroupsAction(String n,String i, String tt) {
			super(n,i,tt);
		}
	}


	/** notifies the change listeners, e.g. to update buttons.*/
	public void fireChangeEvent() {
		// A single event object, with the solver as its source, is shared by all listeners.
		ChangeEvent ce = new ChangeEvent(this);
		ListIterator i = m_ChangeListeners.listIterator();
		while (i.hasNext()) {
			ChangeListener cl = (ChangeListener) i.next();
			cl.stateChanged(ce);
		}
	}

	/**
	 * sets the active ruleSet - notifies to update button appearances.
	 */
	public void setActiveRuleSet(RuleSet ruleSet) {
		// The rule set is reset only when the call switches to a different non-null set, so
		// choosing the active set again keeps its progress.
		if (ruleSet != m_ActiveRuleSet  && ruleSet != null) {
			ruleSet.reset();
		}
		m_ActiveRuleSet = ruleSet;
		// A null set clears the active set but leaves the previous rule set as it was.
		if (ruleSet != null & ruleSet != m_SelectAction) {
			m_LastNotSelectRuleSet = ruleSet;
		}
		fireChangeEvent();
	}

	/**
	 * Used to return to the last drawing or editing mode after the select mode.
	 */
	public RuleSet getPreviousRuleSet() {
		return m_LastNotSelectRuleSet;
	}

	public RuleSet getActiveRuleSet() {
		return m_ActiveRuleSet;
	}

	public void setLastNumericField(JTextField f) {
		m_LastNumericField = f;
	}

	/**
	 * Does nothing until setLastNumericField has been called.
	 */
	public void refocus() {
		if (m_LastNumericField != null) m_LastNumericField.requestFocus();
	}

	public void lockXY(double v, boolean XnotY) {
		// true locks X and false locks Y. Each lock stays until unlockXY, and locking one axis
		// leaves the other unchanged.
		if (XnotY) {
			m_LockX = true;
			m_LockedX = v;
		} else {
			m_LockY = true;
			m_LockedY = v;
		}
	}

	/**
	 * Same as lockXY(x, true).
	 */
	public void lockX(double x){
		m_LockX=true;
		m_LockedX=x;
	}
	/**
	 * Same as lockXY(y, false).
	 */
	public void lockY(double y){
		m_LockY=true;
		m_LockedY=y;
	}

	/** returns the last point set by a rule or by a non-tentative point argument.
	 */
	public Point2d getLastPoint() {
		// Updated by addArg for each committed POINT argument or by setLastPoint. It is also the
		// reference point for copy and paste.
		return lastPoint;
	}

	/** sets the "lastpoint" facility - the latest "intentional" coordinate
	 * a user has clicked.
	 */
	public void setLastPoint(Point2d p) {
		// Replaces the reference used by the shift constraint in applyLockXY and by copy and
		// paste.
		lastPoint = p;
	}

	/**
	 * Updated only when a committed ANGLE argument is added.
	 */
	public double getLastAngle() {
		return lastAngle;
	}

	public Point2d applyLockXY(InputEvent e, Point2d p) {
		// Returns a new point, and p itself is not changed.
		double x = p.x;
		double y = p.y;
		if (m_LockX) {
			x = m_LockedX;
		}
		if (m_LockY) {
			y = m_LockedY;
		}

		// shift constrains the point horizontally or vertically to the last point
		if (e.isShiftDown()){
			// The shift constraint works on the already locked values, so an axis lock still
			// applies. With the last point at (0,0) and a locked result of (5,2), dx is 5 and dy
			// is 2, so y becomes 0 and the result is (5,0).
			double dx=x-lastPoint.x;
			double dy=y-lastPoint.y;
			// On a tie, such as dx = dy = 3, the else branch applies and the point is put on the
			// vertical through the last point.
			if (Math.abs(dx)>Math.abs(dy)) y=lastPoint.y;
			else x=lastPoint.x;
		}
		return new Point2d(x, y);
	}

	/**
	 * Clears both locks at once. The locked values stay but are ignored until a lock is set again.
	 */
	public void unlockXY() {
		m_LockX = false;
		m_LockY = false;
	}



	/**
	 * The key names the registered rule classes in order, then the source command classes of the
	 * committed arguments in order. Two states share a key when they have the same rule set and
	 * the same sequence of command types, whatever the clicked values were. Tentative arguments
	 * and arguments without a source are left out.
	 */
	public Object calcAutoClickKey() {
		String key = "";
		for (Rule rule : getRules()) {
			key += rule.getClass().getName();
		}
		LinkedList<DraftArgument> args = getActualArgs();
		for (DraftArgument arg :args){
			if (arg.tentative) continue;
			Command command = arg.getSource();
			if (command == null) continue;
			key += command.getClass().getName();
		}
		return key;
	}

	/**
	 * Starts with the kind in hex, and exact matches then replace it with a name. The bit tests
	 * that follow override this in order: Object, then Line, then Arc, then Circle. A kind that
	 * has both the LINE and CIRCLE bits is therefore reported as Circle.
	 */
	private String kindToString(int kind) {
		String s = "0x" + Integer.toHexString(kind);
		switch (kind) {
			case POINT:
				s = "Point";
				break;
			case RADIUS:
				s = "Radius";
				break;
			case DIAMETER:
				s = "Diameter";
				break;
			case LENGTH:
				s = "Length";
				break;
			case ANGLE:
				s = "Angle";
				break;
			case ARCANGLE:
				s = "Arc Angle";
				break;
			default:
				break;
		}

		if ((kind & 0xd) != 0)
			s = "Object";

		if ((kind & LINE) != 0)
			s = "Line";
		if ((kind & ARC) != 0)
			s = "Arc";
		if ((kind & CIRCLE) != 0)
			s = "Circle";
		return s;
	}


	/** returns the commands created in init. */
	public Vector getActions() {
		// Returns the live list of argument commands created in init, in the order doAutoClick
		// falls back through them.
		return m_Commands;
	}

	/**
	 * updates the rule base when an argument has changed.
	 */
	public void argumentsChanged() {
		// compute the rule that matches the current arguments
		DraftRule nmr = resolve();
		// if the matching rule is different from what it was before..
		if (nmr != m_MatchingRule) {
			// Options belong to the matching rule, so they are dropped whenever the match changes;
			// the rule that stops matching drops its preview and a newly matched rule is restarted.
			m_Document.m_OptionManager.disableOptions();
			// The rule that stops matching is restarted before the new one, so its preview state
			// is dropped first.
			if (m_MatchingRule != null) m_MatchingRule.restart();
			if (nmr != null) nmr.restart();
		}
		// Stored even when null, so paint falls back to the partial match.
		m_MatchingRule = nmr;
		if (m_MatchingRule != null) {
			// resolve left m_GetArgs as the last rule's leftovers, so it is refilled with every
			// current argument before the matching rule solves for real.
			resetGet();
			try {
				// With any tentative argument present this is a preview solve. Exceptions are
				// ignored, so a failing rule leaves the UI in its current state.
				m_MatchingRule.solve(isTentative());
			} catch (Exception e) {
			}
		} else {
			m_Document.m_OptionManager.disableOptions();
		}
		// A new table on every pass, so a kind that is no longer missing turns its commands off.
		m_Enabled = new boolean[5][16];
		for (Argument a : getMissingArgs()) {
			int kind = a.getKind();
			int type = kind & 15;
			// A kind without selector bits only enables row 0. For example, 0x003 sets
			// m_Enabled[0][3].
			if ((kind & 0xF00) == 0) {
				m_Enabled[0][type] = true;
			}
			// Each selector bit sets its own row. Kind 0x601 sets row 1 (0x200) and row 2 (0x400)
			// in column 1.
			if ((kind & 0xF00 & 0x200) != 0) {
				m_Enabled[1][type] = true;
			}
			if ((kind & 0xF00 & 0x400) != 0) {
				m_Enabled[2][type] = true;
			}
			if ((kind & 0xF00 & 0x800) != 0) {
				m_Enabled[3][type] = true;
			}
			if ((kind & 0xF00 & 0x100) != 0) {
				m_Enabled[4][type] = true;
			}
		}
		Enumeration e = m_Commands.elements();
		while (e.hasMoreElements()) {
			DraftCommand cmd = (DraftCommand) e.nextElement();
			// Each command's state comes from getEnabled, applied to the argument kind that
			// command supplies.
			cmd.setEnabled(getEnabled(cmd.getArgType()));
		}
		// Only a committed, fully matched rule reactivates the rule set. A preview does not.
		if (m_MatchingRule != null && !isTentative()) {
			reactivateRuleset();
		}
		m_Document.updateFeedback();
		m_NumericEntryHandler.enableFields();
		if (m_Document.m_GuideSystem != null) {
			try {
				// Guide update failures are printed and do not stop the remaining steps.
				m_Document.m_GuideSystem.updateGuide();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Needs an active rule set; a null one would fail here.
		getActiveRuleSet().getOptions();
	}

	public void resetRuleSet() {
		// Reset first so reActivate starts from a cleared rule set.
		m_ActiveRuleSet.reset();
		m_ActiveRuleSet.reActivate();
	}

	public void reactivateRuleset() {
		m_ActiveRuleSet.reActivate();
	}

	/**  selects the command cached for the current arguments; if then no enabled
	 command is selected, clicks the first enabled one.*/
	public void doAutoClick() {
		// The key now includes the argument just added. The cached action is the command that
		// supplied the next argument the last time the same state was reached.
		Object key = calcAutoClickKey();
		Object action = m_AutoClickCache.get(key);
		if (action != null) {
			m_Document.selectCommand((Command)action);
		}
		Command c = m_Document.getCommand();
		if (c instanceof DraftCommand) {
			// A command that the new missing kinds no longer allow is deselected.
			if (!((DraftCommand) c).isEnabled()) {
				m_Document.selectCommand(null);
			}
		}
		// When nothing is selected, the first enabled command in m_Commands order is fired.
		// PickShapeCommand and the snap commands added in init come first.
		if (m_Document.getCommand() == null) {
			DraftCommand ldc = null;
			Enumeration e = m_Commands.elements();
			while (e.hasMoreElements()) {
				DraftCommand dc = (DraftCommand) e.nextElement();
				// The null check keeps the first enabled command, even though the loop runs to the
				// end of the list.
				if (dc.isEnabled() && ldc == null) {
					ldc = dc;
				}
			}
			if (ldc != null) {
				ldc.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
			}
			return;
		}
	}

	public void resetAutoClick(Action action) {
		// Commands without a source, such as typed values, leave the cache unchanged.
		if (action == null) return;
		// addArg calls this before adding the argument, so the key describes the state before it.
		// The cache therefore stores which command was used from that state.
		Object key = calcAutoClickKey();
		m_AutoClickCache.put(key, action);
	}

	public void deleteSelection() {
		// The shapes are copied to a separate list first, so the removal loop does not walk the
		// selection while the document changes.
		LinkedList list = new LinkedList();
		Iterator i = m_Document.getSelection().listIterator();
		while (i.hasNext()) {
			list.add(i.next());
		}
		ListIterator i1 = list.listIterator();
		while (i1.hasNext()) {
			DraftShape shape = (DraftShape) i1.next();
			m_Document.remove(shape);
		}
		// After the removals the selection is emptied and its listeners are told, and the view is
		// regenerated.
		m_Document.getSelection().clear();
		m_Document.getSelection().fireSelectionChangedEvent();
		m_Document.causeRegen();
	}

	public Point2d getOrigin() {
		return m_Origin;
	}

	/**
	 * The point is stored as given.
	 */
	public void setOrigin(Point2d origin) {
		m_Origin = origin;
	}

	public boolean getEnabled(int kind) {
		// A kind without selector bits uses row 0 only. A kind with selector bits is enabled if
		// any of its bits has its row set for this type. With m_Enabled[2][1] set, 0x601 is
		// enabled through 0x400, but 0x201 is not.
		int type = kind & 15;
		if ((kind & 0xF00) == 0) return m_Enabled[0][type];
		if (((m_Enabled[1][type] && ((kind & 0x200) != 0))||
		    (m_Enabled[2][type] && ((kind & 0x400) != 0)) ||
		    (m_Enabled[3][type] && ((kind & 0x800) != 0)) ||
		    (m_Enabled[4][type] && ((kind & 0x100) != 0)))) return true;
		// Row 0 entries never enable a kind that carries selector bits.
		return false;
	}

	public void paint(Graphics2D g, DocumentView view) {
		// Every picked shape among the arguments is highlighted, tentative ones included.
		for (Argument arg: getActualArgs()) {
			if (arg.value instanceof PickRecord) {
				DraftShape shape = ((PickRecord)arg.value).pickedShape;
				if (shape != null) shape.paint(g, RenderContext.AS_HILITED, null);
			}
		}
		// The full match paints its preview. Only without one does the first partial match from
		// resolve paint.
		if (m_MatchingRule != null) {
			m_MatchingRule.paint(g, view);
		} else if (m_PartialMatchingRule != null) {
			m_PartialMatchingRule.paint(g, view);
		}
	}

	/**
	 * Returns the rule chosen at the last argumentsChanged, or null.
	 */
	public DraftRule getMatchinRule() {
		return m_MatchingRule;
	}

	private void removeTentative(DraftArgument a) {
		// Only the kind is compared, so the new argument's value and source do not matter.
		removeTentative(a.kind);
	}

	private void removeTentative(int kind) {
		for (DraftArgument arg : getActualArgs()) {
			// The kind must match exactly, selector bits included. Only the first tentative match
			// is removed, and the loop stops so the list is not changed while it is walked.
			if (arg.kind == kind && arg.tentative == true) {
				removeArg(arg);
				break;
			}
		}
	}

	public void removeTentativeArgs(){
		// Walks a copy so removeArg can change the real list during the loop.
		LinkedList<DraftArgument> args= (LinkedList<DraftArgument>)getActualArgs().clone();
		for (DraftArgument arg: args){
			if (arg.tentative) removeArg(arg);
		}
	}

	/**
	 * Holds the last committed point. Shift constraints and copy and paste measure from it.
	 */
	private Point2d lastPoint = new Point2d();
	/**
	 * Holds the value of the last committed ANGLE argument.
	 */
	private double lastAngle = 0;

	public void addArg(DraftArgument arg) {
		// An argument whose kind no rule needs is dropped silently, and argumentsChanged is not
		// run.
		if (!getEnabled(arg.getKind())) {
			return;
		}
		// A new value, tentative or committed, replaces an earlier tentative one of the same kind,
		// so the preview follows the pointer without piling up arguments.
		removeTentative(arg);

		if (!arg.tentative) {
			// Must come before addActualArg, so the auto-click cache key describes the state
			// before this argument.
			resetAutoClick(arg.getSource());
		}
		addActualArg(arg);

		if (!arg.tentative) {
			// Runs after the argument is added, so the lookup uses the new state and picks the
			// command used next from it.
			doAutoClick();
		}
		if (!arg.tentative) {
			// A committed argument turns every earlier tentative typed value into a real one, and
			// takes the place of the pointer's preview (a tentative argument from a command), which
			// is dropped rather than made an extra real argument.
			for (DraftArgument t : (LinkedList<DraftArgument>) getActualArgs().clone()) {
				if (t.tentative && t.getSource() != null) removeArg(t);
				t.tentative = false;
			}
			if (arg.kind == POINT) {
				// The value is expected to be a Point2d for POINT, and a Double for ANGLE at the
				// next check.
				lastPoint = (Point2d)arg.getValue();
			}
			if (arg.kind == ANGLE) {
				lastAngle = (Double) arg.getValue();
			}
		}
		// Focus returns to the numeric field before the rules are solved again.
		refocus();
		argumentsChanged();
	}

	public final void resetGet() {
		// Gives the next real solve the full current argument list to take from.
		m_GetArgs = (LinkedList<DraftArgument>) getActualArgs().clone();
	}

	public void removeArg(DraftArgument arg) {
		// Only removes the entry; callers such as addArg run argumentsChanged afterwards.
		removeActualArg(arg);
	}

	/**
	 * True if any argument is tentative; an empty list gives false.
	 */
	public boolean isTentative() {
		for (Argument a : getActualArgs()) {
			if (a.tentative) return true;
		}
		return false;
	}

	public void addChangeListener(ChangeListener c) {
		// Listeners are never removed in this class.
		m_ChangeListeners.add(c);
	}

	public void clearRules() {
		// Only empties the list; rules keep their solver, document and formal arguments.
		m_Rules.clear();
	}

	public void activateStretch(DraftShape shape, int handle){
		// m_StretchRule is created in init, so this needs init first. The rule is primed before
		// its rule set is activated.
		m_StretchRule.initStretch(shape, handle);
		m_StretchAction.onAction();
	}
	
	public void activateDrag(){
		m_DragAction.onAction();
	}

	public void autoClickArgument() {
		// Recomputes the match, then returns focus to the last numeric field.
		argumentsChanged();
		refocus();
	}

	public DraftRuleSolver(DraftDocument document) {

		// init is not called here, so the owner must call it before any arguments arrive.
		this.m_Document = document;

		// The guide system is refreshed each time the document's active command changes, and only
		// while a guide system exists.
		document.getActiveCommandVariable().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				if (document.m_GuideSystem != null) {
					document.m_GuideSystem.updateGuide();
				}
			}
		});
	}

	private void copySelection() {
		// The clipboard content is built with a translation of minus the last point, so the last
		// point becomes the origin. With the last point at (10,5), the translation is (-10,-5).
		ShapeTransferHandler th = (ShapeTransferHandler) m_Document.getDataTransferHandler();
		Point2d origin = m_Document.m_RuleSolver.getLastPoint();
		Transform2d transform = TransformFactory.getTranslateInstance(-origin.x, -origin.y);
		m_Document.getClipboard().setContents(th.createTransferable(transform), null);
	}

	private void doCopy() {
		copySelection();
		m_Document.markDirty("Copy");
	}

	private void doCut() {
		copySelection();
		deleteSelection();
		m_Document.markDirty("Cut");
	}

	private void doPaste() {
		Point2d origin = m_Document.m_RuleSolver.getLastPoint();
		// The inverse of the copy: the translation is plus the current last point. Content copied
		// relative to (10,5) and pasted with the last point at (0,0) is shifted by (0,0).
		Transform2d tform = TransformFactory.getTranslateInstance(origin.x, origin.y);
		ShapeTransferHandler th = (ShapeTransferHandler) m_Document.getDataTransferHandler();
		th.importData(m_Document.getClipboard().getContents(null), tform, null);
		// After marking the document dirty, the method returns to select mode.
		m_Document.markDirty("Paste");
		// return to select mode
		m_SelectAction.actionPerformed(new ActionEvent(this, 0, ""));
	}

	private void doDelete() {
		// Deletes, then marks the document dirty with the label "Delete".
		deleteSelection();
		m_Document.markDirty("Delete");
	}

	private ShapeGroup findContainingGroup(DraftShape group) {
		// Stays null when the depth-first walk never reaches the target, which is the value that
		// ends the exit-all-groups loop.
		ShapeGroup found = null;
		// Tracks the most recent group met in depth-first order that holds the target, which is its
		// parent when the target is reached. Returns null if the target is not found.
		ShapeGroup last = m_Document.getShapeSpace().getRootGroup();
		// The walk starts at the root group and goes through nested groups.
		DeepIterator di = new DeepIterator(m_Document.getShapeSpace().getRootGroup(), null);
		while (di.hasNext()) {
			DraftShape shape = di.next();
			if (shape == group) {
				found = last;
				break;
			}
			// Only groups that contain the target move the candidate forward, so unrelated groups
			// visited earlier are ignored.
			if (shape instanceof ShapeGroup && ((ShapeGroup) shape).contains(group)) {
				last = (ShapeGroup) shape;
			}
		}
		return found;
	}

	/**
	 * Returns a group only when the selection is exactly one shape and that shape is a ShapeGroup.
	 * An empty or multiple selection gives null.
	 */
	private ShapeGroup findSelectedGroup() {
		ShapeSelection selection = m_Document.getSelection();
		Iterator i = selection.listIterator();
		if (!i.hasNext()) return null;
		DraftShape shape = (DraftShape) i.next();
		if (i.hasNext()) return null;
		if (!(shape instanceof ShapeGroup)) return null;
		return (ShapeGroup) shape;
	}

	public void init() {
		// Created before anything else, because clearArgs, argumentsChanged and the refmark rule
		// sets use it.
		m_NumericEntryHandler = new NumericEntryHandler(m_Document, this);

		// The order of m_Commands is the fallback order for doAutoClick.
		m_Commands.addElement(m_PickShapeCommand = new PickShapeCommand(m_Document));

		// these are snapping commands


		m_Commands.addElement(m_SnapEndCommand = new SnapEndCommand(m_Document));
		m_Commands.addElement(m_NoSnapCommand = new SnapNotCommand(m_Document));
		m_Commands.addElement(m_SnapGridCommand = new SnapGridCommand(m_Document));

		m_Commands.addElement(m_SnapRefCommand = new SnapRefCommand(m_Document));
		m_Commands.addElement(m_SnapIntersectionCommand = new SnapIntersectionCommand(m_Document));

		m_Commands.addElement(m_SnapVIntersectionCommand = new SnapVIntersectionCommand(m_Document));

		m_Commands.addElement(m_SnapCenterCommand = new SnapCenterCommand(m_Document));
		m_Commands.addElement(m_SnapTangentToCommand = new TangentToCommand(m_Document));
		m_Commands.addElement(m_SnapParallelCommand = new ParallelCommand(m_Document));
		m_Commands.addElement(m_SnapExtendsToCommand = new ExtendsToCommand(m_Document));
		m_Commands.addElement(m_SnapOrthogonalToCommand = new OrthogonalToCommand(m_Document));

		// ==================================================
		//  start of main actions.
		// ==================================================

		m_StretchAction = new RuleSet(m_Document, "select", false) {
			{
				// The instance is kept in m_StretchRule so activateStretch can prime it with a
				// shape and handle.
				StretchRule rule = new StretchRule();
				m_StretchRule = rule;
				addRulex(rule);
			}
			// Left empty, so this rule set does nothing on auto-click.
			public void doAutoClick() {
			}
			// Called by argumentsChanged after a committed match, so a finished stretch goes back
			// to select mode instead of restarting.
			public void reActivate() {
				m_SelectAction.onAction();
			}
		};

		// Entered through activateDrag, and also does nothing on auto-click.
		m_DragAction = new RuleSet(m_Document, "move", false) {
			{
				addRulex(new DragRule());
			}

			public void doAutoClick() {
			}
		};

		// Two move rules; when both fully match, resolve prefers the later one.
		m_MoveAction = new RuleSet(m_Document, "move", false) {

			private Cursor cursor;

			{
				addRulex(new MoveRule1());
				addRulex(new MoveRule2());

				// The cursor is loaded once, when the rule set is built, with its hotspot at
				// (1,1).
				cursor = PartFactory.loadCursor(Icons.class,"movecursor.gif", new Point(1,1));
			}

			// Returning true tells the caller the cursor has been set.
			public boolean setCursor(DocumentView view) {
				view.setCursor(cursor);
				return true;
			}
		};
		// Registered with OnSelectedEnabler along with the selection, like the other transform
		// actions.
		new OnSelectedEnabler(m_MoveAction, m_Document);

		// Rescale, point mirror, line mirror and rotate are each built from their rules and
		// registered with OnSelectedEnabler.
		m_RescaleAction = new RuleSet(m_Document, "rescale", false) {
			{
				addRulex(new RescaleRule1());
				addRulex(new RescaleRule2());
				addRulex(new RescaleRule3());
			}
		};
		new OnSelectedEnabler(m_RescaleAction, m_Document);

		m_PointmirrorAction = new RuleSet(m_Document, "pointmirror", false) {
			{
				addRulex(new PointMirrorRule());
			}
		};
		new OnSelectedEnabler(m_PointmirrorAction, m_Document);

		m_LineMirrorAction = new RuleSet(m_Document, "linemirror", false) {
			{
				addRulex(new LineMirrorRule());
			}
		};
		new OnSelectedEnabler(m_LineMirrorAction, m_Document);

		// Rotate loads its own cursor the same way as move.
		m_RotateAction = new RuleSet(m_Document, "rotate", false) {
			{
				addRulex(new RotateRule1());
				addRulex(new RotateRule2());
				cursor = PartFactory.loadCursor(Icons.class,"rotatecursor.gif", new Point(1,1));
			}

			public boolean setCursor(DocumentView view) {
				view.setCursor(cursor);
				return true;
			}
			// Has no initializer, so the value set in the instance block above is kept even though
			// the field is declared later.
			private Cursor cursor;
		};

		new OnSelectedEnabler(m_RotateAction, m_Document);


		// Select mode has no rules of its own; each activation adds one MoveRule1 to the solver.
		m_SelectAction = new RuleSet(m_Document, "select", false) {

			// The same instance is added on every activation, so captureFormaArgs skips it once it
			// has formal arguments.
			private DraftRule moveRule1 = new MoveRule1();

			public void doOnAction() {
				DraftRuleSolver.this.addRule(moveRule1);
			}

		};



		// ==================================================
		//  end of the main actions.
		//===============================================   //

		m_LineAction = new RuleSet(m_Document, "line", true) {
			{
				// The line rules are registered in this order, and the last one that fully matches
				// the arguments is the one resolve returns.
				addRulex(new LineRule1());
				addRulex(new LineRule2());

				addRulex(new LineRule3());
				addRulex(new LineRule4());

				addRulex(new LineRule5_1());
				addRulex(new LineRule5_2());

				addRulex(new LineRule6_1());
				addRulex(new LineRule6_2());
				addRulex(new LineRule6_3());
				addRulex(new LineRule7());

				addRulex(new LineRule8());
				addRulex(new LineRule10_1());
				addRulex(new LineRule10_2());
			}
		};

		// Ellipse arc and ellipse each hold one rule, built with false.
		m_EllipseArc1Action = new RuleSet(m_Document, "ellipsearc1", true) {

			{

				addRulex(new EllipseArcRule1(false));

			}

		};

		m_Ellipse1Action = new RuleSet(m_Document, "ellipse1", true) {

			{
				addRulex(new EllipseRule1(false));
			}

		};


		// The seven circle rules, built with false. The circle guide set below uses the same rules
		// built with true.
		m_Circle1Action = new RuleSet(m_Document, "circ1", true) {
			{
				addRulex(new CircleRule1(false));
				addRulex(new CircleRule2(false));
				addRulex(new CircleRule3(false));
				addRulex(new CircleRule5(false));
				addRulex(new CircleRule7_1(false));
				addRulex(new CircleRule7_2(false));
				addRulex(new CircleRule7_3(false));
			}
		};



		// Same rules and order as circ1, each built with true.
		m_CircleGuide1Action = new RuleSet(m_Document, "circguide1", true) {
			{
				addRulex(new CircleRule1(true));
				addRulex(new CircleRule2(true));
				addRulex(new CircleRule3(true));
				addRulex(new CircleRule5(true));
				addRulex(new CircleRule7_1(true));
				addRulex(new CircleRule7_2(true));
				addRulex(new CircleRule7_3(true));
			}
		};
		// Holds CircleRule6 built with true; circ2 below holds the same rule built with false.
		m_CircleGuide3Action = new RuleSet(m_Document, "circguide2", true) {
			{
				addRulex(new CircleRule6(true));
			}
		};

		m_Circle3Action = new RuleSet(m_Document, "circ2", true) {
			{
				addRulex(new CircleRule6(false));
			}
		};

		// Holds CircleRule4 built with true; circ3 below holds the same rule built with false.
		m_Circleguide2Action = new RuleSet(m_Document, "circguide3", true) {
			{
				addRulex(new CircleRule4(true));
			}
		};

		circle2Action = new RuleSet(m_Document, "circ3", true) {
			{
				addRulex(new CircleRule4(false));
			}
		};

		// Two rectangle rules; the later one wins when both fully match.
		m_RectangleAction = new RuleSet(m_Document, "rect", true) {
			{
				addRulex(new RectRule1());
				addRulex(new RectRule2());
			}
		};


		// ArcRule2 and ArcRule5 are built with true; the others take no argument.
		m_Arc1Action = new RuleSet(m_Document, "arc1cw", true) {
			{
				addRulex(new ArcRule2(true));
				addRulex(new ArcRule1());
				addRulex(new ArcRule3());
				addRulex(new ArcRule4());
				addRulex(new ArcRule5(true));
			}
		};

		m_Arc3Action = new RuleSet(m_Document, "arc3", true) {
			{
				addRulex(new ArcRule6());
			}
		};


		// Fillet rules in the order resolve tries them.
		m_RadiusFilletAction = new RuleSet(m_Document, "fillet", true) {
			{
				addRulex(new FilletRule1());
				addRulex(new FilletRule2_1());
				addRulex(new FilletRule2_2());
				addRulex(new FilletRule3_1());
				addRulex(new FilletRule3_2());
				addRulex(new FilletRule3_3());
			}
		};


				// The chamfer rule set holds a single rule.
				m_ChamferAction = new RuleSet(m_Document, "chamfer", true) {
					{
						addRulex(new ChamferRule1());
					}
				};


		// Length dimensions are split over three rule sets by the rules they hold.
		m_DimensionLengthAction =
				new RuleSet(m_Document, "length", true) {
					{
						addRulex(new LengthRule1());
						addRulex(new LengthRule2());
					}
				};


		m_DimensionLength2Action =
				new RuleSet(m_Document, "length2", true) {
					{
						addRulex(new LengthRule3());
						addRulex(new LengthRule4());
						addRulex(new LengthRule5());
					}
				};

		m_DimensionLength3Action =
				new RuleSet(m_Document, "length3", true) {
					{
						// Keeps a reference so reset can restart coordinate dimensioning on this
						// same rule.
						addRulex(cdr = new CoordinateDimRule());
					}

					// After the standard reset the coordinate rule is restarted too, so switching
					// to this set begins a fresh coordinate series.
					public void reset() {
						super.reset();
						cdr.restartCoordinateDimensioning();
					}

					// Only calls the RuleSet version and adds nothing.
					public void reActivate() {
						super.reActivate();
					}

					CoordinateDimRule cdr;
				};

		// Three angle dimension rules.
		m_DimensionAngleAction =
				new RuleSet(m_Document, "angle", true) {
					{
						addRulex(new AngleRule1());
						addRulex(new AngleRule2());
						addRulex(new AngleRule3());
					}
				};


		// The diameter and radius dimensions are each split over two rule sets.
		m_DimensionDiameterAction1 =
				new RuleSet(m_Document, "diameter1", true) {

					{

						addRulex(new DiameterRule4());
						addRulex(new DiameterRule5());

					}

				};
		m_DimensionDiameterAction2 =
				new RuleSet(m_Document, "diameter2", true) {

					{
						addRulex(new DiameterRule1());
						addRulex(new DiameterRule2());
						addRulex(new DiameterRule2b());
						addRulex(new DiameterRule3());
					}

				};
		m_DimensionRadiusAction1 =
				new RuleSet(m_Document, "radius1", true) {

					{

						addRulex(new RadiusRule4());
						addRulex(new RadiusRule6());
					}

				};
		m_DimensionRadiusAction2 =
				new RuleSet(m_Document, "radius2", true) {

					{
						addRulex(new RadiusRule1());
						addRulex(new RadiusRule2());
						addRulex(new RadiusRule3());
						addRulex(new RadiusRule5());
					}

				};

		// Builds a spline in two copies. actualSpline takes committed points and tentativeSpline
		// takes the preview. setTentative and getSpline choose which copy the rules change.
		m_SplineAction1 = new PolylineRuleSet(m_Document, "spline1") {

			private Spline actualSpline;
			private Spline tentativeSpline;
			private SegmentType segmentType;

			{
				addRulex(new LineRule1());
				addRulex(new LineRule2());

				addRulex(new LineRule3());
				addRulex(new LineRule4());

				addRulex(new LineRule5_1());
				addRulex(new LineRule5_2());

				addRulex(new LineRule6_1());
				addRulex(new LineRule6_2());

				addRulex(new LineRule7());
				addRulex(new LineRule8());
			}

			// Asks the option manager for the "spline" option among four segment types. The choice
			// is used by addPoint, and argumentsChanged calls this on every pass.
			public void getOptions() {
				Object[] polyLineOptions = {
					SegmentType.SPLINE_SEGMENT, SegmentType.QUADRATIC_SEGMENT, SegmentType.CUBIC_SEGMENT, SegmentType.LINEAR_SEGMENT
				};
				segmentType = (SegmentType) m_Document.m_OptionManager.getOption("spline", this, polyLineOptions);
			}

			// On entering preview mode, the committed spline is cloned, so preview points go onto
			// the copy and never onto actualSpline.
			public void setTentative(boolean t){
				super.setTentative(t);
				if (tentative && actualSpline != null) {
					tentativeSpline = (Spline)actualSpline.clone();
				}
			}

			private Spline getSpline() {
				return tentative ? tentativeSpline : actualSpline;
			}

			// Both splines are dropped, so a reset abandons the spline being built.
			public void reset() {
				super.reset();
				tentativeSpline = null;
				actualSpline = null;
			}
			
			// Only the preview copy is painted, in the document's new-shape context.
			public void paint(Graphics2D g) {
				if (tentativeSpline != null) tentativeSpline.paint(g,m_Document.getAsNewContext(),null);
			}

			// The result is the static spline name. The getSpline call does not affect it.
			public String getShapeName() {
				getSpline();
				return Spline.getNameStatic();
			}

			// A new spline is started with the document's current line style, in the copy chosen
			// by the current mode.
			public void createPolyline() {
				if (tentative) {
					tentativeSpline = new Spline(m_Document.getLineStyle());
				} else {
					actualSpline = new Spline(m_Document.getLineStyle());
				}
			}

			public DraftShape getPolyline() {
				return getSpline();
			}

			// A preview end only closes the copy. A committed end also forgets both splines, so
			// the next point starts a new spline.
			public void endPolyline(boolean close) {
				if (getSpline() != null) {
					if (close) getSpline().closePolyline();
					if (!tentative) {
						actualSpline = null;
						tentativeSpline = null;
					}
				}
			}

			// Needs createPolyline to have run in the current mode, because the chosen spline is
			// used without a null check.
			public int getPointCount() {
				return getSpline().getPointCount();
			}

			public Point2d getPoint(int i) {
				return getSpline().getPoint(i);
			}

			// Adds the point with the segment type last chosen in getOptions.
			public void addPoint(Point2d p) {
				 getSpline().addPoint(p,segmentType);
			}
		};

		// Same two-copy scheme as the spline rule set, using LineShape, and without the spline
		// rules' extra options.
		m_PolylineAction1 = new PolylineRuleSet(m_Document, "polyline1") {

			private LineShape actualLine;
			private LineShape tentativeLine;

			{
				addRulex(new LineRule1());
				addRulex(new LineRule2());

				addRulex(new LineRule3());
				addRulex(new LineRule4());

				addRulex(new LineRule5_1());
				addRulex(new LineRule5_2());

				addRulex(new LineRule6_1());
				addRulex(new LineRule6_2());

				addRulex(new LineRule7());
				addRulex(new LineRule8());
			}

			// Entering preview mode clones the committed line, so preview points never reach
			// actualLine.
			public void setTentative(boolean t){
				super.setTentative(t);
				if (tentative && actualLine != null) {
					tentativeLine = (LineShape)actualLine.clone();
				}
			}

			private LineShape getLine() {
				return tentative ? tentativeLine : actualLine;
			}

			// Clears both lines, so the polyline being built is abandoned.
			public void reset() {
				super.reset();
				tentativeLine = null;
				actualLine = null;
			}
			
			// Polylines have no options to ask for.
			public void getOptions() {			}

			// Only the preview line is painted.
			public void paint(Graphics2D g) {
				if (tentativeLine != null) tentativeLine.paint(g,m_Document.getAsNewContext(),null);
			}

			public String getShapeName() {
				getLine();
				return LineShape.getNameStatic();
			}

			// Starts a new line with the current line style, in the copy chosen by the mode.
			public void createPolyline() {
				if (tentative) {
					tentativeLine = new LineShape(m_Document.getLineStyle());
				} else {
					actualLine = new LineShape(m_Document.getLineStyle());
				}
			}

			public DraftShape getPolyline() {
				return getLine();
			}

			// A committed end forgets both lines, so the next point starts a new polyline.
			public void endPolyline(boolean close) {
				if (getLine() != null) {
					if (close) getLine().closePolyline();
					if (!tentative) {
						actualLine = null;
						tentativeLine = null;
					}
				}
			}

			// Needs a line in the current mode, because it is used without a null check.
			public int getPointCount() {
				return getLine().getPointCount();
			}

			public Point2d getPoint(int i) {
				return getLine().getPoint(i);
			}

			public void addPoint(Point2d p) {
				 getLine().addPoint(p);
			}
		};


		// Reference mark rule sets: single marks, halves, n parts, marks on an arc or circle, and
		// marks on a rectangle.
		m_RefmarkAction = new RuleSet(m_Document, "refmark", true) {
			{
				addRulex(new RefMarkRule1());
				addRulex(new RefMarkRule2());
			}
		};

		m_Refmarkdiv2Action = new RuleSet(m_Document, "refmarkdiv2", true) {
			{
				addRulex(new RefMarkDiv2());
			}
		};

		m_RefmarkdivnAction = new RuleSet(m_Document, "refmarkdivn", true) {
			{
				addRulex(new RefMarkDivnRule());
				addRulex(new RefMarkDivnRule2());
			}

			// Presets the NUMBEROF entry after the standard activation, so the count field is
			// ready for this rule set.
			public void onAction() {
				super.onAction();
				m_NumericEntryHandler.presetNUMBEROF();
			}
		};

		m_RefmarkarcnAction = new RuleSet(m_Document, "refmarkarcn", true) {
			{
				// Five instances of the same rule, built with 0 to 4.
				addRulex(new RefMarkArcnRule(0));
				addRulex(new RefMarkArcnRule(1));
				addRulex(new RefMarkArcnRule(2));
				addRulex(new RefMarkArcnRule(3));
				addRulex(new RefMarkArcnRule(4));
			}

			// Presets NUMBEROF in the same way as the n-parts rule set.
			public void onAction() {
				super.onAction();
				m_NumericEntryHandler.presetNUMBEROF();
			}
		};

		m_RefmarkrectAction = new RuleSet(m_Document, "refmarkrect", true) {
			{
				addRulex(new RefMarkRectRule());
			}
		};

		// Free, vertical and horizontal guides. The vertical and horizontal sets share
		// GuideRule5_1, GuideRule5_2 and GuideRule6 but build separate instances.
		m_FreeguideAction =
				new RuleSet(m_Document, "freeguide", true) {
					{
						addRulex(new GuideRule3());
						addRulex(new GuideRule4());
					}
				};


		m_VerticalguideAction =
				new RuleSet(m_Document, "verticalguide", true) {
					{
						addRulex(new GuideRule2());
						addRulex(new GuideRule5_1());
						addRulex(new GuideRule5_2());
						addRulex(new GuideRule6());
					}
				};

		m_HorizontalguideAction =
				new RuleSet(m_Document, "horizontalguide", true) {
					{
						addRulex(new GuideRule1());
						addRulex(new GuideRule5_1());
						addRulex(new GuideRule5_2());
						addRulex(new GuideRule6());
					}
				};

		// Not a rule set: it acts on the current selection at once, and does nothing when the
		// selection is empty.
		m_HatchAction =
				new DraftAction("", "hatch", null) {
					{
					}

					public void onAction() {
						// just builds a hatch area out of the selected items.
						if (!m_Document.getSelection().isEmpty()) {

							// The area is built from all selected shapes, with the document's
							// current hatch pattern.
							HatchedArea ha = new HatchedArea(m_Document.getHatchPattern(),
																							 AreaEngine.createArea(m_Document, m_Document.getSelection().listIterator()));
							DraftShape lgs = findLastGuideShape();
							// The hatch is placed directly after the current layer's leading guide
							// shapes. Without any, it is inserted as a new shape.
							if (lgs != null) m_Document.insertAfter(ha, lgs, m_Document.getCurrentLayer());

							else m_Document.insertNewShape(null, ha, true, false);
							// Marks the document dirty as "Create Hatched Area".
							m_Document.markDirty("Create Hatched Area");
						}
					}
				};
		new OnSelectedEnabler(m_HatchAction, m_Document);


		m_EditGroupAction = new DraftAction("Edit Group", "activategroup", null ) {

					// The passed flag is ignored. The action is enabled exactly when
					// findSelectedGroup finds a single selected group.
					public void setEnabled( boolean selected ) {
						super.setEnabled( findSelectedGroup() != null );
					}

					// Makes the selected group the active group, then empties the selection and
					// regenerates the view.
					public void onAction() {
						ShapeGroup group = findSelectedGroup();
						if (group != null) {
							m_Document.getShapeSpace().setActiveGroup( group );
							m_Document.getSelection().clear();
							m_Document.getSelection().fireSelectionChangedEvent();
							m_Document.causeRegen();
						}
					}
				};
		new OnSelectedEnabler(m_EditGroupAction, m_Document);

		// Moves the active group up to the group that contains it.
		m_ExitGroupAction = new DraftAction("Exit Group", "popgroup", null) {
					public void onAction() {
						ShapeGroup group = findContainingGroup( m_Document.getShapeSpace().getActiveGroup() );
						if (group != null) {
							m_Document.getShapeSpace().setActiveGroup( group );
							m_Document.getSelection().clear();
							m_Document.causeRegen();
						}
					}

					// Ignores the flag; enabled while the active group is not the root.
					public void setEnabled( boolean selected ) {
						super.setEnabled( m_Document.getShapeSpace().getActiveGroup() != m_Document.getShapeSpace().getRootGroup());
					}
				};
		new OnSelectedEnabler(m_ExitGroupAction, m_Document);


		m_ExitAllGroupsAction = new DraftAction("Exit All Groups", "popgroup", null) {

							// Moves up one level per pass, until findContainingGroup returns null.
							public void onAction() {
								ShapeGroup group;
								while ((group = findContainingGroup( m_Document.getShapeSpace().getActiveGroup())) != null) {
									m_Document.getShapeSpace().setActiveGroup( group );
									m_Document.getSelection().clear();
									m_Document.causeRegen();
								}
							}

							public void setEnabled( boolean selected ) {
								super.setEnabled( m_Document.getShapeSpace().getActiveGroup() != m_Document.getShapeSpace().getRootGroup());
							}
						};

		new OnSelectedEnabler(m_ExitAllGroupsAction, m_Document);

		// Moves every selected shape to the current layer, then empties the selection.
		m_MoveToCurrentLayerAction = new ActOnSelectionAction("Move To Current Layer","tolayer",m_Document) {
					public void actionPerformed(ActionEvent ae) {
						ShapeSelection selection = m_Document.getSelection();
						Layer layer = m_Document.getCurrentLayer();
						Iterator i = selection.listIterator();
						while (i.hasNext()) {
							DraftShape shape = (DraftShape) i.next();
							shape.moveToLayer( layer );
						}
						m_Document.getSelection().clear();
						m_Document.markDirty("Move To Current Layer");
					}
				};

		// Menu shortcut key plus G.
		final KeyStroke groupShortcutKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, Application.getMenuShortcutKeyMask());
		m_GroupItemsAction = new ActOnSelectionAction("Group Selected Items","group",m_Document, groupShortcutKey) {
					// Reference marks in the selection give the group's reference points. Without
					// any, the four corners of the selection's extents are used.
					public void actionPerformed(ActionEvent ae) {
						ShapeSelection selection = m_Document.getSelection();
						LinkedList refs = new LinkedList();
						LinkedList shapes = new LinkedList();
						Iterator i = selection.listIterator();
						while (i.hasNext()) {
							DraftShape shape = (DraftShape) i.next();
							shapes.add(shape );
							// The point is copied, so the group does not share the mark's point
							// object.
							if (shape instanceof ReferenceMark) refs.add(new Point2d(((ReferenceMark) shape).getPoint()));
						}

						// without reference marks, the corners of the selection extents are used
						if (refs.isEmpty()){
							// Extents are gathered in user coordinates and the corners are mapped
							// back with the world transform, so the corners follow any rotated
							// coordinate system.
							Transform2d utf=m_Document.getCoordinateSystem().getToUCSTransform();
							Rectangle2d xr = new Rectangle2d();
							Iterator i1 = selection.listIterator();
							while (i1.hasNext()) {
								DraftShape shape = (DraftShape) i1.next();
								Rectangle2d exu=shape.getExtents(utf);
								Rectangle2d ext=new Rectangle2d();
								xr=xr.union(shape.getExtents(utf));
							}
							Transform2d wtf=m_Document.getCoordinateSystem().getToWCSTransform();
							// The corners are added in the order (x1,y1), (x1,y2), (x2,y2),
							// (x2,y1). For extents from (0,0) to (4,2), that is (0,0), (0,2),
							// (4,2) and (4,0) before the transform.
							Point2d rp1=wtf.transform(new Point2d(xr.x1,xr.y1));
							Point2d rp2=wtf.transform(new Point2d(xr.x1,xr.y2));
							Point2d rp3=wtf.transform(new Point2d(xr.x2,xr.y2));
							Point2d rp4=wtf.transform(new Point2d(xr.x2,xr.y1));
							refs.add(rp1);
							refs.add(rp2);
							refs.add(rp3);
							refs.add(rp4);
						}
						ShapeGroup group = new ShapeGroup(refs);
						// The group is inserted before its members are moved, and each member is
						// removed from the document before it is added to the group.
						m_Document.insertNewShape(null,group,false,false);
						Iterator i1 = shapes.listIterator();
						while (i1.hasNext()) {
							DraftShape shape = (DraftShape) i1.next();
							m_Document.remove(shape);
							group.add(shape);
						}

						// The selection is replaced by the new group and its listeners are told.
						m_Document.getSelection().clear();
						m_Document.getSelection().add(group);
						m_Document.getSelection().fireSelectionChangedEvent();
						m_Document.markDirty("Group");

					}
				};

		// Menu shortcut key plus U.
		final KeyStroke ungroupShortcutKey = KeyStroke.getKeyStroke( KeyEvent.VK_U, Application.getMenuShortcutKeyMask());
		m_UngroupItemsAction = new ActOnSelectionAction("Ungroup","ungroup",m_Document,ungroupShortcutKey) {
					public void actionPerformed(ActionEvent ae) {
						ShapeSelection selection = m_Document.getSelection();
						LinkedList groups = new LinkedList();
						Iterator i = selection.listIterator();
						while (i.hasNext()) {
							DraftShape shape = (DraftShape) i.next();
							if (shape instanceof ShapeGroup) groups.add( shape );
						}
						// Only groups in the selection are ungrouped. The selection is emptied
						// here and then refilled with the freed members.
						m_Document.getSelection().clear();
						Iterator i1 = groups.listIterator();
						while (i1.hasNext()) {
							ShapeGroup group = (ShapeGroup) i1.next();
							// Relies on the group being found in the shape tree, because the
							// container is used directly.
							ShapeGroup container = findContainingGroup( group );
							// The group is taken out of its container, and its members are added
							// to that same container and selected.
							container.remove( group );
							Iterator j = group.iterator();
							while (j.hasNext()) {
								DraftShape shape = (DraftShape) j.next();
								selection.add( shape );
								container.add( shape );
							}
						}
						selection.fireSelectionChangedEvent();
						m_Document.causeRegen();
						m_Document.markDirty("Ungroup");
					}
				};

		// Copy, Delete, Cut and Paste take their accelerators from the document, with a null icon.
		// The first three are registered with OnSelectedEnabler along with the selection.
		m_CopyAction = new DraftAction("Copy") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
				putValue(ACCELERATOR_KEY, m_Document.getCopyShortcut());
			}
			public void actionPerformed(ActionEvent ae) {
				doCopy();
			}
		};
		new OnSelectedEnabler(m_CopyAction, m_Document);

		m_DeleteAction = new DraftAction("Delete") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
				putValue(ACCELERATOR_KEY, m_Document.getDeleteShortcut());
			}
			public void actionPerformed(ActionEvent ae) {
				doDelete();
			}
		};
		new OnSelectedEnabler(m_DeleteAction, m_Document);

		m_CutAction = new DraftAction("Cut") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
				putValue(ACCELERATOR_KEY, m_Document.getCutShortcut());
			}
			public void actionPerformed(ActionEvent ae) {
				doCut();
			}
		};
		new OnSelectedEnabler(m_CutAction, m_Document);

		m_PasteAction = new DraftAction("Paste") {
			{
				putValue(SMALL_ICON, Application.getNullIcon());
				putValue(ACCELERATOR_KEY, m_Document.getPasteShortcut());
			}
			public void actionPerformed(ActionEvent ae) {
				doPaste();
			}
		};
		// Paste is not tied to the selection. It is enabled whenever the clipboard's flavors
		// change to ones the document can paste.
		m_Document.getClipboard().addFlavorListener(new FlavorListener() {
			public void flavorsChanged(FlavorEvent e) {
				m_PasteAction.setEnabled(m_Document.canPaste(m_Document.getClipboard().getAvailableDataFlavors()));
			}
		});

		// Deletes by picking shapes one at a time, with one rule each for lines, arcs, circles and
		// other shapes.
		m_DeleteAction2 = new RuleSet(m_Document,"delete",true) {

			private Cursor cursor;


			{
				addRulex(new DeleteLineRule());
				addRulex(new DeleteArcRule());
				addRulex(new DeleteCircleRule());
				addRulex(new DeleteOtherRule());
				// The cursor's hotspot is (7,7).
				cursor = PartFactory.loadCursor(Icons.class, "deletecursor.gif", new Point(7,7));
			}

			// With shapes already selected they are deleted at once. Only an empty selection
			// starts the pick-to-delete rule set.
			public void actionPerformed(ActionEvent ae) {
				if (m_Document.getSelection().isEmpty()) {
					super.actionPerformed(ae);
				} else {
					doDelete();
				}
			}

			public boolean setCursor(DocumentView view) {
				view.setCursor(cursor);
				return true;
			}

		};

		// Copy-one finishes by returning to select mode through reActivate.
		m_CopyOneAction = new RuleSet(m_Document, "copy_o", false) {
					{
						addRulex(new CopyRule1());
					}
					public void reActivate() {
						m_SelectAction.onAction();
					}
				};
		new OnSelectedEnabler(m_CopyOneAction, m_Document);

		m_PasteOneAction = new RuleSet(m_Document, "paste_o", false) {
					{
						addRulex(new PasteRule1());
					}
				};


		// Uses the same icon name as paste-one but holds the drop rule.
		m_PasteDropAction = new RuleSet(m_Document, "paste_o", false) {
					{
						addRulex(new DropRule());
					}

				};

		// The paste dialog's formation is set before the rule set starts, so the paste rules see a
		// linear formation.
		m_PasteOnLineAction = new RuleSet(m_Document, "paste_l", false) {
					{
						addRulex(new PasteRule4());
					}
					public void actionPerformed(ActionEvent e) {
						m_Document.m_PasteParametersDialog.setFormation(PasteTransform.LINEAR);
						super.actionPerformed(e);
					}
				};

		// Sets a circular formation, then starts the two paste-on-arc rules.
		m_PasteOnArcAction = new RuleSet(m_Document, "paste_c", false) {
					{
						addRulex(new PasteRule2());
						addRulex(new PasteRule3());
					}

					public void actionPerformed(ActionEvent e) {
						m_Document.m_PasteParametersDialog.setFormation(PasteTransform.CIRCULAR);
						super.actionPerformed(e);
					}
				};
		// Sets an array formation, then starts the grid paste rule.
		m_PasteOnGridAction = new RuleSet(m_Document, "paste_a", true) {
					{
						addRulex(new PasteRule5());
					}

					public void actionPerformed(ActionEvent e) {
						m_Document.m_PasteParametersDialog.setFormation(PasteTransform.ARRAY);
						super.actionPerformed(e);
					}
				};

		// Two rules that set the origin.
		originAction =
				new RuleSet(m_Document, "origin", true) {
					{
						addRulex(new OriginRule1());
						addRulex(new OriginRule2());
					}
				};

		// Two text rules, built with false and true.
		textAction =
				new RuleSet(m_Document, "alpha", true) {
					{
						addRulex(new TextRule1(false));
						addRulex(new TextRule1(true));
					}

					// Re-arms the text-first behavior each time the rule set is reset, which
					// setActiveRuleSet does when switching to it.
					public void reset() {
						super.reset();
						first = true;
					}

					boolean first;

					// In text-first mode the first activation after a reset opens the editor on a
					// new text primitive, built from a new point and the editor's current
					// primitive. Later activations only run the standard step.
					public void onAction() {
						super.onAction();
						if (ConfigParameters.enterTextFirstMode()) {
							if (first) {
								TextPrimitive t = m_Document.m_TextEditor.getTextPrimitive();
								m_Document.m_TextEditor.edit(new TextPrimitive(new Point2d(), t));
							}
						}
						first = false;
					}
				};


		// Split and trim hold the same seven rules, built with true here and false for trim.
		m_SplitAction = new RuleSet(m_Document, "split", true) {
			{
				addRulex(new SplitRule1(true));
				addRulex(new SplitRule3_1(true));
				addRulex(new SplitRule3_2(true));
				addRulex(new SplitRule3_3(true));
				addRulex(new SplitRule3_4(true));
				addRulex(new SplitRule3_5(true));
				addRulex(new SplitRule3_6(true));
			}
		};
		m_TrimAction = new RuleSet(m_Document, "trim", true) {
			{
				addRulex(new SplitRule1(false));
				addRulex(new SplitRule3_1(false));
				addRulex(new SplitRule3_2(false));
				addRulex(new SplitRule3_3(false));
				addRulex(new SplitRule3_4(false));
				addRulex(new SplitRule3_5(false));
				addRulex(new SplitRule3_6(false));
			}
		};

		// Both rule sets use the "nullicon" icon name, one for the background rule and one for the
		// two grid origin rules.
		m_RepoDrawOverAction = new RuleSet(m_Document, "nullicon", true) {
					{
						addRulex(new RepoBackGroundRule());
					}
				};

		m_SetGridOrigin = new RuleSet(m_Document, "nullicon", true) {
					{
						addRulex(new SetGridOriginRule1());
						addRulex(new SetGridOriginRule2());

					}
				};

		m_ExplodeAction = new AbstractAction("Explode",Application.getNullIcon()) {
					// Explodes every selected shape, letting each decide what explode does with
					// the document.
					public void actionPerformed(ActionEvent ae) {
						LinkedList<DraftShape> list = new LinkedList<DraftShape>();
						ShapeSelection sel = m_Document.getSelection();

						// The selection is copied before being emptied, so each shape is still
						// known when it is exploded.
						for (DraftShape shape:	m_Document.getSelection()){
							list.add( shape );
						}


						m_Document.getSelection().clear();

						for (DraftShape shape: list ) {
							shape.explode( m_Document );
						}

						m_Document.getSelection().fireSelectionChangedEvent();
						m_Document.markDirty("Explode");
					}

					// Enabling is only narrowed: true stays true only if some selected shape can
					// explode, and false passes through.
					public void setEnabled(boolean b) {
						if (b) {
							ShapeSelection s = m_Document.getSelection();
							b = false;
							Iterator i = s.listIterator();
							while (i.hasNext()) {
								DraftShape shp = (DraftShape)i.next();
								if(shp.canExplode()) { b = true; break; }
							}
						}
						super.setEnabled(b);
					}
				};
		new OnSelectedEnabler(m_ExplodeAction, m_Document);

		m_JoinAction = new AbstractAction("Join",Application.getNullIcon()) {
					// Lines in the selection are taken apart into the assembler and joined again
					// in the document. Other selected shapes are ignored.
					public void actionPerformed(ActionEvent ae) {
						ShapeSelection s = m_Document.getSelection();
						LineAssembler asm = new LineAssembler();
						Iterator i = s.listIterator();
						while (i.hasNext()) {
							DraftShape shp = (DraftShape)i.next();
							if(shp instanceof LineShape) {
									asm.disassemble((LineShape)shp);
							}
						}
						asm.reassemble(m_Document, true);
						m_Document.markDirty("Join");
					}

					// With fewer than two selected lines there is nothing to join, so the action
					// stays disabled.
					public void setEnabled(boolean b) {
						if (b) {
							int cnt = 0;
							ShapeSelection s = m_Document.getSelection();
							Iterator i = s.listIterator();
							while (i.hasNext()) {
								DraftShape shp = (DraftShape)i.next();
								if(shp instanceof LineShape) { cnt++; }
							}
							b = (cnt >= 2); // only enable if two or more lines in selection
						}
						super.setEnabled(b);
					}
				};
		new OnSelectedEnabler(m_JoinAction, m_Document);


		// Vertex split, plus and minus each hold one rule.
		m_PolySplitAction = new RuleSet(m_Document, "polysplit", true) {
					{
						addRulex(new VertexSplitRule());
					}
				};

		m_PolyPlusAction = new RuleSet(m_Document, "polyplus", true) {
					{
						addRulex(new VertexPlusRule());
					}
					// After the standard activation the pick-shape command is fired, so the next
					// click picks the polyline to change.
					public void actionPerformed(ActionEvent e) {
						super.actionPerformed(e);
						m_PickShapeCommand.actionPerformed(e);
					}
				};

		m_PolyMinusAction = new RuleSet(m_Document, "polyminus", true) {
					{
						addRulex(new VertexMinusRule());
					}
					public void actionPerformed(ActionEvent e) {
						super.actionPerformed(e);
						m_PickShapeCommand.actionPerformed(e);
					}
				};

		// ==================================================
		// start of main operations.
		//   =====================================
		m_SelectAllAction = new MenuAction("Select All", KeyStroke.getKeyStroke( KeyEvent.VK_A, Application.getMenuShortcutKeyMask())) {
					// The selection is replaced by every shape the document iterates. Listeners
					// are told before switching to select mode.
					public void actionPerformed(ActionEvent ae) {
						ShapeSelection s = m_Document.getSelection();
						s.clear();
						for (Iterator i = m_Document.iterator(); i.hasNext(); ) {
							s.add((DraftShape) i.next());
						}
						s.fireSelectionChangedEvent();
						m_SelectAction.actionPerformed(ae);
					}
				};
		// ========================================
		// end of main operations.
		// ========================================
	}


	/**
	 * Uses an empty descriptor.
	 */
	private final double getArgDouble(int mask) {
		return getArgDouble(mask, "");
	}
	/**
	 * getArg returns null only while arguments are being captured; the value is then 0.0 so the
	 * rule can go on to argsDone. A real argument's value must be a Double.
	 */
	private final double getArgDouble(int mask, String descriptor) {
		DraftArgument arg = getArg(mask, descriptor);
		if (arg != null) {
			return ( (Double) arg.getValue()).doubleValue();
		} else {
			return 0.0;
		}
	}


	/**
	 * returns the picked shape of an object argument and copies the
	 * pick details into the given RuleArgDetails.
	 */
	public final Object getArgValue(int mask, RuleArgDetails details) {
		// Same as the descriptor form with an empty descriptor.
		return getArgValue(mask, "", details);
	}
	/**
	 * returns the picked shape of an object argument and copies the
	 * pick details into the given RuleArgDetails.
	 */
	public final Object getArgValue(int mask, String descriptor, RuleArgDetails details) {
		// Null only during capture, and then the details are left as they were.
		DraftArgument arg = getArg(mask, descriptor);
		if (arg == null) return null;
		fillInDetails(details, arg);
		return ((PickRecord) arg.getValue()).pickedShape;
	}

	/**
	 * Returns argument of type Length.
	 */
	public final double getArgLength() {
		// Each no-descriptor getter below passes an empty descriptor to its full form.
		return getArgLength("");
	}
	public final double getArgLength(String decriptor) {
		return getArgDouble(LENGTH, decriptor);
	}
	/**
	 * Returns argument of type Vertical.
	 */
	public final double getArgVertical() {
		return getArgVertical("");
	}
	/**
	 * Returns argument of type Vertical.
	 */
	public final double getArgVertical(String decriptor) {
		return getArgDouble(VERTICAL, decriptor);
	}
	/**
	 * Returns argument of type Horizontal.
	 */
	public final double getArgHorizontal() {
		return getArgHorizontal("");
	}
	/**
	 * Returns argument of type Horizontal.
	 */
	public final double getArgHorizontal(String decriptor) {
		return getArgDouble(HORIZONTAL, decriptor);
	}

	/**
	 * Returns argument of type Angle.
	 */
	public final double getArgAngle() {
		return getArgAngle("");
	}
	/**
	 * Returns argument of type Angle.
	 */
	public final double getArgAngle(String decriptor) {
		return getArgDouble(ANGLE, decriptor);
	}

	/**
	 * Returns argument of type ArcAngle.
	 */
	public final double getArgDeltaAngle() {
		return getArgDeltaAngle("");
	}
	/**
	 * Returns argument of type ArcAngle.
	 */
	public final double getArgDeltaAngle(String decriptor) {
		return getArgDouble(ARCANGLE, decriptor);
	}

	/**
	 * Returns argument of type Point2d.
	 */
	public final Point2d getArgPoint2d() {
		return getArgPoint2d("");
	}
	/**
	 * Returns argument of type Point2d.
	 */
	public final Point2d getArgPoint2d(String decriptor) {
		// Null during capture, otherwise the supplied point itself.
		DraftArgument arg = getArg(POINT, decriptor);
		if (arg == null) return null;
		return (Point2d) arg.getValue();
	}

	/**
	 * Returns argument of type Radius.
	 */
	public final double getArgRadius() {
		return getArgRadius("");
	}
	/**
	 * Returns argument of type Radius.
	 */
	public final double getArgRadius(String decriptor) {
		return getArgDouble(RADIUS, decriptor);
	}

	/**
	 * Returns argument of type NumberOf.
	 */
	public final int getArgNumberOf() {
		return getArgNumberOf("");
	}
	/**
	 * Returns argument of type NumberOf.
	 */
	public final int getArgNumberOf(String decriptor) {
		// Rounds by adding 0.5 and truncating: 2.5 gives 3, 2.4 gives 2, and -2.4 gives -1.9
		// truncated to -1.
		return (int) (0.5 + getArgDouble(NUMBEROF, decriptor));
	}

	/**
	 * Copies the pick point, shape, layer and segment together with the argument's order number. A
	 * null details object is skipped.
	 */
	private void fillInDetails(RuleArgDetails details, Argument arg) {
		if (details == null) return;
		PickRecord pick=((PickRecord)arg.getValue());
		details.point=pick.pickPoint;
		details.shape = pick.pickedShape;
		details.layer = pick.pickLayer;
		details.orderNo = arg.orderNo;
		details.segment = pick.pickSegment;
	}

	/**
	 * Returns a picked line; type is combined with the line selector.
	 */
	public final LineShape getArgLine(int type, RuleArgDetails details) {
		return getArgLine(type, "", details);
	}
	/**
	 * Returns a picked line; type is combined with the line selector.
	 */
	public final LineShape getArgLine(int type, String descriptor, RuleArgDetails details) {
		// The mask is type plus the LINE selector. This is the same as a bitwise or only when type
		// shares no bits with LINE.
		return (LineShape) getArgValue(type + LINE, descriptor, details);
	}

	/**
	 * Returns a picked arc; type is combined with the arc selector.
	 */
	public final ArcShape getArgArc(int type, RuleArgDetails details) {
		return getArgArc(type, "", details);
	}
	/**
	 * Returns a picked arc; type is combined with the arc selector.
	 */
	public final ArcShape getArgArc(int type, String descriptor, RuleArgDetails details) {
		// Combines type with the ARC selector in the same way.
		return (ArcShape) getArgValue(type + ARC, descriptor, details);
	}

	/**
	 * Returns a picked circle; type is combined with the circle selector.
	 */
	public final CircleShape getArgCircle(int type, RuleArgDetails details) {
		return getArgCircle(type, "", details);
	}
	/**
	 * Returns a picked circle; type is combined with the circle selector.
	 */
	public final CircleShape getArgCircle(int type, String descriptor, RuleArgDetails details) {
		// Combines type with the CIRCLE selector in the same way.
		return (CircleShape) getArgValue(type + CIRCLE, descriptor, details);
	}


}
