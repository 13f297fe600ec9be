/*
 * A mask item without a label, written as "mf": the constructor sets isFieldOnly and the tag, so
 * the inherited RdMaskItemNode code skips the label row, lcss and label text.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;

final class RdMaskFieldNode extends RdMaskItemNode {
		
	RdMaskFieldNode(XmlToRdOptions options) {
		super(options);
		this.isFieldOnly = true;
		myTag = "mf";
	}
	
	static String makeDefaultXml(int column, int row, String columnName) {
		return
			"<mf>" + 
			"<css>" + column + "," + row + ",f,f</css>" + 
			"<column>" + columnName + "</column>" +
			"</mf>";
	}

	@Override
	public Component getLabel() {
		return null;
	}
	
	@Override
	public String getName() {
		return "maskField: " + myColumnName;
	}
}
