/*
 * Shows one column of an IDataModel for one row at a time in a text area and starts an Editor when
 * the user clicks or focuses it. The inner EditTextArea builds the scroll pane that getComponent
 * returns and installs the mouse and focus listeners. loadValue copies the rendered value, the
 * editability and the colours into the text area. A click or focus gain sets isEditing and calls
 * doEdit, which hands the cell to the Editor and registers a listener; on stop or cancel that
 * listener clears isEditing and reloads the row, and on stop it first writes the new value back.
 * The X accessors and setMode read and write rows 0 to 3 of the column as value, enabled flag,
 * negated flag and modifier.
 */
package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextArea;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.select.Selector;

public final class EditArea implements IMaskField {
  private static final Logger LOG = LoggerFactory.getLogger(EditArea.class);
    /**
     * Holds an EditTextArea, whose constructor also sets myLines, myClickMode and myScrollPane, so
     * those fields are valid only once this constructor has finished.
     */
    private final javax.swing.JTextArea editTextArea;
    private int   myLines;
    private javax.swing.JScrollPane myScrollPane;
    private javax.swing.AbstractButton myButton;
    private boolean   myMEdit;
    /**
     * In click mode the area starts read-only, and loadValue never changes its editability or its
     * foreground.
     */
    private boolean   myClickMode;
    private boolean   mySelectMode;
    private xcnf.basicPackage.IDataModel myModel;
    private int   myRow;
    private int   myColumn;
    private Editor myEditor;
    /**
     * True from the start of an edit until the editor listener reports stop or cancel; while it is
     * true, loadValue keeps the edit background and mouse release does not start a second edit.
     */
    private boolean isEditing;
    /**
     * Set by an Alt+Shift release so that the focus gain which follows neither recolours the area
     * nor starts an edit; the next ordinary release clears it.
     */
    private boolean ignoreFocusGained;
    private Color     myEditColor = XCNFSettings.getInstance().getEditColor();


    public EditArea( final int lines, final boolean wrap, final boolean clickMode){
        editTextArea = new EditTextArea( lines, wrap, clickMode);
    }

    public EditArea( final int lines, final boolean wrap){
        editTextArea = new EditTextArea( lines, wrap);
    }

    @Override
    public void setModel( final IDataModel model, final int columnIndex){
        myModel  = model;
        myColumn = columnIndex;
    }

    @Override
    public void setSelectDialogPanel( final ISelectDialogPanel dialogPanel){
    }

    @Override
    public void setSelectMode( final boolean selectMode){
        mySelectMode = selectMode;
    }

    @Override
    public void setColor(final Color color){
        editTextArea.setBackground( color);
    }

    @Override
    public void setEditColor( final Color color){
        myEditColor = color;
    }

    /**
     * Returns the scroll pane built by EditTextArea rather than the text area, so layouts receive
     * the scrolling wrapper.
     */
    @Override
    public JComponent getComponent(){
        return myScrollPane;
    }

    @Override
    public int getLines(){
        return myLines;
    }

    @Override
    public void loadValue( final int row){

        // clearValue disables the area, so loading a row has to enable it again.
        if( !editTextArea.isEnabled()){
            editTextArea.setEnabled( true);
        }
        final boolean editable = myModel.isCellEditable( row, myColumn);
        final String value = (String) (myModel.getValueAt( row, myColumn));
        myRow = row;
        final String text = myModel.getEditDesc( myColumn).getRenderedValue( myModel, myRow, value);
        // setText moves the caret, so the old position is restored afterwards; if the new text is
        // shorter, for example caret 12 with 5 characters of text, the caret goes to 0 instead of
        // an invalid position.
        final int    savedCaretPosition = editTextArea.getCaretPosition();

        editTextArea.setText( text);
        editTextArea.setCaretPosition( savedCaretPosition>text.length() ? 0 : savedCaretPosition);
        final XCNFSettings setting = XCNFSettings.getInstance();
        // Editability and foreground change only when they differ from the cell's state, and never
        // in click mode.
        if( !myClickMode && editTextArea.isEditable() != editable){
          editTextArea.setEditable( editable);
          editTextArea.setForeground( editable ? setting.getEditableColor()
                                                : setting.getReadonlyColor());
        }
        // The mask colour is skipped during an edit so that the edit colour set on click or focus
        // stays visible.
        if( !isEditing) {
          editTextArea.setBackground( myModel.getMaskColor( row, myColumn));
        }
        // An editable not-null cell outside an edit gets the not-null colour when its value is
        // null, or whenever the isUisBw setting is on.
        if( myModel.isNotNull( row, myColumn) && (value==null || setting.isUisBw()) && editable && !isEditing){
            editTextArea.setBackground( setting.getNotNullColor());
        }
    }

