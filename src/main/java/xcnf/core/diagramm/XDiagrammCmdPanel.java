/*
 * Provides the command panel of a diagram configuration view. It adds buttons that show a chart
 * for the selected configuration, either read-only or editable, open a data view for each selected
 * curve of the XD_KURVE detail panel, and export the selected configurations into a zip file. The
 * editor and export buttons can be hidden through a JSON configuration, which parseParams passes
 * to configure. init reads canEdit and canExport when it decides which buttons to add, so only a
 * configuration applied before init changes the layout. The enabled state of the show and edit
 * buttons is recomputed on each selection change from the HASTEMPLATE column of the master view.
 */
package xcnf.core.diagramm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.GenericSelectBdo;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FileTools;
import xcnf.core.view.Viewlet;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

public final class XDiagrammCmdPanel extends AbstractCmdPanel implements Configurable<Object, Object> {

  private static final long serialVersionUID = 1L;

  private final static Logger logger = LoggerFactory.getLogger(XDiagrammCmdPanel.class);

  /**
   * Fallback window size for a chart whose size is still null: 600 by 300 pixels.
   */
  private final Dimension dimension = new Dimension(600, 300);
  /**
   * Created on the first curve that has a KURVE_NR in doShowKurvenView and reused for later
   * curves; close sets it back to null.
   */
  private GenericSelectBdo gsb;
  private XJButton diagrammEditorButton;
  private XJButton diagrammExportButton;
  private XJButton anzeigenButton;
  /**
   * Column index of HASTEMPLATE in the master model, looked up in init; while it is negative,
   * updateButtons leaves the buttons untouched.
   */
  private int templateId;
  /**
   * Read only in init, to decide whether the editor and export buttons are added; both default to
   * shown.
   */
  private boolean canEdit = true;
  private boolean canExport = true;

  /**
   * Built once and kept, so that configure can read the two boolean editors back after the JSON
   * has been applied.
   */
  private EditorMap<Configurable<Object, Object>> configEditor;
  private EditorBoolean editorCanEdit;
  private EditorBoolean editorCanExport;

  @Override
  public ConfigEditor<?> getConfigEditor(Object ctx, Object edtCtx) {
    // The editors are created only here, seeded with the current flags, so every read of
    // editorCanEdit or editorCanExport must come after a call to this method.
    if (configEditor == null) {
      editorCanEdit = new EditorBoolean(canEdit, "Can Edit", "Is the button 'graf.Datenkorrektur' shown.");
      editorCanExport = new EditorBoolean(canExport, "Can Export", "Is the button 'Export' shown.");
      configEditor = new EditorMap<>();
      configEditor.addOption("canEdit", editorCanEdit, true);
      configEditor.addOption("canExport", editorCanExport, true);
    }
    return configEditor;
  }

  @Override
  public void configure(JsonElement configuration, Object ctx, Object edtCtx, ConfigEditor<?> ignoredConfigEditor) {
    // Going through getConfigEditor ensures the editors exist before their values are copied into
    // canEdit and canExport; the passed editor argument is not used.
    getConfigEditor(ctx, edtCtx).setConfig(configuration);
    this.canEdit = editorCanEdit.getValue();
    this.canExport = editorCanExport.getValue();
  }

  @Override
  public void parseParams(Object params) {
    // If params are not null, try to parse them as JSON.
    if (params != null && params.toString().contains("{")) {
      // Only text containing a brace is parsed, so a plain parameter string is ignored silently.
      // Malformed JSON is logged, and the flags keep their previous values.
      try {
        JsonElement parsed = JsonParser.parseString(params.toString());
        configure(parsed, null, null, getConfigEditor(null, null));
      } catch (JsonParseException exc) {
        logger.error("XDiagrammCmdPanel requires a json configuration like {\"canEdit\": true}", exc);
      }
    }
  }

