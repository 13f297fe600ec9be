package xcnf.core.view.column;

/**
 * Description of a Long Column with a selectable Value - DbComponent. This class is deprecated, use
 * {@link ColumnDescOrderedChoice} instead
 */
@Deprecated(since = "11.2", forRemoval = true)
public final class ColumnDescOrderedChoiceInteger extends ColumnDescOrderedChoice {

  @Override
  public Object loadValue(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Number) {
      return Long.toString(((Number) value).longValue());
    }
    return value.toString();
  }
}
