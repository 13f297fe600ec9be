package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Importer strategy which inserts exported data into a given {@link ViewModel}, regardless of any keys.
 */
public final class ViewModelImporter extends AbstractRowImporter {
    /**
     * A logger of its own, because the parent's logger is private.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * @see #newViewModelImporter(ViewModel)
     */
    protected ViewModelImporter(final ViewContext ctx) {
        super(ctx);
    }

    /**
     *
     * @param modelToFill
     *            the {@link #modelToFill view} into which the data should be inserted, this view has to be of the same
     *            structure as the view which should be imported
     * @return a new instance of the importer for one specific view
     */
    public static ViewModelImporter newViewModelImporter(final ViewModel modelToFill) {
        // The model is set directly. startNewView never generates a new one, so every imported
        // view goes into this model.
        final ViewModelImporter importer = new ViewModelImporter(modelToFill.getViewContext());
        importer.setModelToFill(modelToFill);
        return importer;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws ViewDataImport.ImportException {
        // The view name is ignored. Only the column indices are rebuilt against the given model.
        initalizeColumnIndexMap(viewMetadata);
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) {
        // Always inserts a new row, without any key lookup. No save is called here.
        final int rowIndex = this.modelToFill.insertRow();

        for (final DataColumnType column : element.getValue().getColumn()) {
            final int columnIndex = getColumnIndex(column.getName());
            if (columnIndex >= 0) {
                this.modelToFill.setValueAt(
                        this.modelToFill.getColumnDesc(columnIndex).readViewDataImportValue(column.getValue()),
                        rowIndex, columnIndex);
            } else {
                // Unlike buildDataMap, this warns without checking the log level.
                this.logger.warn("Missing column in Import-View ({}): {}", this.modelToFill.getViewDesc().getViewName(),
                        column.getName());
            }
        }

    }

    private void setModelToFill(final ViewModel modelToFill) {
        this.modelToFill = modelToFill;
    }
}
