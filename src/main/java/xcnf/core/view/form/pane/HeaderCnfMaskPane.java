/*
 * A CnfMaskPane that only sets myTop to zero on construction.
 */
package xcnf.core.view.form.pane;

public final class HeaderCnfMaskPane extends CnfMaskPane {

	private static final long serialVersionUID = 1L;

	public HeaderCnfMaskPane() {
		myTop = 0;
	}

}
