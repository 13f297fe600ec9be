/*
 * Renders enumerated key expressions as text. The constructor resolves a keylist by name through
 * the ViewContext's KeylistManager. A string framed by newlines is read as integer keys separated
 * by "or", and each key is replaced by its keylist text. Any value that is not such an expression,
 * or that has an unknown or non-integer key, is rendered unchanged by the parent renderer.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;

public final class EnumRenderer
  extends XcnfDefaultRenderer
{
  private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
  private final Keylist myKl;

  public EnumRenderer(ViewContext p_viewContext, String p_klName)
  {
    super();

    // The keylist is resolved once, at construction. If it is null, every value goes to the parent
    // renderer.
    myKl = p_viewContext
      .getInstance(KeylistManager.class)
      .getKeylist(p_klName);
  }

  private EnumRenderer(final EnumRenderer p_original)
  {
    super(p_original);

    // Clones share the same keylist.
    this.myKl = p_original.myKl;
  }

  @Override
  public CellRenderer makeClone()
  {
    return new EnumRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    if (p_value instanceof String)
    {
      try
      {
        String sValue = (String) p_value;

        // Only strings that both start and end with a newline are expressions. For "\n1 or 2\n"
        // the result is the texts for keys 1 and 2 joined by " or ".
        if (sValue.startsWith("\n") && sValue.endsWith("\n"))
        {
          sValue = sValue.trim();

          if (!sValue.isEmpty() && this.myKl != null)
          {
            final StringTokenizer stk = new StringTokenizer(sValue);
            final StringBuilder sBuffer = new StringBuilder();

            while (stk.hasMoreTokens())
            {
              final String one = stk.nextToken();

              // The literal token "or" is kept as the separator.
              if ("or".equals(one))
              {
                sBuffer.append(" or ");
              }
              else
              {
                // Every other token must be an integer. A non-integer throws
                // NumberFormatException, which is caught below.
                final String oneSVal =
                  (String)this.myKl.getValue(Integer.valueOf(one));

                // A key without a keylist entry also sends the whole value to the parent renderer.
                if (oneSVal == null)
                {
                  return super.getModelCellRendererComponent(p_dataModel, p_value, p_row, p_column);
                }

                // A text containing a space is wrapped in single quotes, so A B shows as 'A B'.
                final int pos = oneSVal.indexOf(' ');

                if (pos != -1)
                {
                  sBuffer
                    .append('\'')
                    .append(oneSVal)
                    .append('\'');
                }
                else
                {
                  sBuffer.append(oneSVal);
                }
              }
            }

            this.setText(sBuffer.toString());

            return this.getLabel();
          }
        }
      }
      catch (final NumberFormatException ex)
      {
        // The partly built text is discarded, and the original value is rendered by the parent
        // renderer below.
        Loggers.logIgnoredThrowable(this.logger, ex);
      }
    }

    return super.getModelCellRendererComponent(p_dataModel, p_value, p_row, p_column);
  }
}
