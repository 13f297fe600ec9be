/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

/**
 * One record to import: its values keyed by target attribute name.
 */
public interface DataObject {

	Object getObject(String attributeName);

	/**
	 * A readable form of the record, for logs and error messages.
	 */
	String dump();
}
