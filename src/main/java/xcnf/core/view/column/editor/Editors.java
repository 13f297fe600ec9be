/*
 * Static helpers the cell editors share for validating input, showing error dialogs and handing
 * control back to the table. A check result or error outcome comes back as a private sentinel
 * object or as a dialog option index. In table mode showErr cancels the current editor and brings
 * the table's tab and internal frame forward. It then restarts editing of the failed cell later on
 * the event thread, with either the old value or the entered one. Editors can also be built and
 * configured here from a view context.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;

public final class Editors {

  private static final Logger LOGGER = LoggerFactory.getLogger(Editors.class);
  /**
   * Index 0 is OK and index 1 is Cancel; checkValue and showErr both treat option 1 as cancel.
   */
  private static final String[] OPTIONS = { Labels.okLabel(), Labels.cancelLabel() };
  private static final String[] OK_OPTIONS = { Labels.okLabel() };
  private static final String[] CANCEL_OPTIONS = { Labels.cancelLabel() };

  /**
   * Compared by identity in resultType, so a checked value can only match them if it is one of
   * these objects.
   */
  private static final Object ERROR_OK = new Object();
  private static final Object ERROR_CANCEL = new Object();

  /** Wenn der Fehlertext mit '?@*' beginnt, soll in jedem Fall nur eine Schaltfläche abgebildet werden. */
  public static final String EXC_PRAEFIX = "?@*";

  private Editors() {
    super();
  }

  /**
   * Check a new entered value.
   *
   * @return The value or ERROR_OK or ERROR_CANCEL
   */
  public static Object checkValue(final Object value, final IDataModel model, final int row, final int col, final Component component) {
    if (!(model instanceof ViewModel)) {
      return value; // we can not check
    }
    try {
      return ((ViewModel) model).checkValue(value, row, col);
    } catch (final Exception exc) {
      LOGGER.debug("", exc);
      final int option = JOptionPane.showOptionDialog(component, exc.getMessage(), "Eingabefehler", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, OPTIONS, null);
      // Cancel (index 1) gives ERROR_CANCEL; OK, or closing the dialog, which returns -1, gives
      // ERROR_OK.
      return option == 1 ? ERROR_CANCEL : ERROR_OK;
    }
  }

  public static enum ResultType {
    ERR_NONE, ERR_OK, ERR_CANCEL;
  }

  /**
   * Returns the ResultType of an Object returned by {@link #checkValue(Object, IDataModel, int, int, Component)}.
   */
  public static ResultType resultType(final Object value) {
    if (value == ERROR_OK) {
      return ResultType.ERR_OK;
    }
    if (value == ERROR_CANCEL) {
      return ResultType.ERR_CANCEL;
    }
    return ResultType.ERR_NONE;
  }

  public static int showErr(final String errMsg, final Component component, final boolean tableModus, final JTable table, final int row, final int col, final Object oldValue, final Object newValue,
      final boolean onlyOk) {
    final String errorMessage;
    final String[] options;
    // Example: "?@*Date too early" shows "Date too early" with a single Cancel button.
    if (errMsg.startsWith(EXC_PRAEFIX)) {
      errorMessage = errMsg.substring(EXC_PRAEFIX.length());
      options = CANCEL_OPTIONS;
    } else {
      options = onlyOk ? OK_OPTIONS : OPTIONS;
      errorMessage = errMsg;
    }
    int option = JOptionPane.showOptionDialog(component, errorMessage, "Eingabefehler", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, null);
    // With a single button and onlyOk false, the result is forced to 1 (cancel), even when the
    // dialog was closed with -1; with onlyOk true the raw index, 0 or -1, is kept.
    if ((options.length == 1) && !onlyOk) {
      option = 1;
    }
    if (tableModus) {
      final Editor<?> currentEditor = EditorControl.getCurrent();
      if (currentEditor != null) {
        currentEditor.cancelCellEditing(); // be sure that editing is canceled
      }
      // Cancel restores the old value; any other result, including a closed dialog, puts the
      // entered value back for correction.
      resumeTableCell(table, row, col, option == 1 ? oldValue : newValue, option == 1);
    }
    return option;
  }

  public static int showError(final String errMsg, final Component component, final boolean okOnly) {
    // With tableModus false, the table, row, column and value arguments are never used.
    return showErr(errMsg, component, false, null, -1, -1, null, null, okOnly);
  }

  public static boolean unsupportedEditor(JTable table, int row, int column) {
    // Assumes the cell's editor is an AbstractEditor; any other TableCellEditor makes the cast
    // fail.
    return !((AbstractEditor<?>) table.getCellEditor(row, column)).supportEditNext();
  }


  public static <T extends IMaskField> BasicTextEditor<T> createBasicTextEditor(final ViewContext ctx, final String params) {
    return initalizeEditor(ctx, new BasicTextEditor<T>(), params);
  }

  public static <T extends AbstractEditor<?>> T initalizeEditor(final ViewContext ctx, T editor, final String params) {
    editor.setViewContext(ctx);
    // Null or empty params skip parseParams and leave the editor's defaults in place.
    if (!Strings.isNullOrEmpty(params)) {
      editor.parseParams(params);
    }
    return editor;
  }

  @SuppressWarnings("unchecked")
  public static <T extends AnnotatedConfigurable<Object, Object>> T initalizeDefaultConfigurable(final ViewContext viewContext, T editor) throws ConfigurationException {
    // Configured from JSON null rather than a real configuration, with a configurable factory
    // derived from the same view context.
    editor.configure(JsonNull.INSTANCE, viewContext, ViewContexts.newConfigurableFactoryFrom(viewContext), null);
    return editor;
  }

  private static void resumeTableCell(final JTable table, final int row, final int col, final Object value, final boolean cancelled) {
    // Brings the table's tab and frame forward first, so the restarted edit happens in a visible
    // component.
    showComponent(table);
    // Deferred, so it runs only after the dialog and the cancelled edit have been processed on the
    // event thread.
    SwingUtilities.invokeLater(() -> {
      final int tableIndex = table.convertColumnIndexToView(col);
      final int tableRow = table.convertRowIndexToView(row);
      // The model indices are mapped to view indices; -1 means the row or column is not currently
      // shown, and the cell is then skipped.
      if ((tableIndex != -1) && (tableRow != -1)) {
        final TableCellEditor cellEditor = table.getCellEditor(tableRow, tableIndex);
        table.setRowSelectionInterval(tableRow, tableRow);
        // simulated double click to start editing
        table.editCellAt(tableRow, tableIndex, new MouseEvent(table, 0, 0, 0, 0, 0, 2, false));

        // A keylist editor gets the value only on retry; on cancel its list is closed after
        // editing starts.
        if (cellEditor instanceof KeylistEditor) {
          if (!cancelled) {
            setEditorText(table, value, cancelled);
          }
          ((KeylistEditor) cellEditor).startCellEditing();
          if (cancelled) {
            ((KeylistEditor) cellEditor).closeList(true);
          }
        } else if (cellEditor instanceof LovEditor) {
          ((LovEditor) cellEditor).startCellEditing();
        } else {
          // Any other editor gets the old or the entered value as text.
          setEditorText(table, value, cancelled);
        }
      }
      // Reset in every case, including skipped cells, so editing does not stay locked.
      AbstractEditor.locked = false;
    });
  }

  /**
   * Walks up the parents, selecting in each tabbed pane the tab that holds the component. It stops
   * at the first internal frame, which is selected and brought to front later on the event thread;
   * a vetoed selection is only logged.
   */
  private static void showComponent(final Component component) {
    Container parent = component.getParent();
    Component lastParent = component;
    while (parent != null) {
      if (parent instanceof JTabbedPane) {
        final JTabbedPane jtp = (JTabbedPane) parent;
        if (jtp.getSelectedComponent() != lastParent) {
          jtp.setSelectedComponent(lastParent);
        }
      } else if (parent instanceof JInternalFrame) {
        final JInternalFrame ifr = (JInternalFrame) parent;
        SwingUtilities.invokeLater(() -> {
          try {
            ifr.setSelected(true);
            ifr.moveToFront();
          } catch (final PropertyVetoException ignored) {
            Loggers.logIgnoredThrowable(LOGGER, ignored);
          }
        });
        break;
      }
      lastParent = parent;
      parent = parent.getParent();
    }
  }

  private static void setEditorText(final JTable table, final Object value, final boolean cancelled) {
    final Component comp = table.getEditorComponent();
    if (comp instanceof JTextField) {
      // Only text-field editors get text: null becomes empty, and a retried value is fully
      // selected so typing replaces it.
      if (value == null) {
        ((JTextField) comp).setText(""); //$NON-NLS-1$
      } else {
        ((JTextField) comp).setText(value.toString());
        if (!cancelled) {
          ((JTextField) comp).selectAll();
        }
      }
    }
    comp.requestFocus();
  }

}
