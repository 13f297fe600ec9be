/*
 * Shows a modal export dialog for a view panel's data, and also offers static shortcuts that write
 * a view straight to an Excel file. The constructor picks an export profile from the parent view's
 * export layout or from a given profile name, loads its parameters into the ExportDialogModel,
 * builds a joined model from the tree spec, and lays out a split pane with a column selection grid
 * on one side and a live preview on the other. Column visibility, positions and widths move
 * between the data table's model, the grid's column descriptors and the preview through the
 * transferConfig and transferWidths pairs. An export goes through doExport and export, which ask
 * for a file path when one is needed, pick a format and hand the joined model to an Exporter,
 * either in the background behind a progress dialog or directly. The GisTerm type instead builds a
 * typed copy of the data and passes it to a static IGisExport target.
 */
package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.JTables;
import xcnf.core.swing.NullTableColumnModelListener;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.DocumentViewer;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewConfiguration;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescAdapter;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.generator.DefaultViewGeneratorFactory;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.PreviewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.tree.LinkTree;
import xcnf.core.view.table.ViewTable;
import xcnf.exportPackage.dialog.ColumnSelectionPanel;
import xcnf.exportPackage.dialog.ExportDialogExtensions;
import xcnf.exportPackage.dialog.ExportDialogModel;
import xcnf.exportPackage.dialog.ExportProfileDialog;
import xcnf.exportPackage.dialog.ExtendedColumnSelectionPanel;
import xcnf.structuredPackage.NewJoinedModel;

/**
 * Acts as its own ActionListener for every button, dispatched by action command in
 * actionPerformed, and as an EditorListener so that finishing a cell edit can move focus to a
 * button or press it.
 */
public final class ExportDialog extends JDialog implements EditorListener, ActionListener {
  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(ExportDialog.class);

  /**
   * Export types offered by the type chooser; each carries the file filter used in the save
   * dialog, a numeric id for lookups and the label shown to the user.
   */
  public enum GenericExportType {
    XLSX(ExportFileDialog.XLSX_FILE_FILTER, 8),
    CSV(ExportFileDialog.CSV_FILE_FILTER, 2),
    TXT(ExportFileDialog.TEXT_FILE_FILTER, 1),
    GIS_TERM(ExportFileDialog.CSV_FILE_FILTER, 32, "GisTerm");

    private final ExportFileDialog.ExtensionFileFilter extensionFileFilter;
    private final int id;
    private final String label;

    /**
     * The label defaults to the filter's extension; only GIS_TERM supplies its own label.
     */
    GenericExportType(ExportFileDialog.ExtensionFileFilter extensionFileFilter, int id) {
      this(extensionFileFilter, id, extensionFileFilter.getExtension());
    }

    GenericExportType(ExportFileDialog.ExtensionFileFilter extensionFileFilter, int id, String label) {
      this.extensionFileFilter = extensionFileFilter;
      this.id = id;
      this.label = label;
    }

    public ExportFileDialog.ExtensionFileFilter getExtensionFilter() {
      return extensionFileFilter;
    }

    @Override
    public String toString() {
      return label;
    }

    public int getId() {
      return id;
    }

    /**
     * Returns the first type with a matching id and falls back to CSV for any unknown id, so
     * forId(4) yields CSV rather than null.
     */
    public static GenericExportType forId(int id) {
      return Arrays.stream(values()).filter(exportType -> exportType.getId() == id).findFirst().orElse(CSV);
    }

    /**
     * The set of offered types comes from the application settings, not from values(), so it can
     * be smaller than the enum.
     */
    public static GenericExportType[] enabledValues() {
      return XCNFSettings.getInstance().enabledExportTypes();
    }
  }

  /**
   * Used as the target path when an Exporter only fills an in-memory model and writes no file.
   */
  static final Path DUMMY_PATH = Path.of(".");
  private static final int DEFAULT_DIVIDER_LOCATION = 250;
  private static final int DEFAULT_WIDTH = 800;
  private static final int DEFAULT_HEIGHT = 450;
  private static final String CANCEL_ACTION = "CANCEL";
  private static final String EXPORT_ACTION = "EXPORT";
  private static final String PROFILE_DIALOG_ACTION = "PROFILE_DIALOG";
  private static final String OPTION_DIALOG_ACTION = "OPTION_DIALOG";
  private static final String SAVE_LAYOUT_ACTION = "SAVE_LAYOUT_ACTION";
  private static final String DETAILS_DIALOG_ACTION = "DETAILS_DIALOG_ACTION";
  private static final String PREVIEW_ACTION = "PREVIEW_ACTION";
  private static final String DEFAULT_PROFILE = "default";
  private static final String PROFIL_LAYOUT_SPEICHERN = "Profil/Layout speichern";
  /**
   * Matches the characters backslash, slash, asterisk, square brackets, colon and question mark;
   * newTempFile replaces each of them with an underscore in the temp file prefix.
   */
  private static final Pattern FORBIDDENCHARS_REGEXP = Pattern.compile("[\\\\/\\*\\[\\]:\\?]");

  /**
   * Static and shared by every dialog; directGisTerm hands its layer to this target, so
   * setGisExport must have been called before a GisTerm export.
   */
  private static IGisExport myGisExport;
  /**
   * Holds the profile, its parameters, the export type and the joined model that the tables show;
   * most actions read or update this model.
   */
  private final transient ExportDialogModel dialogModel;
  private ExportFileDialog myExportFileDialog;
  private final transient ViewContext context;
  private GridColumnModel myColumnModel;
  private transient ViewTable myCnfDataTable;
  private transient ViewTable myPreviewTable;
  private ColumnSelectionPanel myCsp;
  /**
   * Once a path has been chosen in the save dialog it is kept here and reused by later exports
   * from the same dialog instance; the file dialog is not shown again.
   */
  private transient Path exportPath;
  /**
   * Set by exportToModel to XCNF or GIS just before doExport, and reset to 0 when doExport ends or
   * when the user cancels the file dialog; 0 means the file type comes from the file dialog's
   * filter.
   */
  private int myFileType;
  /**
   * Copy of the data built by exportToModel, used both for the preview and as the GisTerm layer.
   */
  private transient ViewModel myExportModel;
  private JSplitPane mySplitPane;
  private final int myLayoutNr;
  /**
   * The base title captured on the first call to updateFrameTitle, so repeated calls replace the
   * profile suffix instead of appending another one.
   */
  private String myTitle;
  private int myWidth;
  private int myHeight;
  private int myDivLoc;
  private JButton myOkButton;
  private JButton myPreviewButton;
  private JButton mySaveButton;
  /**
   * Chooses which button editingStopped focuses; only the Enter handler on the data table writes
   * it, setting it to false.
   */
  private boolean setPreview;
  /**
   * Holds the exporter from the last XCNF or GIS export so directGisTerm can read the column
   * indices it found; directGisTerm clears it when done.
   */
  private transient Exporter myExporter;
  /**
   * Row limit handed to the in-memory exporter: -1 for a full export, 100 for a preview.
   */
  private int myMaxRows = -1;
  private transient ExportDialogExtensions myExtensions;
  private transient ExportTypeChooser myEtc;

  public ExportDialog(ViewPanel vp, ViewModel vm, ViewContext context) {
    // Parses the context's layout profile as the layout number, so a non-numeric profile makes
    // Integer.parseInt throw; a null profile name lets the constructor derive the profile from the
    // view's export layout.
    this(vp, vm, Integer.parseInt(ViewContexts.getLayoutProfileFor(context)), null, context);
  }

