/*
 * Makes a JComboBox filterable by typing. The editor is replaced with a FilterEditor, and a
 * snapshot of the combo's items is kept. While edit mode is on, each text change rebuilds the item
 * list from that snapshot, keeping the items the user predicate accepts. Losing focus, closing the
 * popup, or pressing Tab, Enter or Escape restores the full list and ends edit mode. The editor's
 * editing listener saves the selection when editing starts and puts it back when editing ends.
 */
package xcnf.core.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A ComboBox decorator which enables filtering for combobox items.
 *
 */
public final class ComboBoxFilterDecorator<T> {

    private final JComboBox<T> comboBox;
    private final BiPredicate<T, String> userFilter;
    private final Function<T, String> comboDisplayTextMapper;
    private final Supplier<String> initialFilterText;
    /**
     * The full item list that filtering starts from and that a reset restores. It only changes
     * through updateOriginalItems.
     */
    private List<T> originalItems;
    /**
     * The selection saved when edit mode starts. Ending edit mode restores it. Tab and Enter
     * overwrite it first so the chosen item is kept.
     */
    private Object selectedItem;
    private FilterEditor<T> filterEditor;

    private ComboBoxFilterDecorator(
            JComboBox<T> comboBox,
            BiPredicate<T, String> userFilter,
            Function<T, String> comboDisplayTextMapper, Supplier<String> initialFilterText) {
        this.comboBox = comboBox;
        this.userFilter = userFilter;
        this.comboDisplayTextMapper = comboDisplayTextMapper;
        this.initialFilterText = initialFilterText;
    }

    /**
     * Note that the mapper comes before the predicate here, unlike in the constructor.
     */
    public static <T> ComboBoxFilterDecorator<T> decorate(
            JComboBox<T> comboBox,
            Function<T, String> comboDisplayTextMapper,
            BiPredicate<T, String> userFilter,
            Supplier<String> initialFilterText) {
        ComboBoxFilterDecorator<T> decorator =
                new ComboBoxFilterDecorator<>(comboBox, userFilter, comboDisplayTextMapper, initialFilterText);
        decorator.init();
        return decorator;
    }

    /**
     * prepareComboFiltering must run first, because the listeners added afterwards attach to the
     * filterEditor it creates.
     */
    private void init() {
        prepareComboFiltering();            // init filter
        initComboPopupListener();          // ensure combo auto-closes after mouse selection
        initComboKeyListener();            // ensure combo auto-closes after key press
        initDocumentListener();            // ensure filtering happens after document (input) changes
    }

