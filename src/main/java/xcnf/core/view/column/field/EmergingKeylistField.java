package xcnf.core.view.column.field;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.ComboBoxFilterDecorator;
import xcnf.core.swing.Functions;
import xcnf.core.swing.XJComboBox;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModels;

/**
 * Spaltenfeld zur Anzeige und Eingabe von Schlüsseln einer {@link Keylist}.
 * <p>
 * Es ist ein Wrapper für die {@code ComboBox}; die Einträge koppeln Schlüssel und angezeigte Strings.
 * </p>
 */
@Published
@Deprecated(forRemoval = false, since = "11.1")
public final class EmergingKeylistField<K> extends AbstractMaskField {

    // Item for null values
    private final Entry<K, String> nullEntry = new Entry<>(null, " ");

    private final XJComboBox<Entry<K, String>> comboBox;
    private final Map<K, Entry<K, String>> keyToEntryMap;
    final ComboBoxFilterDecorator<Entry<K, String>> decorate;
    private final Keylist keylist;
    private final boolean nullable;
    private boolean editable = true;
    // Puts back the arrow button listeners that setEditable(false) stripped.
    private final List<Runnable> arrowButtonRestores = new ArrayList<>();

    public EmergingKeylistField(Keylist keylist, boolean nullable){
        this.nullable = nullable;
        this.keylist = keylist;
        // keylist and nullable must be assigned before this call, since retrieveKeylistItems reads
        // both. nullEntry is already set because field initializers run before the constructor
        // body.
        Entry<K, String>[] keylistItems = retrieveKeylistItems();
        // toMap throws IllegalStateException on duplicate keys, so keylist keys must be unique.
        // When nullable, the null key maps to nullEntry and keyToEntryItem(null) returns it;
        // otherwise it returns null.
        keyToEntryMap = new HashMap<>(Arrays.stream(keylistItems).collect(Collectors.toMap(Entry::getKey, Function.identity())));
        comboBox = new KeylistFieldComboBox<>(keylistItems);
        decorate = ComboBoxFilterDecorator.decorate(comboBox,
                this::entryToText,
                EmergingKeylistField::entryFilter,
                () -> Character.toString(XCNFSettings.getInstance().getWildcard()));
        comboBox.setRenderer(new ComboBoxRenderer(decorate.getFilterTextSupplier()));
    }

    /**
     * When nullable, nullEntry comes first at index 0. A row is kept only if there is no validity
     * column (validIndex == -1) or its validity cell is Boolean.TRUE. A null or any other value in
     * that cell drops the row. A null display value becomes the text "null" through
     * String.valueOf.
     */
    @SuppressWarnings("unchecked")
    private Entry<K, String>[] retrieveKeylistItems() {
        int validIndex = keylist.getValidIndex();
        int keyIndex = keylist.getKeyIndex();
        int valueIndex = keylist.getValueIndex();
        return Stream.concat(nullable ? Stream.of(nullEntry) : Stream.empty(),
            // TODO: does valueIndex/keyIndex need view->model translation?
            IntStream.range(0, keylist.getModel().getRowCount())
                .filter(row -> validIndex == -1 || Boolean.TRUE.equals(keylist.getModel().getValueAt(row, validIndex)))
                .mapToObj(row -> new Entry<>(
                        ViewModels.getValueAt(keylist.getModel(), row, keyIndex, Object.class),
                        String.valueOf(ViewModels.getValueAt(keylist.getModel(), row, valueIndex, Object.class)))))
          .toArray(Entry[]::new);
    }