  /**
   * Sets up the profile, the joined model and the whole UI; the profile choice decides whether the
   * tree spec is read from the export layout string itself or from the loaded parameters. The
   * dialog stays hidden until setVisible(true), which lets directExcel use it without showing it.
   */
  ExportDialog(ViewPanel vp, ViewModel vm, int nr, String profile, ViewContext context) {
    super(Global.getMainFrame(),
        ViewDescs.getViewTitle(vp.getViewContext(), vp.getViewDesc()) + " - Export", true);
    dialogModel = new ExportDialogModel(vp, vm, context, this);
    myLayoutNr = nr;
    this.context = context;
    StringTokenizer tokenizer;
    String qname;
    // With no explicit profile the parent view's export layout decides. Its first token is either
    // "[" (a tree spec that starts inline), a word followed by more tokens, or a single word or an
    // XML fragment that names a profile.
    if (profile == null) {
      String layout = dialogModel.getParentViewDesc().getExportLayout();
      if (layout != null) {
        tokenizer = new StringTokenizer(layout);
        qname = tokenizer.nextToken();
        // An inline tree spec: the default profile is loaded with the context's layout number, and
        // the same tokenizer with "[" as its current token goes on to buildDetails.
        if ("[".equals(qname)) {
          int myProfileNr = Integer.parseInt(ViewContexts.getLayoutProfileFor(context));
          String myProfileName = DEFAULT_PROFILE;
          dialogModel.setProfile(myProfileName, myProfileNr);
          dialogModel.loadParameter();
        } else if (tokenizer.hasMoreTokens() == true && qname.charAt(0) != '<') {
          int myProfileNr = myLayoutNr;
          String myProfileName = DEFAULT_PROFILE;
          dialogModel.setProfile(myProfileName, myProfileNr);
          dialogModel.loadParameter();
        } else {
          try {
            readProfile(qname);
            dialogModel.loadParameter();
            tokenizer = new StringTokenizer(dialogModel.getTreeSpec());
            qname = null;
          } catch (Exception exc) {
            Global.err(getViewContext(), "can't load export parameter", exc);
            // The default profile with this dialog's layout number is used instead.
            dialogModel.setProfile(DEFAULT_PROFILE, myLayoutNr);
            dialogModel.loadParameter();
            tokenizer = new StringTokenizer(dialogModel.getTreeSpec());
            qname = null;
          }
        }
      } else {
        String myProfileName = DEFAULT_PROFILE;
        int myProfileNr = 0;
        dialogModel.setProfile(myProfileName, myProfileNr);
        dialogModel.loadParameter();
        tokenizer = new StringTokenizer(dialogModel.getTreeSpec());
        qname = null;
      }
    } else {
      String myProfileName = profile;
      int myProfileNr = myLayoutNr;
      dialogModel.setProfile(myProfileName, myProfileNr);
      dialogModel.loadParameter();
      tokenizer = new StringTokenizer(dialogModel.getTreeSpec());
      qname = null;
    }

    // buildDetails consumes the tree spec tokens, starting from qname when one was already read,
    // and make() produces the model that both the data table and the exporter use.
    final NewJoinedModel model = dialogModel.createJoinedModel();
    model.buildDetails(tokenizer, qname);

    ViewModel vm2 = model.make();
    dialogModel.setMyModel(vm2);
    // Applies the profile's stored column layout to the new model's descriptors before the UI
    // reads them, so the tables open with the saved visibility, positions and widths.
    AbstractColumnDesc[] ld = vm2.getAllColumnDescs();
    ColumnDescs.loadExportLayout(ld, dialogModel.getColumnLayout());
    String spec = dialogModel.getTreeSpec();

    buildUI(spec);

    // Umschalter sichern
    SequentialViewModelAdapter adapter = null;
    // Looks for a SequentialViewModelAdapter either as the joined model's master or as the model
    // itself.
    if (vm2 instanceof NewJoinedModel) {
      SequentialViewModel masterModel = ((NewJoinedModel) vm2).getMasterModel();
      if (masterModel instanceof SequentialViewModelAdapter) {
        adapter = (SequentialViewModelAdapter) masterModel;
      }
    } else if (vm2 instanceof SequentialViewModelAdapter) {
      adapter = (SequentialViewModelAdapter) vm2;
    }
    // Only an adapter and a Boolean renderer with a positive switch size lead to a switch column
    // being set.
    if (adapter != null) {
      XcnfRenderer r = (XcnfRenderer) myCnfDataTable.getComponent().getDefaultRenderer(Boolean.class);
      int l = r.getSwitchSize();
      if (l > 0) {
        // The column index passed is negative: a switch size of 2 gives -3.
        adapter.setSwitchColumn( -(l + 1), null);
      }
    }
    // Closing the window through its frame releases the model the same way the cancel button does.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        dialogModel.closeMyModel();
      }
    });
  }

  private ViewContext getViewContext() {
    return context;
  }

  /**
   * While visible, the dialog is pushed as the current editor listener and popped again on hide,
   * so pushes and pops stay paired only when each show is followed by a hide.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      XCursor.setDefaultCursor();
      EditorControl.pushListener(this);
    } else {
      EditorControl.popListener();
    }
    super.setVisible(visible);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void editingStopped(boolean e) {
    // Moves focus to the preview or the OK button depending on setPreview, and clicks it when e is
    // true; the Enter handler on the data table sets setPreview to false and notifies listeners
    // with true, which lands here.
    JButton b = setPreview ? myPreviewButton : myOkButton;
    b.requestFocus();
    if (e) {
      b.doClick();
    }
  }

  /**
   * Sets the dialog's profile from a profile token. A token that starts with '<' causes the whole
   * export layout string to be parsed as XML, which may also carry a profile number and stored
   * dialog sizes.
   */
  private void readProfile(String str) {
    // Profil aus Parameter-Beschreibung
    if (str.charAt(0) == '<') {
      // The XML read starts from the full export layout, not from str: the first element's text is
      // the profile name.
      XmlIn xmlIn = new XmlIn(dialogModel.getParentViewDesc().getExportLayout());
      xmlIn.nextStartTag();
      final String profile = xmlIn.readContents();
      xmlIn.nextEndTag();
      // -------- Viewmaße laden ------------
      myHeight = myWidth = myDivLoc = -1;
      int nr;
      // An optional "nr" element holds the profile number; when it is present, up to three further
      // elements hold width, height and divider location, in that order.
      if (xmlIn.checkStartTag("nr")) {
        nr = Integer.parseInt(xmlIn.readContents());
        xmlIn.nextEndTag();
        if (xmlIn.nextStartTag() != null) {
          try {
            myWidth = Integer.parseInt(xmlIn.readContents());
            xmlIn.nextEndTag();
            xmlIn.nextStartTag();
            myHeight = Integer.parseInt(xmlIn.readContents());
            xmlIn.nextEndTag();
            xmlIn.nextStartTag();
            myDivLoc = Integer.parseInt(xmlIn.readContents());
            // Ende
            xmlIn.nextEndTag();
          } catch (NumberFormatException exc) {
            // bei Fehlern in der Viewmaße-Bestimmung
            // setze alle Maße auf -1
            Loggers.logHandledThrowable(logger, exc);
            // Any unparsable size resets all three to -1, and the minimum sizes in
            // loadDialogDimensions then apply.
            myHeight = myWidth = myDivLoc = -1;
          }
        }
      } else {
        // Without a number element, this dialog's layout number is used.
        nr = myLayoutNr;
      }

      dialogModel.setProfile(profile, nr);
    } else {
      dialogModel.setProfile(str, myLayoutNr);
    }
  }

  /**
   * Exposes the Swing table of the data table; directExcel exports from this table's model and
   * column order.
   */
  final JTable getExportTable() {
    return myCnfDataTable.getComponent();
  }

  /**
   * Builds the bottom button row and the export type chooser; the save button is created and added
   * only when the view grants layout rights, so mySaveButton stays null otherwise.
   */
  private Box createButtonPanel() {
    myPreviewButton = new XJButton(Labels.previewLabel());
    myPreviewButton.setActionCommand(PREVIEW_ACTION);
    myPreviewButton.addActionListener(this);
    JButton detailButton = new XJButton("Details");
    detailButton.setActionCommand(DETAILS_DIALOG_ACTION);
    detailButton.addActionListener(this);
    if (hasLayoutRight() == true) {
      mySaveButton = new XJButton(PROFIL_LAYOUT_SPEICHERN);
      mySaveButton.setActionCommand(SAVE_LAYOUT_ACTION);
      mySaveButton.addActionListener(this);
    }
    JButton cancelButton = new XJButton(Labels.cancelLabel());
    cancelButton.setActionCommand(CANCEL_ACTION);
    cancelButton.addActionListener(this);
    myOkButton = new XJButton(Labels.okLabel());
    myOkButton.setActionCommand(EXPORT_ACTION);
    myOkButton.addActionListener(this);
    JButton profilesButton = new XJButton("Profile");
    profilesButton.setActionCommand(PROFILE_DIALOG_ACTION);
    profilesButton.addActionListener(this);
    JButton optionsButton = new XJButton("Optionen");
    optionsButton.setActionCommand(OPTION_DIALOG_ACTION);
    optionsButton.addActionListener(this);
    Box buttonPanel = Box.createHorizontalBox();
    buttonPanel.add(Box.createRigidArea(new Dimension(86, 2)));
    buttonPanel.add(myPreviewButton);
    myEtc = new ExportTypeChooser();
    myEtc.setValue(dialogModel.getExportType());
    // A type change is stored in the dialog model right away, but the refresh only happens once
    // the split pane exists, because this panel is built before buildUI creates it.
    myEtc.addActionListener(e -> {
      dialogModel.setExportType(myEtc.getValue());
      if (mySplitPane != null) {
        saveDialogDimensions();
        refreshDialog();
      }
    });
    buttonPanel.add(myEtc.getLabel());
    buttonPanel.add(myEtc.getField());
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(detailButton);
    buttonPanel.add(optionsButton);
    buttonPanel.add(profilesButton);
    if (hasLayoutRight() == true) {
      buttonPanel.add(Box.createRigidArea(new Dimension(20, 2)));
      buttonPanel.add(mySaveButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(20, 2)));
    }
    buttonPanel.add(myOkButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(20, 2)));
    buttonPanel.add(cancelButton);
    return buttonPanel;
  }

  /**
   * Builds the dialog's layout once; the order matters because the preview panel needs the column
   * model and data table, and the grid panel attaches a listener to the preview table.
   */
  private void buildUI(final String spec) {
    Container ccontentPane = getContentPane();
    ccontentPane.setLayout(new BorderLayout());

    Box buttonPanel = createButtonPanel();
    ccontentPane.add(buttonPanel, BorderLayout.SOUTH);
    // The extensions receive the column model supplier, a rebuild callback, and a preview
    // generator that calls exportToModel(false, false), which exports at most 100 rows into
    // myExportModel for display.
    myExtensions = new ExportDialogExtensions(dialogModel, this, () -> myColumnModel, () -> { internalRebuild(spec); return null; }, () -> {
      ViewDesc vd = exportToModel(false, false);
      ViewPanelGenerator<?> vpg = DefaultViewGeneratorFactory.instance().createViewPanelGenerator(getViewContext());
      vpg.setViewModel(myExportModel, vd);
      return vpg;
    });
    JPanel tbp = new JPanel(new BorderLayout());
    tbp.add(myExtensions.getToolbar(), BorderLayout.EAST);
    ccontentPane.add(tbp, BorderLayout.NORTH);
    assert mySplitPane == null;
    initializeColumnModel();
    myCnfDataTable = new ExportDataTable(dialogModel.getMyModel(), myColumnModel);
    JTable te = myCnfDataTable.getComponent();
    te.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    myCnfDataTable.setNoSort();
    layoutDataTable(myCnfDataTable);
    ViewModel startModel = myCnfDataTable.getModel();
    // When no preview table exists yet, source and target are the same model, so each column takes
    // its present flag and position from its export fields and its width from its export width.
    ViewModel endModel = myPreviewTable != null ? myPreviewTable.getModel() : startModel;
    transferConfig(startModel, endModel);
    transferWidths(endModel, startModel);
    JPanel previewPanel = createAndConfigurePreviewPanel();
    // In a horizontal split, the top component is the left side (the column grid) and the bottom
    // component is the right side (the preview).
    mySplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    Component sp1 = makeTablePanel(previewPanel);
    mySplitPane.setBottomComponent(sp1);
    myCsp = makeGridPanel(spec);
    mySplitPane.setTopComponent(myCsp);
    ccontentPane.add(mySplitPane,BorderLayout.CENTER);
    // Stored sizes are applied before pack so pack honours the dialog's preferred size.
    loadDialogDimensions();
    this.pack();
    updateFrameTitle();
    this.repaint();
    myOkButton.requestFocus();
  }

  /**
   * Builds a fresh grid model of the current joined model's descriptors; it must run before each
   * new data table because the table is created from it.
   */
  private void initializeColumnModel() {
    myColumnModel = new GridColumnModel(context, dialogModel.getMyModel().getAllColumnDescs(), GridColumnModel.Type.EXPORT);
    myColumnModel.init();
  }

  /**
   * Regenerates the preview and configures its table like the data table: no auto resize and no
   * sorting.
   */
  private JPanel createAndConfigurePreviewPanel() {
    JPanel preview = myExtensions.createXcnfPreview();
    myPreviewTable = myExtensions.updatePreview().getCnfTable();
    JTable te = myPreviewTable.getComponent();
    te.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    myPreviewTable.setNoSort();
    myPreviewTable.setPreviewTable(true);
    return preview;
  }

  /**
   * Rebuilds the tables and both split pane sides after the joined model changed, as after a
   * profile or detail change; unlike buildUI it does not reapply the dialog's size, so callers
   * restore the dimensions afterwards.
   */
  private void internalRebuild(String spec) {
    initializeColumnModel();
    myCnfDataTable = new ExportDataTable(dialogModel.getMyModel(), myColumnModel);
    JTable te = myCnfDataTable.getComponent();
    te.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    myCnfDataTable.setNoSort();
    myCnfDataTable.configure();
    layoutDataTable(myCnfDataTable);
    JPanel preview = createAndConfigurePreviewPanel();
    Component top = mySplitPane.getTopComponent();
    Component bottom = mySplitPane.getBottomComponent();
    mySplitPane.remove(top);
    mySplitPane.remove(bottom);
    Component sp1 = makeTablePanel(preview);
    mySplitPane.setBottomComponent(sp1);
    myCsp = makeGridPanel(spec);
    mySplitPane.setTopComponent(myCsp);
    updateFrameTitle();
    this.repaint();
  }

  /**
   * Wires column drags in the preview back to the grid: after a move, the preview's present flags
   * and positions are copied into the grid's export fields and the panel is told to update.
   */
  private ColumnSelectionPanel makeGridPanel(String spec) {
    ColumnSelectionPanel columnSelectionPanel = new ExtendedColumnSelectionPanel(this, dialogModel.getMyModel(), myColumnModel, spec);
    myPreviewTable.getComponent().getColumnModel().addColumnModelListener(new NullTableColumnModelListener() {
      @Override
      public void columnMoved(TableColumnModelEvent evt) {
        AbstractColumnDesc[] src = myPreviewTable.getModel().getAllColumnDescs();
        transferConfig(src, myColumnModel.getColumnDescs());
        columnSelectionPanel.columnMoved();
      }
    });
    return columnSelectionPanel;
  }

  /**
   * Attaches the same column-moved listener as makeGridPanel to the newly generated preview table,
   * since doPreview replaces that table.
   */
  private void updateGridPanel(ColumnSelectionPanel csPanel) {
    myPreviewTable.getComponent().getColumnModel().addColumnModelListener(new NullTableColumnModelListener() {
      @Override
      public void columnMoved(TableColumnModelEvent evt) {
        AbstractColumnDesc[] src = myPreviewTable.getModel().getAllColumnDescs();
        transferConfig(src, myColumnModel.getColumnDescs());
        csPanel.columnMoved();
      }
    });
  }

  /**
   * Titles the dialog as base title, user and profile, e.g. "Orders - Export:
   * user1/default-Profil", or without the user part when no user name is set.
   */
  private void updateFrameTitle() {
    if (myTitle == null) {
      myTitle = getTitle();
    }
    String myUsrName = dialogModel.getUsrName();
    String myProfileName = dialogModel.getProfileName();
    //set frame title
    if (myUsrName != null) {
      setTitle(myTitle + ":  " + myUsrName + "/" + myProfileName + "-Profil");
    } else {
      setTitle(myTitle + ":  " + myProfileName + "-Profil");
    }
  }

  /**
   * Despite its name, it returns the preview panel it was given, after renumbering grid positions,
   * sizing the preview columns and adding the Enter handler to the data table.
   */
  private Component makeTablePanel(JPanel previewPanel) {
    adjustColumnModel();
    layoutDataTable(myPreviewTable);
    // Enter on the data table is consumed and turned into an editor notification, so it triggers
    // the OK button via editingStopped instead of moving the table selection.
    myCnfDataTable.getComponent().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
          evt.consume();
          setPreview = false;
          EditorControl.notifyListeners(true);
        }
      }
    });
    return previewPanel;
  }

  /**
   * Renumbers the position column of present, non-virtual grid rows into a gap-free sequence while
   * keeping their order; other rows keep their values. Example: positions 2, 5 and 9 fill lut[2],
   * lut[5] and lut[9], and those rows become 0, 1 and 2. With no such rows max stays -1 and
   * nothing changes.
   */
  final void adjustColumnModel() {
    if (myColumnModel == null) {
      return;
    }
    // calculate max old index
    int idx, max = -1;
    int present = GridColumnModel.P;
    int virtual = GridColumnModel.IS_VIRTUAL_COLUMN;
    int position = GridColumnModel.POS;

    int rows = myColumnModel.getRowCount();
    for (int k = 0; k < rows; k++) {
      boolean pres = (Boolean) myColumnModel.getValueAt(k, present);
      boolean virt = (Boolean) myColumnModel.getValueAt(k, virtual);
      if (pres && !virt) {
        idx = (Integer) myColumnModel.getValueAt(k, position);
        if (idx > max) {
          max = idx;
        }
      }
    }

    // create index backmap
    int[] lut = new int[max + 1];
    Arrays.fill(lut, -1);
    // lut is indexed by old position and holds the grid row, with -1 for unused positions.
    for (int k = 0; k < rows; k++) {
      boolean pres = (Boolean) myColumnModel.getValueAt(k, present);
      boolean virt = (Boolean) myColumnModel.getValueAt(k, virtual);
      if (pres && !virt) {
        idx = (Integer) myColumnModel.getValueAt(k, position);
        lut[idx] = k;
      }
    }

    // assign new indices
    int i = 0;
    // Walking lut in index order visits rows by ascending old position, which is what makes the
    // new numbering keep the order.
    for (int row : lut) {
      if (row != -1) {
        myColumnModel.setValueAt(i++, row, position);
      }
    }
  }

  /**
   * Reports a required GisTerm column that the export layout did not define.
   */
  private static void showAttributeError(String attr) {
    String msg = attr + "-Attribut ist im GisTerm Export-Layout nicht definiert.";
    JOptionPane.showMessageDialog(Global.getMainFrame(),
            msg,
            "Bedienungsfehler",
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Sends the current data to the GisTerm target: it builds a full, typed export model, checks
   * that the exporter found the Rechtswert, Hochwert, Bezeichner and key columns, converts the two
   * coordinate columns to Double and adds the model as a layer.
   */
  private void directGisTerm() {
    // erzeuge Kopie des Exportmodells mit gis-spezifischen Elementen
    exportToModel(true, true);
    //Rechtswert, Hochwert, Layername-Indices übernehmen
    int rwidx = myExporter.getRw();
    // The exporter reports -1 for a column it could not find, and the export stops with a message.
    if (rwidx == -1) {
      showAttributeError("Rechtswert");
      return;
    }
    int hwidx = myExporter.getHw();
    if (hwidx == -1) {
      showAttributeError("Hochwert");
      return;
    }
    int llidx = myExporter.getLl();
    if (llidx == -1) {
      showAttributeError("Bezeichner");
      return;
    }
    int[] keyidx = myExporter.getKey();
    if (keyidx == null || keyidx.length == 0) {
      JOptionPane.showMessageDialog(Global.getMainFrame(),
              "Schlüssel-Attribut(e) ist(sind) nicht definiert",
              "Bedienungsfehler",
              JOptionPane.ERROR_MESSAGE);
      return;
    }
    //konvertiere Rechts- & Hochwert-String -> Double
    Double rwd, hwd;
    String rw, hw;
    int rows = myExportModel.getRowCount();
    // Coordinates come as strings with a comma or a dot as decimal separator; "3512,75" becomes
    // 3512.75. A value that does not parse makes Double.valueOf throw NumberFormatException out of
    // this method.
    for (int k = 0; k < rows; k++) {
      rw = (String) myExportModel.getValueAt(k, rwidx);
      rwd = Double.valueOf(rw.replace(',','.'));
      myExportModel.setValueAt(rwd, k, rwidx);
      hw = (String) myExportModel.getValueAt(k, hwidx);
      hwd = Double.valueOf(hw.replace(',','.'));
      myExportModel.setValueAt(hwd, k, hwidx);
    }
    //Daten und Indices an externes Tool übergeben
    String title = dialogModel.getParameter("THEMA", "(no title)");
    myGisExport.addLayer(myExportModel, title, rwidx, hwidx, llidx, keyidx, true);
    //Konversion abgeschlossen, Exporter freigeben
    myExporter = null;
  }

  /**
   * Builds the descriptors of the export model from the data table's visible columns in their
   * on-screen order. A dependent column pulls in its whole group, starting at the preceding
   * virtual column, and the following dependent table columns are skipped so the group is not
   * added twice.
   */
  private AbstractColumnDesc[] getColumnDescs(boolean gis) {
    ViewModel model = myCnfDataTable.getModel();
    AbstractColumnDesc[] cds = model.getAllColumnDescs();
    List<AbstractColumnDesc> colDescs = new ArrayList<>();
    AbstractColumnDesc cd, newCd;
    int tCols = myCnfDataTable.getComponent().getColumnCount();
    for (int k = 0; k < tCols; k++) {
      cd = model.getColumnDesc(myCnfDataTable.getComponent().convertColumnIndexToModel(k));
      // Example: with model columns A, V (virtual), D1, D2 (dependent), B and D1, D2 shown, D1
      // inserts V, D1 and D2, and k then jumps past D2.
      if (cd.dependent) {
        insertVirtual(colDescs, cds, cd, gis);
        int i = k + 1;
        while (i < tCols) {
          cd = model.getColumnDesc(myCnfDataTable.getComponent().convertColumnIndexToModel(i));
          if (!cd.dependent) {
            break;
          }
          i++;
        }
        // k is set to the last dependent column so the loop's k++ lands on the first column after
        // the group.
        k = i - 1;
        continue;
      }

      // Ordinary columns are copied through makeNewCd, so the export model never shares
      // descriptors with the data table for them.
      newCd = makeNewCd(cd, gis);
      colDescs.add(newCd);
    }

    return colDescs.toArray(new AbstractColumnDesc[colDescs.size()]);
  }

  /**
   * Appends the group around cd: it finds cd by name in the model's descriptors, walks back to the
   * virtual column that heads the group, then adds that virtual column as it is and copies the
   * dependent columns after it, stopping at the first column that is neither.
   */
  private static void insertVirtual(List<AbstractColumnDesc> colDescs, AbstractColumnDesc[] columnDescs, AbstractColumnDesc cd, boolean gis) {
    // A name that is not found, or a group with no virtual head, adds nothing.
    int start = ColumnDescs.findColumnByName(columnDescs, cd.columnName);
    if (start == -1) {
      return;
    }
    int virt = getVirtualIndex(columnDescs, start);
    if (virt == -1) {
      return;
    }
    for (int k = virt; k < columnDescs.length; k++) {
      if (columnDescs[k].virtual) {
        colDescs.add(columnDescs[k]);
        continue;
      }
      if (columnDescs[k].dependent == true) {
        colDescs.add(makeNewCd(columnDescs[k], gis));
        continue;
      }
      return;
    }
  }

  /**
   * Creates an export copy of a descriptor. For GIS exports, Long, Integer and Double columns keep
   * their type and adapter columns are cloned without an editor; all other columns, and all
   * columns of a non-GIS export, become string columns.
   */
  private static AbstractColumnDesc makeNewCd(AbstractColumnDesc cd, boolean gis) {
    AbstractColumnDesc newCd;
    if (gis == true) {
      if (cd instanceof ColumnDescLong) {
        newCd = new ColumnDescLong(cd.columnName);
      } else if (cd instanceof ColumnDescInteger) {
        newCd = new ColumnDescInteger(cd.columnName);
      } else if (cd instanceof ColumnDescDouble) {
        newCd = new ColumnDescDouble(cd.columnName);
      } else if (cd instanceof ColumnDescAdapter) {
        newCd = cd.makeClone();
        newCd.setEditor(null);
      } else {
        newCd = new ColumnDescString(cd.columnName);
      }
    } else {
      newCd = new ColumnDescString(cd.columnName);
    }

    // Layout fields and the dependent and virtual flags are carried over, while the renderer and
    // the not-null rule are dropped, so the copy can hold any exported value.
    newCd.columnIndex = cd.columnIndex;
    newCd.columnLabel = cd.columnLabel;
    newCd.maskLabel = cd.maskLabel;
    newCd.columnPresent = cd.columnPresent;
    newCd.setColumnPosition(cd.columnPosition);
    newCd.columnWidth = cd.columnWidth;
    newCd.setCellRenderer(null);
    newCd.setNotNull(false);
    newCd.dependent = cd.dependent;
    newCd.virtual = cd.virtual;
    return newCd;
  }

  /**
   * Walks back from the column before start over dependent columns and returns the first virtual
   * one; a non-dependent, non-virtual column or reaching index 0 yields -1.
   */
  private static int getVirtualIndex(AbstractColumnDesc[] cds, int start) {
    for (int k = start - 1; k >= 0; k--) {
      if (cds[k].virtual) {
        return k;
      }
      if (!cds[k].dependent) {
        return -1;
      }

    }
    return -1;
  }

  /**
   * Builds myExportModel as a read-only copy of the data table's data with the export column set,
   * and runs the in-memory export into it. With fromGis false this is the 100-row preview and the
   * dialog stays open; with fromGis true all rows are exported and doExport hides the dialog.
   */
  final ViewDesc exportToModel(boolean gis, boolean fromGis) {
    ViewModel smodel = myCnfDataTable.getModel();
    AbstractColumnDesc[] cds = getColumnDescs(gis);
    transferWidths(smodel.getAllColumnDescs(), cds);
    int[] columns = new int[0];
    // The copy starts from an empty column index array; the descriptors built above are installed
    // further down.
    myExportModel = smodel.copy(columns, true, new GisViewModel(context, gis));
    // save key columns
    ((GisViewModel) myExportModel).setKeys(new int[0]);
    ViewDesc vd = myExportModel.getViewDesc();
    // The copy is a plain read-only table: editing, the listed actions, links, detail panes,
    // command and selection panels, updater, validator and creator are all switched off.
    vd.setEditable(false);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.REFRESH);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.SAVE);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.INSERT);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.INSERT_COPY);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.DELETE);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.SAVE_LAYOUT);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.SELECT);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.OPEN);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.COPY);
    ViewDescs.disableActionsForView(vd, StdFunc.ActionType.PASTE);
    vd.ld = new LinkDesc[0];
    vd.setTabbedPane(false);
    vd.setDetailType(0);
    vd.setCmdPanelType(null);
    vd.setCmdPanelParams(null);
    vd.setStdButtons(false);
    vd.setScrollable(true);

    // The column layout is taken from the data table's model, so the preview shows the same layout
    // as the grid.
    vd.setColumnLayout(ColumnDescs.getExportLayout(smodel.getAllColumnDescs()));
    vd.setSelPanelType(null);
    vd.setSelPanelParams(null);
    vd.setModelType(null);
    vd.setModelParams(null);
    // Only the preview uses the preview panel type; the GIS copy gets no panel type.
    vd.setPanelType(fromGis ? null : PreviewPanel.class.getName());
    vd.setPanelParams(null);
    vd.setUpdater(null);
    vd.setValidator(null);
    vd.setCreator(null);
    vd.setKeyType(-1);
    vd.setAgentColumn(null);

    // Existing columns are removed and replaced by the export descriptors, which got their widths
    // from the data model's export widths above.
    myExportModel.setRowInitializer(null);
    myExportModel.setMasterModel(null, null);
    myExportModel.removeColumns(-1);
    myExportModel.addColumns(cds);
    myExportModel.setSortColumn(null, false);
    // 101 = GIS-Export, 100 = interner Export
    myFileType = gis ? ExportFileDialog.GIS : ExportFileDialog.XCNF;
    // With fromGis false the export is limited to 100 rows; with true it is a full export, which
    // also hides the dialog at the end.
    doExport(fromGis, false /*noLog*/, false /*save*/);
    return vd;
  }

  /**
   * Passt die Spaltenbreiten des Table an die Layout-Breiten an.
   */
  private static void layoutDataTable(ViewTable et) {
    // Columns are matched to descriptors by header name; a column with no matching descriptor or
    // with width -1 keeps its current width.
    ViewModel model = et.getModel();
    JTable te = et.getComponent();
    int columns = te.getColumnCount();
    for (int k = 0; k < columns; k++) {
      AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, te.getColumnName(k));
      if (columnDesc != null) {
        if (columnDesc.columnWidth != -1) {
          TableColumn column = te.getColumn(te.getColumnName(k));
          column.setPreferredWidth(columnDesc.columnWidth);
        }
      }
    }
  }

  /**
   * Stores the split divider location and the current dialog size as parameters; a width or height
   * of 0 or less is not stored, so a dialog that has never been laid out does not overwrite saved
   * sizes.
   */
  private void saveDialogDimensions() {
    myDivLoc = mySplitPane.getDividerLocation();
    dialogModel.setParameter("DIVIDER_LOCATION", myDivLoc);
    int ww = getSize().width;
    if (ww > 0) {
      dialogModel.setParameter("TABLE_WIDTH", ww);
    }
    int wh = getSize().height;
    if (wh > 0) {
      dialogModel.setParameter("TABLE_HEIGHT", wh);
    }
  }

  /**
   * Never places the divider further left than 250 pixels; a stored -1 becomes 250.
   */
  private void setDividerLocation(int divLoc) {
    mySplitPane.setDividerLocation(Math.max(divLoc, DEFAULT_DIVIDER_LOCATION));
  }

  /**
   * Widths under 800 and heights under 450, including the -1 and 0 defaults, are raised to those
   * minimums.
   */
  private static void setPreferredSizeFor(Component component, int preferredWidth, int preferredHeight) {
    component.setPreferredSize(new Dimension(Math.max(preferredWidth, DEFAULT_WIDTH), Math.max(preferredHeight, DEFAULT_HEIGHT)));
  }

  private void loadDialogDimensions() {
    setDividerLocation(myDivLoc);
    setPreferredSizeFor(this, myWidth, myHeight);
  }

  /**
   * Reapplies the divider location and sizes the preview's scroll pane after a preview refresh or
   * rebuild; the column grid's preferred size is set to 1 by 1 so it does not add to the preferred
   * width.
   */
  private void restoreDialogDimensions() {
    setDividerLocation(myDivLoc);
    mySplitPane.getTopComponent().setPreferredSize(new Dimension(1, 1));
    setPreferredSizeFor(myPreviewTable.getViewPanel().getScrollPane(), myWidth, myHeight);
  }

  /**
   * Regenerates the preview from the current grid settings and then restores the stored
   * dimensions.
   */
  public void refreshDialog() {
    doPreview();
    restoreDialogDimensions();
    repaint();
  }

  /**
   * Copies the preview's current column widths into the export widths of the dialog model's
   * columns; without a preview, each column instead takes its width from its own export width.
   */
  private void saveColumnLayout() {
    ViewModel export_model = dialogModel.getMyModel();
    ViewModel preview_model = myPreviewTable != null ? myPreviewTable.getModel() : export_model;
    transferWidths(preview_model, export_model);
  }

  /**
   * Opens the detail dialog to edit the link tree; nothing changes if it is cancelled, and the
   * tables are rebuilt only when the new tree spec differs from the stored one.
   */
  private void doDetail() {
    DetailDialog myDetailDialog = new DetailDialog(this, dialogModel.getExportedViewName(), dialogModel.getParentViewPanel().getLinkDescs(), dialogModel.getTreeSpec(), context);
    myDetailDialog.setVisible(true);
    myDetailDialog.dispose();

    if (myDetailDialog.isCancelled()) {
      return;
    }

    LinkTree linkTree = myDetailDialog.getLinkTree();
    String newTreeSpec = linkTree.save();
    boolean isUpdated = dialogModel.updateTreeSpec(newTreeSpec);
    if (isUpdated) {
      internalRebuild(newTreeSpec);
      restoreDialogDimensions();
    }
  }

  /**
   * Lets the user edit the export parameters for the current export type, then refreshes the
   * preview so they take effect.
   */
  private void doOptions() {
    dialogModel.getExportParameters().openDialog(this, dialogModel.getExportType());
    refreshDialog();
  }

  /**
   * A null selection means the profile dialog was cancelled and nothing changes.
   */
  private void doProfiles() {
    var profileSelection = ExportProfileDialog.selectProfile(context, this, dialogModel.getExportedViewName(), dialogModel.getProfileName(), dialogModel.getProfileNr());

    if (profileSelection == null) {
      return;
    }

    dialogModel.setProfile(profileSelection.getProfileName(), profileSelection.getProfileNr());
    loadDialog();
    // The type chooser is set after loading because the new profile may use another export type.
    myEtc.setValue(dialogModel.getExportType());
    refreshDialog();
  }

  /**
   * Reloads the dialog for the profile just set: it reads the parameters, releases the current
   * model, rewinds the original model, rebuilds the joined model from the profile's tree spec and
   * reapplies its column layout before rebuilding the UI.
   */
  private void loadDialog() {
    dialogModel.loadParameter();
    dialogModel.closeMyModel();
    dialogModel.rewindOriginalModel();

    NewJoinedModel model = dialogModel.createJoinedModel();

    StringTokenizer treeSpecTokenizer = new StringTokenizer(dialogModel.getTreeSpec());
    model.buildDetails(treeSpecTokenizer, null);
    ViewModel newModel = model.make();

    // The first layout token is read here and passed separately to loadExportLayout; an empty
    // layout gives a null token.
    StringTokenizer tokenizer = new StringTokenizer(dialogModel.getColumnLayout());
    String token = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

    dialogModel.setMyModel(newModel);
    AbstractColumnDesc[] newCds = newModel.getAllColumnDescs();

    ColumnDescs.loadExportLayout(newCds, tokenizer, token);
    internalRebuild(dialogModel.getTreeSpec());
  }

  /**
   * Saves the layout without the writingXml flag.
   */
  public void doSave() {
    doSave(false);
  }

  /**
   * Saves dimensions, preview widths and options only when the view grants layout rights;
   * otherwise it does nothing. Failures are reported to the user rather than thrown.
   */
  private void doSave(boolean writingXml) {
    if (!hasLayoutRight()) {
      return;
    }

    try {
      saveDialogDimensions();
      saveColumnLayout();
      dialogModel.saveOptions(dialogModel.getMyModel(), writingXml);
    } catch (NumberFormatException | IOException | UserErrorException | SQLException | ExecutionException exc) {
      Global.err(getViewContext(), "can't save export layout", exc);
    }
  }

  private boolean hasLayoutRight() {
    return dialogModel.getParentViewDesc().hasLayoutRight();
  }

  /**
   * Syncs the grid settings into the preview and the preview's widths back into the data model,
   * regenerates the preview through the extensions and reattaches the column-moved listener to the
   * new preview table.
   */
  public void doPreview() {
    ViewModel export_model = myCnfDataTable.getModel();
    ViewModel preview_model = myPreviewTable != null ? myPreviewTable.getModel() : export_model;
    // Each preview column takes the data model column's export flag and position; preview columns
    // that the data model does not know are hidden.
    transferConfig(export_model, preview_model);
    transferWidths(preview_model, export_model);
    myCnfDataTable.configure();
    JTable table;
    ViewPanel vp = myExtensions.updatePreview();
    myPreviewTable = vp.getCnfTable();
    table = myPreviewTable.getComponent();
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    myPreviewTable.setNoSort();
    myPreviewTable.setPreviewTable(true);
    ColumnSelectionPanel csPanel = (ColumnSelectionPanel) mySplitPane.getTopComponent();
    updateGridPanel(csPanel);
  }

  /**
   * Copies export settings into display settings by column name: each dst column's present flag
   * and position come from the src column's export fields. A dst column with no same-named src
   * column is hidden.
   */
  private static void transferConfig(ViewModel src, ViewModel dst) {
    Map<String, AbstractColumnDesc> nameMap = columnNameToDescMapOf(src);
    AbstractColumnDesc srcCd;
    AbstractColumnDesc dstCd;
    int columnCount = dst.getColumnCount();
    for (int k = 0; k < columnCount; k++) {
      dstCd = dst.getColumnDesc(k);
      srcCd = nameMap.get(dstCd.columnName);
      if (srcCd != null) {
        dstCd.setColumnPresent(srcCd.exportPresent);
        dstCd.setColumnPosition(srcCd.exportPosition);
      } else {
        dstCd.setColumnPresent(false);
      }
    }
  }

  /**
   * The reverse of the model version: display settings go into export settings by column name, and
   * unmatched dst columns get their export flag cleared.
   */
  private static void transferConfig(AbstractColumnDesc[] src, AbstractColumnDesc[] dst) {
    Map<String, AbstractColumnDesc> nameMap = columnNameToDescMapOf(src);
    for (AbstractColumnDesc dstCd : dst) {
      AbstractColumnDesc srcCd = nameMap.get(dstCd.columnName);
      if (srcCd != null) {
        dstCd.setExportPresent(srcCd.columnPresent);
        dstCd.setExportPosition(srcCd.columnPosition);
      } else {
        dstCd.setExportPresent(false);
      }
    }
  }

  /**
   * Within one model, each column takes its display width from its export width; between two
   * models, each dst column's export width becomes the src column's display width. Example: a
   * preview width of 120 sets the same-named data column's export width to 120.
   */
  private static void transferWidths(ViewModel src, ViewModel dst) {
    Map<String, AbstractColumnDesc> nameMap = columnNameToDescMapOf(src);
    AbstractColumnDesc srcCd;
    AbstractColumnDesc dstCd;
    int columnCount = dst.getColumnCount();
    for (int k = 0; k < columnCount; k++) {
      dstCd = dst.getColumnDesc(k);
      srcCd = nameMap.get(dstCd.columnName);
      if (srcCd != null) {
        if (src == dst) {
          dstCd.setColumnWidth(srcCd.columnExportWidth);
        } else {
          dstCd.setColumnExportWidth(srcCd.columnWidth);
        }
      }
    }
  }

  /**
   * Both the display and the export width of each dst column are set to the same-named src
   * column's export width; unmatched columns keep theirs.
   */
  private static void transferWidths(AbstractColumnDesc[] src, AbstractColumnDesc[] dst) {
    Map<String, AbstractColumnDesc> nameMap = columnNameToDescMapOf(src);
    for (AbstractColumnDesc dstColumnDesc : dst) {
      AbstractColumnDesc srcColumnDesc = nameMap.get(dstColumnDesc.columnName);
      if (srcColumnDesc != null) {
        dstColumnDesc.setColumnWidth(srcColumnDesc.columnExportWidth);
        dstColumnDesc.setColumnExportWidth(srcColumnDesc.columnExportWidth);
      }
    }
  }

  /**
   * Builds a name lookup over the model's columns; when two columns share a name the later one
   * wins.
   */
  private static Map<String, AbstractColumnDesc> columnNameToDescMapOf(ViewModel viewModel) {
    Map<String, AbstractColumnDesc> columnNameToDescMap = new HashMap<>();
    int columnCount = viewModel.getColumnCount();
    for (int col = 0; col < columnCount; col++) {
      AbstractColumnDesc cd = viewModel.getColumnDesc(col);
      columnNameToDescMap.put(cd.columnName, cd);
    }

    return columnNameToDescMap;
  }

  /**
   * Unlike the model version, Collectors.toMap throws IllegalStateException if two descriptors
   * share a column name.
   */
  private static Map<String, AbstractColumnDesc> columnNameToDescMapOf(AbstractColumnDesc[] columnDescs) {
    return Arrays.stream(columnDescs).
            collect(Collectors.toMap(columnDesc -> columnDesc.columnName, Function.identity()));
  }

  /**
   * Runs one export. fullExport lifts the row limit and hides the dialog afterwards, verboseExport
   * runs it in the background behind a cancellable progress dialog, and writingXml saves the
   * layout first.
   */
  private void doExport(boolean fullExport, boolean verboseExport, boolean writingXml) {
    myMaxRows = fullExport == true ? -1 : 100;

    if (writingXml == true) {
      doSave();
    }

    // A file path is needed only for file exports; the XCNF and GIS types fill an in-memory model.
    if (exportPath == null && myFileType != ExportFileDialog.XCNF && myFileType != ExportFileDialog.GIS) {
      // The save dialog is created once; its filter list comes from the EXP_OPTIONS variable when
      // that is set, otherwise from the defaults.
      if (myExportFileDialog == null) {
        myExportFileDialog = new ExportSaveFileDialog(context);
        String cnfOptions = context.getInstance(VariableManager.class).getValue("EXP_OPTIONS");
        if (cnfOptions != null) {
          myExportFileDialog.setCnfChoosableFileFilters(cnfOptions);
        } else {
          myExportFileDialog.setDefaultChoosableFileFilters();
        }
      }
      myExportFileDialog.setFileFilter(dialogModel.getExportType().getExtensionFilter());
      this.pack();
      String exportFileName = myExportFileDialog.getExportFilePath();
      // Cancelling the save dialog resets the file type and ends the export without touching the
      // model.
      if (exportFileName == null) {
        myFileType = 0;
        return;
      }
      exportPath = Path.of(exportFileName);
    }

    if (verboseExport == true) {
      try {
        SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(this::export),
                JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext()).title("Daten-Export").owner(this).build()));
      } catch (CancellationException exc) {
        // A cancelled background export is logged and ignored; the dialog stays open and the steps
        // below still run.
        Loggers.logIgnoredThrowable(logger, exc);
      } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
        Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
      }
    } else {
      // The direct path uses an idle tracker and reports I/O and user errors in an error dialog
      // instead of throwing them.
      try {
        export(ProgressTracker.idle());
      } catch (IOException | UserErrorException exc) {
        Global.err(getViewContext(), "Export fehlgeschlagen", exc);
      }
    }

    dialogModel.restoreSelection();

    // Only a full export closes the dialog; previews leave it open.
    if (fullExport == true) {
      setVisible(false);
    }

    myFileType = 0;
  }

  /**
   * Does the actual export for doExport; its single parameter and Void result let it run as a
   * background function. The model is closed in every case, and an I/O failure refreshes the
   * dialog model before the exception is rethrown.
   */
  private Void export(ProgressTracker progressTracker) throws IOException, UserErrorException {
    ProgressTracker multiplexedTracker = new ProgressTickerMultiplexer(Objects.requireNonNull(progressTracker));

    try {
      // XCNF and GIS come from myFileType; every other export takes its type from the filter
      // selected in the save dialog.
      int fileType = myFileType == ExportFileDialog.XCNF || myFileType == ExportFileDialog.GIS ? myFileType : ExportFileDialog.getType(myExportFileDialog.getFileFilter());

      switch (fileType) {
        case ExportFileDialog.TEXT:
          exportFormat(1, multiplexedTracker);
          break;
        case ExportFileDialog.CSV:
          exportFormat(2, multiplexedTracker);
          break;
        case ExportFileDialog.XLSX:
          exportFormat(7, multiplexedTracker);
          break;
        case ExportFileDialog.XML:
          exportFormat(3, multiplexedTracker);
          break;
        case ExportFileDialog.XCNF:
          myExporter = exportFormat(myExportModel, multiplexedTracker, false);
          break;
        case ExportFileDialog.GIS:
          myExporter = exportFormat(myExportModel, multiplexedTracker, true);
          break;
        // A file type without a case here ends the export with a UserErrorException.
        default:
          throw new UserErrorException("Das eingestellte Export-Format wird hier nicht unterstützt");
      }
    } catch (IOException ioExc) {
      dialogModel.refresh();
      throw ioExc;
    } finally {
      dialogModel.closeMyModel();
    }
    return null;
  }

  /**
   * Writes a file to exportPath in the given format code from the dialog model's joined model,
   * using the data table's on-screen column order.
   */
  private void exportFormat(int fileType, ProgressTracker tracker) throws IOException, UserErrorException {
    Exporter exporter = dialogModel.createExporter(exportPath, myCnfDataTable);
    exporter.setProgressTracker(tracker);
    exporter.setModel(dialogModel.getMyModel(), JTables.mapColumnsToModelColumnsOf(myCnfDataTable.getComponent()));
    exporter.setFormat(fileType, dialogModel.getExportType());
    exporter.export();
  }

  /**
   * Fills exportModel instead of a file, limited to myMaxRows rows, and returns the exporter so
   * callers can read what it found, such as the GIS column indices.
   */
  private Exporter exportFormat(ViewModel exportModel, ProgressTracker tracker, boolean export4gis) throws IOException, UserErrorException {
    Exporter exporter = dialogModel.createExporter(DUMMY_PATH /*Gis-Datei wird noch nicht benötigt*/, myCnfDataTable);
    exporter.setGis(export4gis);
    exporter.setProgressTracker(tracker);
    exporter.setDstModel(exportModel);
    exporter.setMaxRows(myMaxRows);
    exporter.setModel(dialogModel.getMyModel(), JTables.mapColumnsToModelColumnsOf(myCnfDataTable.getComponent()));
    exporter.setFormat(100, dialogModel.getExportType());
    exporter.export();
    return exporter;
  }

  /**
   * Same as the full directExcel with no preferred sheet name and a temp file.
   */
  public static void directExcel(ViewContext context, ViewPanel vp, String profile, int nr) throws
      IOException, UserErrorException {
    directExcel(context, vp, profile, nr, null, null);
  }

  /**
   * Same as the full directExcel with a temp file.
   */
  public static void directExcel(ViewContext context, ViewPanel vp, String profile, int nr, String preferredSheetName) throws
      IOException, UserErrorException {
    directExcel(context, vp, profile, nr, preferredSheetName, null);
  }

  /**
   * Creates a temp .xlsx file named after the view's export title, else its view title, else a
   * fixed fallback name. File.createTempFile throws IllegalArgumentException when the prefix is
   * shorter than three characters.
   */
  private static File newTempFile(ViewPanel vp) throws IOException {
    ViewDesc vd = vp.getViewDesc();
    Optional<ViewConfiguration> vc = vd.getViewConfiguration();
    String prefix = null;
    if (!vc.isEmpty()) {
      prefix = vc.get().getExportTitle();
    }
    if (prefix == null) {
      prefix = Optional.ofNullable(Strings.emptyToNull(ViewDescs.getViewTitle(vp.getViewContext(), vd))).orElse("WaterFrame");
    }

    // Example: a title "Orders 1/2" gives the prefix "Orders 1_2".
    return File.createTempFile(FORBIDDENCHARS_REGEXP.matcher(prefix).replaceAll("_"), ".xlsx");
  }

  /**
   * Exports a view to Excel with a given profile without showing the dialog: the dialog is only
   * built for its profile loading and its export table, and is always disposed afterwards. The
   * file is opened only if the export succeeded.
   */
  public static void directExcel(ViewContext ctx, ViewPanel vp, String profile, int nr, String preferredSheetName, String fileName) throws IOException, UserErrorException {
    ViewModel vm = vp.getViewModel();
    ViewDesc vd = vm.getViewDesc();
    // Without a file name, the export goes to a new temp file.
    Path pathToExportFile = fileName != null ? Path.of(fileName) : newTempFile(vp).toPath();
    ExportDialog exportDialog = new ExportDialog(vp, vm, nr, profile, ctx);
    try {
      JTable exportTable = exportDialog.getExportTable();
      Exporter exp = new Exporter(pathToExportFile, exportTable);
      exp.setLayoutNr(nr);
      exp.setViewName(vd.getViewName());
      exp.setProfile(profile);
      exp.setFormat(7);
      exp.setModel((ViewModel) exportTable.getModel(), JTables.mapColumnsToModelColumnsOf(exportTable));
      exp.export(preferredSheetName);
    } finally {
      exportDialog.dialogModel.closeMyModel();
      exportDialog.dispose();
    }
    DocumentViewer.showDocumentOrAskToSaveOnFailure(pathToExportFile.toFile());
  }

  /**
   * Exportiert das ViewPanel ex in eine Excel-Datei und launcht Excel zur Anzeige.
   * Es werden nur die Spalten exportiert, die auch im Treiber aktuell sichtbar sind
   * (Spaltenposition und -breite gilt).
   */
  public static void excel(ViewPanel ex, String preferredSheetName) throws IOException, UserErrorException {
    File file = newTempFile(ex);
    JTable exportTable = ex.getJTable();
    // Collects the model column of each visible column in on-screen order and records each
    // column's current width as its export width, which changes the panel's own descriptors.
    int[] columns = new int[exportTable.getColumnCount()];
    for (int k = 0; k < columns.length; k++) {
      columns[k] = exportTable.convertColumnIndexToModel(k);
      AbstractColumnDesc columnDesc = ex.getViewModel().getColumnDesc(columns[k]);
      if (columnDesc != null) {
        TableColumn tableColumn = exportTable.getColumn(columnDesc.columnName);
        if (tableColumn != null) {
          columnDesc.setColumnExportWidth(tableColumn.getWidth());
        }
      }
    }
    Exporter exporter = new Exporter(file.toPath(), exportTable);
    String xml = makeXml(ex);
    exporter.setXml(xml);
    exporter.setFormat(7);
    exporter.setModel((ViewModel) exportTable.getModel(), columns);
    exporter.export(preferredSheetName);
    DocumentViewer.showDocumentOrAskToSaveOnFailure(file);
  }

  /**
   * Builds the one-row export parameter document for excel: it is fixed except that the current
   * column layout spec is embedded unchanged as the COLUMN_LAYOUT value.
   */
  private static String makeXml(ViewPanel ex) {
    ViewModel vm = ex.getViewModel();
    AbstractColumnDesc[] cds = vm.getAllColumnDescs();
    String layoutSpec = ColumnDescs.getColumnLayout(cds);

    return "<view><title>XCNF_EXP_PARAMETER</title><columns><cd><name>CSV_COL_DEF</name></cd><cd><name>CSV_VAL_DEF</name></cd><cd><name>CSV_COLUMN_MAP</name></cd><cd><name>COLUMN_LAYOUT</name></cd><cd><name>TREE_SPEC</name></cd></columns><data><row><c>2</c><c>2</c><c></c><c>" + layoutSpec + "</c><c> [           ]</c></row></data></view>";
  }

  /**
   * Sets the target used by every dialog's GisTerm export.
   */
  public static void setGisExport(IGisExport gisExport) {
    myGisExport = gisExport;
  }

  public static IGisExport getGisExport() {
    return myGisExport;
  }

  /**
   * Dispatches every button and reopens focus on OK after the dialogs that take it away.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    switch (evt.getActionCommand()) {
        // Cancel releases the model before hiding, like closing the window.
        case CANCEL_ACTION -> {
          dialogModel.closeMyModel();
            setVisible(false);
        }
        case EXPORT_ACTION -> {
          // The preview step first syncs grid settings and widths into the tables, so the export
          // uses what the user sees.
          doPreview();
            // Gis-Export ?
          if (dialogModel.getExportType() == ExportDialog.GenericExportType.GIS_TERM) {
            // GisTerm skips the file export entirely; the break leaves the switch.
            directGisTerm();
            break;
          }
          doExport(true /*fullExport*/, true /*verbose*/, false /*save*/);
        }
        case PROFILE_DIALOG_ACTION -> {
          doProfiles();
          myOkButton.requestFocus();
        }
        case OPTION_DIALOG_ACTION -> {
          doOptions();
          myOkButton.requestFocus();
        }
        case SAVE_LAYOUT_ACTION -> {
          // Layout saving passes writingXml true, and the title is refreshed afterwards.
          doSave(true);
          updateFrameTitle();
          myOkButton.requestFocus();
        }
        case DETAILS_DIALOG_ACTION -> {
          doDetail();
          myOkButton.requestFocus();
        }
        case PREVIEW_ACTION -> {
          // The current sizes are saved first so the refresh restores what is on screen instead of
          // older values.
          saveDialogDimensions();
            refreshDialog();
            myOkButton.requestFocus();
        }
    }
  }
}
