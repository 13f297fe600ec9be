package xcnf.exportPackage;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.dialog.XViewDialog;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

/**
 * Data class for handling parameter based export.
 */
public final class ExportParameter {

    // Der Kontext, der in der DB verwendet wird.
    public final static String EXPORT_CONTEXT = "exp";
    // Anzahl maximal verwendbarer Felder
    static final int NB_CHUNKS = 4;
    // Anzahl maximal verwendbarer Zeichen in einem Feld.
    private static final int MAX_CHARS = 4000;
    // ViewName, für das die Parameter gelten.
    private final String myViewName;
    // Kontext
    private final ViewContext context;
    // Profilname
    private String myProfileName;
    // gesamter XmlString, bei gesplittetem String
    // übernimmt er den gesamten String entspechender
    // Felder koordiniert.
    private String myXmlString;
    // String für Layout.
    private String myLayoutString;
    // Gesamtdaten als ViewModell.
    private ViewModel myViewModel;
    // Das ViewPanel für den Dialog.
    private ViewPanel myViewPanel;
    // Leerer Parameter
    private boolean empty;
    // Parameter vorhanden
    private boolean exist;
    // Layoutnummer.
    private int myProfileNr;

    /**
     * Neuer Parameter. 
     */
    public ExportParameter(final String _viewName, final ViewContext _context) {
        context = _context;
        myViewName = _viewName;
        // Throws NumberFormatException if the context's layout profile is not numeric.
        // setProfileNr can override the number afterwards.
        myProfileNr = Integer.parseInt(ViewContexts.getLayoutProfileFor(_context));
    }

    public void setProfileNr(final int layoutNr) {
        myProfileNr = layoutNr;

    }

    public int getProfileNr() {
        return myProfileNr;
    }

    public String getProfileName() {
        return myProfileName;
    }

    /**
     * Erzeugung des Parameter Modelles.
     * 
     * @param _profileName
     * der Name des Parameters in der DB.
     * @throws IOException
     * @throws UserErrorException
     */
    public ViewModel loadParameter(final String _profileName, final ViewModel _model, final String xmlString,
            final boolean nonExisting) throws IOException, UserErrorException {
        myProfileName = _profileName;
        myViewModel = _model;
        // Given XML is used without touching the DB, so exist keeps its previous value.
        if (xmlString == null) {
            loadFromDB();
        } else {
            // direkt übergebener XML String; der Profilname gibt an, wo er in der DB gespeichert wird.
            myXmlString = xmlString;
        }
        // When nothing is stored and nonExisting is false, this returns null. With nonExisting
        // true, it builds an empty single-row model instead.
        if (myXmlString == null && !nonExisting) {
            return null;
        }
        loadViewModel();
        return myViewModel;
    }

    /**
     * Lesen der XML Informationen
     */
    private void loadFromDB() {
        // The XML is stored in up to four columns. The extractor joins them in order.
        final String query = "select value,value2,value3,value4 from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?";
        final Object[] queryArgs = new Object[] { myProfileNr, myViewName, EXPORT_CONTEXT, myProfileName };
        myXmlString = new JdbcTemplate(context.getDataSource())
                .query(query, queryArgs, new ExportParameterResultSetExtractor());
        // exist decides whether storeToDB updates the row or inserts a new one.
        exist = myXmlString != null;
    }

    /**
     * Extrahieren der xml Daten in das ViewModell.
     * 
     * @throws IOException 
     * @throws UserErrorException 
     */
    private void loadViewModel() throws IOException, UserErrorException {
        // Without XML, the model is one fresh confirmed row and empty is set to true.
        if (myXmlString == null) {
            final XcnfXmlImport imp = new XcnfXmlImport(null);
            empty = true;
            myViewModel = imp.makeModel("XCNF_EXP_PARAMETER", context);
            myViewModel.insertRow();
            myViewModel.confirm();
            return;
        }
        empty = false;
        // getBytes and InputStreamReader both use the platform default charset, so they match each
        // other.
        final InputStream inputStream = new ByteArrayInputStream(myXmlString.getBytes());
        final Reader reader = new InputStreamReader(inputStream);
        final XcnfXmlImport imp = new XcnfXmlImport(reader);
        // All parameters live in row 0. Removing the old row keeps the imported row at index 0.
        if (myViewModel != null && myViewModel.getRowCount() > 0) {
            myViewModel.deleteRow(0);
        }
        myViewModel = imp.importXml(myViewModel, context);
        myViewModel.confirm();
    }

