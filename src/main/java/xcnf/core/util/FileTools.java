package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

import xcnf.core.context.ViewContext;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * File helpers.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Opens the zip file at the given path as a file system; with {@code create} a missing file is
     * created. Closing the file system writes the archive.
     */
    public static FileSystem newZipFileSystem(Path zipFile, boolean create) throws IOException {
        final URI uri = URI.create("jar:" + zipFile.toAbsolutePath().toUri());
        return FileSystems.newFileSystem(uri, Map.of("create", Boolean.toString(create)));
    }

    /**
     * Asks the user for the file to save an XDE export to, proposing the given name (the ".xde"
     * extension is added).
     *
     * @return the absolute path of the chosen file, null if the user cancelled
     */
    public static String retrieveXDEExportFileName(ViewContext ctx, String proposedName) {
        final ExportSaveFileDialog dialog = new ExportSaveFileDialog(ctx);
        dialog.setFileFilter(ExportFileDialog.XDE_FILE_FILTER);
        dialog.setSelectedFile(new File(proposedName));
        return dialog.getExportFilePath();
    }
}
