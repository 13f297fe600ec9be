/*
 * Contract for column renderers that extends Swing's TableCellRenderer. It adds rendering against
 * an IDataModel, plain text and sort text for a value, a parameter string and cloning.
 * Implementations here keep a ViewContext and per-instance components, so makeClone gives a copy
 * that does not share its rendered component.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public interface CellRenderer
  extends TableCellRenderer
{
  ViewContext getViewContext();

  void setViewContext(ViewContext viewContext);

  void setParams(String p_params);

  Component getModelCellRendererComponent(IDataModel p_dataModel,
                                          Object p_value,
                                          int p_rowModelToRaw,
                                          int p_modelColIndex);

  String getText(IDataModel p_dataModel,
                 Object p_value,
                 int p_rowModelToRaw,
                 int p_modelColIndex);

  String getSortText(ViewModel p_viewModel,
                     Object p_value,
                     int p_rowViewToModel,
                     int p_modelColIndex);

  boolean renderNull();

  boolean isNumber();

  /**
   * Implementations copy their configuration through a copy constructor and build fresh components
   * such as labels and check boxes.
   */
  CellRenderer makeClone();
}
