/*
 * A ToggleMaskItem that lays out a mask field together with a "+"/"-" negation toggle and, when
 * the field offers modifiers, a modifier button. For ordinary fields, its own panel holds the
 * modifier button on the west, the field in the centre and the negation toggle on the east. For
 * NetSource fields, the field's own panel is used, and the buttons join the label in a separate
 * label panel. setModel sets the toggle text and attaches the listeners that push negation and
 * modifier changes into the selector and the field. switchField puts the field's current component
 * back into the centre after the field has switched.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskField;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.builder.NetSource;
import xcnf.core.view.select.Selector;

/**
 * 功能描述:选择蒙板条目
 */

public final class SelectMaskItem extends ToggleMaskItem {

	/**
	 * The preferred size of both the negation toggle and the modifier button.
	 */
	private static final Dimension DIMENSION = new Dimension(20, 20);
	
	/**
	 * A one-pixel margin for both small buttons.
	 */
	private static final Insets INSTEST = new Insets(1, 1, 1, 1);	
	
    /**
     * 中部组件
     */
	private JComponent centerField;
	
	/**
	 * 面板
	 */
	private JPanel panel;
	
    /**
     * 选择栏模型
     */
    private Selector selectorModel;
    
    /**
     * 模式
     */
	private final boolean isMask;
    /**
     * 是否是网点下拉选择域
     */
	private final boolean isChoice;
	
	private JPanel choiceLabel;
	
	/**
	 * 修改符
	 */
	private String mod;

	/**
	 * 是否正在恢复取反按钮状态
	 */
	private boolean restoringNegation;

	/**
	 * 构造器
	 */
	public SelectMaskItem(IMaskField maskField, boolean alwaysEditable, boolean mask) {
		super(maskField, alwaysEditable);
		this.isMask = mask;
		this.isChoice = maskField instanceof NetSource;
		// This fresh panel is thrown away for choice fields, which use the field's own component
		// instead.
		this.panel = new JPanel();
		if(this.isChoice){
			this.panel = (JPanel) maskField.getComponent();
		}else{
			this.panel.setLayout(new BorderLayout());
		}
		// An EmptyMaskField gets no buttons at all, which is why later code checks the buttons for
		// null.
		if (!(maskField instanceof EmptyMaskField)) {
			this.negationButton = new JToggleButton();
			this.negationButton.setPreferredSize(DIMENSION);
			this.negationButton.setFocusPainted(false);
			this.negationButton.setMargin(INSTEST);
			this.negationButton.setText("+");
			this.centerField = getMaskField().getComponent();
			String[] modifiers = maskField.getModifiers();
			// Fields that return null modifiers get no modifier button.
			if (modifiers != null) {
				this.modifierButton = new ModifierButton(modifiers);
				this.mod = this.modifierButton.getText();
				this.modifierButton.setPreferredSize(DIMENSION);
				this.modifierButton.setFocusPainted(false);
				this.modifierButton.setMargin(INSTEST);
			}
			if(this.isChoice){
				JComponent label = super.getLabel();
				this.choiceLabel = new JPanel();
				this.choiceLabel.add(label);
				if(this.modifierButton!=null){
					this.choiceLabel.add(this.modifierButton);
				}
				this.choiceLabel.add(this.negationButton);
			} else {
				if (this.modifierButton != null) {
					Component modButton = createComponentPanel(this.modifierButton);
					this.panel.add(modButton, BorderLayout.WEST);
				}
				this.panel.add(this.centerField, BorderLayout.CENTER);
				Component negButton = createComponentPanel(this.negationButton);
				this.panel.add(negButton, BorderLayout.EAST);
			}
		}
	}

	private static JPanel createComponentPanel(JComponent component) {
		JPanel panel = new JPanel(new VerticalFlowLayout(1, 1, 1, true, false));
		panel.add(component);
		return panel;
	}
	