    @Override
    public boolean isEditable() {
      return editTextArea.isEditable();
    }

    @Override
    public boolean isEmpty( final int row){
        // Reports true only for an editable, not-null cell whose value is null; read-only or
        // filled cells report false.
        final boolean editable = myModel.isCellEditable( row, myColumn);
        if( !editable) {return false;}
        final Object value = myModel.getValueAt( row, myColumn);
        if( value !=null) {return false;}
        return myModel.isNotNull( row, myColumn);
    }

    @Override
    public void clearValue(){
        editTextArea.setText( null);
        editTextArea.setBackground( xcnf.core.app.XCNFSettings.getInstance().getDisabledColor());
        editTextArea.setEnabled( false);
        // A row of -1 means no row is loaded; the mouse and focus handlers then do nothing.
        myRow = -1;
    }

    @Override
    public void addMListener( final MouseListener listener){
        editTextArea.addMouseListener( listener);
    }

    @Override
    public void setEditor( final Editor editor){
        myEditor = editor;
    }

    @Override
    public int getColumn(){
        return myColumn;
    }

    @Override
    public int getRow(){
        return myRow;
    }

    public int getRows(){
        return editTextArea.getRows();
      }

    public void requestFocus(){
      editTextArea.requestFocus();
    }

  public void select( final int startPos, final int endPos){
    editTextArea.select( startPos, endPos);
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

    /**
     * The X accessors use fixed rows of the column rather than myRow: 0 is the value, 1 the
     * enabled flag, 2 the negated flag and 3 the modifier.
     */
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
        return (Boolean )myModel.getValueAt( 1, myColumn);
    }

    @Override
    public boolean isXNegated(){
        // Outside select mode, negation is always false and the modifier null, without reading the
        // model.
        return mySelectMode && (Boolean)myModel.getValueAt( 2, myColumn);
    }

    @Override
    public String getXModifier(){
        return mySelectMode ? (String )myModel.getValueAt( 3, myColumn) : null;
    }

    @Override
    public void setMode( final boolean enabled, final boolean negated, final String modifier){
        // When a button is attached and multi-edit is on, row 1 stores the enabled flag, and
        // enabling also writes row 0's current value back to row 0; in select mode, negated and
        // modifier are always stored.
        if( enabled){
            setColor( xcnf.core.app.XCNFSettings.getInstance().getEnabledColor());
            if( myButton != null && myMEdit){
                myModel.setValueAt( Boolean.TRUE, 1, myColumn);
                final Object value = myModel.getValueAt( 0, myColumn);
                myModel.setValueAt( value, 0, myColumn);
            }
        } else{
            setColor( xcnf.core.app.XCNFSettings.getInstance().getDisabledColor());
            if( myButton != null && myMEdit){
                myModel.setValueAt( Boolean.FALSE, 1, myColumn);
            }
        }
        if( mySelectMode){
            myModel.setValueAt( negated, 2, myColumn);
            myModel.setValueAt( modifier, 3, myColumn);
        }
    }

    @Override
    public void setMultipleEdit( final boolean mEdit){
        myMEdit = mEdit;
    }

    private void doEdit(){
        // An attached button is clicked if it is not yet selected, so its action listeners run
        // before the edit starts; callers check myEditor and myRow beforehand.
        if( myButton!=null && !myButton.isSelected()){
        myButton.doClick();
        }
        myEditor.getMaskCellEditorComponent( myModel, myModel.getValueAt( myRow, myColumn),
                                             mySelectMode, myRow, myColumn, this);
        // A new listener is added on each edit, and it removes itself on the first stop or cancel.
        myEditor.addCellEditorListener( new EditAreaCellEditorListener());
        myEditor.shouldSelectCell( (EventObject)null);
    }

    private final class EditAreaCellEditorListener implements CellEditorListener{

        @Override
        public void editingCanceled(javax.swing.event.ChangeEvent e){
            myEditor.removeCellEditorListener( this);
            isEditing = false;
            loadValue( myRow);
        }

        @Override
        public void editingStopped(javax.swing.event.ChangeEvent e){
            // The value is read before the listener is removed and the model is written; isEditing
            // is cleared before loadValue so that the mask background comes back.
            final Object newValue = myEditor.getCellEditorValue();
            myEditor.removeCellEditorListener( this);
            myModel.setValueAt( newValue, myRow, myColumn);
            isEditing = false;
            loadValue( myRow);
        }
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
        IMaskField.requestEditFocusFor( editTextArea);
    }

