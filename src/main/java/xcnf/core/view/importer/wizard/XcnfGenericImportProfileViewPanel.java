package xcnf.core.view.importer.wizard;

import iowizard.ui.importwizard.Profile;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.core.Global;
import xcnf.core.annotation.Internal;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * The view of the import profiles of one view (the panel parameter names it). Its export writes
 * the selected profile to an import profile file (*.xip); {@link XcnfGenericImportProfileImporter}
 * reads such a file back.
 */
@Internal
public class XcnfGenericImportProfileViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    /** the view the profiles are for */
    String masterViewName;

    /** the profile file last read or written */
    File recentProfileFile;

    @Override
    public void parseParams(final String params) {
        super.parseParams(null);
        masterViewName = params == null ? null : params.trim();
    }

    @Override
    protected void doExport() {
        final Profile profile = XcnfGenericImportProfiles.restoreProfileFromSelectedRowOf(this);
        if (profile == null) {
            return;
        }
        final JFileChooser saveDialog = new JFileChooser();
        saveDialog.setDialogTitle("Importprofil speichern");
        saveDialog.setFileFilter(new FileNameExtensionFilter("XCNF Import Profile (*"
                + XcnfGenericImportProfiles.XIP_FILE_NAME_SUFFIX + ")", "xip"));
        saveDialog.setSelectedFile(recentProfileFile != null ? recentProfileFile
                : new File(profile.getTitle() + XcnfGenericImportProfiles.XIP_FILE_NAME_SUFFIX));
        if (saveDialog.showSaveDialog(getComponent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = saveDialog.getSelectedFile();
        if (!file.getName().endsWith(XcnfGenericImportProfiles.XIP_FILE_NAME_SUFFIX)) {
            file = new File(file.getPath() + XcnfGenericImportProfiles.XIP_FILE_NAME_SUFFIX);
        }
        recentProfileFile = file;
        try {
            XcnfGenericImportProfiles.saveProfileToFile(profile, file);
        } catch (final IOException failure) {
            Global.err(getViewContext(), "Importprofil konnte nicht gespeichert werden", failure);
        }
    }

}
