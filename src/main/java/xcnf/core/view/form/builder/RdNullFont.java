package xcnf.core.view.form.builder;

import java.awt.Font;

/**
 * Marker font for an explicit "no font" entry (written as name "null"): the component keeps the
 * look and feel's font. Tested with instanceof.
 */
final class RdNullFont extends Font {

	private static final long serialVersionUID = 1L;

	RdNullFont() {
		super(Defaults.SYSTEM_DEFAULT_FONT.getName(), Defaults.SYSTEM_DEFAULT_FONT.getStyle(), Defaults.SYSTEM_DEFAULT_FONT.getSize());
	}
}