    private void storeViewModel() throws IOException {
        if (myViewModel == null) {
            return;
        }
        final Integer dividerLocation = ViewModels.getValueAt(myViewModel, 0, "DIVIDER_LOCATION", Integer.class);
        final Integer tableWidth = ViewModels.getValueAt(myViewModel, 0, "TABLE_WIDTH", Integer.class);
        final Integer tableHeight = ViewModels.getValueAt(myViewModel, 0, "TABLE_HEIGHT", Integer.class);

        // The window sizes are zeroed so they do not end up in the exported XML. They are restored
        // once the export is done.
        ViewModels.setValueAt(myViewModel, 0, 0, "DIVIDER_LOCATION");
        ViewModels.setValueAt(myViewModel, 0, 0, "TABLE_WIDTH");
        ViewModels.setValueAt(myViewModel, 0, 0, "TABLE_HEIGHT");
        final ExportModelWrapper emw = new ExportModelWrapper(myViewModel);
        try (final Writer exportWriter = new StringWriter()) {
            final XcnfXmlExport exp = new XcnfXmlExport(exportWriter, ProgressTracker.idle(),
                    myViewModel.getViewDesc().getViewName());
            exp.setParameter(true, false, false, false, false);
            exp.setModel(emw);
            exp.export();
            myXmlString = exportWriter.toString();
        }

        // Layoutwerte wiederherstellen.
        ViewModels.setValueAt(myViewModel, dividerLocation, 0, "DIVIDER_LOCATION");
        ViewModels.setValueAt(myViewModel, tableWidth, 0, "TABLE_WIDTH");
        ViewModels.setValueAt(myViewModel, tableHeight, 0, "TABLE_HEIGHT");

        // Verwendung eins StringWriters, verhindert somit Exceptions beim XmlOutWriter Close.
        try (final Writer writer = new StringWriter();
                final XmlOutWriter xmlWriter = new XmlOutWriter(writer);) {
            // emw wraps the same model, so the layout string sees the restored values only because
            // the restore above runs first. rewind selects row 0.
            emw.rewind();
            xmlWriter.putSTag("w");
            xmlWriter.putContents(emw.getValueAt(emw.findColumn("TABLE_WIDTH")));
            xmlWriter.putETag("w");
            xmlWriter.putSTag("h");
            xmlWriter.putContents(emw.getValueAt(emw.findColumn("TABLE_HEIGHT")));
            xmlWriter.putETag("h");
            xmlWriter.putSTag("d");
            xmlWriter.putContents(emw.getValueAt(emw.findColumn("DIVIDER_LOCATION")));
            xmlWriter.putETag("d");
            myLayoutString = writer.toString();
        }
        // newlines und double spaces entfernen
        myLayoutString = myLayoutString.replace('\n', ' ');
        myLayoutString = myLayoutString.replace('\r', ' ');
        myLayoutString = myLayoutString.replace("  ", "");
    }

    /**
     * Dialog für das Parameter Modell öffnen und schließen
     * 
     * @param _owner
     * @param _exportType
     */
    void openDialog(final Window _owner, final ExportDialog.GenericExportType _exportType) {
        if (myViewModel == null) {
            return;
        }
        // A cached panel is reused only while it shows the current model, because loadViewModel
        // may have replaced the model.
        if (myViewPanel != null && myViewPanel.getViewModel() != myViewModel) {
            myViewPanel = null;
        }
        final XViewDialog.PanelModifier panelModifier = panel -> setTab(panel, _exportType);
        final ViewPanel viewPanel = XViewDialogs.openDialog(context, _owner, _owner, "XCNF_EXP_PARAMETER", myViewPanel,
                myViewModel, panelModifier);
        // If the dialog returns no panel, the previously cached one is kept.
        if (viewPanel != null) {
            myViewPanel = viewPanel;
        }
    }

    /**
     * Umsetzen des TabbedPanes auf das Element, das vom Exportformat abhängt  
     */
    private static void setTab(final ViewPanel _viewPanel, final ExportDialog.GenericExportType _exportType) {
        final XTabbedPane xtp = _viewPanel.getXTabbedPane();
        // TXT selects the first tab and CSV, XLSX and GIS_TERM select the second. Other types keep
        // the selection, but the pane is filled in every case.
        switch (_exportType) {
        case TXT:
            xtp.getTabbedPane().setSelectedIndex(0);
            break;
        case CSV:
        case XLSX:
        case GIS_TERM:
            xtp.getTabbedPane().setSelectedIndex(1);
            break;
        default:
            // do nothing
        }
        xtp.fill(IMaskPane.FillReason.LOAD_PANE);
    }