    @Override
    public boolean isEditing(){
        return isEditing;
    }


    /**
     * An inner text area that sets the outer fields myLines, myClickMode and myScrollPane while it
     * is constructed; getMaskField lets MaskComponent users reach the owning EditArea.
     */
    private final class EditTextArea extends XJTextArea implements xcnf.core.view.form.MaskComponent {
      private static final long serialVersionUID = 1L;

      public EditTextArea( final int lines, final boolean wrap, final boolean clickMode){
        this( lines, wrap);
        // Assigned only after this(lines, wrap) has run, so the two-argument constructor leaves
        // click mode off.
        myClickMode = clickMode;
        if( myClickMode){
            setEditable( false);
        }
    }

    public EditTextArea( final int lines, final boolean wrap){
        // Uses the JTextArea constructor with the given number of rows and one column; the layout
        // decides the actual width.
        super( lines, 1);
        initEditArea( lines, wrap);
    }

    private void initEditArea( final int lines, final boolean wrap) {
      // A non-null tooltip text registers the area with Swing's tooltip manager, so the override
      // below is consulted on hover.
      setToolTipText( "");
      if( wrap){
          setLineWrap( true);
          setWrapStyleWord( true);
      }
      myLines = lines;
      setBackground( XCNFSettings.getInstance().getDisabledColor());
      addMouseListener( new EditTextAreaaMouseListener());
      addFocusListener( new EditAreaFocusListener());
      myScrollPane = new JScrollPane( this);
      myScrollPane.setBorder( new BevelBorder( BevelBorder.LOWERED));
      myScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    public String getToolTipText( final MouseEvent evt) {
      // A tooltip appears only while Ctrl is held; returning null hides it otherwise.
      return evt.isControlDown() ? super.getToolTipText( evt) : null;
    }

    @Override
    public IMaskField getMaskField() {
      return EditArea.this;
    }

    private final class EditTextAreaaMouseListener extends MouseAdapter {
      @Override
      public void mousePressed( final MouseEvent e) {

        // The press takes focus only if this area is already editing or any other active edit can
        // be stopped; if stopEditing returns false, focus stays where it is.
        if( isEditing || EditorControl.stopEditing()) {
          requestFocusInWindow();
        }
      }


      @Override
      public void mouseReleased( final MouseEvent e){
          // Alt+Shift click shows the column instead of editing it
          if( e.isAltDown() && e.isShiftDown()){
              EditField.showColumn( myModel, myColumn);
              EditorControl.stopEditing();
              transferFocusUpCycle();
              ignoreFocusGained = true;
              return;
          }
          ignoreFocusGained = false;

          if( !editTextArea.isEnabled() || myEditor==null) { return; }
          // Only editors that edit on click start here; focusGained handles the others.
          if( isEditing || !myEditor.editOnClick( mySelectMode)) {return;}
          if( myRow==-1 || myColumn==-1) {return; }

          isEditing = true;
          editTextArea.setBackground( myEditColor);
          doEdit();
      }
    }

    }

    private final class EditAreaFocusListener extends FocusAdapter{
      @Override
      public void focusGained( final FocusEvent fe){
          LOG.trace( "Gained focus: {}", fe);
          // The edit colour is painted before the editing checks, so a focused area is recoloured
          // even when no new edit starts.
          if( ignoreFocusGained || myRow==-1) {return;}

          editTextArea.setBackground( myEditColor);
          editTextArea.repaint();

          if( isEditing){
              // During an edit, this editor is registered as current again if none is set.
              if( EditorControl.getCurrent()==null){ EditorControl.setCurrent( myEditor); }
              return;
          }

          // Another field's edit has to stop first; if it refuses, no edit begins here.
          if( !EditorControl.stopEditing()){ return; }

          if( myEditor==null || myRow==-1 || myColumn==-1){ return; }
          // Editors that edit on click are left to the mouse release handler, so focus starts only
          // the other kind.
          if( myEditor.editOnClick( mySelectMode)) { return; }
          isEditing = true;
          doEdit();
          editTextArea.requestFocusInWindow();
      }

      @Override
      public void focusLost( final FocusEvent fe){
          LOG.trace( "focus lost: {}", this);
      }
    }
  @Override
  public String toString() {
    return MoreObjects.toStringHelper( this)
        .add( "isEditable", isEditable())
        .toString();
  }
}
