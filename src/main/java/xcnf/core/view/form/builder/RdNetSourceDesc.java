/*
 * Collects, in first-use order, the distinct NetSources referenced while exporting table nodes;
 * reset() empties the list between uses.
 */
package xcnf.core.view.form.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of NetSources used within a table node
 */
final class RdNetSourceDesc extends XtNetSourceDesc {
	
	final 		List<NetSource> 		netSources = new ArrayList<>();

	public RdNetSourceDesc() {
	}

	void reset() {
		netSources.clear();
	}
	
	/**
	 * Sources are matched by identity. Example: with list [a, b], if index points at b the method
	 * returns 1; an unseen c is appended and 2 is returned.
	 */
	int assureNetSource(int index) {
		NetSource netSource = getNetSources()[index];
		int size = netSources.size();
		for (int i = 0; i < size; i++)
			if (netSources.get(i) == netSource) 
				return i;
		netSources.add(netSource);
		return size;
	}

}
