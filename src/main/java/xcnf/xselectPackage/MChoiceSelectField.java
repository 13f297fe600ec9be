/*
 * Select field offering the modifiers '|', '&' and '='; setModifier writes the chosen one into row
 * 3 of the field's data model at the field's own column.
 */
package xcnf.xselectPackage;

import xcnf.core.view.column.EditField;

public final class MChoiceSelectField extends EditField {
	private static final long serialVersionUID = 1L;
	public static final char OR = '|';
	public static final char AND = '&';
	public static final char EQ = '=';

	public static final String[] MODIFIERS = { String.valueOf(OR), String.valueOf(AND), String.valueOf(EQ) };

	/**
	 * 選択時の修飾子リストを返す.
	 *
	 * @return 修飾子リスト
	 */
	@Override
	public String[] getModifiers() {
		return MODIFIERS;
	}

	/**
	 * ビュー選択時の修飾子を設定する.
	 */
	@Override
	public void setModifier(final String modifier) {
		getDataModel().setValueAt(modifier, 3, getColumn());
	}
}
