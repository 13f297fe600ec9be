/*
 * Text column backed by a keylist. The whole class parameter string names the keylist, and both
 * editors are KeylistTextEditor instances built from that keylist's name. The data field carries
 * myPdf, while the select field is built without it and switched to multiple edit.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.keylist.KeylistTextEditor;
import xcnf.core.view.column.editor.Editor;

public class ColumnDescKeylistText extends ColumnDescString {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistText.class);

    protected Keylist keylist;

    @Override
    public void parseParams() {
        createKeylist(parseClasses());
    }

    /**
     * A missing keylist is only logged and leaves the field null, yet newEditor and
     * newSelectEditor read its name and so need a keylist that was found.
     */
    private void createKeylist(String params) {
        try {
            this.keylist = getViewContext().getInstance(KeylistManager.class).getKeylist(params);
        } catch (NoSuchElementException exc) {
            logger.error("", exc);
        }
    }

    @Override
    public IMaskField createDataField() {
        return new KeylistTextField(myPdf);
    }

    @Override
    public IMaskField createSelectField() {
        KeylistTextField field = new KeylistTextField();
        field.setMultipleEdit(true);
        return field;
    }

    @Override
    protected Editor newEditor() {
        return new KeylistTextEditor().getEditor(getViewContext(), keylist.getKeylistName());
    }

    @Override
    protected Editor newSelectEditor() {
        return new KeylistTextEditor().getSelectEditor(getViewContext(), keylist.getKeylistName());
    }
}