	/**
	 * 设置模型
	 * @param model 数据模型
	 * @param column 列号
	 */
	@Override
	public void setModel(IDataModel model, int column) {
		super.setModel(model, column);
		// 取得名字
		if (this.toggleButton.getText().isEmpty() || " ".equals(this.toggleButton.getText())) {
			EditDesc editDesc = model.getEditDesc(column);
			this.toggleButton.setText(this.isMask ? editDesc.getMaskLabel() : editDesc.getColumnLabel());
		} else if(!this.isMask) {
			EditDesc editDesc = model.getEditDesc(column);
			this.toggleButton.setText(editDesc.getColumnLabel());
		}		
        // Read here because the negation listener below needs it; it is null before setModel.
        this.selectorModel = this.getMaskField().getSelector();
        
        if (this.negationButton != null) {
            this.negationButton.addItemListener(event -> {
                if (restoringNegation) {
                    return;
                }
                boolean selected = negationButton.isSelected();
                // If the open editor refuses to stop, the click is undone, and the guard flag
                // stops that undo from running this listener again.
                if (!EditorControl.stopEditing()) {
                    restoringNegation = true;
                    try {
                        negationButton.setSelected(!selected);
                    } finally {
                        restoringNegation = false;
                    }
                    return;
                }
                if (selected) {
                    negationButton.setText("-");
                    selectorModel.setNegated(true);
                    // The field mode gets the toggle's enabled state, the new negation and the
                    // current modifier, so the field can switch and refresh.
                    getMaskField().setMode(toggleButton.isSelected(), selected, getModifier());
                } else {
                    negationButton.setText("+");
                    selectorModel.setNegated(false);
					getMaskField().setMode(toggleButton.isSelected(), selected, getModifier());
                }
                EditorControl.notifyListeners(false);
				negationButton.setSelected(selected);
			});
            if (this.readOnly) {
                this.negationButton.setEnabled(false);
            }
        }
        
		// 修改键：每次点击切换到下一个修改符
		if (this.modifierButton != null) {
			// The button's starting modifier is pushed to the selector before any click.
			this.mod = this.modifierButton.getText();
			this.getMaskField().getSelector().setModifier(this.mod);
			this.modifierButton.addActionListener(event -> {
				// Each click moves to the next modifier and has the mask field switch its current
				// field; reloadMode then refreshes the item.
				mod = modifierButton.next();
				getMaskField().setModifier(mod);
				reloadMode();
				EditorControl.notifyListeners(false);
			});
			if (this.readOnly) {
				this.modifierButton.setEnabled(false);
			}
		}
	}
	
	@Override
	protected void switchField(String mod) {
		// For choice fields the panel belongs to the field, so there is no centre component to
		// swap.
		if(!this.isChoice){
			this.panel.remove(this.centerField);
			this.centerField = getMaskField().getComponent();
			this.panel.add(this.centerField, BorderLayout.CENTER);
			this.panel.repaint();
		}
		this.mod = mod;
		this.modifierButton.setText(this.mod);
		this.getMaskField().setModifier(this.mod);
	}
    
	@Override
	public JComponent getField() {
		return this.panel;
	}
	
	@Override
	public final JComponent getLabel() {
		return this.choiceLabel==null ? super.getLabel() : this.choiceLabel;
	}

	/**
	 * 设置只读
	 */
    @Override
	public void setReadOnly() {
		super.setReadOnly();
        setEnabledIfExists(false, this.modifierButton, this.negationButton);
	}
	
	/**
	 * 设置是否可编辑
	 * @param   editable 可否编辑
	 */
	void setEditable(boolean editable) {
		// A read-only item can be disabled further but never re-enabled through this method.
		if (this.readOnly && editable) {
			return;
		}
		setEnabledIfExists(editable, this.toggleButton, this.negationButton, this.modifierButton, this.getField());
	}
	
	/**
	 * Null entries are skipped, because some of the buttons may never have been created.
	 */
	private static void setEnabledIfExists(boolean enabled, JComponent...components){
		for (JComponent component : components) {
			if(component!=null){
				component.setEnabled(enabled);
			}
		}
	}
 
    /**
     * 清空条目
     */
	@Override
	public void clearItem() {
		super.clearItem();
		String[] modifiers = getMaskField().getModifiers();
		// Clearing resets the field to its first modifier, then sets the mode to disabled and not
		// negated, using the field's own current modifier.
		if (modifiers != null && modifiers.length > 0) {
			if (this.modifierButton != null) {
				getMaskField().setModifier(modifiers[0]);
				setMode(false,false, getMaskField().getXModifier());
			}
		}
	}
	
}
