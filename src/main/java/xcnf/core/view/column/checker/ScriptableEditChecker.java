/*
 * Edit checker whose editability code comes from a script. The script receives the cell together
 * with the older separate arguments.
 */
package xcnf.core.view.column.checker;

import java.util.Map;

import org.springframework.scripting.ScriptEvaluator;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

abstract class ScriptableEditChecker extends ScriptableColumnChecker implements LegacyEditChecker {
	
	@Override
	public int getEditable(final ViewContext ctx, final IDataModel model, final int row, final int col) {
		Map<String, Object> arguments = scriptArgumentBuilder()
                .cell(Cell.of(model, row, col))
                .ctx(ctx)
				.model(model)
				.row(row)
				.column(col)
				.build();

		ScriptEvaluator evaluator = this.getScriptEvaluator();
		Object result = evaluator.evaluate(this.script, arguments);

		return this.mapResultToInt(result);
	}
	
	/**
	 * A numeric result is truncated to an int, so 2.9 gives 2. Null or any non-number gives -1,
	 * which matches none of the editability constants.
	 */
	int mapResultToInt(Object result) {
		if (result instanceof Number) {
			return ((Number) result).intValue();	
		}

		return -1;
	}
	
}
