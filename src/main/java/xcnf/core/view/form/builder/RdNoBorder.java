package xcnf.core.view.form.builder;

import javax.swing.border.EmptyBorder;

/**
 * Marker border for an explicit "no border" entry: the component gets no border, not the default
 * one. Tested with instanceof.
 */
final class RdNoBorder extends EmptyBorder {

	private static final long serialVersionUID = 1L;

	RdNoBorder() {
		super(0, 0, 0, 0);
	}
}
