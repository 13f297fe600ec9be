/*
 * A mask item node that reads mf tags and adds only the field, without a label.
 */
package xcnf.core.view.form.builder;

class XtMaskFieldNode extends XtMaskItemNode {
	public XtMaskFieldNode() {
		isFieldOnly = true;
		myTag = "mf";
	}
}
