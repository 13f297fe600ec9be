/*
 * Extends a Swing table so that its columns, widths, alignment, colours and sort state follow a
 * grid column model and the column descriptors of a view model. Configuration builds one
 * TableColumn per grid row once, then on each call rebuilds the visible column model from the rows
 * marked present and non-virtual, in order of their position value. Header mouse handling sends
 * clicks to sorting or width optimising, and sends popup triggers to a lazily built context menu
 * whose actions work on the column remembered in tableCol. Widths changed by dragging are written
 * into column descriptors during layout and saved on mouse release. A custom selection model keeps
 * rows the view model reports as not selectable out of the selection.
 */
package xcnf.core.view.table;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJTable;
import xcnf.core.swing.XJTableHeader;
import xcnf.core.util.IntStreams;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * A JTable extended with some application-specific behaviour.
 */
abstract class AbstractViewTable extends XJTable implements ViewTable
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewTable.class);

    /**
     * Value classes that all share the single default renderer; setDefaultRenderer registers the
     * same instance for each of these nine classes, so replacing the renderer affects every one of
     * them at once.
     */
    private static final Class<?>[] DEFAULT_RENDERED_COLUMN_CLASSES =
    {
        Boolean.class,
        Integer.class,
        Long.class,
        String.class,
        Double.class,
        BigDecimal.class,
        Timestamp.class,
        Date.class,
        ValueAdapter.class,
    };

    /**
     * Number of clicks returned by getEditingClickCount until setEditingClickCount changes it.
     */
    private static final int ENABLING_CLICK_COUNT_DEFAULT = 2;

    /**
     * The column options dialog panel is built on the first options() call and then reused for
     * every later call, so values left in its model from a previous dialog stay there unless
     * options() writes them again before opening.
     */
    private final Supplier<ViewPanel> columnOptionsViewPanelSupplier =
                                    Suppliers.memoize
                                    (
                                        () -> XViewDialogs.makeViewPanel
                                                (
                                                    getModel().getViewContext(),
                                                    "XCNF_COLUMN_OPTIONS"
                                                )
                                    );

    /**
     * Shared renderer registered for the default column classes; it is null only until the
     * constructor has called setDefaultRenderer.
     */
    private transient XcnfRenderer defaultRenderer;

    /**
     * Kept so that a renderer created later by setDefaultRenderer(null) uses the last values given
     * to setSwitchRendering.
     */
    private boolean switchRendering;

    private int mode = 1;

    private JPopupMenu popupMenu;

    /**
     * Model index of the column whose header opened the context menu; the menu actions read it, so
     * it must be set before the menu is shown.
     */
    private int tableCol;

    /**
     * When set, openContextMenu returns at once and no header popup appears.
     */
    private boolean previewTable;

    /**
     * When set, every sort attempt ends in the not-possible message and no model sort is run.
     */
    private boolean noSort;

    private int editingClickCount = ENABLING_CLICK_COUNT_DEFAULT;

    /**
     * Set by doLayout when a dependent column was resized by dragging; the header mouse release
     * reads it to lay out and save the columns, then clears it.
     */
    private boolean resized;

    /**
     * Set when a mouse release was a popup trigger, so that the click event Swing delivers after
     * that release does not also sort or resize the column.
     */
    private boolean skipEvent;

    private transient ViewPanel viewPanel;

    /**
     * When set, isCellEditable answers false for every cell, whatever the model says.
     */
    private boolean viewOnly;

    protected GridColumnModel gridColumnModel;

    /**
     * One TableColumn per grid column model row, indexed by that row; built once and reused until
     * setTcNull clears it.
     */
    protected TableColumn[] tableColumns;

    /**
     * Maps a view model column index to the grid row that holds its TableColumn; getBaseCellEditor
     * goes through it.
     */
    protected int[] columnMap;

    /**
     * Model index of the sorted column, or -1 when no column is marked as sorted.
     */
    protected int columnToSort = -1;

    protected boolean ascendingSort = true;

    /**
     * Creates an instance.
     *
     * @param  dtm
     *         the view model.
     *
     * @param  gcm
     *         the grid columns model.
     */
    AbstractViewTable(ViewModel dtm, GridColumnModel gcm)
    {
        // Field initialisers run after this call, so mode is 1 and switchRendering is false when
        // setDefaultRenderer(null) below builds the first renderer.
        super(dtm);

        gridColumnModel = gcm;
        setSurrendersFocusOnKeystroke(true);
        addFocusListener(
                            new FocusListener()
                            {
                                public void focusLost(FocusEvent e)
                                {
                                    LOGGER.
                                        trace("Focus lost: source: {}, opposite: {}",
                                              e.getSource(),
                                              e.getOppositeComponent());
                                }

                                public void focusGained(FocusEvent e)
                                {
                                    LOGGER.
                                        trace("Focus gained: source: {}, opposite: {}",
                                              e.getSource(),
                                              e.getOppositeComponent());
                                }
                            });
        // Passing null makes setDefaultRenderer create a fresh renderer from the current switch
        // settings and register it for all default column classes.
        setDefaultRenderer(null);
        // Builds the columns from the grid column model given above, so gridColumnModel must be
        // assigned first.
        configure();
        // Header clicks, popup triggers and the end of a resize drag are all handled by this
        // listener.
        getTableHeader().addMouseListener(new HeaderMouseHandler());
    }

    /**
     * TEMPORARY
     */
    @Deprecated(since = "11.0", forRemoval = true)
    protected abstract boolean isEmerging();

    protected abstract TableCellRenderer createTableHeaderRenderer();

    /**
     * {@inheritDoc}
     * This is overridden to change the return type.
     */
    @Override
    public final ViewModel getModel()
    {
        // The cast holds because the constructor passes a ViewModel to the superclass.
        return (ViewModel)super.getModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ViewPanel getViewPanel()
    {
        return viewPanel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setViewPanel(ViewPanel viewPanel)
    {
        this.viewPanel = viewPanel;
    }

    /**
     * {@inheritDoc}
     * This implementation simply returns {@code this}.
     */
    @Override
    public final JTable getComponent()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     * This ensure to call super from {@code this} class.
     */
    @Override
    public final void setSurrendersFocusOnKeystroke(boolean surrendersFocusOnKeystroke)
    {
        super.setSurrendersFocusOnKeystroke(surrendersFocusOnKeystroke);
    }

    /**
     * {@inheritDoc}
     * This ensure to call super from {@code this} class.
     */
    @Override
    public final synchronized void addFocusListener(FocusListener l)
    {
        super.addFocusListener(l);
    }

    /**
     * This implementation returns a new {@code SelectableListSelectionModel}.
     *
     * @return the new {@code SelectableListSelectionModel}.
     */
    @Override
    protected final ListSelectionModel createDefaultSelectionModel()
    {
        return new SelectableListSelectionModel();
    }

    /**
     * {@inheritDoc}
     * This ensures to call super from {@code this} class.
     * @return {@inheritDoc}
     */
    @Override
    public final ListSelectionModel getSelectionModel()
    {
        return super.getSelectionModel();
    }

    /**
     * {@inheritDoc}
     * This ensures to call super from {@code this} class.
     */
    @Override
    public final void setSelectionModel(ListSelectionModel newModel)
    {
        super.setSelectionModel(newModel);
    }

    /**
     * This implementation returns a new {@code XJTableHeader}.
     *
     * @return the new {@code XJTableHeader}.
     */
    @Override
    protected final XJTableHeader createDefaultTableHeader()
    {
        return new XJTableHeader();
    }

    /**
     * The implementation additionally checks if this table is view-only.
     *
     * @return  {@inheritDoc}
     */
    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // viewOnly is checked first, so a view-only table refuses editing even for cells the model
        // would allow.
        return !viewOnly && super.isCellEditable(row, column);
    }

    /**
     * This implementation returns {@code (XJTableHeader) super.getTableHeader()}.
     *
     * @return the table header.
     */
    @Override
    public final XJTableHeader getTableHeader()
    {
        return (XJTableHeader)super.getTableHeader();
    }

    /**
     * This overridden method indirectly ensures that the header of a {@code XcnfTable} is always
     * of type {@code XJTableHeader}.
     * The caller must make sure the provided {@code tableHeader} argument is an instance
     * of class {@code XJTableHeader} or {@code null} for the times when {@code JTable} sets the
     * this table's table header to null.
     *
     * @param  tableHeader
     *         the new table header; can be {@code null}.
     * @throws IllegalArgumentException
     *         if the table header is neither {@code XJTableHeader}
     *         nor the {@code null} reference.
     */
    @Override
    public final void setTableHeader(JTableHeader tableHeader)
    {
        Preconditions.checkArgument(tableHeader == null || tableHeader instanceof XJTableHeader);
        super.setTableHeader(tableHeader);
    }

    /**
     * Opens the context menu for a column header.
     *
     * @param  evt
     *         the mouse event.
     */
    protected void openContextMenu(MouseEvent evt)
    {
        // Preview tables get no header context menu.
        if (previewTable)
        {
            return;
        }

        // columnAtPoint gives a view index, which is converted to a model index before it is
        // stored.
        int headerCol = getTableHeader().columnAtPoint(evt.getPoint());

        if (headerCol < 0)
        {
            return; // no column at mouse position
        }

        tableCol = convertColumnIndexToModel(headerCol);

        // The menu is built only once; entries that depend on viewPanel are fixed by whether a
        // view panel existed at that first build.
        if (popupMenu == null)
        {
            makeContextMenu();
        }

        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Creates the context menu.
     */
    protected void makeContextMenu()
    {
        // Sort and options entries need the view panel, so they appear only when one is set; the
        // two width entries are always present.
        popupMenu = new JPopupMenu(Labels.columnCommandsLabel());

        if (viewPanel != null)
        {
            popupMenu.add(new SortAction());
            popupMenu.add(new SpecialSortAction());
        }

        popupMenu.add(new OptimizeColumnAction());
        popupMenu.add(new OptimizeColumnFullAction());

        if (viewPanel != null)
        {
            popupMenu.add(new OptionsAction());
        }
    }

    /**
     * Menu sort: uses the column remembered from the header popup and selects the first row after
     * sorting, because focus is true.
     */
    private void sort()
    {
        sort(tableCol, false, true);
    }

    /**
     * Same as sort() but asks the model for the special sort, which canCtrlSort may refuse.
     */
    private void specialSort()
    {
        sort(tableCol, true, true);
    }

    /**
     * tableCol holds a model index, while optSize(int, boolean) expects a view index, so it is
     * converted back here.
     */
    private void optSize()
    {
        int viewCol = convertColumnIndexToView(tableCol);

        optSize(viewCol, false);
    }

    /**
     * Like optSize() but also takes the header width into account.
     */
    private void optSizeFull()
    {
        int viewCol = convertColumnIndexToView(tableCol);

        optSize(viewCol, true);
    }

    /**
     * Fills the shared options dialog from the clicked column's descriptor, opens it, and on
     * confirm writes alignment, table colour and switch setting back to that column or to its
     * group of dependent columns.
     */
    private void options()
    {
        ViewContext context = viewPanel.getViewContext();
        ViewModel dtm = viewPanel.getViewModel();
        AbstractColumnDesc cd = dtm.getColumnDesc(tableCol);
        ViewPanel columnOptionsViewPanel = columnOptionsViewPanelSupplier.get();
        ViewModel columnOptionsViewModel = columnOptionsViewPanel.getViewModel();
        // align local nr, table colour nr and switch column
        int useralign = ColumnDescs.getUsrAlign(cd.align);

        ViewModels.setValueAt(columnOptionsViewModel,
                              useralign == 0 ? null : Integer.valueOf(useralign),
                              0,
                              "ALIGN_NR");

        ViewModels.setValueAt(columnOptionsViewModel,
                              cd.tableColourNr,
                              0,
                              "TABLE_COLOUR_NR");

        // The switch flag is shown as checked only when the clicked column is the model's current
        // switch column.
        Boolean switchRend = dtm.getSwitchColumn() == tableCol ? Boolean.TRUE : Boolean.FALSE;

        ViewModels.setValueAt(columnOptionsViewModel,
                              switchRend,
                              0,
                              "SWITCH_REND");

        ViewPanel res =
            XViewDialogs.openDialog(context,
                                    Global.getMainFrame(),
                                    viewPanel.getComponent(),
                                    columnOptionsViewPanel.getViewName(),
                                    columnOptionsViewPanel);

        // A null result means the dialog was cancelled, and nothing is changed.
        if (res == null) // cancelled
        {
            return;
        }

        Integer rh_alignNr = ViewModels.getValueAt(columnOptionsViewModel,
                                               0,
                                               "ALIGN_NR",
                                               Integer.class);

        Integer rh_tableColourNr = ViewModels.getValueAt(columnOptionsViewModel,
                                                     0,
                                                     "TABLE_COLOUR_NR",
                                                     Integer.class);

        // A colour number of 0 is replaced by the colour stored for this view and column in the
        // xcnf_column table; if no row exists the colour becomes null and later 0, and if the
        // query fails it stays 0 and the error is only logged.
        if (rh_tableColourNr != null && rh_tableColourNr.intValue() == 0)
        {
            // we got the default colour - eventually user said use default
            try
            {
                String sql = "select colour_nr from xcnf_column where view_name=? and column_name=?";
                rh_tableColourNr = SqlExecutor.selectOptionalValue(context.getDataSource(),
                                                                   sql,
                                                                   Integer.class,
                                                                   cd.viewName,
                                                                   cd.columnName)
                                          .orElse(null);
            }
            catch (SQLException ignored)
            {
                Loggers.logIgnoredThrowable(LOGGER, ignored);
            }
        }

        Integer rh_maskColourNr =
            ViewModels.getValueAt(columnOptionsViewModel,
                                  0,
                                  "MASK_COLOUR_NR",
                                  Integer.class);

        switchRend = ViewModels.getValueAt(columnOptionsViewModel,
                                           0,
                                           "SWITCH_REND",
                                           Boolean.class);

        // now set column configuration for relevant columns
        if (cd.dependent) // special dependent rh_? settings
        {
            // For a dependent column, the master column found among all descriptors decides the
            // path: without a virtual master the settings are copied over neighbouring columns,
            // with one they go through the master.
            AbstractColumnDesc[] cds = dtm.getAllColumnDescs();
            int master = ColumnDescVirtual.getMasterColumn(cds, tableCol);

            if (master == -1 || !(dtm.getColumnDesc(master) instanceof ColumnDescVirtual))
            {
                int k;

                // Walks left from the clicked column, giving the same settings to each dependent
                // column; a virtual column also gets them and ends the walk, and any other column
                // ends it without change. Example: columns 2 virtual, 3 and 4 dependent, click on
                // 4 sets 4, 3 and 2.
                for (k = tableCol; k >= 0; --k)
                {
                    AbstractColumnDesc next = dtm.getColumnDesc(k);

                    if (!(next.dependent || next.virtual))
                    {
                        break;
                    }

                    setOptions(dtm, k, rh_alignNr, rh_tableColourNr);

                    if (next.virtual)
                    {
                        break;
                    }
                }

                int columns = dtm.getColumnCount();

                // Then walks right over the following dependent columns and stops at the first
                // column that is not dependent.
                for (k = tableCol + 1; k < columns; ++k)
                {
                    AbstractColumnDesc next = dtm.getColumnDesc(k);

                    if (!next.dependent)
                    {
                        break;
                    }

                    setOptions(dtm, k, rh_alignNr, rh_tableColourNr);
                }
            }
            else
            {
                ColumnDescVirtual cdv = (ColumnDescVirtual)dtm.getColumnDesc(master);
                // A missing alignment counts as 0 when computing the user alignment; the Swing
                // alignment is derived from that user value.
                int userAlign = ColumnDescs.calcUsrAlign(cd.align, rh_alignNr != null ? rh_alignNr : 0);
                int swingAlign = ColumnDescs.alignToSwing(userAlign);

                cdv.setValue(ColumnDescVirtual.Type.ALIGN, cds, userAlign, tableCol);
                cdv.setValue(ColumnDescVirtual.Type.ALIGNMENT, cds, swingAlign, tableCol);
                cdv.setValue(ColumnDescVirtual.Type.TABLE_COLOUR,
                             cds, rh_tableColourNr != null ? rh_tableColourNr : 0,
                             tableCol);
                cdv.setValue(ColumnDescVirtual.Type.MASK_COLOUR,
                             cds, rh_maskColourNr != null ? rh_maskColourNr : 0,
                             tableCol);
                // After the master's values are changed, its dependent columns are configured
                // again from the master.
                cdv.configureDependent(GridColumnModel.COLUMN_TYPE, cds, master);
            }
        }
        else // single rh_? settings
        {
            setOptions(dtm, tableCol, rh_alignNr, rh_tableColourNr);
        }

        // change switch column if this column is selected or if an old switch column has been reset
        if (switchRend)
        {
            dtm.setSwitchColumn(tableCol, XcnfRenderer.NONE_COLOR);
        }
        else if (dtm.getSwitchColumn() == tableCol)
        {
            dtm.setSwitchColumn(-1, null);
        }

        // The mask pane is reloaded so that it shows the changed column settings, then the table
        // is repainted.
        viewPanel.fillMaskPane(IMaskPane.FillReason.LOAD_PANE);
        repaint();
    }

    /**
     * A null alignment or colour is stored as 0 in the descriptor.
     */
    private static void setOptions(ViewModel dtm,
                                   int column,
                                   Integer alignNr,
                                   Integer tableColourNr)
    {
        AbstractColumnDesc cd = dtm.getColumnDesc(column);

        cd.setUsrAlign(alignNr != null ? alignNr.intValue() : 0);
        cd.tableColourNr = tableColourNr != null ? tableColourNr.intValue() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doLayout()
    {
        // Without a header there is no resizing column, so only the normal layout runs.
        if (getTableHeader() == null)
        {
            super.doLayout();
            return;
        }

        // The resizing column is read before the normal layout; it is non-null only while the user
        // drags a header border.
        TableColumn colResize = getTableHeader().getResizingColumn();

        super.doLayout();

        if (colResize == null)
        {
            return;
        }

        // The new width is stored in the descriptor of the model column, so it can be reapplied by
        // layoutDataTable and saved.
        ViewModel dtm = getModel();
        int column = colResize.getModelIndex();
        AbstractColumnDesc cd = dtm.getColumnDesc(column);

        if (cd.dependent)
        {
            int width = colResize.getWidth();
            AbstractColumnDesc[] cds = dtm.getAllColumnDescs();
            int master = ColumnDescVirtual.getMasterColumn(cds, column);

            if (master == -1 || !(dtm.getColumnDesc(master) instanceof ColumnDescVirtual))
            {
                int k;

                // Same walk as in options(): dependent columns to the left get the width, a
                // virtual column gets it and ends the walk, any other column ends it untouched.
                // Example: dragging dependent column 5 to 120 pixels with virtual column 3 and
                // dependent column 4 sets 5, 4 and 3 to 120.
                for (k = column; k >= 0; --k)
                {
                    AbstractColumnDesc next = dtm.getColumnDesc(k);

                    if (next.dependent)
                    {
                        next.setColumnWidth(width);
                        continue;
                    }

                    if (next.virtual)
                    {
                        next.setColumnWidth(width);
                    }

                    break;
                }

                int columns = dtm.getColumnCount();

                for (k = column + 1; k < columns; ++k)
                {
                    AbstractColumnDesc next = dtm.getColumnDesc(k);

                    if (!next.dependent)
                    {
                        break;
                    }

                    next.setColumnWidth(width);
                }
            }
            else
            {
                ColumnDescVirtual cdv = (ColumnDescVirtual)dtm.getColumnDesc(master);

                cdv.setValue(ColumnDescVirtual.Type.WIDTH, cds, width, column);
                cdv.configureDependent(GridColumnModel.COLUMN_TYPE, cds, master);
            }

            // Only dependent columns set this flag, so only they trigger the relayout and layout
            // saving on mouse release.
            resized = true;
        }
        else
        {
            // A column that is not dependent only records its own new width.
            cd.setColumnWidth(colResize.getWidth());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutDataTable()
    {
        // Applies the widths stored in the column descriptors as preferred widths; columns found
        // by name without a descriptor, or whose stored width is -1, keep their current width.
        ViewModel dtm = getModel();
        int columns = getColumnCount();

        for (int k = 0; k < columns; ++k)
        {
            AbstractColumnDesc cd = ViewModels.findColumnDesc(dtm, getColumnName(k));

            if (cd == null || cd.columnWidth == -1)
            {
                continue;
            }

            TableColumn tableColumn = getColumn(getColumnName(k));

            tableColumn.setPreferredWidth(cd.columnWidth);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void resetHeader()
    {
        // Clearing the sort column removes the sort mark from the header, which is repainted to
        // show it.
        columnToSort = -1;
        getTableHeader().repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setNoSort()
    {
        noSort = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void optSize(boolean full)
    {
        // Every visible column is sized in turn, in view order.
        int columns = getColumnCount();

        for (int k = 0; k < columns; ++k)
        {
            optSize(k, full);
        }
    }

    /**
     * Optimizes the width of the column under the mouse.
     *
     * @param  evt
     *         the mouse event.
     */
    protected void optSize(MouseEvent evt)
    {
        // Shift-click handler: holding Control as well sizes by cell contents only, otherwise the
        // header text counts too.
        int tableCol = getTableHeader().columnAtPoint(evt.getPoint());
        boolean full = !evt.isControlDown();

        if (tableCol < 0)
        {
            return; // no column at mouse position
        }

        optSize(tableCol, full);
    }

    /**
     * Takes the largest preferred width of every rendered cell in the column, optionally of the
     * header as well, and adds 5 pixels. Example: widest cell 80, header 95, full is true, so the
     * preferred width becomes 100; with full false it becomes 85.
     */
    private void optSize(int columnIndex, boolean full)
    {
        int width = 0;
        int rows = getRowCount();

        // Each row is rendered once, so the cost grows with the row count.
        for (int rowIndex = 0; rowIndex < rows; ++rowIndex)
        {
            TableCellRenderer tcr = getCellRenderer(rowIndex, columnIndex);
            Object value = getValueAt(rowIndex, columnIndex);
            Component component =
                tcr.getTableCellRendererComponent(this, value, false, false, rowIndex, columnIndex);
            Dimension dim = component.getPreferredSize();

            if (width < dim.width)
            {
                width = dim.width;
            }
        }

        TableColumn tableColumn = getColumnModel().getColumn(columnIndex);

        if (full)
        {
            Object headerValue = tableColumn.getHeaderValue();
            TableCellRenderer tcr = tableColumn.getHeaderRenderer();

            // A column without its own header renderer is measured with the header's default
            // renderer.
            if (tcr == null)
            {
                tcr = getTableHeader().getDefaultRenderer();
            }

            Component component =
                tcr.getTableCellRendererComponent(this, headerValue, false, false, 0, columnIndex);
            Dimension hdim = component.getPreferredSize();

            if (width < hdim.width)
            {
                width = hdim.width;
            }
        }

        tableColumn.setPreferredWidth(width + 5);
    }

    private void sort(int tableCol, boolean special, boolean focus)
    {
        // The horizontal scroll position is saved here and restored at the end, so sorting and its
        // message dialogs keep the current horizontal scroll.
        JScrollBar hsb = null;
        int scroll = 0;

        if (viewPanel != null)
        {
            JScrollPane sp = viewPanel.getScrollPane();

            if (sp != null)
            {
                hsb = sp.getHorizontalScrollBar();
                scroll = hsb.getValue();
            }
        }

        // Clicking the sort column again flips the direction, and a new column always starts
        // ascending. A refused special sort keeps the column and direction sorted before; a failed
        // sort undoes the flip, so the next attempt uses the same direction again.
        int sortedCol = columnToSort;
        boolean sortedAscending = ascendingSort;

        if (tableCol == columnToSort)
        {
            ascendingSort = !ascendingSort;
        }
        else
        {
            columnToSort = tableCol;
            ascendingSort = true;
        }

        // A special sort the model refuses restores the earlier column and direction before
        // showing an information dialog.
        if (special && !getModel().canCtrlSort(tableCol))
        {
            columnToSort = sortedCol;
            ascendingSort = sortedAscending;
            JOptionPane.
                showMessageDialog
                (
                    Global.getMainFrame(),
                    "Spezielles Sortieren (CTRL) nach ausgewählter Spalte nicht möglich",
                    Labels.sortLabel(),
                    JOptionPane.INFORMATION_MESSAGE
                );
        }
        else
        if (noSort || getModel().sort(tableCol, ascendingSort, special, false))
        {
            ascendingSort = !ascendingSort;
            resetHeader();
            JOptionPane.
                showMessageDialog
                (
                    Global.getMainFrame(),
                    "Sortieren nach ausgewählter Spalte nicht möglich",
                    Labels.sortLabel(),
                    JOptionPane.INFORMATION_MESSAGE
                );
        }
        else // sorting done
        {
            // The first row is selected only when focus is requested: a header click asks for it
            // only if rows were selected, the menu actions always do.
            if (focus && viewPanel != null)
            {
                viewPanel.selectFirstRow();
            }
            getTableHeader().repaint();
        }

        if (viewPanel != null && hsb != null)
        {
            // set scroll bar to prior selection
            hsb.setValue(scroll);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpanded(boolean expand)
    {
        // The model changes its expanded state first, so that configure rebuilds the columns from
        // that state.
        getModel().setExpanded(expand);
        configure();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void upElement()
    {
        // Moves the selection up by one in the model. A single row moves and stays selected at its
        // returned model row; a block is moved only if it is contiguous and does not start at the
        // first row.
        int[] viewRows = getSelectedRows();
        ViewModel viewModel = getModel();

        if (viewRows.length > 0)
        {
            if (viewRows.length == 1)
            {
                int row = viewModel.upElement(convertRowIndexToModel(viewRows[0]));

                JTables.selectModelRowOf(this, row);
            }
            else
            {
                if (viewRows[0] == 0)
                {
                    return;
                }

                // Any gap in the selected view rows stops the move without changing anything.
                for (int index = 1; index < viewRows.length; ++index)
                {
                    if (viewRows[index - 1] + 1 != viewRows[index])
                    {
                        return;
                    }
                }

                int[] modelRows = new int[viewRows.length];

                // Rows are moved top first; the new selection spans from the first to the last
                // returned model row, converted back to view rows.
                for (int index = 0; index < viewRows.length; ++index)
                {
                    modelRows[index] = viewModel.upElement(convertRowIndexToModel(viewRows[index]));
                }

                setRowSelectionInterval(
                                        convertRowIndexToView(modelRows[0]),
                                        convertRowIndexToView(modelRows[viewRows.length - 1])
                                       );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downElement()
    {
        // Mirror of upElement: a block moves down only if it is contiguous and does not end at the
        // last row.
        int[] viewRows = getSelectedRows();
        ViewModel viewModel = getModel();

        if (viewRows.length == 1)
        {
            int row = viewModel.downElement(convertRowIndexToModel(viewRows[0]));

            JTables.selectModelRowOf(this, row);
        }
        else
        if (viewRows.length > 1)
        {
            if (viewRows[viewRows.length - 1] == getRowCount() - 1)
            {
                return;
            }

            for (int index = 1; index < viewRows.length; ++index)
            {
                if (viewRows[index - 1] + 1 != viewRows[index])
                {
                    return;
                }
            }

            int[] modelRows = new int[viewRows.length];

            // Rows are moved bottom first, the reverse of upElement.
            for (int index = viewRows.length - 1; index >= 0; --index)
            {
                modelRows[index] = viewModel.downElement(convertRowIndexToModel(viewRows[index]));
            }

            setRowSelectionInterval(
                                    convertRowIndexToView(modelRows[0]),
                                    convertRowIndexToView(modelRows[viewRows.length - 1])
                                   );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void configure(GridColumnModel columnModel)
    {
        // The new grid column model takes effect only through configure; tableColumns built from
        // the old model stay unless setTcNull cleared them.
        this.gridColumnModel = columnModel;

        configure();
    }

    /**
     * Builds the TableColumns from the grid column model once, then creates a new column model
     * that shows them in position order; it also resets the sort state to no column, ascending.
     */
    protected final void configure
    (
        boolean assignTableHeaderDefaultRenderer,
        boolean assignHeaderRendererToEachTableColumn
    )
    {
        columnToSort = -1;
        ascendingSort = true;

        // Runs only while tableColumns is null, so changes in the grid model after the first build
        // need setTcNull first.
        if (gridColumnModel != null && tableColumns == null)
        {
            final int nameIndex  = 4;
            final int labelIndex = 5;
            ViewModel dtm = getModel();
            int columnCount = gridColumnModel.getRowCount();

            tableColumns = new TableColumn[columnCount];
            columnMap = new int[columnCount];

            TableCellRenderer tcr = createTableHeaderRenderer();

            for (int k = 0; k < columnCount; ++k)
            {
                // Grid column 4 holds the column identifier and column 5 the header text; the
                // identifier is looked up in the view model to get the model index.
                String name = (String)gridColumnModel.getValueAt(k, nameIndex);
                String label = (String)gridColumnModel.getValueAt(k, labelIndex);
                int modelIndex = dtm.findColumn(name);

                tableColumns[k] = new TableColumn(modelIndex);
                tableColumns[k].setIdentifier(name);

                if (assignHeaderRendererToEachTableColumn)
                {
                    tableColumns[k].setHeaderRenderer(tcr);
                }

                tableColumns[k].setHeaderValue(label);

                // A name the view model does not know gives -1; such a column still gets a header
                // but no editor and no reverse mapping.
                if (modelIndex != -1)
                {
                    columnMap[modelIndex] = k; // reverse mapping
                    AbstractColumnDesc cd = dtm.getColumnDesc(modelIndex);
                    // The descriptor's own editor wins; otherwise the table's default editor for
                    // the column's class is used.
                    TableCellEditor cellEditor = cd.getEditor();

                    if (cellEditor == null)
                    {
                        cellEditor = getDefaultEditor(dtm.getColumnClass(modelIndex));
                    }

                    tableColumns[k].setCellEditor(cellEditor);
                }
            }

            if (assignTableHeaderDefaultRenderer)
            {
                getTableHeader().setDefaultRenderer(createTableHeaderRenderer());
            }
        }

        // The visible column set is rebuilt on every call, even when the TableColumns were reused.
        if (gridColumnModel != null)
        {
            DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
            int zeroIndex    = 0;
            int virtualIndex = 13;
            int firstIndex   = 1;

            int columnCount = gridColumnModel.getRowCount();
            int[] map = new int[columnCount];

            // map holds, for each position, the grid row placed there, with -1 for empty
            // positions.
            Arrays.fill(map, -1);

            for (int k = 0; k < columnCount; ++k)
            {
                boolean present = ((Boolean)gridColumnModel.getValueAt(k, zeroIndex)).booleanValue();
                boolean virtual = ((Boolean)gridColumnModel.getValueAt(k, virtualIndex)).booleanValue();

                // Grid column 0 flags a column as present and column 13 as virtual; only present,
                // non-virtual rows are shown.
                if (!present || virtual)
                {
                    continue;
                }

                // Grid column 1 holds the display position. Positions at or beyond the row count
                // are dropped, and when two rows share a position the later row wins. Example:
                // three rows with positions 2, 0, 1 give map [1, 2, 0], so the columns are added
                // as rows 1, 2, 0.
                int pos = ((Integer)gridColumnModel.getValueAt(k, firstIndex)).intValue();

                if (pos < columnCount)
                {
                    map[pos] = k;
                }
            }

            // Columns are added in ascending position. Slots still at -1 are skipped.
            for (int k = 0; k < columnCount; ++k)
            {
                if (0 <= map[k] && map[k] < tableColumns.length)
                {
                    dtcm.addColumn(tableColumns[map[k]]);
                }
            }

            // Replacing the column model drops the earlier column order and widths in favour of
            // the new TableColumns.
            setColumnModel(dtcm);
        }

        // Header tooltips are reset to follow the new columns.
        getTableHeader().resetToolTips();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setTcNull()
    {
        // Forces the next configure call to build all TableColumns again from the grid column
        // model.
        tableColumns = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDefaultRenderer(XcnfRenderer renderer)
    {
        // A null renderer is replaced by a new one built from the current switch settings, so the
        // default renderer is never null afterwards.
        defaultRenderer =
            Objects.requireNonNullElseGet
            (
                renderer,
                () -> new XcnfRenderer(switchRendering, mode)
            );

        for (Class<?> rc : DEFAULT_RENDERED_COLUMN_CLASSES)
        {
            setDefaultRenderer(rc, defaultRenderer);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final XcnfRenderer getDefaultRenderer()
    {
        return defaultRenderer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Editor<?> getBaseCellEditor(int column)
    {
        // The argument is a view model column index; columnMap turns it into the grid row, whose
        // TableColumn holds the editor set during configure, cast to Editor.
        return (Editor<?>)tableColumns[columnMap[column]].getCellEditor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setSwitchRendering(boolean switchRendering, int mode)
    {
        // The values are kept even when no renderer exists yet, so the renderer built later by
        // setDefaultRenderer(null) picks them up.
        this.switchRendering = switchRendering;
        this.mode = mode;

        // null if this function is called before setDefaultRenderer()
        if (defaultRenderer != null)
        {
            defaultRenderer.setSwitchRendering(switchRendering, mode);
        }
    }

    /**
     * This implementation calls {@code super.columnMoved(event)}.
     * Additionally, if the position of a column was changed, the view panel
     * and corresponding grid column model are updated.
     *
     * @param  event
     *         the column model event.
     *
     * @see    javax.swing.JTable#columnMoved
     */
    @Override
    public final void columnMoved(TableColumnModelEvent event)
    {
        super.columnMoved(event);

        // A drag that ends on the same column only repaints and changes nothing.
        if (event.getFromIndex() != event.getToIndex())
        {
            // The position values of the two model columns are swapped in grid column 1, so the
            // grid model records the new order. Example: positions 2 and 5 become 5 and 2.
            int fromIndex = convertColumnIndexToModel(event.getFromIndex());
            int toIndex = convertColumnIndexToModel(event.getToIndex());
            int posIndex = 1;
            Integer toValue = (Integer)gridColumnModel.getValueAt(toIndex, posIndex);
            Integer fromValue = (Integer)gridColumnModel.getValueAt(fromIndex, posIndex);

            gridColumnModel.setValueAt(toValue, fromIndex, posIndex);
            gridColumnModel.setValueAt(fromValue, toIndex, posIndex);

            // if enabled, ask user whether to save layout and do so if required
            if (XCNFSettings.getInstance().isLayoutQuestion() && viewPanel != null)
            {
                viewPanel.saveColumnConfig();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getEditingClickCount()
    {
        return editingClickCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setEditingClickCount(int count)
    {
        editingClickCount = count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setViewOnly(boolean viewOnly)
    {
        this.viewOnly = viewOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setPreviewTable(boolean previewTable)
    {
        this.previewTable = previewTable;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the whole rendered value as tooltip
     * if it does not fit into the column.
     */
    @Override
    public final String getToolTipText(MouseEvent e)
    {
        // Returns the full rendered text as the tooltip only when it is wider than the column;
        // otherwise null, so no tooltip appears.
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);

        // Points below the last row or outside any column give no tooltip.
        if (rowIndex < 0)
        {
            return null;
        }

        int col = columnAtPoint(p);
        int columnIndex = convertColumnIndexToModel(col);

        if (columnIndex < 0)
        {
            return null;
        }

        ViewModel dtm = getModel();
        Object value = dtm.getValueAt(rowIndex, columnIndex);
        AbstractColumnDesc cd = dtm.getColumnDesc(columnIndex);
        // The tooltip uses the descriptor's rendered text, not the raw value, so it matches what
        // the cell shows.
        String tip = cd.getRenderedValue(dtm, rowIndex, value);

        // measure the text width with a plain label
        JLabel lbl = new JLabel();

        lbl.setText(tip);
        lbl.setFont(getFont());

        Dimension dim = lbl.getPreferredSize();
        TableColumn col2 = getColumnModel().getColumn(col);

        // Four pixels are allowed for cell padding. Example: column width 100 and text width 98
        // give 102, which is more than 100, so the tip is shown.
        if (col2.getWidth() < dim.width + 4)
        {
            return tip;
        }

        return null;
    }

    /**
     * {@inheritDoc}
     * This implementation additionally sets the editable state of the
     * view panel, if it exists.
     */
    @Override
    public final void setEnabled(boolean newValue)
    {
        // The view panel's editable state follows the table's enabled state and is set before the
        // table itself changes.
        if (viewPanel != null)
        {
            viewPanel.setEditable(newValue);
        }

        super.setEnabled(newValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
    {
        // Rows the model reports as not selectable get the disabled colour, unless the renderer
        // has already painted the selection background.
        Component c = super.prepareRenderer(renderer, row, col);

        if (!Objects.equals(c.getBackground(), getSelectionBackground())
            && !getModel().isSelectable(row))
        {
            Color rowColour = XCNFSettings.getInstance().getDisabledColor();

            c.setBackground(rowColour);
        }

        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("viewPanel", viewPanel)
                          .toString();
    }

    /**
     * Keeps rows that the table's view model reports as not selectable out of any selection;
     * getModel inside this class is the enclosing table's view model.
     */
    private final class SelectableListSelectionModel extends DefaultListSelectionModel
    {
        private static final long serialVersionUID = 1L;

        public SelectableListSelectionModel()
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void addSelectionInterval(int startInclusive, int endInclusive)
        {
            LOGGER.trace("add [{}..{}]", startInclusive, endInclusive);

            // An index of -1 means no row, and the request is ignored.
            if (startInclusive == -1 || endInclusive == -1)
            {
                return;
            }

            // In single selection mode, adding is the same as setting, so the last selectable row
            // of the range is chosen.
            if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
            {
                setSelectionInterval(startInclusive, endInclusive);
                return;
            }

            // The adjusting flag is raised only if the caller had not raised it, so that the
            // one-row additions below are reported as one change, and only then lowered again in
            // the finally block.
            boolean wasValueIsAdjusting = super.getValueIsAdjusting();

            try
            {
                if (!wasValueIsAdjusting)
                {
                    setValueIsAdjusting(true);
                }

                // Each selectable row is added on its own, so non-selectable rows inside the range
                // stay unselected.
                IntStream.rangeClosed(startInclusive, endInclusive)
                         .filter(selected -> getModel().isSelectable(selected))
                         .forEach(selected -> super.addSelectionInterval(selected, selected));
            }
            finally
            {
                if (!wasValueIsAdjusting)
                {
                    setValueIsAdjusting(false);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void setSelectionInterval(int startInclusive, int endInclusive)
        {
            LOGGER.trace("set [{}..{}]", startInclusive, endInclusive);

            if (startInclusive == -1 || endInclusive == -1)
            {
                return;
            }

            if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
            {
                // the range is iterated in reverse, so the last selectable row
                // of the range gets selected
                IntStreams.reverseRangeClosed(startInclusive, endInclusive)
                          .filter(selected -> getModel().isSelectable(selected))
                          .findFirst()
                          .ifPresent(selected -> super.setSelectionInterval(selected, selected));
                return;
            }

            // If all rows in the range are selectable, the whole range is set in one step.
            OptionalInt firstNonSelectable =
                IntStream.rangeClosed(startInclusive, endInclusive)
                       .filter(selected -> !getModel().isSelectable(selected))
                       .findFirst();

            if (!firstNonSelectable.isPresent())
            {
                super.setSelectionInterval(startInclusive, endInclusive);
                return;
            }

            OptionalInt firstSelectable =
                IntStream.rangeClosed(startInclusive, endInclusive)
                       .filter(selected -> getModel().isSelectable(selected))
                       .findFirst();

            // A range with no selectable row clears the selection.
            if (!firstSelectable.isPresent())
            {
                clearSelection();
                return;
            }

            final int remainingStartInclusive;

            // The selection is first replaced by the leading run of selectable rows, then the rest
            // of the range is added row by row. Example: range 2..7 with row 4 not selectable sets
            // 2..3, then adds 5..7; with row 2 not selectable and 3 selectable it sets 3..3, then
            // adds 4..7.
            if (firstSelectable.getAsInt() < firstNonSelectable.getAsInt())
            {
                super.setSelectionInterval(firstSelectable.getAsInt(),
                                           firstNonSelectable.getAsInt() - 1);
                remainingStartInclusive = firstNonSelectable.getAsInt() + 1;
            }
            else
            {
                super.setSelectionInterval(firstSelectable.getAsInt(),
                                           firstSelectable.getAsInt());
                remainingStartInclusive = firstSelectable.getAsInt() + 1;
            }

            // Nothing is added when the replaced part already reached the end of the range.
            if (remainingStartInclusive <= endInclusive)
            {
                addSelectionInterval(remainingStartInclusive, endInclusive);
            }
        }
    }

    /**
     * Turns header mouse events into sorting, width optimising, saving of resized layouts and the
     * column context menu.
     */
    protected final class HeaderMouseHandler extends MouseAdapter
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked(MouseEvent evt)
        {
            // If the open editor cannot be stopped, or the click follows a popup trigger, the
            // click is ignored.
            if (!EditorControl.stopEditing() || skipEvent)
            {
                return;
            }

            // Shift-click sizes the column under the mouse; any other click sorts it, but only on
            // an enabled table for which isEmerging is false.
            if (evt.isShiftDown())
            {
                optSize(evt);
            }
            else
            if (!isEmerging() && isEnabled())
            {
                int tableCol = getTableHeader().columnAtPoint(evt.getPoint());
                int targetCol = convertColumnIndexToModel(tableCol);
                boolean special = evt.isControlDown();
                // The first row is selected after sorting only if some row was selected before the
                // click.
                boolean focus = getSelectedRowCount() > 0;

                sort(targetCol, special, focus);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseReleased(MouseEvent evt)
        {
            // Runs once at the end of a drag that resized a dependent column: reapplies the stored
            // widths and, if the layout question setting is on, saves layout and column
            // configuration.
            if (resized)
            {
                layoutDataTable();

                if (XCNFSettings.getInstance().isLayoutQuestion() && viewPanel != null)
                {
                    viewPanel.saveColumnLayout();
                    viewPanel.saveColumnConfig();
                }

                resized = false;
            }

            // Popup triggers are checked on both press and release, because platforms differ on
            // which of the two reports the trigger.
            if (evt.isPopupTrigger())
            {
                // Marks the click that follows this release so mouseClicked ignores it.
                skipEvent = true;

                openContextMenu(evt);
            }
            else
            {
                skipEvent = false;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mousePressed(MouseEvent evt)
        {
            if (evt.isPopupTrigger())
            {
                openContextMenu(evt);
            }
        }
    }

    private final class SortAction extends AbstractAction
    {
        /**
         * Menu entry that sorts the column under the popup, reusing the normal sort path.
         */
        private static final long serialVersionUID = 1L;

        public SortAction()
        {
            super(Labels.sortLabel());
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            sort();
        }
    }

    private final class SpecialSortAction extends AbstractAction
    {
        /**
         * Menu entry for the special sort of the popup column.
         */
        private static final long serialVersionUID = 1L;

        public SpecialSortAction()
        {
            super(Labels.specialSortLabel());
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            specialSort();
        }
    }

    private final class OptimizeColumnAction extends AbstractAction
    {
        /**
         * Menu entry that fits the popup column to its cell contents only.
         */
        private static final long serialVersionUID = 1L;

        public OptimizeColumnAction()
        {
            super(Labels.optimalColumnWidthLabel());
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            optSize();
        }
    }

    private final class OptimizeColumnFullAction extends AbstractAction
    {
        /**
         * Menu entry that fits the popup column to its cells and its header.
         */
        private static final long serialVersionUID = 1L;

        public OptimizeColumnFullAction()
        {
            super(Labels.advancedOptimalColumnWidthLabel());
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            optSizeFull();
        }
    }

    private final class OptionsAction extends AbstractAction
    {
        /**
         * Menu entry that opens the column options dialog; it is added only when a view panel
         * exists, since options() works through that panel.
         */
        private static final long serialVersionUID = 1L;

        public OptionsAction()
        {
            super(Labels.optionsLabel());
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            options();
        }
    }
}
