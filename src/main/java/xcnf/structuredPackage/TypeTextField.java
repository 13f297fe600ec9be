package xcnf.structuredPackage;

import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.EditField;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.panel.ViewPanel;

/**
 * Auswahlfeld f&uuml;r Struktur-Dialog
 */
public final class TypeTextField extends EditField {
  private static final long serialVersionUID = 1L;
  /** Aktuell ausgewählter Type */
  private Integer type;
  /**  ViewPanel, in dem sich das Feld befindet. */
  private ViewPanel viewPanel;
  /** Dem ViewPanel zugeordnetes StructModel */
  private StructModel structModel;
  /** Zum Editor passende Feld-Beschreibung.  */
  private SelectorDesc selectorDesc;
  
  /** Setzt die Feld-Beschreibung des Selektors. */
  void setSelectorDesc( SelectorDesc selectorDesc ) {
    this.selectorDesc = selectorDesc;
  }

  /**
   * TypeField speichert die Referenz zum Panel, in dem es sich befindet.
   * @param newViewPanel Panel, in dem sich das Typfeld befinden soll.
   */
  void setViewPanel( ViewPanel newViewPanel ) {
    this.viewPanel = newViewPanel;
    // Unlike StructuredPanel, this checks the base model of the view model for the sequential
    // adapter.
    if( viewPanel.getViewModel() .getBaseModel() instanceof SequentialViewModelAdapter )
      structModel = (StructModel) ((SequentialViewModelAdapter)viewPanel.getViewModel().getBaseModel()).getEncapsModel().getBaseModel();
    else
      structModel = (StructModel) viewPanel.getViewModel().getBaseModel();
    type = structModel.getTypeCode();
    loadValue(0); 
  }
  
  /**
   * Das Feld nur bei aktiver Komponente &ouml;ffnen.
   */
  @Override
  protected void onMousePressed( MouseEvent event ) {
    if( getComponent().isEnabled() ) super.onMousePressed(event);
  }

  @Override
  protected Object loadVal( ) {
    Object value = type;
    CellRenderer renderer = getDataModel().getEditDesc(getColumn()).getRenderer();
    String text = renderer.getText(getDataModel(), value, myRow, getColumn());
    
    // Centres the text in at least 7 columns. "AB" gets 1+(5/2)=3 blanks on each side. Texts of 9
    // or more characters give 1+(-2/2)=0 blanks.
    int addBlanks = 1 + (7-text.length())/2;
    StringBuilder textBuilder = new StringBuilder();
    for( int i = 0; i < addBlanks; i++)
      textBuilder.append(' ');
    textBuilder.append(text);
    for( int i = 0; i < addBlanks; i++)
      textBuilder.append(' ');
    
    setText(textBuilder.toString());
    return value;
  }

  /**
   * Bei ge&auml;ndertem Typ wird der Panel neu aufgebaut.
   */
  @Override
  public void editingStopped( ChangeEvent event ) {
    Object value = myEditor.getCellEditorValue();
    // Detaches first, so rebuilding the panel cannot call back into this editor.
    myEditor.removeCellEditorListener(this);
    if( !type.equals( value )) {
      // Typ geändert
      this.type = (Integer) value;
      // The type code is set before init, because init reads it back and throws on 0.
      structModel.setTypeCode( type );
      
      // Typ des "Selektors" anpassen
      ITypeTree tree = structModel.getTypeTree();
      int code = tree.reduce(type);
      // The selector never receives 0, and reduce result 0 is sent as 1.
      if( code == 0 ) code = 1;
      selectorDesc.setSelectValue(code);
      
      // Panel mit dem neuen Typ neu aufbauen
      viewPanel.init();
      viewPanel.start();
      ((CmdPanelType)viewPanel.getCmdPanel()).rebuild();
    }
    // State is reset and the value redisplayed even when the type is unchanged.
    isEditing = false;
    isOpen    = false;
    loadValue(myRow);
  }

}
