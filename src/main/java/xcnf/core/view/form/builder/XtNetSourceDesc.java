/*
 * Keeps an ordered list of NetSource entries in an array that grows by one slot per append and
 * shrinks by one per removal, with current as the next free index; getNetSources hands out a copy.
 */
package xcnf.core.view.form.builder;

import java.util.Arrays;

class XtNetSourceDesc {

	int current;
	private NetSource[] netSources;
	
	void addNs(NetSource ns) {
		// A null array means empty, and the first add after it resets current to 0.
		if (netSources == null) {
			netSources = new NetSource[1];
			current = 0;
		} else
			while (current >= netSources.length)
				extendNs();
		netSources[current++] = ns;
	}
	
	private void extendNs() {
		NetSource[] e = netSources;
		netSources = Arrays.copyOf(e, e.length + 1);
	}

	void removeNetSource(int pos) {
		if (netSources.length <= 1)
			netSources = null;
		else {
			NetSource[] e = netSources;
			netSources = new NetSource[e.length - 1];
			for (int i = 0; i < e.length; i++)
				if (i < pos)
					netSources[i] = e[i];
				else if (i > pos)
					netSources[i - 1] = e[i];
			current--;
		}
	}
	
	NetSource[] getNetSources() {
		return netSources == null ? null : netSources.clone();
	}
}
