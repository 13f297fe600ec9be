/*
 * Creates a `VariableManager` for a view context. `build` first derives a scope from the context
 * name, the access profile (explicit or looked up through `ViewContexts`) and the layout profile.
 * It then loads the matching variable rows into a map, or leaves the map empty when the context
 * has no data source.
 */
package xcnf.core.context;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

import xcnf.core.ProfileType;

public final class VariableManagerBuilder {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	private final ViewContext ctx;
	private String accessProfile;

	private VariableManagerBuilder(ViewContext ctx) {
		this.ctx = Objects.requireNonNull(ctx);
	}

	public static VariableManagerBuilder builder(ViewContext ctx) {
		return new VariableManagerBuilder(ctx);
	}

	public VariableManagerBuilder accessProfile(String accessProfile) {
		this.accessProfile = accessProfile;
		return this;
	}

	public VariableManager build() {
		VariableManager.Scope scope = buildScope();
		Map<String, String> variables = loadVariables(scope);
		return VariableManager.newVariableManager(ctx, scope, variables);
	}

	/**
	 * Rows come sorted by name, descending type, then profile number; each `put` overwrites the
	 * earlier one, so for every name the row sorting last wins.
	 */
	private Map<String, String> loadVariables(VariableManager.Scope scope) {
		Map<String, String> variables = Maps.newHashMap();
		if (ctx.getDataSource() == null) {
			logger.warn("Skipped loading of variables, e.g. we are dealing with a class view context!");
			return variables;
		}
		StringBuilder sql = new StringBuilder()
			.append("select VAR_NAME,VAR_VALUE") //
			.append(" from XCNF_VARIABLE where ") //
			.append(scope.whereTerm) //
			.append(" order by VAR_NAME,TYPE desc,PROFILE_NR") // tricky shadow profile order
			;
		// Queries run on the context's `XCNFContentDataSource` instance, not on the value checked
		// above.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ctx.getInstance(XCNFContentDataSource.class));
		jdbcTemplate
			.query(
				sql.toString(), 
				(RowCallbackHandler) resultSet -> variables.put(resultSet.getString(1), resultSet.getString(2)),
				scope.whereTermArgs.toArray()
			);
		return variables;
	}

	private VariableManager.Scope buildScope() {
		StringBuilder whereTerm = new StringBuilder();
		ImmutableList.Builder<Object> whereTermArgs = ImmutableList.builder();
		String appName = ctx.getName();
		// An explicitly set access profile takes priority; only if none was set is `ViewContexts`
		// asked.
		String accessProfileToUse = Objects.requireNonNullElseGet(accessProfile, () -> ViewContexts.getAccessProfileFor(ctx));
		// Profile `0` alone needs a single placeholder; any other profile matches both `0` and
		// itself.
		boolean defaultAccess = "0".equals(accessProfileToUse);
		if (!Strings.isNullOrEmpty(appName)) {
			whereTerm.append("APP_NAME=? AND ");
			whereTermArgs.add(appName);
		}
		whereTerm.append("(TYPE=?");
		whereTermArgs.add(ProfileType.ACCESS.getType());
		whereTerm.append(" AND PROFILE_NR");
		if (defaultAccess) {
			whereTerm.append("=?");
			whereTermArgs.add("0");
		} else {
			whereTerm.append(" in (?,?)");
			whereTermArgs.add("0");
			whereTermArgs.add(accessProfileToUse);
		}
		// With app `app` and profile `7`, the fragment is `APP_NAME=? AND (TYPE=? AND PROFILE_NR
		// in (?,?) OR TYPE=? AND PROFILE_NR=?)`. Since AND binds tighter than OR, the arguments
		// are app, access type, `0`, `7`, layout type, layout profile.
		whereTerm.append(" OR TYPE=? AND PROFILE_NR=?)");
		whereTermArgs.add(ProfileType.LAYOUT.getType());
		whereTermArgs.add(ViewContexts.getLayoutProfileFor(ctx));
		return new VariableManager.Scope(whereTerm.toString(), whereTermArgs.build());
	}
}