  @Override
  public void init() {
    // Cached for updateButtons, which disables the show and edit buttons for template rows.
    templateId = getViewPanel().getViewModel().findColumn("HASTEMPLATE");

    ActionHandler actionHandler = getViewPanel().getActionHandler();

    Action anzeigenAction = new AbstractAction("Diagramm anzeigen") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent evt) {
        doShowJFreeChart(false);
      }
    };
    anzeigenButton = new XJButton(anzeigenAction);
    // Each action is registered with the view's action handler under a selection mode: SELECTED
    // for the three single-row actions and MSELECTED for export.
    actionHandler.add(anzeigenAction, ActionHandler.SELECTED);
    add(anzeigenButton);

    Action editAction = new AbstractAction("graf.Datenkorrektur") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event) {
        doShowJFreeChart(true);
      }
    };
    diagrammEditorButton = new XJButton(editAction);
    actionHandler.add(editAction, ActionHandler.SELECTED);
    // The action is registered even when its button is not added, so canEdit controls only whether
    // the button is visible.
    if (canEdit) {
      add(diagrammEditorButton);
    }

    Action viewZeigenAction = new AbstractAction("Datenview anzeigen") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event) {
        doShowKurvenView();
      }
    };
    final XJButton viewZeigenButton = new XJButton(viewZeigenAction);
    actionHandler.add(viewZeigenAction, ActionHandler.SELECTED);
    add(viewZeigenButton);

    Action exportAction = new AbstractAction("Export") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event) {
        doExport();
      }
    };
    diagrammExportButton = new XJButton(exportAction);
    actionHandler.add(exportAction, ActionHandler.MSELECTED);
    if (canExport) {
      add(diagrammExportButton);
    }
    // Sets the initial enabled state for whatever selection exists when init runs.
    updateButtons();
  }

  @Override
  public void close() {
    gsb = null;
    super.close();
    logger.debug("Closed diagram command panel: {}", this);
  }

  @Override
  public void selectionChanged(int[] selected) {
    updateButtons();
  }

  private void updateButtons() {
    // Acts only when exactly one row is selected; with zero or several rows, both buttons keep
    // their current state. HASTEMPLATE true disables them, while false or null leaves them
    // enabled.
    if (templateId >= 0 && getViewPanel().getJTable().getSelectedRowCount() == 1) {
      ViewModel diagrammModel = getViewPanel().getViewModel();
      boolean enable = true;

      // The selected table row is converted to a model row before it is read, so sorting in the
      // table does not pick the wrong configuration.
      Boolean template = ViewModels.getValueAt(diagrammModel, JTables.selectedModelRowOf(getViewPanel().getJTable()), templateId, Boolean.class);
      if (template != null) {
        enable = !template;
      }
      diagrammEditorButton.setEnabled(enable);
      anzeigenButton.setEnabled(enable);
    }
  }

  /**
   * Collects the KURVE_NR of every row loaded in the XD_KURVE detail panel, in row order. Returns
   * an empty list when the panel has no rows or no such column, and adds a null cell as null.
   */
  private List<Long> filteredKurven() {
    ViewPanel kurvenPanel = getViewPanel().getDetailPanel("XD_KURVE");
    ViewModel kurvenModel = kurvenPanel.getViewModel();
    int size = kurvenModel.getRowCount();
    List<Long> kuvrvenNrs = new ArrayList<>(size);
    if (size > 0) {
      int kurvenNrIndex = kurvenModel.findColumn("KURVE_NR");
      if (kurvenNrIndex > -1) {
        for (int i = 0; i < size; ++i) {
          kuvrvenNrs.add((Long) kurvenModel.getValueAt(i, kurvenNrIndex));
        }
      }
    }
    return kuvrvenNrs;
  }

  /**
   * Commits pending edits first, then returns unless exactly one configuration row is selected.
   * Otherwise it builds the diagram from that row's BDO_NR and the curve numbers of the detail
   * panel, loads its data and opens it in a new frame.
   */
  void doShowJFreeChart(boolean editable) {
    try {
      getViewPanel().doCommit();

      if (getViewPanel().getJTable().getSelectedRowCount() != 1) {
        return;
      }

      ViewModel diagramConfigurationModel = getViewPanel().getViewModel();
      Long diagrammBdoNr = ViewModels.getValueAt(diagramConfigurationModel, JTables.selectedModelRowOf(getViewPanel().getJTable()), "BDO_NR", Long.class);
      Diagramm diagramm = DiagrammUtilities.makeDiagramm(getViewContext(), diagrammBdoNr, filteredKurven());

      if (diagramm.getSize() == null) {
        //emty diagramm von der master view ausgefüllte dimension werden gibt null wieder
        diagramm.setSize(dimension);
      }
      diagramm.loadData(false);

      // The flag is true only for the 'graf.Datenkorrektur' action and false for plain display.
      diagramm.setEditable(editable);

      JPanel panel = new JPanel(new BorderLayout(1, 1));
      JComponent grafikContent = diagramm.getContent();
      // A diagram without content still opens, showing a text area that says there is no data.
      if (grafikContent == null) {
        grafikContent = new JTextArea("Es sind keine Daten vorhanden.");
      }
      panel.add(grafikContent);
      JFrame frame = new JFrame();
      frame.setIconImage(Global.getMainFrame().getIconImage());
      frame.setTitle(diagramm.getWindowsTitle());
      // DISPOSE_ON_CLOSE makes closing the frame fire windowClosed, which destroys the diagram.
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent event) {
          diagramm.destroy();
        }
      });
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setVisible(true);
    } catch (IOException exc) {
      // An IOException from any step in the try block is shown to the user through Global.err
      // instead of propagating.
      Global.err(getViewContext(), "Fehler bei der Diagrammerzeugung.", exc);
    }
  }

  /**
   * Opens one data view frame for each selected row of the XD_KURVE detail panel. Each view is
   * filtered by the curve's WHERE_TERM and, when the curve has a KURVE_NR, also by the select
   * condition built for it.
   */
  private void doShowKurvenView() {
    try {
      getViewPanel().doCommit();
      XTabbedPane xtp = getViewPanel().getXTabbedPane();
      ViewPanel kurvePanel = xtp.getDetailPanel("XD_KURVE");
      ViewModel kurvenModel = kurvePanel.getViewModel();
      int templateIndex = kurvenModel.findColumn("ISTEMPLATE");
      // An empty curve model is first reloaded for the current master rows, before the selection
      // is read.
      if (kurvenModel.getRowCount() == 0) {
        kurvenModel.setMasterRows();
        kurvenModel.refresh(null);
      }
      int[] kurven = JTables.selectedModelRowsOf(kurvePanel.getJTable());
      for (int row : kurven) {
        boolean isTemplate = false;
        if (templateIndex >= 0) {
          Boolean template = (Boolean) kurvenModel.getValueAt(row, templateIndex);
          if (template != null) {
            isTemplate = template;
          }
        }
        String viewName = ViewModels.getValueAt(kurvenModel, row, "VIEW_NAME", String.class);
        Long selectBdoNr = ViewModels.getValueAt(kurvenModel, row, "SELECT_BDO_NR", Long.class);
        Long kurveNr = ViewModels.getValueAt(kurvenModel, row, "KURVE_NR", Long.class);
        String whereTerm = ViewModels.getValueAt(kurvenModel, row, "WHERE_TERM", String.class);
        ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
        vpg.viewName(viewName);
        vpg.andWhere(whereTerm);
        if (kurveNr != null) {
          if (gsb == null) {
            gsb = new GenericSelectBdo(getViewContext());
          }
          // Global.ignoreCase is shared static state. It is forced to true before the select
          // condition is built, and for a non-template curve with a SELECT_BDO_NR it is later
          // reset from the select dialog's case sensitivity.
          Global.ignoreCase = true;
          Condition selectTerm = gsb.getSelectTerm(viewName, kurveNr, null);
          if (selectTerm != null) {
            vpg.andWhere(selectTerm);
          }
        }
        ViewPanel panelDatenView;
        // Without a SELECT_BDO_NR, the view loads its data with the first row selected. With one,
        // it starts without data in the context of that select object and is refreshed only when
        // the curve is not a template.
        if ((selectBdoNr == null)) {
          vpg.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(true));
          panelDatenView = vpg.generateViewPanel();
          panelDatenView.init();
        } else {
          vpg.noData();
          panelDatenView = vpg.generateViewPanel();
          panelDatenView.setContext(selectBdoNr);
          panelDatenView.init();
          ISelectDialogPanel selectPanel = panelDatenView.getSelectDialogPanel(false, true, null);
          if (!isTemplate) {
            Global.ignoreCase = !selectPanel.isCaseSensitive();
            panelDatenView.refresh();
          }
        }
        panelDatenView.start();
        ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
        vfg.viewName(viewName);
        ViewFrame viewFrame = vfg.generateViewFrame(panelDatenView);
        viewFrame.setVisible(true);
      }
    } catch (IOException | ViewGeneratorException e) {
      // Failures here are only logged; doShowJFreeChart shows its failures to the user instead.
      logger.error("Fehler bei der Diagrammanzeige.", e);
    }
  }

  /**
   * Returns without exporting on an empty selection, a cancelled save prompt or a null file name.
   * Failures are both logged and shown to the user.
   */
  private void doExport() {
    if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty() || getViewPanel().checkForSave(true) == Viewlet.SaveType.CANCEL) {
      return;
    }
    ViewModel model = getViewPanel().getViewModel();
    int[] rows = JTables.selectedModelRowsOf(getViewPanel().getJTable());
    String exportFileName = retrieveExportFileName(model, rows);
    if (exportFileName == null) {
      return;
    }
    try {
      export(model, rows, exportFileName);
    } catch (IOException | ViewDataExport.ExportException exc) {
      logger.error("Failed to export diagramms.", exc);
      Global.err(getViewContext(), "Problem bei exportieren.", exc);
    }
  }

  /**
   * Deletes any file already at the path, creates a new zip and writes the export into its
   * viewDataExport directory. The try-with-resources closes the zip file system after the export.
   */
  private static void export(ViewModel model, int[] rows, String fileName) throws IOException, ViewDataExport.ExportException {
    Path exportPath = Path.of(fileName);
    Files.deleteIfExists(exportPath);
    try (FileSystem zipFS = FileTools.newZipFileSystem(exportPath, true)) {
      Path outDirectory = zipFS.getPath("/", "viewDataExport");
      Files.createDirectories(outDirectory);

      ExportConfig config = createExportConfig();

      ViewDataExport.export(model, rows, config, outDirectory, null, "MAIN_VIEW");
    }
  }

  /**
   * Builds the export tree. XD_DIAGRAMM_KONFIGURATION links to XD_KURVE, each curve links to
   * KURVEN_SELECT and BASIS_SEL_EXPORT, and BASIS_SEL_EXPORT links to BDO_CRITERIA.
   */
  public static ExportConfig createExportConfig() {
    ExportConfig config = new ExportConfig("XD_DIAGRAMM_KONFIGURATION");

    ExportConfig configLinkKurve = new ExportConfig("XD_KURVE");
    ExportConfig configLinkKurveSelect = new ExportConfig("KURVEN_SELECT");
    ExportConfig configLinkBasisSelect = new ExportConfig("BASIS_SEL_EXPORT");
    ExportConfig configLinkBasisSelectCriteria = new ExportConfig("BDO_CRITERIA");
    configLinkBasisSelect.addLinks(configLinkBasisSelectCriteria);
    configLinkKurve.addLinks(configLinkKurveSelect, configLinkBasisSelect);
    config.addLinks(configLinkKurve);
    return config;
  }

  /**
   * With one selected row, the proposed name is Diagramm_ plus its NAME value with spaces turned
   * into underscores; for example, NAME 'Temp Kurve' gives Diagramm_Temp_Kurve. With several rows,
   * or no NAME column, it stays Diagramm.
   */
  private String retrieveExportFileName(ViewModel model, int[] rows) {
    String name = "Diagramm";
    if (rows.length == 1) {
      int nameIndex = model.findColumn("NAME");
      if (nameIndex >= 0) {
        name = name + "_" + model.getValueAt(rows[0], nameIndex);
        name = name.replace(' ', '_');
      }
    }
    return FileTools.retrieveXDEExportFileName(getViewContext(), name);
  }
  
}