    /**
     * Umschalten des Layoutprofiles.
     * Dabei können die Änderungen nicht mehr gespeichert werden und sind anschließend weg.
     * @param comp 
     * 
     * @return
     * true, falls der Nutzer OK angeklickt hat.
     * false, falls der Nutzer Abbrechen gedrückt hat, oder es keine Änderungen (mehr) gibt.
     * @throws IOException 
     * @throws UserErrorException 
     */
    public boolean switchProfile(Component comp)
            throws IOException, UserErrorException, NumberFormatException, SQLException {
        // Returns true only when the working copy differs from the stored profile and the user
        // confirms saving it under a new name.
        boolean result = false;
        if (myViewModel == null) {
            return result;
        }
        // Datenmodelldaten merken
        final Integer dividerLocation = ViewModels.getValueAt(myViewModel, 0, "DIVIDER_LOCATION", Integer.class);
        final Integer tableWidth = ViewModels.getValueAt(myViewModel, 0, "TABLE_WIDTH", Integer.class);
        final Integer tableHeight = ViewModels.getValueAt(myViewModel, 0, "TABLE_HEIGHT", Integer.class);
        // Löschen des Modelldatensatzes, weil die Daten des Modelles nicht in die DB sollen.
        ViewModels.setValueAt(myViewModel, 0, 0, "DIVIDER_LOCATION");
        ViewModels.setValueAt(myViewModel, 0, 0, "TABLE_WIDTH");
        ViewModels.setValueAt(myViewModel, 0, 0, "TABLE_HEIGHT");
        // myModel und myXmlString synchronisieren.
        storeViewModel();

        // Änderungen an den Parametern merken für die spätere Prüfung
        final String updatedXmlString = myXmlString;
        final String updatedLayoutString = myLayoutString;

        try {
            // Aktualisieren des viewModels mit dem in der DB gespeicherten Profil.
            loadFromDB();
            loadViewModel();
            storeViewModel();

            if (updatedXmlString.equals(myXmlString)) {
                // keine Änderungen gegenüber dem gespeicherten Profil.
            } else {
                // The new name is checked against the context's current layout number, not
                // myProfileNr.
                final String layoutNr = ViewContexts.getLayoutProfileFor(context);
                // wir benötigen einen neuen Profilnamen
                final String profileName = getNewProfileName(context, Integer.valueOf(layoutNr), myViewName,
                        EXPORT_CONTEXT, myProfileName);
                final String msg = "<html>Aktuell ist ein Fremdprofil eingestellt, so dass Sie die Änderungen nicht abspeichern können!<br>Änderungen unter Ihrem eigenen Profil '"
                        + profileName + "' speichern?</html>";
                final int answer = JOptionPane.showConfirmDialog(comp, msg, "Profil speichern",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                result = (answer == JOptionPane.OK_OPTION);
            }

        } finally {
            // Bestehende Änderungen wiederherstellen.
            myLayoutString = updatedLayoutString;
            myXmlString = updatedXmlString;
            loadViewModel();
            ViewModels.setValueAt(myViewModel, dividerLocation, 0, "DIVIDER_LOCATION");
            ViewModels.setValueAt(myViewModel, tableWidth, 0, "TABLE_WIDTH");
            ViewModels.setValueAt(myViewModel, tableHeight, 0, "TABLE_HEIGHT");
        }
        return result;
    }

    /**
     * store die aktuellen Daten in der DB
     * 
     * @param _owner
     * das Profil gehört dem aktuellen Nutzer.
     * @return
     * @throws IOException 
     * @throws UserErrorException 
     */
    public String storeToDB(final boolean _owner, final boolean acceptSwitchProfile) throws SQLException, IOException,
            UserErrorException {
        // zuerst das ViewModell modifizieren;
        if (myViewModel != null) {
            // Refreshes myXmlString from the model first. Without a model, the last loaded XML is
            // stored.
            storeViewModel();
        }

        String cmd;
        if (_owner) {
            // An XML longer than 16000 characters (4 × 4000) makes splitString throw
            // IllegalArgumentException.
            String[] values = splitString(myXmlString);
            cmd = exist
                    ? "update xcnf_parameter set value=?,value2=?,value3=?,value4=? where profile_nr=? and view_name=? and context=? and name=?"
                    : "insert into xcnf_parameter(value,value2,value3,value4,profile_nr,view_name,context,name)values(?,?,?,?,?,?,?,?)";
            SqlExecutor.executeCmd(context, cmd, values[0], values[1], values[2], values[3], myProfileNr, myViewName,
                    EXPORT_CONTEXT, myProfileName);
            exist = true; // weil wir gespeichert haben, ist nun Export data vorhanden
        } else if (acceptSwitchProfile) {
            final String updatedXmlString = myXmlString;
            final String updatedLayoutString = myLayoutString;
            final ViewModel previousModel = myViewModel;
            final Integer dividerLocation = previousModel == null ? null
                    : ViewModels.getValueAt(previousModel, 0, "DIVIDER_LOCATION", Integer.class);
            final Integer tableWidth = previousModel == null ? null
                    : ViewModels.getValueAt(previousModel, 0, "TABLE_WIDTH", Integer.class);
            final Integer tableHeight = previousModel == null ? null
                    : ViewModels.getValueAt(previousModel, 0, "TABLE_HEIGHT", Integer.class);
            loadFromDB();
            loadViewModel();
            storeViewModel();

            // The working layout string is returned whether or not a copy is written.
            myLayoutString = updatedLayoutString;
            if (updatedXmlString.equals(myXmlString)) {
                // keine Änderungen gegenüber dem gespeicherten Profil
            } else {
                // The working XML and model are put back after the comparison load replaced them.
                myXmlString = updatedXmlString;
                loadViewModel();
                final String layoutNr = ViewContexts.getLayoutProfileFor(context);
                final String[] values = splitString(myXmlString);
                cmd = "insert into xcnf_parameter(value,value2,value3,value4,profile_nr,view_name,context,name)values(?,?,?,?,?,?,?,?)";
                // wir benötigen einen neuen Profilnamen
                final String profileName = getNewProfileName(context, Integer.valueOf(layoutNr), myViewName,
                        EXPORT_CONTEXT, myProfileName);
                SqlExecutor.executeCmd(context, cmd, values[0], values[1], values[2], values[3],
                        Integer.valueOf(layoutNr), myViewName, EXPORT_CONTEXT, profileName);
                exist = true; // weil wir gespeichert haben, ist nun Export data vorhanden
                // From now on this object refers to the new copy, so later saves update that row.
                myProfileNr = Integer.parseInt(layoutNr);
                myProfileName = profileName;
            }
            // Layoutwerte wiederherstellen.
            if (previousModel != null) {
                ViewModels.setValueAt(myViewModel, dividerLocation, 0, "DIVIDER_LOCATION");
                ViewModels.setValueAt(myViewModel, tableWidth, 0, "TABLE_WIDTH");
                ViewModels.setValueAt(myViewModel, tableHeight, 0, "TABLE_HEIGHT");
            }
        }
        // If there is no model and nothing was stored before, this may be null.
        return myLayoutString;
    }

    /**
     * generate new Profile name
     */
    private static String getNewProfileName(final ViewContext ctx, final Integer layoutNr, final String viewName,
            final String context, String profileName) throws SQLException {
        String name = null;
        int count = 1;
        final String sql = "select count(*) from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?";
        do {
            // The first attempt is the plain name, then a counter is appended. For example, if "A"
            // and "A1" exist, the result is "A2".
            name = (name == null ? profileName : profileName + count++);
        } while (SqlExecutor.selectSingleValue(ctx, sql, Integer.class, layoutNr, viewName, context, name) != 0);
        return name;
    }

    /**
     * Splitten eines Strings in mehrere Felder
     * 
     * @param _value
     * Wert, das zu speichern ist.
     * @return
     * Elemente des XML Strings.
     */
    static String[] splitString(final String _value) {
        // Null or more than 16000 characters is rejected.
        Preconditions.checkArgument(_value != null && _value.length() <= MAX_CHARS * NB_CHUNKS);
        // delete empty strings (will be just problems with 'null')
        final String splittedValue[] = Iterables.toArray(
                Splitter.fixedLength(MAX_CHARS).omitEmptyStrings().split(_value), String.class);
        if (splittedValue.length == NB_CHUNKS) {
            return splittedValue;
        }
        // Fewer than four chunks are padded with null, so a 1000-character value yields one chunk
        // and three nulls.
        return Arrays.copyOfRange(splittedValue, 0, NB_CHUNKS);

    }

    public final boolean isEmpty() {
        return empty;
    }

    public final boolean isPresent() {
        return exist;
    }

    /**
     * Manueller Join der bis zu vier Wertfelder; ein leeres oder "null" Feld beendet den Wert.
     */
    private static class ExportParameterResultSetExtractor implements ResultSetExtractor<String> {
        ExportParameterResultSetExtractor() {
            super();
        }

        @Override
        public String extractData(final ResultSet _resultSet) throws SQLException, DataAccessException {
            // No matching row means no stored profile.
            if (!_resultSet.next()) {
                return null;
            }
            final StringBuilder joinedValue = new StringBuilder();
            for (int i = 1; i <= NB_CHUNKS; i++) {
                final String value = _resultSet.getString(i);
                // The first null or literal "null" column ends the value, and later columns are
                // ignored even if filled.
                if (value == null || "null".equals(value)) {
                    break;
                }
                joinedValue.append(value);
            }
            // A row whose first column is empty counts as no profile and returns null.
            return Strings.emptyToNull(joinedValue.toString());
        }
    }
}
