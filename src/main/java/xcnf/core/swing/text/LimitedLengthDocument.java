package xcnf.core.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that holds at most a given number of characters. Of an insertion that would go beyond
 * the limit only the part that fits is kept; with limit 5 and "abc" present, inserting "defg"
 * keeps "de".
 */
public class LimitedLengthDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public LimitedLengthDocument(int maxLength) {
		super();
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		final int room = maxLength - getLength();
		if (room <= 0) {
			return;
		}
		super.insertString(offs, (str.length() <= room) ? str : str.substring(0, room), a);
	}
}
