/*
 * A keylist field that asks its RdPanel to save its status before editing starts.
 */
package xcnf.core.view.form.builder;

import xcnf.core.view.column.KeylistField;

public final class XtKeylistField extends KeylistField {
	private static final long serialVersionUID = 1L;

	private final RdPanel rdPanel;

	XtKeylistField(final RdPanel rdPanel) {
		this.rdPanel = rdPanel;
	}

	@Override
	public void doEdit() {
		// If the panel is null, saving is skipped. A failed save is rethrown unchecked, and
		// editing does not start.
		if (rdPanel != null)
			try {
				rdPanel.saveStatus(null);
			} catch (final Exception exc) {
				throw new IllegalStateException(exc);
			}
		super.doEdit();
	}

}
