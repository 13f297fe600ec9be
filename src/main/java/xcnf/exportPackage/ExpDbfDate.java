package xcnf.exportPackage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

/**
 * a renderer for dates.
 *
 * @deprecated since 11.1 for removal.
 */
@Deprecated(since = "11.1", forRemoval = true)
public final class ExpDbfDate extends PlainExportRenderer
{
    private final transient Logger logger;
    // private fields ==========================================================
    private String formatOption;
    /**
     * SimpleDateFormat is not thread-safe, so these per-instance formatters must not be shared by
     * threads rendering at the same time.
     */
    private final SimpleDateFormat dateTimeFormat;
    private final SimpleDateFormat dateFormat;

    /**
     * creates a new ExpDbfDate object.
     */
    public ExpDbfDate() {
        super();
        this.logger = LoggerFactory.getLogger(getClass());
        this.dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    /**
     * define a format option for rendering. "1" generates output like "19870121 10:20:30", any other value generates
     * output like "19870121".
     *
     * @see xcnf.exportPackage.renderer.PlainExportRenderer#setConfigurationString(java.lang.String)
     */
    @Override
    public void setConfigurationString(final String configurationString) {
        // Trimmed so that " 1 " still selects date-time output; a null configuration string throws
        // here.
        formatOption = configurationString.trim();
    }

    /**
     * @see xcnf.exportPackage.renderer.PlainExportRenderer#renderString(xcnf.core.view.model.SequentialViewModel, java.lang.Object, int)
     */
    @Override
    public String renderString(final SequentialViewModel model, final Object value, final int column) {
        // Values that are neither Date nor String render as empty text.
        var text = "";
        try {
            if (value instanceof Date) {
                // Only exactly "1" selects date-time output; null (never configured) or any other
                // value gives the date-only form, e.g. "19870121".
                text = "1".equals(formatOption)
                        ? dateTimeFormat.format(value)
                        : dateFormat.format(value);
            } else if (value instanceof String) {
                // strings are passed through unchanged
                text = (String) value;
            }
        } catch (final RuntimeException exc) {
            logger.debug("", exc);
            // A value that cannot be formatted is exported in its own string form rather than
            // aborting the export.
            text = value.toString();
        }

        return text;
    }
}
