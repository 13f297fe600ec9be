/*
 * Reads a whitespace-separated parameter line made of a template view name followed by triples
 * (select column, template column, type) and turns each triple into one column of a select grid.
 * build then uses reflection to link each column to fields of the select model's editors. A name
 * like "addr.city" links to public fields of the "addr" struct selector's select value, including
 * optional "cityEnabled", "cityNeg" and "cityMod" flag fields. A plain name links to the editor's
 * own selectValue, selectEnabled, selectNegated and modifier fields. getValueAt and setValueAt
 * treat row 0 as the value and rows 1 to 3 as enabled, negated and modifier. loadCriteria and
 * saveCriteria rename the editors to the select column names while they read or write the criteria
 * store, then rename them back.
 */
package xcnf.xselectPackage;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.ISelectModel;
import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.Global;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModels;

/**
 * Select-Model, dessen Spalten über eine Parameterzeile beschrieben werden.
 * <p/>
 * <pre>
 * GeneralSelectModel (typeParams)
 *
 *   typeParams
 *     tplViewName (column tplColumn type)*
 *
 *   tplViewName
 *     View, das als Vorlage für die Beschreibung der Spalten dient
 *
 *   column
 *     column im Select-View (struktur.member, falls Member einer Struktur)
 *     $empty    Erzeugen eines EMPTY-Feldes (tplColumn und type werden überlesen)
 *
 *   tplColumn
 *     .         es wird die gleichnamige column gesucht
 *     -         keine Vorlage, EditDesc des SelectModels
 *     sonst     Vorlagecolumn
 *
 *   type
 *     +         Erzeugen eines EDIT_NORMAL-Feldes
 *     ++        Erzeugen eines EDIT_SELECT-Feldes
 *     sonst     Erzeugen eines INVISIBLE-Feldes
 * </pre>
 */
public final class GeneralSelectModel extends StructSelectModel {

   private static final long serialVersionUID = 1L;

   private static final Logger LOGGER = LoggerFactory.getLogger(GeneralSelectModel.class);

   /** Suffix für enabled-Feld An der übergebenen Struktur */
   private static final String SELECTOR_VALUE_FIELD_SUFFIX_ENABLED  = "Enabled";
   /** Suffix für negated-Feld An der übergebenen Struktur */
   private static final String SELECTOR_VALUE_FIELD_SUFFIX_NEGATED  = "Neg";
   /** Suffix für modifier-Feld An der übergebenen Struktur */
   private static final String SELECTOR_VALUE_FIELD_SUFFIX_MODIFIER = "Mod";

   /**
    * EMPTY comes only from "$empty" and has no field or editor; INVISIBLE is given to every type
    * token other than "+" and "++".
    */
   @SuppressWarnings("javadoc")
   enum ColumnType { INVISIBLE, EDIT_NORMAL, EDIT_SELECT, EMPTY }

   /**
    * Taken from the first parameter token; build loads its column descriptions as templates.
    */
   private String           myTplViewName;
   /**
    * Template column per column: the select column itself for ".", null for "-" (the select
    * model's editor is then used), and also null for $empty entries.
    */
   private String[]         myTplColumn;
   /**
    * Select column exactly as written, possibly "struct.member"; loadCriteria and saveCriteria
    * also use it as the temporary column name.
    */
   private String[]         mySelectColumn;
   private ColumnType[]     myColumnType;

   /** EditDesc des Selektors, über die auf die Select-Werte zugegriffen wird */
   private EditDesc[]       myAccessDesc;

   /**
    * Flag fields per column; these stay null for EMPTY columns, for INVISIBLE struct columns, and
    * where the struct has no field with the matching suffix.
    */
   private Field[]          myEnabledField;
   private Field[]          myNegatedField;
   private Field[]          myModifierField;
   /** ColumnDescs des tplViewName */
   private AbstractColumnDesc[] myTplCds;

   /**
    * Nesting counter raised around setModified calls; while it is positive, a nested write skips
    * the modified notification.
    */
   private int              myLevel;

