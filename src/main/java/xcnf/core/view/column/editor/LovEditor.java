package xcnf.core.view.column.editor;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.ISelectModel;
import xcnf.cnfViewPackage.ColumnMapper;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.Functions;
import xcnf.core.util.Utilities;
import xcnf.core.view.WhereModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.xdip.XcnfParams;

/**
 * An editor for searching in the lov.
 *
 * @param <T>
 *           The DataField type.
 */
public class LovEditor<T extends LovField> extends BasicTextEditor<T> implements WhereModifier {

   /**
    * For serialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Logger
    */
   private static final Logger logger = LoggerFactory.getLogger(LovEditor.class);

   /** Name of the lov view. */
   private String lovViewName;

   /** Parameters for the LovCmdPanel. */
   protected String lovParams;

   /** location/definition of the view modifier */
   protected String viewModifier;

   /** location/definition of the select modifiers */
   private String selectModifierSpec;

   /** location/definition of the filter modifiers (fields on the lov tab) */
   private String filterModifierSpec;

   /** DIP-nodes for the filter modifiers (fields on the lov tab) */
   private FilterModifier[] filterModifiers;

   /** DIP-nodes for the select modifiers */
   private SelectModifier[] selectModifiers;

   /** name of the updater */
   private String updaterSpec;

   /** name of the starter */
   private String starterSpec;

   /** flag for editable status */
   protected boolean lovEditable;

   /** Actual editing table. */
   private JTable edTable;

   /** The where clause built from the lovParams */
   private String whereClause;

   /** true if the where clause built from the lovParams has at least one term */
   private boolean hasTerm;

   /** flag if the view should be re-created */
   private boolean resetLovViewPanel;

   /** The viewPanel of the LovEditor. */
   private ViewPanel lovViewPanel;

   /** The CmdPanel from the lov view */
   private LovCmdPanel lovCmdPanel;

   /** The return value of the dialog */
   protected Object result;

   /** Lov editor for select modus. */
   private Editor editor;

   /** parameters from the <tt>xcnf_column</tt> table */
   protected String editorParams;

   /** specification for the dip flag, decides if the select dialog should be shown */
   private String dipSpec;

   /** node representation of the <tt>dipSpec</tt> */
   private IDipNode dipNode;

   /** flag if the filter panel should be reset upon display */
   private boolean resetFilter;

   /**
    * Constructor of the lov editor.
    */
   public LovEditor() {
      // Left null so the first getTableCellEditorComponent call creates the key handler and adds
      // the mouse listener only once.
      keyListener = null;
   }

   /**
    * Returns the class of the command panel for this editor.
    */
   protected Class<? extends LovCmdPanel> getLovCmdPanelClass() {
      return LovCmdPanel.class;
   }

   @Override
   public T newDataField(int pdfModifier) {

      return (T) (new LovField(pdfModifier));
   }

   /**
    * Initialises <tt>keyListener</tt>.
    */
   private void makeKeyListener() {
      keyListener = new KeyPressHandler();
   }

   /**
    * Reopens the editor.
    */
   void reopen() {
      stopCellEditing();
      // Reopening waits until the current event has been processed and editing has stopped.
      SwingUtilities.invokeLater(this::reop);
   }

   /**
    * The <tt>reopen</tt> method.
    */
   private void reop() {
      // myColumn holds the model index; the editor call needs the view index.
      int column = edTable.convertColumnIndexToView(myColumn);
      this.getTableCellEditorComponent(edTable, myValue, true, myRow, column);
      this.shouldSelectCell(null);
   }

