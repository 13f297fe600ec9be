/*
 * Extends a Swing table model so its rows can be iterated as row models. It adds column lookup by
 * name, rendered (masked) values, linked models, row lookup by value, colors, alignment, key lists
 * and column descriptions. ViewRowModel forwards to it with a fixed row index for each row access.
 */
package xcnf.report.helper;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;

public interface IViewTableModel extends TableModel, Iterable<IViewRowModel> {
    ViewContext getViewContext();

    int getColumnIndex(String name);

    List<String> getColumnNames();


    IViewTableModel getLinkedModel(String name);

    /**
     * Unlike getLinkedModel, this can throw IOException because it loads data.
     */
    IViewTableModel getFilledLinkedModel(String name) throws IOException;

    String getRenderedValueAt(int row, int column);


    String getRenderedValueAt(int row, String column);


    Object getValueAt(int i, String name);

    int getRowIndex(Number value, int columnIndex);

    int getRowIndex(String value, int columnIndex);

    int getRowIndex(Number value, String column);

    int getRowIndex(String value, String column);

    String getColumnLabel(int index);

    String getColumnMaskLabel(int index);

    String getModelName();

    /**
     * ViewRowModel.getLinkedModel calls this on a linked model with the parent row's index.
     */
    void load(int index) throws IOException;

    void load(int[] indexes) throws IOException;

    int getSelectedRowCount();

    IViewKeyList getKeylistModel(int index);

    IViewKeyList getKeylistModel(String name);

    Optional<Color> getForegroundColor(int row, int column);

    Color getTableColor(int row, int column);

    int getSwingAlign(int column);

    int getSwingAlign(String name);

    IViewRowModel getRow(int row);

    LinkDesc[] getLinkDescs();

    String getViewName();

    AbstractColumnDesc getColumnDesc(int column);

    AbstractColumnDesc getColumnDesc(String column);

    /**
     * Backs ViewRowModel.getKeyValues for the given row.
     */
    Object[] getKeyValues(int rowIndex);
}