   /**
    * @param pm Parent Model
    * @param params Parameter
    */
   public GeneralSelectModel(ISelectModel pm, String params) {
      // parseParams fills the arrays that build reads, so the two calls must stay in this order
      // after the super call.
      super(pm);
      parseParams(params);
      build();
   }

   private void parseParams(String paramsStr) {
      // Any run of whitespace separates tokens, and empty tokens are dropped; for example "V a . +
      // $empty x x" gives 7 tokens.
      List<String> params = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(paramsStr);
      // The count must be one view name plus whole triples: 7 tokens give 7 % 3 = 1 and are
      // accepted, while 5 tokens, or a blank line with 0 tokens, are rejected.
      if (params.size() % 3 != 1) {
         throw new IllegalArgumentException("Inaccurate number of parameters encountered: " +
                                            paramsStr);
      }
      // Integer division drops the view name token, so 7 tokens give 7 / 3 = 2 columns.
      int columns = params.size() / 3;

      myTplColumn = new String[columns];
      mySelectColumn = new String[columns];
      myColumnType = new ColumnType[columns];

      Iterator<String> paraIterator = params.iterator();
      myTplViewName = paraIterator.next();

      String param;
      // Each pass consumes exactly three tokens, and the modulo check guarantees that i stays
      // below columns.
      for (int i = 0; paraIterator.hasNext(); i++) {
         mySelectColumn[i] = paraIterator.next();

         // empty column
         if ("$empty".equals(mySelectColumn[i])) { //NON-NLS
            myColumnType[i] = ColumnType.EMPTY;
            // The template and type tokens are read but ignored, so myTplColumn[i] stays null for
            // an EMPTY column.
            paraIterator.next();
            paraIterator.next();
            continue;
         }

         myTplColumn[i] = paraIterator.next();
         if (".".equals(myTplColumn[i])) {         //NON-NLS
            myTplColumn[i] = mySelectColumn[i];
         } else if ("-".equals(myTplColumn[i])) {  //NON-NLS
            myTplColumn[i] = null;
         }

         param = paraIterator.next();
         // Only exact matches count, so "+++" or "x" becomes INVISIBLE.
         if ("++".equals(param)) {               //NON-NLS
            myColumnType[i] = ColumnType.EDIT_SELECT;
         } else if ("+".equals(param)) {         //NON-NLS
            myColumnType[i] = ColumnType.EDIT_NORMAL;
         } else {
            myColumnType[i] = ColumnType.INVISIBLE;
         }
      }
   }

