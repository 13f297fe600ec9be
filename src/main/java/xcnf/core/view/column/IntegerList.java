/*
 * Accepts an Integer only when it equals one of a fixed set of numbers read by setParams; the
 * value is then returned unchanged, and every other case throws IllegalArgumentException.
 */
package xcnf.core.view.column;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueParser;

/**
 * Wertebereich für Feld vom Typ {@link Integer} als Aufzählung von Werten.
 */
public final class IntegerList implements IValueParser
{
    private int[] values;

    @Override
    public void setParams(final String params)
    {
        // Tokens are split on whitespace, so "1 2 3" gives {1, 2, 3}, and empty text gives an
        // empty array that rejects every value. A non-integer token throws, wrapping the
        // NumberFormatException.
        final StringTokenizer tokenizer = new StringTokenizer(params);
        final int length = tokenizer.countTokens();
        this.values = new int[length];
        for (int i = 0; i < this.values.length; i++)
        {
            try
            {
                this.values[i] = Integer.parseInt(tokenizer.nextToken());
            }
            catch (final NumberFormatException nfe)
            {
                throw new IllegalArgumentException(nfe);
            }
        }
    }

    @Override
    public Object parseValue(final Object value, final IDataModel model, final int row, final int col)
    {
        // Strings are not parsed here, and values is null before setParams runs, so both cases end
        // in the else branch.
        if (value instanceof Integer && this.values != null)
        {
            final int intValue = ((Integer) value).intValue();
            // prüfe, ob intValue in values
            if (Arrays.stream(this.values).anyMatch(element -> element == intValue))
            {
                return value;
            }

            // For example, with {1, 2, 3} and the value 4 the message lists "{1, 2, 3}".
            final String arryAsString = Arrays.stream(this.values).mapToObj(Integer::toString)
                    .collect(Collectors.joining(", ", "{", "}"));
            throw new IllegalArgumentException("Wert nicht in " + arryAsString);
        }
        else
        {
            throw new IllegalArgumentException("Wert ist null oder nicht ganzzahlig");
        }
    }
}
