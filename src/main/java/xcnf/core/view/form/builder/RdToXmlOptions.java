/*
 * Export state layered on the reading options: tableNodes holds nodes already written, and rnsd is
 * nsd itself cast to RdNetSourceDesc.
 */
package xcnf.core.view.form.builder;

import java.util.HashSet;
import java.util.Set;

import xcnf.core.view.panel.ViewPanel;

class RdToXmlOptions extends XmlToTableOptions {

	Set<RdTableNode>		tableNodes		= new HashSet<>();
	ViewPanel				itemPanel;
	boolean 				copyPaste;
	RdNetSourceDesc 		rnsd;

	RdToXmlOptions(Defaults def) {
		super(def);
		this.rnsd = (RdNetSourceDesc)this.nsd;
	}

}