   @Override
   public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row,
         int column) {

      // True only on the first call, so the click listener is registered once.
      boolean add = false;

      if (keyListener == null) {
         makeKeyListener();
         add = true;
      }

      Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);

      if (isTableModus) {
         // In table mode the field is read-only, and a click reopens the lov.
         textField.setEditable(false);

         if (add) {
            textField.addMouseListener(new MouseAdapter() {

               @Override
               public void mouseClicked(MouseEvent event) {
                  reopen();
               }
            });
         }
      }

      return component;
   }

   @Override
   public void addCellEditorListener(CellEditorListener listener) {

      // In select mode (LovOrEditor excepted) listeners belong to the inner editor, which must
      // already exist from getSelectCellEditorComponent.
      if (isSelectMode && !(this instanceof LovOrEditor)) {
         editor.addCellEditorListener(listener);
      } else {
         super.addCellEditorListener(listener);
      }
   }

   @Override
   public void removeCellEditorListener(CellEditorListener listener) {

      if (isSelectMode && !(this instanceof LovOrEditor)) {
         editor.removeCellEditorListener(listener);
      } else {
         super.removeCellEditorListener(listener);
      }
   }

   @Override
   public Component getMaskCellEditorComponent(IDataModel model, Object value, boolean selectMode, int row,
         int column) {

      if (selectMode) {
         return getSelectCellEditorComponent(model, value, row, column);
      }

      Object obj = null;

      // edTable keeps its previous value when the model exposes no ViewPanel.
      if (model instanceof ViewModel) {
         obj = ((ViewModel) model).getViewPanel();
      } else if (model instanceof ISelectModel) {
         obj = ((ISelectModel) model).getViewModel().getViewPanel();
      }

      if (obj instanceof ViewPanel) {

         ViewPanel viewPanel = (ViewPanel) obj;
         edTable = viewPanel.getJTable();
      }

      return super.getMaskCellEditorComponent(model, value, selectMode, row, column);
   }

   @Override
   public boolean editOnClick(boolean selectMode) {

      return !selectMode;
   }

   /**
    * Gets Editor component for select editing.
    *
    * @param model
    *           Data model.
    * @param value
    *           Current value.
    * @param row
    *           Row to edit.
    * @param column
    *           Column to edit.
    * @return Editor component.
    */
   private Component getSelectCellEditorComponent(IDataModel model, Object value, int row, int column) {

      initParams();

      myModel = model;
      myValue = value;
      isSelectMode = true;
      myRow = row;
      myColumn = column;

      // The inner select editor is built on first use and then reused.
      if (editor == null) {

         ViewPanel lovEditorViewPanel = generateLovEditorViewPanel(this.getEditDesc().getViewModel().getViewContext());

         setSelectionMode(lovEditorViewPanel);

         ViewModel lovEditorViewModel = lovEditorViewPanel.getViewModel();
         editor = createLovEditor(lovEditorViewModel);
      }

      return editor.getMaskCellEditorComponent(model, value, true, row, column, getMaskField());

   }

   /**
    * Generates a <tt>ViewPanel</tt> according the values from the outer view.
    *
    * @param viewContext
    *           The {@link ViewContext}.
    * @return The generated <tt>ViewPanel</tt>.
    */
   private ViewPanel generateLovEditorViewPanel(ViewContext viewContext) {

      return ViewPanelGenerator.generator(viewContext).viewName(lovViewName).cmdPanel(getLovCmdPanelClass(), lovParams)
            .readOnly().noData().generateViewPanel();

   }

   /**
    * Sets the selection mode of the table component from the viewpanel.
    *
    * @param lovEditorPanel
    *           A <tt>ViewPanel</tt>.
    */
   protected void setSelectionMode(ViewPanel lovEditorPanel) {

      ViewTable viewTable = lovEditorPanel.getCnfTable();

      if (viewTable != null) {
         viewTable.getComponent().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      }

   }

   @Override
   public boolean shouldSelectCell(EventObject anEvent) {

      if (isSelectMode && !(this instanceof LovOrEditor)) {

         return editor.shouldSelectCell(anEvent);
      }
      return super.shouldSelectCell(anEvent);
   }

   @Override
   public boolean skipNotification() {

      return true;
   }

   @Override
   public void setEditing(boolean editing) {
      // Outside select mode this call does nothing.
      if (isSelectMode) {
         editor.setEditing(editing);
      }
   }

   /**
    * Returns an editor with the given parameters.
    *
    * @param viewContext
    *           The {@link ViewContext}.
    * @param params
    *           Parameters separated by space.
    * @return The new editor.
    */

   @Override
   public LovEditor getEditor(ViewContext viewContext, String params) {
      editorParams = params;
      return Editors.initalizeEditor(viewContext, this, null);
   }

   /**
    * Initializes the parameters from the xcnf_column table.
    */
   protected final void initParams() {

      // A non-null lovParams marks the params as parsed, so parsing runs once per editor instance.
      if (lovParams != null) {
         return;
      }

      // Editor params starting with '{' are taken from another column's editor_params. The second
      // whitespace token names it as view.column.
      String params = editorParams.startsWith("{") ? getParams(editorParams) : editorParams;

      // The first token is the lov view name and the trimmed rest is lovParams. Example: "cust_lov
      // id cust_id name ." gives "cust_lov" and "id cust_id name .".
      String delim = " \t\n\r\f";
      int start = Utilities.skipDelimiters(delim, params, 0);
      int end = Utilities.skipNonDelimiters(delim, params, start);

      lovViewName = params.substring(start, end);
      lovParams = params.substring(end + 1).trim();

      // the flags {{..}}, {s ..}, {f ..}, {d ..}, {/../} and {:..:} can be set at the beginning of the lovParams
      for (char firstChar = lovParams.charAt(0); firstChar == '{'; firstChar = lovParams.charAt(0)) {
         final char nextChar = lovParams.charAt(1);
         final int lengthBefore = lovParams.length();
         switch (nextChar) {
            case '{':
               initializeViewModifier();
               break;
            case 's':
               initializeSelectModifier();
               break;
            case 'f':
               initializeFilterModifier();
               break;
            case 'd':
               initializeSelectDialogModifier();
               break;
            case '/':
               initalizeUpdaterSpec();
               break;
            case ':':
               initializeStarterSpec();
               break;
         }
         if (lovParams.length() == lengthBefore) {
            break;
         }
      }

      // Plain substring tests, so these flags match anywhere in the remaining text, even inside
      // longer tokens.
      if (lovParams.contains("$e")) {
         lovEditable = true;
      }

      if (lovParams.contains("$reset")) {
         resetLovViewPanel = true;
      }

   }

   protected void initializeViewModifier() {
      if (lovParams.charAt(1) != '{') {
         return;
      }
      // Expects "{{ text }}" with one space on each inner side. Example: "{{ abc }} rest" gives
      // modifier "abc" and lovParams "rest". Without "}}" lovParams is left unchanged.
      int length = lovParams.length() - 1;
      for (int pos = 2; pos < length; pos++) {
         if (lovParams.charAt(pos) == '}' && lovParams.charAt(pos + 1) == '}') {
            viewModifier = lovParams.substring(3, pos - 1);
            lovParams = lovParams.substring(pos + 3).trim();
            return;
         }
      }
   }

   private void initializeSelectModifier() {
      if (lovParams.charAt(1) != 's') {
         return;
      }
      // search for the matching brace
      int endPos = findClosingBrace(lovParams, 1);
      selectModifierSpec = lovParams.substring(3, endPos);
      lovParams = lovParams.substring(endPos + 2).trim();
   }

   /**
    * finds the closing brace matching the opening brace at <tt>startPos</tt>, skipping nested brace pairs.
    *
    * @param params
    *           the string to search in
    * @param startPos
    *           position of the opening brace
    * @return position of the closing brace or -1
    */
   private static int findClosingBrace(String params, int startPos) {

      // The search starts one past startPos, so the caller passes the position of the character
      // after the brace. If a '{' comes before the next '}', the nested pair is skipped by
      // recursion and the search resumes after it. Example: in "{s col {v x} }" a call with 1
      // finds the nested pair at 7..11, then returns 13.
      int beginPos = params.indexOf('{', startPos + 1);
      int endPos = params.indexOf('}', startPos + 1);

      if (beginPos == -1 || endPos != -1 && endPos < beginPos) {
         return endPos;
      }

      endPos = findClosingBrace(params, beginPos + 1);
      return findClosingBrace(params, endPos + 1);

   }

   private void initializeFilterModifier() {
      if (lovParams.charAt(1) != 'f') {
         return;
      }
      int endPos = findClosingBrace(lovParams, 1);
      boolean forceFilter = lovParams.charAt(2) == 'f';
      this.resetFilter = forceFilter;
      // "{ff " also sets resetFilter, so the filter panel is cleared before the modifiers are
      // applied.
      filterModifierSpec = lovParams.substring(forceFilter ? "{ff ".length() : "{f ".length(), endPos);
      lovParams = lovParams.substring(endPos + 2).trim();
   }

   private void initializeSelectDialogModifier() {
      if (lovParams.charAt(1) != 'd') {
         return;
      }
      int endPos = findClosingBrace(lovParams, 1);
      dipSpec = lovParams.substring(3, endPos);
      lovParams = lovParams.substring(endPos + 2).trim();
   }

   /**
    * Parses all filter modifiers out of the filter modifier specification
    */
   private void parseFilterModifiers(ViewModel lovModel, IDataModel editModel) {
      List<FilterModifier> parsedFilterModifiers = new ArrayList<FilterModifier>();
      FilterModifier filterModifier = parseFilterModifier(lovModel, editModel);
      while (filterModifier != null) {
         parsedFilterModifiers.add(filterModifier);
         filterModifier = parseFilterModifier(lovModel, editModel);
      }
      // An empty result is stored as null, and clearing the spec makes the parse run only once.
      this.filterModifiers = parsedFilterModifiers.isEmpty() ? null
            : parsedFilterModifiers.toArray(FilterModifier[]::new);
      this.filterModifierSpec = null;
   }

   /**
    * Parses one filter modifier out of the filter modifier specification
    */
   private FilterModifier parseFilterModifier(ViewModel lovModel, IDataModel editModel) {
      if (filterModifierSpec == null) {
         return null;
      }
      FilterModifier filterModifier = new FilterModifier();
      int startPos = 0;

      try {
         int pos = filterModifierSpec.indexOf('{');
         int pos2 = filterModifierSpec.indexOf('@');
         if (pos == -1 && pos2 == -1) {
            throw new ParseException(filterModifierSpec, 0);
         }
         // Two forms: "lovCol {i expr} 1" takes the filter value from a DIP expression, "lovCol
         // @editCol 0" copies it from a column of the edit row. '{' wins when it comes before '@',
         // so an '@' inside an expression does not switch forms. The trailing 1 or 0 sets the
         // filter's on state.
         if (pos2 == -1 || pos != -1 && pos2 >= pos) {
            // filter field from the lov view with a filter value from a DIP expression
            String columnName = filterModifierSpec.substring(0, pos).trim();
            filterModifier.lovColumn = lovModel.findColumn(columnName);
            if (filterModifier.lovColumn == -1) {
               throw new ParseException("unknown lov column: " + columnName, 0);
            }
            if (filterModifierSpec.charAt(pos + 1) != 'i') {
               throw new ParseException(filterModifierSpec, pos + 1);
            }
            int endPos = filterModifierSpec.indexOf('}', pos);
            if (endPos == -1) {
               throw new ParseException(filterModifierSpec, pos);
            }
            // The expression starts after "{i " and ends at the first '}', so it cannot contain a
            // closing brace.
            filterModifier.spec = filterModifierSpec.substring(pos + 3, endPos);
            filterModifier.node = null;

            String onStr = filterModifierSpec.substring(endPos + 2).trim();
            filterModifier.on = onStr.startsWith("1");

            startPos = endPos + 2;
            // Skips to the on flag so the next modifier starts after it. Example: "name {i x} 1
            // city @town 0" yields spec "x", on true, and leaves "city @town 0".
            while (filterModifierSpec.charAt(startPos) != '1' && filterModifierSpec.charAt(startPos) != '0') {
               startPos++;
            }
            // skip the on flag
            startPos++;
         } else {
            // filter field from the lov view with a filter value from the edit panel
            String columnName = filterModifierSpec.substring(0, pos2).trim();
            filterModifier.lovColumn = lovModel.findColumn(columnName);
            if (filterModifier.lovColumn == -1) {
               throw new ParseException("unknown lov column: " + columnName, 0);
            }
            // The on flag is the first '0' or '1' after '@', so the edit column name must not
            // contain either digit. In the example above it gives srcColumn "town" and on false,
            // and the spec then becomes null.
            int onPos0 = filterModifierSpec.indexOf('0', pos2);
            int onPos1 = filterModifierSpec.indexOf('1', pos2);
            int onPos = -1;
            if (onPos0 != -1 && onPos1 != -1) {
               onPos = onPos0 < onPos1 ? onPos0 : onPos1;
            } else if (onPos0 != -1) {
               onPos = onPos0;
            } else if (onPos1 != -1) {
               onPos = onPos1;
            }
            if (onPos == -1) {
               throw new ParseException(filterModifierSpec, -1);
            }
            columnName = filterModifierSpec.substring(pos2 + 1, onPos).trim();
            filterModifier.srcColumn = editModel.findColumn(columnName);
            if (filterModifier.srcColumn == -1) {
               throw new ParseException("unknown lov column: " + columnName, pos2 + 1);
            }

            filterModifier.on = "1".equals(filterModifierSpec.substring(onPos, onPos + 1));

            startPos = onPos + 1;
         }
      } catch (ParseException exc) {
         // A parse error is logged and returns null. That ends parseFilterModifiers, which keeps
         // only the modifiers read before the error.
         String msg = exc.getMessage();
         if (msg != null) {
            Global.err(getViewContext(), "can't parse FilterModifier: " + filterModifierSpec + "  err: " + msg, exc);
         } else {
            Global.err(getViewContext(), "can't parse FilterModifier: " + filterModifierSpec, exc);
         }
         return null;
      }
      filterModifierSpec = filterModifierSpec.substring(startPos).trim();
      if (filterModifierSpec.isEmpty()) {
         filterModifierSpec = null;
      }

      return filterModifier;
   }

   /**
    * Parses all select modifiers out of the select modifier specification
    */
   private void parseSelectModifiers(ViewModel lovModel) {
      List<SelectModifier> modifiers = new ArrayList<SelectModifier>();
      SelectModifier mod = parseSelectModifier(lovModel);
      while (mod != null) {
         modifiers.add(mod);
         mod = parseSelectModifier(lovModel);
      }
      this.selectModifiers = modifiers.isEmpty() ? null : modifiers.toArray(SelectModifier[]::new);
      this.selectModifierSpec = null;
   }

   /**
    * Parses one select modifier out of the select modifier specification
    */
   private SelectModifier parseSelectModifier(ViewModel lovModel) {
      if (selectModifierSpec == null) {
         return null;
      }

      SelectModifier mod = new SelectModifier();

      int startPos = 0;
      int endPos = 0;
      try {
         int pos = selectModifierSpec.indexOf('{');
         if (pos == -1) {
            throw new IllegalArgumentException();
         }
         String columnName = selectModifierSpec.substring(0, pos).trim();
         mod.lovColumn = lovModel.findColumn(columnName);
         if (mod.lovColumn == -1) {
            throw new IllegalArgumentException("unknown lov column: " + columnName);
         }

         // Options of one modifier may follow each other separated only by whitespace. Any other
         // text before the next '{' starts the next modifier. Example: "a {v x} {e y} b {m z}"
         // gives column a with v and e, then leaves "b {m z}".
         for (; selectModifierSpec.charAt(pos) == '{'; pos = selectModifierSpec.indexOf('{', endPos)) {
            endPos = selectModifierSpec.indexOf('}', pos);
            if (endPos == -1) {
               throw new IllegalArgumentException();
            }
            char type = selectModifierSpec.charAt(pos + 1);
            // Each option is a letter plus one space, then the text up to the first '}'. Setting a
            // spec clears its cached node so handleSelectModifiers parses it again.
            String spec = selectModifierSpec.substring(pos + 3, endPos);
            switch (type) {
               case 'n':
                  mod.nSpec = spec;
                  mod.nNode = null;
                  break;
               case 'e':
                  mod.eSpec = spec;
                  mod.eNode = null;
                  break;
               case 'm':
                  mod.mSpec = spec;
                  mod.mNode = null;
                  break;
               case 'v':
                  mod.vSpec = spec;
                  mod.vNode = null;
                  break;
               default:
                  throw new IllegalArgumentException("invalid option: " + type);
            }

            pos = selectModifierSpec.indexOf('{', endPos);
            if (pos == -1 || !StringUtils.isBlank(selectModifierSpec.substring(endPos + 1, pos))) {
               // no additional option
               break;
            }
         }

      } catch (IllegalArgumentException exc) {
         // Unlike filter modifiers, a bad select modifier spec is not logged and skipped: it
         // aborts with an IllegalStateException.
         throw new IllegalStateException(
               String.format("can't parse %s specification: %s", SelectModifier.class.getSimpleName(), selectModifierSpec), exc);
      }
      startPos = endPos + 1;

      selectModifierSpec = selectModifierSpec.substring(startPos).trim();
      if (selectModifierSpec.isEmpty()) {
         selectModifierSpec = null;
      }

      return mod;
   }

   private void initalizeUpdaterSpec() {
      if (lovParams.charAt(1) != '/') {
         return;
      }
      int length = lovParams.length() - 1;
      for (int pos = 2; pos < length; pos++) {
         if (lovParams.charAt(pos) == '/' && lovParams.charAt(pos + 1) == '}') {
            // Expects "{/ text /}". Example: "{/ abc /} rest" gives "abc" and lovParams "rest";
            // unlike the view modifier the rest is not trimmed.
            updaterSpec = lovParams.substring(3, pos - 1);
            lovParams = lovParams.substring(pos + 3);
            return;
         }
      }
   }

   private void initializeStarterSpec() {
      if (lovParams.charAt(1) != ':') {
         return;
      }
      int length = lovParams.length() - 1;
      for (int pos = 2; pos < length; pos++) {
         if (lovParams.charAt(pos) == ':' && lovParams.charAt(pos + 1) == '}') {
            // Same layout as the updater, with ':' in place of '/'.
            starterSpec = lovParams.substring(3, pos - 1);
            lovParams = lovParams.substring(pos + 3);
            return;
         }
      }
   }

   /**
    * Gets the parameter from the xcnf_column table.
    *
    * @param spec
    *           Parameter.
    * @return Part of the parameter.
    */
   private String getParams(String spec) {

      StringTokenizer tokenizer = new StringTokenizer(spec);
      tokenizer.nextToken();
      String token = tokenizer.nextToken();

      int pos = token.indexOf('.');
      if (pos == -1) {
         throw new IllegalArgumentException("can't find character '.' in " + token);
      }
      String viewName = token.substring(0, pos);
      String columnName = token.substring(pos + 1);

      try {
         String cmd = "select editor_params from xcnf_column where view_name=? and column_name=?";
         // A missing xcnf_column row yields an empty string; a database error is rethrown
         // unchecked.
         return SqlExecutor.selectOptionalValue(getViewContext().getDataSource(), cmd, String.class, viewName,
               columnName).orElse("");
      } catch (SQLException failure) {
         throw new IllegalStateException(failure);
      }
   }

   /**
    * (Re)set the local Lov {@link ViewPanel} if needed
    *
    * @return <tt>true</tt> if a new Lov {@link ViewPanel} was created
    */
   protected final boolean setupLovPanel() {
      // The panel is built once and reused, unless "$reset" in lovParams asks for a new one on
      // every call.
      if (!this.resetLovViewPanel && this.lovViewPanel != null) {
         // keep the existing LovViewPanel
         return false;
      }

      this.lovViewPanel = makeLovPanel();
      return true;
   }

   private ViewPanel makeLovPanel() {
      final ViewPanel lovEditorViewPanel = ViewPanelGenerator.generator(getViewContext()) //
            .viewName(getLovViewName()).readOnly(!lovEditable).noData().viewModifier(this.viewModifier)
            .cmdPanel(getLovCmdPanelClass(), lovParams).generateViewPanel();
      lovEditorViewPanel.preventDefaultLink();
      Dbi dbi = lovEditorViewPanel.getViewModel().getDbi();
      if (dbi != null) {
         // Registering this editor as where modifier makes every query of the lov pass through
         // modifyWhere. That is why refresh receives a null clause when a Dbi exists, and the
         // clause itself only when none does.
         dbi.setWhereModifier(this);
      }
      if (this.myModel != null && lovEditorViewPanel.getCmdPanel() instanceof LovCmdPanel) {
         ((LovCmdPanel) lovEditorViewPanel.getCmdPanel()).setNotNull(this.myModel.isNotNull(this.myRow, this.myColumn));
      }
      lovEditorViewPanel.init();
      setSelectionMode(lovEditorViewPanel);
      return lovEditorViewPanel;
   }

   /**
    * Sets the editor to a value, called from merge.
    *
    * @param model
    *           data model.
    * @param row
    *           row number.
    * @param column
    *           column number.
    * @return true if exactly one row can be selected in the lov or false.
    */
   public boolean setSingleValue(IDataModel model, int row, int column) {
      try {
         initParams();
         myModel = model;
         myRow = row;
         myColumn = column;
         this.setupLovPanel();
         whereClause = getWhereClause();
         Dbi dbi = lovViewPanel.getViewModel().getDbi();
         lovViewPanel.getViewModel().refresh((dbi != null) ? null : whereClause);
      } catch (IOException exc) {
         Global.err(getViewContext(), "can't refresh " + lovViewName, exc);
         return false;
      }
      // Only a lov with exactly one matching row is written back. After a refresh error nothing
      // is written back.
      if (lovViewPanel.getViewModel().getRowCount() == 1) {
         LovCmdPanel cmd = (LovCmdPanel) lovViewPanel.getCmdPanel();
         cmd.setEditingTable(edTable, myModel, myRow, myColumn);
         if (updaterSpec != null) {
            cmd.setUpdater(updaterSpec);
         }
         cmd.doUpdate(true);
         return true;
      }
      return false;
   }

   /**
    * Sets the editor to <tt>null</tt>, used from merge.
    *
    * @param model
    *           data model.
    * @param row
    *           row number.
    * @param column
    *           column number.
    */
   public void setNull(IDataModel model, int row, int column) {
      initParams();
      myModel = model;
      myRow = row;
      myColumn = column;
      this.setupLovPanel();
      // The clause "1=0" matches no row, and the selection is cleared, so the update runs with
      // nothing selected.
      whereClause = "1=0";
      try {
         Dbi dbi = lovViewPanel.getViewModel().getDbi();

         lovViewPanel.getViewModel().refresh((dbi != null) ? null : whereClause);
      } catch (IOException exc) {
         Global.err(getViewContext(), "can't refresh " + lovViewName, exc);
      }
      lovViewPanel.getJTable().clearSelection();
      LovCmdPanel cmd = (LovCmdPanel) lovViewPanel.getCmdPanel();
      cmd.setEditingTable(edTable, myModel, myRow, myColumn);
      if (updaterSpec != null) {
         cmd.setUpdater(updaterSpec);
      }
      cmd.doUpdate(true);
   }

   @Override
   public void startCellEditing() {
      initParams();

      boolean cancelled = false;

      try {

         EditorControl.push();

         try {
            this.setupLovPanel();
         } catch (ViewGeneratorException failure) {
            logger.debug("", failure);
            // EditorControl.push and pop must stay paired, so the early return pops before
            // cancelling.
            EditorControl.pop();
            cancelCellEditing();
            return;
         }

         // the lovCmdPanel is cached and reused
         lovCmdPanel = (LovCmdPanel) lovViewPanel.getCmdPanel();
         lovCmdPanel.setEnvironment(edTable, myModel, myRow);
         if (selectModifierSpec != null) {
            parseSelectModifiers(lovViewPanel.getViewModel());
         }
         if (selectModifiers != null) {
            handleSelectModifiers();
         }
         this.whereClause = getWhereClause();
         final boolean showSelectDialog = this.dipSpec != null && this.evaluateDip(myModel, this.myRow);
         final Window owner = getLovEditorOwner();

         // The select dialog is shown when the DIP flag is true, or when the view asks for
         // select-first and the lovParams yielded no where term. Otherwise the lov is loaded at
         // once, with the where clause added through modifyWhere, or passed to refresh when there is no Dbi.
         if (!showSelectDialog && (!lovViewPanel.getViewDesc().isSelectFirst() || hasTerm)) {
            lovViewPanel.getViewModel().refresh((lovViewPanel.getViewModel().getDbi() != null) ? null : whereClause);
         } else {
            if (owner instanceof JDialog) {
               lovViewPanel.setParentDialog((JDialog) owner);
            }
            lovViewPanel.showSelectDialog();
         }

         // In select mode (LovOrEditor excepted) the panel is only started. In the other modes the
         // command panel gets the edit table and cell so the chosen row can be written back,
         // optionally through the starter and updater specs.
         if (isSelectMode && !(this instanceof LovOrEditor)) {
            lovViewPanel.start();
         } else {
            if (starterSpec != null) {
               lovCmdPanel.setStarter(starterSpec);
            }
            lovCmdPanel.setEditingTable(edTable, myModel, myRow, myColumn);
            if (updaterSpec != null) {
               lovCmdPanel.setUpdater(updaterSpec);
            }
         }

         JDialog dialog = createLovEditorDialog(owner);
         Utilities.centerDialogToReference(dialog, (textField != null) ? textField : getOwnField());

         // Filter modifiers are applied after the dialog is built and before it is shown;
         // handleFilterModifiers also starts the panel.
         if (filterModifierSpec != null) {
            parseFilterModifiers(lovViewPanel.getViewModel(), myModel);
         }
         if (filterModifiers != null) {
            try {
               handleFilterModifiers();
            } catch (DipException exc) {
               dialog.dispose();
               throw exc;
            }
         }

         // request the focus for the lov table before the dialog is shown
         lovViewPanel.getJTable().requestFocus();
         XCursor.setDefaultCursor();
         showLovEditorDialog(dialog);

         EditorControl.pop();
         // The dialog is modal, so the command panel has finished writing into myModel by now, and
         // the result is read back from the cell. Select mode keeps no result.
         result = (isSelectMode) ? null : myModel.getValueAt(myRow, myColumn);

         cancelled = lovCmdPanel.isCancelled();
         Component editorComponent = this.getEditorComponent();
         if (editorComponent != null) {
            editorComponent.requestFocus();
         }
         if (cancelled) {
            cancelCellEditing();
         } else {
            stopCellEditing();
         }
      } catch (IOException | DipException exc) {
         EditorControl.pop();
         Global.err(getViewContext(), "can't refresh " + lovViewName, exc);
      } finally {
         XCursor.setDefaultCursor();
         if (isTableModus) {

            // Re-enters editing of the same cell after the dialog closes, unless it was cancelled
            // or the column is not shown (view index -1). cancelled is still false when an
            // exception came before the dialog, so the cell is re-edited then as well.
            int tableIndex = edTable.convertColumnIndexToView(myColumn);
            MouseEvent evt = new MouseEvent(edTable, 0, 0L, 0, 0, 0, 2, false);

            if (tableIndex != -1 && !cancelled) {
               edTable.editCellAt(myRow, tableIndex, evt);
               adjustField();
            }
         }
      }
   }

   /**
    * @return the owner of the lov field, the window of the mask field or the main frame.
    */
   private final Window getLovEditorOwner() {
      T lovField = this.getMaskField();
      if (lovField != null && lovField.getOwner() != null) {
         return lovField.getOwner();
      }
      // The owner is the mask field's own owner, else its window, else the main frame.
      Window maskFieldWindow = Functions.getWindow((Component) this.getMaskField());
      return maskFieldWindow != null ? maskFieldWindow : Global.getMainFrame();
   }

   /**
    * Adjust field after call of the table's editCellAt method.
    */
   final void adjustField() {

      textField.requestFocus();

      // needed to scroll the field to the beginning
      textField.select(0, 0);
   }

   /**
    * handles the <tt>selectModifierSpec</tt> setting before display of the <tt>lovEditor</tt>
    *
    * @throws DipException
    */
   private void handleSelectModifiers() throws DipException {
      ViewModel dst = lovViewPanel.getViewModel();
      for (SelectModifier selectModifier : selectModifiers) {
         // The params are rebuilt on each opening for the current row, while each node is parsed
         // only once and then kept. The cast requires the edit model to be a ViewModel.
         selectModifier.xp = new XcnfParams((ViewModel) myModel);
         selectModifier.xp.setRow(myRow);

         if (selectModifier.vSpec != null && selectModifier.vNode == null) {
            selectModifier.vNode = DipParser.parseExpr(selectModifier.vSpec, selectModifier.xp);
         }
         if (selectModifier.eSpec != null && selectModifier.eNode == null) {
            selectModifier.eNode = DipParser.parseExpr(selectModifier.eSpec, selectModifier.xp);
         }
         if (selectModifier.nSpec != null && selectModifier.nNode == null) {
            selectModifier.nNode = DipParser.parseExpr(selectModifier.nSpec, selectModifier.xp);
         }
         if (selectModifier.mSpec != null && selectModifier.mNode == null) {
            selectModifier.mNode = DipParser.parseExpr(selectModifier.mSpec, selectModifier.xp);
         }

         AbstractColumnDesc lovColumnDesc = dst.getColumnDesc(selectModifier.lovColumn);

         if (selectModifier.vNode != null) {
            IDipValue res = selectModifier.vNode.evaluate(selectModifier.xp);
            // A result of type 100 leaves the column property unchanged. v and m expressions must
            // yield a String, e and n a Boolean, or the casts fail.
            if (res.getType() != IDipNode.NONE_TYPE) {
               lovColumnDesc.loadSelectValue((String) res.getValue());
            }
         }

         if (selectModifier.eNode != null) {
            IDipValue res = selectModifier.eNode.evaluate(selectModifier.xp);
            if (res.getType() != IDipNode.NONE_TYPE) {
               lovColumnDesc.setEnabled((Boolean) res.getValue());
            }
         }

         if (selectModifier.nNode != null) {
            IDipValue res = selectModifier.nNode.evaluate(selectModifier.xp);
            if (res.getType() != IDipNode.NONE_TYPE) {
               lovColumnDesc.setNegated((Boolean) res.getValue());
            }
         }

         if (selectModifier.mNode != null) {
            IDipValue res = selectModifier.mNode.evaluate(selectModifier.xp);
            if (res.getType() != IDipNode.NONE_TYPE) {
               lovColumnDesc.setModifier((String) res.getValue());
            }
         }
      }

      lovViewPanel.showSelectOn();
   }

   /**
    * handles the <tt>filterModifierSpec</tt> setting before display of the <tt>lovEditor</tt>
    *
    * @throws DipException
    */
   private void handleFilterModifiers() throws DipException {
      SimpleFilterPanel filterPanel = (SimpleFilterPanel) lovViewPanel.getFilterPanel();
      // With the "{ff" form all filters are reset and their status cleared before the modifiers
      // are set.
      if (this.resetFilter) {
         // cleanup old filter settings if requested
         final List<AbstractFilter> filters = filterPanel.getAllFilter();
         filters.forEach(AbstractFilter::reset);
         SimpleFilterPanel.clearStatus(filters);
      }
      for (FilterModifier filterModifier : filterModifiers) {
         if (filterModifier.srcColumn != -1) {
            // copy filterValue from the src column
            Object value = myModel.getValueAt(myRow, filterModifier.srcColumn);
            filterPanel.setFilter(filterModifier.lovColumn, value, filterModifier.on);
         } else {
            // The node and its params are created once; only the row is updated on later openings.
            if (filterModifier.node == null) {
               filterModifier.xp = new XcnfParams((ViewModel) myModel);
               filterModifier.node = DipParser.parseExpr(filterModifier.spec, filterModifier.xp);
            }
            filterModifier.xp.setRow(myRow);

            IDipValue res = filterModifier.node.evaluate(filterModifier.xp);
            filterPanel.setFilter(filterModifier.lovColumn, res.getValue(), filterModifier.on);
         }
      }
      ((SimpleFilterModel) lovViewPanel.getViewModel()).remap(true);
      lovViewPanel.start();
   }

   /**
    * Creates the dialog for the lov view panel.
    *
    * @param owner
    *           the owner window
    * @return a modal JDialog containing the lovviewpanel
    */
   protected final JDialog createLovEditorDialog(Window owner) {
      // DEFAULT_MODALITY_TYPE is application-modal, so setVisible in showLovEditorDialog blocks
      // until the dialog closes.
      JDialog dialog = new JDialog(owner, Dialog.DEFAULT_MODALITY_TYPE);
      lovViewPanel.setParentDialog(dialog);

      dialog.setTitle(lovViewPanel.getViewDesc().getViewTitle());
      dialog.getContentPane().add((JPanel) lovViewPanel);
      dialog.pack();
      return dialog;
   }

   /**
    * Shows the actual Lov mask.
    */
   protected void showLovEditorDialog(JDialog dialog) {
      // Returns only after the modal dialog is closed, so it can be disposed right away.
      dialog.setVisible(true);
      dialog.dispose();
   }

   @Override
   public boolean modifyWhere(StringBuilder query, boolean containsWhere) {

      // Adds the lovParams clause only if it has at least one term, and returns whether the query
      // now has a where clause. Example: "select * from t" with clause "a=1" and no where becomes
      // "select * from t where a=1" and returns true.
      if (hasTerm) {
         query.append(containsWhere ? "\n  and " : " where ");
         query.append(whereClause);
         return true;
      }

      return containsWhere;
   }

   /**
    * Extracts the setting of the where clause from the lovParams.
    */
   private String getWhereClause() {

      StringBuilder result = new StringBuilder();
      StringBuilder term = new StringBuilder();
      hasTerm = false;

      // Only a ViewModel supplies the row values for the '@' references. For any other model the
      // clause stays empty and hasTerm false, so modifyWhere adds nothing.
      if (myModel instanceof ViewModel) {

         Iterator<String> lovParamsIterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
               .split(lovParams).iterator();

         boolean opened = false;
         boolean sFlag = false;
         // terms opened with "[s" are skipped for the superuser
         final boolean isSuperUser = ViewContexts.isSuperUser(((ViewModel) this.myModel).getViewContext());
         if (isSuperUser) {
            logger.trace("I am superuser.");
         }
         // Terms are the whitespace-separated tokens between a "[" or "[s" token and a "]" token,
         // so brackets must stand alone. The "]" test runs before the append, so the bracket never
         // enters the term. A "[" met inside an open term starts it over and drops what was
         // collected.
         while (lovParamsIterator.hasNext()) {
            String token = lovParamsIterator.next();
            if ((opened) && ("]".equals(token))) {
               logger.trace("end of term encountered: {}", term);
               opened = false;
               if (sFlag && isSuperUser) {
                  if (logger.isTraceEnabled()) {
                     logger.trace("skipped term: {}", term);
                  }
               } else {
                  // build the Where clause and insert it
                  String whereTerm = Utilities.buildWhere(term.toString(), '@', (ViewModel) this.myModel, this.myRow,
                        true);
                  term.setLength(0);
                  if (whereTerm == null) {
                     if (logger.isTraceEnabled()) {
                        logger.trace("term erased");
                     }
                  } else {
                     if (result.length() > 0) {
                        result.append(" and ");
                     }
                     result.append(whereTerm);
                     hasTerm = true;
                  }
               }
            }
            if (opened) {
               term.append(' ').append(token);
            }
            if ("[".equals(token)) {
               opened = true;
               sFlag = false;
               term.setLength(0);
            } else if ("[s".equals(token)) {
               opened = true;
               sFlag = true;
               term.setLength(0);
            }
         }
      }

      return result.toString();
   }

   @Override
   protected String checkValue() {

      return null;
   }

   @Override
   protected Object getNewValue() {
      return result;
   }

   @Override
   protected void updateValue() {
      myValue = result;
   }

   @Override
   public Object getCellEditorValue() {
      if (isSelectMode && !(this instanceof LovOrEditor)) {

         return editor.getCellEditorValue();
      }

      return super.getCellEditorValue();
   }

   /**
    * Creates a lov editor.
    *
    * @param lovEditorViewModel
    *           the {@link ViewModel} for the lov editor of this Lov-Editor.
    * @return Editor A lov editor.
    */
   private Editor<?> createLovEditor(ViewModel lovEditorViewModel) {

      String srcColumn = "";

      // Finds the lov column whose value goes into the edited column. A "$all $except" mapping is
      // resolved by ColumnMapper, and a source name is looked up only when a destination index
      // matches.
      if (lovParams.startsWith("$all $except")) {

         ColumnMapper.ColumnMap columnMap = ColumnMapper.map(lovEditorViewModel, myModel, lovParams);
         int[] srcIndex = columnMap.getSrcIndex();
         int[] dstIndex = columnMap.getDstIndex();

         srcColumn = "<unknown>";

         for (int k = 0; k < dstIndex.length; k++) {

            if (dstIndex[k] == this.getEditDesc().columnIndex) {
               srcColumn = lovEditorViewModel.getColumnName(srcIndex[k]);
               break;
            }
         }
      } else {
         Iterator<String> splittedLovEditorParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
               .split(lovParams).iterator();

         // Plain lovParams are "src dst" pairs, where "." as dst means the same name. Bracketed
         // where terms are skipped, and a '$' token other than "$null" (with or without a default)
         // is followed by its source name. Example: with edit column "name", "[ a = @b ] id cust_id
         // name ." stops at source "name".
         while (splittedLovEditorParams.hasNext()) {
            srcColumn = splittedLovEditorParams.next();
            if (srcColumn.charAt(0) != '$') {
               while ("[".equals(srcColumn) || "[s".equals(srcColumn)) {
                  while (!"]".equals(srcColumn)) {
                     srcColumn = splittedLovEditorParams.next();
                  }
                  srcColumn = splittedLovEditorParams.next();
               }
            } else if (!"$null".equals(srcColumn) && !srcColumn.startsWith("$null:")) {
               srcColumn = splittedLovEditorParams.next();
            }

            String dstColumn = splittedLovEditorParams.next();

            if (".".equals(dstColumn)) {
               dstColumn = srcColumn;
            }
            if (dstColumn.equals(this.getEditDesc().columnName)) {
               break;
            }
         }
      }

      int index = lovEditorViewModel.findColumn(srcColumn);

      if (index == -1) {
         throw new IllegalStateException("can't find srcColumn " + srcColumn);
      }

      AbstractColumnDesc columnDesc = lovEditorViewModel.getColumnDesc(index);
      Editor<?> editor;

      // An explicit editor type wins. Otherwise NUMERIC gets a LongEditor, TIMESTAMP a DateEditor,
      // and every other SQL type a text editor.
      if (columnDesc.editorType != null) {
         try {
            final ViewContext viewContext = this.getViewContext();
            EditorFactoryLegacy editorFactory = ViewContexts.newInstanceOf(viewContext,
                  columnDesc.editorType, EditorFactoryLegacy.class);
            // factories implementing EditorFactory get the whole column description, legacy ones only the params
            editor = editorFactory instanceof EditorFactory
                  ? ((EditorFactory) editorFactory).getEditor(viewContext, columnDesc)
                  : editorFactory.getEditor(viewContext, columnDesc.editorParams);
         } catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
            throw new IllegalStateException("can't create Editor " + columnDesc.editorType, failure);
         }
      } else {
         switch (columnDesc.sqlType) {
            case Types.NUMERIC:
               editor = Editors.initalizeEditor(getViewContext(), new LongEditor(), columnDesc.editorParams);
               break;
            case Types.TIMESTAMP:
               editor = Editors.initalizeEditor(getViewContext(), new DateEditor(), null);
               break;
            default:
               editor = Editors.createBasicTextEditor(getViewContext(), null);
         }
      }

      editor.setViewModel(lovEditorViewModel);

      return editor;
   }

   /**
    * Returns the name of the lov view.
    *
    * @return the name of the lov view or <tt>null</tt> if the parameters are not yet initialized.
    */
   public final String getLovViewName() {
      return lovViewName;
   }

   /**
    * Returns the created lovPanel.
    */
   public final ViewPanel getLovPanel() {
      return lovViewPanel;
   }

   /**
    * Access to the LovCmdPanel from outside this LovEditor, creates the lov panel if it doesn't exist yet.
    *
    * @return the LovCmdPanel.
    */
   public LovCmdPanel getLovCmdPanel() {
      // Builds the panel when the editor has never been opened. The OK button is enabled only when
      // the panel's "modified" property becomes false.
      if (this.lovCmdPanel == null) {
         // needed if the LovEditor has never been opened yet
         this.initParams();
         this.lovViewPanel = this.makeLovPanel();
         this.lovCmdPanel = (LovCmdPanel) this.lovViewPanel.getCmdPanel();
         this.lovViewPanel.addPropertyChangeListener("modified", evt -> {
            this.lovCmdPanel.setOkButtonActionEnabled(Boolean.FALSE.equals(evt.getNewValue()));
         });
      }
      return this.lovCmdPanel;
   }

   /**
    * @param model
    *           the target model
    * @param row
    *           the target row
    * @return the evaluation result (false if result was not a Boolean or undefined)
    */
   private boolean evaluateDip(IDataModel model, int row) {
      boolean result = false;
      try {
         XcnfParams dipParams = new XcnfParams((ViewModel) model);
         dipParams.setRow(row);

         // parse the expression only once
         if (dipNode == null) {
            dipNode = DipParser.parseExpr(dipSpec, dipParams);
         }

         IDipValue dipResult = dipNode.evaluate(dipParams);
         Object resultValue = dipResult.getValue();
         result = resultValue instanceof Boolean && ((Boolean) resultValue).booleanValue();

      } catch (DipException exc) {
         Global.err(getViewContext(), "can't enable/disable mask", exc);
      }
      return result;
   }

   /**
    * this class stores a FilterModifier.
    */
   private static final class FilterModifier {

      /** The field index in the Lov */
      int lovColumn;

      /** The field index in the editing ViewModel */
      int srcColumn = -1;

      /** The source of the filter value */
      String spec;

      /** The parameters for the expression */
      XcnfParams xp;

      /** node representation of the <tt>spec</tt> */
      IDipNode node;

      /** the on state of the filter */
      boolean on;

      FilterModifier() {
      }
   }

   /**
    * this class stores a SelectModifier.
    */
   private static final class SelectModifier {

      /** The field index in the Lov */
      int lovColumn;

      /** The parameters for the expressions */
      XcnfParams xp;

      /** The source of the new SelectValue value */
      String vSpec;

      /** The source of the new Enabled value */
      String eSpec;

      /** The source of the new Negated value */
      String nSpec;

      /** The source of the new Modifier value */
      String mSpec;

      /** The node representation of the new SelectValue value */
      IDipNode vNode;

      /** The node representation of the new Enabled value */
      IDipNode eNode;

      /** The node representation of the new Negated value */
      IDipNode nNode;

      /** The node representation of the new Modifier value */
      IDipNode mNode;

      SelectModifier() {
      }
   }

   /**
    * Handles key strokes from the editing textfield.
    */
   private class KeyPressHandler extends KeyAdapter {

      @Override
      public void keyPressed(KeyEvent keyEvent) {

         if (keyEvent.isConsumed()) {
            return;
         }

         if (keyEvent.getKeyChar() == '\n' && !keyEvent.isConsumed()) {
            keyEvent.consume();
            // The listeners are notified only when editing really stopped, and ignoreEnter always
            // resets after Enter.
            final boolean stopped = stopCellEditing();
            selectCell();
            if (stopped) {
               EditorControl.notifyListeners(!ignoreEnter);
            }
            ignoreEnter = false;
         } else if (isTableModus && myModel instanceof ViewModel) {

            int code = keyEvent.getKeyCode();

            switch (code) {

               case KeyEvent.VK_LEFT:
               case KeyEvent.VK_RIGHT:

                  // Left and right act only with Alt, then fall through to move on like Tab and
                  // Up.
                  if (!keyEvent.isAltDown()) {
                     return;
                  }
               case KeyEvent.VK_TAB:
               case KeyEvent.VK_UP:
                  break;
               case KeyEvent.VK_DOWN:

                  // Down without Alt opens the lov again; with Alt it moves on.
                  if (!keyEvent.isAltDown()) {

                     result = myModel.getValueAt(myRow, myColumn);
                     reopen();
                     return;
                  }
                  break;
               default:
                  return;
            }

            // The current cell value becomes the result before moving to the next cell.
            result = myModel.getValueAt(myRow, myColumn);
            keyEvent.consume();
            editNext(keyEvent);
         }
      }
   }
}
