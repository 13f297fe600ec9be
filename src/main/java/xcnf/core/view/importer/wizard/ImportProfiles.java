package xcnf.core.view.importer.wizard;

import iowizard.ui.importwizard.Profile;
import iowizard.ui.importwizard.SimpleProfile;

import java.util.Properties;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * The import profiles the import wizard starts with.
 */
final class ImportProfiles {

    private ImportProfiles() {
    }

    /** A new, empty profile. */
    static Profile newDefaultImportProfile() {
        final Profile profile = new SimpleProfile();
        profile.setProperties(new Properties());
        return profile;
    }

    /**
     * The import profile stored under the name for the view and layout profile (view
     * XCNF_GENERIC_IMPORT_PROFILE).
     *
     * @throws IllegalArgumentException if there is no such profile
     */
    static Profile readImportProfile(final ViewContext ctx, final String viewName, final String profileName,
            final String layoutProfileId) {
        final ViewModel viewModel = XcnfGenericImportProfiles.makeXcnfGenericImportProfileViewModelFor(ctx, viewName,
                profileName, layoutProfileId);
        if (viewModel.getRowCount() == 0) {
            throw new IllegalArgumentException("Importprofil nicht gefunden: " + profileName);
        }
        return XcnfGenericImportProfiles.restoreProfileFrom(viewModel, 0);
    }

}
