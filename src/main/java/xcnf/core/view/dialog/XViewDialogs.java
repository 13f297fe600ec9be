package xcnf.core.view.dialog;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.event.TableModelListener;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Fabrikklasse, um {@link XViewDialog}s zu erzeugen oder {@link SimpleViewSatellite}s zu liefern.
 */
public final class XViewDialogs {
    /**
     * Modifizierung der Standard-ViewDesc (so dass die View &uuml;ber normale JComponents dargestellt wird statt &uuml;ber
     * JTable und so dass keine Suchleiste und keine Dialog-Buttons dargestellt werden).<br> Parameter sind der
     * ViewContext und das ViewDesc-Objekt.
     * 
     * @see #makeViewPanel
     */
    private static final ViewDescModifier DEFAULT_VIEW_MODIFIER = (vc, vd) -> {
        // Used only when the caller passes no ViewDescModifier. It replaces these view settings
        // for every panel built that way.
        vd.setSelPanelType(null);
        vd.setCmdPanelType(null);
        vd.setSelectFirst(false);
        // A line view makes XViewDialog focus the OK button. The edit-view openDialog then keeps a
        // backup row.
        vd.setViewTable(false);
        vd.setTabbedPane(true);
        vd.setDetailType(1);
        vd.setStdButtons(false);
        vd.setViewable(true);
        vd.setEditable(true);
    };


    /**
     * Dieser c-tor ist privat, um Instanziierung zu verhindern.
     */
    private XViewDialogs() {
    }

    /**
     * Kopiermethode fuer Zeilen.
     *
     * @param viewModel
     *            {@link ViewModel}
     * @param fromRow
     *            Quellzeile. Wird nicht geaendert.
     * @param toRow
     *            Zielzeile. Wird ueberschrieben.
     */
    static void copyRow(ViewModel viewModel, int fromRow, int toRow) {
        // Copies every column by model index, so both rows must already exist. confirm() runs once
        // after all columns.
        int n = viewModel.getColumnCount();
        for (int col = 0; col < n; ++col) {
            Object value = viewModel.getValueAt(fromRow, col);
            viewModel.setValueAt(value, toRow, col);
        }

        viewModel.confirm();
    }

    /**
     * Creates a satellite without dialog.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @return only the new satellite.
     */
    public static ViewSatellite createSatellite(ViewContext viewContext,
                                                String viewNameAndCondition) {
        ViewModel viewModel = ViewModelGenerator.generator(viewContext)
                .viewName(viewNameAndCondition)
                .noData()
                .generateViewModel();
        // noData leaves the model empty. This row becomes row 0, which the satellite refers to.
        viewModel.insertRow();
        return new SimpleViewSatellite(viewModel, 0, null);
    }


