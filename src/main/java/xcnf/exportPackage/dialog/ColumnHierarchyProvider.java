/*
 * Builds a tree out of dotted column ids from a column grid model. A node's id is the row's COLUMN
 * value, and its parent is the id up to the last dot. Display names for group nodes live in
 * groupNames, which is filled only as a side effect of the row-based getParentNodeId.
 * getNodeDisplayName therefore answers only for groups already reached that way, and initWithModel
 * must run before any row lookup.
 */
package xcnf.exportPackage.dialog;

import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * A hierarchy provider for GridColumnModels.
 */
public final class ColumnHierarchyProvider implements IHierarchyProvider {
  private ViewModel model;
  /**
   * Group id (a dotted prefix of a column id) to its label, filled lazily and never cleared, so
   * later rows overwrite labels for shared prefixes.
   */
  private final Map<Object, String> groupNames = new HashMap<>();

  @Override
  public void initWithModel(ViewModel viewModel) {
    model = viewModel;
  }

  @Override
  public Object getNodeId(int rowNumber) {
    return model.getValueAt(rowNumber, GridColumnModel.COLUMN);
  }

  @Override
  public Object getParentNodeId(int rowNumber) {
    String colName = (String)model.getValueAt(rowNumber, GridColumnModel.COLUMN);
    String parentId = extractParent(colName);
    if (parentId == null) {
      return null;
    }
    String colLabel = (String)model.getValueAt(rowNumber, GridColumnModel.ATTRIBUT);
    prepareGroupName(colLabel, colName);
    return parentId;
  }

  private static String extractParent(String id) {
    // "a.b.c" yields "a.b"; an id without a dot is a root and yields null.
    int idx = id.lastIndexOf('.');
    return idx < 0 ? null : id.substring(0, idx);
  }

  @Override
  public Object getParentNodeId(Object nodeId) {
    return extractParent((String)nodeId);
  }

  @Override
  public String getNodeDisplayName(Object nodeId) {
    return groupNames.get(nodeId);
  }

  private void prepareGroupName(String columnLabel, String colName) {
    // Empty segments are dropped from both the id and the newline-separated label lines.
    String[] colNameParts = Splitter.on('.').omitEmptyStrings().splitToList(colName).toArray(new String[0]);
    String[] colLabels = Splitter.on('\n').omitEmptyStrings().splitToList(columnLabel).toArray(new String[0]);
    assert colLabels.length >= colNameParts.length : "columnLabel should have a name for each link in columName";
    // Turns each part into its cumulative prefix, so "a.b.c" becomes [a, a.b, a.b.c].
    StringBuilder currentLink = new StringBuilder(colNameParts[0]);
    for (int i = 1; i < colNameParts.length; i++) {
      currentLink.append('.').append(colNameParts[i]);
      colNameParts[i] = currentLink.toString();
    }
    // The last prefix is the column itself, so only the first length-1 are groups, labelled from
    // the end of the label lines: for [a, a.b, a.b.c] and lines X, Y, Z, a gets Z and a.b gets Y.
    int numParent = colNameParts.length - 1;
    for (int i = 1; i <= numParent; i++) {
      groupNames.put(colNameParts[i - 1], colLabels[colLabels.length - i]);
    }
  }
}
