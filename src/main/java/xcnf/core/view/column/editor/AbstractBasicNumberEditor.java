package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

import javax.swing.text.DocumentFilter;

import xcnf.core.swing.text.PatternDocumentFilter;
import xcnf.core.view.column.EditField;

/**
 * Editor für Zahlen
 */
public abstract class AbstractBasicNumberEditor<T extends Number> extends AbstractBasicTextEditor<EditField> {

    private static final long serialVersionUID = 1L;

    /**
     * Liefert einen Document Filter für numerische Werte
     *
     * @param maxNumberOfDigits maximale Anzahl an Stellen
     * @param unsigned          definiert, ob kein Vorzeichen erlaubt ist
     */
    static DocumentFilter newDecimalNumberFilter(int maxNumberOfDigits, boolean unsigned) {
        // The sign is optional unless unsigned is set, followed by 0 to maxNumberOfDigits digits.
        // With 3 signed the pattern is \-?\d{0,3}, so "", "-" and "-123" match but "1234" does
        // not. No decimal separator is allowed.
        return PatternDocumentFilter.of(Pattern.compile((unsigned ? "" : "\\-?") + "\\d{0," + maxNumberOfDigits + "}"));
    }

    /**
     * Liefert einen Document Filter für numerische Werte mit maximale Anzahl an
     * Stellen
     *
     * @param maxNumberOfDigits maximale Anzahl an Stellen
     */
    static DocumentFilter newDecimalNumberFilter(int maxNumberOfDigits) {
        return newDecimalNumberFilter(maxNumberOfDigits, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void parseParams(String params) {
        // nothing here
    }

    /**
     * Anforderung nach einem Editor
     */
    @Override
    protected final void initEditorComponent() {
        super.initEditorComponent();
    }

    /**
     * Liefert den DocumentFilter für die Textfelder
     */
    abstract DocumentFilter getNumberFilter();

    /**
     * Liefert den modifizierten Editortext, ohne Punkte (.)
     */
    @Override
    protected Object getNewValue() {
        // All dots are removed, so " 1.234 " gives "1234". Text that is blank after trimming
        // becomes null.
        return Strings.emptyToNull(textField.getText().trim().replace(".", ""));
    }

    abstract T parseValue(String value);
}
