/*
 * Rewrites the SEL panel parameters so that column filters switched on with a trailing 1 inside
 * their closing brackets are switched off. The text is split on line feeds, and each line is
 * checked against two patterns. If a line matches, its last 1 before the closing bracket becomes
 * 0; if not, the line is kept as it is.
 */
package xcnf.core.view.modifier;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;

/**
 * SelPanelFilterDisabler
 * <p>
 * Die Klasse bringt die SEL-Panel Spaltenfilter/Suchfelder in den Disabled-Zustand.
 */
public final class SelPanelFilterDisabler implements ViewDescModifier {
  /**
   * Group 1 is everything up to and including the first '['. Group 2 is the text from there up to
   * the ']' that must end the line, since matches() needs the whole line to match.
   */
  private static final Pattern CONTROLLED_COLUMN_FILTER_PATTERN = Pattern.compile("(^[^\\[]*[\\[])([^]]*)]");
  /**
   * Group 1 is greedy, so it is the last '1' that is found, and only if nothing but spaces follows
   * it; those spaces are kept in group 2.
   */
  private static final Pattern ENABLED_PATTERN = Pattern.compile("(.*)[1]([ ]*)$");

  public SelPanelFilterDisabler() {
  }

  @Override
  public void modifyViewDesc(final ViewContext viewContext, final ViewDesc viewDesc) {
    // Null or empty parameters are left untouched, so the setter is not called at all.
    if (Strings.isNullOrEmpty(viewDesc.getSelPanelParams())) {
      return;
    }

    viewDesc.setSelPanelParams(modifySelPanelParams(viewDesc.getSelPanelParams()));
  }

  private static String modifySelPanelParams(final String selPanelParams) {
    // Splitting on '\n' keeps empty lines, and joining with "\n" puts them back, so the line count
    // and order stay the same.
    final String[] modifiedSelPanelParamParts =
        StreamSupport
            .stream(Splitter.on('\n').split(selPanelParams).spliterator(), false)
            .map(SelPanelFilterDisabler::ensureDisabledColumnFilterConfiguration)
            .toArray(String[]::new);
    return String.join("\n", modifiedSelPanelParamParts);
  }

  private static String ensureDisabledColumnFilterConfiguration(final String columnFilterConfiguration) {
    final Matcher controlledColumnFilterMatcher = CONTROLLED_COLUMN_FILTER_PATTERN.matcher(columnFilterConfiguration);
    // Example: "col[a,1 ]" gives group 1 "col[" and group 2 "a,1 "; that splits into "a,", "1" and
    // " ", and the result is "col[a,0 ]".
    if (controlledColumnFilterMatcher.matches()) {
      final String enablement = controlledColumnFilterMatcher.group(2);
      final Matcher enabledMatcher = ENABLED_PATTERN.matcher(enablement);
      if (enabledMatcher.matches()) {
        final StringBuilder disabledColumnFilterConfiguration = new StringBuilder();
        disabledColumnFilterConfiguration.append(controlledColumnFilterMatcher.group(1));
        disabledColumnFilterConfiguration.append(enabledMatcher.group(1));
        disabledColumnFilterConfiguration.append(0);
        disabledColumnFilterConfiguration.append(enabledMatcher.group(2));
        disabledColumnFilterConfiguration.append(']');
        return disabledColumnFilterConfiguration.toString();
      }
    }

    // Lines with no brackets, with text after the ']', or with a last non-space character other
    // than 1 come back unchanged.
    return columnFilterConfiguration;
  }
}
