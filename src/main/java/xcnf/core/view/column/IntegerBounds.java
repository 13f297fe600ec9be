/*
 * Checks integer text against an optional lower bound and an optional upper bound, each either
 * inclusive or exclusive. setParams reads the bounds once from XML-like tags through XmlIn and
 * stores them in the four fields. parseValue then tests each String value against them and throws
 * the message built by buildErr when one fails. Values that are not Strings pass through
 * unchecked, and accepted values are returned as given, not converted.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueParser;
import xcnf.core.parser.XmlIn;

/**
 * Definiert einen Wertebereich für ein {@link IValueParser} mit {@link Integer}-Werten.
 */
public final class IntegerBounds implements IValueParser
{
    /**
     * Bedingungstypen.
     */
    private static enum Type
    {
        /** Keine Grenze gesetzt. */
        NONE,
        /** Untere Grenze, exklusive.*/
        LESS,
        /** Untere Grenze, inklusive.*/
        LESS_EQUAL,
        /** Obere Grenze, exklusive.*/
        GREATER,
        /** Obere Grenze, inklusive.*/
        GREATER_EQUAL
    }

    /**
     * Together with myLowerBound: LESS accepts only values above the bound and LESS_EQUAL accepts
     * values at or above it, while NONE leaves myLowerBound unused.
     */
    private Type myLowerType = Type.NONE;

    private int myLowerBound;

    /**
     * GREATER accepts only values below myUpperBound and GREATER_EQUAL accepts values at or below
     * it, while NONE leaves the bound unused.
     */
    private Type myUpperType = Type.NONE;

    private int myUpperBound;

    @Override
    public void setParams(final String params) throws Exception
    {
        final XmlIn xmlIn = new XmlIn(params);

        String tag;
        // Tags other than l, le, g and ge are skipped without error. For example
        // "<l>0</l><ge>10</ge>" accepts 1 through 10, and a non-numeric tag body throws
        // NumberFormatException from parseInt.
        while ((tag = xmlIn.nextStartTag()) != null)
        {
            switch (tag)
            {
                case "l":
                    // The types are never reset, so a second lower tag throws here, and so does a
                    // later setParams call on the same instance that sets a lower bound.
                    checkLowerBound();
                    this.myLowerType = Type.LESS;
                    this.myLowerBound = Integer.parseInt(xmlIn.readContents());
                    checkForEndTag(xmlIn, tag);
                    break;
                case "le":
                    checkLowerBound();
                    this.myLowerType = Type.LESS_EQUAL;
                    this.myLowerBound = Integer.parseInt(xmlIn.readContents());
                    checkForEndTag(xmlIn, tag);
                    break;
                case "g":
                    checkUpperBound();
                    this.myUpperType = Type.GREATER;
                    this.myUpperBound = Integer.parseInt(xmlIn.readContents());
                    checkForEndTag(xmlIn, tag);
                    break;
                case "ge":
                    checkUpperBound();
                    this.myUpperType = Type.GREATER_EQUAL;
                    this.myUpperBound = Integer.parseInt(xmlIn.readContents());
                    checkForEndTag(xmlIn, tag);
                    break;
            }
        }
    }

    /**
     * The very next end tag must carry the same name; a null from nextEndTag also fails the equals
     * test and throws.
     */
    private static void checkForEndTag(final XmlIn xmlIn, final String tag) throws Exception
    {
        if (!tag.equals(xmlIn.nextEndTag()))
        {
            throw new Exception("missing end tag " + tag);
        }
    }

    private void checkLowerBound() throws Exception
    {
        if (this.myLowerType != Type.NONE)
        {
            throw new Exception("duplicate lower bound");
        }
    }

    private void checkUpperBound() throws Exception
    {
        if (this.myUpperType != Type.NONE)
        {
            throw new Exception("duplicate upper bound");
        }
    }

    @Override
    public Object parseValue(final Object value, final IDataModel model, final int row, final int col) throws Exception
    {
        if (value instanceof String)
        {
            // Text that is not an integer throws NumberFormatException here. The lower bound is
            // checked before the upper one, but a failure on either side raises the same message.
            final int intValue = Integer.parseInt((String) value);
            switch (this.myLowerType)
            {
                case LESS:
                    if (this.myLowerBound >= intValue)
                    {
                        throw buildErr();
                    }
                    break;
                case LESS_EQUAL:
                    if (this.myLowerBound > intValue)
                    {
                        throw buildErr();
                    }
                    break;
                default:
                    break;
            }
            switch (this.myUpperType)
            {
                case GREATER:
                    if (this.myUpperBound <= intValue)
                    {
                        throw buildErr();
                    }
                    break;
                case GREATER_EQUAL:
                    if (this.myUpperBound < intValue)
                    {
                        throw buildErr();
                    }
                    break;
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * The message always describes the whole condition, not the side that failed. With LESS 0 and
     * GREATER_EQUAL 10 it reads "Bedingung 0 < Wert <= 10"; with only GREATER 5, "Wert" stands in
     * for the missing lower part, giving "Bedingung Wert < 5".
     */
    private Exception buildErr()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("Bedingung ");
        switch (this.myLowerType)
        {
            case LESS:
                buf.append(this.myLowerBound).append(" < Wert");
                break;
            case LESS_EQUAL:
                buf.append(this.myLowerBound).append(" <= Wert");
                break;
            default:
                break;
        }
        switch (this.myUpperType)
        {
            case GREATER:
                if (this.myLowerType == Type.NONE)
                {
                    buf.append("Wert");
                }
                buf.append(" < ").append(this.myUpperBound);
                break;
            case GREATER_EQUAL:
                if (this.myLowerType == Type.NONE)
                {
                    buf.append("Wert");
                }
                buf.append(" <= ").append(this.myUpperBound);
                break;
            default:
                break;
        }

        return new Exception(buf.toString());
    }
}