    /**
     * Call this after changing the combo's items from outside, or a reset brings back the old
     * list. While a filter is active the combo holds only the matching items, so a call at that
     * moment would save just that subset.
     */
    public void updateOriginalItems() {
        originalItems = new ArrayList<>();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            originalItems.add(comboBox.getItemAt(i));
        }
    }

    private void prepareComboFiltering() {
        updateOriginalItems();
        filterEditor = new FilterEditor<>(
                comboDisplayTextMapper,
                aBoolean -> {
                    if (aBoolean) {
                        selectedItem = comboBox.getSelectedItem();
                    } else {        // exit edit mode
                        comboBox.setSelectedItem(selectedItem);
                        // reset clears the editing flag before calling this listener, so setItem
                        // rewrites the editor text with the restored item's display text.
                        filterEditor.setItem(selectedItem);
                    }
                },
                initialFilterText);
        filterEditor.getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                resetFilterComponent();
            }
        });
        comboBox.setEditor(filterEditor);
        // The combo must be editable for the filter editor's text field to be shown and typed
        // into.
        comboBox.setEditable(true);
    }

    private void initComboKeyListener() {
        filterEditor.getEditorComponent().addKeyListener(new ComboKeyListener());
    }

    private void initDocumentListener() {
        // Every text change refilters. applyFilter does nothing outside edit mode, so clearing or
        // setting the text outside edit mode leaves the items alone. The initial filter text set
        // by enableEditingMode does trigger a filter pass.
        filterEditor
                .getEditorComponent()
                .getDocument()
                .addDocumentListener(new DocumentListener() {
                    @Override
                    public void removeUpdate(DocumentEvent event) {
                        applyFilter();
                    }

                    @Override
                    public void insertUpdate(DocumentEvent event) {
                        applyFilter();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent event) {
                        applyFilter();
                    }
                });
    }

    public Supplier<String> getFilterTextSupplier() {
        // Returns an empty string outside edit mode, so a leftover display text is never handed
        // out as a filter.
        return () -> filterEditor.isEditing() ? filterEditor.getText() : "";
    }

    private void initComboPopupListener() {
        comboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                // Opening the popup, by mouse for example, starts edit mode and shows the filtered
                // list right away.
                filterEditor.ensureEditMode();
                applyFilter();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
                resetFilterComponent();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent event) {
                resetFilterComponent();
            }
        });
    }

    private void resetFilterComponent() {
        // The guard keeps each edit session from being restored more than once when several
        // triggers fire, such as a popup close followed by focus loss.
        if (!filterEditor.isEditing()) {
            return;
        }
        comboBox.removeAllItems();
        originalItems.stream().forEach(comboBox::addItem);
        // The editor's reset clears the text while the flag is still on. The document listener
        // therefore runs applyFilter once more with empty text before edit mode ends.
        filterEditor.reset();
    }

    private void applyFilter() {
        if (!filterEditor.isEditing()) {
            return;
        }
        // The list is cleared and refilled, so the previous selection is saved here and set again
        // afterwards.
        Object selectedItemBeforeFilter = comboBox.getSelectedItem();
        comboBox.removeAllItems();
        originalItems.stream()
                .filter(item -> userFilter.test(item, filterEditor.getText()))
                .forEach(comboBox::addItem);
        // Red text signals no matches. For example, with a contains-style predicate on "Apple" and
        // "Banana", typing "an" keeps only Banana, while "x" leaves none and turns the text red.
        filterEditor.getEditorComponent().setForeground(comboBox.getItemCount() == 0 ? Color.RED : UIManager.getColor("Label.foreground"));
        comboBox.setSelectedItem(selectedItemBeforeFilter);
    }

    /**
     * A combo editor whose text field holds the filter text during edit mode and the selected
     * item's display text otherwise. getItem returns the recorded selection instead of the typed
     * text.
     */
    public static class FilterEditor<T> extends BasicComboBoxEditor {

        /**
         * True from enableEditingMode until reset. setItem and the decorator's filter and reset
         * methods all depend on it.
         */
        boolean editing;
        private final Function<T, String> displayTextFunction;
        private final Consumer<Boolean> editingChangeListener;
        private final Supplier<String> initialFilterText;
        /**
         * The combo's current value, kept apart from the text field, so typing a filter never
         * changes what getItem returns.
         */
        private Object selected;

        FilterEditor(
                Function<T, String> displayTextFunction,
                Consumer<Boolean> editingChangeListener,
                Supplier<String> initialFilterText) {
            this.displayTextFunction = displayTextFunction;
            this.editingChangeListener = editingChangeListener;
            this.initialFilterText = initialFilterText;
        }

        public void ensureEditMode() {
            if (!editing) {
                enableEditingMode();
            }
        }

        void enableEditingMode() {
            // The flag is set before the text changes, so the listener and the document-driven
            // filter both see edit mode.
            editing = true;
            editor.setFont(editor.getFont().deriveFont(Font.PLAIN));
            editingChangeListener.accept(Boolean.TRUE);
            editor.setText(initialFilterText.get());
            // Places the caret before the last character. For "abc" that is position 2, and empty
            // text gives 0.
            editor.setCaretPosition(Math.max(0, editor.getText().length() - 1));
        }

        public void reset() {
            if (!editing) {
                return;
            }
            // Puts back the look-and-feel font and colour, which removes any red set by
            // applyFilter.
            editor.setFont(UIManager.getFont("ComboBox.font"));
            editor.setForeground(UIManager.getColor("Label.foreground"));
            editor.setText("");
            editing = false;
            editingChangeListener.accept(Boolean.FALSE);
        }

        @Override
        public JTextField getEditorComponent() {
            return editor;
        }

        @Override
        public void setItem(Object anObject) {
            // During edit mode the field holds the user's filter text, so only the selection is
            // recorded and the text is left alone. The cast is unchecked, so the mapper receives
            // whatever item the combo passes in.
            if (!editing) {
                T tObject = (T) anObject;
                editor.setText(displayTextFunction.apply(tObject));
            }
            selected = anObject;
        }

        @Override
        public Object getItem() {
            return selected;
        }

        /**
         * Does nothing, so the typed filter text is not selected.
         */
        @Override
        public void selectAll() {
        }

        // disable action listener functionality because we do this on our own
        @Override
        public void addActionListener(ActionListener listener) {
        }

        /**
         * Nothing is ever registered, so there is nothing to remove.
         */
        @Override
        public void removeActionListener(ActionListener listener) {
        }

        public boolean isEditing() {
            return editing;
        }

        public String getText() {
            return editor.getText();
        }
    }

    /**
     * keyPressed runs before the key changes the text. So applyFilter here uses the text without
     * the new key, and the document listener filters again once the text actually changes.
     */
    private final class ComboKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent event) {
            char keyChar = event.getKeyChar();
            // Keys without a defined character, such as arrow keys, are passed through, so the
            // popup can still be navigated without starting a filter.
            if (!Character.isDefined(keyChar)) {
                return;
            }
            // Control combinations, such as shortcuts, never start filtering.
            if (event.isControlDown()) {
                return;
            }
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_ENTER:
                    // Saves the highlighted item before the reset, so the exit listener restores
                    // it instead of the selection from when editing began.
                    selectedItem = comboBox.getSelectedItem();
                    resetFilterComponent();
                    return;
                case KeyEvent.VK_ESCAPE:
                    resetFilterComponent();
                    return;
                case KeyEvent.VK_DELETE:
                    // Delete is ignored entirely: it neither starts edit mode nor filters.
                    return;
            }

            filterEditor.ensureEditMode();
            if (!comboBox.isPopupVisible()) {
                comboBox.showPopup();
            }

            // keyPressed fires before the key edits the text, so this length excludes the current
            // key. Backspace on empty text ends filtering and closes the popup.
            if (filterEditor.isEditing()
                    && (filterEditor.getText().length() > 0 || keyCode != KeyEvent.VK_BACK_SPACE)) {
                applyFilter();
            } else {
                comboBox.hidePopup();
                resetFilterComponent();
            }
        }
    }
}
