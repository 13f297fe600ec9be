package xcnf.core.view.column.field;

import javax.swing.JTextArea;

/**
 * Mask field of a text area with a number of lines in an overlayable; with wrap the lines are
 * wrapped at word boundaries.
 */
public final class OverlayableTextAreaField extends OverlayableTextComponentField<JTextArea> {

	private final int lines;

	public OverlayableTextAreaField(final int lines, final boolean wrap) {
		super(new JTextArea(lines, 0));
		this.lines = lines;
		getTextComponent().setLineWrap(wrap);
		getTextComponent().setWrapStyleWord(wrap);
	}

	@Override
	public int getLines() {
		return lines;
	}
}
