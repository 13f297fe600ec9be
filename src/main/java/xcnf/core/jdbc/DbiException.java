/*
 * SQLException carrying a numeric type code, the SQL text, a row index, a row key, an inserted
 * flag, a view name and an optional view model. getMessage builds its text from the type code.
 * Access-denied types get German permission text, insert, update and delete types pass on the
 * cause's message, and all other types combine the row index with the SQL.
 */
package xcnf.core.jdbc;

import java.sql.SQLException;
import java.util.Optional;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.model.ViewModel;

public final class DbiException extends SQLException {

    private static final long serialVersionUID = 1L;
    /**
     * Type codes passed as the type argument; they run from 0 to 13, and 10 has no constant.
     */
    public static final int UNKNOWN = 0;
    public static final int NON_SQL = 1;
    public static final int VALIDATION = 2;
    public static final int SELECT = 3;
    public static final int INSERT = 4;
    public static final int UPDATE = 5;
    public static final int DELETE = 6;
    public static final int ACCESS_INSERT = 7;
    public static final int ACCESS_UPDATE = 8;
    public static final int ACCESS_DELETE = 9;
    public static final int ACCESS_GRANT = 11;
    public static final int ACCESS_SELECT = 12;
    public static final int SUMMARY = 13;
    private final String mySql;
    /**
     * Not final because setRowIndex can change it after construction. The value -1 means no row,
     * and both message builders then leave out the row part.
     */
    private int myRowIndex;
    private final int myType;
    private final Object[] myKey;
    private final boolean inserted;
    private final String myName;
    private final ViewModel viewModel;

    DbiException(final int type, final String sql, final Throwable cause, final int rowIndex,
                 final IViewModelX viewModel, final boolean inserted) {
        // viewModel must be non-null, since the key and name are read from it for the given row.
        this(type, sql, cause, rowIndex, viewModel.getDbiKey(rowIndex), inserted, viewModel.getName(), viewModel);
    }

    private DbiException(final int type, final String sql, final Throwable cause, final int rowIndex, final Object[] key,
                         final boolean inserted, final String name, ViewModel viewModel) {
        super(sql, cause);
        myType = type;
        mySql = sql;
        myRowIndex = rowIndex;
        // Shallow copy, so later changes to the caller's array do not reach this exception. key
        // must be non-null, which is why the public constructors pass an empty array.
        myKey = key.clone();
        this.inserted = inserted;
        this.myName = name;
        this.viewModel = viewModel;
    }

    public DbiException(final int type, final String sql) {
        // Builds an exception with no row (-1), an empty key, no name and no view model.
        this(type, sql, null, -1, new Object[0], false, null, null);
    }

    public DbiException(final int type, final String sql, final Throwable cause) {
        this(type, sql, cause, -1);
    }

    public DbiException(final int type, final int rowIndex, final Object[] key, final boolean inserted, final String name) {
        // Used for permission errors; the SQL slot holds the fixed German text "keine
        // Berechtigung" instead of a statement.
        this(type, "keine Berechtigung", null, rowIndex, key, inserted, name, null);
    }

    public DbiException(final int type, final String sql, final Throwable cause, final int rowIndex) {
        this(type, sql, cause, rowIndex, new Object[0], false, null, null);
    }

    @Override
    public String getMessage() {
        // VALIDATION, SELECT, ACCESS_SELECT, SUMMARY, UNKNOWN and NON_SQL all fall through to the
        // default message.
        switch (myType) {
            case INSERT:
            case UPDATE:
            case DELETE:
                // Returns an empty string rather than null when there is no cause.
                return getCause() == null ? "" : getCause().getMessage();
            case ACCESS_INSERT:
            case ACCESS_UPDATE:
            case ACCESS_DELETE:
            case ACCESS_GRANT:
                return getAccessMessage();
            default:
                return getDefaultMessage();
        }
    }

    /**
     * Example: name "Orders", type ACCESS_UPDATE, row 3 gives "View Orders:\nKeine Berechtigung
     * zum Ändern von Zeile[3]". ACCESS_GRANT uses " in" instead of " von".
     */
    private String getAccessMessage() {
        final var msg = new StringBuilder();
        if (myName != null) {
            msg.append("View ").append(myName).append(":\n");
        }
        msg.append("Keine Berechtigung ");
        switch (myType) {
            case ACCESS_INSERT:
                msg.append("zum Einfügen");
                break;
            case ACCESS_UPDATE:
                msg.append("zum Ändern");
                break;
            case ACCESS_DELETE:
                msg.append("zum Löschen");
                break;
            case ACCESS_GRANT:
                msg.append("zur Rechtevergabe");
                break;
        }
        if (myRowIndex != -1) {
            msg.append(myType == ACCESS_GRANT ? " in" : " von");
            msg.append(" Zeile[").append(myRowIndex).append(']');
        }
        return msg.toString();
    }

    /**
     * Example: row 5 with SQL "SELECT x" gives "row[5]: SELECT x". Row -1 gives just the SQL, and
     * with no SQL either the result is "".
     */
    private String getDefaultMessage() {
        final var msg = new StringBuilder();
        if (myRowIndex != -1) {
            msg.append("row[").append(myRowIndex).append(']');
        }
        // The buffer is non-empty only when a row prefix was written, so the separator appears
        // only after one.
        if (msg.length() > 0) {
            msg.append(": ");
        }
        if (mySql != null) {
            msg.append(mySql);
        }
        return msg.toString();
    }

    public String getSql() {
        // Returns the text "null" instead of a null reference.
        return mySql == null ? "null" : mySql;
    }

    public int getRowIndex() {
        return myRowIndex;
    }

    public Object[] getKey() {
        // Returns a copy, so callers cannot change the stored key.
        return myKey.clone();
    }

    public boolean isNew() {
        return inserted;
    }

    public void setRowIndex(int rowIndex) {
        this.myRowIndex = rowIndex;
    }

    public int getType() {
        return myType;
    }

    public boolean showErr() {
        // Returns false only for VALIDATION and true for every other type.
        return myType != DbiException.VALIDATION;
    }

    /**
     * Returns the associated view model.
     *
     * @return {@link Optional} that can hold a reference to a {@link ViewModel}.
     */
    public Optional<ViewModel> getViewModel() {
        return Optional.ofNullable(viewModel);
    }
}
