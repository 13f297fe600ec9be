/*
 * A Swing panel that stands in for one mask field while always holding three inner fields: a
 * numeric text field for "#", a KeylistDoubleField combo for "=", and an edit field for "|".
 * Delegation works as in SelectKlCombo, but the view context comes from an AbstractColumnDesc.
 * When setMode switches fields, the input in columnDesc.selectValue is saved under the old field,
 * the saved value of the new field is put back, and the last loaded row is reloaded. This lets
 * each modifier keep its own input. setModifier switches without that save and restore, records
 * the modifier in the data model and clears the value when the modifier changes.
 */
package xcnf.xselectPackage;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistDoubleEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.KeylistDoubleField;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.KeylistChoiceEditor;
import xcnf.core.view.select.Selector;

/**
 * 数据选择--- 功能描述:代码表值选择
 */

public final class SelectKlDouble extends JPanel implements IMaskField {
  
	private static final long serialVersionUID = 1L;
	
    private static final String EQ_MOD = "=";
    
    private static final String OR_MOD = "|";
    
    private static final String CR_MOD = "#";
    
	/**
	 * A fixed order of "=", "|", "#", shared by every instance through getModifiers.
	 */
	private static final String[] MODES = new String[] { EQ_MOD, OR_MOD, CR_MOD };

    private IMaskField numberField;

    private IMaskField selectCombo;

    private IMaskField selectField;

    /**
     * Starts as the combo; setMode and setModifier replace it.
     */
    private IMaskField currentField;

	/**
	 * Supplies the view context, and its selectValue is the single shared slot that
	 * saveSelectValue and restoreSelectValue swap per field.
	 */
	private final AbstractColumnDesc columnDesc;
	
	/**
	 * This field and the two after it each hold one inner field's saved selectValue; each stays
	 * null until that field is first switched away from.
	 */
	private Object numberFieldValue;
	
	private Object selectComboValue;
	
	private Object selectFieldValue;
	
    private Keylist keylist;

    private Editor orEditor;

    private KeylistEditor keylistEditor;
    
    /**
     * The last line count passed to loadValue, so a restore can reload it; it is 0 until loadValue
     * is called.
     */
    private int row;

	/**
	 * 构造器
	 */
	public SelectKlDouble(AbstractColumnDesc columnDesc) {
		super();
		this.columnDesc = columnDesc;
		this.init();
		this.currentField = this.selectCombo;
	}

    /**
     * 构架控件
     */
	private void init() {
		this.numberField = new EditField();
		this.numberField.setMultipleEdit(true);
		this.numberField.setSelectMode(true);
		// Unlike the combo, the numeric field gets its basic text editor and editability here, and
		// setEditor never replaces them.
		this.numberField.setEditor(Editors.createBasicTextEditor(this.columnDesc.getViewContext(), null));
		((EditField)this.numberField).setEditable(true);
        this.selectCombo = new KeylistDoubleField(); 
		this.selectCombo.setMultipleEdit(true);
		this.selectField = new EditField();
		this.selectField.setMultipleEdit(true);
		this.selectCombo.setSelectMode(true);
		this.selectField.setSelectMode(true);
	}

	@Override
	public void setModel(IDataModel model, int column) {
		this.numberField.setModel(model, column);
		this.selectCombo.setModel(model, column);
		this.selectField.setModel(model, column);
	}
	
	@Override
	public void setSelectDialogPanel(ISelectDialogPanel dialogPanel) {
        this.numberField.setSelectDialogPanel(dialogPanel);
		this.selectCombo.setSelectDialogPanel(dialogPanel);
		this.selectField.setSelectDialogPanel(dialogPanel);
	}
 
    @Override
    public void setSelectMode(boolean selectMode) {
        // Nothing to do here
    }
	
	@Override
	public void setColor(Color c) {
        this.numberField.setColor(c);
        this.selectCombo.setColor(c);
        this.selectField.setColor(c);
	}
	
