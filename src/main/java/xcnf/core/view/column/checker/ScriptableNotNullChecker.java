/*
 * Not-null checker that runs a script for each cell and turns its result into a flag.
 */
package xcnf.core.view.column.checker;

import java.util.Map;

import org.springframework.scripting.ScriptEvaluator;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

abstract class ScriptableNotNullChecker extends ScriptableColumnChecker implements LegacyNotNullChecker {
	
	@Override
	public boolean isNotNull(final ViewContext ctx, final IDataModel model, final int row, final int col) {
		Map<String, Object> arguments = scriptArgumentBuilder()
                .cell(Cell.of(model, row, col))
                .ctx(ctx)
				.model(model)
				.row(row)
				.column(col)
				.build();

		ScriptEvaluator evaluator = this.getScriptEvaluator();
		Object result = evaluator.evaluate(this.script, arguments);

		return this.mapResultToBoolean(result);
	}
	
	/**
	 * Booleans pass through unchanged. Numbers count as true when their int part is nonzero, so
	 * 0.5 gives 0 and is false. Null is false, and any other object, even the string "false", is
	 * true.
	 */
	boolean mapResultToBoolean(Object result) {
		if (result instanceof Boolean) {
			return (boolean) result;
		}
		
		if (result instanceof Number) {
			return ((Number) result).intValue() != 0;
		}
		
		return result != null;
	}	
}
