/*
 * Checkbox mask field for a Boolean column of an IDataModel, showing one row at a time. loadValue
 * shows the model value, treating null as unchecked; a click passes the new state through
 * Editors.checkValue and either stores the result or restores the old state, and on ERR_CANCEL it
 * also cancels editing. With the isCcb setting, the box sits at the west of a panel that
 * getComponent returns in its place. Focus paints the edit colour, and losing focus restores the
 * normal colour captured on the first load or set by setBg. As in EditArea, the X accessors and
 * setMode use rows 0 to 3 of the column for value, enabled, negated and modifier.
 */
package xcnf.core.view.column;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.select.Selector;

public class EditBox extends javax.swing.JCheckBox implements IMaskField, java.awt.event.FocusListener {
  private static final long serialVersionUID = 1L;
  private Color         myEditColor = XCNFSettings.getInstance().getEditColor();
  private boolean       myMEdit;
  private IDataModel    myModel;
  private int           myColumn;
  private int           myRow;
  /**
   * Last value shown or clicked; a null model value is held as FALSE.
   */
  private Boolean       myValue;
  private AbstractButton myButton;
  /**
   * Set by setEditor; until an editor has been assigned, loadValue never enables the box.
   */
  private boolean       isEditable;
  private boolean       mySelectMode;

  /**
   * Captured once, on the first loadValue or by setBg, and restored by focusLost.
   */
  private Color    myNormalColor;
  private JPanel   myComp;

  public EditBox(){
    super();
    // Starts disabled, and only loadValue for an editable cell or setMode enables it.
    setEnabled( false);
    setBorder( XCNFSettings.getInstance().isCcb() ? BorderFactory.createEmptyBorder( 4, 6, 4, 6)
                                                  : BorderFactory.createEmptyBorder( 4, 0, 4, 0));
    addFocusListener( this);
    addKeyListener( new java.awt.event.KeyAdapter(){
        @Override
        public void keyPressed( final java.awt.event.KeyEvent event){
            // Enter leaves the box and notifies editor listeners with true.
            if( event.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER){
                transferFocusUpCycle();
                xcnf.core.view.column.editor.EditorControl.notifyListeners( true);
            }
        }
    });
    addActionListener( event -> {
        // The stored value is read before the click is applied so that a rejected change can
        // restore it; a null old value counts as unchecked.
        final Boolean oldValue = (Boolean )myModel.getValueAt( myRow, myColumn);
        myValue = Boolean.valueOf( isSelected());
        final Object value = xcnf.core.view.column.editor.Editors.checkValue( myValue, myModel, myRow, myColumn, this);
        switch( xcnf.core.view.column.editor.Editors.resultType( value)){
        case ERR_CANCEL:
            // Cancel restores the old state, cancels any active edit and moves focus out; ERR_OK
            // only restores the old state.
            setSelected( oldValue!=null && oldValue.booleanValue());
            xcnf.core.view.column.editor.EditorControl.cancelEditing();
            transferFocusUpCycle();
            break;
        case ERR_OK:
            setSelected( oldValue!=null && oldValue.booleanValue());
            break;
        case ERR_NONE:
            // The checked value, which may differ from the clicked state, is stored, and the box
            // follows it when it is a Boolean; control then falls through to the empty default.
            myModel.setValueAt( value, myRow, myColumn);
            if( value instanceof Boolean){
                setSelected( ((Boolean)value).booleanValue());
            }
      default:
        break;
        }
    });
    addMouseListener( new java.awt.event.MouseAdapter(){
    @Override
    public void mousePressed( final java.awt.event.MouseEvent event){
      // Alt+Shift click shows the column
      if( event.isAltDown() && event.isShiftDown()){
        EditField.showColumn( myModel, myColumn);
        xcnf.core.view.column.editor.EditorControl.stopEditing();
        transferFocusUpCycle();
      }
    }
  });
    if( XCNFSettings.getInstance().isCcb()){
        myComp = new JPanel( new BorderLayout());
        myComp.add( this, BorderLayout.WEST);
    }
  }

    /**
     * These overrides only delegate, and declaring them final keeps subclasses from changing
     * methods that the constructor calls.
     */
    @Override
    public final void setBorder( final Border border){
    super.setBorder( border);
    }

    @Override
    public final void setEnabled( final boolean b){
    super.setEnabled( b);
    }


    @Override
    public final synchronized void addFocusListener( final FocusListener listener){
    super.addFocusListener( listener);
    }

    @Override
    public final synchronized void addKeyListener( final java.awt.event.KeyListener listener){
    super.addKeyListener( listener);
    }

    @Override
    public final synchronized void addMouseListener( final MouseListener listener){
    super.addMouseListener( listener);
    }

  @Override
  public void setModel( final IDataModel model, final int columnIndex){
    myModel  = model;
    myColumn = columnIndex;
    // Alignment is taken from the column's edit descriptor, so a model must be set before the box
    // is shown.
    setHorizontalAlignment( myModel.getEditDesc( myColumn).maskAlignToSwing());
  }

  @Override
  public void setSelectDialogPanel( final ISelectDialogPanel dialogPanel){
  }