	@Override
	public void setEditColor(Color c) {
		// Edit colour and normal colour are the same here: both are applied through setColor to
		// all three fields.
		this.setColor(c);
	}
	
	@Override
	public JComponent getComponent() {
        return this.currentField.getComponent();
	}
	
	@Override
	public int getLines() {
        return this.currentField.getLines();
	}
	
	@Override
	public void loadValue(int lines) {
        this.currentField.loadValue(lines);
        // The row is stored after loading, so restoreSelectValue reloads the same row after a mode
        // switch.
        this.row = lines;
	}
	
	@Override
	public boolean isEditable() {
        return this.currentField.isEditable();
	}
	
	@Override
	public boolean isEmpty(int lines) {
        return this.currentField.isEmpty(lines);
	}
	
	@Override
	public void clearValue() {
        this.currentField.clearValue();
	}
	
	@Override
	public void addMListener(MouseListener ml) {
        this.numberField.addMListener(ml);
		this.selectCombo.addMListener(ml);
		this.selectField.addMListener(ml);
	}
 
    /**
     * 设置编辑器
     */
    @Override
    public void setEditor(Editor aEditor) {
       // Tested before the plain KeylistEditor branch, so such an editor skips distinct mode and
       // is not kept in keylistEditor; every other editor goes to the combo.
       if(aEditor instanceof KeylistDoubleEditor) {
           this.selectCombo.setEditor(aEditor);
           KeylistEditor kle = (KeylistEditor) aEditor;
           this.keylist = kle.getKeylist();
       }else if(aEditor instanceof KeylistEditor) {
           this.keylistEditor = (KeylistEditor) aEditor;
           this.keylistEditor.setDistinctModusOn();
           this.selectCombo.setEditor(aEditor);
           KeylistEditor kle = (KeylistEditor) aEditor;
           this.keylist = kle.getKeylist();
       }else{
           this.selectCombo.setEditor(aEditor);
       }
    }
    
	@Override
	public int getColumn() {
        return this.currentField.getColumn();
	}
    
	@Override
	public int getRow() {
        return this.currentField.getRow();
	}

    @Override
    public IDataModel getDataModel() {
        return this.currentField.getDataModel();
    }
 
    @Override
    public Selector getSelector() {
        return this.currentField.getSelector();
    }
	
	/**
     * 设置选择按钮
     */
    @Override
    public void setButton(AbstractButton button) {
        this.numberField.setButton(button);
		this.selectCombo.setButton(button);
		this.selectField.setButton(button);
    }

	@Override
	public Object getXValue() {
        return this.currentField.getXValue();
	}

	@Override
	public void setXValue(Object o) {
        this.currentField.setXValue(o);
	}
	
	@Override
	public boolean isXEnabled() {
        return this.currentField.isXEnabled();
	}

	@Override
	public boolean isXNegated() {
        return this.currentField.isXNegated();
	}

	@Override
	public String getXModifier() {
        return this.currentField.getXModifier();
	}

	@Override
	public void setMode(boolean enabled, boolean negated, String mod) {
        // A null modifier resets the combo and the "|" field and returns early, with no save,
        // restore or reload.
        if (mod == null) {
			this.selectCombo.setMode(enabled, negated, null);
			this.selectField.setMode(enabled, negated, null);
			return;
		}
		// Must come before the switch, because saveSelectValue files the value under whichever
		// field is current. For example, with the combo current and selectValue "A", switching to
		// "|" stores "A" in selectComboValue and restores selectFieldValue (null the first time);
		// switching back to "=" brings "A" back.
		this.saveSelectValue();
		switch (mod) {
			case EQ_MOD:
				this.currentField = this.selectCombo;
				break;
			case OR_MOD:
				this.currentField = this.selectField;
				break;
			case CR_MOD:
				this.currentField = this.numberField;
				break;
			// An unknown modifier saves and restores the same field, which still reloads the
			// stored row.
			default:
				break;
		}
		this.restoreSelectValue();
        this.currentField.setMode(enabled, negated, mod);
	}
    
