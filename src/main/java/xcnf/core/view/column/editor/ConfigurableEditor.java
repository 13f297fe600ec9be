/*
 * Builds table cell editors that edit a configurable value in the text area of a
 * ConfigurableField. configure on the factory only stores the JSON configuration and both
 * contexts. getEditor then creates an Editor and applies that stored configuration, or parses the
 * EditDesc's editorParams if none was stored. The nested Editor hands configuration on to its
 * single field and reads new values from the text area. When editing ends, it closes the field's
 * popup. Its key handler turns navigation keys into moves to the next cell, but only in table
 * mode. Select editors are plain text editors built by Editors.
 */
package xcnf.core.view.column.editor;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.configurable.XcnfEditContext;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.ConfigurableField;
import xcnf.core.view.model.ViewModel;

@Internal
public final class ConfigurableEditor
        implements
            EditorFactory<ConfigurableField, ConfigurableField>,
            Configurable<Object, XcnfEditContext> {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurableEditor.class);

    /**
     * This is set only by configure and stays null until then, which makes getEditor fall back to
     * editorParams.
     */
    private JsonElement config;
    private Object context;
    private XcnfEditContext edtCtx;

    public static final class Editor
            extends
                AbstractEditor<ConfigurableField>
            implements
                Configurable<Object, XcnfEditContext> {

        private static final long serialVersionUID = 1L;

        private final ConfigurableField dataField = new ConfigurableField();

        /**
         * ctx may be null; getConfigEditor below builds an editor this way only to reach its
         * field.
         */
        Editor(ViewContext ctx) {
            this.setViewContext(ctx);
            // The handler sits on the text area itself, so it sees key presses before the text
            // area's own key bindings handle them.
            dataField.getComponent().getTextArea().addKeyListener(new KeyPressHandler());
        }

        @Override
        public void configure(JsonElement config, Object context, XcnfEditContext edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException {
            dataField.configure(config, context, edtCtx, configEditor);
        }

        @Override
        public ConfigEditor<?> getConfigEditor(Object context, XcnfEditContext edtCtx) {
            return dataField.getConfigEditor(context, edtCtx);
        }

        @Override
        public void parseParams(String params) {
            dataField.parseParams(params);
        }

        /**
         * Every call re-initializes and returns the same field instance; no new field is created.
         */
        @Override
        public ConfigurableField newDataField(int pdfModifier) {
            dataField.init();
            return dataField;
        }

        @Override
        public void setEditing(boolean editing) {
            super.setEditing(editing);
            // Leaving editing mode also closes any popup the field has open.
            if (!editing) {
                dataField.closePopup();
            }
        }

        @Override
        public void refresh() {
        }

        @Override
        protected void initEditorComponent() {
        }

        @Override
        protected Component getEditorComponent() {
            return dataField.getComponent();
        }

        @Override
        protected Object getNewValue() {
            // The text is returned unparsed here; parsing happens in updateValue.
            JTextArea formattedTextField = dataField.getComponent().getTextArea();
            return formattedTextField.getText();
        }

        @Override
        protected void setNewValue(Object value) {
            dataField.getComponent().setValue(value.toString());
        }

        @Override
        protected void updateValue() {
            try {
                // The text is parsed through the EditDesc. On a ParseException the error is logged
                // and myValue keeps its previous value.
                myValue = getEditDesc().parseValue(dataField.getComponent().getTextArea().getText());
            } catch (ParseException exc) {
                logger.error("Can not parse entered value", exc);
            }
        }

        @Override
        protected void startCellEditing() {
        }

        @Override
        protected void removeListeners() {
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            return false;
        }

        @Override
        public Object getCellEditorValue() {
            // In select mode the typed text is returned as is; otherwise the inherited value is
            // returned.
            if (isSelectMode) {
                return ((JTextComponent) getEditorComponent()).getText();
            } else {
                return super.getCellEditorValue();
            }
        }

        @Override
        public void restoreCellEditing() {
        }

        class KeyPressHandler extends KeyAdapter {

            private void handleKeyEvent(KeyEvent event) {
                // The event is consumed first, so the isConsumed check in keyPressed and other
                // handling skip it. Then editNext moves to another cell.
                event.consume();
                editNext(event);
            }

            @Override
            public void keyPressed(KeyEvent event) {
                if (event.isConsumed()) {
                    return;
                }

                // Navigation applies only in table mode over a ViewModel; anywhere else, every key
                // reaches the text area.
                if (Editor.this.isTableModus && Editor.this.myModel instanceof ViewModel) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_RIGHT:
                        case KeyEvent.VK_LEFT:
                            // Plain left and right keep moving the caret in the text; only with
                            // Alt do they switch cells.
                            if (event.isAltDown()) {
                                handleKeyEvent(event);
                            }
                            break;
                        case KeyEvent.VK_UP:
                        case KeyEvent.VK_DOWN:
                        // Up, down and tab switch cells every time, so in table mode they are
                        // never handled as line moves or tab input.
                        case KeyEvent.VK_TAB:

                            handleKeyEvent(event);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final xcnf.core.view.column.editor.Editor<ConfigurableField> getEditor(ViewContext ctx, EditDesc editDesc) {
        Editor editor = new Editor(ctx);
        // A stored configuration takes precedence over the column's editorParams.
        if (config != null) {
            try {
                editor.configure(config, context, edtCtx, null);
            } catch (ConfigurationException exc) {
                // A configuration failure is rethrown unchecked, so getEditor gives no editor at
                // all.
                throw new IllegalStateException(exc);
            }
        } else {
            editor.parseParams(editDesc.editorParams);
        }
        return editor;
    }

    @Override
    public xcnf.core.view.column.editor.Editor<ConfigurableField> getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        // Selection uses a basic text editor with the same params instead of the configurable
        // field.
        return Editors.createBasicTextEditor(ctx, editDesc.editorParams);
    }

    @Override
    public void configure(JsonElement config, Object context, XcnfEditContext edtCtx, ConfigEditor<?> configEditor) {
        this.config = config;
        this.context = context;
        this.edtCtx = edtCtx;
    }

    @Override
    public ConfigEditor<?> getConfigEditor(Object context, XcnfEditContext edtCtx) {
        // Builds a throwaway Editor with a null view context just to ask its field for the config
        // editor.
        return new Editor(null).getConfigEditor(context, edtCtx);
    }
}
