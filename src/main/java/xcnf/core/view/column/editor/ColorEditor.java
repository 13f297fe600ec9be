/*
 * Edits a color cell through a color chooser dialog, in one of two modes. Without parameters, the
 * cell itself holds the color as "red green blue" text. With parameters naming three columns, the
 * components are written into those columns of the same row, and the cell keeps whatever the model
 * holds. startCellEditing opens the dialog and writes the result at once, a mouse press on the
 * field reopens it, and updateValue writes again and detaches that listener. In select mode the
 * overridden steps defer to BasicTextEditor.
 */
package xcnf.core.view.column.editor;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

/**
 * A cell editor for colors.
 */
public final class ColorEditor extends BasicTextEditor {
	
	/** serial version id */
	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ColorEditor.class);

	private Color myColor;

	private String myParams;

	/**
	 * A value of -1 marks the three column indices as not yet looked up; getIndizes resolves them
	 * once from myParams.
	 */
	private int myRIndex = -1;

	private int myGIndex;

	private int myBIndex;

	private MouseListener myMouseListener;
	
	@Override
	public ColorEditor getEditor(final ViewContext thCtx, final String theParams) {
		return Editors.initalizeEditor(thCtx, this, theParams);
	}

	@Override
	public void parseParams(final String theParams) {
		myParams = theParams;
	}

	@Override
	public boolean editOnClick(final boolean isSelectMode) {
		// Outside select mode, a single click starts editing, which opens the chooser.
		if (!isSelectMode) {
			return true;
		} else {
			return super.editOnClick(isSelectMode);
		}
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	protected void updateValue() {
		if (isSelectMode) {
			super.updateValue();
			return;
		}
		myValue = encodeColor(myColor);
		setRgb((String) myValue);
		if (myParams != null) {
			myValue = myModel.getValueAt(myRow, myColumn);
		}
		removeListeners();
		if (myMouseListener != null && textField != null) {
			textField.removeMouseListener(myMouseListener);
		}
	}
	
	/**
	 * Expects "r g b" text, with the parameters naming the red, green and blue columns in that
	 * order. getIndizes runs first so the indices are resolved before any write.
	 */
	private void setRgb(final String theVal) {
		if (myParams == null) {
			return;
		}
		
		Integer aRVal;
		Integer aGVal;
		Integer aBVal;
		String aToken;
		
		getIndizes();
		StringTokenizer aSt = new StringTokenizer(theVal);
		aToken = aSt.nextToken();
		aRVal = Integer.valueOf(aToken);
		myModel.setValueAt(aRVal, myRow, myRIndex);
		aToken = aSt.nextToken();
		aGVal = Integer.valueOf(aToken);
		myModel.setValueAt(aGVal, myRow, myGIndex);
		aToken = aSt.nextToken();
		aBVal = Integer.valueOf(aToken);
		myModel.setValueAt(aBVal, myRow, myBIndex);
	}
	
	private void getIndizes() {
		if (myRIndex == -1) {
			StringTokenizer aSt = new StringTokenizer(myParams);
			String aToken = aSt.nextToken();
			myRIndex = myModel.findColumn(aToken);
			aToken = aSt.nextToken();
			myGIndex = myModel.findColumn(aToken);
			aToken = aSt.nextToken();
			myBIndex = myModel.findColumn(aToken);
		}
	}
	
	@Override
	protected Object getNewValue() {
		if (isSelectMode) {
			return super.getNewValue();
		}
		return myParams != null ? Integer.valueOf(myColor.getRed()) : encodeColor(myColor);
	}
	
	@Override
	public void startCellEditing() {
		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		Color aColor;
		if (myParams != null) {
			getIndizes();
			Integer aR = (Integer) myModel.getValueAt(myRow, myRIndex);
			if (aR == null) {
				aR = 0;
			}
			Integer aG = (Integer) myModel.getValueAt(myRow, myGIndex);
			if (aG == null) {
				aG = 0;
			}
			Integer aB = (Integer) myModel.getValueAt(myRow, myBIndex);
			if (aB == null) {
				aB = 0;
			}
			// A red value of -1 stands for no color and opens the chooser on white; null
			// components count as 0.
			if (aR.intValue() == -1) {
				aColor = new Color(255, 255, 255);
			} else {
				aColor = new Color(aR.intValue(), aG.intValue(), aB.intValue());
			}
		} else {
			aColor = decodeColor((String) myModel.getValueAt(myRow, myColumn));
		}
		myColor = JColorChooser.showDialog(textField, "Farbauswahl", aColor);
		// showDialog returns null when the dialog is cancelled, so the color shown before is kept.
		if (myColor == null) {
			myColor = aColor;
		}
		myValue = encodeColor(myColor);
		if (myParams == null) {
			textField.setText(myValue != null ? myValue.toString() : null);
		}
		setRgb((String) myValue);
		if (myParams != null) {
			myValue = myModel.getValueAt(myRow, myColumn);
		}
		textField.setEditable(false);
		if (myMouseListener == null) {
			myMouseListener = new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent theEvt) {
					startCellEditing();
				}
			};
		}
		
		// Removing the listener before adding it keeps one listener on the field however often
		// editing restarts.
		textField.removeMouseListener(myMouseListener);
		textField.addMouseListener(myMouseListener);
		textField.requestFocus();
	}
	
	@Override
	protected void removeListeners() {
		// dummy
	}

	private static String encodeColor(final Color theColor) {
		if (theColor == null) {
			return null;
		}
		return Integer.toString(theColor.getRed()) + " " + Integer.toString(theColor.getGreen()) + " "
				+ Integer.toString(theColor.getBlue());
	}

	/**
	 * Parses three whitespace-separated integers; too few tokens or a non-number give null instead
	 * of an exception.
	 */
	public static Color decodeColor(final String theCol) {
		Color aCol;
		
		if (theCol == null) {
			return null;
		}
		
		try {
			StringTokenizer aSt = new StringTokenizer(theCol);
			int aRed = Integer.parseInt(aSt.nextToken());
			int aGreen = Integer.parseInt(aSt.nextToken());
			int aBlue = Integer.parseInt(aSt.nextToken());
			aCol = new Color(aRed, aGreen, aBlue);
		} catch (NumberFormatException theExc) {
			LOGGER.debug("", theExc);
			aCol = null;
		} catch (NoSuchElementException theExc) {
			LOGGER.debug("", theExc);
			aCol = null;
		}
		
		return aCol;
	}
}
