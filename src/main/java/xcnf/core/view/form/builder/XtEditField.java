/*
 * Edit field that saves the status of its RdPanel before normal editing begins.
 */
package xcnf.core.view.form.builder;

import xcnf.core.view.column.EditField;

public final class XtEditField extends EditField {
   private static final long serialVersionUID = 1L;
   private final RdPanel rdPanel;

   public XtEditField(final RdPanel rdPanel) {
      this.rdPanel = rdPanel;
   }

   @Override
   public void doEdit() {
      if (rdPanel != null) {
        try {
          rdPanel.saveStatus(null);
        } catch (Exception exc) {
          // Checked failures of saveStatus abort the edit as an unchecked exception.
          throw new IllegalStateException(exc);
        }
      }
      super.doEdit();
   }
}
