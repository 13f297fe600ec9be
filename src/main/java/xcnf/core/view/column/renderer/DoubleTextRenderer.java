/*
 * Shows numbers with keylist texts where they exist. A Double is looked up in the inherited
 * keylist; a hit shows its text and a miss shows the formatted number. A numeric string is
 * reformatted without any keylist lookup. Strings starting with '-' are left to KeylistRenderer's
 * rendering. Keys are parsed as Double.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;

public final class DoubleTextRenderer
  extends KeylistRenderer
{
  private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

  public DoubleTextRenderer()
  {
    super();
  }

  @Deprecated(forRemoval = false)
  public DoubleTextRenderer(Keylist p_keylist)
  {
    super();

    // Sets the inherited keylist directly instead of going through setParams.
    this.keylist = p_keylist;
  }

  private DoubleTextRenderer(final DoubleTextRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new DoubleTextRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    if (p_value instanceof Double)
    {
      // The keylist value is cast to String, and null means the key has no entry.
      final String text = (String)this.keylist.getValue(p_value);

      this.setText(
        text == null
          ? XCNFSettings.getInstance().createDoubleFormat().format(p_value)
          : text
      );
    }
    else if (!(p_value instanceof String))
    {
      this.setText(Objects.toString(p_value, ""));
    }
    else
    {
      final String sValue = (String)p_value;

      // A leading '-' sends the string to the parent renderer instead of parsing it, so "-1.5" is
      // not formatted here.
      if (sValue.startsWith("-"))
      {
        return super.getModelCellRendererComponent(
          p_dataModel,
          p_value,
          p_row,
          p_column);
      }

      // Any other string is parsed and formatted like a Double. Text that does not parse is logged
      // at debug level and shown as it is.
      try
      {
        this.setText(XCNFSettings
          .getInstance()
          .createDoubleFormat()
          .format(Double.valueOf(sValue)));
      }
      catch (final NumberFormatException exc)
      {
        this.logger.debug("", exc);

        this.setText(p_value.toString());
      }
    }

    return this.getLabel();
  }

  @Override
  protected Double getKey(final String p_token)
  {
    // Keylist tokens become Double keys. A non-numeric token throws NumberFormatException.
    return Double.valueOf(p_token);
  }
}
