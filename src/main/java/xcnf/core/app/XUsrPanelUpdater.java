package xcnf.core.app;

import java.sql.SQLException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.Configuration;
import xcnf.core.ProfileType;
import xcnf.core.Profiles;
import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Gives every newly inserted user its own layout profile before storing. After a store that
 * deleted rows, it tidies layout profiles.
 */
@Internal
public class XUsrPanelUpdater extends UpdaterAdapter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void updateBeforeStore(ViewModel viewModel) throws UpdaterException {
        int rowCount = viewModel.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            if (viewModel.isNew(row)) {
                try {
                    // Must run before PROFILE_NR is read below. It replaces the source number with
                    // the new one, so the name goes onto the new profile.
                    insertOrCopyLayoutProfile(viewModel, row);
                    Integer profileNo = ViewModels.getValueAt(viewModel, row, "PROFILE_NR", Integer.class);
                    String usrName = ViewModels.getValueAt(viewModel, row, "USR_NAME", String.class);
                    Profiles.updateProfileName(viewModel.getViewContext(), profileNo, usrName);
                } catch (Exception exc) {
                    // The first failing row stops the loop; later new rows are not processed.
                    throw new UpdaterException(exc, true);
                }
            }
        }
    }

    private void insertOrCopyLayoutProfile(ViewModel viewModel, int row) throws Exception {
        // An empty PROFILE_NR on the new row makes the default layout profile the copy source.
        Number srcProfileNo = Objects.requireNonNullElse(ViewModels.getValueAt(viewModel, row, "PROFILE_NR", Number.class), Configuration.DEFAULT_LAYOUT_PROFILE_NR);
        Integer dstProfileNo = getNewProfileNr(viewModel.getViewContext());
        insertProfile(viewModel.getViewContext(), srcProfileNo, dstProfileNo);
        ViewModels.setValueAt(viewModel, dstProfileNo, row, "PROFILE_NR");
    }

    /**
     * Ermittelt die nächste freie Layout-Profilnummer.
     *
     * @param ctx  View context
     */
    private static Integer getNewProfileNr(ViewContext ctx) throws SQLException {
        // Takes the lowest layout profile number whose successor is not used by any layout profile row
        // and returns that successor. For layout numbers 1, 2, 3 and 7 it returns 4. With no
        // layout rows, min yields SQL NULL.
        String queryMinUnusedProfileNr = "select min(profile_nr)+1 from xcnf_profile p where p.type=? " + "and not exists (select 1 from xcnf_profile where type=? and profile_nr=(p.profile_nr + 1))";
        return SqlExecutor.selectSingleValue(ctx.getDataSource(), queryMinUnusedProfileNr, Integer.class, ProfileType.LAYOUT.getType(), ProfileType.LAYOUT.getType());
    }

    /**
     * Fügt ein Profil in den View XCNF_PROFILE ein.
     *
     * @param ctx
     *            The view context to retrieve the data source
     * @param srcProfileNo
     *            Profile number whose layouts are copied
     * @param dstProfileNo
     *            New profile number
     */
    private void insertProfile(ViewContext ctx, Number srcProfileNo, Integer dstProfileNo) throws Exception {
        logger.debug("Insert profile: srcProfileNr={}, dstProfileNr={}", srcProfileNo, dstProfileNo);
        // View model for view profile (See table XCNF_PROFILE)
        ViewModel profileViewModel = ViewModelGenerator.generator(ctx).viewName("XCNF_PROFILE").noData().generateViewModel();
        // The model was generated with noData, so it only serves to insert this one row.
        int profileModelRow = profileViewModel.insertRow();
        fillProfile(profileViewModel, profileModelRow, dstProfileNo);
        // Insert into table XCNF_PROFILE
        profileViewModel.save(false);

        // View model for layout profiles (See table XCNF_VIEW_LAYOUT)
        if (srcProfileNo.longValue() != Configuration.DEFAULT_LAYOUT_PROFILE_NR.longValue()) {
            ViewModel layoutProfileViewModel = ViewModelGenerator.generator(ctx).viewName("XCNF_VIEW_LAYOUT").andWhere("PROFILE_NR = " + srcProfileNo).generateViewModel();
            int colCount = layoutProfileViewModel.getColumnCount();
            // Counted before the loop so rows appended by the copy are not copied again.
            int rowCount = layoutProfileViewModel.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                int newRow = layoutProfileViewModel.insertRow();
                for (int col = 0; col < colCount; col++) {
                    layoutProfileViewModel.setValueAt(layoutProfileViewModel.getValueAt(row, col), newRow, col);
                }
                // Every column is copied first, then PROFILE_NR is pointed at the new profile.
                ViewModels.setValueAt(layoutProfileViewModel, dstProfileNo, newRow, "PROFILE_NR");
            }
            // Insert into table XCNF_VIEW_LAYOUT
            layoutProfileViewModel.save(false);
        }
    }

    /**
     * Fill in values in a new row for view profile.
     */
    private static void fillProfile(ViewModel profileViewModel, int row, Integer profileNr) {
        ViewModels.setValueAt(profileViewModel, profileNr, row, "PROFILE_NR");
        ViewModels.setValueAt(profileViewModel, ProfileType.LAYOUT.getType(), row, "TYPE");
    }

    @Override
    public void updateAfterStore(ViewModel viewModel) throws UpdaterException {
        // Cleanup runs at most once per store, as soon as any row below getInsertBase() is flagged
        // as deleted.
        boolean[] rowsToDelete = ((IViewModelDbi) viewModel).getDeleted();
        int modelRowCount = ((IViewModelDbi) viewModel).getInsertBase();
        for (int modelRow = 0; modelRow < modelRowCount; modelRow++) {
            if (rowsToDelete[modelRow]) {
                try {
                    Profiles.cleanupLayoutProfile(viewModel.getViewContext());
                    return;
                } catch (SQLException exc) {
                    throw new UpdaterException(exc, true);
                }
            }
        }
    }

}
