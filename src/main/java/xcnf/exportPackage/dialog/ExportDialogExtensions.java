/*
 * Extends the export dialog with an extra-column toolbar, a live preview area and an editor for
 * the column map. The toolbar appears only when the dialog model supports extra columns. Its add
 * and remove actions change the model, save the options and call the internalRebuild callback.
 * Configure opens the map editor, stores the result as a parameter for the current export type,
 * then has the dialog save and refresh. The preview container is created in the constructor, and
 * updatePreview fills it with a new panel from the supplied generator.
 */
package xcnf.exportPackage.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.modifier.ViewDescModifiers;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.exportPackage.ColumnMapEditor;
import xcnf.exportPackage.ExportDialog;

public final class ExportDialogExtensions
    implements
      ActionListener {

  private static final Logger logger = LoggerFactory.getLogger(ExportDialogExtensions.class);

  private static final String ADD_COLUMN = "ADD_COLUMN";
  private static final String CONFIGURE_COLUMNS = "CONFIGURE_COLUMNS";
  private static final String REMOVE_COLUMN = "REMOVE_COLUMN";

  private final ExportDialog exportDialog;

  /**
   * Column-map editor view, built lazily and reused while the export type stays the same.
   */
  private ViewPanel configPanel;
  private final ExportDialogModel dialogModel;
  private final Supplier<GridColumnModel> columnModelGetter;
  private final Callable<Void> internalRebuild;
  private final Supplier<ViewPanelGenerator<?>> preparePreviewGenerator;
  private Component toolbar;
  /**
   * Export type configPanel was built for; starts at CSV.
   */
  private ExportDialog.GenericExportType lastExportType = ExportDialog.GenericExportType.CSV;
  private JPanel previewPanel;

  public ExportDialogExtensions(ExportDialogModel dialogModel, ExportDialog exportDialog,
      Supplier<GridColumnModel> columnModelGetter, Callable<Void> internalRebuild,
      Supplier<ViewPanelGenerator<?>> preparePreviewGenerator) {
    this.dialogModel = dialogModel;
    this.exportDialog = exportDialog;
    this.columnModelGetter = columnModelGetter;
    this.internalRebuild = internalRebuild;
    this.preparePreviewGenerator = preparePreviewGenerator;
    // Creates previewPanel up front so updatePreview always has a container to fill.
    createXcnfPreview();
  }

  private JComponent createToolbar() {
    // Without the extra-column feature an empty box is returned, so getToolbar still yields a
    // component.
    if (!dialogModel.hasExtraColumnFeature()) {
      return Box.createHorizontalBox();
    }

    Box toolbarBox = Box.createHorizontalBox();

    Box optionalBox = Box.createHorizontalBox();
    // Hidden until the toggle button is selected.
    optionalBox.setVisible(false); // initially not visible

    JLabel label = new JLabel("<html><b>Extra-Spalten:</b></html>");
    label.setMaximumSize(new Dimension(100, 30));
    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    optionalBox.add(label);
    optionalBox.add(Box.createHorizontalStrut(20));

    JButton addColumn = new XJButton("(+) hinzufügen");
    addColumn.addActionListener(this);
    addColumn.setActionCommand(ADD_COLUMN);
    optionalBox.add(addColumn);
    optionalBox.add(Box.createHorizontalStrut(5));

    JButton removeColumn = new XJButton("(-) entfernen");
    removeColumn.addActionListener(this);
    removeColumn.setActionCommand(REMOVE_COLUMN);
    optionalBox.add(removeColumn);
    optionalBox.add(Box.createHorizontalStrut(5));

    JButton xmlLayout = new XJButton("konfigurieren");
    xmlLayout.addActionListener(this);
    xmlLayout.setActionCommand(CONFIGURE_COLUMNS);
    optionalBox.add(xmlLayout);

    optionalBox.add(Box.createHorizontalGlue());

    JToggleButton toggleButton = new JToggleButton("+");
    // The button text shows "-" while the extra-column box is open and "+" while it is closed.
    toggleButton.addActionListener(event -> {
      // Check the updated state of button and set the next visibility to this value again:
      boolean isEnabled = toggleButton.isSelected();
      optionalBox.setVisible(isEnabled);
      String buttonText = isEnabled ? "-" : "+";
      toggleButton.setText(buttonText);
    });
    toolbarBox.add(optionalBox);

    toolbarBox.add(Box.createHorizontalGlue());
    toolbarBox.add(toggleButton);
    return toolbarBox;
  }

  private String getColumnMap() {
    // TXT has its own map, while CSV, XLSX and GIS_TERM share CSV_COLUMN_MAP; any other type gets
    // an empty map string.
    switch (dialogModel.getExportType()) {
      case TXT:
        return dialogModel.getParameter("TXT_COLUMN_MAP", "");
      case CSV:
      case XLSX:
      case GIS_TERM:
        return dialogModel.getParameter("CSV_COLUMN_MAP", "");
      default:
        return "";
    }
  }

  private void setColumnMap(String columnMap) {
    // Writes the same parameter getColumnMap reads; for any other export type the value is
    // dropped.
    switch (dialogModel.getExportType()) {
      case TXT:
        dialogModel.setParameter("TXT_COLUMN_MAP", columnMap);
        break;
      case CSV:
      case XLSX:
      case GIS_TERM:
        dialogModel.setParameter("CSV_COLUMN_MAP", columnMap);
        break;
      default:
        break;
    }
  }

  private void showColumnMapEditor() {
    String columnMap = getColumnMap();
    ViewContext ctx = dialogModel.getMyModel().getViewContext();
    // A new view is built when none exists or the export type changed; otherwise the existing one
    // is reloaded with its selection kept.
    if (configPanel == null || !Objects.equals(lastExportType, dialogModel.getExportType())) {
      lastExportType = dialogModel.getExportType();
      // The view modifier appends a PRESENT line to the view's filter definition, and the view
      // starts without data.
      configPanel = ViewPanelGenerator.generator(ctx)
          .viewName("XCNF_EXPORT_MAP")
          .viewModifier(ViewDescModifiers.filterDefinitionModifier(
              filterDefinition -> filterDefinition += "\nPRESENT 2 [ 1 1 ]"))
          .noData()
          .generateViewPanel();
      // The model is loaded between init and start.
      configPanel.init();
      loadConfigModel(configPanel, columnMap);
      configPanel.start();
    } else {
      configPanel.saveSelection();
      loadConfigModel(configPanel, columnMap);
      configPanel.restoreSelection();
    }

    XViewDialogs.openDialog(ctx, Global.getMainFrame(), exportDialog, null, configPanel);
    // The map is read back from the config view after the dialog call and stored for the current
    // export type.
    String newColumnMap = ColumnMapEditor.getXmlValue(configPanel.getViewModel());
    setColumnMap(newColumnMap);
  }

  private void loadConfigModel(ViewPanel configPanel, String columnMap) {
    ViewModel configModel = configPanel.getViewModel();
    ViewModel baseModel = configModel.getBaseModel();
    // The base model is first filled from the stored map, then the P flags are copied into
    // PRESENT. Dependent columns are skipped, so base row k matches the k-th non-dependent column:
    // with dependent flags [false, true, false], rows 0 and 2 go to base rows 0 and 1.
    ColumnMapEditor.setXmlValue(baseModel, dialogModel.getMyModel(), columnMap);
    int destPresentCol = baseModel.findColumn("PRESENT");
    GridColumnModel myColumnModel = columnModelGetter.get();
    int srcPresentCol = myColumnModel.findColumn("P");
    int dstRow = 0;
    for (int row = 0; row < myColumnModel.getRowCount(); row++) {
      // The value is unboxed, so it must be a non-null Boolean.
      Boolean isDependent = (Boolean)myColumnModel.getValueAt(row, GridColumnModel.IS_DEPENDENT_COLUMN);
      if (!isDependent) {
        baseModel.setValueAt(myColumnModel.getValueAt(row, srcPresentCol), dstRow++, destPresentCol);
      }
    }
    // Confirms the loaded values, then saves, clears and restores the filter status on the freshly
    // confirmed model.
    configModel.confirm();
    FilterPanel filterPanel = configPanel.getFilterPanel();
    List<AbstractFilter> filter = filterPanel.saveStatus();
    SimpleFilterPanel.clearStatus(filter);
    SimpleFilterPanel.restoreStatus(filter);
  }

  public Component getToolbar() {
    // The toolbar is built once and the same component is returned afterwards.
    if (toolbar == null) {
      toolbar = createToolbar();
    }
    return toolbar;
  }

  public ViewPanel updatePreview() {
    // Each call builds, initialises and starts a new panel and swaps it in as the only child of
    // previewPanel.
    ViewPanel viewPanel = preparePreviewGenerator.get().generateViewPanel();
    viewPanel.init();
    viewPanel.start();
    previewPanel.removeAll();
    previewPanel.add(viewPanel.getComponent());
    previewPanel.repaint();
    return viewPanel;
  }

  public JPanel createXcnfPreview() {
    previewPanel = new JPanel(new BorderLayout());
    return previewPanel;
  }

  private void rebuildDialog() {
    try {
      // Options are saved before the rebuild so it sees them; exceptions from either step are
      // logged and ignored.
      dialogModel.saveOptions();
      internalRebuild.call();
    } catch (Exception e) {
      Loggers.logIgnoredThrowable(logger, e);
    }
  }

  private void removeColumn() {
    List<AbstractColumnDesc> extraColumns = dialogModel.getExtraColumns();
    // With no extra columns no dialog opens.
    if (extraColumns.isEmpty()) {
      return;
    }
    List<String> names = new ArrayList<>();
    // Labels are the keys, so with duplicate labels both appear in the list but either choice
    // removes the one put last.
    Map<String, AbstractColumnDesc> columns = new HashMap<>();
    for (AbstractColumnDesc extraColumn : extraColumns) {
      String displayString;
      displayString = extraColumn.columnLabel;
      names.add(displayString);
      columns.put(displayString, extraColumn);
    }

    String selectedColumn = (String)JOptionPane.showInputDialog(null, "Spalte entfernen:", "Spalte entfernen",
        JOptionPane.PLAIN_MESSAGE, null, names.toArray(), names.get(0));

    // A cancelled dialog returns null and leaves the columns unchanged.
    if (selectedColumn == null) {
      return;
    }

    AbstractColumnDesc columnDesc = columns.get(selectedColumn);

    dialogModel.removeColumn(columnDesc);

    rebuildDialog();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    switch (event.getActionCommand()) {
      case ADD_COLUMN:
        String colName = JOptionPane.showInputDialog("Name neuer Spalte:");
        dialogModel.addColumn(colName, true);
        rebuildDialog();
        break;
      case REMOVE_COLUMN:
        removeColumn();
        break;
      case CONFIGURE_COLUMNS:
        showColumnMapEditor();
        // After editing, the dialog saves its state and refreshes so the new map takes effect.
        exportDialog.doSave();
        exportDialog.refreshDialog();
        break;
      default:
        break;
    }
  }

}
