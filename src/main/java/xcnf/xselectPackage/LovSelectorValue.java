package xcnf.xselectPackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** LovSelector 用の選択値 */
public final class LovSelectorValue {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * キーを表すオブジェクト
	 */
	private Object key;

	/**
	 * 選択先の記号
	 */
	private Object symbol = "";

	/** 空のインスタンス生成 */
	public LovSelectorValue() {

	}

	/**
	 * Key を設定する
	 *
	 * @param key key
	 */
	void setKey(Object key) {
		this.key = key;
	}

	/**
	 * Key を取得する
	 *
	 */
	public Object getKey() {
		return key;
	}

	/**
	 * symbol を設定する
	 *
	 * @param symbol symbol
	 */
	void setSymbol(Object symbol) {
		this.symbol = symbol;
	}

	/**
	 * 自身を文字列に変換する
	 *
	 * @return 自身を表す文字列
	 */
	@Override
	public String toString() {
		// The same format parseString reads, e.g. key 12 and symbol "A" give "12\nA". Either part
		// null gives "".
		return key == null || symbol == null ? "" : key.toString() + "\n" + symbol.toString();
	}

	/**
	 * value を LovSelectorValue に変換して登録する.
	 *
	 * @param value value
	 *
	 * @return 変換に失敗した場合は true
	 */
	boolean parseString(final String value) {

		if (value != null) {
			int pos = value.indexOf('\n');
			if (pos != -1) {
				try {
					// The key must parse as a long. Everything after the first newline becomes the
					// symbol.
					key = Long.valueOf(value.substring(0, pos));
					symbol = value.substring(pos + 1);
					return false;
				} catch (NumberFormatException exc) {
					logger.debug("", exc);
					// On a bad key it reports failure and keeps the previous key and symbol.
					return true;
				}
			}
		}

		// Null, or text without a newline, resets to an empty value and counts as success.
		key = null;
		symbol = "";
		return false;
	}

}
