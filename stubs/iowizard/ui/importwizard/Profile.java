/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import java.util.Properties;

/**
 * A named, saved set of wizard settings (separator, header line, field assignments ...).
 */
public interface Profile {

	String getTitle();

	void setTitle(String title);

	String getComment();

	void setComment(String comment);

	Properties getProperties();

	void setProperties(Properties properties);
}
