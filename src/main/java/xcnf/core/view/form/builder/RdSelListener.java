package xcnf.core.view.form.builder;

/**
 * Told by the designer's layout when the selection or a value of its tables changed.
 */
interface RdSelListener {

	void selectionChanged();
}
