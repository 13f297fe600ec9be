package xcnf.exportPackage;

import xcnf.core.context.ViewContext;

/**
 * Modal dialog to select a file for reading.
 */
public final class ExportOpenFileDialog extends ExportFileDialog {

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
    public ExportOpenFileDialog(final ViewContext ctx) {
        super(ctx);
        // The mnemonic 'o' matches the first letter of the title "Öffnen".
        setDialogType(OPEN_DIALOG);
        setDialogTitle("Öffnen");
        setApproveButtonMnemonic('o');
        setApproveButtonToolTipText("Öffnet die angegebene Import-Datei.");
    }
}
