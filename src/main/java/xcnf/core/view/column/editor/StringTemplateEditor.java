package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.report.helper.IViewTableModel;
import xcnf.report.helper.ViewTableModel;

/**
 * Editor that is used to show a {@link JTextPane} in which placeholders can be
 * used.
 */
public final class StringTemplateEditor extends AbstractEditor implements EditorFactoryLegacy {

  /** The serial version UID. */
  private static final long serialVersionUID = 1L;

  /** The logger. */
  private static final Logger logger = LoggerFactory.getLogger(StringTemplateEditor.class);

  /** The default dialog height. */
  private static final int DEFAULT_DIALOG_HEIGHT = 350;

  /** The default dialog width. */
  private static final int DEFAULT_DIALOG_WIDTH = 400;

  /**
   * Holds the template. Placeholders appear in it as embedded gray JLabels, and getNewValue turns
   * them back into plain text.
   */
  private final JTextPane textPane;

  private String viewNameCol;

  /**
   * Every placeholder starts with this character. It stays '@' unless parseParams reads a second
   * entry.
   */
  private char escapeChar;

  /**
   * Defaults to false. When false, getEditor installs LineBreakFiler and getNewValue also drops
   * "\n" from text runs.
   */
  private boolean allowNewlines;

  /**
   * Constructor
   */
  public StringTemplateEditor() {
    super();
    this.escapeChar = '@';
    this.textPane = new JTextPane();
  }

  @Override
  public void parseParams(final String params) {
    // The comma-separated entries are: view name column, escape char, newline flag. Only the first
    // character of the second and third entries is read, so those entries must not be empty. Any
    // first character other than '0' enables newlines, e.g. "VIEW,#,1".
    String[] paramsArray = params.split(",");

    // Find out view name column
    if (paramsArray.length > 0) {
      viewNameCol = paramsArray[0];
    }

    // Find out escape char
    if (paramsArray.length > 1) {
      escapeChar = paramsArray[1].charAt(0);
    }

    // Find out if newlines are allowed
    if (paramsArray.length > 2) {
      allowNewlines = paramsArray[2].charAt(0) != '0';
    }
  }

