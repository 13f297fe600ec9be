/*
 * Pairs the label " für " with a combo box of the export types that are enabled when it is
 * created. Listeners are attached to the combo box, so they fire on selection changes.
 */
package xcnf.exportPackage;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Auswahlfeld für den Exporttyp (ComboBox und Label). 
 */
final class ExportTypeChooser {

    private final JLabel label;
    private final JComboBox<ExportDialog.GenericExportType> selectBox;

    ExportTypeChooser() {
        label = new JLabel(" für ");
        selectBox = new JComboBox<>(ExportDialog.GenericExportType.enabledValues());
    }

    public Component getField() {
        return selectBox;
    }

    public Component getLabel() {
        return label;
    }

    /**
     * As the combo box is not editable, a type missing from its list leaves the current selection
     * unchanged.
     */
    public void setValue(final ExportDialog.GenericExportType value) {
        selectBox.setSelectedItem(value);
    }

    public ExportDialog.GenericExportType getValue() {
        return (ExportDialog.GenericExportType)selectBox.getSelectedItem();
    }

    public void addActionListener(final ActionListener _actionListener) {
        selectBox.addActionListener(_actionListener);
    }
}
