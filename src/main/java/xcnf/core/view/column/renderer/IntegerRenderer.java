/*
 * Renderer that also acts as an IValueParser for integer text. setParams reads either a "list" or
 * a "bounds" XML element, picks IntegerList or IntegerBounds as the parser and stores the
 * element's contents. The stored contents are applied on the first parseValue call. Input that is
 * not a String, or arrives before a parser is chosen, is returned unchanged.
 */
package xcnf.core.view.column.renderer;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueParser;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.column.IntegerBounds;
import xcnf.core.view.column.IntegerList;

public final class IntegerRenderer
  extends XcnfDefaultRenderer
  implements IValueParser
{
  /**
   * These contents are cleared to null once applied, so the parser is configured only once.
   */
  private String myParams;
  private IValueParser myValueParser;

  public IntegerRenderer()
  {
    super();
  }

  private IntegerRenderer(final IntegerRenderer p_original)
  {
    super(p_original);

    this.myParams = p_original.myParams;
    // Clones share the parser instance and copy any pending contents. If contents are still
    // pending, each copy applies them to the shared parser on its first parse.
    this.myValueParser = p_original.myValueParser;
  }

  @Override
  public CellRenderer makeClone()
  {
    return new IntegerRenderer(this);
  }

  // Accepts either a "list" or a "bounds" element; its contents are handed to the parser lazily.
  @Override
  public void setParams(String p_params)
  {
    final XmlIn xIn = new XmlIn(p_params);

    // If neither tag is present, the parser and the contents stay as they were.
    if (xIn.checkStartTag("list"))
    {
      this.myValueParser = new IntegerList();
      this.myParams = xIn.readXmlContents("list");
    }
    else if (xIn.checkStartTag("bounds"))
    {
      this.myValueParser = new IntegerBounds();
      this.myParams = xIn.readXmlContents("bounds");
    }
  }

  @Override
  public Object parseValue(Object p_textField,
                           IDataModel p_dataModel,
                           int p_row,
                           int p_column)
    throws Exception
  {
    // An Integer or any other non-String input passes through unparsed.
    if (p_textField instanceof String && this.myValueParser != null)
    {
      if (this.myParams != null)
      {
        this.myValueParser.setParams(this.myParams);
        this.myParams = null;
      }

      return this.myValueParser.parseValue(p_textField, p_dataModel, p_row, p_column);
    }

    return p_textField;
  }
}
