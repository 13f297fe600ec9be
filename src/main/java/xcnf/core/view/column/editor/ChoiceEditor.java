/*
 * Cell editor that edits a cell value through a modal ChoiceDialog over a keylist. parseParams
 * reads the keylist name, an optional filter block, then positional column names, a width and info
 * columns. startCellEditing builds a fresh dialog from these, loads the current value, shows it,
 * and writes the result back after Editors.checkValue. In select mode with the ordered setting it
 * acts as the plain text editor of its superclass.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.XJTextField;
import xcnf.core.util.Loggers;

public class ChoiceEditor extends BasicTextEditor
{

    private static final long serialVersionUID = 1L;

    private static final Logger logger =
            LoggerFactory.getLogger(ChoiceEditor.class);

    private static final int DEFAULT_WIDTH = 120;

    /**
     * Memoized, so the keylist is measured once per editor. The width is the preferred width of a
     * text field holding the longest key of the keylist value map. Any failure, including an empty
     * map where Collections.max throws, is logged and gives 120.
     */
    private final Supplier<Integer> preferredChoiceColumnWidthSupplier =
            Suppliers.memoize(() -> {
                try {
                    final Keylist keylist = getViewContext().getInstance(KeylistManager.class)
                            .getKeylist(getKeylistName());
                    // Calculate width based on the longest value.
                    return new XJTextField(
                            Collections.max(keylist.getValueMap().keySet(),
                                            Comparator.comparing(String::length))).getPreferredSize().width;
                } catch (Exception failure) {
                    Loggers.logMaskedThrowable(logger, failure);
                    return DEFAULT_WIDTH;
                }
            });

    protected String myDialogParams;
    protected ChoiceDialog myDialog;

    private String keylistName;

    protected String choiceModel, sortColumn, validColumn;
    protected String leafColumn;
    protected boolean myOrdered = true;
    protected boolean keyBased;
    private int myWidth;
    protected String myParams;
    protected String[] myInfoColumn;
    protected int[] myInfoWidth;
    private ChoiceEditorFilter myFilter;
    private String myFilterParams;

    public final String getKeylistName()
    {
        return keylistName;
    }

    public final void setKeylistName(String keylistName)
    {
        this.keylistName = Objects.requireNonNull(keylistName);
    }

    public final int getPreferredChoiceColumnWidthSupplier()
    {
        // A positive width parsed from the params takes precedence over the measured width.
        return myWidth > 0 ? myWidth : preferredChoiceColumnWidthSupplier.get();
    }

    @Override
    public ChoiceEditor getEditor(ViewContext ctx, String params)
    {
        return Editors.initalizeEditor(ctx, this, params);
    }

    @Override
    public void parseParams(String params)
    {
        // The raw params are kept because startCellEditing reads the title between brackets from
        // them.
        myParams = params;

        final StringTokenizer tokenizer = new StringTokenizer(params);

        setKeylistName(tokenizer.nextToken());
        // The second token is always consumed, but it is only used as the marker ":" for a filter
        // block. For "colors - name" the "-" is dropped and parseColumns starts at "name".
        String token = tokenizer.nextToken();

        if (":".equals(token)) {
            final int startPos = params.indexOf('{');
            final int endPos = params.indexOf('}', startPos);
            // Copies the text from the first '{' to the following '}' with both braces, skips the
            // tokens up to "}", and then drops one more token, just as a non-":" second token is
            // dropped.
            myFilterParams = params.substring(startPos, endPos + 1);
            for (token = tokenizer.nextToken();
                 !"}".equals(token);
                 token = tokenizer.nextToken());
            tokenizer.nextToken();
        }
        parseColumns(tokenizer);
    }

    /**
     * Tokens are positional: an optional $model, then sort, valid and leaf columns ("-" leaves a
     * slot unset), a width, and then name/width pairs. A token starting with '[' ends parsing. For
     * example, "$Tree name valid - 200 descr 80 [Pick]" gives model Tree, sort column name, valid
     * column valid, width 200 and info column descr with width 80.
     */
    protected void parseColumns(StringTokenizer tokenizer)
    {
        String token;
        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.charAt(0) == '$') {
                choiceModel = token.substring(1);
                if (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                    if (token.charAt(0) == '[') return;
                    if (!("-".equals(token))) {
                        sortColumn = token;
                    }
                }
            } else {
                if (token.charAt(0) == '[') return;
                if (!("-".equals(token))) {
                    sortColumn = token;
                }
            }
        }
        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.charAt(0) == '[') return;
            if (!("-".equals(token))) {
                validColumn = token;
            }
        }
        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.charAt(0) == '[') return;
            if (!("-".equals(token))) {
                leafColumn = token;
            }
        }
        if (!tokenizer.hasMoreTokens()) return;

        token = tokenizer.nextToken();
        if (token.charAt(0) == '[') return;
        // A fifth token that neither starts with a digit nor with '[' is dropped.
        if (Character.isDigit(token.charAt(0))) {
            myWidth = Integer.parseInt(token);
        }

        final class InfoColumn
        {
            String name;
            int width;
        }

        final List<InfoColumn> infoColumns = new ArrayList<>();
        while (true) {
            if (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                // Each info name must be followed by a numeric width token; the loop ends at a '['
                // token or when the tokens run out.
                if (token.charAt(0) != '[') {
                    final InfoColumn infoColumn = new InfoColumn();
                    infoColumn.name = token;
                    infoColumn.width = Integer.parseInt(tokenizer.nextToken());
                    infoColumns.add(infoColumn);
                    continue;
                }
            }
            if (infoColumns.isEmpty()) {
                return;
            }
            myInfoColumn = infoColumns.stream()
                    .map(infoCol -> infoCol.name)
                    .toArray(String[]::new);
            myInfoWidth = infoColumns.stream()
                    .mapToInt(infoCol -> infoCol.width)
                    .toArray();
            return;
        }
    }

    //-----------------------  implementation of TableCellEditor Interface   ---
    @Override
    public boolean editOnClick(boolean selectMode)
    {
        // True unless select mode and the ordered setting are both on, in which case the
        // superclass decides.
        return !(selectMode && myOrdered) || super.editOnClick(selectMode);
    }

    @Override
    protected String checkValue()
    {
        return null;
    }

    @Override
    protected Object getNewValue()
    {
        return myDialog.getValue();
    }

    @Override
    protected void setNewValue(Object value)
    {
    }

    @Override
    protected void updateValue()
    {
        if (isSelectMode && myOrdered) {
            super.updateValue();
        } else {
            // In dialog mode, the value is read from the dialog rather than from the text field.
            myValue = myDialog.getValue();
            removeListeners();
        }
    }

    @Override
    public void startCellEditing()
    {
        if (isSelectMode && myOrdered) {
            super.startCellEditing();
        } else {
            // A new dialog is built on every edit, so no table state carries over from an earlier
            // edit.
            myDialog = makeDialog();
            if (myDialogParams != null && !isSelectMode) {
                myDialog.setParams(myDialogParams);
            }
            // Do never enable validation in select mode.
            final String dialogValidColumn = isSelectMode ? null : validColumn;
            myDialog.init(keylistName, sortColumn, dialogValidColumn,
                          leafColumn, myInfoColumn, myInfoWidth, choiceModel);

            myDialog.setValue(myValue);

            // if some title defined give it to dialog
            final int startIndex = myParams.indexOf('[');
            if (startIndex != -1) {
                final int endIndex = myParams.indexOf(']');
                final String title = myParams.substring(startIndex + 1, endIndex);
                myDialog.setTitle(title);
            } else {
                myDialog.setTitle(getEditDesc().columnLabel);
            }
            if (myFilterParams != null) {
                // makeFilter clears myFilterParams, so the filter is parsed once and reused on
                // later edits.
                makeFilter();
            }
            EditorControl.push();
            myDialog.setFilter(myFilter, myRow);
            // Blocks until the modal dialog is hidden; the result is read only after this returns
            // and the filter has been removed.
            myDialog.setVisible(true);
            myDialog.dispose();
            myDialog.removeFilter();
            EditorControl.pop();

            myValue = myDialog.getValue();
            boolean cancelled = myDialog.isCancelled();

            if (!cancelled) {
                Object value = Editors.checkValue(myValue, myModel, myRow,
                                                  myColumn, textField);
                switch (Editors.resultType(value)) {
                    case ERR_CANCEL:
                        cancelled = true;
                        break;
                    case ERR_OK:
                        // When the check returns ERR_OK, editing restarts and the dialog opens
                        // again, and this call ends there.
                        myDialog.setVisible(false);
                        startCellEditing();
                        return;
                }
            }

            if (cancelled) {
                cancelCellEditing();
            } else {
                // Editing is restarted until stopCellEditing accepts the value.
                while (!stopCellEditing()) {
                    startCellEditing();
                }
            }
            textField.requestFocus();
        }
    }

    private void makeFilter()
    {
        myFilter = new ChoiceEditorFilter();
        myFilter.parseParams(myModel, keylistName, myFilterParams);
        myFilterParams = null;
    }

    public ChoiceDialog makeDialog()
    {
        final ChoiceDialog dialog = new ChoiceDialog(getViewContext(),
                                                     Global.getMainFrame(),
                                                     textField,
                                                     getPreferredChoiceColumnWidthSupplier(),
                                                     myOrdered);
        dialog.setKeyBased(keyBased);
        return dialog;
    }
}
