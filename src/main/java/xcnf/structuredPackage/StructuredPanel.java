/*
 * A Swing table panel for entities whose rows carry a type code from a supertype-subtype tree.
 * During setup it wraps the view model in a filter model, builds the tab and select views by
 * chaining the tab models of every subtype's view, and merges each subtype's links into one list
 * tagged with a bit mask of the types that use them. The structure model is stored in
 * makeColumnCnfView, and specialInit, makeCnfSelectCnf and initLinkDescs read it from that field,
 * so they depend on it having run first. After selection changes, table edits, modified-state
 * changes, refreshes and insert-copies, the selected row's type code decides which tabs are
 * enabled and whether the insert-copy and delete actions are active.
 */
package xcnf.structuredPackage;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.generator.TabModelGenerators;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.SequentialViewModelDetailAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.updater.Updater;

/**
 * Basisklasse für alle Dialoge mit Supertyp-Subtyp-Relation.
 */
public abstract class StructuredPanel extends SimpleViewPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Das Struktur-Model.
   */
  private StructModel structModel;

  /**
   * Spaltennummer des Typs oder -1, wenn nicht gesetzt.
   * Wird zum Aktivieren des InsertCopy- und des Delete-Buttons benötigt.
   */
  protected int typeIndex = -1;
  
  /** Enth&auml;lt f&uuml;r jede Tab die Mask des Basis-Typs. */
  private int[] tabbedTypes;


  /**
   * Resolves the structure model the same way makeColumnCnfView does, unwrapping a
   * SequentialViewModelAdapter through its encapsulated model, before the superclass
   * initialisation runs.
   */
  @Override
  public void init() {
    // Objekt der Struktur-Entität
    StructModel structBaseModel;
    if (getViewModel() instanceof SequentialViewModelAdapter)
      structBaseModel = (StructModel) (((SequentialViewModelAdapter) getViewModel()).getEncapsModel().getBaseModel());
    else
      structBaseModel = (StructModel) getViewModel().getBaseModel();

    // A model with type code 0 is rejected with an IllegalArgumentException before any superclass
    // initialisation happens.
    if (structBaseModel.getTypeCode() == 0)
      throw new IllegalArgumentException();

    // Clearing the merged links makes initLinkDescs rebuild them for the current type instead of
    // returning early, since init runs again whenever TypeTextField changes the type.
    myLinkDesc = null;

    super.init();
  }

  /**
   * Commit mit einem zusätzlichen Updater ausführen.
   * @param additionalUpdater zusätzlicher Updater.
   */
  public final void doCommitWithUpdater(Updater additionalUpdater) {
    super.doCommit(additionalUpdater);
  }

  @Override
  public boolean showSelectDialog() {
    // Unlike init, this reads the base model directly without unwrapping a sequential adapter.
    StructModel structBaseModel = (StructModel) getViewModel().getBaseModel();
    
    // Ohne Typ-Code kein Auswahldialog
    if(structBaseModel.getTypeCode() == 0) return true;
    
    // Dialog nur anzeigen, wenn eine Select-Funktion vorhanden ist
    if( menuButtons.containsKey(StdFunc.ActionType.SELECT) )
      return super.showSelectDialog();
    return true;
  }


  /**
   * Das CnfView des zugeh&ouml;rigen Select-Panels.
   * @return das CnfView des zugeh&ouml;rigen Select-Panels.
   */
  @Override
  protected CnfView getCnfViewSelect( ) {
    // The select side reuses the column view myCnfView rather than a separate select view.
    return myCnfView;
  }


  /**
   * Detail adapters of sequential views keep their model as is, so no filter model, initial load,
   * filter panel or sort is set up for them.
   */
  @Override
  protected void specialInit() {
    // Sequenzielle Views nicht "modifizieren"
    if ( getViewModel() instanceof SequentialViewModelDetailAdapter )
      return;

    // Neues Model anlegen (mit Filter)
    ViewDesc viewDesc = getViewModel().getViewDesc();
    // The ViewDesc is read from the unwrapped model first and set again on the new
    // SimpleFilterModel after preInit.
    setViewModel( new SimpleFilterModel(getViewModel()));
    ((SimpleFilterModel) getViewModel()).preInit();
    ((IViewModelDbi) getViewModel()).setViewDesc(viewDesc);

    // Data is loaded at once only when the view is not marked select-first; if the refresh fails,
    // the error goes to Global.err and the row-count label keeps its old text.
    if (!getViewDesc().isSelectFirst()) {
      try {
        getViewModel().refresh(null);
        rowCountLabel.setText(Integer.toString(getViewModel().getRowCount()));
      } catch (IOException exc) {
        Global.err(getViewContext(), "can't refresh data model", exc);
      }
    }

    // The select-panel parameters of all subtypes are joined with spaces, with null entries
    // dropped; for example "a", null and "b" give "a b", and an empty join is passed on as null.
    if (getViewDesc().isViewTable()) {
      TypeDesc[] typeDescs = structModel.getTypeDescs();
      typeIndex = structModel.getTypeIndex();
      // Filter-Parameter aller Typen zusammenfassen
      String params = Stream.of(typeDescs).map(typeDesc -> typeDesc.vd.getSelPanelParams())
              .filter(Objects::nonNull).collect( Collectors.joining(" "));
      myFilterPanel = new SimpleFilterPanel();
      myFilterPanel.parseParams(Strings.emptyToNull(params));
      initialSort();
    }
  }

  @Override
  protected CnfView makeColumnCnfView() {
    if( getViewModel() instanceof SequentialViewModelAdapter )
      structModel = (StructModel) ((SequentialViewModelAdapter) getViewModel()).getEncapsModel().getBaseModel();
    else
      structModel = (StructModel) getViewModel().getBaseModel();
    // tabSet records how many tabs each type contributes, measured as the row count of its tab
    // model.
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    int[] tabSet = new int[typeDescs.length];
    int selectMask = getViewDesc().getSelectMask(getViewContext());
    int maskMask = getViewDesc().getMaskMask(getViewContext());
    
    // Models für die verschiedenen Subtypen erzeugen und zusammensetzen
    String viewName1 = typeDescs[0].viewName;
    // Only the first type's tab model is cloned; the models of the other types are inserted into
    // that clone.
    ViewModel tabModel = TabModelGenerators.createCnfTabModel(getViewContext(), viewName1, 1, false, selectMask, maskMask).makeClone();
    ViewDesc viewDesc = (tabModel).getViewDesc();
    tabSet[0] = tabModel.getRowCount();
    int tabbedSize = tabSet[0];
    
    // Types without a viewName add no tabs, and their tabSet entry stays 0.
    for (int i = 1; i < typeDescs.length; i++) {
      if( typeDescs[i].viewName != null ){
        String viewName2 = typeDescs[i].viewName;
        ViewModel tableModel = TabModelGenerators.createCnfTabModel( getViewContext(), viewName2, 1, false, selectMask, maskMask);
        tabModel.insertModel(tableModel);
        tabSet[i] = tableModel.getRowCount();
        tabbedSize += tabSet[i];
      }
    }

    // Neuen Panel anlegen
    CnfView view = new CnfView( getViewName(), getViewModel(), myColumnModel, 1, false);
    view.setTabModel(tabModel, viewDesc);
    
    
    // Basis-Typen f&uuml;r jede Tab erstellen
    tabbedTypes = new int[tabbedSize];
    
    // tabbedTypes maps each tab index to its type code in insertion order; for example types
    // {1,2,4} with tabSet {2,0,1} give {1,1,4}.
    int count = 0;
    for( int i = 0; i < typeDescs.length; i++ ) {
      int type = typeDescs[i].type;
      int size = tabSet[i];
      for( int k = 0; k < size; k++ ){
        tabbedTypes[count++] = type;
      }
    }
    
    return view;
  }

  @Override
  protected CnfView makeCnfSelectCnf() {
    // Builds the same chain of subtype tab models as makeColumnCnfView, but with level 2, without
    // cloning and without recording tab counts.
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    int selectMask = getViewDesc().getSelectMask(getViewContext());
    int maskMask = getViewDesc().getMaskMask(getViewContext());
    String viewName1 = typeDescs[0].viewName;
    
    // Models für die verschiedenen Subtypen erzeugen und zusammensetzen
    ViewModel tabModel = TabModelGenerators.createCnfTabModel(getViewContext(), viewName1, 2, false, selectMask, maskMask);
    ViewDesc viewDesc = (tabModel).getViewDesc();
    for (int i = 1; i < typeDescs.length; i++) {
      if( typeDescs[i].viewName == null )
        continue;
      String viewName2 = typeDescs[i].viewName;
      ViewModel tableModel = TabModelGenerators.createCnfTabModel(getViewContext(), viewName2, 2, false, selectMask, maskMask);
      tabModel.insertModel(tableModel);
    }

    // Neuen Panel anlegen
    CnfView view = new CnfView(getViewName(), getViewModel(), mySelectModel, 2, true);
    view.setTabModel(tabModel, viewDesc);
    return view;
  }

  /**
   * Alle Links der Typen zusammenf&uuml;gen.
   */
  @Override
  protected void initLinkDescs() {
    // Links are merged only once per init, because init resets myLinkDesc to null.
    if( myLinkDesc != null )
      return;
    
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    Map<String,LinkDesc> linkDescMap = new HashMap<>();

    // Alle Links der Typen aufnehmen
    int count = 0;
    for (int i = 0; i < typeDescs.length; i++) {
      // Types without a model contribute no links, and their slot is not written in this pass.
      if( typeDescs[i].model == null )
        continue;

      LinkDesc[] lds = null;
      int linkMask = typeDescs[i].model.getViewDesc().getLinkMask(getViewContext());
      lds = getViewContext().getInstance(ViewCache.class).makeLinkDescsClone(typeDescs[i].viewName, linkMask);
      
      // Links zusammenführen
      for (int k = 0; k < lds.length; k++) {
        // The first link with a given name is kept and tagged with that type; a later link with
        // the same name only ORs its type into the kept one, so a link named in types 1 and 4 ends
        // with type 5.
        LinkDesc linkDesc = linkDescMap.get(lds[k].linkName);
        if( linkDesc == null ) {
          // Link aufnehmen
          lds[k].type = typeDescs[i].type;
          linkDescMap.put(lds[k].linkName, lds[k]);
          ++count;
        }
        else
          // Type zur Linknutzung hinzufügen
          linkDesc.type |= typeDescs[i].type;
      }
      
      // Links im TypeDesc merken
      typeDescs[i].slot = lds;
    }
    
    // Linkdescs ergänzen
    myLinkDesc = new LinkDesc[count];
    // The second pass keeps the order of first appearance, and removing each name from the map
    // stops repeats; count equals the number of distinct names, so the array is filled exactly.
    count = 0;
    for( TypeDesc typeDesc : typeDescs ){
      LinkDesc[] linkDescs = (LinkDesc[])typeDesc.slot;
      if(linkDescs != null) {
        for( LinkDesc linkDesc : linkDescs ){
          if( linkDescMap.get(linkDesc.linkName) != null) {
            myLinkDesc[count++] = linkDesc;
            linkDescMap.remove(linkDesc.linkName);
          }
        }
      }
    }
  }

  /**
   * Sortierung hinsichtlich der Suchspalten.
   */
  private void initialSort( ) {
    // The CnfView is built only to obtain a grid model of sort columns over all columns, which is
    // then handed to persistentSort.
    AbstractColumnDesc[] columnDescs = getViewModel().getAllColumnDescs();
    GridColumnModel sortGridModel = new GridColumnModel( getViewContext(), columnDescs, GridColumnModel.Type.SORT);
    sortGridModel.init();
    CnfView view = new CnfView( null, getViewModel(), sortGridModel, 1, false);
    ViewModel sortModel = view.getGridModel();
    persistentSort(sortModel);
  }

  

  @Override
  protected final void persistentSort(ViewModel sortModel) {
    // Eigene Sortierung durchfuehren
    super.persistentSort(sortModel);

    // Spaltenlayout aktualisieren
    getViewDesc().setSortLayout(ColumnDescs.getSortLayout(getViewModel().getAllColumnDescs()));
  }

  @Override
  protected final void doPersistentSortColumn(AbstractColumnDesc columnDesc) {
    // The view model is sorted directly by the column found through the description's column name.
    int columnIndex = getViewModel().findColumn(columnDesc.columnName);
    getViewModel().sort(columnIndex, true);
  }


  /**
   * Typ der ausgewählten Zeile an Actions, Tabs und Buttons weitergeben.
   *
   * @param selected ob eine Zeile ausgewählt ist.
   */
  @Override
  protected void notifySetSelected(boolean selected) {
    // Nothing is updated when the base model is not a StructModel.
    if( !(getViewModel().getBaseModel() instanceof StructModel) )
      return;

    StructModel structBaseModel = (StructModel) getViewModel().getBaseModel();

    // Set type of master/selected object
    int type = -1;
    
    // With no selection, type stays -1, whose bits are all set, so enableTabs enables every tab
    // whose type code is nonzero.
    if( selected ) {
      int row = JTables.selectedModelRowOf( getJTable());
      // An out-of-range selected row returns before the actions, tabs and buttons are updated.
      if( row == -1 || row >= getViewModel().getRowCount() ) return;
      int baseRow = getViewModel().getBaseRow(row);
      Integer tVal = null;
      // If the base row is out of range or its type cell is null, type stays -1; otherwise the
      // type tree expands the stored code.
      if( baseRow >= 0 && baseRow < structBaseModel.getRowCount() )
        tVal = (Integer) structBaseModel.getValueAt(baseRow, structBaseModel.getTypeIndex());
      if( tVal != null ) {
        type = tVal;
        type = structBaseModel.getTypeTree().expand(type);
      }
      actionHandler.setSelected(selected, type, getViewModel().isNew(row));
    } else
      actionHandler.setSelected(selected, type, false);
    enableTabs(type); 
    if( getVerticalTabbedPane() != null ) {
      getVerticalTabbedPane().setMasterSelected(selected);
    }
    enableButtons(); 
  }

  @Override
  public void valueChanged( ListSelectionEvent event ) {
    super.valueChanged(event);
    // Buttons are checked only after the selection has stopped adjusting.
    if ( !event.getValueIsAdjusting() ) enableButtons();
  }

  private void enableButtons() {
    // typeIndex is set only in specialInit for table views, so without it the buttons are left as
    // they are.
    if ( getJTable().getSelectionModel().isSelectionEmpty() || typeIndex == -1 ) return;
    int[] sel = JTables.selectedModelRowsOf(getJTable());

    // Only the first selected row's type is used for the insert-copy decision.
    Integer type = (Integer) getViewModel().getValueAt(sel[0], typeIndex);
    if( type == null ) return;
    int mstType = type;

    StructModel structBaseModel = (StructModel) getViewModel().getBaseModel();
    int modelType = structBaseModel.getTypeCode();

    // InsertCopy-Button nur aktiv bei genau einer Zeile, die zum Typ des Models passt
    Action insertCopyAction = getAction(StdFunc.ActionType.INSERT_COPY);
    if (insertCopyAction != null) {
      // Enabled only for a single row whose type bits all lie within the model's type code; for
      // example type 4 with model code 6 gives 4 & 6 = 4, so it is enabled, while type 1 gives 0,
      // so it is not.
      boolean enabled = ( sel.length==1 && getViewModel().canInsert(true) && (mstType & modelType) == mstType );
      insertCopyAction.setEnabled(enabled);
    }

    // Delete-Button deaktivieren, wenn eine gewählte Zeile nicht gelöscht
    // werden darf
    Action deleteAction = getAction(StdFunc.ActionType.DELETE);
    // The delete action is only ever disabled here, on the first selected row within the row count
    // that canDelete rejects.
    if( deleteAction != null ) {
      int rows = getViewModel().getRowCount();
      for( int element : sel ) {
        if( element < rows)
          if( !getViewModel().canDelete(element)) {
            deleteAction.setEnabled(false);
            return;
          }
      }
    }
  }
  
  
  /**
   * Tab i is enabled when its type shares a bit with the selected type; tab 0 is disabled like any
   * other tab when its bits do not match.
   */
  private void enableTabs(int selectedType) {
    for( int i = 0; i < tabbedTypes.length; i++ ) {
      JTabbedPane tabbedPane = (JTabbedPane) getHorizontalTabbedPane().getComp();
      boolean enabled = (selectedType & tabbedTypes[i]) != 0;
      tabbedPane.setEnabledAt(i, enabled);
      // When the currently selected tab becomes disabled, selection falls back to tab 0, and a
      // title starting with "<html>" is cut by 9 leading and 11 trailing characters.
      if( !enabled && tabbedPane.getSelectedIndex() == i ) {
        String title = tabbedPane.getTitleAt(i);
        if( title.startsWith("<html>") ) {
          int length = title.length();
          tabbedPane.setTitleAt(i, title.substring(9, length - 11));
        }        
        tabbedPane.setSelectedIndex(0);
      }
    }
  }
  
  
  @Override
  public void tableChanged(TableModelEvent event) {
    super.tableChanged(event);
    checkButtons();
  }
  
  /**
   * Re-runs notifySetSelected(true) whenever a row is selected, so tabs and actions follow table
   * changes, modified state, insert-copy and refresh.
   */
  protected final void checkButtons() {
    int[] sel = JTables.selectedModelRowsOf(getJTable());
    if( sel.length > 0 )
      notifySetSelected( true );
  }
  
  /**
   * Nach Änderung des Modified-Status die Buttons prüfen.
   */
  @Override
  public void setModified( boolean modified ) {
    super.setModified(modified);
    checkButtons();
  }
  
  @Override
  protected int doInsertCopy() {
    int result = super.doInsertCopy();
    checkButtons();
    return result;
  }
  
  /** Nach dem Neuladen die Buttons prüfen. */
  @Override
  protected void refresh( boolean configure, boolean layout, String whereTerm ) {
    super.refresh( configure, layout, whereTerm );
    checkButtons();
  }

}