   @Override
   protected void build() {
      try {
         int columns = mySelectColumn.length;
         String select;
         // The template descriptions must be loaded before the loop, because findEditDesc searches
         // them; this also generates the template's view model.
         myTplCds = getTemplateColumnDescs(myTplViewName);

         // myField and myEditDesc are inherited arrays and are replaced here; the entries for
         // EMPTY columns remain null.
         myField          = new Field[columns];
         myEnabledField   = new Field[columns];
         myNegatedField   = new Field[columns];
         myModifierField  = new Field[columns];
         myAccessDesc     = new EditDesc[columns];
         myEditDesc       = new EditDesc[columns];

         for (int i = 0; i < columns; i++) {
            select = mySelectColumn[i];
            // Only the first dot splits the name: "addr.city" gives selector "addr" and member
            // "city", and "a.b.c" gives "a" and "b.c".
            int n = select.indexOf('.');
            if (n != -1) {

               // selectColumn ist Member einer Struktur
               select = select.substring(0, n);
               String fname = mySelectColumn[i].substring(n + 1);

               // editDesc des Selektors
               EditDesc editDesc = ViewModels.findEditDesc(mySelectModel, select);

               // StructSelectorDesc.selectValue
               // getFields() liefert alle public-Felder des Objektes selectValue.
               Field[] flds = editDesc.getSelectValue().getClass().getFields();

               // field im StructSelectorDesc
               myField[i] = Optional.ofNullable(findField(flds, fname))
                  .orElseThrow(() -> new NoSuchElementException(editDesc.getSelectValue().getClass().getName() + '#' + fname));

               // Felder der Flags im StructSelectorDesc (nur für sichtbare Spalten)

               myEnabledField[i]  = (myColumnType[i] == ColumnType.INVISIBLE) ? null
                                                                              : findField(flds, fname + SELECTOR_VALUE_FIELD_SUFFIX_ENABLED);
               myNegatedField[i]  = (myColumnType[i] == ColumnType.INVISIBLE) ? null
                                                                              : findField(flds, fname + SELECTOR_VALUE_FIELD_SUFFIX_NEGATED);
               myModifierField[i] = (myColumnType[i] == ColumnType.INVISIBLE) ? null
                                                                              : findField(flds, fname + SELECTOR_VALUE_FIELD_SUFFIX_MODIFIER );
               // Hauptspalte ansprechen
               myAccessDesc[i] = editDesc;

            } else {
               // The EMPTY check sits here only because "$empty" contains no dot.
               if (myColumnType[i] == ColumnType.EMPTY) {
                  continue;
               }

               // Kein Struktur-Selektor
               // editDesc
               EditDesc editDesc = ViewModels.findEditDesc(mySelectModel, select);
               // If the editor class lacks any of these four public fields, getField throws
               // NoSuchFieldException, which build turns into IllegalArgumentException.
               myField[i]        = editDesc.getClass().getField("selectValue");      //NON-NLS
               myEnabledField[i] = editDesc.getClass().getField("selectEnabled");    //NON-NLS
               myNegatedField[i] = editDesc.getClass().getField("selectNegated");    //NON-NLS
               myModifierField[i] = editDesc.getClass().getField("modifier");        //NON-NLS
               myAccessDesc[i]   = editDesc;
            }

            // EditDesc
            // - aus der Vorlage bzw. aus dem SelectModel
            myEditDesc[i] = findEditDesc(myTplColumn[i], select);
            // A named template column that is missing from the template view also falls back to
            // the select model's editor.
            if (myEditDesc[i] == null) {
               myEditDesc[i] = ViewModels.findEditDesc(mySelectModel, select);
            }
         }
      } catch (NoSuchFieldException exc) {
         // A missing editor field is reported as a bad parameter line.
         throw new IllegalArgumentException(exc.getMessage(), exc);
      }
   }

   /**
    * Findet passendes Feld zum Feldnamen.
    *
    * @param fields Felder
    * @param fieldName Feldname
    * @return Feld
    */
   private static Field findField(Field[] fields, String fieldName) {
	   // Linear search that returns the first field with the exact name, or null when none
	   // matches.
	   return Stream.of(fields).filter(filed -> Objects.equals(filed.getName(), fieldName)).findFirst().orElse(null);
   }

   /**
    * EditDesc für eine Spalte.
    *
    * <p>Ist Dsc == {@code null} wird die EditDesc des SelectModels geliefert.
    *
    * @param dsc EditDesc (Name == columnName)
    * @param column Column
    * @return EditDesc
    */
   private EditDesc findEditDesc(String dsc, String column) {
      // This is the "-" case: with no template, the select model's own editor for the column is
      // used.
      if (dsc == null) {
         return ViewModels.findEditDesc(mySelectModel, column);
      }

      // Template columns are matched by columnName, so this search relies on the names the
      // template view was loaded with.
      for (AbstractColumnDesc cd : myTplCds) {
         if (cd.columnName.equals(dsc)) {
            return cd;
         }
      }
      return null;
   }

   private void renameColumns(String[] name) {
      // Renames the editors in place; an entry is skipped when its editor or its new name is null,
      // which covers EMPTY columns and, when restoring from myTplColumn, "-" columns.
      for (int i = 0, len = myEditDesc.length; i < len; i++) {
         if ((myEditDesc[i] != null) && (name[i] != null)) {
            myEditDesc[i].columnName = name[i];
         }
      }
   }

