/*
 * Builds a scrollable form of field groups from a whitespace-separated parameter string and
 * returns the mask items it created. build walks the string one group at a time. For each group it
 * collects column index and span pairs plus an optional title, top margin, column count and
 * weights. buildDataPanel then turns each pair into a mask item according to the panel mode, and
 * the group panels are stacked vertically. parseParams and setCmdPanel must be called before
 * build, and the weights pass through a field that is cleared after each group.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.SelectMaskItem;
import xcnf.xselectPackage.SelectModel;

public final class CnfMask {

    private final ViewPanel myViewPanel;
    private final JPanel myPanel;
    /**
     * Compared with each column descriptor's maskPane by the $s directive; while null, $s adds no
     * columns.
     */
    private final String myName;

    /**
     * build returns an empty array and leaves the panel untouched while this is null.
     */
    private String myParams;
    /**
     * Set by getWeights from a parenthesised list after $c and read by buildDataPanel for the
     * current group only.
     */
    private String myWeights;
    private AbstractCmdPanel myCmdPanel;
    private IDataModel myModel;
    private IDataPanel.Mode myType;
    /**
     * Holds the items of all groups in creation order; it is recreated on each build call and
     * returned as an array.
     */
    private List<IMaskItem> myMaskItemList;
    /**
     * Default top margin in pixels for each group; -1 gives the groups no margin and pads the
     * whole stack by 12 pixels above and below instead.
     */
    private int myTop = 14;

    public CnfMask(final ViewPanel viewPanel, final JPanel panel, final String name) {
        myViewPanel = viewPanel;
        myPanel = panel;
        myName = name;
    }

    public CnfMask(final ViewPanel viewPanel, final JPanel panel, final String name, final int top) {
        myViewPanel = viewPanel;
        myPanel = panel;
        myName = name;
        myTop = top;
    }

    public void parseParams(final String params) {
        myParams = params;
    }

    /**
     * Each group is an opening token (any token except { or {i, which is skipped), optional $
     * directives, column names each optionally followed by a numeric span, and a closing ].
     * Example: [ $t "Main data" $h 6 name 2 city ] gives title Main data, top 6 and attributes
     * [index of name, 2, index of city, 1]. modified is read only in MEDIT mode, where it needs an
     * entry for every column used. A group without its closing ] makes StringTokenizer throw
     * NoSuchElementException.
     */
    public IMaskItem[] build(final IDataPanel.Mode type, final IDataModel dataModel, final ISelectDialogPanel dialogPanel, final boolean allNew, final boolean[] modified) {
        if (myParams == null) {
            return new IMaskItem[0];
        }

        myType = type;
        myModel = dataModel;

        myPanel.setLayout(new BorderLayout());

        final JPanel kernel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        if (myTop == -1) {
            kernel.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
        }

        myMaskItemList = new ArrayList<>();

        final StringTokenizer tokenizer = new StringTokenizer(myParams);
        while (tokenizer.hasMoreTokens()) {
            final List<Integer> attributes = new ArrayList<>();

            String text = null;
            // -1 becomes 0 here, so the groups get no top gap while the kernel carries the
            // 12-pixel padding.
            int top = myTop == -1 ? 0 : myTop;

            int displayColumns = 1;

            String token = tokenizer.nextToken();
            // A { or {i token starts the section that CnfMaskPane passes to MaskPane, so building
            // stops and later tokens are ignored.
            if ("{".equals(token) || "{i".equals(token)) {
                break;
            }
            // Drops the group's opening token and reads the first directive or column name.
            token = tokenizer.nextToken();
            while (token.charAt(0) == '$') {
                switch (token.charAt(1)) {
                    case 'c':
                        displayColumns = Integer.parseInt(tokenizer.nextToken());
                        break;
                    case 'h':
                        top = Integer.parseInt(tokenizer.nextToken());
                        break;
                    case 's':
                        // Adds every column whose maskPane equals this mask's name, each with span
                        // 1, then orders them by maskPosition.
                        ViewModel viewModel = null;
                        if (dataModel instanceof ViewModel) {
                            viewModel = (ViewModel) dataModel;
                        } else if (dataModel instanceof SelectModel) {
                            final SelectModel selectModel = (SelectModel) dataModel;
                            viewModel = selectModel.getViewModel();
                        }
                        if ((viewModel != null) && (myName != null)) {
                            final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
                            for (int k = 0; k < cds.length; k++) {
                                if ((cds[k].maskPane != null) && cds[k].maskPane.equals(myName)) {
                                    attributes.add(k);
                                    attributes.add(1);
                                }
                            }
                            // Bubble sort over the even slots only; the spans can stay in place
                            // because $s gave all of them 1. Example: columns at maskPosition 3
                            // and 1 are swapped on the first pass, the second pass swaps nothing,
                            // and the loop ends.
                            boolean switched = true;
                            while (switched) {
                                switched = false;
                                final int size = attributes.size();
                                for (int i = 2; i < size; i += 2) {
                                    final Integer k1 = attributes.get(i - 2);
                                    final Integer k2 = attributes.get(i);
                                    final int pos1 = cds[k1].maskPosition;
                                    final int pos2 = cds[k2].maskPosition;
                                    if (pos2 < pos1) {
                                        attributes.set(i - 2, k2);
                                        attributes.set(i, k1);
                                        switched = true;
                                    }
                                }
                            }
                        }
                        break;
                    case 't':
                        text = getText(tokenizer);
                        break;
                    default:
                        throw new IllegalArgumentException("invalid token");
                }
                // $c is followed by its number and then optionally by a weight list, so the token
                // after the number goes through getWeights; the other directives have already
                // consumed their arguments.
                if (token.charAt(1) == 'c') {
                    token = tokenizer.nextToken();
                    token = getWeights(tokenizer, token);
                } else {
                    token = tokenizer.nextToken();
                }
            }

            // A token starting with a digit is the span of the column before it. Otherwise span 1
            // is recorded, and the token is already the next column name or the closing ].
            while (!"]".equals(token)) {
                final int index = myModel.findColumn(token);
                attributes.add(index);
                token = tokenizer.nextToken();
                switch (token.charAt(0)) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        attributes.add(Integer.valueOf(token));
                        token = tokenizer.nextToken();
                        break;
                    default:
                        attributes.add(1);
                }
            }

            final JPanel panel = buildDataPanel(text, top, displayColumns, attributes, myModel, dialogPanel, allNew, modified);

            kernel.add(panel);

            // Cleared so that one group's weights are not carried over to the next group.
            myWeights = null;
        }

        final JScrollPane scrollPane = new JScrollPane(kernel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (dialogPanel == null) {
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
        }
        // On release in the scroll area, any open editor is stopped before the view panel's
        // context menu opens, and then focus moves to the scroll pane.
        scrollPane.addMouseListener(new MouseAdapter() {

            @Override
			public void mouseReleased(final MouseEvent event) {
                EditorControl.stopEditing();

                if (myViewPanel != null) {
                    myViewPanel.openContextMenu(event);
                }

                scrollPane.requestFocus();
            }
        });

        myPanel.add(scrollPane, BorderLayout.CENTER);
        // The command panel appears below the scroll area only if setCmdPanel ran before build.
        if (myCmdPanel != null) {
            myPanel.add(myCmdPanel, BorderLayout.SOUTH);
        }

        final int itemCount = myMaskItemList.size();
        IMaskItem[] maskItem = new IMaskItem[itemCount];
        maskItem = myMaskItemList.toArray(maskItem);

        return maskItem;
    }

    /**
     * Receives the token after the $c count. If it starts with (, the tokens up to one ending in )
     * are joined into myWeights and the token after the list is returned; otherwise the token
     * comes back unchanged. Example: both ( 1 2 ) and (1 2) give 1 2.
     */
    private String getWeights(final StringTokenizer tokenizer, final String token) {
        String currentToken = token;
        if (currentToken.charAt(0) == '(') {
            final StringBuilder weightsBuilder = new StringBuilder();
            currentToken = currentToken.substring(1);
            while (!currentToken.endsWith(")")) {
                weightsBuilder.append(' ').append(currentToken.trim());
                currentToken = tokenizer.nextToken();
            }
            weightsBuilder.append(' ').append(currentToken.substring(0, currentToken.length() - 1));
            myWeights = weightsBuilder.toString().trim();
            currentToken = tokenizer.nextToken();
        }
        return currentToken;
    }

    /**
     * Reads one token. When that token starts with a double quote, it joins it with the following
     * tokens, using single spaces, until a later token ends with a quote, and drops both quotes.
     * Example: "Main data" gives Main data.
     */
    private static String getText(final StringTokenizer tokenizer) {
        String token = tokenizer.nextToken();
        if (token.startsWith("\"")) {
            final StringBuilder builder = new StringBuilder(token.substring(1));
            token = tokenizer.nextToken();
            while (!token.endsWith("\"")) {
                builder.append(' ').append(token);
                token = tokenizer.nextToken();
            }
            builder.append(' ').append(token.substring(0, token.length() - 1));
            return builder.toString();
        } else {
            return token;
        }
    }

    private JPanel buildDataPanel(final String text, final int top, final int requestedColumns, final List<Integer> attributes, final IDataModel model, final ISelectDialogPanel dialogPanel, final boolean allNew, final boolean[] modified) {
        int columns = requestedColumns;
        final GridbagPane itemPane = new GridbagPane();

        // Weights use the requested column count, before the cap applied below.
        itemPane.setWeights(MaskPane.getWeights(myWeights, columns));

        final Border border;
        if (text != null) {
            // A positive top adds an empty margin outside the titled border, so the gap lies above
            // the title line.
            border = (top > 0) ? new CompoundBorder(BorderFactory.createEmptyBorder(top, 0, 0, 0), new TitledBorder(text)) : new TitledBorder(text);
        } else {
            border = (top > 0) ? BorderFactory.createEmptyBorder(top, 0, 0, 0) : BorderFactory.createEmptyBorder();
        }
        itemPane.setBorder(border);

        // A group with no columns still yields its bordered, empty panel.
        if (attributes.isEmpty()) {
            return itemPane;
        }

        final int itemCount = attributes.size();
        // The cap compares against attributes.size(), which holds two entries per field. Example:
        // one field gives two entries, so a requested 3 becomes 2.
        if (columns > itemCount) {
            columns = itemCount;
        }
        itemPane.setColumns(columns);

        for (int i = 0; i < itemCount; i += 2) {
            final int columnIndex = attributes.get(i);
            final int colspan = attributes.get(i + 1);

            IMaskItem maskItem = null;

            // A column index of -1 gets an EmptyMaskItem, which still takes its slot in the grid.
            if (columnIndex != -1) {
                final EditDesc editDesc = model.getEditDesc(columnIndex);

                switch (myType) {
                    case NORMAL:
                        maskItem = new LabelMaskItem(editDesc.createDataField());
                        maskItem.setModel(model, columnIndex);
                        break;

                    case MEDIT:
                        // Example: editable 1 with allNew false is not editable, so the toggle is
                        // disabled further down.
                        final boolean editable = (editDesc.editable == 2) || ((editDesc.editable == 1) && allNew);
                        {
                            final IMaskField maskField = editDesc.createDataField();
                            maskField.setMultipleEdit(true);

                            maskItem = new ToggleMaskItem(maskField, editable);
                        }
                        maskItem.setModel(model, columnIndex);
                        maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                        // Loads row 0, then sets the mode from the modified flag only for editable
                        // or already modified columns, and writes the inverted flag into row 2 of
                        // the model at this column.
                        maskItem.loadValue(0);
                        if (editable || modified[columnIndex]) {
                            maskItem.setMode(!modified[columnIndex], false, null);
                        }
                        model.setValueAt(!modified[columnIndex], 2, columnIndex);
                        if (!editable) {
                            ((ToggleMaskItem) maskItem).setToggleEnabled(false);
                        }
                        break;

                    case SELECT:
                        // SELECT mode attaches the dialog panel so each field can work with the
                        // select dialog.
                        maskItem = new SelectMaskItem(editDesc.createSelectField(), false, true);
                        maskItem.setSelectMode(editDesc.selectable);
                        maskItem.setModel(model, columnIndex);
                        maskItem.setSelectDialogPanel(dialogPanel);
                        maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                        break;

                    default:
                        maskItem = new EmptyMaskItem();
                        break;
                }
            } else {
                maskItem = new EmptyMaskItem();
            }

            // Items go into the grid and into myMaskItemList in the same order, so the returned
            // array follows the parameter string.
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines(), colspan);

            myMaskItemList.add(maskItem);
        }

        return itemPane;
    }

    /**
     * Must be called before build, because build reads the field when laying out the panel.
     */
    void setCmdPanel(final AbstractCmdPanel cmdPanel) {
        myCmdPanel = cmdPanel;
    }
}
