package xcnf.core.swing;

import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JTable;

public final class JTables {

	private JTables() {
	}

	/**
	 * Gets an array with the model row indices corresponding to the view
	 * indices of {@code table}.
	 * 
	 * @param table
	 *            the table, whose model rows shall be retrieved
	 * @return the model row indices of {@code table}
	 */
	public static int[] mapRowsToModelRowsOf(JTable table) {
		// Element i is the model row shown at view row i, so the length is the view row count and
		// rows hidden by a filter do not appear. An empty table gives an empty array.
		return IntStream.range(0, table.getRowCount()).map(table::convertRowIndexToModel).toArray();
	}

	/**
	 * Gets an array with the model column indices corresponding to the view
	 * columns of {@code table}.
	 * 
	 * @param table
	 *            the table, whose columns shall be retrieved
	 * @return the model column indices of {@code table}
	 */
	public static int[] mapColumnsToModelColumnsOf(JTable table) {
		// Element i is the model column at view position i, so user column reordering is
		// reflected.
		return IntStream.range(0, table.getColumnCount()).map(table::convertColumnIndexToModel).toArray();
	}

	/**
	 * Gets the selected model row in {@code table}. It is assumed that a
	 * single row selection is employed.
	 * 
	 * @param table
	 *            the jtable to be queried with respect to its seletion
	 * @return the selected model row or {@code -1} if the selection is empty
	 */
	public static int selectedModelRowOf(JTable table) {
		int rowIndex = table.getSelectedRow(); // returns the first of possibly
												// multiple selected rows
		return (rowIndex == -1) ? -1 : table.convertRowIndexToModel(rowIndex);
	}

	/**
	 * Gets the selected model rows of {@code table}.
	 * 
	 * @param table
	 *            the jtable to be polled for the selected model rows
	 * @return the (unsorted) array of selected rows in {@code table}
	 */
	public static int[] selectedModelRowsOf(JTable table) {
		// Selected view rows come back ascending, so with a sorter the model indices follow view
		// order, not model order.
		return Arrays.stream(table.getSelectedRows()) // returns the (sorted)
														// view rows
				.map(table::convertRowIndexToModel).toArray();
	}

	/**
	 * Converts model rows to view rows of {@code table}.
	 * 
	 * @param table
	 *            the table
	 * @param modelRows
	 *            the collection of model row indices
	 * @return the corresponding view row indices; {@code -1} for model rows
	 *         not present in the view
	 */
	public static IntStream toViewRowsOf(JTable table, int[] modelRows) {
		// The stream is lazy: conversion happens when it is consumed, against the sorter state at
		// that moment.
		return Arrays.stream(modelRows).map(table::convertRowIndexToView);
	}

	/**
	 * Converts model rows to view rows of {@code table}. Model rows not
	 * present in the view are filtered out.
	 * 
	 * @param table
	 *            the table
	 * @param modelRows
	 *            the collection of model row indices
	 * @return the corresponding collection of view row indices
	 */
	public static int[] toExistingViewRowsOf(JTable table, int[] modelRows) {
		// -1 marks model rows hidden by the filter.
		return toViewRowsOf(table, modelRows).filter(viewRow -> viewRow != -1).toArray();
	}

	public static boolean selectFirstRowOf(JTable table) {
		// Guarding the empty table keeps setRowSelectionInterval from getting an out-of-range
		// index; false reports that nothing was selected.
		if (table.getRowCount() == 0) {
			return false;
		}
		table.setRowSelectionInterval(0, 0);
		return true;
	}

	public static boolean selectFirstColumnOf(JTable table) {
		if (table.getColumnCount() == 0) {
			return false;
		}
		table.setColumnSelectionInterval(0, 0);
		return true;
	}

	public static boolean selectLastRowOf(JTable table) {
		int lastRow = table.getRowCount() - 1;
		// An empty table gives -1 here.
		if (lastRow == -1) {
			return false;
		}
		table.setRowSelectionInterval(lastRow, lastRow);
		return true;
	}

	public static boolean selectLastColumnOf(JTable table) {
		int lastColumn = table.getColumnCount() - 1;
		if (lastColumn == -1) {
			return false;
		}
		table.setColumnSelectionInterval(lastColumn, lastColumn);
		return true;
	}