    /**
     * Open dialog.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @return the new satellite, or null if the dialog was cancelled
     */
    public static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component locator,
                                           String viewNameAndCondition) {
        // The cast picks the ViewSatellite overload. A bare null would be ambiguous with the
        // ViewPanel overload.
        return openDialog(viewContext, owner, locator, viewNameAndCondition, (ViewSatellite) null);
    }

    /**
     * Open dialog.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param satellite
     *            Initial satellite
     * @return the new satellite, or null if the dialog was cancelled
     */
    public static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component locator,
                                           String viewNameAndCondition, ViewSatellite satellite) {
        return openDialog(viewContext, owner, locator, viewNameAndCondition, satellite, null,
                null);
    }

    /**
     * Methode zum Öffnen eines XNF-Scroll-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param satellite
     *            Initial satellite
     * @param viewModifier
     *            {@link ViewDescModifier}
     * @param columnModifier
     *            null (nichts wird veraendert).<br> Aenderung bestimmter Eigenschaften der ColumnDescs, die vor dem
     *            Generieren der View bereits (!) aus der ColDesc gelesen werden (wie z.B. das Ausblenden von Spalten).
     * @return the new satellite, or null if the dialog was cancelled
     */
    private static ViewSatellite openDialog(ViewContext viewContext, Window owner,
                                            Component locator, String viewNameAndCondition,
                                            ViewSatellite satellite,
                                            ViewDescModifier viewModifier,
                                            ColumnDescModifier columnModifier) {
        return openDialog(viewContext, owner, locator, viewNameAndCondition, satellite, viewModifier,
                columnModifier, null);
    }

    /**
     * Open dialog.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param initialSatellite
     *            Initial satellite
     * @param viewModifier
     *            {@link ViewDescModifier}
     * @param columnModifier
     *            null (nichts wird veraendert).<br> Aenderung bestimmter Eigenschaften der ColumnDescs, die vor dem
     *            Generieren der View bereits (!) aus der ColDesc gelesen werden (wie z.B. das Ausblenden von Spalten).
     * @param listener
     *            der in der neu entstehenden View am ViewModel registriert wird.
     * @return the new satellite, or null if the dialog was cancelled
     */
    public static ViewSatellite openDialog(ViewContext viewContext, Window owner,
                                           Component locator, String viewNameAndCondition,
                                           ViewSatellite initialSatellite,
                                           ViewDescModifier viewModifier,
                                           ColumnDescModifier columnModifier,
                                           TableModelListener listener) {
        // Always builds a new panel without data, with the default view modifier when viewModifier
        // is null.
        XViewDialog dialog = getDialog(viewContext, owner, locator, viewNameAndCondition, null, null,
                viewModifier, columnModifier, true);
        ViewPanel viewPanel = dialog.getViewPanel();

        JTables.selectFirstRowOf(viewPanel.getJTable());
        // Row 0 always exists here, because makeViewPanel inserts one into an empty model.
        ViewSatellite newSatellite = new SimpleViewSatellite(viewPanel.getViewModel(), 0, null);

        /* Take values from initialSatellite (if not null) as initial values for the view. */
        if (initialSatellite != null) {
            // Columns are matched by position. initialSatellite must have at least as many columns
            // as the new model.
            int n = viewPanel.getViewModel().getColumnCount();
            for (int i = 0; i < n; ++i) {
                Object value = initialSatellite.getValueAt(i);

                // The column's data size is taken from initialSatellite before the value is set.
                // An empty Optional becomes null.
                viewPanel.getViewModel().getColumnDesc(i).setDataSize(
                        initialSatellite.getColumnDesc(i).getDataSize().orElse(null));
                newSatellite.setValueAt(value, i);
            }

            newSatellite.getMasterBaseModel().confirm();
            // The new view is attached to the master model of initialSatellite.
            viewPanel.getViewModel().setMasterModel(initialSatellite.getMasterBaseModel()
                    .getMasterModel(), null);
        }

        if (listener != null) {
            // Only stored here. XViewDialog registers it on the model when shown and removes it
            // when hidden.
            dialog.setListener(listener);
        }

        // Blocks until the dialog is closed. The panel is closed on OK too, so the returned
        // satellite points at the model of a closed panel.
        dialog.setVisible(true);
        dialog.dispose();
        viewPanel.close();
        return dialog.isCancelled() ? null : newSatellite;
    }

    /**
     * Methode zum Öffnen eines XNF-Edit-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            Schon vorhandenes ViewPanel.
     * @return das ViewPanel des Dialogs, oder null bei Abbruch
     */
    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component locator,
                                       String viewNameAndCondition, ViewPanel viewPanel) {
        return openDialog(viewContext, owner, locator, viewNameAndCondition, viewPanel, null);
    }

    /**
     * Methode zum Oeffnen eines XNF-Edit-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            Schon vorhandenes ViewPanel.
     * @param viewModel
     *            bereitgestelltes ViewModel (wird ueber makeViewPanel() an das ViewPanel uebergeben).
     * @return das ViewPanel des Dialogs, oder null bei Abbruch
     */
    static ViewPanel openDialog(ViewContext viewContext, Window owner, Component locator,
                                String viewNameAndCondition, ViewPanel viewPanel,
                                ViewModel viewModel) {
        return openDialog(viewContext, owner, locator, viewNameAndCondition, viewPanel, viewModel,
                null);
    }

    /**
     * Open Dialog.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            Owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            Schon vorhandenes ViewPanel.
     * @param viewModel
     *            Bereitgestelltes ViewModel (wird ueber makeViewPanel() an das ViewPanel uebergeben).
     * @param panelModifier
     *            {@link XViewDialog.PanelModifier}
     * @return das ViewPanel des Dialogs, oder null bei Abbruch
     */
    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component locator,
                                       String viewNameAndCondition, ViewPanel viewPanel,
                                       ViewModel viewModel, XViewDialog.PanelModifier panelModifier) {
        // getDialog always checks only row 0 on OK.
        final XViewDialog dialog = getDialog(viewContext, owner, locator, viewNameAndCondition,
                viewPanel, viewModel, null, null, true);

        ViewPanel result = dialog.getViewPanel();
        ViewModel resultViewModel = result.getViewModel();

        /*
         * bei einer ViewLine eine Sicherungskopie der ersten Zeile als zweite Zeile anlegen.
         */
        if (!resultViewModel.getViewDesc().isViewTable()) {
            resultViewModel.insertRow();
            copyRow(resultViewModel, 0, 1); // zweite Zeile mit den Daten der ersten fuellen
        }

        // Only a freshly built panel gets its first row selected. A passed panel keeps its
        // selection, which getSelectedModelRow reports.
        if (viewPanel == null) {
            JTables.selectFirstRowOf(result.getJTable());
        }

        /* Anpassungen durch den Aufrufer vor dem Anzeigen. */
        if (panelModifier != null) {
            // Runs after the backup is taken. On cancel, row 0 returns to its state before the
            // modifier.
            panelModifier.modifyViewPanel(result);
        }

        dialog.setVisible(true);
        dialog.dispose();

        // On cancel row 0 is restored from the backup. In both cases the backup row is deleted, so
        // the model is back to one row.
        if (!resultViewModel.getViewDesc().isViewTable()) {
            if (dialog.isCancelled()) {
                copyRow(resultViewModel, 1, 0);
                result = null;
            }

            resultViewModel.deleteRow(1);
            JTables.selectFirstRowOf(dialog.getViewPanel().getJTable());
        } else if (dialog.isCancelled()) {
            result = null;
        }

        return result;
    }

    /**
     * Methode zum Oeffnen eines XNF-Edit-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            Schon vorhandenes ViewPanel.
     * @return die selektierte Zeile des Rueckgabe-ViewPanels; -2 bei Abbruch
     */
    public static int getSelectedModelRow(ViewContext viewContext, Window owner, Component locator,
                                          String viewNameAndCondition, ViewPanel viewPanel) {
        ViewPanel result = openDialog(viewContext, owner, locator, viewNameAndCondition, viewPanel, null,
                (XViewDialog.PanelModifier) null);
        // -2 marks cancellation. Otherwise the value is whatever selectedModelRowOf reports for
        // the kept selection.
        return result == null ? -2 : JTables.selectedModelRowOf(result.getJTable());
    }

    /**
     * Methode zum Oeffnen eines XNF-Edit-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            schon vorhandenes ViewPanel.
     * @param viewModel
     *            bereitgestelltes ViewModel (wird ueber makeViewPanel() an das ViewPanel uebergeben).
     * @param viewModifier
     *            {@link ViewDescModifier}
     *            Aenderungen von Eigenschaften der View, zum Beispiel. ViewTable, Spaltenname.
     * @param columnModifier
     *            null (nichts wird veraendert). Aenderung bestimmter Eigenschaften der ColumnDescs, die vor dem
     *            Generieren der View bereits (!) aus der ColDesc gelesen werden (wie z.B. das Ausblenden von Spalten).
     * @param noData
     *            ohne Datenzugriff; es wird nur der View-Rahmen erzeugt.
     * @return das ViewPanel des Dialogs, oder null bei Abbruch
     */
    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component locator,
                                       String viewNameAndCondition, ViewPanel viewPanel,
                                       ViewModel viewModel, ViewDescModifier viewModifier,
                                       ColumnDescModifier columnModifier, boolean noData) {
        // No backup or restore here. On cancel, edits stay in the model and only null is returned.
        XViewDialog dialog = getDialog(viewContext, owner, locator, viewNameAndCondition,
                viewPanel, viewModel, viewModifier, columnModifier, noData);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCancelled() ? null : dialog.getViewPanel();
    }

    /**
     * Creates a new {@link XViewDialog} without showing it.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param owner
     *            owner of the new dialog.
     * @param locator
     *            Referenzkomponente zum Positionieren über {@link Utilities#centerDialogToReference}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            schon vorhandenes ViewPanel.
     * @param viewModel
     *            bereitgestelltes ViewModel (wird ueber makeViewPanel() an das ViewPanel uebergeben).
     * @param viewModifier
     *            {@link ViewDescModifier}.<br> Aenderungen von Eigenschaften der View, zum Beispiel. ViewTable,
     *            Spaltenname.
     * @param columnModifier
     *            null (nichts wird veraendert). Aenderung bestimmter Eigenschaften der ColumnDescs, die vor dem
     *            Generieren der View bereits aus der ColDesc gelesen werden (wie z.B. das Ausblenden von Spalten).
     * @param noData
     *            ohne Datenzugriff; es wird nur der View-Rahmen erzeugt.
     * @return new XViewDialog
     */
    public static XViewDialog getDialog(ViewContext viewContext, Window owner,
                                        Component locator, String viewNameAndCondition,
                                        ViewPanel viewPanel, ViewModel viewModel,
                                        ViewDescModifier viewModifier,
                                        ColumnDescModifier columnModifier, boolean noData) {
        // A passed panel is used as it is. viewModel, both modifiers and noData are then ignored.
        ViewPanel newViewPanelPanel = (viewPanel != null) ? viewPanel
                : makeViewPanel(viewContext, viewNameAndCondition, viewModel, viewModifier,
                columnModifier, noData);
        // Uses the two-argument constructor, so only row 0 is checked on OK.
        XViewDialog dialog = new XViewDialog(owner, newViewPanelPanel);

        // Without a locator the dialog keeps its default position.
        if (locator != null) {
            Utilities.centerDialogToReference(dialog, locator);
        }

        return dialog;
    }

    /**
     * Aus den uebergebenen Informationen wird ein 'Standard-ViewPanel' ohne Daten gebildet.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @return {@link ViewPanel}.
     */
    public static ViewPanel makeViewPanel(ViewContext viewContext, String viewNameAndCondition) {
        // Builds without data access and uses the default view modifier.
        return makeViewPanel(viewContext, viewNameAndCondition, null, null, null, true);
    }

    /**
     * Methode zum Erzeugen eines 'default'-ViewPanel.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewModel
     *            bereitgestelltes {@link ViewModel} (wird an das ViewPanel uebergeben).
     * @param viewModifier
     *            {@link xcnf.core.view.ViewDescModifier}
     * @param columnModifier
     *            {@link ColumnDescModifier}
     * @param noData
     *            ohne Datenzugriff; es wird nur der View-Rahmen erzeugt.
     * @return {@link ViewPanel}
     */
    public static ViewPanel makeViewPanel(ViewContext viewContext, String viewNameAndCondition,
                                          ViewModel viewModel, ViewDescModifier viewModifier,
                                          ColumnDescModifier columnModifier, boolean noData) {
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(viewContext);
        generator.viewName(viewNameAndCondition)
                .noData(noData)
                .viewModifier((viewModifier != null) ? viewModifier : DEFAULT_VIEW_MODIFIER)
                .columnModifier(columnModifier);

        if (viewModel != null) {
            generator.setViewModel(viewModel);
        }

        ViewPanel viewPanel = generator.generateViewPanel();
        // init() runs before the mask pane is filled.
        viewPanel.init();
        viewPanel.fillMaskPane(IMaskPane.FillReason.LOAD_PANE);

        ViewModel panelViewModel = viewPanel.getViewModel();

        // Guarantees row 0 exists. Satellites, backup copies and the FIRST_ROW check all address
        // it.
        if (panelViewModel.getRowCount() == 0) {
            panelViewModel.insertRow();
        }

        JTables.selectFirstRowOf(viewPanel.getJTable());
        ((JPanel) viewPanel).repaint();
        return viewPanel;
    }

    /**
     * Initialisiert das ViewPanel eines Options-Dialogs.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            schon vorhandenes ViewPanel.
     * @param profileNr
     *            Profilnummer
     * @param context
     *            contextName
     * @return {@link ViewPanel}
     */
    public static ViewPanel initOptions(ViewContext viewContext, String viewNameAndCondition,
                                        ViewPanel viewPanel, String profileNr, String context) {
        return initOptions(viewContext, viewNameAndCondition, viewPanel, profileNr, context, null, null);
    }

    /**
     * Initialisiert das ViewPanel eines Options-Dialogs.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            schon vorhandenes ViewPanel.
     * @param profileNr
     *            Profilnummer
     * @param context
     *            contextName
     * @param viewModifier
     *            {@link xcnf.core.view.ViewDescModifier}
     * @param columnModifier
     *            {@link ColumnDescModifier}
     * @return {@link ViewPanel}
     */
    public static ViewPanel initOptions(ViewContext viewContext, String viewNameAndCondition,
                                        ViewPanel viewPanel, String profileNr, String context,
                                        ViewDescModifier viewModifier,
                                        ColumnDescModifier columnModifier) {
        if (viewPanel != null) {
            // A passed panel is returned without loading any options.
            return viewPanel; // vorhandenes Panel unveraendert zurueckgeben
        }

        /* Neues Dialogpanel erzeugen. */
        ViewPanel newViewPanel = makeViewPanel(viewContext, viewNameAndCondition, null, viewModifier,
                columnModifier, false);
        ViewModel optionsViewModel = newViewPanel.getViewModel();

        /*
         * wir lesen die initiale Zeile aus der DB und fuellen das Dialogpanel mit den Werten.
         */
        if (optionsViewModel.getRowCount() == 1) {
            loadOptions(optionsViewModel, profileNr, context);
            optionsViewModel.insertRow();
        }

        return newViewPanel;
    }

    /**
     * Standardmethode zum Oeffnen der Options-Dialog-Views.
     *
     * @param viewContext
     *            {@link ViewContext}
     * @param locator
     *            Referenzkomponente zum Lokalisieren ...
     * @param viewNameAndCondition
     *            <br>a) viewName (optional, spaeter mit makeDesc zu initialisieren)
     *            <br>b) viewName 'where' keyFieldName '=' keyValue
     *            <br>c) viewName 'where' fromKeyFieldName '=' keyValue
     *            <br>d) roweditor[ (className) ]
     *            <br>d) xcnf.help.jar! /rowHelp.html
     * @param viewPanel
     *            schon vorhandenes ViewPanel.
     * @param profileNr
     *            Profilnummer
     * @param context
     *            contextName
     * @param saveEnabled
     *            der Wert true aktiviert das Speichern der Optionen.
     * @return viewPanel geaenderter View, oder null bei Abbruch
     */
    public static ViewPanel openOptions(ViewContext viewContext, Component locator,
                                        String viewNameAndCondition, ViewPanel viewPanel,
                                        String profileNr, String context, boolean saveEnabled) {
        /* XNF-Dialog kreieren. */
        final XViewDialog dialog = getDialog(viewContext, Global.getMainFrame(), locator,
                viewNameAndCondition, viewPanel, null, null, null, false);
        final ViewPanel result = dialog.getViewPanel();
        ViewModel optionsViewModel = result.getViewModel();

        /* align data with db. */
        if (optionsViewModel.getRowCount() == 1) {
            loadOptions(optionsViewModel, profileNr, context);
            optionsViewModel.insertRow();
        }

        /* keep a backup of the current options in the second row. */
        copyRow(optionsViewModel, 0, 1);
        optionsViewModel.confirm();

        /*
         * anzeigen und abwarten.
         */
        dialog.setVisible(true);
        dialog.dispose();

        /*
         * nach dem Abbruch die letzte Aenderung am View rueckgaengig machen.
         */
        if (dialog.isCancelled()) {
            // Restores row 0 from the backup. Unlike openDialog, the backup row stays, so a reused
            // panel keeps two rows and is not reloaded next time.
            copyRow(optionsViewModel, 1, 0);
            return null;
        }

        // Uses update only. The parameter row is created by loadOptions when none exists.
        if (optionsViewModel.isModified() && saveEnabled) {
            saveOptions(optionsViewModel, profileNr, context);
        }

        return result;
    }


    /**
     * Holt die aktuellen Optionen des Anwenders f&uuml;r diese View aus der Tabelle 'xcnf_parameter'.
     * Sind keine vorhanden, werden die aktuellen Werte der ersten Zeile dort eingetragen.
     * <pre>xcnf_parameter: (profile_nr, view_name, context, "name", "value")</pre>
     *
     * @param viewModel
     *            aktuelles Optionen-ViewModel
     * @param profileNr
     *            Nummer der Eintragsgruppe
     * @param context
     *            Eintragsgruppe selbst
     */
    public static void loadOptions(ViewModel viewModel, String profileNr, String context) {
        // Stored options overwrite row 0. If none are stored, the current row 0 values are written
        // as the stored defaults, so later saveOptions updates have a row to change.
        String viewName = viewModel.getViewDesc().getViewName();
        ViewContext viewContext = viewModel.getViewContext();

        try {
            Optional<String> options = SqlExecutor.selectOptionalValue(viewContext,
                    "select value from xcnf_parameter where profile_nr=? and view_name=? and context=? and name='options'",
                    String.class,
                    profileNr, viewName, context);

            if (options.isPresent()) {
                loadOptionsString(viewModel, 0, options.get());
                return;
            }
        } catch (SQLException exc) {
            // A failed read is reported and then still falls through to the insert.
            Global.err(viewModel.getViewContext(), "can't load options", exc);
        }

        String options = makeOptionsString(viewModel, 0);

        try {
            SqlExecutor.executeCmdInTransaction(viewContext,
                    "insert into xcnf_parameter(profile_nr,view_name,context,name,value)values(?,?,?,'options',?)",
                    profileNr, viewName, context, options);
        } catch (SQLException exc) {
            Global.err(viewModel.getViewContext(), "can't insert options", exc);
        }
    }

    /**
     * Aktualisiert die Einstellungen des Anwenders aus dem Optionen-Panel.
     *
     * @param viewModel
     *            aktuelles Optionen-ViewModel
     * @param profileNr
     *            Nummer der Eintragsgruppe
     * @param context
     *            Eintragsgruppe selbst
     */
    public static void saveOptions(ViewModel viewModel, String profileNr, String context) {
        // Only row 0 is saved. A backup row is never written.
        String options = makeOptionsString(viewModel, 0);

        try {
            SqlExecutor.executeCmdInTransaction(viewModel.getViewContext(),
                    "update xcnf_parameter set value=?" +
                            " where profile_nr=? and view_name=? and context=? and name='options'",
                    options, profileNr, viewModel.getViewDesc().getViewName(), context);
        } catch (SQLException exc) {
            Global.err(viewModel.getViewContext(), "can't save options", exc);
        }
    }

    /**
     * Bildet einen (unformatierten) XmlString einer Zeile eines View-Models anhand der Column-Daten.
     *
     * @param viewModel
     *            Aktuelles ViewModel.
     * @param viewRow
     *            Aktuelle Zeile vom ViewModel.
     * @return den erzeugten String.
     */
    private static String makeOptionsString(ViewModel viewModel, int viewRow) {
        // Each column is written as a start tag named after columnName, directly followed by its
        // xmlValue text, with no closing tag. For columns a and b this gives "<a>" + text of a +
        // "<b>" + text of b. Column names must match findColumn when the string is read back.
        StringBuilder buf = new StringBuilder();
        int n = viewModel.getColumnCount();

        for (int viewCol = 0; viewCol < n; ++viewCol) {
            Object value = viewModel.getValueAt(viewRow, viewCol);
            AbstractColumnDesc colDesc = viewModel.getColumnDesc(viewCol);
            buf.append('<').append(colDesc.columnName).append('>');
            buf.append(colDesc.xmlValue(viewModel, viewRow, value, false));
        }

        return buf.toString();
    }

    /**
     * Diese Methode liest die Daten aus optionString und schreibt sie in die angegebene Zeile des ViewModels.
     *
     * @param viewModel
     *            Aktuelles Optionen-ViewModel
     * @param viewRow
     *            Nummer der Zeile, die die Optionen fuellen soll.
     * @param optionString
     *            encodierte Optionen.
     */
    static void loadOptionsString(ViewModel viewModel, int viewRow, String optionString) {
        // Tags without a matching column are skipped without reading their contents. Columns
        // without a tag keep their current value.
        XmlIn xmlIn = new XmlIn(optionString);

        for (String tokenName = xmlIn.nextStartTag();
             tokenName != null;
             tokenName = xmlIn.nextStartTag()) {
            int viewCol = viewModel.findColumn(tokenName);

            if (viewCol != -1) {
                String tokenValue = xmlIn.readContents();
                AbstractColumnDesc columnDesc = viewModel.getColumnDesc(viewCol);
                // xmlObject turns the text back into the column's value, the counterpart of
                // xmlValue in makeOptionsString.
                viewModel.setValueAt(columnDesc.xmlObject(tokenValue), viewRow, viewCol);
            }
        }
    }
}
