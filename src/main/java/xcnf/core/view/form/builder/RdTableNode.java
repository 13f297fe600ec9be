package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * A node of the mask designer: an item of the layout with its row(s) in the item model, read from
 * and written back to the XML table layout.
 */
interface RdTableNode {

	/**
	 * Writes the node's element.
	 *
	 * @param writer the target
	 * @param css the constraints to write, or null for the node's own
	 * @param inout the state of the export
	 * @throws IOException if writing fails
	 */
	void rdToXml(XmlOutWriter writer, String css, RdToXmlOptions inout) throws IOException;

	/**
	 * Reads the node's element into the designer.
	 *
	 * @param reader the reader, positioned at the node's start tag
	 * @param inout the designer's state
	 * @throws IOException if the element cannot be read
	 */
	void xmlToRd(XmlInReader reader, XmlToRdOptions inout) throws IOException;

	/**
	 * @param panel the cell panel now holding the node's label or component
	 * @param isLabel true for the label, false for the component
	 */
	void setRdItemPanel(RdItemPanel panel, boolean isLabel);

	/** @return the label, or null if the node has none */
	Component getLabel();

	/** @return the component */
	Component getComponent();

	/** @return the item model holding the node's rows */
	ViewModel getItemModel();

	/**
	 * @param label true for the row of the label, false for the row of the component
	 * @return the node's current row in the item model
	 */
	int getItemRow(boolean label);

	/**
	 * Applies the item model's modified values to the node's components.
	 *
	 * @throws IOException if a value cannot be applied
	 */
	void update() throws IOException;

	/** @return a name telling the node's kind and column */
	String getName();

	/** @return the designer's state the node was read with */
	XmlToRdOptions getOptions();
}
