package xcnf.core.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that lays mask items out in a grid with {@link GridBagLayout}. Each item is a label and
 * a field side by side; {@link #setColumns(int)} items go in a row, then a new row begins. Call
 * {@link #conclude()} after the last item.
 * <p>
 * Example with two columns: items a, b, c give the rows "la fa lb fb" and "lc fc".
 */
public class GridbagPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Gap between rows, between label and field, and before a following column. */
	private static final int ROW_GAP = 2;
	private static final int LABEL_GAP = 5;
	private static final int COLUMN_GAP = 10;

	/** Number of item columns, each a label and a field. */
	private int columns = 1;

	/** Horizontal weight of each item column's field; columns without a weight get 1. */
	private double[] weights = new double[0];

	/** Laid out like a command panel: without gaps around the items. */
	private boolean cmdPanel;

	/** Grid row and item column the next item goes to. */
	private int row;
	private int column;

	/** Number of column headers set so far; they fill the first grid row. */
	private int headers;

	/** Whether an item takes up spare height, so conclude needs no filler. */
	private boolean verticalFill;

	public GridbagPane() {
		super(new GridBagLayout());
	}

	/**
	 * The number of items in a row; values below 1 count as 1.
	 */
	public void setColumns(int columns) {
		this.columns = Math.max(columns, 1);
	}

	/**
	 * Horizontal weights of the fields, one per item column. An empty array gives every field the
	 * weight 1.
	 */
	public void setWeights(double[] weights) {
		this.weights = (weights == null) ? new double[0] : weights.clone();
	}

	/**
	 * Lays the items out without gaps, as a command panel.
	 */
	public void setCmdPanel() {
		cmdPanel = true;
	}

	/**
	 * Puts a header above the field of the next item column. Headers are set before the first
	 * item; the items then start in the row below.
	 */
	public void setColumnHeader(JComponent header) {
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 2 * headers + 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = insets(0, 0);
		add(header, gbc);
		headers++;
		if (row == 0) {
			row = 1;
		}
	}

	public void addItem(JComponent label, JComponent field, int lines) {
		addItem(label, field, lines, 1);
	}

	/**
	 * Adds an item spanning {@code colspan} item columns; the field takes the room of the spanned
	 * labels. An item that no longer fits the row begins a new row. A field of more than one line
	 * also takes up spare height, in proportion to its lines.
	 */
	public void addItem(JComponent label, JComponent field, int lines, int colspan) {
		final int span = Math.min(Math.max(colspan, 1), columns);
		if (column > 0 && column + span > columns) {
			nextRow();
		}
		final boolean multiLine = lines > 1;
		final int leftGap = (column == 0) ? 0 : COLUMN_GAP;

		if (label != null) {
			final GridBagConstraints lc = new GridBagConstraints();
			lc.gridx = 2 * column;
			lc.gridy = row;
			lc.anchor = multiLine ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
			lc.insets = insets(leftGap, LABEL_GAP);
			add(label, lc);
		}

		final GridBagConstraints fc = new GridBagConstraints();
		fc.gridx = 2 * column + 1;
		fc.gridy = row;
		fc.gridwidth = 2 * span - 1;
		fc.weightx = 0;
		for (int i = column; i < column + span; i++) {
			fc.weightx += (i < weights.length) ? weights[i] : 1.0;
		}
		if (multiLine) {
			fc.fill = GridBagConstraints.BOTH;
			fc.weighty = lines;
			verticalFill = true;
		} else {
			fc.fill = GridBagConstraints.HORIZONTAL;
		}
		fc.anchor = GridBagConstraints.WEST;
		fc.insets = insets(0, 0);
		if (field != null) {
			add(field, fc);
		}

		column += span;
		if (column >= columns) {
			nextRow();
		}
	}

	/**
	 * Ends the layout: unless a field takes up spare height, a filler below the last row keeps
	 * the items at the top.
	 */
	public void conclude() {
		if (column > 0) {
			nextRow();
		}
		if (!verticalFill) {
			final GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = row;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.VERTICAL;
			final Component filler = Box.createVerticalGlue();
			add(filler, gbc);
		}
		revalidate();
	}

	private void nextRow() {
		row++;
		column = 0;
	}

	private Insets insets(int left, int right) {
		return cmdPanel ? new Insets(0, 0, 0, 0) : new Insets(ROW_GAP, left, ROW_GAP, right);
	}
}
