package xcnf.exportPackage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.SimpleViewModel;

/**
 * Das ViewModel für den zu exportierenden View.
 * 
 * Es erweitert das SimpleViewModel um Farben und Ausrichtungen pro Zelle bzw. Spalte und ist nicht editierbar.
 */
public class GisViewModel extends SimpleViewModel {

    /**
     * Serialisierungsversion.
     */
    private static final long serialVersionUID = 1L;

    /**
     * true, falls die Spaltenlabels als Spaltennamen geliefert werden.
     */
    private final boolean gis;

    /**
     * Verwaltungsstruktur für besonderes Verhalten abweichend von einfachen ViewModels.
     */
    private final Map<String, Object> map;

    /**
     * ViewModel ohne Gis-Daten.
     */
    public GisViewModel() {
        // No context, and column names stay names rather than labels.
        this(null, false);
    }

    public GisViewModel(final ViewContext ctx, final boolean gis) {
        super(ctx);
        map = new HashMap<>();
        this.gis = gis;
    }

    @Override
    public int findColumn(final String _columnName) {
        return ColumnDescs.findColumnByName(getAllColumnDescs(), _columnName);
    }

    @Override
    public String getColumnName(final int col) {
        // In gis mode, the column label is reported as the column name.
        return gis ? myColumnDesc[col].columnLabel : super.getColumnName(col);
    }

    /**
     * Setzt die Hintergrundfarbe für eine spezielle Zelle.
     */
    void setTableColor(final Color color, final int row, final int col) {
        // null and NONE_COLOR are not stored, because getTableColor already returns NONE_COLOR for
        // cells without an entry.
        if (color == null || XcnfRenderer.NONE_COLOR.equals(color)) {
            return;
        }
        // Cell keys look like "bg/3/5" for row 3, column 5. The prefix keeps background, text
        // colour and alignment entries apart in one map.
        final String key = "bg/" + row + "/" + col;
        // The first colour set for a cell wins, and later calls for that cell are ignored.
        map.putIfAbsent(key, color);        
    }

    /**
     * Liefert die Hintergrundfarbe für eine ausgewählte Zelle.
     */
    @Override
    public Color getTableColor(final int row, final int col) {
        final String key = "bg/" + row + "/" + col;
        final Object res = map.get(key);
        return res != null ? (Color)res : XcnfRenderer.NONE_COLOR;
    }

    /**
     * Setzt die textFarbe für eine spezielle Zelle.
     */
    void setFgColor(final Color color, final int row, final int col) {
        // Black is not stored because it is what getForegroundColor returns for cells without an
        // entry.
        if (color == null || Color.BLACK.equals(color)) {
            return;
        }
        final String key = "fg/" + row + "/" + col;
        map.putIfAbsent(key, color);
    }

    /**
     * Liefert die Textfarbe für eine ausgewählte Zelle.
     */
    @Override
    public Optional<Color> getForegroundColor(final int row, final int col) {
        final String key = "fg/" + row + "/" + col;
        final Object res = map.get(key);
        // Never empty, so callers always receive a colour.
        return res != null ? Optional.of((Color)res) : Optional.of(Color.BLACK);
    }

    /**
     * Alignment setzen, bei Spalten die keinen Default haben.
     */
    void setAlignment(final int alignment, final int col) {
        final String key = "a/" + col;
        // As with the colours, the first alignment set for a column wins.
        map.computeIfAbsent(key, missingKey -> alignment);
    }

    /**
     * liefert den Alignment.
     */
    @Override
    public int getAlignment(final int col) {
        final String key = "a/" + col;
        final Object res = map.get(key);
        // Columns that were never set report 2.
        return res != null ? (Integer)res : 2;
    }
    
    /**
     * Daten werden nur exportiert oder verworfen. Daher ist alles Lesen.
     */
    @Override
    public boolean canDelete(final int rowIndex) {
        // The data is only exported or discarded, so rows can never be deleted.
        return false;
    }
    
    /**
     * Daten werden nur exportiert oder verworfen. Daher ist alles Lesen.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // No cell is ever editable.
        return false;
    }
}
