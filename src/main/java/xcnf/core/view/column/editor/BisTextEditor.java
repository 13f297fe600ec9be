/*
 * Text editor for the bis part of a DateValue: it shows and writes back only that field, each
 * getEditor call returns a fresh initialized instance, and validation calls checkDateValue with
 * false.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.DateValue;

public final class BisTextEditor extends AbstractDateValueTextEditor {

  private static final long serialVersionUID = 1L;


  @Override
  public BisTextEditor getEditor(ViewContext viewContext, String initParams) {
    return Editors.initalizeEditor(viewContext, new BisTextEditor(), initParams);
  }


  @Override
  protected String convertToTextToEdit(final DateValue pdfValue) {
    return pdfValue.getBis();
  }


  @Override
  protected void updateDateValue(DateValue dateValue, String newValue) {
    dateValue.setBis(newValue);
  }


  @Override
  protected String checkValue() {
    return checkDateValue(false);
  }

}
