package xcnf.core.view.column.checker;

/**
 * A value checker of a choice column that is told the last value chosen.
 */
public interface LegacyChoiceValueChecker extends LegacyValueChecker {

  void setLastValue(Object value);
}