  @Override
  public void setSelectMode( final boolean selectMode){
    mySelectMode = selectMode;
  }

  /**
   * Does nothing; the background comes from loadValue, the focus handlers and setBg.
   */
  @Override
  public void setColor( final Color color){
  }

  @Override
  public void setEditColor( final Color color){
    myEditColor = color;
  }

  @Override
  public JComponent getComponent(){
    return XCNFSettings.getInstance().isCcb() ? myComp : this;
  }

  @Override
  public int getLines(){
    return 1;
  }

  @Override
  public void loadValue( final int row){
    final boolean editable = myModel.isCellEditable( row, myColumn);
    myRow = row;
    myValue = (Boolean )myModel.getValueAt( myRow, myColumn);
    if( myValue==null){
      myValue = Boolean.FALSE;
    }
    setSelected( myValue.booleanValue());
    // Only the first load sets the normal colour: a mask colour number of 0 keeps the default
    // background, otherwise the loaded row's mask colour is used, and later rows keep that same
    // colour.
    if( myNormalColor==null){
      myNormalColor = myModel.getEditDesc( myColumn).maskColourNr == 0 ?
      getBackground() : myModel.getMaskColor( row, myColumn);
      setBackground( myNormalColor);
    }
    // Enabled state follows cell editability only outside multi-edit and once an editor is set; in
    // multi-edit, setMode controls it.
    if( !myMEdit && isEditable){ setEnabled( editable); }
  }

  @Override
  public boolean isEditable(){
    return isEnabled();
  }

  @Override
  public boolean isEmpty( final int row){
    // A checkbox always holds a value, so it is never reported empty.
    return false;
  }

  @Override
  public void clearValue(){
    setSelected( false);
    setEnabled( false);
  }

  @Override
  public void addMListener( final MouseListener listener){
    addMouseListener( listener);
  }

  @Override
  public void setEditor( final xcnf.core.view.column.editor.Editor editor){
    // The editor is not kept; assigning any editor only marks the box as editable.
    isEditable = true;
  }

  @Override
  public int getColumn(){
    return myColumn;
  }

  @Override
  public int getRow(){
    return myRow;
  }

  @Override
  public IDataModel getDataModel(){
    return myModel;
  }

  @Override
  public Selector getSelector(){
    return myModel.getEditDesc( myColumn);
  }

  @Override
  public void setButton( final AbstractButton button){
    myButton = button;
  }

  @Override
  public Object getXValue(){
    return myModel.getValueAt( 0, myColumn);
  }

  @Override
  public void setXValue( final Object value){
    myModel.setValueAt( value, 0, myColumn);
  }

  @Override
  public boolean isXEnabled(){
    return ((Boolean )myModel.getValueAt( 1, myColumn)).booleanValue();
  }

  @Override
  public boolean isXNegated(){
    return mySelectMode && ((Boolean )myModel.getValueAt( 2, myColumn)).booleanValue();
  }

  @Override
  public String getXModifier(){
    return mySelectMode ? (String )myModel.getValueAt( 3, myColumn) : null;
  }

  @Override
  public void setMode( final boolean enabled, final boolean negated, final String modifier){
    // Unlike EditArea, the mode enables or disables the box itself instead of recolouring it.
    setEnabled( enabled);
    if( enabled){
      if( myButton != null && myMEdit){
        myModel.setValueAt( Boolean.TRUE, 1, myColumn);
        final Object value = myModel.getValueAt( 0, myColumn);
        myModel.setValueAt( value, 0, myColumn);
      }
    } else{
      if( myButton != null && myMEdit){
        myModel.setValueAt( Boolean.FALSE, 1, myColumn);
      }
    }
    if( mySelectMode){
      myModel.setValueAt( Boolean.valueOf( negated), 2, myColumn);
      myModel.setValueAt( modifier, 3, myColumn);
    }
  }

  public void invert(){
    // Writes the opposite of the shown state to the current row without changing the checkbox
    // directly; the box shows it after the next loadValue.
    myModel.setValueAt( Boolean.valueOf( !isSelected()), myRow, myColumn);
  }

  @Override
  public void setMultipleEdit( final boolean mEdit){
    myMEdit = mEdit;
  }

  @Override
  public void focusGained( final java.awt.event.FocusEvent evt){
    // The edit colour appears only if any other active edit could be stopped.
    if( !xcnf.core.view.column.editor.EditorControl.stopEditing()){ return; }
    setBackground( myEditColor);
  }

  @Override
  public void focusLost( final java.awt.event.FocusEvent evt){
    setBackground( myNormalColor);
  }

  @Override
  public String[] getModifiers(){
    return null;
  }

  @Override
  public void setModifier( final String modifier){
  }

    @Override
    public void setFocus(){
        IMaskField.requestEditFocusFor( this);
    }

    public void setBg( final java.awt.Color background){
    // The given colour also becomes the normal colour restored on focus loss, so it replaces the
    // one loadValue would capture.
    setBackground( background);
    myNormalColor = background;
    }

    @Override
    public boolean isEditing() {
      // A checkbox keeps no editing state, so it always reports false.
      return false;
    }
}
