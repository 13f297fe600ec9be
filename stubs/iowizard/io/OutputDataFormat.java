/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

/**
 * Target of an import: takes records one by one, then commits or rolls back.
 */
public interface OutputDataFormat {

	void write(DataObject dataObject) throws DataFormatException, InterruptedException;

	void commit() throws DataFormatException;

	void rollback() throws DataFormatException;

	void close();
}
