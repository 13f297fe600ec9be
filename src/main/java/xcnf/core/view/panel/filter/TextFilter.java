/*
 * Filters the view by the text typed into a field, driving a selector of a FilterModel.
 * parseParams builds the field and reads the initial text and the enabled flag, and setModel
 * applies an enabled filter at once. The toggle button switches the selector on or off through
 * doToggle. Mouse clicks and key releases evaluate the current text again and pass the returned
 * row to setSelection.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Filter f&uuml;r Textfelder.
 *
 */

public class TextFilter extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    protected JTextField myTextField;
    /**
     * Text used by the last doSelect evaluation; it starts empty, so the first key release with
     * non-empty text evaluates.
     */
    protected String myLastText;
    /**
     * Caret visibility captured on mouse press before the focus request; textFieldAction moves the
     * caret and selects text only when it was hidden.
     */
    protected boolean myVisibleCaret;
    private String initialValue; // initial value defined via filter definition

    /**
     * Konstruktor
     *
     * @param label Filterlabel
     */

    public TextFilter(String label) {
        super(label);
    }

    @Override
    public void parseParams(List<Object> params) {
        // The default initial text is the configured wildcard character.
        String init = Character.toString(XCNFSettings.getInstance().getWildcard());
        parseP(params, init);
    }

    protected void parseP(List<Object> params, String init) {
        String on = "0";
        String set = init;
        // One param is the enabled flag; with two or more, the first is the initial text and the
        // second the flag, and any further ones are ignored. Only "1" enables: ["ab", "1"] starts
        // enabled showing "ab".
        if (!params.isEmpty()) {
            int size = params.size();
            if (size > 1) {
                set = (String) params.get(0);
                on = (String) params.get(1);
            } else {
                on = (String) params.get(0);
            }
        }
        boolean enabled = "1".equals(on);
        // initControl must run first because it creates myTextField, which the next lines fill.
        initControl(enabled);
        // This is the text that reset restores.
        initialValue = set;
        myTextField.setText(initialValue);
    }

    /**
     * Setzt einen Wert.
     *
     * @param initValue Wert
     */

    @Override
    public void initValue(String initValue) {
        myTextField.setText(initValue);
        // The new text reaches the selector only while the filter is active, and no evaluation
        // runs here.
        if (hasFilterStatus()) {
            filterModel.enableSelector(selectorIndex, initValue);
        }
    }

    @Override
    public void setModel(JTable table, FilterModel filterModel, EditDesc editDesc) {
        super.setModel(table, filterModel, editDesc);

        // Once the model is known, an enabled filter is applied by selecting the toggle and
        // calling doToggle directly.
        if (myEnabled) {
            toggleButton.setSelected(true);
            doToggle();
        }
    }

    @Override
    protected boolean isInitiallyEnabled() {
        return myEnabled;
    }

    @Override
    protected int addSelector() {
        return filterModel.addSelector(columnIndex, 1, null);
    }

    @Override
    protected void initControl(boolean enabled) {
        myEnabled = enabled;
        myTextField = new XJTextField() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void processMouseEvent(MouseEvent e) {
                /*
                 * Rechtsklicks an das Elternelement weiterreichen, damit dort das Kontextmenue erscheint.
                 */
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Right clicks go to the parent, so a context menu listener registered there
                    // receives them.
                    getParent().dispatchEvent(e);
                } else {
                    super.processMouseEvent(e);
                }
            }
        };
        myTextField.setText(Character.toString(XCNFSettings.getInstance().getWildcard()));
        myLastText = "";
        myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());
        add(myTextField, BorderLayout.CENTER);
        myTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (myTextField.isEnabled()) {
                    // A pending table edit must end first; if it cannot, the click leaves the
                    // focus where it is.
                    if (!EditorControl.stopEditing()) {
                        return;
                    }
                    myTextField.requestFocus();
                    // Recorded before the focus moves, and read by textFieldAction on release.
                    myVisibleCaret = myTextField.getCaret().isVisible();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (myTextField.isEnabled()) {
                    textFieldAction();
                }
            }
        });
        myTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Typing causes a new evaluation only while the filter is switched on.
                if (toggleButton.isSelected()) {
                    doSelect();
                }
            }
        });
    }

    @Override
    public void setFocus() {
        // doClick flips the toggle as a user click would; selecting all the text then lets the
        // next keystroke replace it.
        toggleButton.doClick();
        myTextField.selectAll();
    }

    /**
     * Textfelder-Ereignis (Eingabe).
     */

    protected void textFieldAction() {
        myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
        String text = myTextField.getText();
        //
        // Wenn nichts markiert ist und das Wildcard-Zeichen das letzte Zeichen
        // ist, so Positionierung der Einfuegemarke VOR das Wildcard-Zeichen
        //
        int length = text.length();
        int pos = text.indexOf(XCNFSettings.getInstance().getWildcard());

        // Setzen des Eingabe-Cursors vor das Wildcard-Zeichen.
        if ((pos == length - 1) && (!myVisibleCaret)) {
            String selectedText = myTextField.getSelectedText();
            // Falls nichts markiert ist Eingabecursor setzen
            if (selectedText == null || selectedText.isEmpty()) {
                // Cursor wenn moeglich auf das Wildcard Zeichen setzen
                myTextField.setCaretPosition((length > 0) ? length - 1 : length);
            }
        }



        if (!myVisibleCaret) {

            String currentText = myTextField.getText();
            String wildcardCharacter = Character.toString(XCNFSettings.getInstance().getWildcard());
            if (!currentText.equals(wildcardCharacter)) {
                // nur wenn mehr steht; ein abschliessendes Wildcard-Zeichen wird nicht markiert
                int selectionEnd = (text.endsWith(wildcardCharacter)) ? length - 1
                        : length;
                // With "abc*" and a hidden caret, select(0, 3) marks "abc" and leaves the trailing
                // wildcard unmarked.
                myTextField.select(0, selectionEnd);
            }
        }

        // doSelect mit neuem Selektor
        if (!toggleButton.isSelected()) {
            // damit doToggle nicht 2x durchlaeuft
            toggleButton.setSelected(true);
        }

        // The text read at the start of the method is evaluated, together with the model row of
        // the current table selection.
        int selIndex = filterModel.enableSelectorEvaluate(selectorIndex, text,
                JTables.selectedModelRowOf(myJTable));
        setSelection(selIndex);

    }

    /**
     * Selektor ein- oder ausschalten.
     *
     * @return gefundene Zeile
     */

    @Override
    protected int doToggle() {
        int ret;

        // Both branches pass the model row of the current selection and return the row the filter
        // model reports.
        if (toggleButton.isSelected()) {
            myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
            String text = myTextField.getText();

            ret = filterModel.enableSelectorEvaluate(selectorIndex, text,
                    JTables.selectedModelRowOf(myJTable));
        } else {
            myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());
            filterModel.disableSelector(selectorIndex);
            ret = filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
        }
        return ret;
    }

    /**
     * Suche nach betreffender Zeile.
     */

    protected void doSelect() {
        String text = myTextField.getText();
        // Keys that leave the text unchanged, such as arrow keys, skip the evaluation.
        if (text.equals(myLastText)) {
            return;
        }
        myLastText = text;

        int selIndex = filterModel.enableSelectorEvaluate(selectorIndex, text,
                JTables.selectedModelRowOf(myJTable));
        setSelection(selIndex);
    }

    @Override
    public void reset() {
        // The text is restored before super.reset, so the field shows the configured initial value
        // again.
        myTextField.setText(initialValue);
        super.reset();
    }




}
