/*
 * Loads a view's stored export definition in one call to readXmlFormat, which the getters depend
 * on; until then both return null. It loads the named export profile as a parameter model. It then
 * builds an empty XCNF_EXPORT_MAP model and a model of the view itself. Finally, it fills the map
 * from the profile's CSV_COLUMN_MAP XML, read from row 0.
 */
package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.io.IOException;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * For a given View read the export definition from the DB.
 */
public final class ExportFormatReader {

    private ViewModel expParameter;
    private ViewModel exportMap;

    public void readXmlFormat(String viewName, int layoutProfileNr, String exportProfileName, ViewContext ctx)
            throws IOException, UserErrorException {
        final ExportParameter expPar = new ExportParameter(viewName, ctx);
        // Overrides the profile number the constructor took from the context, so the database
        // lookup uses the caller's layoutProfileNr.
        expPar.setProfileNr(layoutProfileNr);
        // With no XML passed and nonExisting false, this is null when no stored row matches the
        // profile.
        expParameter = expPar.loadParameter(exportProfileName, null, null, false);
        // Create exportMap.
        exportMap = ViewModelGenerators.generateViewModel(ctx, "XCNF_EXPORT_MAP", true);
        final ViewModel master = ViewModelGenerators.generateViewModel(ctx, viewName, true);
        final String xml = ViewModels.getValueAt(expParameter, 0, "CSV_COLUMN_MAP", String.class);
        // A missing column map becomes an empty string.
        ColumnMapEditor.setXmlValue(exportMap, master, Strings.nullToEmpty(xml));
    }

    public ExportFormatReader() {
        super();
    }

    public ViewModel getExpParameter() {
        return expParameter;
    }

    public ViewModel getExportMap() {
        return exportMap;
    }
}
