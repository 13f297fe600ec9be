/*
 * A Swing panel that stands in for one mask field while holding two or three inner fields: a
 * keylist combo for "=", an edit field for "|", and, only when built with hasValue, a numeric edit
 * field for "#". Setup calls such as model, dialog panel, colours, mouse listeners, button and
 * multiple-edit go to every inner field that exists. Value, state and component calls go only to
 * myCurrent. setModifier and setMode pick myCurrent by modifier string, and setModifier also
 * writes the modifier into the data model. The "|" field gets its choice editor lazily, through
 * makeOrEditor, the first time "|" is chosen.
 */
package xcnf.xselectPackage;

import com.google.common.base.MoreObjects;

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
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistDoubleEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.DoubleEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.KeylistChoiceEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.select.Selector;

/**
 * 数据选择--- 功能描述:代码表值选择
 */

public class SelectKlCombo extends JPanel implements IMaskField {

	private static final long serialVersionUID = 1L;

	public static final String MOD_EQ = "=";
	
    public static final String MOD_OR = "|";
    
    public static final String MOR_CR = "#";
	
	/**
	 * Returned as is by getModifiers; the three-argument constructor replaces it with a
	 * three-entry array when hasValue is true.
	 */
	protected String[] myMod = new String[] { MOD_EQ, MOD_OR };

    /**
     * Set only by the three-argument constructor, so the one-argument constructor never creates
     * the numeric field; every use of myNumberField is guarded by this flag.
     */
    private boolean hasValue;
    
    /**
     * Passed straight into each KeylistChoiceEditor built by getKlcEditor.
     */
    private boolean hasDistinct;

    /**
     * Created in init only when hasValue is true, and stays null otherwise.
     */
    private IMaskField myNumberField;

    protected IMaskField mySelectCombo;

    protected IMaskField mySelectField;

    /**
     * The inner field that receives all delegated value and state calls; replaced by setModifier
     * and setMode.
     */
    protected IMaskField myCurrent;

    /**
     * Filled from the editor in setEditor, or on first "|" use from the column's EditDesc in
     * makeOrEditor.
     */
    protected Keylist myKeyList;

    /**
     * Stays null until "|" is first chosen in setModifier; once set, it stops the choice editor
     * from being built again.
     */
    private Editor myOrEditor;

    /**
     * Kept only for a plain KeylistEditor, so that choosing "=" again can switch its distinct mode
     * back on.
     */
    private KeylistEditor myKlEditor;
    
    private final ViewContext context;

	/**
	 * 构造器
	 * 
	 * @param ctx
	 *            视图上下文
	 */
	public SelectKlCombo(ViewContext ctx) {
		super();
		this.context = ctx;
		// init must run before myCurrent is assigned, because it creates the fields that myCurrent
		// points to.
		this.init();
		this.myCurrent = this.mySelectCombo;
	}

	/**
	 * 构造器
	 */
	public SelectKlCombo(ViewContext ctx, boolean hasValue, boolean hasDistinct) {
		super();
		this.context = ctx;
		this.hasValue = hasValue;
		this.hasDistinct = hasDistinct;
        // Puts "#" first in the three-entry list, so the numeric field chosen below matches the
        // first modifier.
        if (hasValue) {
            this.myMod = new String[3]; 
            this.myMod[0] = MOR_CR;
            this.myMod[1] = MOD_EQ;
            this.myMod[2] = MOD_OR; 
        }
        
		// hasValue has to be assigned before this call, since init reads it to decide whether to
		// create the numeric field.
		this.init();
        if (hasValue) {
			this.myCurrent = this.myNumberField;
            // The numeric field starts with a DoubleEditor bound to the view context; a later
            // setEditor call with a BasicTextEditor replaces it.
            DoubleEditor editor = new DoubleEditor();
            editor.setViewContext(this.context);
			this.myCurrent.setEditor(editor);
		} else {
			this.myCurrent = this.mySelectCombo;
		}
	}

    /**
     * 构架控件
     */
    protected void init() {
		// Fields are put into select mode and multiple edit here, which is why setSelectMode has
		// no work of its own.
		if(hasValue){
            this.myNumberField = new EditField();
            this.myNumberField.setMultipleEdit(true);
            this.myNumberField.setSelectMode(true);
		}
        this.mySelectCombo = new KeylistField(); 
		this.mySelectCombo.setMultipleEdit(true);
		this.mySelectField = new EditField();
		this.mySelectField.setMultipleEdit(true);
		this.mySelectCombo.setSelectMode(true);
		this.mySelectField.setSelectMode(true);
	}
    
    public final ViewContext getViewContext() {
		return context;
    }

