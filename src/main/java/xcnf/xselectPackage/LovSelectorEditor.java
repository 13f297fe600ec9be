/*
 * Cell editor that opens, on a click, a modal read-only list-of-values dialog for the view named
 * by the first parameter token, and ends editing with the row the user picked. startCellEditing
 * builds the view panel with LovSelectorCmdPanel, gives it the full parameter string and the
 * editor's model and column, shows the dialog, then takes the panel's result as the value. Cancel
 * cancels editing; any other close stops it.
 */
package xcnf.xselectPackage;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** LOVダイアログを表示するエディタ */
public final class LovSelectorEditor extends BasicTextEditor {

	private final static long serialVersionUID = 1;

	/** LOVパラメータ */
	private String lovParams;

	/** LOVダイアログのビュー名 */
	private String viewName;

	/**
	 * 初期化したエディタを返す.
	 *
	 * @param params パラメータ
	 * @return エディタ
	 */
	@Override
	public LovSelectorEditor getEditor(final ViewContext vCtx, String params) {
		return Editors.initalizeEditor(vCtx, this, params);
	}

	@Override
	public void parseParams(String params) {

		final var tokenizer = new StringTokenizer(params);

		try {
			viewName = tokenizer.nextToken();
		} catch (NoSuchElementException exc) {
			// Empty params leave no first token; the NoSuchElementException is rethrown as an
			// IllegalArgumentException naming the params.
			throw new IllegalArgumentException("can't parse params " + params, exc);
		}

		// The whole string is kept because the command panel reads the key and symbol column names
		// from it.
		lovParams = params;
	}
	/**
	 * クリックで編集を開始する
	 *
	 * @param selectMode selectMode
	 */
	@Override
	public boolean editOnClick(final boolean selectMode) {
		return true;
	}

	/**
	 * 次のセルの編集はサポートしない
	 *
	 * @return 常に false
	 */
	@Override
	public boolean supportEditNext() {
		return false;
	}

	/** セル編集開始. LOVダイアログを表示し、選択結果で編集を終了する */
	@Override
	public void startCellEditing() {

		// ビューパネル生成
		final var frameGenerator = ViewFrameGenerator.generator(getViewContext());
		frameGenerator.readOnly();
		frameGenerator.setCmdPanel(LovSelectorCmdPanel.class, lovParams);
		frameGenerator.viewName(viewName);

		// push is paired with pop on both paths: on failure here, before rethrowing, and after the
		// dialog closes.
		EditorControl.push();
		final ViewPanel viewPanel;
		try {
			viewPanel = frameGenerator.generateViewPanel();

			// viewPanel 初期化時、リスナーに通知されないようにする
			final CellEditorListener[] listeners = getCellEditorListeners();
			for (final CellEditorListener listener : listeners) {
				removeCellEditorListener(listener);
			}
			try {
				viewPanel.init();
			} finally {
				for (final CellEditorListener listener : listeners) {
					addCellEditorListener(listener);
				}
			}
		} catch (RuntimeException | Error exc) {
			EditorControl.pop();
			throw exc;
		}

		// cmdPanel の model/column を設定
		final var cmd = (LovSelectorCmdPanel) viewPanel.getCmdPanel();
		cmd.setSelectModel(myModel, myColumn);

		// ビューパネル表示
		final var dialog = new JDialog(Global.getMainFrame(), true);

		viewPanel.setParentDialog(dialog);
		viewPanel.setPosition();

		dialog.setTitle(viewPanel.getViewDesc().getViewTitle());
		dialog.getContentPane().add((JPanel)viewPanel);

		dialog.pack();
		// The modal dialog blocks here until the command panel hides it, and is then disposed.
		dialog.setVisible(true);
		dialog.dispose();

		// 選択結果を取得
		myValue = cmd.getResult();
		final boolean cancelled = cmd.isCancelled();

		EditorControl.pop();

		if (cancelled) cancelCellEditing(); else stopCellEditing();
	}

	@Override
	protected String checkValue() {
		return null;
	}

	@Override
	protected void updateValue() {
	}



}