   /**
    * AbstractColumnDesc's für tplViewName.
    *
    * <p><b>Side Effect:</b>     <br>
    * Das ViewModel des tplViewName wird generiert.
    *
    * @param viewName View-Namen
    * @return ColumnDesc's
    */
   private AbstractColumnDesc[] getTemplateColumnDescs(String viewName) {
      // Generates the template view model first, before its column descriptions are loaded.
      ViewModelGenerators.generateViewModel(getViewContext(), viewName);
      // viewName1 is the select model's own view name; every loaded template description is
      // relabelled with it, so borrowed descriptions report the select model's view.
      String viewName1 = (mySelectModel.getViewModel()).getViewDesc().getViewName();

      ViewDesc vd = ViewDesc.builder().viewName(viewName).build();
      AbstractColumnDesc[] cds = ColumnDescs.load(mySelectModel.getViewModel().getViewContext(), vd);

      // Änderung viewName
      for (int i = 0; i < cds.length; i++) {
         cds[i].viewName = viewName1;
      }
      return cds;
   }

   /**
    * Column Types.
    */
   ColumnType[] getColumnType() {
      // A copy is returned, so callers cannot change the column types.
      return myColumnType.clone();
   }

   /**
    * Converts a loaded value to the type of the column's field and writes it to row 0; EDIT_SELECT
    * values and null pass through unchanged. It returns true only when a number fails to parse;
    * the value is then not written. For example, an int field with "42" gets Integer 42, while
    * "abc" (or "70000" for a short field) is logged and returns true.
    */
   private boolean loadValue(Object val, int row, int column) {
      if (myColumnType[column] == ColumnType.EMPTY) {
         return false;
      }

      Object val1 = val;
      if ((val1 != null) && (myColumnType[column] != ColumnType.EDIT_SELECT)) {

         try {
            String val2 = val1.toString();
            Class<?> type = myField[column].getType();

            if (int.class.equals(type) || Integer.class.equals(type)) {
               val1 = Integer.valueOf(val2);
            } else if (long.class.equals(type) || Long.class.equals(type)) {
               val1 = Long.valueOf(val2);
            } else if (short.class.equals(type) || Short.class.equals(type)) {
               val1 = Short.valueOf(val2);
            } else if (byte.class.equals(type) || Byte.class.equals(type)) {
               val1 = Byte.valueOf(val2);
            } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
               // "0" and "false" in any case give FALSE, and any other text, such as "1" or "yes",
               // gives TRUE.
               val1 = !"0".equals(val2) && !Boolean.FALSE.toString().equalsIgnoreCase(val2) ?
                  Boolean.TRUE :
                  Boolean.FALSE;
            } else if (Date.class.equals(type)) {
               val1 = ColumnDescDate.parseDateValue(val2);
            } else {
               val1 = val2;
            }
         } catch (NumberFormatException exc) {
            Loggers.logIgnoredThrowable(LOGGER, exc);
            return true;
         }
      }