	@Override
	public void setModel(IDataModel model, int column) {
		// One model and column go to every inner field, so getDataModel and getColumn give the
		// same answer whichever field is current.
		if(this.hasValue){
            this.myNumberField.setModel(model, column);
		}
		this.mySelectCombo.setModel(model, column);
		this.mySelectField.setModel(model, column);
	}
	
	@Override
	public void setSelectDialogPanel(ISelectDialogPanel dialogPanel) {
		if (this.hasValue) {
            this.myNumberField.setSelectDialogPanel(dialogPanel);
		}
		this.mySelectCombo.setSelectDialogPanel(dialogPanel);
		this.mySelectField.setSelectDialogPanel(dialogPanel);
	}
	
	@Override
	public void setSelectMode(boolean selectMode) {
		// Nothing to do here
	}
	
	@Override
	public void setColor(Color c) {
		if (this.hasValue) {
            this.myNumberField.setColor(c);
		}
		this.mySelectCombo.setColor(c);
		this.mySelectField.setColor(c);
	}
	
	@Override
	public void setEditColor(Color c) {
		if (this.hasValue) {
            this.myNumberField.setEditColor(c);
		}
		this.mySelectCombo.setEditColor(c);
		this.mySelectField.setEditColor(c);
	}
	
	@Override
	public JComponent getComponent() {
		// Returns the current inner field's component, so callers have to fetch it again after a
		// switch, as SelectMaskItem.switchField does.
		return this.myCurrent.getComponent();
	}
	
	@Override
	public int getLines() {
		return this.myCurrent.getLines();
	}
	
	@Override
	public void loadValue(int lines) {
		this.myCurrent.loadValue(lines);
	}
	
	@Override
	public boolean isEditable() {
		return this.myCurrent.isEditable();
	}
	
	@Override
	public boolean isEmpty(int lines) {
		return this.myCurrent.isEmpty(lines);
	}
	
	@Override
	public void clearValue() {
		this.myCurrent.clearValue();
	}
	
	@Override
	public void addMListener(MouseListener ml) {
		if (this.hasValue) {
            this.myNumberField.addMListener(ml);
		} 
		this.mySelectCombo.addMListener(ml);
		this.mySelectField.addMListener(ml);
	}
 
    /**
     * 设置编辑器
     * @param aEditor 编辑器
     */
    @Override
    public void setEditor(Editor aEditor) {
      // Tested before the KeylistEditor branch, so an editor of this type is installed without
      // distinct mode and is not kept in myKlEditor.
      if (aEditor instanceof KeylistDoubleEditor) {
          this.mySelectCombo.setEditor(aEditor);
          KeylistEditor kle = (KeylistEditor) aEditor;
          this.myKeyList = kle.getKeylist();
      } else if (aEditor instanceof KeylistEditor) {
          this.myKlEditor = (KeylistEditor) aEditor;
          this.myKlEditor.setDistinctModusOn();
          this.mySelectCombo.setEditor(aEditor);
          KeylistEditor kle = (KeylistEditor) aEditor;
          this.myKeyList = kle.getKeylist();
      } else if (aEditor instanceof TreeEditor) {
          this.myKeyList = ((TreeEditor) aEditor).getKeylist();
          this.mySelectCombo.setEditor(new KeylistEditor<>().getEditor(
           	   this.myKeyList.getModel().getViewContext(), this.myKeyList.getKeylistName()));
      } else if (this.hasValue && aEditor instanceof BasicTextEditor) {
      	this.myNumberField.setEditor(aEditor);
      } else {
          this.mySelectCombo.setEditor(aEditor);
      }		
    }
    
	@Override
	public int getColumn() {
		return this.myCurrent.getColumn();
	}
    
	@Override
	public int getRow() {
		return this.myCurrent.getRow();
	}

    @Override
    public IDataModel getDataModel() {
        return this.myCurrent.getDataModel();
    }
 
    @Override
    public Selector getSelector() {
        return this.myCurrent.getSelector();
    }
	
	/**
     * 设置选择按钮
     */
    @Override
    public void setButton(AbstractButton button) {
		if (this.hasValue) {
            this.myNumberField.setButton(button);
		}
		this.mySelectCombo.setButton(button);
		this.mySelectField.setButton(button);
    }

	@Override
	public Object getXValue() {
        return this.myCurrent.getXValue();
	}

	@Override
	public void setXValue(Object o) {
        this.myCurrent.setXValue(o);
	}
	
	@Override
	public boolean isXEnabled() {
        return this.myCurrent.isXEnabled();
	}

	@Override
	public boolean isXNegated() {
        return this.myCurrent.isXNegated();
	}

	@Override
	public String getXModifier() {
        return this.myCurrent.getXModifier();
	}

