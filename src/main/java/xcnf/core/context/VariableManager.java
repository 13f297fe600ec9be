/*
 * Holds a cached map of variable names to string values for one view context and writes changes
 * back to `XCNF_VARIABLE`. The builder supplies a preloaded map and a `Scope`, whose SQL fragment
 * and arguments select this context's rows. Setters change the map first and then run an `UPDATE`
 * limited by that scope. The typed getters throw `NoSuchElementException` for names absent from
 * the map, while `getValue` returns null for them.
 */
package xcnf.core.context;

import com.google.common.base.Strings;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import xcnf.core.ProfileType;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Instances of this class manage variables.
 */
public final class VariableManager implements ViewContextObject {

	private final ViewContext viewContext;
	private final String appName;
	private final Scope scope;
	private final Map<String, String> managedVariables;

	private VariableManager(ViewContext viewContext, Scope scope, Map<String, String> variables) {
        this.viewContext = viewContext;
		// A null or empty context name is stored as `*` in `APP_NAME` on insert.
		this.appName = Strings.isNullOrEmpty(viewContext.getName()) ? "*" : viewContext.getName();
        this.scope = scope;
		this.managedVariables = variables;
	}

	static VariableManager newVariableManager(ViewContext viewContext, Scope scope, Map<String, String> variables) {
		return new VariableManager(viewContext, scope, variables);
	}

	public void createVariable(String name) throws SQLException {
		// Any cached name, even one with a null value, skips the insert.
		if (this.managedVariables.containsKey(name))
			return;
		String cmd = "INSERT INTO XCNF_VARIABLE(APP_NAME,VAR_NAME,PROFILE_NR,TYPE)VALUES(?,?,?,?)"; //$NON-NLS-1$
		SqlExecutor.executeCmdInTransaction(
			viewContext,cmd, this.appName, name, ViewContexts.getLayoutProfileFor(viewContext), ProfileType.LAYOUT.getType()
		);
		// Caching null makes `containsVariable` true and `getString` return null, while `getInt`
		// on that value fails in `parseInt`.
		this.managedVariables.put(name, null);
	}

	public boolean containsVariable(String name) {
		return this.managedVariables.containsKey(name);
	}

	public Date getDate(String name) throws ParseException {
		if (!this.managedVariables.containsKey(name))
			throw newVariableNotDefinedException(name);
		// Uses a clone of the default-locale date format; text in any other layout makes `parse`
		// throw `ParseException`.
		DateFormat df = (DateFormat) DateFormat.getDateInstance().clone();
		return df.parse(this.managedVariables.get(name));
	}

	public int getInt(String name) {
		if (!this.managedVariables.containsKey(name))
			throw newVariableNotDefinedException(name);
		return Integer.parseInt(this.managedVariables.get(name));
	}

	public String getString(String name) {
		if (!this.managedVariables.containsKey(name))
			throw newVariableNotDefinedException(name);
		return this.managedVariables.get(name);
	}

	/**
	 * The exception is thrown here; the return type only lets call sites write `throw`.
	 */
	private static NoSuchElementException newVariableNotDefinedException(String name) {
		throw new NoSuchElementException("variable '"+name + "' not defined");
	}

	public String getValue(String name, String defaulValue) {
		String value = this.getValue(name);
		return value == null ? defaulValue : value;
	}

	public String getValue(String name) {
		return this.managedVariables.get(name);
	}

	public void setInt(String name, int value) throws SQLException {
		this.setValue(name, Integer.toString(value));
	}

	public void setString(String name, String value) throws SQLException {
		this.setValue(name, value);
	}

	public void setDate(String name, Date value) throws SQLException {
		DateFormat df = (DateFormat) DateFormat.getDateInstance().clone();
		this.setValue(name, df.format(value));
	}

	/**
	 * The map is updated before the SQL runs, so a failing update leaves the new value cached. The
	 * arguments are value, name, then the scope's own arguments, matching the placeholder order.
	 */
	public void setValue(String name, String value) throws SQLException {
		this.managedVariables.put(name, value);
		String sql = "UPDATE XCNF_VARIABLE set VAR_VALUE=? where VAR_NAME=? and " + this.scope.whereTerm;
		List<Object> sqlArgs = new ArrayList<>();
		sqlArgs.add(value);
		sqlArgs.add(name);
		sqlArgs.addAll(this.scope.whereTermArgs);
		SqlExecutor.executeCmdInTransaction(viewContext, sql, sqlArgs.toArray());
	}

	/**
	 * Keeps the where-fragment and its positional arguments together, so that every query using it
	 * binds them in the same order.
	 */
	static class Scope {

		final String whereTerm;
		final List<Object> whereTermArgs;

		Scope(String whereTerm, List<Object> whereTermArgs) {
			this.whereTerm = whereTerm;
			this.whereTermArgs = whereTermArgs;
		}

	}
}
