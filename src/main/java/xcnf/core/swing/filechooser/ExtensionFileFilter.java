package xcnf.core.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files of one {@link FileType}, recognised by their extension (case
 * ignored).
 */
public class ExtensionFileFilter extends FileFilter {

	/**
	 * The kinds of files the choosers offer.
	 */
	public enum FileType {
		XML_EXCHANGE("XML-Austauschdateien (*.xml)", ".xml");

		private final String description;
		private final String extension;

		FileType(String description, String extension) {
			this.description = description;
			this.extension = extension;
		}

		public String getDescription() {
			return description;
		}

		public String getExtension() {
			return extension;
		}
	}

	private final FileType fileType;

	public ExtensionFileFilter(FileType fileType) {
		this.fileType = fileType;
	}

	@Override
	public boolean accept(File file) {
		return file != null && (file.isDirectory()
				|| file.getName().toLowerCase().endsWith(fileType.getExtension()));
	}

	@Override
	public String getDescription() {
		return fileType.getDescription();
	}
}
