/*
 * Lets the user pick an export profile for one view from the parameter table and returns it as a
 * name and number pair. A query modifier narrows the parameter view before the dialog builds it,
 * the row matching the caller's current profile is preselected, and after the dialog is shown and
 * disposed the selected row of the same panel is read back. Cancelling or leaving nothing selected
 * yields null.
 */
package xcnf.exportPackage.dialog;

import java.awt.Window;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.dialog.XViewDialog;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class ExportProfileDialog {

    /**
     * Result pair of the chosen profile's name and number, fixed at construction.
     */
    public static final class ProfileSelection {
        private final String profileName;
        private final int profileNr;

        public ProfileSelection(String profileName, int profileNr) {
            this.profileName = profileName;
            this.profileNr = profileNr;
        }

        public final String getProfileName() {
            return profileName;
        }

        public final int getProfileNr() {
            return profileNr;
        }
    }

    private ExportProfileDialog() {
    }

    /**
     * Allows to select a profile to use for export.
     *
     * @param ctx context the dialog runs in
     * @param owner owner window of the dialog
     * @param exportedViewName name of the exported view
     * @param myProfileName name of profile
     * @param myProfileNr profile number
     * @return the new profile selection; <code>null</code> if the dialog was cancelled or nothing was selected
     */
    public static ProfileSelection selectProfile(ViewContext ctx, Window owner,
            String exportedViewName, String myProfileName, int myProfileNr) {

        // Configure restriction on table XCNF_PARAMETER
        ViewDescModifier modifier = (viewContext, viewDesc) -> {
            // Appends with "and" when the query already has a where clause, otherwise opens one.
            String whereTerm = (viewDesc.isContainsWhere()) ? " and " : " where ";
            // The "exportProfile" variable falls back to "0" when unset; parsing to int and back
            // trims it, so " 12 " becomes "12", and non-numeric text throws NumberFormatException
            // before reaching the SQL.
            String exportProfile = String.valueOf(Integer.parseInt(StringUtils.defaultString(
                    ctx.getInstance(VariableManager.class).getValue("exportProfile"), "0").trim()));
            String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
            // escape quotes of the view name used in the SQL literal
            String viewName = StringUtils.replace(exportedViewName, "'", "''");
            // The restriction to the layout and export profile numbers applies only on system
            // types other than GEQUA.
            String profile = (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA)
                    ? " and p.profile_nr in (" + layoutProfile + "," + exportProfile + ") "
                    : "";
            // An existing where clause uses the "p." alias; otherwise unqualified columns are used
            // and the description is marked as containing a where, so later appends use "and".
            if (viewDesc.isContainsWhere()) {
                viewDesc.setQuery(viewDesc.getQuery() + whereTerm +
                                "p.view_name='" + viewName + "' and p.context='exp'" + profile);
            } else {
                viewDesc.setQuery(viewDesc.getQuery() + whereTerm +
                                "profile_nr in (" + layoutProfile + "," + exportProfile + ") and " +
                                "view_name = '" + viewName + "' and context = 'exp'");
                viewDesc.setContainsWhere(true);
            }
        };

        XViewDialog xViewDialog = XViewDialogs.getDialog(ctx, owner, owner, "XCNF_PARAMETER", null, null, modifier, null, false);

        xViewDialog.removeCancel();
        ViewPanel viewPanel = xViewDialog.getViewPanel();
        // select current profile
        ViewModel model = viewPanel.getViewModel();
        // prepare search
        LinearSearch linearSearch = new LinearSearch(model);
        // A row matches only when both the name and the profile number match the current profile.
        linearSearch.addValue(myProfileName, model.findColumn("NAME"));
        linearSearch.addValue(myProfileNr, model.findColumn("PROFILE_NR"));
        int row = linearSearch.findRow();
        // select
        JTables.selectModelRowOf(viewPanel.getJTable(), row);
        xViewDialog.setVisible(true);
        xViewDialog.dispose();
        if (!xViewDialog.isCancelled()) {
            JTable table = viewPanel.getJTable();
            // A confirmed dialog with no selected row is treated like cancelling.
            if (table.getSelectionModel().isSelectionEmpty()) {
                return null;
            }
            row = JTables.selectedModelRowOf(table);
            ViewModel viewModel = viewPanel.getViewModel();
            String name = ViewModels.getValueAt(viewModel, row, "NAME", String.class);
            // A null PROFILE_NR would fail when unboxed into the int constructor argument.
            Integer profileNr = ViewModels.getValueAt(viewModel, row, "PROFILE_NR", Integer.class);
            return new ProfileSelection(name, profileNr);
        }
        return null;
    }

}
