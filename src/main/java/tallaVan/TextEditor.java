/*
 * Edits the styled text of one TextPrimitive in a modal dialog. edit loads the primitive's own
 * DefaultStyledDocument into an RTF-kit JTextPane and fills the anchoring combos and justification
 * from the primitive. It then shows the dialog and afterwards writes the document and those
 * settings back. Toolbar controls build attribute sets and pass them to setAttributeSet, which
 * targets the live selection, or the one remembered in m_Start and m_Finish when the pane lacks
 * focus. Caret moves call showAttributes to mirror the text at the caret in the toolbar, and
 * m_SkipUpdate stops that sync from writing back. An Undoer per loaded document feeds the shared
 * UndoManager behind the Undo and Redo menu items.
 */
package tallaVan;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.elements.TextPrimitive;
import tallaVan.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TextEditor extends ModalDialog {

    private DraftDocument m_Document;

    private JComboBox m_HorizontalAnchorComboBox;
    private JComboBox m_VerticalAnchorComboBox;

    // TextEditor attributes
    private JTextPane m_EditorPane;
    /**
     * Besides reading and writing RTF, it supplies the input attributes that setAttributeSet
     * changes when nothing is selected.
     */
    private RTFEditorKit m_ToolKit;
    /**
     * The document the pane currently shows; after edit it is the primitive's own document, so
     * typing changes that object directly.
     */
    private DefaultStyledDocument m_StyledDoc;
    private JPanel m_Toolbar;

    private JComboBox m_Fonts;
    private JComboBox m_FontSizes;

    private SmallToggleButton m_LeftJustify;
    private SmallToggleButton m_RightJustify;

    private SmallToggleButton m_Bold;
    private SmallToggleButton m_Italic;
    private SmallToggleButton m_Multiline;

    /**
     * Last font family and size pushed into the combos; showAttributes compares against them so it
     * only reselects values that differ.
     */
    private String m_FontName = "";
    private int m_FontSize = 0;
    /**
     * True while showAttributes updates the toolbar; setAttributeSet returns early then, because
     * selecting a combo item fires the same listeners a user choice does.
     */
    private boolean m_SkipUpdate;
    // It gets deselected when you click on the toolbar!
    // So remember it
    private int m_Start = -1;
    /**
     * -1 means nothing is remembered; focusGained restores a selection only when both values are
     * non-negative.
     */
    private int m_Finish = -1;

    // Undo
    private UndoManager m_Undo = new UndoManager();
    private Undoer m_Undoer;
    private Action m_UndoAction;
    private Action m_RedoAction;
    private String[] m_FontNames;
    private String[] m_FontSizeAsStrings;
    private JScrollPane m_ScrollPane;

    private Variable m_TextPrimitive;
    /**
     * Holds StyleConstants.ALIGN_LEFT or ALIGN_RIGHT once a toolbar button is used, otherwise
     * whatever the primitive held; it is only copied back to the primitive on close and is never
     * applied to the pane's paragraphs.
     */
    private int m_Justification;

    /**
     * Reads through the shared Variable, so it returns the primitive last passed to edit or
     * setTextPrimitive.
     */
    public TextPrimitive getTextPrimitive() {
        return (TextPrimitive) m_TextPrimitive.getValue();
    }

    public void setTextPrimitive(TextPrimitive tp) {
        m_TextPrimitive.setValue(tp);
    }

    /**
     * Removes at most one trailing line break, so "ab\n\n" becomes "ab\n". On an empty document
     * the offset is -1, getText throws BadLocationException, and nothing is removed.
     */
    private void trimEnd(StyledDocument d) {
        try {
            int end = d.getLength();
            String t = d.getText(end - 1, 1);
            if (t.equals("\n")) {
                d.remove(end - 1, 1);
            }
        } catch (BadLocationException e) {
        }
    }

    /**
     * Derives both toggles from m_Justification alone, so any other alignment value leaves both
     * unselected, and clicking an already selected button leaves it selected.
     */
    private void updateJustificationButtons() {
        m_LeftJustify.setSelected(m_Justification == StyleConstants.ALIGN_LEFT);
        m_RightJustify.setSelected(m_Justification == StyleConstants.ALIGN_RIGHT);
    }

    public void edit(TextPrimitive tp) {
        m_TextPrimitive.setValue(tp);
        DefaultStyledDocument styledDocument = tp.getStyledDocument();
        setDocument(styledDocument);
        // An anchoring value outside the combo's range makes setSelectedIndex throw
        // IllegalArgumentException.
        m_HorizontalAnchorComboBox.setSelectedIndex(tp.getHorizontalAnchoring());
        m_VerticalAnchorComboBox.setSelectedIndex(tp.getVerticalAnchoring());
        m_Justification = tp.getJustification();
        updateJustificationButtons();

        m_Start = 0;
        // Remembered so a toolbar change made before the pane ever has focus still applies to the
        // whole text, and so the pane opens with all of it selected, to be typed over.
        m_Finish = styledDocument.getLength();

        // Deferred to the event queue so the focus request runs once the dialog is showing; the
        // resulting focus gain then restores the remembered whole-text selection.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_EditorPane.requestFocusInWindow();
            }
        });

        // Everything after this call runs once showDialog returns and is applied however the
        // dialog was closed; because the pane edited the primitive's own document, the new text is
        // already in it.
        showDialog();
        trimEnd(styledDocument);
        tp.setStyledDocument(styledDocument);
        tp.setHorizontalAnchoring(m_HorizontalAnchorComboBox.getSelectedIndex());
        tp.setVerticalAnchoring(m_VerticalAnchorComboBox.getSelectedIndex());
        tp.setJustification(m_Justification);
        m_Document.markDirty("Edit Text");
    }

    public TextEditor(DraftDocument _draftDocument) {
        super(_draftDocument, "Text Editor");
        m_Document = _draftDocument;
        // The primitive being edited is held in a Variable registered with the draft document
        // under this name; getTextPrimitive, setTextPrimitive and edit all go through it.
        m_Document.addVariable(null, "TEXTEDIT_LASTITEM", m_TextPrimitive = new Variable());

        m_EditorPane = new JTextPane();
        m_ToolKit = new RTFEditorKit();
        m_EditorPane.setEditorKit(m_ToolKit);
        // Used only until edit calls setDocument; no Undoer listens to this document, so edits
        // made to it are not recorded for undo.
        m_StyledDoc = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
        m_EditorPane.setDocument(m_StyledDoc);

        // Must run before the panel is assembled, because it also creates m_Toolbar and every
        // control placed on it.
        JMenuBar menuBar = createMenuBar();

        m_ScrollPane = new JScrollPane(m_EditorPane);
        m_ScrollPane.setPreferredSize(new Dimension(400, 200));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(m_ScrollPane, BorderLayout.CENTER);
        panel.add(m_Toolbar, BorderLayout.NORTH);

        setContent(panel);
        setJMenuBar(menuBar);
        m_ScrollPane.requestFocusInWindow();

        // Every caret move, selection changes included, re-syncs the toolbar from the character at
        // the dot.
        CaretListener lst = new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                showAttributes(e.getDot());
            }
        };
        m_EditorPane.addCaretListener(lst);
        FocusListener flst = new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Restore selection from variables when we regain
                if (m_Start >= 0 && m_Finish >= 0) {
                    // If the caret already sits at the start, the selection is rebuilt with the
                    // dot at the start, keeping a right-to-left selection's direction: a saved
                    // 3..8 with the caret at 3 comes back with mark 8 and dot 3, whereas select
                    // would put the dot at 8.
                    if (m_EditorPane.getCaretPosition() == m_Start) {
                        m_EditorPane.setCaretPosition(m_Finish);
                        m_EditorPane.moveCaretPosition(m_Start);
                    } else {
                        m_EditorPane.select(m_Start, m_Finish);
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Remember selection in variables when we lose focus
                m_Start = m_EditorPane.getSelectionStart();
                m_Finish = m_EditorPane.getSelectionEnd();
            }
        };
        m_EditorPane.addFocusListener(flst);
        // Brings the initial toolbar state in line with the first character of the current
        // document.
        showAttributes(0);
        showStyles();
        m_ScrollPane.requestFocusInWindow();
    }

    /**
     * Needed because Enter is rebound in createMenuBar, so the pane's own line-break handling no
     * longer runs. The selection is replaced by one line break inserted with null attributes; for
     * example, a selection of 2..5 loses characters 2 to 4, while an empty selection removes
     * nothing.
     */
    private void insertNewLine() {
        try {
            int start = m_EditorPane.getSelectionStart();
            int finish = m_EditorPane.getSelectionEnd();
            m_StyledDoc.remove(start, finish - start);
            m_StyledDoc.insertString(start, "\n", null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        m_Toolbar = PartFactory.createHorizontalBox();
        m_Toolbar.setFocusable(false);

        JMenu mEdit = new JMenu("Edit");
        mEdit.setMnemonic('e');
        Action action;

        action = new AbstractAction("Copy",
                new ImageIcon("edit_copy.gif")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        m_EditorPane.copy();
                    }
                };
        JMenuItem item = mEdit.add(action);
        // Shortcuts are taken from the draft document rather than fixed here.
        item.setAccelerator(m_Document.getCopyShortcut());

        action = new AbstractAction("Cut",
                new ImageIcon("edit_cut.gif")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        m_EditorPane.cut();
                    }
                };
        item = mEdit.add(action);
        item.setAccelerator(m_Document.getCutShortcut());

        action = new AbstractAction("Paste",
                new ImageIcon("edit_paste.gif")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        m_EditorPane.paste();
                    }
                };
        item = mEdit.add(action);
        item.setMnemonic('p');
        item.setAccelerator(m_Document.getPasteShortcut());

        mEdit.add(new JSeparator());

        m_UndoAction = new AbstractAction("Undo",
                new ImageIcon("edit_undo.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // A failed undo is only logged; updateUndo still runs, so the menu
                            // reflects the manager's state either way.
                            m_Undo.undo();
                        } catch (CannotUndoException ex) {
                            System.err.println("Unable to undo: " + ex);
                        }
                        updateUndo();
                    }
                };
        item = mEdit.add(m_UndoAction);
        item.setAccelerator(m_Document.getUndoShortcut());

        m_RedoAction = new AbstractAction("Redo",
                new ImageIcon("edit_redo.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            m_Undo.redo();
                        } catch (CannotRedoException ex) {
                            System.err.println("Unable to redo: " + ex);
                        }
                        updateUndo();
                    }
                };
        item = mEdit.add(m_RedoAction);
        item.setAccelerator(m_Document.getRedoShortcut());

        mEdit.add(new JSeparator());
        menuBar.add(mEdit);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        m_FontNames = ge.getAvailableFontFamilyNames();

        ImageIcon multilineIcon = new ImageIcon(Icons.clss.getResource("multiline.gif"));
        m_Multiline = new SmallToggleButton(false, multilineIcon, multilineIcon, "Multiline entry");
        m_Multiline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        m_Toolbar.add(m_Multiline);

        // Editable so a family name missing from the installed list can be typed; whatever text is
        // selected or typed becomes the font family.
        m_Fonts = new JComboBox<>(m_FontNames);
        m_Fonts.setMaximumSize(m_Fonts.getPreferredSize());
        m_Fonts.setEditable(true);
        ActionListener lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_FontName = m_Fonts.getSelectedItem().toString();
                MutableAttributeSet attr = new SimpleAttributeSet();
                StyleConstants.setFontFamily(attr, m_FontName);
                setAttributeSet(attr);
                // Returns focus to the pane so focusGained re-selects the remembered range after
                // the click on the toolbar.
                m_EditorPane.grabFocus();
            }
        };
        m_Fonts.addActionListener(lst);
        m_Toolbar.add(m_Fonts);

        m_FontSizeAsStrings = new String[]{"8", "9", "10", "11", "12", "14",
            "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

        m_FontSizes = new JComboBox<>(m_FontSizeAsStrings);
        m_FontSizes.setMaximumSize(m_FontSizes.getPreferredSize());
        m_FontSizes.setEditable(true);

        lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int fontSize = 0;
                try {
                    // Text that is not a whole number, such as "12.5", is ignored and leaves
                    // m_FontSize and the document unchanged.
                    fontSize = Integer.parseInt(m_FontSizes.getSelectedItem().toString());
                } catch (NumberFormatException ex) {
                    return;
                }
                m_FontSize = fontSize;
                MutableAttributeSet attr = new SimpleAttributeSet();
                StyleConstants.setFontSize(attr, fontSize);
                setAttributeSet(attr);
                m_EditorPane.grabFocus();
            }
        };
        m_FontSizes.addActionListener(lst);
        m_Toolbar.add(m_FontSizes);

        ImageIcon boldIcon = new ImageIcon(Icons.clss.getResource("bold.gif"));
        m_Bold = new SmallToggleButton(false, boldIcon, boldIcon, "Bold font");
        lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MutableAttributeSet attr = new SimpleAttributeSet();
                // Applies the button's selection state at this moment, so the same listener turns
                // bold on or off.
                StyleConstants.setBold(attr, m_Bold.isSelected());
                setAttributeSet(attr);
                m_EditorPane.grabFocus();
            }
        };

        m_Bold.addActionListener(lst);
        m_Toolbar.add(m_Bold);

        ImageIcon italicIcon = new ImageIcon(Icons.clss.getResource("italic.gif"));
        m_Italic = new SmallToggleButton(false, italicIcon, italicIcon, "Italic font");
        lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MutableAttributeSet attr = new SimpleAttributeSet();
                StyleConstants.setItalic(attr, m_Italic.isSelected());
                setAttributeSet(attr);
                m_EditorPane.grabFocus();
            }
        };

        m_Italic.addActionListener(lst);
        m_Toolbar.add(m_Italic);

        // The list position is the stored anchoring value, because edit selects by index and
        // writes back getSelectedIndex; reordering or inserting entries changes the meaning of
        // saved values.
        m_HorizontalAnchorComboBox = new JComboBox<>(new String[]{"Left", "Center", "Right"});
        m_Toolbar.add(m_HorizontalAnchorComboBox);
        m_VerticalAnchorComboBox = new JComboBox<>(new String[]{"First Ascender", "First Baseline", "First Descender", "Center", "Last Ascender", "Last Baseline", "Last Descender", "Caps Center"});
        m_Toolbar.add(m_VerticalAnchorComboBox);

        ImageIcon leftJustifyIcon = new ImageIcon(Icons.clss.getResource("leftjustify.gif"));
        m_LeftJustify = new SmallToggleButton(false, leftJustifyIcon, leftJustifyIcon, "Left justify");
        m_Toolbar.add(m_LeftJustify);
        ImageIcon rightJustifyIcon = new ImageIcon(Icons.clss.getResource("rightjustify.gif"));
        m_RightJustify = new SmallToggleButton(false, rightJustifyIcon, rightJustifyIcon, "Right justify");
        m_Toolbar.add(m_RightJustify);

        // These only change m_Justification; the text in the pane keeps its own alignment.
        m_RightJustify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_Justification = StyleConstants.ALIGN_RIGHT;
                updateJustificationButtons();
            }
        });
        m_LeftJustify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_Justification = StyleConstants.ALIGN_LEFT;
                updateJustificationButtons();
            }
        });

        // Enter inserts a line break in multiline mode, otherwise it closes the dialog
        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        Action enterAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {

                // Reads the Multiline toggle at each key press, so the toggle can be switched
                // while typing.
                if (m_Multiline.isSelected()) {
                    insertNewLine();
                } else {
                    closeDialog();
                }
            }
        };

        // The action object is both the input map's value and the action map's key, so the two
        // lookups meet.
        m_EditorPane.getInputMap().put(enterKeyStroke, enterAction);
        m_EditorPane.getActionMap().put(enterAction, enterAction);

        // Texts come from the ToolTips bundle; a missing key shows placeholder text rather than
        // failing.
        m_HorizontalAnchorComboBox.setToolTipText(ToolTips.getToolTip("texthorizontalanchoring"));
        m_VerticalAnchorComboBox.setToolTipText(ToolTips.getToolTip("textverticalanchoring"));
        m_Fonts.setToolTipText(ToolTips.getToolTip("textfontsize"));
        m_FontSizes.setToolTipText(ToolTips.getToolTip("textsize"));
        m_Bold.setToolTipText(ToolTips.getToolTip("textstylebold"));
        m_Italic.setToolTipText(ToolTips.getToolTip("textstyleitalics"));
        m_Multiline.setToolTipText(ToolTips.getToolTip("multiline"));

        m_LeftJustify.setToolTipText(ToolTips.getToolTip("leftjustify"));
        m_RightJustify.setToolTipText(ToolTips.getToolTip("rightjustify"));

        return menuBar;
    }

    /**
     * For example, moving the caret into bold 14-point text selects "14" in the size combo and
     * sets the Bold toggle, touching only controls whose value differs.
     */
    protected void showAttributes(int p) {
        m_SkipUpdate = true;
        // The character element covering p supplies the attributes, so during a selection only the
        // character at the dot is reflected.
        AttributeSet a = m_StyledDoc.getCharacterElement(p).getAttributes();

        String name = StyleConstants.getFontFamily(a);
        if (!m_FontName.equals(name)) {
            m_FontName = name;
            m_Fonts.setSelectedItem(name);
        }

        int size = StyleConstants.getFontSize(a);
        if (m_FontSize != size) {
            m_FontSize = size;
            m_FontSizes.setSelectedItem(Integer.toString(m_FontSize));
        }

        boolean bold = StyleConstants.isBold(a);
        if (bold != m_Bold.isSelected()) {
            m_Bold.setSelected(bold);
        }
        boolean italic = StyleConstants.isItalic(a);
        if (italic != m_Italic.isSelected()) {
            m_Italic.setSelected(italic);
        }

        m_SkipUpdate = false;
    }

    protected void setAttributeSet(AttributeSet attr) {
        setAttributeSet(attr, false);
    }

    /**
     * Font, size, bold and italic all take the character path. The paragraph path applies attr to
     * the paragraphs covering the range. Passing replace=false merges attr into the existing
     * attributes, so setting bold keeps the font and size.
     */
    protected void setAttributeSet(AttributeSet attr, boolean setParagraphAttributes) {
        if (m_SkipUpdate) {
            return;
        }

        int start = m_EditorPane.getSelectionStart();
        int finish = m_EditorPane.getSelectionEnd();
        if (!m_EditorPane.hasFocus()) {
            // It gets deselected when you click on the toolbar
            start = m_Start;
            finish = m_Finish;
        }
        if (setParagraphAttributes) {
            m_StyledDoc.setParagraphAttributes(start, finish - start, attr, false);
        } else {
            // For example, a remembered range of 2..5 with bold set makes characters 2, 3 and 4
            // bold.
            if (start != finish) {
                m_StyledDoc.setCharacterAttributes(start, finish - start, attr, false);
            } else {
                // With no selection, the change goes into the kit's input attributes, so it
                // affects text typed next at the caret rather than existing text.
                MutableAttributeSet inputAttributes = m_ToolKit.getInputAttributes();
                inputAttributes.addAttributes(attr);
            }
        }
    }

    protected void showStyles() {
    }

    /**
     * Enables each action only when the manager can perform it and labels it with the manager's
     * presentation name, falling back to plain Undo or Redo.
     */
    protected void updateUndo() {
        if (m_Undo.canUndo()) {
            m_UndoAction.setEnabled(true);
            m_UndoAction.putValue(Action.NAME, m_Undo.getUndoPresentationName());
        } else {
            m_UndoAction.setEnabled(false);
            m_UndoAction.putValue(Action.NAME, "Undo");
        }

        if (m_Undo.canRedo()) {
            m_RedoAction.setEnabled(true);
            m_RedoAction.putValue(Action.NAME, m_Undo.getRedoPresentationName());
        } else {
            m_RedoAction.setEnabled(false);
            m_RedoAction.putValue(Action.NAME, "Redo");
        }
    }

    public void setDocument(DefaultStyledDocument doc) {
        // The undo listener moves over to the new document with a fresh history; any selection
        // saved for the previous document is not moved over.
        m_StyledDoc.removeUndoableEditListener(m_Undoer);
        m_StyledDoc = doc;
        m_StyledDoc.addUndoableEditListener(m_Undoer = new Undoer());
        m_EditorPane.setDocument(m_StyledDoc);
    }

    public DefaultStyledDocument getDocument() {
        return m_StyledDoc;
    }

    public JTextPane getTextPane() {
        return m_EditorPane;
    }

    /**
     * With moveUp the dot ends at xStart, as in focusGained. Reading the bounds back from the pane
     * stores them ordered start before finish, so toolbar changes target this range even while the
     * pane lacks focus.
     */
    public void setSelection(int xStart, int xFinish, boolean moveUp) {
        if (moveUp) {
            m_EditorPane.setCaretPosition(xFinish);
            m_EditorPane.moveCaretPosition(xStart);
        } else {
            m_EditorPane.select(xStart, xFinish);
        }
        m_Start = m_EditorPane.getSelectionStart();
        m_Finish = m_EditorPane.getSelectionEnd();
    }

    /**
     * Each instance listens to one document. Its constructor calls die on the shared manager and
     * then updateUndo, which uses m_UndoAction and m_RedoAction, so an Undoer may only be created
     * after createMenuBar has run.
     */
    class Undoer implements UndoableEditListener {

        public Undoer() {
            m_Undo.die();
            updateUndo();
        }

        /**
         * Text and attribute changes to the document arrive here; each is added as one undoable
         * step and the menu items are refreshed.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            m_Undo.addEdit(e.getEdit());
            updateUndo();
        }
    }

}
