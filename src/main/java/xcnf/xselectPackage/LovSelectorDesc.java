/*
 * Selector whose value is a LovSelectorValue: parseParams ignores its text and creates an empty
 * value, loadSelectValue fills it from a saved "key newline symbol" string, and the SQL compares
 * the column with the key alone.
 */
package xcnf.xselectPackage;

import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.CellRenderer;

/**
 * {@link SelectorDesc}の LovSelector
 *
 *
 */
public final class LovSelectorDesc extends SelectorDesc {

	private final static long serialVersionUID = 1;

	/**
	 * パラメータを読み込む
	 *
	 */
	@Override
	public void parseParams(String params) {
		selectValue = new LovSelectorValue();
	}

	/**
	 * valueから選択値を設定する
	 *
	 * @param value value
	 *
	 * @return 変換に失敗した場合は true
	 */
	@Override
	public boolean loadSelectValue(final String value) {
		return ((LovSelectorValue) selectValue).parseString(value);
	}


	@Override
	protected String getValueSQL() {
		return " = " + ((LovSelectorValue) selectValue).getKey();
	}

	/** セルレンダラを取得する. */
	@Override
	public CellRenderer getRenderer() {
		// The renderer is created on first request and reused afterwards.
		if (getCellRenderer() == null) setCellRenderer(new LovSelectorRenderer());
		return getCellRenderer();
	}
}
