/*
 * Builds a vertical stack of filter rows for a view's table from a whitespace-separated definition
 * string, followed by one row generated from the model's column descriptions. init expands and
 * tokenizes the definition and creates filters, toolbar items and navigation panels row by row. It
 * then calls loadUsr to add the column-based row and builds a context menu. Rows from the
 * definition are counted in systemPanels and always come before the user row, and copy relies on
 * that order when it moves them. setFilter, getAllFilter and saveStatus reach the filters by
 * walking each row down to its inner panel.
 */
package xcnf.core.view.panel.filter;

import com.google.common.base.Splitter;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.FilterPanels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.toolbar.ViewPanelToolbarItemBuilder;

/**
 * Einfaches Filterpanel. Enth&auml;lt alle Filter.
 *
 */

public final class SimpleFilterPanel extends AbstractCmdPanel implements FilterPanel, AnnotatedConfigurable<ViewPanel, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * Filtereinstellungen.
     */
    @ConfigurableField(editor = EditorString.class, optional = true, jsonField = "filterDefinitions", label = "Filter Definitions",
            description = "The column filters to provide.")
    @EditorString.EdOptsString(lines = 8)
    private String myParams;

    /**
     * Filter marked by a "+" token in the definition, which start gives the focus; it stays null
     * when no "+" was handled.
     */
    private AbstractFilter initFilter;
    /**
     * Number of rows that init added from the definition; rebuild resets it, and copy moves
     * exactly this many leading components.
     */
    private int systemPanels;
    /**
     * Row holding the column-based filters built by loadUsr; its first child is the inner panel
     * whose filters the next loadUsr call reuses. It is null when no column qualified.
     */
    private JPanel usrPanel;
    /**
     * Built on the first setFilter call and reused afterward; loadUsr clears it, so the next
     * setFilter call collects the current filters.
     */
    private List<AbstractFilter> allFilter;
    /**
     * Created at the end of init and read by contextMenuListener whenever a popup trigger arrives.
     */
    JPopupMenu contextMenu;

    /**
     * Konstruktor.
     */

    public SimpleFilterPanel() {
        // Leaves the view panel unset; init and loadUsr read it through getViewPanel, so it must
        // be supplied before they run.
        super(new VerticalFlowLayout());
    }

    /**
     * Konstruktor mit ConfigurableParameter-Argument.
     *
     * @param viewPanel Panel, zu dem dieses Panel
     * geh&ouml;rt
     */

    @ConfigurableConstructor
    public SimpleFilterPanel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewPanel viewPanel) {
        super(new VerticalFlowLayout());
        // The view panel is set before anything else because init reads its table and model.
        setViewPanel(viewPanel);
    }

    @Override
    public void parseParams(Object params) {
        // Accepts the configured definition string; a value of any other type fails the cast.
        myParams = (String) params;
    }

    /**
     * Baut das Panel mit neuen Filterdefinitionen neu auf.
     *
     * @param params Filterdefinitionen
     */

    public void rebuild(String params) {
        myParams = params;
        // removeAll drops every row, so the row count starts again at zero. usrPanel keeps its
        // reference, so the loadUsr call inside init can still reuse the filters of the removed
        // user row.
        systemPanels = 0;
        removeAll();
        init();

    }

    /**
     * Setzt das Panel auf. Die Filter werden aus den Filterdefinitionen erzeugt.
     *
     */

    @Override
    public void init() {
        JTable viewTable = getViewPanel().getJTable();
        JPanel viewPanel = new JPanel(new BorderLayout());
        JPanel middlePanel = new JPanel(FilterLayout.newFilterLayout());
        boolean enabled = false;
        // Without a definition or a FilterModel behind the table, init adds only an empty row and
        // then the column-based row.
        if (myParams != null) {
            if (viewTable.getModel() instanceof FilterModel) {
                FilterModel filterModel = (FilterModel) viewTable.getModel();

                // expand properties...
                String expandedParams = ViewContexts.expandProperty(getViewContext(), myParams);

                // Trennung an Whitespace, ausser innerhalb von Parameterwerten
                // "in Anfuehrungszeichen"
                List<String> result = Splitter.onPattern("[ \\t\\n\\f\\r\\v](?=([^\"]*\"[^\"]*\")*[^\"]*$)").omitEmptyStrings().splitToList(expandedParams);
                // Tokens come from splitting at whitespace that is followed by an even number of
                // double quotes up to the end, that is, whitespace outside quotes; the quote
                // characters stay in the tokens.
                Iterator<String> paramsIterator = result.iterator();

                AbstractFilter filter = null;
                // In lookAhead, "]" means the next token still has to be read. Any other value is
                // a token that was already read and is handled as the next entry. Starting with
                // "]" makes the first pass read the first token.
                String lookAhead = "]";
                // The loop also runs when the last token read was "+", so a trailing "+" still
                // sets initFilter.
                while (paramsIterator.hasNext() || "+".equals(lookAhead)) {
                    if ("+".equals(lookAhead)) {
                        // "+" reaches this branch only as lookahead, for example directly after a
                        // type number with no bracket list. Trace "NAME 1 + <nl> PRICE 12": NAME
                        // gets type 1, "+" marks the NAME filter, "<nl>" closes the first row,
                        // PRICE gets type 12, and the final row brings systemPanels to 2.
                        initFilter = filter;
                        lookAhead = paramsIterator.hasNext() ? paramsIterator.next() : "]";
                        continue;
                    }

                    String value;
                    if ("]".equals(lookAhead)) {
                        value = paramsIterator.next();
                    } else {
                        value = lookAhead;
                    }

                    // Toolbar-Eintraege im Filterbereich unterstuetzen
                    if (value.startsWith("{")) {
                        StringBuilder toolbarItemDeclaration;
                        String nextParam;
                        toolbarItemDeclaration = new StringBuilder(value);

                        // Tokens are appended without separators until the braces balance, and
                        // only tokens that are exactly "{" or "}" change the depth; "{ a b }"
                        // becomes "{ab}". If the tokens run out first, IllegalArgumentException is
                        // thrown.
                        int count = 1;
                        while (paramsIterator.hasNext() && count > 0) {
                            nextParam = paramsIterator.next();
                            toolbarItemDeclaration.append(nextParam);

                            if ("}".equals(nextParam)) {
                                --count;
                                continue;
                            }
                            if ("{".equals(nextParam)) {
                                ++count;
                            }
                        }

                        if (count > 0) {
                            throw new IllegalArgumentException();
                        }

                        // The joined declaration goes to ViewPanelToolbarItemBuilder, and the
                        // resulting component sits in the current row like a filter.
                        middlePanel.add(ViewPanelToolbarItemBuilder
                                .on(getViewPanel())
                                .build(toolbarItemDeclaration.toString()).getComponent()
                        );
                        // The closing brace has been consumed, so the next token must be read
                        // fresh.
                        lookAhead = "]";
                        continue;
                    }

                    if ("<nl>".equals(value)) {
                        // "<nl>" needs a following token, which is read before the current row is
                        // wrapped, added and counted in systemPanels; a new row then starts.
                        lookAhead = paramsIterator.next();
                        viewPanel.add(middlePanel, BorderLayout.CENTER);
                        add(viewPanel);
                        systemPanels++;
                        middlePanel = new JPanel(FilterLayout.newFilterLayout());
                        viewPanel = new JPanel(new BorderLayout());
                        continue;
                    } else if ("<navi>".equals(value)) {
                        // When "<navi>" is the last token, lookAhead keeps its old value, and the
                        // loop ends because no tokens remain.
                        if (paramsIterator.hasNext()) {
                            lookAhead = paramsIterator.next();
                        }
                        NaviPanel naviPanel = new NaviPanel(getViewPanel());
                        middlePanel.add(naviPanel.makePanel());
                        continue;
                    }

                    String maskLabel = null;
                    if ("<l>".equals(value)) {
                        // "<l>" takes the next token as the label and the one after it as the
                        // column name. That name also stays in lookAhead unless more tokens follow
                        // the type number.
                        maskLabel = paramsIterator.next();
                        lookAhead = paramsIterator.next();
                        value = lookAhead;
                    }

                    List<Object> params = new ArrayList<>();

                    final String typeString = paramsIterator.next();
                    // Every entry must be followed by a numeric type; a non-numeric token throws
                    // NumberFormatException.
                    int type = Integer.parseInt(typeString);

                    if (paramsIterator.hasNext()) {
                        lookAhead = paramsIterator.next();
                        // Tokens between "[" and its matching "]" become params, with nested
                        // brackets kept; "[ a [ b ] ]" yields a, [, b, ]. Afterwards lookAhead is
                        // "]", so a fresh token is read. A token other than "[" is kept as the
                        // start of the next entry.
                        if ("[".equals(lookAhead)) {
                            int count = 0;
                            lookAhead = paramsIterator.next();
                            while (!"]".equals(lookAhead) || count != 0) {
                                if ("[".equals(lookAhead)) {
                                    ++count;
                                } else if ("]".equals(lookAhead)) {
                                    --count;
                                }

                                params.add(lookAhead);
                                lookAhead = paramsIterator.next();
                            }
                        }
                    }

                    int columnIndex;
                    EditDesc editDesc = null;
                    // Type 4 looks the name up among the column descriptors first and then among
                    // the selector descriptors. The label falls back to columnName when
                    // columnLabel is blank.
                    if (type == 4) {
                        EditDesc[] editDescs = filterModel.getAllColumnDescs();
                        columnIndex = EditDesc.getIndexByName(editDescs, value);

                        if (columnIndex == -1) {
                            editDescs = filterModel.getAllSelectorDescs();
                            columnIndex = EditDesc.getIndexByName(editDescs, value);

                            if (columnIndex == -1) {
                                // An unresolved name is logged and the entry skipped, together
                                // with the params already read for it.
                                Global.err(getViewContext(), "can't find criteria " + value);
                                continue;
                            }
                        }

                        editDesc = editDescs[columnIndex];
                        if (maskLabel == null) {
                            maskLabel = StringUtils.isBlank(editDesc.columnLabel) ? editDesc.columnName : editDesc.columnLabel;
                        }

                    } else if ((type == 5) || (type == 11)) {
                        // Types 5 and 11 are bound to no column, and the entry's name serves as
                        // the label.
                        columnIndex = -1;
                        if (maskLabel == null) {
                            maskLabel = value;
                        }
                    } else {
                        columnIndex = filterModel.findColumn(value);
                        if (columnIndex == -1) {
                            // Types 21 to 24 accept a missing column: columnIndex stays -1, the
                            // name becomes the label and editDesc stays null.
                            if (type == 21
                                    || type == 22
                                    || type == 23
                                    || type == 24) {
                                maskLabel = value;
                            } else {
                                Global.err(getViewContext(), "can't find column " + value);
                                continue;
                            }
                        }

                        if (maskLabel == null) {
                            maskLabel = filterModel.getColumnDesc(columnIndex).columnLabel;
                        }

                        if (columnIndex != -1) {
                            editDesc = filterModel.getEditDesc(columnIndex);
                        }
                    }
                    // Type 23 entries are read in full but create no filter unless the command
                    // panel is a LovCmdPanel.
                    if (type == 23 && !isLovView()) {
                        // don't make lov-filter
                        continue;
                    }

                    // The variable also supplies the filter for a following "+".
                    filter = AbstractFilter.makeFilterPanel(type, maskLabel);

                    if (filter instanceof ListFilter) {
                        ListFilter listFilter = (ListFilter) filter;
                        // Type 33 replaces any given params with the fixed two-token list.
                        // ListFilter gets the setModel variant with params only when, after
                        // parseParams, the first param starts with "{i".
                        if (type == 33) {
                            params.clear();
                            params.add("{i");
                            params.add("inViewTable()}");
                        }
                        listFilter.parseParams(params, filterModel, columnIndex);
                        if (params.isEmpty()
                                || (!params.get(0).toString().startsWith("{i"))) {
                            filter.setModel(viewTable, filterModel, editDesc);
                        } else {
                            filter.setModel(viewTable, filterModel, editDesc, params);
                        }
                     } else {
                        filter.parseParams(params);
                        filter.setModel(viewTable, filterModel, editDesc);
                    }

                    filter.setViewPanel(getViewPanel());
                    // One initially enabled filter is enough to trigger a single remap after all
                    // rows are built.
                    if (filter.isInitiallyEnabled()) {
                        enabled = true;
                    }

                    middlePanel.add(filter.getComp());
                }
            }
        }
        // The last row is added after the loop ends, so init always adds at least one row.
        viewPanel.add(middlePanel, BorderLayout.CENTER);
        add(viewPanel);
        systemPanels++;

        // Der Filter UI-Bereich wird mit den Spalten mit Beschreibung "filterPresent" gefuellt
        loadUsr();
        Dimension dim = getPreferredSize();
        // The width is fixed at 40 while the computed height is kept, so the preferred width does
        // not grow with the number of filters.
        setPreferredSize(new Dimension(40, dim.height));

        // One remap covers all initially enabled filters instead of one per filter.
        if (enabled) {
            ((FilterModel) getViewPanel().getViewModel()).remap(true);
        }

        contextMenu = buildContextMenu();
        // Only the last definition row and the components it holds at this moment get the
        // listener; earlier rows and the user row get none.
        registerContextMenuListener(middlePanel);
    }

    private void registerContextMenuListener(final Component root) {
        // The shared listener is added to root and then to every nested component present at call
        // time.
        root.addMouseListener(contextMenuListener);
        if (root instanceof Container) {
            final Container container = (Container) root;
            Arrays.stream(container.getComponents()).forEach(this::registerContextMenuListener);
        }
    }

    private final MouseListener contextMenuListener = new MouseAdapter() {
        @Override
        public void mousePressed(final MouseEvent event) {
            // Popup triggers are checked on both press and release because, in Swing, platforms
            // differ in which of the two events reports isPopupTrigger.
            if (event.isPopupTrigger()) {
                showPopup(event);
            }
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            if (event.isPopupTrigger()) {
                showPopup(event);
            }
        }

        private void showPopup(final MouseEvent event) {
            contextMenu.show(
                    event.getComponent(),
                    event.getX(),
                    event.getY()
            );
        }
    };

    private JPopupMenu buildContextMenu() {
        final JPopupMenu filterContextMenu = new JPopupMenu();

        filterContextMenu.add(new AbstractAction("Alle Filter deaktivieren") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Deactivation is delegated to FilterPanels with this panel as the source of the
                // filters.
                FilterPanels.deactivateAnyFilter(SimpleFilterPanel.this);
            }
        });

        filterContextMenu.add(new AbstractAction("Alle Filter zur\u00fccksetzen") {
            private static final long serialVersionUID = 1L;

            {
                // The enabled state is fixed when the menu is built, from whether the view model
                // is a FilterModel at that time.
                setEnabled(getViewPanel().getViewModel() instanceof FilterModel);
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                // After the reset, evaluate(-1, -1) runs the filter model again so the table
                // reflects the cleared filters.
                FilterPanels.resetAnyFilter(SimpleFilterPanel.this);
                ((FilterModel) getViewPanel().getViewModel()).evaluate(-1, -1);
            }
        });

        return filterContextMenu;
    }

    private boolean isLovView() {
        AbstractCmdPanel cmd = getViewPanel().getCmdPanel();
        // A view counts as LOV when its command panel is a LovCmdPanel; this check gates type 23
        // filters.
        return cmd instanceof LovCmdPanel;
    }

    @Override
    public void start() {
        // Only a filter marked by "+" gets the focus; without one, start does nothing.
        if (initFilter != null) {
            initFilter.setFocus();
        }
    }

    /**
     * Laedt die Filter von der Benutzeroberflaeche. Diese werden durch Spalten mit der Beschreibung "filterPresent" erzeugt.
     *
     */

    public void loadUsr() {
        JTable table = getViewPanel().getJTable();
        ViewModel model = getViewPanel().getViewModel();
        JPanel middlePanel = null;
        // Clears the setFilter cache so the next setFilter call collects the rebuilt filters.
        allFilter = null;

        if (usrPanel != null) {
            remove(usrPanel);
            // The old inner panel is reused, so its filters can be matched against the columns
            // below before the panel is emptied.
            middlePanel = (JPanel) usrPanel.getComponent(0);
        }

        AbstractFilter[] oldFilter = null;
        if (middlePanel != null) {
            oldFilter = getFilter(middlePanel).toArray(new AbstractFilter[0]);
            middlePanel.removeAll();
        } else {
            oldFilter = new AbstractFilter[0];
        }

        // Without a FilterModel, the method stops after removing and emptying the old user row.
        if (!(model instanceof FilterModel)) {
            return;
        }

        // Keeps only columns flagged filterPresent that are neither dependent nor virtual, in
        // filterPositionObj order.
        AbstractColumnDesc[] columnDescs = reduceSort(model.getAllColumnDescs());
        AbstractFilter filterPanel = null;
        int k;

        for (AbstractColumnDesc columnDesc : columnDescs) {
            // An old filter with the same column index is reused and its slot set to null, so each
            // old filter matches at most once. If k reaches the end, no match was found.
            for (k = 0; k < oldFilter.length; ++k) {
                if (oldFilter[k] != null) {
                    if (columnDesc.columnIndex == oldFilter[k].getColumnIndex()) {
                        // gibt es schon zu dieser Spalte einen Filter ?
                        filterPanel = oldFilter[k];
                        // darauf ist er nun abgehakt
                        oldFilter[k] = null;
                        break;
                    }
                }
            }

            if (k >= oldFilter.length) {

                // A new filter gets its type from selectorTypeOf and empty params, and the column
                // descriptor serves as its model.
                filterPanel = AbstractFilter.makeFilterPanel(
                        selectorTypeOf(columnDesc),
                        columnDesc.columnLabel);

                filterPanel.parseParams(Collections.emptyList());
                // UserFilter (based on column description)
                filterPanel.setModel(table, (FilterModel) model, columnDesc);
                filterPanel.setViewPanel(getViewPanel());
            }

            if (middlePanel == null) {
                middlePanel = new JPanel(FilterLayout.newFilterLayout());
            }

            if (filterPanel != null) {
                middlePanel.add(filterPanel.getComp());
            }

        }

        boolean disabled = false;

        FilterModel filterModel = (FilterModel) model;

        // jetzt noch alte Filter loeschen
        for (AbstractFilter filter : oldFilter) {
            // Old filters left unmatched belong to columns no longer shown. Their enabled
            // selectors are disabled, and one remap afterwards covers all of them.
            if (filter != null) {
                int selectorIndex = filter.selectorIndex;
                AbstractSelector selector = filterModel.getSelector(selectorIndex);
                if (selector.isEnabled()) {
                    // sicherstellen, dasz remap nachher
                    // stattfindet
                    ((FilterModel) model).disableSelector(filter.selectorIndex);
                    disabled = true;
                }
            }
        }

        if (disabled) {
            filterModel.remap(true);
        }

        // filterPanel is set only when at least one column qualified. Otherwise usrPanel becomes
        // null and no user row is added.
        if (filterPanel != null) {
            if (usrPanel == null) {
                usrPanel = new JPanel(new BorderLayout());
            }
            usrPanel.add(middlePanel, BorderLayout.CENTER);
            add(usrPanel);
        } else {
            usrPanel = null;
        }
    }

    // Filtertyp anhand der Art der Spaltenbeschreibung
    private static int selectorTypeOf(AbstractColumnDesc columnDesc) {
        // The checks run in this order, so a descriptor that is an instance of several of these
        // classes gets the first match; any other descriptor gets type 1.
        if (columnDesc instanceof ColumnDescBoolean) {
            return 2;
        } else if (columnDesc instanceof ColumnDescKeylist) {
            return 3;
        } else if (columnDesc instanceof ColumnDescKeylistString) {
            return 3;
        } else if (columnDesc instanceof ColumnDescMultipleChoice) {
            return 8;
        } else if (columnDesc instanceof ColumnDescDecimal) {
            return 12;
        } else if (columnDesc instanceof ColumnDescDouble) {
            return 13;
        }

        return 1;
    }

    private static AbstractColumnDesc[] reduceSort(AbstractColumnDesc[] columnDescs) {
        // Every kept column needs a non-null filterPositionObj, since the sort calls compareTo on
        // it.
        return Arrays.stream(columnDescs)
                .filter(columnDesc -> columnDesc.filterPresent && !columnDesc.dependent &&
                        !columnDesc.virtual)
                .sorted((columnDesc1, columnDesc2) -> columnDesc1.filterPositionObj.compareTo(columnDesc2.filterPositionObj))
                .toArray(AbstractColumnDesc[]::new);
    }

    /**
     * Mit dieser Methode wird eine neue Liste mit allen derzeit vorhandenen Filtern
     * des Panels geliefert.
     *
     * @param panel Ausgangspanel
     * @return Liste mit den Filtern
     */

    private static List<AbstractFilter> getFilter(JPanel panel) {
        List<AbstractFilter> list = new ArrayList<>();

        // Only direct children are collected; a filter nested inside another component, such as a
        // navigation panel, is not found.
        for (Component component : panel.getComponents()) {
            if (component instanceof AbstractFilter) {
                list.add((AbstractFilter) component);
            }

        }

        return list;
    }

    /**
     * Liefert alle Filter dieses Filterpanels.
     *
     * @return Liste mit allen Filtern
     */

    public List<AbstractFilter> getAllFilter() {
        List<AbstractFilter> list = new ArrayList<>();

        // Each top-level child is a row and is cast to Container; filters are looked up in the
        // JPanels one level below it.
        for (Component container : getComponents()) {
            for (Component component : ((Container) container).getComponents()) {
                if (component instanceof JPanel) {
                    list.addAll(getFilter((JPanel) component));
                }
            }
        }

        return list;
    }

    @Override
    public List<AbstractFilter> saveStatus() {
        List<AbstractFilter> list = new ArrayList<>();

        // Walks the rows like getAllFilter but keeps only active filters, so the result can be
        // switched off with clearStatus and back on with restoreStatus.
        for (Component container : getComponents()) {
            for (Component component : ((Container) container).getComponents()) {
                if (component instanceof JPanel) {
                    for (AbstractFilter filter : getFilter((JPanel) component)) {
                        if (filter.hasFilterStatus()) {
                            list.add(filter);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Die Zustaende der Filter der uebergebenen Liste hat filterStatus==false.
     *
     * @param list Liste mit Zustaenden, die geaendert werden sollen
     */

    public static void clearStatus(List<AbstractFilter> list) {
        setStatus(list, false);
    }

    /**
     * Die Zustaende der Filter der uebergebenen Liste hat filterStatus==true.
     *
     * @param list Liste mit Zustaenden, die geaendert werden sollen
     */

    public static void restoreStatus(List<AbstractFilter> list) {
        setStatus(list, true);
    }

    private static void setStatus(List<AbstractFilter> filters, boolean on) {
        for (AbstractFilter filter : filters) {
            filter.setFilterStatus(on);
        }

    }

    /**
     * Setzt einen bestimmten Filter.
     *
     * @param column Spaltenindex der Tabelle
     * @param value  Wert, der uebergeben werden soll
     * @param on     Filterzustand
     */

    public void setFilter(int column, Object value, boolean on) {
        if (allFilter == null) {
            allFilter = getAllFilter();
        }

        for (AbstractFilter filter : allFilter) {
            // Only the first filter for the column is set; a column without a filter is silently
            // ignored.
            if (filter.getColumnIndex() == column) {
                AbstractColumnDesc columnDesc = filter.getColumnDesc();
                // The value is first turned into the filter's text form; for example, Boolean true
                // on a boolean column becomes "1".
                filter.initValue(getValueString(columnDesc, value));
                filter.setFilterStatus(on);
                break;
            }
        }
    }

    private static String getValueString(AbstractColumnDesc columnDesc, Object value) {
        // A null value yields null, which initValue receives as is.
        if (value == null) {
            return null;
        }

        // A boolean column requires a Boolean value, or the cast fails. Double and date columns
        // are formatted by their descriptor; every other value uses toString.
        if (columnDesc instanceof ColumnDescBoolean) {
            return (((Boolean) value) ? "1" : "0");
        } else if (columnDesc instanceof ColumnDescDouble) {
            return columnDesc.formatValue(value);
        } else if (columnDesc instanceof ColumnDescDate) {
            return columnDesc.formatValue(value);
        } else {
            return value.toString();
        }
    }

    /**
     * Filtercopy.
     * Shallow copy; die Teilpanels werden in die Kopie verschoben.
     *
     * @return Kopie des Filterpanels
     */

    public SimpleFilterPanel copy() {
        // The copy shares the definition, the init filter and the user row, and the row components
        // are moved rather than duplicated.
        SimpleFilterPanel copy = new SimpleFilterPanel(getViewPanel());
        copy.myParams = myParams;
        copy.initFilter = initFilter;
        copy.systemPanels = systemPanels;
        copy.usrPanel = usrPanel;
        copy.editingTable = editingTable;
        copy.dataModel = dataModel;
        copy.rowIndex = rowIndex;

        // Index 0 is taken each time because every removal shifts the remaining components. Since
        // the definition rows come first, exactly those rows are moved, in order.
        for (int i = 0; i < systemPanels; i++) {
            Component firstComponent = getComponent(0);
            remove(firstComponent);
            copy.add(firstComponent);
        }

        if (usrPanel != null) {
            // Adding usrPanel to the copy takes it out of this panel, because a Swing component
            // has one parent. allFilter and contextMenu are not copied, and listeners on the moved
            // rows still show this panel's menu.
            copy.add(usrPanel);
        }
        return copy;
    }

    @Override
    public final JComponent getFilterPanelComponent() {
        return this;
    }
}
