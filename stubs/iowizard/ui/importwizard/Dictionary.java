/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import java.util.Map;

/**
 * A translation table for source values; the wizard replaces a value found as key by its value.
 */
public interface Dictionary<K, V> {

	String getID();

	String getTitle();

	Map<K, V> getMap();
}
