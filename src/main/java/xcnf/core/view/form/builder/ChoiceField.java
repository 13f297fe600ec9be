/*
 * Shows one data model column as a panel of click panels, one per choice: radio buttons or check
 * boxes built from a keylist, or a "ja"/"nein" pair for boolean columns. The model, options and
 * multiple flag must be set before build() lays the buttons out in a TableLayout; until then
 * clickPanels is empty. loadValue(row) copies the model value into the button states, and
 * actionPerformed or focusLost writes clicks back, with single-choice values checked by the model
 * first. In select mode the column's model rows 0 to 3 hold the criterion value, enabled flag,
 * negation and modifier. Multiple-choice values are bit masks in which each key is one bit.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.ChoiceEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;
import xcnf.xselectPackage.MChoiceSelectField;

class ChoiceField implements IMaskField, ActionListener, FocusListener {

  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Layout and look settings; build() dereferences them, so they must be set first, while
   * checkMask tolerates null.
   */
  private ChoiceFieldOptions options;

  private JPanel panel;

  private TableLayout layout;

  protected IDataModel dataModel;

  /**
   * Model row last loaded; clicks and focus handling write back to this row.
   */
  private int row;

  protected int column;

  /**
   * Set by buildChoice; stays null for the boolean "ja"/"nein" build.
   */
  protected Keylist keylist;

  /**
   * When true, model rows 0 to 3 of the column form a query criterion, not a record value.
   */
  protected boolean selectMode;

  private AbstractButton button;

  /**
   * Multiple-edit flag; passed to the choice mask and lets setMode write the enabled flag.
   */
  private boolean myMEdit;

  /**
   * True for multiple-choice columns, whose value is the OR of the selected keys' bits.
   */
  protected boolean multiple;

  /**
   * Current modifier; "|" in select mode turns clicks into an "or" list of keys.
   */
  private String myMod;

  /**
   * One entry per choice once built; starts empty, so loops before build() do nothing.
   */
  protected ClickPanel[] clickPanels = new ClickPanel[0];

  /**
   * Created on the first checkMask call and then reused.
   */
  private ChoiceMask choiceMask;

  /**
   * Blocks a nested action event while one click is still being handled.
   */
  private boolean performing;

  /**
   * Set only by setMod in select mode; null otherwise.
   */
  private String[] modifiers;

  /**
   * Set by buildJaNeinChoice; Boolean model values then map to keys 1 and 0.
   */
  private boolean isBoolean;

  /**
   * Holds a listener added before the buttons exist; build reapplies it at the end.
   */
  private MouseListener mouseListener;

  /**
   * Value at first focus gain, restored if the check on focus loss fails.
   */
  private Object oldValue;

  /**
   * Stays true while focus moves between this field's buttons, so oldValue is captured only once
   * per visit.
   */
  private boolean focused;

  final void setOptions(ChoiceFieldOptions options) {
    this.options = options;
  }

  final ChoiceFieldOptions getOptions() {
    return options;
  }

  @Override
  public final JComponent getComponent() {
    return panel;
  }

  @Override
  public final int getColumn() {
    return column;
  }

  @Override
  public final int getRow() {
    return row;
  }

  @Override
  public final IDataModel getDataModel() {
    return dataModel;
  }

  @Override
  public final void setButton(AbstractButton button) {
    this.button = button;
  }

  @Override
  public void setModel(IDataModel model, int column) {
    dataModel = model;
    this.column = column;
  }

  /**
   * Select mode gets its panel here; build() later clears and reuses it.
   */
  @Override
  public void setSelectMode(boolean selectMode) {
    this.selectMode = selectMode;
    if (this.selectMode && panel == null) {
      panel = new JPanel();
    }
  }

  @Override
  public int getLines() {

    return 1;
  }

  /**
   * Rows past the model's end are ignored. Steps run in order: uncleared, value shown,
   * editability, then the not-null marker, which appears only on an editable cell whose value is
   * null, unless the isUisBw setting is on.
   */
  @Override
  public void loadValue(int row) {
    if (row >= dataModel.getRowCount()) {
      return;
    }
    setCleared(false);
    Object value = dataModel.getValueAt(row, column);
    this.row = row;
    loadValue(value);
    boolean editable = dataModel.isCellEditable(row, column);
    if (!selectMode) {
      setEditable(editable);
      setNotNull(dataModel.isNotNull(row, column)
          && (value == null || XCNFSettings.getInstance().isUisBw()) && editable && !selectMode);
    }
    // Runs last, so whatever the mask sets on the click panels is applied on top of the editable
    // and not-null states.
    checkMask(row);
  }

  /**
   * The mask spec is a type name and optional parameters split at the first space; "X 1 2" gives
   * type "X" and parameters "1 2". If instantiation fails the error is logged and choiceMask stays
   * null, so the next load tries again.
   */
  private void checkMask(int row) {
    if (!selectMode && options != null && options.getChoiceMask() != null) {
      if (choiceMask == null) {
        try {
          String maskType;
          String maskParams = null;
          int index = options.getChoiceMask().indexOf(' ');
          if (index != -1) {
            maskType = options.getChoiceMask().substring(0, index);
            maskParams = options.getChoiceMask().substring(index + 1);
          } else {
            maskType = options.getChoiceMask();
          }
          choiceMask =
              ViewContexts.newInstanceOf(dataModel.getViewContext(), maskType, ChoiceMask.class);
          if (maskParams != null) {
            choiceMask.parseParams(maskParams);
          }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
          Loggers.logIgnoredThrowable(logger, ignored);
        }
      }
      if (choiceMask != null) {
        choiceMask.setMask(dataModel, row, column, clickPanels, myMEdit);
      }
    }
  }

  /**
   * True only for an existing, editable row whose value is null in a not-null column, that is a
   * missing required entry.
   */
  @Override
  public boolean isEmpty(int row) {
    if (row >= dataModel.getRowCount()) {
      return false;
    }
    boolean editable = dataModel.isCellEditable(row, column);
    if (!editable) {
      return false;
    }
    Object value = dataModel.getValueAt(row, column);
    if (value != null) {
      return false;
    }

    return dataModel.isNotNull(row, column);
  }

  @Override
  public void clearValue() {
    clear();
  }

  /**
   * Before build() only one listener is kept, and a later call replaces it.
   */
  @Override
  public void addMListener(MouseListener listener) {
    if (clickPanels == null || clickPanels.length == 0) {
      mouseListener = listener;
      return;
    }
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.addMListener(listener);
      }
    }
  }

  @Override
  public Selector getSelector() {
    return dataModel.getEditDesc(column);
  }

  @Override
  public Object getXValue() {
    return dataModel.getValueAt(0, column);
  }

  @Override
  public void setXValue(Object value) {
    dataModel.setValueAt(value, 0, column);
  }

  /**
   * Unboxes row 1, so the model must hold a Boolean there.
   */
  @Override
  public boolean isXEnabled() {
    return ((Boolean) dataModel.getValueAt(1, column));
  }

  @Override
  public boolean isXNegated() {
    return selectMode && (Boolean) dataModel.getValueAt(2, column);
  }

  @Override
  public String getXModifier() {
    return selectMode ? (String) dataModel.getValueAt(3, column) : null;
  }

  /**
   * The enabled flag in row 1 is written only with a button attached and in multiple-edit or
   * select mode; on enabling, row 0 is then written back unchanged. View-only is set to the
   * inverse of enabled in every mode.
   */
  @Override
  public void setMode(boolean enabled, boolean negated, String modifier) {
    if (clickPanels == null) {
      return;
    }
    if (button != null && (myMEdit || selectMode)) {
      if (enabled) {
        dataModel.setValueAt(Boolean.TRUE, 1, column);
        Object value = dataModel.getValueAt(0, column);
        dataModel.setValueAt(value, 0, column);
      } else {
        dataModel.setValueAt(Boolean.FALSE, 1, column);
      }
    }
    if (selectMode) {
      dataModel.setValueAt(negated, 2, column);
      dataModel.setValueAt(modifier, 3, column);
    }
    setViewOnly(!enabled);
  }

  @Override
  public void setMultipleEdit(boolean mEdit) {
    myMEdit = mEdit;
  }

  @Override
  public String[] getModifiers() {
    return modifiers;
  }

  /**
   * A changed modifier empties the value in row 0 and the selection, for example "=" to "|"; the
   * same modifier keeps the value.
   */
  @Override
  public void setModifier(String modifier) {
    myMod = modifier;
    Object oldModifier = dataModel.getValueAt(3, column);
    if (!Objects.equals(oldModifier, modifier)) {
      dataModel.setValueAt(null, 0, column);
      loadValue(null);
    }
    dataModel.setValueAt(modifier, 3, column);
  }

  @Override
  public void setFocus() {
    IMaskField.requestEditFocusFor(panel);
  }

  @Override
  public boolean isEditable() {
    return dataModel.isCellEditable(row, column);
  }

  private void clear() {
    setCleared(true);
  }

  /**
   * Booleans become 1 or 0, with null read as false. A null value deselects everything outside
   * select mode. Multiple-choice values are bit-tested per key: 5 (binary 101) selects keys 1 and
   * 4 but not 2. Single-choice keys match by equals, so the value's type must match the key's.
   */
  private void loadValue(Object value) {
    if (clickPanels == null) {
      return;
    }
    if (isBoolean) {
      Boolean booleanValue = Objects.requireNonNullElse((Boolean) value, Boolean.FALSE);
      value = booleanValue ? 1 : 0;
    }
    if (value == null && !selectMode) {
      setSelection(false);
    }
    if (value instanceof Integer) {
      int intValue = (Integer) value;
      if (multiple) {
        for (ClickPanel element : clickPanels) {
          if (element != null) {
            Integer key = (Integer) element.getKey();
            boolean selected = (key & intValue) != 0;
            element.setSelected(selected);
          }
        }
      } else {
        setSelectionForValue(value);
      }
    } else if (value instanceof Long) {
      long longValue = (Long) value;
      if (multiple) {
        for (ClickPanel element : clickPanels) {
          if (element != null) {
            Long key = (Long) element.getKey();
            element.setSelected((key & longValue) != 0);
          }
        }
      } else {
        setSelectionForValue(value);
      }
    } else if (value instanceof String) {
      if (selectMode) {
        loadSelectValue((String) value);
      } else {
        setSelectionForValue(value);
      }
    }
  }

  /**
   * Uses equals, so Integer 3 does not select a Long key 3.
   */
  private void setSelectionForValue(Object value) {
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.setSelected(value.equals(element.getKey()));
      }
    }
  }

  private void setSelection(boolean selection) {
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.setSelected(selection);
      }
    }
  }

  /**
   * Reads the format that getSelectValue writes: "2 or 5" selects keys 2 and 5. Multiple-choice
   * fields stay cleared, and any token other than "or" must parse as an int.
   */
  private void loadSelectValue(String value) {
    setSelection(false);
    if (multiple) {
      return;
    }
    StringTokenizer tokenizer = new StringTokenizer(value);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if ("or".equals(token)) {
        continue;
      }
      int tokenValue = Integer.parseInt(token);
      for (ClickPanel element : clickPanels) {
        if (element != null) {
          Integer key = (Integer) element.getKey();
          if (key == tokenValue) {
            element.setSelected(true);
          }
        }
      }
    }
  }

  /**
   * Protected so subclasses can change it; editable maps to not view-only.
   */
  protected void setEditable(boolean editable) {
    setViewOnly(!editable);
  }

  private void setCleared(boolean cleared) {
    if (clickPanels == null) {
      return;
    }
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.setCleared(cleared);
      }
    }
  }

  private void setViewOnly(boolean viewOnly) {
    if (clickPanels == null) {
      return;
    }
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.setViewOnly(viewOnly);
      }
    }
  }

  private void setNotNull(boolean nn) {
    if (clickPanels == null) {
      return;
    }
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        element.setNotNull(nn);
      }
    }
  }

  /**
   * If another editor cannot stop editing, the row is reloaded so the click is undone on screen.
   * The previous value goes to the edit descriptor before the model changes.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (performing) {
      return;
    }
    performing = true;
    if (!EditorControl.stopEditing()) {
      performing = false;
      loadValue(row);
      return;
    }
    Object lastValue = dataModel.getValueAt(row, column);
    if (!multiple) {
      dataModel.getEditDesc(column).setLastValue(lastValue);
    }
    JToggleButton toggleButton = (JToggleButton) evt.getSource();
    // Ctrl-click in select mode inverts the clicked button's state again, undoing the toggle the
    // click itself made.
    if (selectMode && (evt.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
      for (ClickPanel element : clickPanels) {
        if (element != null) {
          if (toggleButton == element.getButtonComponent()) {
            toggleButton.setSelected(!toggleButton.isSelected());
          }
        }
      }
    }
    // Three paths: bit masks for multiple choice, an "or" list for the "|" modifier in select
    // mode, and single choice otherwise.
    if (multiple) {
      handleMultiple(toggleButton, lastValue);
    } else if (selectMode && "|".equals(myMod)) {
      if (Stream.of(clickPanels).filter(Objects::nonNull)
          .anyMatch(clickPanel -> toggleButton == clickPanel.getButtonComponent())) {
        dataModel.setValueAt(getSelectValue(), row, column);
      }
    } else {
      handleOthers(toggleButton, lastValue);
    }
    performing = false;
  }

  /**
   * Builds the new mask: the clicked key's bit is set only if it was clear in the last value, and
   * every other key keeps its current button state. With keys 1, 2 and 4, last value 5 and a click
   * on key 4, bit 4 is dropped and key 1 stays, giving 1. Int columns get an int and are reloaded;
   * long columns get the long.
   */
  private void handleMultiple(JToggleButton toggleButton, Object lastValue) {
    long value = 0;
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        Number key = (Number) element.getKey();
        if (toggleButton == element.getButtonComponent()) {
          if (isSelected(key, (Number) lastValue)) {
            value |= key.longValue();
          }
        } else if (element.isSelected()) {
          value |= key.longValue();
        }
      }
    }
    if (dataModel.getEditDesc(column) instanceof ColumnDescMultipleChoice) {
      dataModel.setValueAt((int) value, row, column);
      loadValue(dataModel.getValueAt(row, column));
    } else {
      dataModel.setValueAt(value, row, column);
    }
  }

  /**
   * Clicking the current choice gives null and clears it. Otherwise the clicked key becomes the
   * value. For boolean columns the key becomes a Boolean: key 1 gives TRUE, and a null value gives
   * the opposite of the clicked key.
   */
  private void handleOthers(JToggleButton toggleButton, Object lastValue) {
    for (ClickPanel element : clickPanels) {
      if (element != null) {
        if (toggleButton != element.getButtonComponent()) {
          if (!isBoolean) {
            element.setSelected(false);
          }
        } else {
          Object value = Objects.equals(element.getKey(), lastValue) ? null : element.getKey();
          if (isBoolean) {
            // Both buttons are cleared here and loadValue below selects the one matching the new
            // value.
            Stream.of(clickPanels).forEach(clickPanel -> clickPanel.setSelected(false));
            value =
                value == null
                    ? !Integer.valueOf(1).equals(element.getKey())
                    : Integer.valueOf(1).equals(value);
          }
          Object originalValue = dataModel.getValueAt(row, column);
          loadValue(value);
          if (selectMode) {
            dataModel.setValueAt(value != null ? value.toString() : null, row, column);
          } else if (!multiple) {
            try {
              // checkValue runs now; the write and reload are deferred to the event queue, and a
              // failed check shows the error and restores the value from before the click.
              Object checkedValue =
                  dataModel.checkValue(value, row, column);
              SwingUtilities.invokeLater(
                  () -> {
                    dataModel.setValueAt(checkedValue, row, column);
                    Object reloadedValue = dataModel.getValueAt(row, column);
                    loadValue(reloadedValue);
                  });
            } catch (Exception exc) {
              logger.debug("", exc);
              SwingUtilities.invokeLater(
                  () -> {
                    String msg = "?@*" + exc.getMessage();
                    Editors.showError(msg, panel, false);
                    dataModel.setValueAt(originalValue, row, column);
                    loadValue(originalValue);
                  });
            }
          }
          boolean notNull = dataModel.isNotNull(row, column);
          // A not-null column cannot be emptied by clicking: a restore is queued after the write
          // queued above, so it runs last and wins.
          if (!selectMode && notNull) {
            if (value == null) {
              SwingUtilities.invokeLater(
                  () -> {
                    loadValue(originalValue);
                    dataModel.setValueAt(originalValue, row, column);
                  });
            }
          }
        }
      }
    }
  }

  /**
   * Despite the name, returns true when the key's bit is clear in the last value, that is when the
   * click should set it. A null last value counts as 0, and key and last value must have the same
   * boxed type.
   */
  private static boolean isSelected(Number key, Number lastValue) {
    if (key instanceof Integer) {
      int keyValue = (Integer) key;
      int lastIntValue = lastValue != null ? (int) lastValue : 0;
      return (lastIntValue & keyValue) == 0;
    } else if (key instanceof Long) {
      long keyValue = (Long) key;
      long lastLongValue = lastValue != null ? (long) lastValue : 0L;
      return (lastLongValue & keyValue) == 0;
    }
    return false;
  }

  /**
   * Selected keys joined by " or ": keys 2 and 5 give "2 or 5", and none gives "".
   */
  private String getSelectValue() {
    StringBuilder result = new StringBuilder();
    for (ClickPanel element : clickPanels) {
      if (element != null && element.isSelected()) {
        if (result.length() > 0) {
          result.append(" or ");
        }
        result.append(element.getKey());
      }
    }

    return result.toString();
  }

  /**
   * Acts only for select forms. Multiple-choice columns get the modifiers of MChoiceSelectField,
   * boolean columns keep modifiers unset, and the rest get "=" and "|" with "=" current.
   */
  void setMod(IDataPanel.Mode formMode) {
    if (formMode != IDataPanel.Mode.SELECT) {
      return;
    }
    EditDesc editDesc = dataModel.getEditDesc(column);
    if (editDesc instanceof ColumnDescMultipleChoice
        || editDesc instanceof ColumnDescMultipleChoiceLong) {
      modifiers = MChoiceSelectField.MODIFIERS;
    } else if (editDesc instanceof ColumnDescBoolean) {
      multiple = false;
    } else {
      modifiers = new String[] {"=", "|"};
      myMod = modifiers[0];
    }
  }

  /**
   * Must run before build(), which picks check boxes or radio buttons from this flag.
   */
  void setMultiple() {
    EditDesc editDesc = dataModel.getEditDesc(column);
    multiple =
        editDesc instanceof ColumnDescMultipleChoice
            || editDesc instanceof ColumnDescMultipleChoiceLong;
  }

  /**
   * Type 1 makes value and field column pairs; type 2 makes triples with a third column; type 4 is
   * like type 2 without the final third column. With 3 columns and type 4 that is 8 columns: V F S
   * V F S V F. Rows start as one and are inserted as choices are added.
   */
  void build() {
    if (panel != null) {
      panel.removeAll();
      panel.setBackground(Defaults.SYSTEM_DEFAULT_BG);
      panel.setBorder(Defaults.SYSTEM_DEFAULT_BORDER);
    } else {
      panel = new JPanel();
    }
    double[] col = null;
    switch (options.getType()) {
      case 1 -> {
        col = new double[options.getCols() * 2];
        for (int i = 0; i < col.length; i += 2) {
          col[i] = options.getVcolSize();
          col[i + 1] = options.getFcolSize();
        }
      }
      case 2 -> {
        col = new double[options.getCols() * 3];
        for (int i = 0; i < col.length; i += 3) {
          col[i] = options.getVcolSize();
          col[i + 1] = options.getFcolSize();
          col[i + 2] = options.getScolSize();
        }
      }
      case 4 -> {
        col = new double[options.getCols() * 3 - 1];
        for (int i = 0; i < col.length; i += 3) {
          col[i] = options.getVcolSize();
          col[i + 1] = options.getFcolSize();
          if (i + 2 < col.length) {
            col[i + 2] = options.getScolSize();
          }
        }
      }
      default -> {
      }
    }
    double[] rows = {TableLayout.PREFERRED};
    layout = new TableLayout(col, rows);
    layout.setHGap(options.getHgap());
    layout.setVGap(options.getVgap());
    panel.setLayout(layout);
    boolean multipleChoice = false;
    EditDesc editDesc = dataModel.getEditDesc(column);
    if (editDesc instanceof ColumnDescMultipleChoice columnDesc) {
      buildMultipleChoice(columnDesc);
      multipleChoice = true;
    } else if (editDesc instanceof ColumnDescMultipleChoiceLong columnDesc) {
      buildMultipleChoice(columnDesc);
      multipleChoice = true;
    } else if (editDesc instanceof ColumnDescBoolean) {
      buildJaNeinChoice();
    } else {
      buildSingleChoice((ColumnDescKeylist) editDesc);
    }
    if (options.getBorder() != null && !(options.getBorder() instanceof RdNoBorder))
      panel.setBorder(options.getBorder());
    // A non-selectable column cannot be set in select mode.
    if (selectMode && !editDesc.selectable) {
      setEditable(false);
    }
    // Multiple-choice clicks are written unchecked, so a value checker runs on focus loss instead.
    if (multipleChoice && editDesc.getValueChecker() != null) {
      for (ClickPanel element : clickPanels) {
        element.addFocListener(this);
      }
    }
  }

  @Override
  public void focusGained(FocusEvent event) {
    if (!focused) {
      oldValue = dataModel.getValueAt(row, column);
      focused = true;
      Object lastValue = dataModel.getValueAt(row, column);
      dataModel.getEditDesc(column).setLastValue(lastValue);
    }
  }

  /**
   * Deferred so the new focus owner is known; if focus moved to another button of this field
   * nothing happens. Otherwise the value is checked, written and reloaded, and a failure restores
   * oldValue.
   */
  @Override
  public void focusLost(FocusEvent event) {
    SwingUtilities.invokeLater(
        () -> {
          for (ClickPanel element : clickPanels) {
            if (element.isToggleButtonFocused()) {
              return;
            }
          }
          focused = false;
          try {
            Object value = dataModel.getValueAt(row, column);
            value = dataModel.checkValue(value, row, column);
            dataModel.setValueAt(value, row, column);
            value = dataModel.getValueAt(row, column);
            loadValue(value);
          } catch (Exception exc) {
            logger.debug("", exc);
            String msg = "?@*" + exc.getMessage();
            Editors.showError(msg, panel, false);
            dataModel.setValueAt(oldValue, row, column);
            loadValue(oldValue);
          }
        });
  }

  /**
   * Key 1 is "ja", key 0 is "nein". With 1 column the second pair goes to row 1, which is
   * inserted; with 2 columns and type 1 it goes to column 2 of row 0. Without a background option
   * the buttons get light gray.
   */
  private void buildJaNeinChoice() {
    isBoolean = true;
    clickPanels = new ClickPanel[2];
    for (int i = 0; i < 2; i++) {
      JLabel label;
      label = i == 0 ? new JLabel("ja") : new JLabel("nein");
      // Placed like the choices of buildSingleChoice: value and field column, getCols per row.
      int panelColumn = (i % options.getCols()) * (options.getType() == 1 ? 2 : 3);
      int tableRow = i / options.getCols();
      if (i > 0 && panelColumn == 0) layout.insertRow(tableRow, TableLayout.PREFERRED);
      panel.add(label, panelColumn + "," + tableRow + "," + options.getValueCss());
      final JToggleButton toggleButton = new JRadioButton();
      toggleButton.setBorder(null);
      label.addMouseListener(
          new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
              if (toggleButton.isEnabled()) {
                toggleButton.doClick();
              }
            }
          });
      clickPanels[i] = new ClickPanel(toggleButton, options.getBackground());
      clickPanels[i].setKey(i == 0 ? 1 : 0);
      clickPanels[i].addActionListener(this);
      if (options.getBackground() != null && !(options.getBackground() instanceof RdNullColor)) {
        clickPanels[i].setBackground(options.getBackground());
      } else {
        clickPanels[i].setBackground(Color.LIGHT_GRAY);
      }
      panel.add(clickPanels[i], (panelColumn + 1) + "," + tableRow + "," + options.getFieldCss());
    }
    if (mouseListener != null) {
      addMListener(mouseListener);
    }
  }

  protected void buildSingleChoice(ColumnDescKeylist columnDesc) {
    buildChoice(columnDesc.getKeyList());
  }

  /**
   * Prefers the keylist named by the editor; if the keylist manager has none, falls back to the
   * column's own keylist.
   */
  protected void buildMultipleChoice(ColumnDescMultipleChoice columnDesc) {
    Keylist choiceKeylist;
    try {
      ChoiceEditor editor = (ChoiceEditor) columnDesc.getEditor();
      String keylistName = editor.getKeylistName();
      choiceKeylist =
          columnDesc
              .getViewModel()
              .getViewContext()
              .getInstance(KeylistManager.class)
              .getKeylist(keylistName);
    } catch (NoSuchElementException exc) {
      Loggers.logMaskedThrowable(logger, exc);
      choiceKeylist = columnDesc.getKeylist();
    }
    buildChoice(choiceKeylist);
  }

  protected void buildMultipleChoice(ColumnDescMultipleChoiceLong columnDesc) {
    Keylist choiceKeylist;
    try {
      ChoiceEditor choiceEditor = (ChoiceEditor) columnDesc.getEditor();
      String keylistName = choiceEditor.getKeylistName();
      choiceKeylist =
          columnDesc
              .getViewModel()
              .getViewContext()
              .getInstance(KeylistManager.class)
              .getKeylist(keylistName);

    } catch (NoSuchElementException exc) {
      Loggers.logMaskedThrowable(logger, exc);
      choiceKeylist = columnDesc.getKeyList();
    }
    buildChoice(choiceKeylist);
  }

  /**
   * One click panel per keylist row, keyed by the key column and labelled by the value column,
   * which must hold Strings. Type 1 steps 1 column past the field and other types step 2 to skip
   * the third column: with 2 columns and type 2, row 0 uses label 0, field 1, label 3, field 4,
   * then a new row is inserted.
   */
  protected void buildChoice(Keylist keylist) {
    this.keylist = keylist;
    ViewModel keylistModel = keylist.getBaseModel();
    int keyIndex = keylist.getKeyIndex();
    int valueIndex = keylist.getValueIndex();
    int rows = keylistModel.getRowCount();
    clickPanels = new ClickPanel[rows];
    int panelInc = options.getType() == 1 ? 1 : 2;
    if (options.getBackground() != null && !(options.getBackground() instanceof RdNullColor)) {
      panel.setBackground(options.getBackground());
    }
    int tableRow = 0;
    int tableColumn = 0;
    int panelColumn = 0;
    for (int row = 0; row < rows; row++) {
      Object key = keylistModel.getValueAt(row, keyIndex);
      JToggleButton toggleButton = multiple ? new JCheckBox() : new JRadioButton();
      toggleButton.setBorder(null);
      clickPanels[row] = new ClickPanel(toggleButton, options.getBackground());
      clickPanels[row].setKey(key);
      clickPanels[row].addActionListener(this);
      String text = (String) keylistModel.getValueAt(row, valueIndex);
      JLabel label = new JLabel(text);
      // Clicking the label clicks the button, but only while it is enabled.
      label.addMouseListener(
          new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
              if (toggleButton.isEnabled()) {
                toggleButton.doClick();
              }
            }
          });
      if (options.getForeground() != null && !(options.getForeground() instanceof RdNullColor)) {
        label.setForeground(options.getForeground());
      }
      if (options.getFont() != null && !(options.getFont() instanceof RdNullFont)) {
        label.setFont(options.getFont());
      }
      String vcss = panelColumn + "," + tableRow + "," + options.getValueCss();
      panel.add(label, vcss);
      panelColumn++;
      String fcss = panelColumn + "," + tableRow + "," + options.getFieldCss();
      panel.add(clickPanels[row], fcss);
      panelColumn += panelInc;
      tableColumn++;
      if (tableColumn >= options.getCols()) {
        tableColumn = 0;
        panelColumn = 0;
        tableRow++;
        layout.insertRow(tableRow, TableLayout.PREFERRED);
      }
    }
    // Attaches a listener stored before the buttons existed.
    if (mouseListener != null) {
      addMListener(mouseListener);
    }
  }

  @Override
  public boolean isEditing() {
    return false;
  }
}
