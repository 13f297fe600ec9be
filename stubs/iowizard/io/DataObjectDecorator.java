/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

/**
 * A DataObject forwarding to another one; subclasses override what they change.
 */
public class DataObjectDecorator implements DataObject {

	private final DataObject dataObject;

	public DataObjectDecorator(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	@Override
	public Object getObject(String attributeName) {
		return dataObject.getObject(attributeName);
	}

	@Override
	public String dump() {
		return dataObject.dump();
	}
}
