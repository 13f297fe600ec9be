/*
 * Command panel of the list-of-values dialog, with OK and Cancel buttons that hide the enclosing
 * frame or dialog. parseParams must run before setSelectModel, which takes the names of the key
 * and symbol columns of the view from the stored parameter string. On OK or double click, the
 * selected row's key and symbol are wrapped in a LovSelectorValue, written to row 0 of the target
 * model at the target column, and kept for getResult. isCancelled tells the caller whether Cancel
 * closed the panel.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * LovSelectEditor用コマンドパネル<br>
 *
 */
public final class LovSelectorCmdPanel extends AbstractCmdPanel {

	private final static long serialVersionUID = 1;

	/** 確定ボタン */
	private JButton okButton = new XJButton();

	/** 確定／キャンセルボタンパネル */
	private final JPanel ocPanel = new JPanel();

	/** 選択パネル */
	private final JPanel sPanel = new JPanel();

	/** キャンセルされたときtrue */
	private boolean cancelled;

	/**
	 * Whitespace-separated: view name, key column name, symbol column name.
	 */
	private String params;

	/** KEY カラムのインデックス */
	private int keyIndex;

	/** 記号カラムのインデックス */
	private int symbolIndex;

	/** 現在選択されている LovSelectorValue */
	private LovSelectorValue lsv;

	/** 更新先のmodel */
	private IDataModel selectModel;

	/** 更新先のカラムindex */
	private int selectColumn;

	/**
	 * パラメータを設定する
	 *
	 * @param params
	 *            パラメータ
	 */
	@Override
	public void parseParams(final Object params) {
		this.params = (String) params;
	}

	/**
	 * 更新先のmodelとカラムindexを設定し、KEYと記号のカラムを求める
	 *
	 */
	public void setSelectModel(final IDataModel selectModel, final int selectColumn) {
		this.selectModel = selectModel;
		this.selectColumn = selectColumn;

		var tok = new StringTokenizer(this.params);

		// Fewer than three tokens makes nextToken throw NoSuchElementException.
		tok.nextToken(); // skip view name
		var model = getViewPanel().getViewModel();
		var mVal = tok.nextToken();
		keyIndex = model.findColumn(mVal);
		mVal = tok.nextToken();
		symbolIndex = model.findColumn(mVal);

	}

	/**
	 * 初期化
	 *
	 */
	@Override
	public void init() {

		final JButton cancelButton = new XJButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> LovSelectorCmdPanel.this.doCancel());

		okButton = new XJButton(Labels.okLabel());
		okButton.addActionListener(event -> doOK());

		ocPanel.add(okButton);
		ocPanel.add(cancelButton);

		setLayout(new BorderLayout());
		add(sPanel, BorderLayout.WEST);
		add(ocPanel, BorderLayout.EAST);

	}

	/** 選択されている行のKey、symbolを取得する */
	private void doUpdate() {
		// With no selected row nothing is written and lsv keeps its earlier value, null if none
		// was chosen, while doOK still closes the panel.
		cancelled = false;
		final JTable jTable = getViewPanel().getJTable();
		final var row = JTables.selectedModelRowOf(jTable);
		if (row == -1) return;

		final ViewModel model = getViewPanel().getViewModel();
		final Object key = model.getValueAt(row, keyIndex);
		final Object symbol = model.getValueAt(row, symbolIndex);

		lsv = new LovSelectorValue();
		lsv.setKey(key);
		lsv.setSymbol(symbol);

		// The target is always row 0 of the target model.
		selectModel.setValueAt(lsv, 0, selectColumn);
	}

	/**
	 * 選択されたLovSelectorValueを取得する
	 *
	 * @return 選択されたLovSelectorValue
	 */
	Object getResult() {
		return lsv;
	}

	/**
	 * 処理が中断されたらtrueを返す
	 *
	 * @return 処理が中断されたらtrue
	 */
	boolean isCancelled() {
		return cancelled;
	}

	/** キャンセル */
	private void doCancel() {
		cancelled = true;
		closeFrame();
	}

	/** 確定 */
	private void doOK() {
		doUpdate();
		closeFrame();
	}

	/** ダブルクリック時に確定する */
	@Override
	public void doubleClick() {
		// Going through the button makes a double click run the same doOK path as a click.
		okButton.doClick();
	}

	/** フレームを閉じる */
	private void closeFrame() {
		// Walks up the parents and hides the first ViewFrame or JDialog found; hiding a modal
		// dialog lets the caller's setVisible(true) return.
		for (Container cnt = getParent(); cnt != null; cnt = cnt.getParent()) {
			if (cnt instanceof final ViewFrame frame) {
				frame.setVisible(false);
				return;
			}
			if (cnt instanceof final JDialog dlg) {
				dlg.setVisible(false);
				return;
			}
		}
		// Reached only when no such container encloses the panel; the error is reported and
		// nothing is hidden.
		Global.err(getViewContext(), "can't find ViewFrame");
	}

}
