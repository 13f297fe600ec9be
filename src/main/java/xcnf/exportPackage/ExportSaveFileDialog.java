package xcnf.exportPackage;

import xcnf.core.context.ViewContext;

/**
 * The main dialog used for saving a file.
 */
public final class ExportSaveFileDialog extends ExportFileDialog {

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create a new dialog in the given view context.
     * 
     * @param ctx
     * the view context to use.
     */
    public ExportSaveFileDialog(final ViewContext ctx) {
        super(ctx);
        // The mnemonic 's' matches the first letter of the title "Speichern unter".
        setDialogType(SAVE_DIALOG);
        setDialogTitle("Speichern unter");
        setApproveButtonMnemonic('s');
        setApproveButtonToolTipText("Speichert die Export Daten in der angegebenen Datei.");
    }
}
