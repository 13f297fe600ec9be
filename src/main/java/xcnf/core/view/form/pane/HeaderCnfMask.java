/*
 * Builds header-style mask panels from a whitespace-separated parameter string, one bordered grid
 * per bracketed group, with a row of column header labels above each grid. build tokenizes
 * myParams and calls buildDataPanel once per group. buildDataPanel adds one mask item per column
 * index to the shared myMaskItemList, then calls makeMaskItem to copy that group's tail of the
 * list into myMaskItems. myParams, myModel and myMaskItemList must be set by a parent get*Panel
 * method before build runs.
 */
package xcnf.core.view.form.pane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.swing.XJToggleButton;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskField;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.xselectPackage.SelectMaskItem;

public final class HeaderCnfMask extends SimpleCnfMask {
    /**
     * Header texts from the latest $c option; they are kept across groups, so a group without $c
     * reuses the names read for an earlier group.
     */
    private String[] myNames;

    /**
     * Unlike the parent, sets no outer border or column weights. Example: [ $h 4 $c 2 Name Value a
     * b c ] gives top 4, two columns headed Name and Value, and items for a, b and c.
     */
    @Override
    public void build(IDataPanel.Mode type, ISelectDialogPanel dialogPanel, boolean allNew, boolean[] modified) {
        myType = type;
        myPanel.setLayout(new VerticalFlowLayout());

        StringTokenizer tokenizer = new StringTokenizer(myParams);
        while (tokenizer.hasMoreTokens()) {
            List<Integer> attributes = new ArrayList<>();
            String text = null;
            int top = myTop == -1 ? 0 : myTop;
            int displayColumns = 1;

            String token = tokenizer.nextToken();
            // A { token where a group would open ends parsing; any tokens after it are ignored.
            if ("{".equals(token)) {
                break;
            }
            // The group's opening token itself is dropped unchecked; parsing continues with the
            // token after it.
            token = tokenizer.nextToken();

            while (token.charAt(0) == '$') {
                switch (token.charAt(1)) {
                    case 'h':
                        top = Integer.parseInt(tokenizer.nextToken());
                        break;
                    case 't':
                        text = getText(tokenizer);
                        break;
                    case 'e':
                        // $e takes no argument and adds -1, which buildDataPanel turns into an
                        // EmptyMaskItem.
                        attributes.add(-1);
                        break;
                    case 'c':
                        displayColumns = Integer.parseInt(tokenizer.nextToken());
                        myNames = new String[displayColumns];
                        for (int i = 0; i < myNames.length; i++) {
                            myNames[i] = tokenizer.nextToken();
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("invalid token");
                }
                token = tokenizer.nextToken();
            }

            // Every token up to ] is a column name whose findColumn index is added in order, so
            // empty cells from $e always come before the named columns.
            while (!"]".equals(token)) {
                int index = myModel.findColumn(token);
                attributes.add(index);
                token = tokenizer.nextToken();
            }

            JPanel panel = buildDataPanel(text, top, displayColumns, attributes, myModel, dialogPanel, allNew, modified);
            myPanel.add(panel);
        }
    }

    /**
     * Builds one GridbagPane: border first, then column headers, then one label and field per
     * entry of attributes, and finally appends this group's items to myMaskItems. With empty
     * attributes it returns the bordered pane with no headers or items.
     */
    @Override
    protected JPanel buildDataPanel(String text, int top, int columns, List<Integer> attributes, IDataModel model, ISelectDialogPanel dialogPanel, boolean allNew, boolean[] modified) {
        GridbagPane itemPane = new GridbagPane();
        Border border;
        
        if (text != null) {
            // With a title and top 6 the pane gets a 6-pixel empty gap above a titled border; with
            // top 0 it gets the titled border alone.
            border = top > 0 ?
                    new CompoundBorder(BorderFactory.createEmptyBorder(top, 0, 0, 0), new TitledBorder(text)) :
                    new TitledBorder(text);
            itemPane.setBorder(border);
        } else {
            border = top > 0 ?
                    BorderFactory.createEmptyBorder(top, 0, 0, 0) :
                    BorderFactory.createEmptyBorder(0, 0, 0, 0);
            itemPane.setBorder(border);
        }

        if (attributes.isEmpty()) {
            return itemPane;
        }

        int itemCount = attributes.size();
        // More columns than items are cut down: $c 3 with two items gives two columns, and only
        // the first two header names are used.
        if (columns > itemCount) {
            columns = itemCount;
        }
        itemPane.setColumns(columns);

        // myNames must hold at least columns entries here; one header label is added per display
        // column.
        for (int i = 0; i < columns; i++) {
            JLabel label = new JLabel();
            label.setText(myNames[i]);
            itemPane.setColumnHeader(label);
        }

        // Position of the next item within its row, counting from 0 to columns-1 and wrapping;
        // with 2 columns and items a, b, c it runs 0, 1, 0.
        int currentCol = 0;
        for (int columnIndex : attributes) {
            IMaskItem maskItem;
            if (columnIndex != -1) {
                EditDesc editDesc = model.getEditDesc(columnIndex);
                switch (myType) {
                    case NORMAL:
                        maskItem = new LabelMaskItem(editDesc.createDataField());
                        maskItem.setModel(model, columnIndex);
                        break;
                    case MEDIT:
                        // Editable when the descriptor's editable value is 2, or also when it is 1
                        // and allNew is set.
                        boolean editable = allNew ? editDesc.editable == 2 || editDesc.editable == 1 : editDesc.editable == 2;
                        IMaskField maskField = editDesc.createDataField();
                        maskField.setMultipleEdit(true);
                        maskItem = new ToggleMaskItem(maskField, editable);
                        maskItem.setModel(model, columnIndex);
                        maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                        maskItem.loadValue(0);
                        // modified needs an entry for every column index used here; the item's
                        // mode is set from it only for editable or already modified columns, but
                        // the inverted flag is written to the model either way.
                        if (editable || modified[columnIndex]) {
                            maskItem.setMode(!modified[columnIndex], false, null);
                        }
                        model.setValueAt(!modified[columnIndex], 2, columnIndex);
                        if (!editable) {
                            ((ToggleMaskItem) maskItem).setToggleEnabled(false);
                        }
                        break;
                    case SELECT:
                        maskItem = new SelectMaskItem(editDesc.createSelectField(), false, true);
                        maskItem.setSelectMode(editDesc.selectable);
                        maskItem.setModel(model, columnIndex);
                        maskItem.setSelectDialogPanel(dialogPanel);
                        maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                        break;
                    default:
                        maskItem = new EmptyMaskItem();
                }
            } else {
                maskItem = new EmptyMaskItem();
            }

            JComponent label;
            // Only the first column of each row shows the item's own label; in MEDIT and SELECT a
            // toggle-button label over an EmptyMaskField is swapped for a plain label with the
            // same text.
            if (currentCol == 0) {
                label = maskItem.getLabel();
                if (myType != IDataPanel.Mode.NORMAL) {
                    if (label instanceof XJToggleButton && (maskItem.getMaskField() instanceof EmptyMaskField)) {
                        label = new JLabel(((XJToggleButton) label).getText());
                    }
                }
            } else {
                // Later columns in MEDIT and SELECT keep the toggle control but clear its text; in
                // NORMAL they get an empty label.
                if (myType != IDataPanel.Mode.NORMAL) {
                    label = maskItem.getLabel();
                    if (label instanceof XJToggleButton) {
                        ((XJToggleButton) label).setText("");
                    }
                } else {
                    label = new JLabel("");
                }
            }

            currentCol++;
            if (currentCol == columns) {
                currentCol = 0;
            }

            itemPane.addItem(label, maskItem.getField(), maskItem.getLines());
            myMaskItemList.add(maskItem);
        }

        if (itemCount > 0) {
            itemPane.conclude();
        }
        // myMaskItems ends up holding the items of this and the earlier groups. The shared list keeps
        // every group's items.
        makeMaskItem(itemCount);

        return itemPane;
    }

    /**
     * Requires that nothing else was appended to myMaskItemList since this group's items were
     * added, because it takes the list's tail by count.
     */
    @Override
    protected void makeMaskItem(int size) {
        // Appends the last size entries of the shared list to the items of the earlier groups. With
        // 10 entries and size 4, these are entries 6 to 9.
        int totalSize = myMaskItemList.size();
        int done = myMaskItems.length;
        myMaskItems = Arrays.copyOf(myMaskItems, done + size);

        for (int i = 0; i < size; i++) {
            myMaskItems[done + i] = myMaskItemList.get(totalSize - size + i);
        }
    }
}
