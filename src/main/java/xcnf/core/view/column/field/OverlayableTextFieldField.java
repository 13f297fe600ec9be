package xcnf.core.view.column.field;

import java.util.function.BiConsumer;

import xcnf.core.swing.XJTextField;

/**
 * Mask field of a single line text in an overlayable. An optional callback sees every value the
 * field shows, e.g. to mark a value that breaks a constraint.
 */
public final class OverlayableTextFieldField extends OverlayableTextComponentField<XJTextField> {

	private final BiConsumer<String, OverlayableTextComponentField<?>> valueShown;

	public OverlayableTextFieldField() {
		this(null);
	}

	public OverlayableTextFieldField(final BiConsumer<String, OverlayableTextComponentField<?>> valueShown) {
		super(new XJTextField());
		this.valueShown = valueShown;
	}

	@Override
	protected void updateComponent(final Object value) {
		super.updateComponent(value);
		if (valueShown != null) {
			valueShown.accept(getTextComponent().getText(), this);
		}
	}
}
