package xcnf.basicPackage;

/**
 * A log shown to the user while a task runs, which can also write values into the columns of the
 * task's log row.
 */
@SuppressWarnings("removal")
public interface ILogView extends ILog {

    /**
     * @return the model index of the column, -1 if there is none
     */
    int findColumn(String columnName);

    /**
     * Sets the value of the column in the log row.
     */
    void setValueAt(Object value, int columnIndex);
}
