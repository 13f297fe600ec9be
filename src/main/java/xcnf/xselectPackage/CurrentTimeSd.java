/*
 * Selector for a checkbox whose state picks one of two SQL fragments and fills in date
 * placeholders. The checked state is kept in selectValue as a Boolean: parseParams resets it to
 * false, and it is restored either from a string or from the criteria save model row whose
 * CRITERIA_NAME equals this selector's column name. getCondition builds a SimpleCondition from the
 * chosen fragment, or returns the void condition when the selector is disabled or has no template.
 */
package xcnf.xselectPackage;

import java.util.Calendar;
import java.util.Date;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * This class represents a simple checkbox and a condition depending on its state.
 * The SQL template holds the part for the checked state and the part for the
 * unchecked state, separated by ':'. In the chosen part up to three '@' are
 * replaced by the current date.
 */
public final class CurrentTimeSd extends SelectorDesc {
    private static final long serialVersionUID = 1L;


    @Override
    public void parseParams(String params) {
        // The params string is not read; each parse simply starts the box unchecked.
        selectValue = Boolean.FALSE;
    }

    @Override
    public boolean loadSelectValue(String data) {
        // Only the exact lowercase string "true" checks the box, so "TRUE", "1" or null leave it
        // unchecked; the model-based overload passes the false result on.
        selectValue = "true".equals(data);
        return false;
    }

    @Override
    public boolean loadSelectValue(ICriteriaSaveModel csm) {
        String colNam = columnName;
        int row = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", colNam);
        // With no saved row for this criterion, the current value and enabled state stay
        // unchanged.
        if (row == -1) {
            return false;
        }
        String data = ViewModels.getValueAt(csm, row, "CRITERIA_VALUE", String.class);
        boolean res = loadSelectValue(data);
        Boolean enaBoolObj = ViewModels.getValueAt(csm, row, "IS_ENABLED", Boolean.class);
        // The enabled state is restored after the value, from the same row.
        setEnabled(enaBoolObj);
        return res;
    }

    @Override
    public Condition getCondition() {
        if (selectEnabled && getSqlTemplate() != null) {
            // A null selectValue counts as unchecked.
            final boolean b = selectValue != null && ((Boolean) selectValue).booleanValue();
            String tmp = getSqlTemplate();

            int sep = tmp.indexOf(':');
            // Example: for the template "d >= @:d < @", checked gives "d >= @" and unchecked gives
            // "d < @"; only the first ':' splits, so later colons stay in the second part.
            tmp = b ? tmp.substring(0, sep) : tmp.substring(sep + 1);

            // Up to three '@' are replaced in order, each by a fresh getValueSQL call, and any '@'
            // after the third is kept; e.g. "a=@ or b=@" becomes "a=" + date + " or b=" + date.
            sep = tmp.indexOf('@');
            if (sep == -1) {
                return new SimpleCondition(tmp);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(tmp.substring(0, sep)).append(getValueSQL());
                tmp = tmp.substring(sep + 1);
                sep = tmp.indexOf('@');
                if (sep == -1) {
                    return new SimpleCondition(sb.append(tmp).toString());
                } else {
                    sb.append(tmp.substring(0, sep)).append(getValueSQL());
                    tmp = tmp.substring(sep + 1);
                    sep = tmp.indexOf('@');
                    if (sep == -1) {
                        return new SimpleCondition(sb.append(tmp).toString());
                    } else {
                        sb.append(tmp.substring(0, sep)).append(getValueSQL()).append(tmp.substring(sep + 1));
                        return new SimpleCondition(sb.toString());
                    }
                }
            }
        }

        return VoidCondition.get();
    }


    @Override
    protected String getValueSQL() {
        // Uses the current date at the moment getCondition runs, formatted by SqlTools.toSQLDate,
        // so a condition built on another day differs.
        Date date = Calendar.getInstance().getTime();
        return SqlTools.toSQLDate(date);
    }
}