	@Override
	public void setMode(boolean enabled, boolean negated, String mod) {
        // A null modifier resets the mode on the combo and the "|" field only, leaving myCurrent
        // and the numeric field as they are.
        if (mod == null) {
			this.mySelectCombo.setMode(enabled, negated, null);
			this.mySelectField.setMode(enabled, negated, null);
		} else {
			switch (mod) {
			case MOD_EQ:
                this.myCurrent = this.mySelectCombo;
				break;
			case MOD_OR:
                this.myCurrent = this.mySelectField;
				break;
            case MOR_CR:
                this.myCurrent = this.myNumberField;
                break;
			// An unknown modifier keeps the current field, but setMode below is still passed
			// through to it.
			default:
				break;
			}
            this.myCurrent.setMode(enabled, negated, mod);
		}
	}
    
	@Override
	public void setMultipleEdit(boolean mEdit) {
		if (this.hasValue) {
            this.myNumberField.setMultipleEdit(mEdit);
		}
		this.mySelectCombo.setMultipleEdit(mEdit);
		this.mySelectField.setMultipleEdit(mEdit);
	}

    @Override
    public String[] getModifiers() {
        return this.myMod;
    }
 
    /**
     * 设置模式
     */
    @Override
    public void setModifier(String mod) {
        // With no modifier, the default field is the numeric one when it exists, otherwise the
        // combo.
        if (mod == null) {
			if(this.hasValue){
                this.myCurrent = this.myNumberField;
			}else{
                this.myCurrent = this.mySelectCombo;			
			}
        } else if (MOD_EQ.equals(mod)) {
			if(this.myKlEditor!=null){
            	this.myKlEditor.setDistinctModusOn();
			}
            this.myCurrent = this.mySelectCombo;
        } else if (MOD_OR.equals(mod)) {
            // The first switch to "|" builds its editor and makes the field editable in the
            // configured editable colour; later switches reuse it.
            if (this.myOrEditor == null) {
                makeOrEditor();
                ((EditField) this.mySelectField).setEditable(true);
                ((EditField) this.mySelectField).setForeground(XCNFSettings.getInstance().getEditableColor());
            }
            this.myCurrent = this.mySelectField;
        }
        // The model and column are read from the newly chosen field, after the switch above.
        IDataModel currentDataModel = this.myCurrent.getDataModel();
        int currentColumn = this.myCurrent.getColumn();

        // Cell (3, column) stores the modifier and cell (0, column) is cleared on a change: going
        // from "=" to "|" stores "|" and nulls the value, while passing "|" again keeps the value.
        Object oldModifier = currentDataModel.getValueAt(3, currentColumn);
        currentDataModel.setValueAt(mod, 3, currentColumn);
        // 如果mod有变化，清空value。
        if (!Objects.equals(oldModifier, mod)) {
            currentDataModel.setValueAt(null, 0, currentColumn);
        }
    }
    
    /**
     * 创建 或/编辑器
     */
    protected void makeOrEditor() {
        // Falls back to the column's EditDesc, cast to ColumnDescKeylist, when setEditor never
        // supplied a keylist.
        KeylistChoiceEditor kce = this.getKlcEditor();
        if (this.myKeyList == null) {
            int column = this.mySelectField.getColumn();
            EditDesc editDesc = this.mySelectField.getDataModel().getEditDesc(column);
            this.myKeyList = ((ColumnDescKeylist) editDesc).getKeyList();
        }
        // The choice editor is configured from the keylist name before it is installed on the "|"
        // field.
        kce.parseParams(myKeyList.getKeylistName());
        this.mySelectField.setEditor(kce);
        this.myOrEditor = kce;
    }

    /**
     * 创建 KeyList Choice Editor
     */
    protected KeylistChoiceEditor getKlcEditor() {
		// The editor is bound to the "|" field's component and gets this panel's hasDistinct flag;
		// the method is protected, so a subclass can supply another editor.
		return new KeylistChoiceEditor(this.context, mySelectField.getComponent(), this.hasDistinct);
    }  
    
	@Override
	public void setFocus() {
        this.myCurrent.setFocus();
	}	
	
	@Override
	public boolean isEditing() {
        // Compares by identity and returns false if myCurrent matches none of the three fields.
        if (this.myCurrent == this.mySelectCombo) {
            return this.mySelectCombo.isEditing();
		} else if (this.myCurrent == this.mySelectField) {
            return this.mySelectField.isEditing();
		} else if (this.myCurrent == this.myNumberField) {
            return this.myNumberField.isEditing();
        }
        return false;
    }
	
	@Override
	public String toString() {
		// Only the keylist goes into the text form.
		return MoreObjects.toStringHelper(this)
		.add("keylist", myKeyList)
		.toString();
	}
}