    @SuppressWarnings("serial")
    @Override
    public void init() {
        // This method is overridden to move ClickListener to subcomponents in order to prevent
        // the eating-up of a second click by the incapable superclass and/or UI class.
        if(initialized)
            logger.warn("The mask field '{}' is initialized more than once which does not conform with the intended lifecycle.", this);

        // The field starts disabled; only setEditable(true) enables it.
        this.getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
        this.getComponent().setEnabled(false);

        this.getComponent().getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                if(EmergingKeylistField.this.getEditor() != null){
                    EmergingKeylistField.this.onMousePressed(event);
                }
            }
        });

        Stream.of(this.getComponent().getComponents())
            .filter(AbstractButton.class::isInstance)
            .forEach(button -> {
                /*
                    SPECIAL CASE INTENDED (OPTIMIZATION):
                    As soon as the popup-dialog for selection opens up, any mouse-click takes effect on
                    the component that is currently under the mouse cursor (assuming the popup
                    has not been opened by key-stroke).
                    If this so far uninspected subcomponent would be the button, its click-behavior
                    would be handled by the button and not by the input field.
                    Several undebuggable issues resulted of that UI-conflict.
                    Therefore, we clean up any mouse-listeners to get control over the process.
                 */
                Stream.of(button.getMouseListeners()).forEach(button::removeMouseListener);
                // This becomes the button's only mouse listener, and its effect depends on whether
                // the popup is visible when pressed.
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent event) {
                        if(EmergingKeylistField.this.getComponent().isPopupVisible()){
                            // The dialog is currently open.
                            // Cancel editing and forward focus to input field, e.g. after closing the dialog by clicking a second time.
                            if (EditorControl.stopEditing()) {
                                EmergingKeylistField.this.getComponent().getEditor().getEditorComponent().transferFocusUpCycle();
                            }
                        } else {
                            // The dialog is currently closed.
                            // onMousePressed should initially trigger editing, just as if clicking on the input field.
                            if(EmergingKeylistField.this.getEditor() != null){
                                EmergingKeylistField.this.getComponent().getEditor().getEditorComponent().requestFocusInWindow();
                                EmergingKeylistField.this.onMousePressed(event);
                            }
                        }
                    }
                });
            });

        this.getComponent().getEditor().getEditorComponent().addFocusListener(new FocusListener(){
            @Override
            public void focusLost(FocusEvent event) {
                // Focus events reach onFocusLost and onFocusGained only while the field is
                // editable.
                if(EmergingKeylistField.this.isEditable()){
                    EmergingKeylistField.this.onFocusLost(event);
                }
            }
            @Override
            public void focusGained(FocusEvent event) {
                if(EmergingKeylistField.this.isEditable()){
                    EmergingKeylistField.this.onFocusGained(event);
                }
            }
        });

        initialized = true;
    }

    /**
     * Re-reads the keylist, so rows whose validity changed appear or disappear. Entries of the rows
     * read are put into the key map, so a key that appears is shown as well. The previous
     * selection is restored only if nothing was selected or an equal entry (same key and text) is
     * still present. updateOriginalItems runs last, after the refill.
     */
    public final void filterComboBox(){
        Object selectedItem = comboBox.getSelectedItem();
        comboBox.removeAllItems();
        Entry<K, String>[] keylistItems = retrieveKeylistItems();
        Stream.of(keylistItems).forEach(entry -> keyToEntryMap.put(entry.getKey(), entry));
        Stream.of(keylistItems).forEach(comboBox::addItem);
        if(selectedItem == null || IntStream.range(0, comboBox.getItemCount()).mapToObj(comboBox::getItemAt).anyMatch(selectedItem::equals)){
            // Only preserve selection if the item is not filtered-out.
            comboBox.setSelectedItem(selectedItem);
        }
        decorate.updateOriginalItems();
    }

    private final String entryToText(Entry<?, String> entry) {
        return (entry == null || nullEntry.equals(entry)) ? null : entry.getValue();
    }

    /**
     * Matches the whole value, ignoring case, and only the wildcard is special. With wildcard '*',
     * "a*c" becomes \Qa\E.*\Qc\E, which matches "ABC" and "axxc" but not "abcd". The limit -1
     * keeps trailing empty parts, so "ab*" still matches any value starting with "ab". An empty
     * filter accepts every entry.
     */
    private static boolean entryFilter(Entry<?, String> entry, String textToFilter) {
        if(textToFilter.isEmpty()){
            return true;
        }
        // convert the userinput text to regex; only the wildcard is special, everything else is literal
        String wildcard = Character.toString(XCNFSettings.getInstance().getWildcard());
        String regex = Arrays.stream(textToFilter.split(Pattern.quote(wildcard), -1))
                .map(Pattern::quote)
                .collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                .matcher(entry.getValue())
                .matches();
    }

    /**
     * This object is used to link the ID of type K
     * to the String that is going to be displayed in the ComboBox.
     */
    public static final class Entry<K, V>{
        /**
         * equals and hashCode cover both key and text, so entries with the same key but different
         * text are unequal; filterComboBox keeps a selection only on a full match.
         */
        final K key;
        V value;
        public Entry(K key, V value) { this.key = key; this.value = value;}
        public final K getKey() { return key; }
        public final V getValue() { return value; }
        @Override
        public boolean equals(Object other) {
            if(! (other instanceof Entry)){
                return false;
            }
            @SuppressWarnings("unchecked")
            Entry<K, V> that = (Entry<K, V>) other;
            return Objects.equals(this.key, that.key) && Objects.equals(this.value, that.value);
        }
        @Override
        public int hashCode() { return Objects.hash(key, value); }
        @Override
        public final String toString() { return String.valueOf(value); } // handle value=null
    }

    public final Entry<K, String> keyToEntryItem(Object key){
        return keyToEntryMap.get(key);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    protected void setEditable(boolean editable){
        // Passing true enables the combo and makes it editable. Passing false leaves those two
        // states as they are, while the text component's editability follows the flag and it stays
        // focusable.
        this.editable = editable;
        comboBox.setFocusable(editable);
        if(editable) {
            comboBox.setEditable(editable);
            comboBox.setEnabled(editable);
        }
        if(comboBox.getEditor().getEditorComponent() instanceof JTextComponent textComponent){
            textComponent.setEditable(editable);
            textComponent.setFocusable(true);
        }
        Stream.of(comboBox.getComponents())
            .filter(AbstractButton.class::isInstance)
            .forEach(button -> {
                button.setEnabled(editable);
                button.setFocusable(editable);
                // When not editable, every mouse, focus and key listener is stripped from the
                // arrow button, including the one added by init. Editable again, they are put back.
                if(!editable){
                    MouseListener[] mouseListeners = button.getMouseListeners();
                    FocusListener[] focusListeners = button.getFocusListeners();
                    KeyListener[] keyListeners = button.getKeyListeners();
                    arrowButtonRestores.add(() -> {
                        Stream.of(mouseListeners).forEach(button::addMouseListener);
                        Stream.of(focusListeners).forEach(button::addFocusListener);
                        Stream.of(keyListeners).forEach(button::addKeyListener);
                    });
                    Stream.of(button.getMouseListeners()).forEach(button::removeMouseListener);
                    Stream.of(button.getFocusListeners()).forEach(button::removeFocusListener);
                    Stream.of(button.getKeyListeners()).forEach(button::removeKeyListener);
                }
            });
        if(editable){
            arrowButtonRestores.forEach(Runnable::run);
            arrowButtonRestores.clear();
        }
    }

    @Override
    public JComboBox<Entry<K, String>> getComponent() {
        return comboBox;
    }

    @Override
    protected void updateComponent(Object value) {
        comboBox.setSelectedItem(keyToEntryItem(value));
    }

    @Override
    protected void onMousePressed(MouseEvent event) {
        if(!isEditing() && !isEditable() && comboBox.getEditor().getEditorComponent() instanceof JTextComponent textComponent){
            // Trigger selectAll behavior to replace old text upon keying.
            textComponent.selectAll();
            return;
        }
        if(AbstractEditor.locked){
            return;
        }
        // Editing starts only if it is already active here or any current editing could be
        // stopped; the popup then opens at once.
        if(isEditing() || EditorControl.stopEditing()){
            if(isEditable()){
                setEditing(true);
                doEdit();
                comboBox.showPopup();
            }
        }
    }

    @Override
    protected void onFocusLost(FocusEvent event) {
        if(getDataModel() != null){
            super.onFocusLost(event);
        }
    }

    /**
     * Renderer for the entries of the {@link JComboBox}: highlights the current filter text
     * and paints unselected rows in alternating background colors.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public static final Color ZEBRA_BACKGROUND = new Color(225,240,255);

        private static final @SuppressWarnings("exports") Color DEFAULT_BACKGROUND = (Color) UIManager.get("List.background");
        private static final @SuppressWarnings("exports") Color DEFAULT_FOREGROUND = (Color) UIManager.get("List.foreground");

        private final Supplier<String> highlightTextSupplier;

        public ComboBoxRenderer(Supplier<String> highlightTextSupplier){
            this.highlightTextSupplier = highlightTextSupplier;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value == null) {
                return this;
            }
            setText(Functions.highlightText(((Entry<?, String>) value).getValue(), highlightTextSupplier.get()));
            if(! isSelected){
                // Index -1 is the combo's own display area, where -1 % 2 is -1, so it gets
                // DEFAULT_BACKGROUND. List rows 0, 2, 4 get the zebra colour. Selected rows keep
                // the selection colours set by the superclass call.
                setBackground(index % 2 == 0 ? ZEBRA_BACKGROUND : DEFAULT_BACKGROUND);
                setForeground(DEFAULT_FOREGROUND);
            }
            return this;
        }
    }

    private static final class KeylistFieldComboBox<E> extends XJComboBox<E>{
        private static final long serialVersionUID = 1L;

        private boolean layingOut;

        public KeylistFieldComboBox(E[] items){
            super(items);
        }

        @Override
        public void setBackground(Color background){
            super.setBackground(background);
            if(this.getEditor() != null){
                this.getEditor().getEditorComponent().setBackground(background);
            }
        }

        @Override
        public void doLayout() {
            try{
                layingOut = true;
                super.doLayout();
            } finally {
                layingOut = false;
            }
        }

        /**
         * Outside doLayout the reported width is widened to at least the preferred width, so other
         * callers see the full entry width. The combo's own layout still sees the real size, so
         * the editor and button fit the actual bounds.
         */
        @Override
        public Dimension getSize() {
            Dimension dim = super.getSize();
            if(!layingOut){
                dim.width = Math.max(dim.width, getPreferredSize().width); // never narrower than the preferred width
            }
            return dim;
        }
    }
}
