/*
 * Lets the user pick an import profile file (.xip) in a file dialog, restores the profile from it,
 * saves it under the panel's master view name, and then refreshes the panel. The panel's recent
 * profile file seeds the dialog and is updated after each approved choice. The legacy index
 * methods always throw UnsupportedOperationException.
 */
package xcnf.core.view.importer.wizard;

import iowizard.ui.importwizard.Profile;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import xcnf.core.annotation.Internal;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Imports an import profile file into the import profile view.
 */
@Internal
public final class XcnfGenericImportProfileImporter implements Importer {

    private static JFileChooser provideOpenImportProfileDialog(File selectedFile) {
        JFileChooser loadDialog = new JFileChooser();
        loadDialog.setDialogTitle("Importprofil \u00f6ffnen");
        loadDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        loadDialog.setSelectedFile(selectedFile);

        FileFilter xcnfFileFilter = new FileFilter() {
            @Override
            public String getDescription() {
                return String.format("XCNF Import Profile (*%s)", ".xip");
            }

            @Override
            public boolean accept(File file) {
                // Directories stay visible so the user can navigate; files match only by a
                // case-sensitive .xip suffix.
                return file.isDirectory() || file.getName().endsWith(".xip");
            }
        };

        loadDialog.setFileFilter(xcnfFileFilter);

        return loadDialog;
    }

    @Override
    public void doImport(ViewPanel viewPanel, String params) throws IOException {
        // The panel must be the import profile view panel; any other ViewPanel makes this cast
        // throw ClassCastException.
        XcnfGenericImportProfileViewPanel importViewPanel = (XcnfGenericImportProfileViewPanel) viewPanel;

        JFileChooser openDialog = provideOpenImportProfileDialog(importViewPanel.recentProfileFile);
        // Cancelling or closing the dialog returns without touching the recent file or the stored
        // profiles.
        if (openDialog.showOpenDialog(viewPanel.getComponent()) != JFileChooser.APPROVE_OPTION)
            return;

        importViewPanel.recentProfileFile = openDialog.getSelectedFile();
        Profile profile = XcnfGenericImportProfiles.restoreProfileFromFile(importViewPanel.recentProfileFile);

        XcnfGenericImportProfiles.saveProfile(viewPanel.getViewContext(), importViewPanel.masterViewName, profile);
        viewPanel.refresh();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int[][] getImportIndex() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int[] getMatchKey(ViewModel dst) {
        throw new UnsupportedOperationException();
    }

}
