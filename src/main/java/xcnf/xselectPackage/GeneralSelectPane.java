/*
 * A Swing pane that keeps its parameter line until the first build, load or save, and then creates
 * a GeneralSelectModel from it. It lays out one mask item for each non-INVISIBLE column in a grid:
 * a placeholder for EMPTY, a toggle item for EDIT_NORMAL and a select item for EDIT_SELECT. Each
 * item is bound to the model at its column index. load fills the model from the criteria and then
 * aligns each item's mode with model rows 1 to 3; save relabels the editors' view names for the
 * duration of the store.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.CustomToggleMaskItem;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;

/**
 * Komplexe Auswahl, maßgeschneidert über die Spalten-
 * beschreibung eines View.
 * <p/>
 * <b>Parameterzeile:</b> siehe {@link GeneralSelectModel}.
 */
public final class GeneralSelectPane extends StructSelectPane {

   private static final long serialVersionUID = 1L;

   /** Parameters */
   private String  myParams;

   @Override
   public void parseParams(String typeParams) {
      // Only stored here; deferredBuild passes it to the model.
      myParams = typeParams;
   }

   @Override
   public void build() {
      // deferredBuild clears toBeBuild, so later calls to build, load or save do not build again.
      if (toBeBuild) {
         deferredBuild();
      }
   }

   @Override
   protected void deferredBuild() {
      structSelectModel = new GeneralSelectModel(mySelectModel, myParams);

      // The grid never has more columns than there are items; for example, 4 display columns with
      // 2 items give 2.
      int xColCount = myDisplayColumns;

      GeneralSelectModel.ColumnType[] mType = ((GeneralSelectModel)structSelectModel).getColumnType();
      // The count includes INVISIBLE columns, so myMaskItem keeps null slots at their indices, and
      // load skips them.
      myItemCount = mType.length;
      myMaskItem  = new IMaskItem[myItemCount];

      // Rows/Columns für DataPane
      if (xColCount > myItemCount) {
         xColCount = myItemCount;
      }

      GridbagPane itemPane = new GridbagPane();

      itemPane.setColumns(xColCount);

      for (int i = 0; i < myItemCount; i++) {
         if (mType[i] != GeneralSelectModel.ColumnType.INVISIBLE) {
            EditDesc editDsc = structSelectModel.getEditDesc(i);

            // Editfeld erzeugen und eintragen
            if (mType[i] == GeneralSelectModel.ColumnType.EMPTY) {
               myMaskItem[i] = new EmptyMaskItem();
            } else if (mType[i] == GeneralSelectModel.ColumnType.EDIT_NORMAL) {
               IMaskField maskField = editDsc.createDataField();
               maskField.setMultipleEdit(true);
               myMaskItem[i] = new CustomToggleMaskItem(maskField, editDsc.maskLabel);
               myMaskItem[i].setSelectMode(editDsc.selectable);
            } else {
               // Remaining case is EDIT_SELECT; if the editor is not selectable, the item is made
               // read-only.
               myMaskItem[i] = new SelectMaskItem(editDsc.createSelectField(), true, true);
               if (!editDsc.selectable) {
                  myMaskItem[i].setReadOnly();
               }
               myMaskItem[i].setSelectMode(editDsc.selectable);
            }
            // Binding to column i is what lets load find the model column through getColumn.
            myMaskItem[i].setModel(structSelectModel, i);
            myMaskItem[i].setSelectDialogPanel(myDialogPanel);
            myMaskItem[i].setEditColor(XCNFSettings.getInstance().getEnabledColor());
            itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(),
                    myMaskItem[i].getLines());
         }
      }
      itemPane.conclude();

      itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
      JScrollPane sp = new JScrollPane(itemPane);
      sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      add(sp, BorderLayout.CENTER);

      toBeBuild= false;
   }

   @Override
   public boolean load(ICriteriaSaveModel csm) {
      if (toBeBuild) {
         deferredBuild();
      }

      GeneralSelectModel generalSelectModel = (GeneralSelectModel) structSelectModel;
      boolean retVal = generalSelectModel.loadCriteria(csm);

      for (IMaskItem aMyMaskItem : myMaskItem) {
         if (aMyMaskItem != null) {
            int pos           = aMyMaskItem.getColumn();
            Boolean enabled   = (Boolean)structSelectModel.getValueAt(1, pos);
            Boolean negated   = (Boolean)structSelectModel.getValueAt(2, pos);
            String  modifier  = (String)structSelectModel.getValueAt(3, pos);
            IMaskField maskField = aMyMaskItem.getMaskField();
            if (maskField != null) {
               // The field's value is captured before setMode and written back after it, so
               // changing the mode keeps the value.
               Object val = maskField.getXValue();
               // Items with a mask field need both flags before the mode is set; items without one
               // need only enabled, and negated may then be null.
               if ( (enabled != null) && (negated != null) ) {
                  aMyMaskItem.setMode(enabled, negated, modifier);
               }
               maskField.setXValue(val);
            } else {
               if (enabled != null) {
                  aMyMaskItem.setMode(enabled, negated, modifier);
               }
            }
            // Row 0 of the model supplies the item's value.
            aMyMaskItem.loadValue(0);
         }
      }
      generalSelectModel.confirm();
      return retVal;
   }

   @Override
   public void save(ICriteriaSaveModel csm, String viewName, long context) {
      if (toBeBuild) {
         deferredBuild();
      }

      GeneralSelectModel generalSelectModel = (GeneralSelectModel) structSelectModel;
      String selectModelViewName = null;
      // The first editor's view name decides: if it differs from the requested one, all editors
      // are relabelled for saving and then set back; with zero columns nothing is relabelled.
      if ((generalSelectModel.getColumnCount() > 0) && !generalSelectModel.getEditDesc(0).viewName.equals(viewName)) {
         selectModelViewName = generalSelectModel.getEditDesc(0).viewName;
      }
      if (selectModelViewName != null) {
         setViewNameOnEditDescs( generalSelectModel, viewName);
      }
      generalSelectModel.saveCriteria(csm, context);
      if (selectModelViewName != null) {
         setViewNameOnEditDescs(generalSelectModel, selectModelViewName);
      }
   }

   private static void setViewNameOnEditDescs(GeneralSelectModel generalSelectModel, String viewName) {
      // The null editors of EMPTY columns are skipped.
      IntStream.range(0, generalSelectModel.getColumnCount())
        .mapToObj(generalSelectModel::getEditDesc)
        .filter(Objects::nonNull)
        .forEach(editDesc -> editDesc.viewName = viewName);
   }

   @Override
   public void setEditable(boolean edit) {
      super.setEditable(edit);
      // The model receives the same editable state as the pane.
      structSelectModel.setEditable(edit);
   }
}
