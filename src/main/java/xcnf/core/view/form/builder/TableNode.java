package xcnf.core.view.form.builder;

import java.io.IOException;

import xcnf.core.parser.XmlInReader;

/**
 * A node of an XML table layout: it reads its element and adds what it describes to the panel
 * being built.
 */
interface TableNode {

	/**
	 * Reads the node's element and adds its components to inout.panel.
	 *
	 * @param in the reader, positioned at the node's start tag
	 * @param inout the panel, layout, defaults and lists being built
	 * @throws IOException if the element cannot be read
	 */
	void xmlToTable(XmlInReader in, XmlToTableOptions inout) throws IOException;
}