	@Override
	public void setMultipleEdit(boolean mEdit) {
        this.numberField.setMultipleEdit(mEdit);
		this.selectCombo.setMultipleEdit(mEdit);
		this.selectField.setMultipleEdit(mEdit);
	}

    @Override
    public String[] getModifiers() {
        // The shared array itself is returned, not a copy.
        return MODES;
    }
 
    /**
     * 设置模式
     */
    @Override
    public void setModifier(String mod) {
        // Only null, "=" and "|" change currentField here; a null modifier selects the numeric
        // field, and other strings just update the stored modifier.
        if (mod == null) {
            this.currentField = this.numberField;
        } else if (EQ_MOD.equals(mod)) {
			if(this.keylistEditor!=null){
            	this.keylistEditor.setDistinctModusOn();
			}
            this.currentField = this.selectCombo;
        } else if (OR_MOD.equals(mod)) {
            // The "|" editor is built once, and the field is then made editable in the configured
            // editable colour.
            if (this.orEditor == null) {
                this.makeOrEditor();
                ((EditField) this.selectField).setEditable(true);
                ((EditField) this.selectField).setForeground(
					XCNFSettings.getInstance().getEditableColor());
            }
            this.currentField = this.selectField;
        }

        // Cell (3, column) holds the modifier; cell (0, column), the value, is cleared only when
        // the stored modifier differs from the new one, with two nulls counting as equal.
        Object oldModifier = this.currentField.getDataModel().getValueAt(3, this.currentField.getColumn());
        this.currentField.getDataModel().setValueAt(mod, 3, this.currentField.getColumn());

        if (!Objects.equals(oldModifier, mod)) { // mod有变化，清空value。
            this.currentField.getDataModel().setValueAt(null, 0, this.currentField.getColumn());
        }
    }
    
    /**
     * 创建 或/编辑器
     */
    private void makeOrEditor() {
        KeylistChoiceEditor kce = this.getKlcEditor();
        // If setEditor gave no keylist, it is read from the column's EditDesc, which must be a
        // ColumnDescKeylist.
        if (this.keylist == null) {
            int column = this.selectField.getColumn();
            IDataModel dataModel = this.selectField.getDataModel();
            EditDesc editDesc = dataModel.getEditDesc(column);
            this.keylist = ((ColumnDescKeylist) editDesc).getKeyList();
        }
        kce.parseParams(this.keylist.getKeylistName());
        this.selectField.setEditor(kce);
        this.orEditor = kce;
    }

    /**
     * 创建 KeyList Choice Editor
     */
    private KeylistChoiceEditor getKlcEditor() {
        // Distinct mode is always off for this choice editor, and it is bound to the "|" field's
        // component.
        return new KeylistChoiceEditor(this.columnDesc.getViewContext(), selectField.getComponent(), false);
    }  
    
	@Override
	public void setFocus() {
        this.currentField.setFocus();
	}	
	
	@Override
	public boolean isEditing() {
        return this.currentField.isEditing();
    }
	
	private void saveSelectValue() {
		if (this.currentField == this.selectCombo) {
			this.selectComboValue = this.columnDesc.selectValue;
		} else if (this.currentField == this.selectField) {
			this.selectFieldValue = this.columnDesc.selectValue;
		} else if (this.currentField == this.numberField) {
			this.numberFieldValue = this.columnDesc.selectValue;
		}
	}
	
	private void restoreSelectValue() {
		if (this.currentField == this.selectCombo) {
			this.columnDesc.selectValue = this.selectComboValue;
		} else if (this.currentField == this.selectField) {
			this.columnDesc.selectValue = this.selectFieldValue;
		} else if (this.currentField == this.numberField) {
			this.columnDesc.selectValue = this.numberFieldValue;
		}
		// Reloading redraws the newly current field with the value just put back; loadValue also
		// stores the row again.
		this.loadValue(this.row);
	}

}
