/*
 * View model that copies a new profile name into the COPY detail model of the panel's deep-copy
 * helper when PROFILE_NAME changes on a newly inserted row. Edits to other columns or to stored
 * rows go straight to the base model.
 */
package xcnf.exportPackage;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.DeepCopyDelete;
import xcnf.core.view.panel.ViewPanel;

public final class EeModel extends SimpleViewModel {
    private static final long serialVersionUID = 1L;

	@Deprecated(since = "11.1", forRemoval = true)
	public EeModel() {
		this(null);
	}

	@ConfigurableConstructor
	public EeModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext viewContext) {
		super(viewContext);
	}

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        final boolean isColumnProfileName = ViewModels.isColumnIndexAnyOf(this, columnIndex, "PROFILE_NAME");
        if (isColumnProfileName && isNew(rowIndex)) {
            final Object oldValue = super.getValueAt(rowIndex, columnIndex);
            super.setValueAt(value, rowIndex, columnIndex);
            // The detail is updated only when the value really changed, compared null-safely.
            if (!Objects.equals(oldValue, value)) {
                updateDetail(value);
            }
        } else {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }
    
    /**
     * Does nothing if the panel, its deep-copy helper or the COPY detail model is missing.
     */
    private void updateDetail(final Object value){
        final ViewPanel panel = getViewPanel();
        if (panel == null){
            return;
        }
        
        final DeepCopyDelete dcd = panel.getDcd();
        if (dcd == null){
            return;
        }
        
        final ViewModel detail = dcd.getDstDetailModel("COPY");
        if (detail == null){
            return;
        }
        final int rows = detail.getRowCount();
        for (int row = 0; row < rows; row++){
            final Object profileName = ViewModels.getValueAt(detail, row, "PROFILE_NAME");
            // Stops at the first detail row that already holds the name. Rows before it are
            // renamed, and rows from it onward are left unchanged.
            if (Objects.equals(profileName, value)) {
                return;
            }
            ViewModels.setValueAt(detail, value, row, "PROFILE_NAME");
        }
    }
    
}
