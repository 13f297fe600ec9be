package xcnf.core.view.form.builder;

import java.awt.Color;

/**
 * Marker colour for an explicit "no colour" entry (written as -1): the component keeps the look
 * and feel's colour. Tested with instanceof; it is fully transparent, so it never equals a real
 * colour.
 */
final class RdNullColor extends Color {

	private static final long serialVersionUID = 1L;

	RdNullColor() {
		super(0, 0, 0, 0);
	}
}