      setValueAt(val1, row, column);
      return false;
   }

   @Override
   public void setValueAt(Object val0, int row, int column) {
      if (myColumnType[column] == ColumnType.EMPTY) {
         return;
      }

      // struct selector ?
      Object dst = (myAccessDesc[column] instanceof StructSelectorDesc) ? ((StructSelectorDesc) myAccessDesc[column]).selectValue :
                                                                          myAccessDesc[column];
      Object oldValue = null;

      Field field;
      switch (row) {
         // When dst is the display editor itself, the value goes through its setter and field is
         // null, so only a modified notification follows; otherwise it is written to myField by
         // reflection.
         case 0:
            if (dst == myEditDesc[column]) {
               oldValue = myEditDesc[column].getSelectValue();
               (myEditDesc[column]).setSelectValue(val0);
               field = null;
            } else {
               field = myField[column];
            }

            break;

         // Rows 1 and 2 accept only Boolean, and null is rejected too; rows 1 to 3 always update
         // the display editor and also write the flag field when dst differs.
         case 1:
            if (!(val0 instanceof Boolean)) {
               throw new IllegalArgumentException();
            }

            oldValue = myEditDesc[column].isEnabled();
            myEditDesc[column].setEnabled((Boolean)val0);
            // ist dst StructSelectorDesc ?
            field = (dst != myEditDesc[column]) ? myEnabledField[column] : null;

            break;

         case 2:
            if( !(val0 instanceof Boolean)) {
               throw new IllegalArgumentException();
            }

            oldValue = myEditDesc[column].isNegated();
            myEditDesc[column].setNegated((Boolean)val0);
            field = (dst != myEditDesc[column]) ? myNegatedField[column] : null;

            break;

         case 3:
            // Row 3 casts to String, so any other non-null type throws ClassCastException.
            oldValue = myEditDesc[column].getModifier();
            myEditDesc[column].setModifier((String)val0);
            field = (dst != myEditDesc[column]) ? myModifierField[column] : null;

            break;

         // Negative rows and rows above 3 are ignored.
         default:
            return;
      }

      // Also reached with a null field when a struct column has no flag field; then only the
      // display editor changed, and a notification is sent only if its old value differs.
      if (field != null) {
         setValue(val0, field, dst);
      } else if ((mySelectModel != null) && (myLevel <= 0)) {
         if (!Objects.equals(oldValue, val0)) {
            // The counter is raised around setModified, so any setValueAt reached during it does
            // not notify again.
            myLevel++;
            mySelectModel.setModified(true);
            myLevel--;
         }
      }
   }

   /**
    * Writes only when the value differs from the current one, and then marks the select model
    * modified. If null is written to a primitive field, the write fails and a zero byte is tried
    * instead; this widens for byte, short, int, long, float and double fields (null into int gives
    * 0), but it sends no notification.
    */
   private void setValue(Object val0, Field field, Object dst) {
      Object oldValue = getValue(field, dst);

      if (!Objects.equals(oldValue, val0)) {
         try {
            field.set(dst, val0);
            if (myLevel <= 0) {
               myLevel++;
               mySelectModel.setModified(true);
               myLevel--;
            }
         } catch (IllegalArgumentException | IllegalAccessException exc) {
            Loggers.logHandledThrowable(LOGGER, exc);
            if (val0 == null) {                   // Int-Feld ?
               try {
                  field.setByte(dst, (byte)0);
               } catch (IllegalArgumentException | IllegalAccessException exc2) {
                  Global.err(getViewContext(), "can't set value for field " +   //NON-NLS
                     field.getName() + " of select value", exc2);                   //NON-NLS
               }
            } else {
               Global.err(getViewContext(), "can't set value for field " +        //NON-NLS
                            field.getName() + " of select value", exc);                       //NON-NLS
            }
         }
      }
   }

   @Override
   public Object getValueAt(int row, int column) {
      // EMPTY columns have no fields, so every row reads as null.
      if (myColumnType[column] == ColumnType.EMPTY) {
         return null;
      }

      Field field;
      switch (row) {
         case 0 :
            field = myField[column];
            break;
         // Row 1 returns null when there is no enabled field, while row 2 returns FALSE and row 3
         // returns null for missing fields; GeneralSelectPane.load relies on the null.
         case 1 :
            field = myEnabledField[column];
            break;
         case 2 :
            if ((field = myNegatedField[column]) == null) {
               // kein negated-Feld vorhanden
               return Boolean.FALSE;
            }
            break;
         case 3 :
            if ((field = myModifierField[column]) == null) {
               // kein modifier-Feld vorhanden
               return null;
            }
            break;
         default:
            field = null;
            break;
      }

      if (field != null) {
         // dst is resolved in the same way as in setValueAt, so reads and writes address the same
         // object.
         Object src = (myAccessDesc[column] instanceof StructSelectorDesc)
                        ? ((StructSelectorDesc) myAccessDesc[column]).selectValue : myAccessDesc[column];
         return getValue(field, src);

      }

      return null;
   }

   private Object getValue(Field field, Object src) {
      Object retVal = null;
      try {
         // Access errors are reported through Global.err, and null is then returned.
         retVal = field.get(src);
      } catch (IllegalArgumentException | IllegalAccessException exc) {
         Global.err(getViewContext(), "can't get value from field " +        //NON-NLS
                 field.getName() + " of select value", exc);                     //NON-NLS
      }
      return retVal;
   }

   /**
    * Ladet kriteriumsabhängig.
    *
    * @param csm Criteria Save Model
    * @return true, falls es Nicht-Null-Kriterien gibt
    */
   boolean loadCriteria(ICriteriaSaveModel csm) {
      // Returns true if any editor loaded a criterion, if any conversion failed, or if any
      // verifier reports true.
      boolean retVal = false;

      // Collects each distinct struct select value that implements ISelectorVerify, so a struct
      // shared by several columns is verified only once, after all of its columns are loaded.
      Map<Object,ISelectorVerify> hashTab   = new HashMap<>();

      // Spaltennamen erneuert
      renameColumns(mySelectColumn);

      // Every non-EMPTY column loads through its editor, including INVISIBLE ones; only struct
      // columns then copy the loaded value and flags into the struct fields.
      for (int i = 0, len = myEditDesc.length; i < len; i++) {
         if (myColumnType[i] == ColumnType.EMPTY) {
            continue;
         }

         if (myEditDesc[i].loadSelectValue(csm)) {
            retVal = true;
         }

         if (myAccessDesc[i] instanceof StructSelectorDesc) {
            Object selectValue      = myAccessDesc[i].getSelectValue();

            if ((hashTab.get(selectValue) == null)
                  && (selectValue instanceof ISelectorVerify)) {
               hashTab.put(selectValue, (ISelectorVerify)selectValue);
            }

            // Row 0 goes through loadValue for type conversion; the flags are written only when
            // the struct has the matching field.
            if (loadValue( myEditDesc[i].selectValue, 0, i)) {
               retVal = true;
            }
            if (myEnabledField[i] != null) {
               setValueAt(myEditDesc[i].isEnabled(), 1, i);
            }
            if (myNegatedField[i] != null) {
               setValueAt(myEditDesc[i].selectNegated, 2, i);
            }
            if (myModifierField[i] != null) {
               setValueAt(myEditDesc[i].modifier, 3, i);
            }
         }
      }

      // Spaltennamen wiederhergestellt
      renameColumns(myTplColumn);

      // Verification
      for (ISelectorVerify o : hashTab.values()) {
         if (o.verify()) {
            retVal = true;
         }
      }

      return retVal;
   }

   /**
    * Speichert im CriteriaSaveModel.
    *
    * @param csm Criteria Save Model
    * @param context User Context
    */
   void saveCriteria(ICriteriaSaveModel csm, long context) {
      // Spaltennamen erneuert
      renameColumns(mySelectColumn);

      // Struct columns first copy the struct's value, and its enabled flag (null becoming FALSE),
      // back into the editor; negated and modifier are not copied back. Each non-EMPTY column is
      // then stored while the editors carry the select column names.
      for (int i = 0, len = myEditDesc.length; i < len; i++) {
         if (myColumnType[i] == ColumnType.EMPTY) {
            continue;
         }

         if (myAccessDesc[i] instanceof StructSelectorDesc) {
            myEditDesc[i].selectValue   = getValueAt(0, i);
            if (myEnabledField[i] != null) {
               myEditDesc[i].selectEnabled = MoreObjects.firstNonNull((Boolean)getValueAt(1, i), Boolean.FALSE);
            }
         }

         myEditDesc[i].storeSelectValue(csm,context);
      }

      // Spaltennamen wiederhergestellt
      renameColumns(myTplColumn);
   }

}
