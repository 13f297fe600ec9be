/*
 * Compares a source and a destination view model whose rows are paired by a key built from key
 * columns, then either applies the differences to the destination or shows them in a read-only
 * panel. Position k of the paired index arrays links source column mySrcIndex[k] to destination
 * column myDstIndex[k], and a -1 on either side leaves that pair out. Both merge and the merge
 * panel look rows up through the key maps from hashDst and hashSrc, which store row numbers and so
 * must be rebuilt whenever rows move.
 */
package xcnf.importPackage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public final class ViewMerger
{
	private final ViewContext viewContext;

	private final ViewModel mySrcModel;
	/**
	 * Column positions whose values, joined by getKey, identify a row; source and destination key
	 * columns must give the same text for rows to pair up.
	 */
	private final int[]      mySrcKeyIndex;
	private final int[]      mySrcIndex;

	private final ViewModel myDstModel;
	private final int[]      myDstKeyIndex;
	private final int[]      myDstIndex;

	private ViewModel myMergeModel;

	/**
	 * Key text to row number; when several rows share a key, the last one wins because put
	 * overwrites.
	 */
	private Map<String, Integer> myDstHash;
	private Map<String, Integer> mySrcHash;

  public ViewMerger (ViewContext viewContext, ViewModel srcModel, int[] srcKeyIndex, int[] srcIndex,
                     ViewModel dstModel, int[] dstKeyIndex, int[] dstIndex)
  {
		mySrcModel    = srcModel;
		// mySrcIndex drives every column loop and myDstIndex is read at the same positions, so
		// dstIndex must be at least as long as srcIndex.
		mySrcKeyIndex = srcKeyIndex.clone();
		mySrcIndex    = srcIndex.clone();
		myDstModel    = dstModel;
		myDstKeyIndex = dstKeyIndex.clone();
		myDstIndex    = dstIndex.clone();
    this.viewContext = viewContext;
  }

	public void merge (boolean inserts, boolean updates, boolean deletes) throws Exception
	{
		// Key maps are built on the first call and reused by later merges; the destination map is
		// rebuilt after deletes.
		if (myDstHash == null)
		{
			hashDst();
		}

		if (mySrcHash == null)
		{
			hashSrc();
		}

		if (deletes)
		{
			int rows = myDstModel.getRowCount();
			// Walks from the last row down so deleting row i never shifts the rows still to be
			// visited.
			for (int i = rows-1; i >= 0; i--)
			{
				String key = getKey(myDstModel, myDstKeyIndex, i);
				Integer srcRow = mySrcHash.get(key);
				if (srcRow == null)
				{
					myDstModel.deleteRow(i);
				}
			}
			// Row numbers after each deleted row have shifted, so the map is rebuilt before
			// updates look rows up by key.
			hashDst();
		}

		if (updates)
		{
			int rows = mySrcModel.getRowCount();
			for (int i = 0; i < rows; i++)
			{
				String key = getKey(mySrcModel, mySrcKeyIndex, i);
				Integer dstRow = myDstHash.get(key);
				if (dstRow != null)
				{
					if (checkModification(mySrcModel, i, myDstModel, dstRow))
					{
						update(i, dstRow);
					}
				}
			}
		}

		if (inserts)
		{
			int rows = mySrcModel.getRowCount();
			for (int i = 0; i < rows; i++)
			{
				String key = getKey(mySrcModel, mySrcKeyIndex, i);
				Integer dstRow = myDstHash.get(key);
				if (dstRow == null)
				{
					// The map is not extended here, so a key repeated in the source inserts one
					// row per occurrence.
					insertRow(mySrcModel, i, myDstModel);
				}
			}
		}

		myDstModel.save(false);
	}

	public ViewPanel getMergePanel ()
	{
		makeMergeModel();
		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewContext);
		ViewDesc viewDesc = myMergeModel.getViewDesc();

		viewDesc.setSelPanelType(SimpleFilterPanel.class.getName());
		// Offers the three flag columns as filter choices; every column is then made non-editable
		// so the preview can't be changed.
		viewDesc.setSelPanelParams("X_NEW 2 X_MOD 2 X_DEL 2");
		viewDesc.setFilterLayout(null);
		viewDesc.setCmdPanelType(null);
		viewDesc.setEditable(false);
		viewDesc.setStdButtons(false);
		for (int k = 0; k < viewDesc.cd.length; k++)
		{
			viewDesc.cd[k].editable = 0;
		}

		vpg.setViewModel(myMergeModel, viewDesc);
		ViewPanel panel = vpg.generateViewPanel();
		panel.init();
		panel.start();

		return panel;
	}

	private void update (int srcRow, int dstRow)
	{
  	for (int k = 0; k < mySrcIndex.length; k++)
		{
    	// Writes every mapped column, including those checkModification skips because they are not
    	// writeable 2.
    	if (mySrcIndex[k] != -1 && myDstIndex[k] != -1)
			{
				Object value = mySrcModel.getValueAt(srcRow, mySrcIndex[k]);
				myDstModel.setValueAt(value, dstRow, myDstIndex[k]);
			}
		}
	}

  private void makeMergeModel ()
  {
		AbstractColumnDesc[] cds = myDstModel.getAllColumnDescs();
		// Four boolean flag columns follow the destination's columns; with 5 destination columns
		// X_NEW lands at 5, X_MOD at 6, X_DEL at 7 and X_OLD at 8.
		AbstractColumnDesc[] newCds = new AbstractColumnDesc[cds.length + 4];
   	System.arraycopy(cds, 0, newCds, 0, cds.length);

		int myNewIndex = cds.length;
		int modIndex   = myNewIndex + 1;
		int delIndex   = modIndex   + 1;
		int oldIndex   = delIndex   + 1;

		newCds[myNewIndex] = new ColumnDescBoolean("X_NEW");
		newCds[myNewIndex].columnIndex = myNewIndex;

		newCds[modIndex]   = new ColumnDescBoolean("X_MOD");
		newCds[modIndex].columnIndex = modIndex;

		newCds[delIndex]   = new ColumnDescBoolean("X_DEL");
		newCds[delIndex].columnIndex = delIndex;

		newCds[oldIndex]   = new ColumnDescBoolean("X_OLD");
		newCds[oldIndex].columnIndex = oldIndex;

		for (int i = cds.length; i < newCds.length; i++)
		{
			newCds[i].columnLabel = newCds[i].maskLabel = newCds[i].columnName;
		}
		newCds[oldIndex].columnLabel = "alter Wert";

    int[] selected = {};
    myMergeModel = myDstModel.copy(selected, true, false);
		((IViewModelDbi)myMergeModel).setColumnDesc(viewContext, newCds);
		((IViewModelDbi)myMergeModel).init(0);

		// Maps are rebuilt because the destination may have changed since the last merge.
		hashDst();
		hashSrc();

		// Three passes fill the preview: new rows first, then modified pairs, then rows that would
		// be deleted.
		int rows = mySrcModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String key = getKey(mySrcModel, mySrcKeyIndex, i);
			Integer dstRow = myDstHash.get(key);
			if (dstRow == null)
			{
				int newRow = insertRow(mySrcModel, i, myMergeModel);
				myMergeModel.setValueAt(Boolean.TRUE, newRow, myNewIndex);
			}
		}

		rows = mySrcModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String key = getKey(mySrcModel, mySrcKeyIndex, i);
			Integer dstRow = myDstHash.get(key);
			if (dstRow != null)
			{
				if (checkModification(mySrcModel, i, myDstModel, dstRow))
				{
					// A modified record appears twice: the destination's current values flagged
					// X_MOD and X_OLD, followed by the source's values flagged X_MOD only.
					int newRow = insertRow(myDstModel, dstRow, myMergeModel);
					myMergeModel.setValueAt(Boolean.TRUE, newRow, modIndex);
					myMergeModel.setValueAt(Boolean.TRUE, newRow, oldIndex);
					newRow = insertRow(mySrcModel, i, myMergeModel);
					myMergeModel.setValueAt(Boolean.TRUE, newRow, modIndex);
				}
			}
		}

		rows = myDstModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String key = getKey(myDstModel, myDstKeyIndex, i);
			Integer srcRow = mySrcHash.get(key);
			if (srcRow == null)
			{
				int newRow = insertRow(myDstModel, i, myMergeModel);
				myMergeModel.setValueAt(Boolean.TRUE, newRow, delIndex);
				myMergeModel.setValueAt(Boolean.TRUE, newRow, oldIndex);
			}
		}

		// The filled model is confirmed, then wrapped in a SimpleFilterModel that carries over its
		// view description.
		myMergeModel.confirm();
		ViewDesc viewDesc = myMergeModel.getViewDesc();
		myMergeModel = new SimpleFilterModel(myMergeModel);
    myMergeModel.setViewDesc(viewDesc);
		((SimpleFilterModel)myMergeModel).preInit();
    myMergeModel.remap(true);
	}

	private int insertRow (ViewModel srcModel, int srcRow, ViewModel dstModel)
	{
		int newRow = dstModel.insertRow();
		// Reading from the destination needs destination column positions; values always land in
		// destination positions, which also fit the merge model because it holds the destination's
		// columns plus four appended ones.
		int[] readIndex = (srcModel == myDstModel) ? myDstIndex : mySrcIndex;
  	for (int k = 0; k < mySrcIndex.length; k++)
		{
    	if (mySrcIndex[k] != -1 && myDstIndex[k] != -1)
			{
				Object value = srcModel.getValueAt(srcRow, readIndex[k]);
				dstModel.setValueAt(value, newRow, myDstIndex[k]);
			}
		}
		return newRow;
	}

	private boolean checkModification (ViewModel srcModel, int srcRow, ViewModel dstModel, int dstRow)
	{
		for (int k = 0; k < mySrcIndex.length; k++)
		{
    	if (mySrcIndex[k] != -1 && myDstIndex[k] != -1)
			{
				AbstractColumnDesc columnDesc = dstModel.getColumnDesc(myDstIndex[k]);
				// Only columns whose descriptor has writeable 2 are compared; the first differing
				// pair returns true, and Objects.equals treats two nulls as equal.
				if (columnDesc.writeable == 2)
				{
					Object srcValue = srcModel.getValueAt(srcRow, mySrcIndex[k]);
					Object dstValue = dstModel.getValueAt(dstRow, myDstIndex[k]);
					if (!Objects.equals(srcValue, dstValue))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	private void hashDst ()
	{
	  myDstHash = new HashMap<>();
		int rows = myDstModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String key = getKey(myDstModel, myDstKeyIndex, i);
			myDstHash.put(key, i);
		}
	}

	private void hashSrc ()
	{
	  mySrcHash = new HashMap<>();
		int rows = mySrcModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String key = getKey(mySrcModel, mySrcKeyIndex, i);
			mySrcHash.put(key, i);
		}
	}

	private static String getKey (ViewModel viewModel, int[] keyIndex, int row)
	{
		// With no key columns every row gets the same key, so each map ends up with a single
		// entry.
		if (keyIndex.length == 0)
		{
			return "";
		}

		// Values are joined with '$', so key columns 0 and 2 holding 7 and A give 7$A; a null
		// value appends as the text null.
		StringBuilder buf = new StringBuilder();
		buf.append(viewModel.getValueAt(row, keyIndex[0]));
		for (int k = 1; k < keyIndex.length; k++)
		{
			buf.append('$').append(viewModel.getValueAt(row, keyIndex[k]));
		}
		return buf.toString();
	}
}