	public static boolean selectModelRowOf(JTable table, int modelRowIndexToSelect) {
		return selectModelRowOf(table, modelRowIndexToSelect, false);
	}

	public static boolean selectModelRowOf(JTable table, int modelRowIndexToSelect, boolean scrollRectToVisible) {
		// true scrolls to the cell in view column 0; false maps to -1, which disables scrolling.
		return selectModelRowOf(table, modelRowIndexToSelect, scrollRectToVisible ? 0 : -1);
	}

	public static boolean selectModelRowOf(JTable table, int modelRowIndexToSelect, int scrollRectToVisibleViewColumnIndex) {
		// Bounds are checked against the model, not the view. A model row hidden by the filter
		// still converts to -1, and selectViewRowOf then returns false for it.
		if (modelRowIndexToSelect < 0 || modelRowIndexToSelect >= table.getModel().getRowCount()) {
			return false;
		}
		return selectViewRowOf(table, table.convertRowIndexToView(modelRowIndexToSelect), scrollRectToVisibleViewColumnIndex);
	}

	public static boolean selectViewRowOf(JTable table, int viewRowIndexToSelect, boolean scrollRectToVisible) {
		return selectViewRowOf(table, viewRowIndexToSelect, scrollRectToVisible ? 0 : -1);
	}

	public static boolean selectViewRowOf(JTable table, int viewRowIndexToSelect, int scrollRectToVisibleViewColumnIndex) {
		if (viewRowIndexToSelect < 0 || viewRowIndexToSelect >= table.getRowCount()) {
			return false;
		}
		table.setRowSelectionInterval(viewRowIndexToSelect, viewRowIndexToSelect);
		// -1 is the "do not scroll" value; any other value is the view column whose cell rectangle
		// is scrolled into view.
		if (scrollRectToVisibleViewColumnIndex != -1) {
			table.scrollRectToVisible(table.getCellRect(viewRowIndexToSelect, scrollRectToVisibleViewColumnIndex, true));
		}
		return true;
	}

	/**
	 * Adds a row selection to the already selected jtable rows.
	 * 
	 * @param table
	 *            the jtable to modifiy its selection
	 * @param modelRowIndexToAdd
	 *            the model row index to add
	 * @return {@code true} if successful
	 *
	 */
	public static boolean addModelRowSelectionOn(JTable table, int modelRowIndexToAdd) {
		// A hidden model row converts to -1, which the view variant rejects with false.
		return addViewRowSelectionOn(table, table.convertRowIndexToView(modelRowIndexToAdd));
	}

	/**
	 * Adds several row selections to the already selected rows of {@code table}.
	 * 
	 * @param table
	 *            the jtable to add row selections to
	 * @param modelRowIndicesToAdd
	 *            the array of rows to add
	 */
	public static void addModelRowSelectionOn(JTable table, int[] modelRowIndicesToAdd) {
		// While adjusting, listeners get intermediate events flagged as adjusting; clearing the
		// flag sends one final event for the whole batch.
		table.getSelectionModel().setValueIsAdjusting(true);
		IntStream.of(modelRowIndicesToAdd)
				.map(table::convertRowIndexToView)
				.filter(tableRow -> tableRow != -1)
				.forEach(tableRow -> table.addRowSelectionInterval(tableRow, tableRow));
		table.getSelectionModel().setValueIsAdjusting(false);
	}

	/**
	 * Adds a row selection to the already selected jtable rows.
	 * 
	 * @param table
	 *            the jtable to modifiy its selection
	 * @param viewRowIndexToAdd
	 *            the view row index to add
	 * @return {@code true} if successful
	 *
	 */
	public static boolean addViewRowSelectionOn(JTable table, int viewRowIndexToAdd) {
		// Also rejects the -1 produced for hidden model rows.
		if (viewRowIndexToAdd < 0 || viewRowIndexToAdd >= table.getRowCount()) {
			return false;
		}
		table.addRowSelectionInterval(viewRowIndexToAdd, viewRowIndexToAdd);
		return true;
	}

}
