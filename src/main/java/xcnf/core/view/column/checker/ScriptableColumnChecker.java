/*
 * Common base for checkers whose logic is a script. The parameter string becomes the script
 * source, subclasses supply the evaluator, and the builder collects the named arguments the script
 * sees. A Cell gives scripts one entry point to the row, column, live value and a narrowed model.
 * The deprecated builder steps still pass ctx, model, row and column separately.
 */
package xcnf.core.view.column.checker;

import java.util.HashMap;
import java.util.Map;

import org.springframework.scripting.ScriptEvaluator;
import org.springframework.scripting.ScriptSource;
import org.springframework.scripting.support.StaticScriptSource;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

abstract class ScriptableColumnChecker implements LegacyColumnChecker {
	
	ScriptSource script;
	
	abstract ScriptEvaluator getScriptEvaluator();
	
	@Override
	public void setParams(String script) {
		// Each call replaces the script; until setParams is called, the script stays null.
		this.script = new StaticScriptSource(script);
	}
	
	static ScriptArgumentBuilder scriptArgumentBuilder() {
		return new ScriptArgumentBuilder();
	}
	
	public static final class Cell {
		final ColumnCheckerDataModel model;
		final int row;
		final int column;
		
		private Cell(ColumnCheckerDataModel model, int row, int column) {
			this.model = model;
			this.row = row;
			this.column = column;
		}
		
		static Cell of(IDataModel model, int row, int column) {
			return new Cell(new ColumnCheckerDataModel(model), row, column);
		}
		
		public ColumnCheckerDataModel getModel() {
			return model;
		}
		
		public int getRow() {
			return row;
		}
		
		public int getColumn() {
			return column;
		}
		
		/**
		 * Reads the model on every call, so a script sees the value current at that moment, not
		 * one captured when the Cell was built.
		 */
		public Object getValue() {
			return model.getValueAt(row, column);
		}
	}

	static final class ScriptArgumentBuilder {

		/**
		 * Keys are fixed strings: cell, ctx, model, row, column and value. Setting the same part
		 * twice keeps only the last value.
		 */
		final Map<String, Object> arguments;

		ScriptArgumentBuilder() {
			this.arguments = new HashMap<>();
		}

		ScriptArgumentBuilder cell(Cell cell) {
			this.arguments.put("cell", cell);
			return this;
		}

		/**
		 * @deprecated
		 * Use {@link ScriptableColumnChecker.ScriptArgumentBuilder#cell(Cell)} instead
		 */
		@Deprecated
		ScriptArgumentBuilder ctx(ViewContext ctx) {
			this.arguments.put("ctx", ctx);
			return this;
		}

		/**
		 * @deprecated
		 * Use {@link ScriptableColumnChecker.ScriptArgumentBuilder#cell(Cell)} instead
		 */
		@Deprecated
		ScriptArgumentBuilder model(IDataModel model) {
			this.arguments.put("model", model);
			return this;
		}

		/**
		 * @deprecated
		 * Use {@link ScriptableColumnChecker.ScriptArgumentBuilder#cell(Cell)} instead
		 */
		@Deprecated
		ScriptArgumentBuilder row(int row) {
			this.arguments.put("row", row);
			return this;
		}

		/**
		 * @deprecated
		 * Use {@link ScriptableColumnChecker.ScriptArgumentBuilder#cell(Cell)} instead
		 */
		@Deprecated
		ScriptArgumentBuilder column(int column) {
			this.arguments.put("column", column);
			return this;
		}

		ScriptArgumentBuilder value(Object value) {
			this.arguments.put("value", value);
			return this;
		}

		/**
		 * Returns the builder's own map, so any further builder call would change a map that has
		 * already been handed out.
		 */
		final Map<String, Object> build() {
			return this.arguments;
		}
	}
}
