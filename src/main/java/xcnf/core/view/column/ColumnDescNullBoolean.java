package xcnf.core.view.column;

/**
 * Boolean column type that adds nothing to ColumnDescBoolean.
 */
public final class ColumnDescNullBoolean extends ColumnDescBoolean {
    private static final long serialVersionUID = 1L;
}
