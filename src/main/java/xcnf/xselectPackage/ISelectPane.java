package xcnf.xselectPackage;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.view.table.ViewTable;

/**
 * Pane für ein Select-Verfahren.
 *
 * <br>Eine Selectpane besteht aus 3 Elementen:
 *
 * <pre>
 *              Parameter
 *                 :
 *        XxxxxSelectPane (SelectPane)
 *                 .
 *                / \
 *       XxxxxMaskitem  .   XxxxxMaskitem
 *            /        | |         \
 *     Maskfield    SelectModel    Maskfield
 * </pre>
 */
public interface ISelectPane {

   /** Typ */
   int NORMAL       = 0;
   /** Typ */
   int LINK_POSITIV = 1;
   /** Typ */
   int LINK_NEGATIV = 2;

   /**
    * Übernimmt Parameter.
    *
    * @param params Parameter
    */
   void parseParams(String params);

   /**
    * ViewTable übergeben.
    *
    * @param viewTable ViewTable
    */
   void setTable(ViewTable viewTable);

   /**
    * DialogPanel übergeben.
    *
    * @param dialogPanel DialogPanel
    */
   void setDialogPanel(ISelectDialogPanel dialogPanel);

   /**
    * ISelectDialogPanel liefern.
    *
    * @return ISelectDialogPanel
    */
   ISelectDialogPanel getDialogPanel();

   /**
    * SelectModel übergeben.
    *
    * @param selectModel SelectModel
    */
   void setSelectModel(ISelectModel selectModel);

   /**
    * Gesamte GUI bauen.
    */
   void build();

   /**
    * Laden und anzeigen.
    *
    * @param csm Criteria Save Model
    * @return true, falls es Nicht-Null-Kriterien gibt
    */
   boolean load(ICriteriaSaveModel csm);

   /**
    * Speichern
    *
    * @param csm Criteria Save Model
    * @param viewName View-Name
    * @param context User Context
    */
   void save(ICriteriaSaveModel csm, String viewName, long context);

   /**
    * Letzte unbestätigte Angaben wieder herstellen.
    */
   void reload();

   /**
    * Übernimmt Werte aus SelectModel.
    */
   void restore();

   /**
    * Speichert unbestätigte Angaben ab.
    */
   void saveLastValues();

   /**
    * Liefert, ob ein Kriterium eingeschaltet ist.
    *
    * @return true: eingeschaltet
    */
   boolean isAnyOn();

   /**
    * Editable setzen.
    *
    * @param edit  Editable
    */
   void setEditable(boolean edit);

   /**
    * Anzahl der zu zeichnenden Spalten.
    *
    * @param col Spalten
    */
   void setDisplayColumns(int col);

   /**
    * Select-Typ.
    *
    * <br>NORMAL
    * <br>LINK_POSITIV
    * <br>LINK_NEGATIV
    *
    * @return Typ
    */
   int getType();

   /**
    * Umschalten Select-Typ.
    */
   void switchType();

}
