package xcnf.exportPackage;

import java.nio.file.Path;

import xcnf.basicPackage.IExportModel;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;

/**
 * Fabrikmethoden für Exporter-Implementierungen.
 */
public final class Exporters {

    /**
     * Only static factory methods, so no instances are created.
     */
    private Exporters() {
        // kein Konstruktor für statische Factory Methoden Klassen.
    }

    /**
     * Neue Instanz des XLSX Exporters.
     * 
     * @param _layoutNr
     * das Layout Profil, auf dessen Grundlage der Xlsx-Export erstellt werden soll.
     * @param _viewName
     * der View Name.
     * @param _profile
     * der Name des zu verwendenden Exportprofils.
     * @param _path
     * der Pfad zur Datei, in die exportiert werden soll.
     * @param _model
     * das konkrete ViewModell, das für den Export verwendet wird.
     */
    public static Exporter buildXlsxExporter(final int _layoutNr, final String _viewName, final String _profile,
            final String _path, final ViewModel _model) {
        // Format code 7 is passed on for the XLSX exporter.
        return buildExporter(_layoutNr, _viewName, _profile, _path, _model, 7);
    }

    /**
     * Generieren des XLSX Exports.
     * 
     * @param _path
     * der Pfad, unter dem gespeichert werden soll.
     * @param _parameterModel
     * das viewModell, das die Parameter enthält.
     * @param _exportModel
     * das export Model (i.a. ein ExportModelWrapper).
     * @return
     * eine neue Instanz des XlsxExport.
     */
    public static XlsxExport buildXlsxExport(final String _path, final ViewModel _parameterModel,
            final IExportModel _exportModel) {
        // Path.of throws InvalidPathException for a path string the file system cannot parse, and
        // NullPointerException for null. Parameters are set before the model.
        final XlsxExport export = new XlsxExport(Path.of(_path), ProgressTracker.idle());
        export.setParameter(_parameterModel);
        export.setModel(_exportModel);
        return export;
    }

    /**
     * Erzeugen eines Exporters.
     * 
     * @param _layoutNr
     * die Nummer des zu verwendenen Layoutprofils.
     * @param _viewName
     * der ViewName.
     * @param _profile
     * das PRofil, das für die Parameter verwendet werden soll.
     * @param _path
     * der Speicherort.
     * @param _model
     * das ViewModell, das für den Export verwendet wird.
     * @param _exportFormat
     * das Format, in dem exportiert werden soll.
     * @return
     * einen Exporter bei gültigen Parametern.
     */
    public static Exporter buildExporter(final int _layoutNr, final String _viewName, final String _profile,
            final String _path, final ViewModel _model, final int _exportFormat) {
        // The format number is passed through unchecked. Path.of fails here for a null or
        // unparseable path, before any setter runs.
        final Exporter exporter = new Exporter(Path.of(_path));
        exporter.setLayoutNr(_layoutNr);
        exporter.setViewName(_viewName);
        exporter.setProfile(_profile);
        exporter.setM(_model);
        exporter.setFormat(_exportFormat);
        return exporter;
    }

    /**
     * Erzeugen eines CSV Exporters.
     * 
     * @param _layoutNr
     * die Nummer des zu verwendenen Layoutprofils.
     * @param _viewName
     * der ViewName.
     * @param _profile
     * das PRofil, das für die Parameter verwendet werden soll.
     * @param _path
     * der Speicherort.
     * @param _model
     * das ViewModell, das für den Export verwendet wird.
     */
    public static Exporter buildCsvExporter(final int _layoutNr, final String _viewName, final String _profile,
            final String _path, final ViewModel _model) {
        // Format code 2 is passed on for the CSV exporter.
        return buildExporter(_layoutNr, _viewName, _profile, _path, _model, 2);
    }

}
