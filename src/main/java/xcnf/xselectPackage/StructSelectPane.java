/*
 * Shows the fields of one named selector's struct value as toggleable criteria in a mask.
 * `deferredBuild` finds the selector and binds a `StructSelectModel` to the matching column of the
 * shared select model. It applies the per-attribute editor settings and lays out one labelled
 * field per attribute in a grid. `load` and `save` build the pane on first use if needed. Both go
 * through the selector, which reads or writes the select value that the mask items show.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.CustomToggleMaskItem;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.select.Selector;

public class StructSelectPane extends MaskSelectPane {
    private static final long serialVersionUID = 1L;

    /** Der Name des Selektors */
    protected String paneName;

    /** Attribut-Namen (column) */
    protected String[] attribute;

    /** Kriterien-Pseudonyme */
    protected String[] critName;

    /** Der Name des Editortyps */
    protected String[] editorType;

    /** Die EditorParameter */
    protected String[] editorParams;

    /**
     * Ein Selektor-Beschreiber. Wird zum Laden und Speichern der Auswahlwerte
     * verwendet.
     */
    private Selector mySelector;

    /** Struktur-Auswahlmodell */
    protected StructSelectModel structSelectModel;

    public StructSelectPane(LayoutManager layout) {
        super(layout);
    }

    public StructSelectPane() {
        this(new BorderLayout());
    }

    @Override
    protected void deferredBuild() {
        SelectorDesc[] selD;
        AbstractColumnDesc[] ced;
        JPanel dpp;
        JScrollPane sp;
        int dc;
        int k;
        int classIndex;

        // The selector's position in this array is also its class index, used to find its column
        // below.
        selD = myViewModel.getAllSelectorDescs();
        // Den Selektierkopf holen.
        // Dessen Index ist zugleich der Klassenindex
        classIndex = EditDesc.getIndexByName(selD, paneName);
        // A missing selector is reported, but the build continues.
        if (classIndex == -1) {
            Global.err(myViewModel.getViewContext(), "can't find selector " + paneName);
        }
        mySelector = myViewModel.getSelectorDesc(classIndex);
        // Wenn dieses Pane nichts anzeigen kann, hat es nichts zu tun
        if (myItemCount == 0) {
            return;
        }
        // Selector columns follow the regular columns in the select model. For example, with 10
        // column descriptors and selector index 2, the struct model reads column 12.
        ced = myViewModel.getAllColumnDescs();
        // Das StructSelectModel klinkt sich an das gleiche Speichermodell
        structSelectModel = new StructSelectModel(mySelectModel, ced.length + classIndex);

        // Die Editoren der Attribute setzen
        structSelectModel.setEditors(attribute, editorType, editorParams);
        // Grid columns are capped at the item count: 3 display columns with 2 items give 2.
        dc = myDisplayColumns;
        myMaskItem = new IMaskItem[myItemCount];
        // Die Anzahl der Felder-Spalten wird auf die Anzahl der Auswahlkriterien
        // begrenzt
        if (dc > myItemCount) {
            dc = myItemCount;
        }
        // Die normale Struktur einbauen
    
        GridbagPane dp = new GridbagPane();
        dp.setColumns(dc);
        for (k = 0; k < myItemCount; k++) {
            // A null attribute leaves an empty placeholder in the grid, and its `myMaskItem` entry
            // stays null, which is why later loops skip nulls.
            if (attribute[k] == null) {
                dp.addItem(new JPanel(), new JPanel(), 1);
            } else {
                int ic = structSelectModel.findColumn(attribute[k]);
                // An unknown attribute is reported, but the loop still goes on to use the column
                // index.
                if (ic == -1) {
                    Global.err(structSelectModel.getViewContext(),
                            "can't find column " + attribute[k]);
                }
                // Each field gets its editor from the struct model's descriptor, accepts
                // multiple-edit and select mode, and is wrapped in a toggle item labelled with the
                // criterion name.
                final IMaskField mf = structSelectModel.getEditDesc(ic).createDataField();
                mf.setMultipleEdit(true);
                mf.setSelectMode(true);
                myMaskItem[k] = new CustomToggleMaskItem(mf, critName[k]);
                myMaskItem[k].setSelectMode(true);
                // Binding to column `ic` makes the item read and write that field of the select
                // value.
                myMaskItem[k].setModel(structSelectModel, ic);
                myMaskItem[k].setSelectDialogPanel(myDialogPanel);
                myMaskItem[k].setEditColor(XCNFSettings.getInstance().getEnabledColor());
                dp.addItem(myMaskItem[k].getLabel(), myMaskItem[k].getField(),
                        myMaskItem[k].getLines());
            }
        }
        // `conclude` runs only after every item has been added to the grid.
        dp.conclude();
        dp.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
        dpp = dp;
        sp = makeScrollPane(dpp);
        add(sp, BorderLayout.CENTER);
        // Aufbau abgeschlossen
        toBeBuild = false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean load(final ICriteriaSaveModel viewCriteria) {
        var res = false;
        // The pane is built lazily, so `load` and `save` can come before it is shown.
        if (toBeBuild) {
            deferredBuild();
        }
        // The selector must fill the select value before the items read their row 0 values from
        // it.
        res = mySelector.loadSelectValue(viewCriteria);
        for (final IMaskItem mi : myMaskItem) {
            if (mi != null) {
                mi.loadValue(0);
                // Row 1 reads the field after `col` and casts it to `Boolean`. Rows 2 and 3 always
                // give `FALSE` and `""`, so negation stays off and no modifier is set.
                final var col = mi.getColumn();
                // Zeilen 1 bis 3 liefern Aktivierung, Negation und Modifikator
                final Boolean enab = (Boolean) structSelectModel.getValueAt(1, col);
                final Boolean negate = (Boolean) structSelectModel.getValueAt(2, col);
                final String mode = (String) structSelectModel.getValueAt(3, col);
                mi.setMode(enab, negate, mode);
            }
        }
        return res;
    }

    /** {@inheritDoc} */
    @Override
    public void save(final ICriteriaSaveModel viewCriteria, @SuppressWarnings("unused") final String user,
            long context) {
        if (toBeBuild) {
            deferredBuild();
        }
        // The user argument is not used; values are stored through the selector under the given
        // context.
        mySelector.storeSelectValue(viewCriteria, context);
    }

    /**
     * Setzt den Bearbeitungsstatus der Maske und aller Eingabefelder.
     * 
     * @param f
     *            Wenn f==true ist die Maske editierbar
     */
    @Override
    public void setEditable(final boolean f) {
        // Only toggle and select mask items receive the flag; null placeholders and any other item
        // types are left as they are.
        super.setEditable(f);
        for (final IMaskItem mi : myMaskItem) {
            if (mi != null) {
                if (mi instanceof CustomToggleMaskItem) {
                    ((CustomToggleMaskItem) mi).setEditable(f);
                } else if (mi instanceof SelectMaskItem) {
                    ((SelectMaskItem) mi).setEditable(f);
                }
            }
        }
    }
}
