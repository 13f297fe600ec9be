package xcnf.core.view.form.builder;

/**
 * Edits the label of a mask item: the text goes into the item's mask label.
 */
final class RdMiEditor extends RdEditor {

	/**
	 * @param label the label of the mask item
	 * @param layout the designer's layout the label is placed in
	 */
	RdMiEditor(RdMiLabel label, RdTableLayout layout) {
		super(label, layout);
	}

	@Override
	String getColumnName() {
		return "MI_MASK_LABEL";
	}
}
