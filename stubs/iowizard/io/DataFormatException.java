/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

/**
 * A record (or, with a null record, the whole output) could not be written.
 */
public class DataFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataFormatException(DataObject dataObject, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
