/*
 * Shows an image read from the database for exactly one selected row, keyed by that row's NR
 * value; any other selection clears it. build must run first, since fill and clear use the
 * ImagePanel it creates. The per-row fill and focus methods do nothing, and getFieldAt returns
 * null.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.view.form.builder.ImagePanel;
import xcnf.core.view.form.builder.XfImageReader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

final public class ImageMask extends AbstractMaskPane {
	private static final long serialVersionUID = 1L;
	private final transient Logger logger = LoggerFactory.getLogger(this
            .getClass());
	private ImagePanel myImagePanel;
	/**
	 * Key of the image on display; fill skips the database read when the row's NR value equals it.
	 */
	private Object myLastKey;
	
	@Override
	public void build(String param, int value, ViewPanel parent) {
		setLayout(new BorderLayout());
		myImagePanel = new ImagePanel();
		add(myImagePanel);
	}

	@Override
	public void fill(int[] index, IMaskPane.FillReason fillReason) {
		if (index.length != 1) {
			clear();
			// Resetting to -1 makes the next single-row fill reload unless its key equals -1.
			myLastKey = -1;
			return;
		}
		ViewModel model = myViewPanel.getViewModel();
		Object obj = ViewModels.getValueAt(model, index[0], "NR");
		if (obj.equals(myLastKey)) return;
		myLastKey = obj;
		try {
			myImagePanel.setContent(new XfImageReader().readFromDB(myViewPanel.getViewContext(), myLastKey));
		} catch (SQLException exc) {
			logger.debug("", exc);
			myImagePanel.setContent(null);
		}
	}
	
	@Override
	protected void fill(int row, boolean focused, boolean firstOnly) {
		
	}
	
	@Override
	public void clear() {
		myImagePanel.setContent(null);
	}
	
	@Override
	public void setFocusAt(int index) {
		
	}

	@Override
	public IMaskField getFieldAt(int index) {
		return null;
	}
	
}
