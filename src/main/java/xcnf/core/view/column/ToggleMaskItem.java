package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.select.Selector;
import xcnf.xselectPackage.ModifierButton;

/**
 * a {@link XJToggleTipButton} is the column label.
 * when pushing the toggle button, the mask field is enabled/disabled
 * depending on the toggle state.
 * <br>modes are read/write, enabled/disabled, negated/notNegated
 */
public class ToggleMaskItem extends AbstractMaskItem<IMaskField, JComponent>
        implements ActionListener {
    /**
     * a field for the row header
     */
    protected XJToggleTipButton toggleButton = new XJToggleTipButton();
    
    /**
     * used for EditViews with negation modes (EditField)
     */
    protected JToggleButton negationButton;
    
    /**
     * used for selection with modifier
     */
    protected ModifierButton modifierButton;
    
    /** toggling possible */
    private boolean toggleEnabled = true;
    
    /**
     * field is always editable
     */
    private boolean alwaysEditable;
    
    /**
     * set while a mouse click selects the toggle button,
     * so the action handler does not notify the editor listeners.
     */
    private boolean pressed;
    
    /**
     * set when ctrl is pressed on an unselected toggle button,
     * so the following click does not deselect it.
     */
    private boolean skip;

    /**
     * Set by setReadOnly; while true, setMode, actionPerformed and both mouse handlers do nothing,
     * and nothing here clears it.
     */
    protected boolean readOnly;

    /**
     * data cell of a table column.
     *
     * @param maskField any {@link IMaskField} used to represent a value and (optionaly) its criteria
     * @param alwaysEditable field is always editable
     */
    public ToggleMaskItem(final IMaskField maskField,
                          final boolean alwaysEditable) {
        super(maskField);
        this.alwaysEditable = alwaysEditable;
        // The mask field gets the toggle button before any listener is added.
        getMaskField().setButton(toggleButton);
        getMaskField().setEditColor(XCNFSettings.getInstance().getEnabledColor());
        toggleButton.addActionListener(this);
        // The mouse handler listens on the mask field, not on the toggle button.
        getMaskField().addMListener(new MouseEventHandler());
    }

    @Override
    public JComponent getLabel() {
        return toggleButton;
    }

    public boolean isAlwaysEditable() {
        return alwaysEditable;
    }

    @Override
    public void setModel(final IDataModel model, final int row) {
        getMaskField().setModel(model, row);
        final EditDesc desc = model.getEditDesc(row);
        if (!readOnly) {
            // In read-only mode the mask field keeps whatever editor it already had.
            final Editor ed = (mySelectMode) ? desc.getSelectEditor() : desc.getEditor();
            getMaskField().setEditor(ed);
        }
        final Selector selector = getMaskField().getSelector();
        toggleButton.setEditDesc(desc);
        toggleButton.setText(selector.getMaskLabel());
        // The mode is read back from the mask field only after the value is loaded.
        getMaskField().loadValue(0);
        setMode(
                getMaskField().isXEnabled(),
                getMaskField().isXNegated(),
                getMaskField().getXModifier());
    }

    /**
     * enable or disable the toggle button.
     * enabling is ignored when read only,
     * once disabled, toggling stays disabled.
     */
    public void setToggleEnabled(final boolean state) {
        // toggleEnabled only ever goes to false. Enabling the button later leaves the flag false,
        // so actionPerformed and setMode disable the button again.
        if (readOnly && state) {
            return;
        }
        toggleButton.setEnabled(state);
        if (!state) {
            toggleEnabled = false;
        }
    }

    @Override
    public void loadValue(final int row) {
        getMaskField().loadValue(row);
        // Selected and editing gives the editable color, selected alone the enabled color,
        // unselected the disabled color.
        final Color c;
        if (toggleButton.isSelected()) {
            c = (getMaskField().isEditing())
                    ? XCNFSettings.getInstance().getEditableColor()
                    : XCNFSettings.getInstance().getEnabledColor();
        } else {
            c = XCNFSettings.getInstance().getDisabledColor();
        }
        getMaskField().setColor(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (readOnly) {
            return;
        }
        // The mask field takes its mode from the current button states. A missing negation or
        // modifier button counts as not negated and no modifier.
        getMaskField().setMode(
                toggleButton.isSelected(),
                isNegationButtonSelected(),
                getModifier());
        if (!toggleEnabled) {
            toggleButton.setEnabled(false);
        }
        // Editor listeners are not notified while the mouse handler has set pressed.
        if (!pressed) {
            EditorControl.notifyListeners(false);
        }
    }

    @Override
    public void loadCriteria(final ICriteriaSaveModel csm) {
        final Selector selector = getMaskField().getSelector();
        // The selector must load the saved value first, because the mode and modifier below are
        // read back from the mask field.
        selector.loadSelectValue(csm);
        getMaskField().setModifier(getMaskField().getXModifier());
        setMode(getMaskField().isXEnabled(), getMaskField().isXNegated(), getMaskField().getXModifier());
        getMaskField().loadValue(0);
        // The loaded value is written back through setXValue.
        final Object readBack = getMaskField().getXValue();
        getMaskField().setXValue(readBack);
        getMaskField().setColor((toggleButton.isSelected())
                ? XCNFSettings.getInstance().getEnabledColor()
                : XCNFSettings.getInstance().getDisabledColor());
    }

    /**
     * Called by setMode when the modifier button shows another text. It does nothing here;
     * subclasses override it.
     */
    protected void switchField(String modifier) {}

    /**
     * save criteria (for selection) for a table row.
     *
     * @param csm used to create bundle name for saving and save context to store global or local criteria
     * @param context bundle context
     */
    @Override
    public void saveCriteria(final ICriteriaSaveModel csm, final long context) {
        final Selector selector = getMaskField().getSelector();
        selector.storeSelectValue(csm, context);
    }

    /**
     * set and show mode.
     * {@inheritDoc}
     */
    @Override
    public void setMode(final boolean selected, final boolean negated, final String modifier) {
        if (readOnly) {
            return;
        }
        getMaskField().setMode(selected, negated, modifier);
        // The button is touched only when its state differs. Deselecting it while toggling is
        // disabled also disables the button.
        if (toggleButton.isSelected() != selected) {
            toggleButton.setSelected(selected);
            if (!selected && !toggleEnabled) {
                toggleButton.setEnabled(toggleEnabled);
            }
        }
        // switch to field which can display modifier
        if (modifierButton != null && modifier != null && !modifierButton.getText().equals(modifier)) {
            switchField(modifier);
        }
        if (negationButton != null && negationButton.isSelected() != negated) {
            negationButton.setSelected(negated);
        }
    }

    /**
     * set last modes.
     * the mode data had been stored in the IMaskFields.
     */
    @Override
    public void reloadMode() {
        setMode(getMaskField().isXEnabled(), getMaskField().isXNegated(), getMaskField().getXModifier());
    }

    /**
     * @return the toggle button
     */
    public XJToggleTipButton getToggle() {
        return toggleButton;
    }

    /**
     * is field switched on?
     */
    public boolean isOn() {
        // This reapplies the stored mode first, so the answer follows the mask field, not just the
        // button.
        reloadMode();
        return toggleButton.isSelected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocus() {
        if (getMaskField() != null) {
            getMaskField().setFocus();
        }
    }

    @Override
    public void setReadOnly() {
        // This cannot be undone here. alwaysEditable is cleared so clicks no longer select.
        readOnly = true;
        alwaysEditable = false;
        toggleButton.setEnabled(false);
    }

    private boolean isNegationButtonSelected() {
        return (negationButton != null && negationButton.isSelected());
    }

    protected String getModifier() {
        return (modifierButton == null) ? null : modifierButton.getText();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("maskField", getMaskField())
                .add("alwaysEditable", alwaysEditable)
                .toString();
    }


    /**
     * handle mouse pressing and clicking to change the toggle button's state.
     */
    final class MouseEventHandler extends MouseAdapter {
        @Override
        public void mousePressed(final MouseEvent e) {
            if (readOnly) {
                return;
            }
            // Ctrl on an unselected button sets skip, so the click that follows does not deselect
            // it.
            if (e.isControlDown() && !toggleButton.isSelected()) {
                skip = true;
            } else {
                // Ctrl on a selected button first tries to stop editing. If that fails, skip keeps
                // its previous value.
                if (e.isControlDown() && !EditorControl.stopEditing()) {
                    return;
                }
                skip = false;
            }
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            // Clicks are ignored once the button is disabled.
            if (readOnly || !toggleButton.isEnabled()) {
                return;
            }
            if (alwaysEditable || mySelectMode) {
          /*
              pressing ctrl if button is already selected means:
                  deselect this toggle button
               */
                if (e.isControlDown()
                        && toggleButton.isSelected()
                        && !skip) {
                    toggleButton.setSelected(false);
                    getMaskField().setMode(
                            false,
                            isNegationButtonSelected(),
                            getModifier());
                    if (toggleButton.getParent() != null) {
                        // Focus goes to the parent container after deselecting.
                        toggleButton.getParent().requestFocus();
                    }
                } else if (!toggleButton.isSelected()) {
                    pressed = true;
                    // For an EditBox, editing must stop before selecting; otherwise the click is
                    // dropped.
                    if (getMaskField() instanceof EditBox && !EditorControl.stopEditing()) {
                        pressed = false;
                        return;
                    }
                    toggleButton.setSelected(true);
                    getMaskField().setMode(
                            true,
                            isNegationButtonSelected(),
                            getModifier());
                    if (getMaskField() instanceof EditBox) {
                        ((EditBox) getMaskField()).invert();
                    }
                    pressed = false;
                }
            }
        }
    }
}