  @Override
  protected void initEditorComponent() {
    textPane.setText(Objects.toString(myValue, ""));
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.AbstractEditor#getEditorComponent()
   */
  @Override
  public Component getEditorComponent() {
    return textPane;
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.AbstractEditor#getNewValue()
   */
  @Override
  protected Object getNewValue() {
    // The value is rebuilt from the leaf elements rather than from getText, because an embedded
    // label's text is not part of the document text.
    StyledDocument doc = textPane.getStyledDocument();
    ElementIterator iterator = new ElementIterator(doc);
    Element element;
    StringBuilder valueBuilder = new StringBuilder();

    while ((element = iterator.next()) != null) {
      if (element instanceof AbstractDocument.LeafElement) {
        AttributeSet attributes = element.getAttributes();
        // Leaves created by insertComponent carry "$ename" = "component". Leaves with any other
        // "$ename" contribute nothing, and plain text leaves have none.
        if (attributes.containsAttribute("$ename", "component")) {
          Component comp = StyleConstants.getComponent(attributes);

          // Add label to new value instead of component
          if (comp instanceof JLabel) {
            valueBuilder.append(((JLabel) comp).getText());
          }
        } else if (attributes.getAttribute("$ename") == null) {
          try {
            // Add substring to value.
            // Strip out line breaks if multiline is not allowed.
            String text = doc.getText(element.getStartOffset(),
                element.getEndOffset() - element.getStartOffset());
            // Example: "Hello " followed by an "@NAME" label gives "Hello @NAME".
            valueBuilder.append(allowNewlines ? text : text.replace("\n", ""));
          } catch (BadLocationException exc) {
            // Should not happen, log it
            logger.warn("", exc);
          }
        }
      }
    }
    // trim also removes the trailing newline that the document keeps after its last text run.
    return valueBuilder.toString().trim();
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.AbstractEditor#setNewValue(java.lang.Object)
   */
  @Override
  protected void setNewValue(final Object value) {
    if (value instanceof String) {
      textPane.setText((String) value);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.EditorFactoryLegacy#getEditor(xcnf.core.context.ViewContext,
   * java.lang.String)
   */
  @Override
  public Editor getEditor(final ViewContext ctx, final String params) {
    parseParams(params);
    // The editor returns itself, so the params parsed here configure this same pane.
    // getSelectEditor skips parsing, which leaves '@' and no filter.
    if (!allowNewlines) {
      ((AbstractDocument) textPane.getDocument()).setDocumentFilter(new LineBreakFiler());
    }
    setViewContext(ctx);
    return this;
  }

  @Override
  public Editor getSelectEditor(final ViewContext ctx, final String params) {
    setViewContext(ctx);
    return this;
  }

  @Override
  public boolean editOnClick(final boolean selectMode) {
    return true;
  }

  @Override
  protected void updateValue() {
    myValue = getNewValue();
  }

  @Override
  protected void removeListeners() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void startCellEditing() {
    // Initially, show the current value
    if (myValue != null) {
      // Replaces any labels left from an earlier edit with plain text. Placeholders are turned
      // back into labels below.
      textPane.setText(myValue.toString());
    }

    // Modal, so setVisible blocks until a CloseListener disposes the dialog.
    final JDialog dialog = new JDialog(Global.getMainFrame(), true);

    dialog.setTitle(getEditDesc().getColumnLabel());

    final JPanel panel = new JPanel(new BorderLayout());

    // Add a panel for center, which holds the text pane...
    final JPanel panelCenter = new JPanel(new BorderLayout());
    panel.add(panelCenter, BorderLayout.CENTER);
    panelCenter.add(textPane, BorderLayout.CENTER);

    // ... and another panel for the placeholder combobox ...
    if (viewNameCol != null) {
      // Read out view name
      int viewNameindex = myModel.findColumn(viewNameCol);

      // Fill combo box
      if (viewNameindex >= 0) {
        // The view name column must hold Strings. A null name leaves out the placeholder panel.
        final String viewName = (String) myModel.getValueAt(myRow, viewNameindex);

        if (viewName != null) {
          // Get view.
          final IViewTableModel model = new ViewTableModel(getViewContext(), viewName);

          final List<ColumnPlaceholder> data = new ArrayList<>();
          for (int i = 0; i < model.getColumnCount(); i++) {
            data.add(new ColumnPlaceholder(model.getColumnLabel(i), model.getColumnName(i)));
          }

          // Sorted by display text "label (@name)" for the combo box.
          Collections.sort(data);

          final JComboBox<ColumnPlaceholder> box = new JComboBox<>();
          final ComboBoxModel<ColumnPlaceholder> boxModel = new DefaultComboBoxModel<>(
              data.toArray(ColumnPlaceholder[]::new));
          box.setModel(boxModel);

          final JPanel placeholderPanel = new JPanel(new BorderLayout());

          final JPanel columnPanel = new JPanel();
          columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.X_AXIS));
          columnPanel.add(box);
          final JButton addButton = new JButton("Einf\u00fcgen");
          addButton.addActionListener(new AddListener(box));
          columnPanel.add(addButton);

          JLabel infoLabel = new JLabel(" Platzhalter f\u00fcr Spaltenwerte einf\u00fcgen:");
          infoLabel.setAlignmentY(0.0f); // above field
          placeholderPanel.add(infoLabel, BorderLayout.NORTH);
          placeholderPanel.add(columnPanel, BorderLayout.SOUTH);

          panelCenter.add(placeholderPanel, BorderLayout.SOUTH);

          // Add previously existing placeholders
          // Walk list in descending order. Otherwise, replacing a placeholder "@Val"
          // could result in "@Val1" also being replaced by "@Val"
          Collections.sort(data, Collections.reverseOrder(new PlcaeholderComparator()));
          for (ColumnPlaceholder placeHolder : data) {
            int index;
            // insertComponent replaces the selected range, so each pass removes one occurrence of
            // the placeholder text and the loop ends.
            while ((index = textPane.getText().indexOf(placeHolder.getPlaceholder())) >= 0) {
              this.textPane.setSelectionStart(index);
              this.textPane.setSelectionEnd(index + placeHolder.getPlaceholder().length());

              this.addLabel(placeHolder.getPlaceholder());
            }
          }
        }
      }
    }

    // ... and a panel for the buttons.
    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    final JButton cancelButton = new XJButton(Labels.cancelLabel());
    cancelButton.addActionListener(new CloseListener(false, dialog));
    final JButton okButton = new XJButton(Labels.okLabel());
    okButton.addActionListener(new CloseListener(true, dialog));
    buttonPanel.add(cancelButton);
    buttonPanel.add(okButton);
    // Closing the window counts as cancel.
    dialog.addWindowListener(new CloseListener(false, dialog));
    final JPanel buttonPanelWrapper = new JPanel(new BorderLayout());
    buttonPanelWrapper.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    buttonPanelWrapper.add(buttonPanel, BorderLayout.EAST);
    panel.add(buttonPanelWrapper, BorderLayout.SOUTH);

    dialog.getContentPane().add(panel);

    // Increase height, since newlines should possibly be entered in this editor
    int minHeightDialog = this.allowNewlines ? DEFAULT_DIALOG_HEIGHT
        : dialog.getMinimumSize().height;
    int minWidthDialog = DEFAULT_DIALOG_WIDTH;
    dialog.setMinimumSize(new Dimension(minWidthDialog, minHeightDialog));
    // Packed after setting the minimum so the packed size respects it.
    dialog.pack();
    Utilities.centerDialogToReference(dialog, Global.getMainFrame());
    dialog.setVisible(true);
  }

  /**
   * @param labelText The label text, which is shown.
   */
  private void addLabel(final String labelText) {
    final JLabel label = new JLabel(labelText);
    label.setAlignmentY(0.8F);
    label.setForeground(Color.GRAY);
    // Replaces the current selection, or inserts at the caret when nothing is selected.
    this.textPane.insertComponent(label);
  }

  @Override
  public void restoreCellEditing() {
  }

  /**
   * Combination of label and column name, which is used as a placeholder for the
   * corresponding column's value.
   */
  private final class ColumnPlaceholder implements Comparable<ColumnPlaceholder> {

    /** The column label. */
    private final String columnLabel;

    /** The column name. */
    private final String columnName;

    /**
     * Constructor.
     */
    public ColumnPlaceholder(final String columnLabel, final String columnName) {
      this.columnLabel = columnLabel;
      this.columnName = columnName;
    }

    /**
     * @return The placeholder (without label). The placeholder starts with the {@code
     *         StringTemplateEditor#escapeChar} followed by the column name.
     */
    public String getPlaceholder() {
      // Example: escape '@' and column "NAME" give "@NAME".
      return StringTemplateEditor.this.escapeChar + columnName;
    }

    @Override
    public String toString() {
      return getPlaceholderText();
    }

    /**
     * @return The placeholder text (label followed by the placeholder in parentheses).
     */
    private String getPlaceholderText() {
      // Example: "Name (@NAME)". Equality, hash and natural order all use this text.
      return this.columnLabel + " (" + getPlaceholder() + ")";
    }

    @Override
    public int hashCode() {
      return Objects.hash(getPlaceholderText());
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      final ColumnPlaceholder other = (ColumnPlaceholder) obj;
      // Placeholders of different editors never compare equal, since the escape char comes from
      // the enclosing editor.
      if (!getOuterType().equals(other.getOuterType())) {
        return false;
      }
      return this.getPlaceholderText().equals(other.getPlaceholderText());
    }

    @Override
    public int compareTo(final ColumnPlaceholder other) {
      return this.getPlaceholderText().compareTo(other.getPlaceholderText());
    }

    /**
     * @return The {@code StringTemplateEditor}.
     */
    private StringTemplateEditor getOuterType() {
      return StringTemplateEditor.this;
    }
  }

  /**
   * {@link ActionListener} for adding a selected placeholder.
   */
  private final class AddListener implements ActionListener {

    /** A combo box holding all {@code ColumnPlaceholder}s. */
    private final JComboBox<ColumnPlaceholder> placeholderBox;

    /**
     * Constructor
     */
    public AddListener(final JComboBox<ColumnPlaceholder> placeholderBox) {
      this.placeholderBox = placeholderBox;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
      final ColumnPlaceholder selectedPlaceholder = (ColumnPlaceholder) placeholderBox
          .getSelectedItem();
      StringTemplateEditor.this.addLabel(selectedPlaceholder.getPlaceholder());
    }
  }

  /**
   * {@link ActionListener} and {@link WindowAdapter} for closing the dialog (and possibly saving
   * the current content of the {@code JTextPane}).
   */
  private final class CloseListener extends WindowAdapter implements ActionListener {

    /** The flag, whether the value (= the textPane content) should be saved. */
    private final boolean saveValue;

    /** The dialog. */
    private final JDialog dialog;

    /**
     * Constructor
     */
    public CloseListener(final boolean saveValue, final JDialog dialog) {
      this.saveValue = saveValue;
      this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
      close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(final WindowEvent event) {
      close();
    }

    /**
     * Close the dialog.
     */
    private void close() {
      if (!saveValue) {
        // On cancel the pane is reset to the last stored value before editing stops, which
        // discards typed text and inserted labels.
        StringTemplateEditor.this.textPane.setText(Objects.toString(StringTemplateEditor.this.myValue, ""));
      }
      StringTemplateEditor.this.stopCellEditing();
      dialog.setVisible(false);
      dialog.dispose();
    }
  }

  /**
   * A comparator for {@code ColumnPlaceholder}, which sorts according to their placeholders.
   */
  private static final class PlcaeholderComparator implements Comparator<ColumnPlaceholder> {

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final ColumnPlaceholder placeholder1, final ColumnPlaceholder placeholder2) {
      // Nulls sort first. Otherwise only the placeholder is compared, not the label that leads the
      // natural order.
      if (placeholder1 == null) {
        return placeholder2 == null ? 0 : -1;
      } else {
        return placeholder2 == null ? 1 : placeholder1.getPlaceholder().compareTo(placeholder2.getPlaceholder());
      }
    }
  }

  /**
   * Document filter, which strips out newlines.
   */
  private static final class LineBreakFiler extends DocumentFilter {

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.text.DocumentFilter#insertString(javax.swing.text.DocumentFilter.FilterBypass,
     * int, java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(final DocumentFilter.FilterBypass filterBypass, final int offset,
        final String string, final AttributeSet attr) throws BadLocationException {
      super.insertString(filterBypass, offset, filter(string), attr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.text.DocumentFilter#replace(javax.swing.text.DocumentFilter.FilterBypass, int,
     * int, java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void replace(final DocumentFilter.FilterBypass filterBypass, final int offset,
        final int length, final String text, final AttributeSet attrs) throws BadLocationException {
      super.replace(filterBypass, offset, length, filter(text), attrs);
    }

    /**
     * @param stringToFilter The string to filter
     * @return The string {@code stringToFilter} with all newlines removed.
     */
    private static String filter(final String stringToFilter) {
      // Applied to typing and pasting alike. Only "\n" is removed.
      return stringToFilter.replace("\n", "");
    }
  }
}
