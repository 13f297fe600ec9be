package xcnf.core.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;

/**
 * Shows documents (exported files) with the application the desktop associates with them.
 */
public final class DocumentViewer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentViewer.class);

    private DocumentViewer() {
    }

    /**
     * Opens the file with the desktop's application. If that is not possible, the user is asked
     * whether to save a copy of the file elsewhere, and chooses where.
     *
     * @throws IOException
     *             if the copy cannot be written
     */
    public static void showDocumentOrAskToSaveOnFailure(File file) throws IOException {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
                return;
            }
        } catch (IOException | UnsupportedOperationException | SecurityException exc) {
            Loggers.logHandledThrowable(LOGGER, exc);
        }
        final int answer = JOptionPane.showConfirmDialog(Global.getMainFrame(),
                "Die Datei " + file.getName() + " kann nicht angezeigt werden.\nMöchten Sie sie speichern?",
                "Datei anzeigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Speichern unter");
        chooser.setSelectedFile(new File(file.getName()));
        if (chooser.showSaveDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            Files.copy(file.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
