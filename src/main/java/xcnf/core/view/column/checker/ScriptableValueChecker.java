/*
 * Value checker that hands the entered value and the cell to a script. It returns the script's
 * result as the checked value, so a script may substitute a different value.
 */
package xcnf.core.view.column.checker;

import java.util.Map;

import org.springframework.scripting.ScriptEvaluator;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

abstract class ScriptableValueChecker extends ScriptableColumnChecker implements LegacyValueChecker {
	
	@Override
	public Object checkValue(final ViewContext ctx, final Object value, final IDataModel model, final int row, final int col) throws Exception {
		Map<String, Object> arguments = scriptArgumentBuilder()
                .cell(Cell.of(model, row, col))
                .ctx(ctx)
				.value(value)
                .model(model)
				.row(row)
				.column(col)
				.build();

		ScriptEvaluator evaluator = this.getScriptEvaluator();
		// Exceptions thrown during evaluation reach the caller unchanged.
		return evaluator.evaluate(this.script, arguments);
	}
}
