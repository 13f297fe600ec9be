/*
 * Declares an importer: load the file at a path into a view panel, and report an import index and
 * match-key positions for a view model.
 */
package xcnf.core.view.importer;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * <p>
 * The definition of an importer.
 * </p>
 */
public interface Importer {

    public void doImport(final ViewPanel panel, final String file_path) throws IOException ;

    public int[][] getImportIndex();

    public int[] getMatchKey(final ViewModel viewModel);

}
