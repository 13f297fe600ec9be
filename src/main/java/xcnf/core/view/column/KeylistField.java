/*
 * Shows one column of an IDataModel at the current row as a text field with an optional arrow
 * button, and hands editing to an Editor. setModel must come first, since loadValue and the other
 * model calls read myModel; loadValue then renders the value and sets colors and editability.
 * Editing starts from a mouse release, the arrow button or focus gain and must pass
 * EditorControl.stopEditing. doEdit then registers the field as CellEditorListener, so
 * editingStopped writes the result back and reloads. In select mode the same column keeps the
 * value, the enabled flag, the negated flag and the modifier in model rows 0 to 3.
 */
package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicArrowButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTextComponents;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.select.Selector;

/**
 * Maskenfeld für Keylist-Felder mit Textfeld und Pfeilbutton.
 */
public class KeylistField extends JPanel
implements IMaskField, MouseListener, CellEditorListener, FocusListener
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(KeylistField.class);

    /**
     * Shared label that is never shown; it is used only to measure the preferred width of rendered
     * text in getToolTipText.
     */
    private static final JLabel SIZE_LABEL = new JLabel();

    protected JTextField myTf;

    protected JButton myAb;

    private AbstractButton myButton;

    /**
     * Multiple-edit flag set by setMultipleEdit. It is forwarded to the editor in doEdit and,
     * together with myButton, decides whether setMode writes the enabled flag into row 1.
     */
    private boolean myMEdit;

    /** Information, ob das Feld gerade in einem Selektionsmaske verwendet wird */
    protected boolean mySelectMode;

    protected IDataModel myModel;

    protected int myColumn;

    protected int myRow;

    protected Editor myEditor;

    /**
     * True from the start of an edit until editingStopped or editingCanceled. It blocks a second
     * start and makes setColor keep myEditColor.
     */
    protected boolean isEditing;

    protected boolean ignore;

    protected Color myEditColor = XCNFSettings.getInstance().getEditColor();

    /**
     * Value that myClicked returns to after each arrow-button press; subclasses set it to false.
     */
    protected boolean myMouseClicked = true;

    /**
     * Passed to a KeylistEditor through setClicked when a mouse release starts an edit; the arrow
     * listener forces it to true for one call.
     */
    protected boolean myClicked = true;

    /**
     * Standardkonstruktor.
     */
    public KeylistField()
    {
        this(0);
    }

    /**
     * Konstruktor.
     *
     * @param pdf bei pdf=0 wird der Pfeilbutton angezeigt.
     */
    public KeylistField(final int pdf)
    {
        super(new BorderLayout());

        this.init(pdf);
    }

    public final JTextField getTextField()
    {
        return this.myTf;
    }

    @SuppressWarnings("serial")
    protected JTextField makeTextField()
    {
        // The field starts disabled; loadValue enables it once an editor is set, and setMode
        // enables it as well.
        final JTextField tf = new ToolTipTextField(this);
        tf.setEnabled(false);
        return tf;
    }

    protected ActionListener makeArrowActionListener()
    {
        return event ->
        {
            // During an edit the arrow only toggles the KeylistEditor state. Otherwise it
            // simulates a mouse release with a null event, which mouseReleased tolerates, so the
            // same edit-start checks apply.
            if (KeylistField.this.isEditing)
            {
                if (KeylistField.this.myEditor instanceof KeylistEditor)
                {
                    ((KeylistEditor) KeylistField.this.myEditor).changeState();
                }
            }
            else
            {
                KeylistField.this.myClicked = true;
                KeylistField.this.mouseReleased(null);
                KeylistField.this.myClicked = KeylistField.this.myMouseClicked;
            }
        };
    }

    private void init(final int pdf)
    {
        this.myTf = makeTextField();
        // The arrow is created even when it is not added to the panel, because isEditable,
        // setEditor and loadValue use it; it stays disabled until an editor is set.
        this.myAb = makeArrow();
        this.myAb.setName("ComboBox.arrowButton");
        this.myAb.addActionListener(makeArrowActionListener());

        this.myAb.setEnabled(false);
        this.add(this.myTf, BorderLayout.CENTER);

        // Pfeilbutton nur bei pdf == 0
        if (pdf == 0)
        {
            this.add(this.myAb, BorderLayout.EAST);
        }

        this.myTf.setBackground(XCNFSettings.getInstance().getDisabledColor());
        this.myTf.addMouseListener(this);
        this.myTf.addFocusListener(this);
    }

    @Override
    public String getToolTipText(final MouseEvent evt)
    {
        // The bounds checks keep the model reads below inside the current row and column counts.
        if (this.myTf.isEnabled() && this.myModel != null && this.myRow < this.myModel.getRowCount() && this.myColumn < this.myModel.getColumnCount())
        {
            final EditDesc editDesc = this.myModel.getEditDesc(this.myColumn);
            final Object value = this.myModel.getValueAt(this.myRow, this.myColumn);
            final String tip = editDesc.getRenderedValue(this.myModel, this.myRow, value);
            SIZE_LABEL.setText(tip);
            SIZE_LABEL.setFont(getFont());

            final Dimension dim = SIZE_LABEL.getPreferredSize();
            final Dimension myDim = this.myTf.getSize();
            // The tooltip shows the rendered value only when it would not fit. For a text field 80
            // pixels wide and text measuring 78, 78 + 6 exceeds 80, so the text is returned.
            // Otherwise the normal tooltip appears only while Control is held.
            if (myDim.width < dim.width + 6)
            {
                return tip;
            }
        }

        return evt.isControlDown() ? super.getToolTipText(evt) : null;
    }

    /**
     * Baut den Button
     *
     * @return JButton Button
     */
    protected JButton makeArrow()
    {
        return new BasicArrowButton(SwingConstants.SOUTH, UIManager.getColor("ComboBox.buttonBackground"),
                UIManager.getColor("ComboBox.buttonShadow"), UIManager.getColor("ComboBox.buttonDarkShadow"),
                UIManager.getColor("ComboBox.buttonHighlight"));
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        // Only the text field is toggled; the arrow button is managed separately by setEditor and
        // loadValue.
        this.myTf.setEnabled(enabled);
    }

    @Override
    public void setModel(final IDataModel model, final int column)
    {
        this.myModel = model;
        this.myColumn = column;
        // This call needs the model and column set just above, and every later model access in
        // this class relies on setModel having run.
        this.myTf.setHorizontalAlignment(this.myModel.getEditDesc(this.myColumn).maskAlignToSwing());
    }

    @Override
    public void setSelectDialogPanel(final ISelectDialogPanel sdp)
    {
        // nothing here
    }

    @Override
    public void setSelectMode(final boolean selectMode)
    {
        this.mySelectMode = selectMode;
    }

    /**
     * Aktualisiert die Anzeigefarbe.
     *
     * @param color Farbe
     */
    @Override
    public void setColor(final Color color)
    {
        // While an edit is running the edit color wins, so a color refresh does not hide the
        // active edit.
        this.myTf.setBackground(this.isEditing ? this.myEditColor : color);
    }

    @Override
    public void setBackground(final Color color)
    {
        // setBackground can be reached while the JPanel superclass is still being constructed,
        // before init has created myTf, so the panel itself is colored then. After that, colors go
        // to the text field, and setBg is the way to color the panel.
        if (this.myTf != null)
        {
            this.myTf.setBackground(color);
        }
        else
        {
            super.setBackground(color);
        }
    }

    /**
     * Setzt den Hintergrund des Panels selbst.
     */
    public void setBg(final Color color)
    {
        super.setBackground(color);
    }

    @Override
    public void setEditColor(final Color color)
    {
        this.myEditColor = color;
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    @Override
    public int getLines()
    {
        return 1;
    }

    @Override
    public void loadValue(final int row)
    {
        logger.trace("{} about to load value of row {} ...", this, row);
        // The text field is only enabled here when an editor exists; without one it stays as
        // clearValue or makeTextField left it.
        if (!this.myTf.isEnabled() && this.myEditor != null)
        {
            this.myTf.setEnabled(true);
        }
        final boolean change = this.myModel.isCellEditable(row, this.myColumn);
        // myRow must be set before loadVal, which reads the model at myRow.
        this.myRow = row;
        final Object value = loadVal();
        // gelesener Wert ist nun im myTf. Farben setzen

        final XCNFSettings settings = XCNFSettings.getInstance();
        Color foreground = change ? settings.getEditableColor() : settings.getReadonlyColor();

        this.myTf.setEditable(change);
        this.myTf.setForeground(foreground);

        // While an edit is running, the model's background and foreground colors are skipped so
        // the edit color stays. The not-null color below is still applied and takes precedence.
        if (!this.isEditing)
        {
            this.myTf.setBackground(this.myModel.getMaskColor(row, this.myColumn));
            Optional<Color> optionalForegroundColor = this.myModel.getForegroundColor(row, this.myColumn);
            if (optionalForegroundColor.isPresent())
            {
                myTf.setForeground(optionalForegroundColor.get());
            }
        }

        if (requireNotNullColor(value, this.mySelectMode))
        {
            this.myTf.setBackground(settings.getNotNullColor());
        }

        // nur mit Editor wird der Button abhängig von der Editierbarkeit
        // enabled oder disabled.
        if (this.myEditor != null)
        {
            this.myAb.setEnabled(change);
        }
    }

    @Override
    public boolean isEditable()
    {
        // Editability is read from the arrow button, which setEditor enables outright and
        // loadValue enables only for editable cells once an editor is set.
        return this.myAb.isEnabled();
    }

    protected Object loadVal()
    {
        // The caret position is read before setText replaces the text and is restored afterwards,
        // so a reload does not move the cursor.
        final int pos = this.myTf.getCaretPosition();
        final Object value = this.myModel.getValueAt(this.myRow, this.myColumn);
        final String text = this.myModel.getEditDesc(this.myColumn).getRenderedValue(this.myModel, this.myRow, value);
        this.myTf.setText(text);
        JTextComponents.setCaretPosition(this.myTf, pos);
        return value;
    }

    @Override
    public boolean isEmpty(final int row)
    {
        // Only an editable cell with a null value that the model marks as not-null counts as
        // empty; read-only cells never do.
        final boolean change = this.myModel.isCellEditable(row, this.myColumn);
        if (!change)
        {
            return false;
        }

        final Object value = this.myModel.getValueAt(row, this.myColumn);
        if (value != null)
        {
            return false;
        }

        return this.myModel.isNotNull(row, this.myColumn);
    }

    /**
     * Leert das Feld und deaktiviert es.
     */
    @Override
    public void clearValue()
    {
        this.myTf.setText(null);
        this.myTf.setBackground(XCNFSettings.getInstance().getDisabledColor());
        this.myTf.setEnabled(false);
    }

    /**
     * Fügt einen MouseListener hinzu.
     *
     * @param ml MouseListener
     */
    @Override
    public void addMListener(final MouseListener ml)
    {
        this.myTf.addMouseListener(ml);
    }

    @Override
    public void setEditor(final Editor editor)
    {
        logger.trace("{} set editor: {}", this, editor);
        this.myEditor = editor;
        // A click-to-edit editor gets a read-only text field, so typing cannot go around it; the
        // arrow is enabled either way. The editor must not be null.
        this.myTf.setEditable(!this.myEditor.editOnClick(this.mySelectMode));
        this.myAb.setEnabled(true);
    }

    @Override
    public int getColumn()
    {
        return this.myColumn;
    }

    @Override
    public int getRow()
    {
        return this.myRow;
    }

    @Override
    public IDataModel getDataModel()
    {
        return this.myModel;
    }

    @Override
    public Selector getSelector()
    {
        return this.myModel.getEditDesc(this.myColumn);
    }

    @Override
    public void setButton(final AbstractButton button)
    {
        logger.trace("{} set button: {}", this, button);
        this.myButton = button;
    }

    /**
     * Bearbeitet das Modedatenfeld einer Selektionsmaske.
     */
    protected void reloadMode()
    {
        // Rows 1 to 3 must hold a Boolean, a Boolean and a String; a null flag fails on unboxing.
        final Boolean enabled = (Boolean) this.myModel.getValueAt(1, this.myColumn);
        final Boolean negated = (Boolean) this.myModel.getValueAt(2, this.myColumn);
        final String modifier = (String) this.myModel.getValueAt(3, this.myColumn);
        this.setMode(enabled.booleanValue(), negated.booleanValue(), modifier);
    }

    @Override
    public Object getXValue()
    {
        return this.myModel.getValueAt(0, this.myColumn);
    }

    @Override
    public void setXValue(final Object value)
    {
        this.myModel.setValueAt(value, 0, this.myColumn);
    }

    @Override
    public boolean isXEnabled()
    {
        return ((Boolean) this.myModel.getValueAt(1, this.myColumn)).booleanValue();
    }

    @Override
    public boolean isXNegated()
    {
        // Outside select mode, negation is false and the modifier is null without reading the
        // model.
        return this.mySelectMode && ((Boolean) this.myModel.getValueAt(2, this.myColumn)).booleanValue();
    }

    @Override
    public String getXModifier()
    {
        return this.mySelectMode ? (String) this.myModel.getValueAt(3, this.myColumn) : null;
    }

    @Override
    public void setMode(final boolean enabled, final boolean negated, final String modifier)
    {
        logger.trace("{} set mode: enabled={}, negated={}, modifier={}", this, enabled, negated, modifier);

        if (enabled)
        {
            if (!this.myTf.isEnabled())
            {
                this.myTf.setEnabled(true);
            }

            // The enabled color is only applied when an editor is present, while disabling always
            // applies the disabled color.
            if (this.myEditor != null)
            {
                this.setColor(XCNFSettings.getInstance().getEnabledColor());
            }
            // The enabled flag in row 1 is written only when there is both a toggle button and
            // multiple edit; the current value of row 0 is then written back unchanged.
            if (this.myButton != null && this.myMEdit)
            {
                this.myModel.setValueAt(Boolean.TRUE, 1, this.myColumn);
                // Wert neu setzen
                final Object value = this.myModel.getValueAt(0, this.myColumn);
                this.myModel.setValueAt(value, 0, this.myColumn);
            }
        }
        else
        {
            this.setColor(XCNFSettings.getInstance().getDisabledColor());
            if (this.myButton != null && this.myMEdit)
            {
                this.myModel.setValueAt(Boolean.FALSE, 1, this.myColumn);
            }
        }
        // negated and modifier are stored only in select mode, where rows 2 and 3 hold them.
        if (this.mySelectMode)
        {
            this.myModel.setValueAt(Boolean.valueOf(negated), 2, this.myColumn);
            this.myModel.setValueAt(modifier, 3, this.myColumn);
        }
    }

    @Override
    public void setMultipleEdit(final boolean mEdit)
    {
        this.myMEdit = mEdit;
    }

    @Override
    public void mousePressed(final MouseEvent evt)
    {
        if (evt == null)
        {
            return;
        }

        logger.trace("{} mouse pressed: {}", this, evt);
        // An Alt+Shift press calls EditField.showColumn for this column and moves focus to the
        // parent. A Ctrl press in select mode moves focus away and sets ignore.
        if (evt.isAltDown() && evt.isShiftDown())
        {
            EditField.showColumn(this.myModel, this.myColumn);
            this.getParent().requestFocusInWindow();
        }

        if (this.mySelectMode && evt.isControlDown())
        {
            this.getParent().requestFocusInWindow();
            this.ignore = true;
        }
    }

    @Override
    public void mouseReleased(final MouseEvent evt)
    {
        logger.trace("{} mouse released: {}", this, evt);
        if (this.mySelectMode)
        {
            // A Ctrl release in select mode moves focus away and starts no edit.
            if (evt != null && evt.isControlDown())
            {
                this.getParent().requestFocusInWindow();
                return;
            }
        }

        if (this.myEditor == null)
        {
            return;
        }

        if (this.myTf.isEnabled() && this.myModel.isCellEditable(this.myRow, this.myColumn))
        {
            // The checks run left to right, so EditorControl.stopEditing is only called once
            // click-to-edit applies and no edit is active. If it returns false, nothing starts.
            if (this.myEditor.editOnClick(this.mySelectMode) && !this.isEditing && EditorControl.stopEditing())
            {
                if (this.myRow != -1 && this.myColumn != -1)
                {
                    // isEditing is set before doEdit, so nested start attempts from focus or the
                    // arrow are refused. The KeylistEditor receives myClicked here, whereas edits
                    // started through edit pass false.
                    this.isEditing = true;
                    this.myTf.setBackground(this.myEditColor);
                    if (this.myEditor instanceof KeylistEditor)
                    {
                        ((KeylistEditor) this.myEditor).setClicked(this.myClicked);
                    }
                    this.doEdit();
                }
            }
        }
    }

    @Override
    public void mouseClicked(final MouseEvent evt)
    {
    }

    @Override
    public void mouseEntered(final MouseEvent evt)
    {
    }

    @Override
    public void mouseExited(final MouseEvent evt)
    {
    }

    @Override
    public void focusGained(final FocusEvent event)
    {
        logger.trace("{} gained focus: event={}", this, event);
        logger.trace("Button selected: {}", this.myButton != null && !this.myButton.isSelected());
        if (event.getOppositeComponent() == null)
        {
            // Fokus kommt von außerhalb der Anwendung
            return;
        }

        activateEditMode();
    }

    protected final void activateEditMode()
    {
        if (this.myEditor == null || this.myModel == null || this.myRow == -1 || this.myColumn == -1)
        {
            return;
        }

        // An active edit skips stopEditing; otherwise the edit running elsewhere must stop first.
        // The edit color is set even when edit then returns early because isEditing is already
        // true.
        if (this.isEditing || EditorControl.stopEditing())
        {
            if (this.myModel.isCellEditable(this.myRow, this.myColumn))
            {
                this.myTf.setBackground(this.myEditColor);
                this.edit();
            }
        }
    }

    @Override
    public void focusLost(final FocusEvent event)
    {
        if (this.myModel == null || this.myRow == -1 || this.myColumn == -1)
        {
            return;
        }

        // The mask color is restored even while an edit is still running.
        this.myTf.setBackground(this.myModel.getMaskColor(this.myRow, this.myColumn));
    }

    protected void edit()
    {
        if (!this.isEditing && this.myRow != -1 && this.myColumn != -1)
        {
            logger.trace("{} effectively edit.", this);
            this.isEditing = true;
            if (this.myEditor instanceof KeylistEditor)
            {
                ((KeylistEditor) this.myEditor).setClicked(false);
            }
            this.doEdit();
        }
    }

    protected void doEdit()
    {
        logger.trace("{} do edit.", this);

        // enabled button
        if (this.myButton != null && !this.myButton.isSelected())
        {
            logger.trace("(myButton != null) && (!myButton.isSelected())");
            this.myButton.doClick();
            this.myTf.requestFocusInWindow();
        }

        // edit field
        this.myEditor.setMultipleEdit(this.myMEdit);
        // The editor receives the model's current value and this field. Registering as listener
        // last means editingStopped or editingCanceled ends this edit, and each of them removes
        // the registration.
        this.myEditor.getMaskCellEditorComponent(this.myModel, this.myModel.getValueAt(this.myRow, this.myColumn), this.mySelectMode, this.myRow,
                this.myColumn, this);
        this.myEditor.addCellEditorListener(this);
        this.myEditor.shouldSelectCell((EventObject) null);
    }

    @Override
    public void editingCanceled(final ChangeEvent c)
    {
        logger.trace("{} editing canceled: {}", this, c);

        this.myEditor.removeCellEditorListener(this);
        this.isEditing = false;
        // Reloading discards whatever the editor showed and restores the colors that depend on
        // isEditing; the hook runs after the reload.
        this.loadValue(this.myRow);
        editingCanceledHook();
    }

    protected void editingCanceledHook()
    {
        // ueberschreiben
    }

    @Override
    public void editingStopped(final ChangeEvent c)
    {
        logger.trace("{} editing stopped: {}", this, c);

        // The value is read before the listener is removed and written to the model before
        // reloading, so the field then shows the stored value as rendered by EditDesc.
        final Object value = this.myEditor.getCellEditorValue();
        this.myEditor.removeCellEditorListener(this);
        this.myModel.setValueAt(value, this.myRow, this.myColumn);
        this.isEditing = false;
        this.loadValue(this.myRow);
        editingStoppedHook();
    }

    protected void editingStoppedHook()
    {
        // ueberschreiben
    }

    @Override
    public String[] getModifiers()
    {
        // Keylist fields offer no modifiers, and setModifier ignores any it is given.
        return null;
    }

    @Override
    public void setModifier(final String modifier)
    {
        return;
    }

    @Override
    public void setFocus()
    {
        IMaskField.requestEditFocusFor(this.myTf);
    }

    @Override
    public boolean isEditing()
    {
        return this.isEditing;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("isEditing", this.isEditing) //
                .add("ignore", this.ignore) //
                .add("myMouseClicked", this.myMouseClicked) //
                .add("myClicked", this.myClicked) //
                .toString();
    }
}
