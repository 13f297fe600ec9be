package xcnf.core.view.importer.wizard;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import iowizard.io.DataObjectMetaData;
import iowizard.ui.importwizard.AbstractImportWizardPanel;
import iowizard.ui.importwizard.Dictionary;
import iowizard.ui.importwizard.ImportWizardDialog;
import iowizard.ui.importwizard.Profile;
import iowizard.ui.importwizard.ProfileChooserWizardPanel;
import iowizard.util.map.MatchMap;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.util.PropertyUtils;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;
import xcnf.core.swing.JTables;
import xcnf.core.util.QueryMap;
import xcnf.core.util.ViewMap;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.OkCancelCmdPanel;

/**
 * Abstrakte {@link Importer}-Implementierung, die einen {@link ImportWizardDialog}
 * anzeigt und in das {@link ViewModel} eines {@link ViewPanel} importiert.
 *
 * <p>
 * Der Importer kann einen Parameterstring entgegen nehmen, der der Form
 * {@code [-multi| {-profile name | -layout-profile-id layoutProfileName} ]* }
 * genügt.
 * </p>
 *
 * @see ImportWizardDialog
 */
public abstract class AbstractViewImporterWizard implements Importer,
  AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

  /** logger */
  private static final Logger LOG = LoggerFactory.getLogger(AbstractViewImporterWizard.class);


  /** per-thread number format */
  static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = ThreadLocal.withInitial(() -> (NumberFormat) XCNFSettings.getInstance().createDoubleFormat().clone());

  /** per-thread date format */
  static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = ThreadLocal.withInitial(DateFormat::getDateTimeInstance);

  /** wizard properties */
  private Properties properties;

  /** recent import file */
  private String recentImportFile;

  /** result, i.e. instance of inner class {@link Result} */
  protected Object importResult;

  /** the view panel to import into */
  private ViewPanel viewPanel;

  @ConfigurableField(
    editor = EditorBoolean.class,
    optional = true,
    jsonField = "multi",
    label = "Mehrfach-Import: ",
    description = "Zusätzliche Feldzuordnungsprofile für Mehrfach-Import."
  )
  @EditorBoolean.EdOptsBool
  private boolean multi;

  @ConfigurableField(
    editor = EditorString.class,
    optional = true,
    label = "Import Profil: ",
    jsonField = "importProfileName",
    description = "Voreingestelltes Import Profil.")
  @EditorString.EdOptsString(dfltIsNull = true)
  private String importProfileName;

  @ConfigurableField(
    editor = EditorString.class,
    optional = true,
    label = "Layout Profil Id: ",
    jsonField = "layoutProfileId",
    description = "Layout Profil Id für vorgebenes Import Profil, sofern abweichend vom Benutzer Layout Profil.")
  @EditorString.EdOptsString(dfltIsNull = true)
  private String layoutProfileId;

  /**
   * constructs a new instance of this abstract {@link AbstractViewImporterWizard}
   * for use with the given {@code viewPanel}.
   *
   * @param viewPanel the {@link ViewPanel} instance
   */
  protected AbstractViewImporterWizard(final ViewPanel viewPanel) {
    super();
    this.viewPanel = viewPanel;
  }

  /**
   * returns the {@link ViewPanel} whose {@link ViewPanel#getViewModel() ViewModel}
   * is the import target.
   *
   * @return {@link ViewPanel}
   */
  public final ViewPanel getViewPanel() {
    return this.viewPanel;
  }

  /**
   * returns a factory for the output data format of the wizard.
   *
   * @param viewModel the base {@link ViewModel} of the {@link ViewPanel} that is being imported to
   *
   * @return a new view output data format factory
   */
  protected abstract ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(ViewModel viewModel);

  /**
   * invoked by {@link #doImport(ViewPanel, String)} after the wizard dialog has been finished.
   *
   * @param importViewModel the {@link ViewModel} that holds the import
   */
  protected abstract void doAfterFinished(final ViewModel importViewModel);

  /**
   * returns a copy of the properties.
   *
   * @return a copy of the recent properties
   */
  protected final Properties getProperties() {
    // A copy is returned, so callers cannot change the properties the wizard holds. The properties
    // only exist once doImport has run.
    return (Properties) this.properties.clone();
  }

  @Override
  public void doImport(
      @Deprecated(since = "11.1", forRemoval = true) final ViewPanel viewPanel,
      final @Deprecated(since = "11.1", forRemoval = true) String params) {
    // This replaces the panel given to the constructor; all later getViewPanel calls use this one.
    this.viewPanel = viewPanel;

    // split on whitespace outside of double quotes
    for(final Iterator<String> splittedParams = Splitter.onPattern("[ \\t\\n\\f\\r\\v](?=([^\"]*\"[^\"]*\")*[^\"]*$)").omitEmptyStrings().split(Strings.nullToEmpty(params)).iterator(); splittedParams.hasNext();) {

      // Tokens come from splitting on whitespace that is followed by an even number of double
      // quotes, so a quoted value stays one token with its quotes kept: -profile "My Profile"
      // gives the tokens -profile and "My Profile" (quotes included). Options accumulate on this
      // instance, so a flag set by an earlier call stays set.
      final String option = splittedParams.next();

      switch(option) {

        case "-multi":
          multi = true;
          break;

        case "-profile":
          if(splittedParams.hasNext()) {
            importProfileName = splittedParams.next();
          } else {
            throw new IllegalArgumentException("missing profile name");
          }
          break;

        case "-layout-profile-id":
          if(splittedParams.hasNext()) {
            layoutProfileId = splittedParams.next();
          } else {
            throw new IllegalArgumentException("missing layout profile id");
          }
          break;

        default: // unknown option
          LOG.warn("unsupported import option encountered: {}", option);
      }
    }

    // A fresh Properties object is made for every import. It must exist before
    // createImportWizardDialog, which hands it to the dialog; the wizard fills it, and it is read
    // back below and stored in the Result.
    this.properties = new Properties();

    // The last file that was used is preset in the new wizard.
    if(this.recentImportFile != null) {
      properties.setProperty("file.name", this.recentImportFile);
    }

    final Window owner = SwingUtilities.getWindowAncestor(getViewPanel().getComponent());
    final ImportWizardDialog wizardDialog = createImportWizardDialog(owner);
    // delegate to XCNFProperties
    wizardDialog.setPropertyResolver(
      stringToReplace -> PropertyUtils.replaceProperties(stringToReplace, getViewPanel().getViewContext().getInstance(XCNFProperties.class)));

    // With no profile name a new default profile is used. Otherwise the named profile is read for
    // the given layout profile id, falling back to the layout profile of the view context.
    final Profile defaultProfile = this.importProfileName == null ? ImportProfiles.newDefaultImportProfile() : ImportProfiles.readImportProfile(getViewPanel().getViewContext(), getViewPanel().getViewName(), this.importProfileName, this.layoutProfileId == null ? ViewContexts.getLayoutProfileFor(getViewPanel().getViewContext()) : this.layoutProfileId);
    wizardDialog.setDefaultProfile(defaultProfile);

    final DataObjectMetaData targetMetaData = makeTargetMetaData(getViewPanel().getViewModel());
    wizardDialog.setTargetMetaData(targetMetaData);

    final ViewOutputDataFormatFactory outDataFormatFactory = makeViewOutputDataFormatFactory(getViewPanel().getViewModel());
    wizardDialog.setOutputDataFormatFactory(outDataFormatFactory);

    xcnf.core.util.Utilities.centerDialogToReference(wizardDialog, getViewPanel().getComponent());

    // The dialog is document-modal, so setVisible blocks until the wizard is closed. getStatus is
    // still read after dispose.
    wizardDialog.setVisible(true);
    wizardDialog.dispose();

    // status 1: wizard finished
    if(wizardDialog.getStatus() == 1) {
      doAfterFinished(getViewPanel().getViewModel());
    }

    // file.name is read back after the dialog because the wizard may have changed it. A blank name
    // leaves the previous recentImportFile in place.
    String importFile = this.properties.getProperty("file.name", "");

    if(importFile != null
        && (importFile = importFile.trim()).length() > 0) {
      this.recentImportFile = importFile;
    }

    // The Result is stored whether or not the wizard finished; getImportIndex reads the
    // assignments from it.
    this.importResult = new Result(targetMetaData, this.properties);
  }

  /**
   * creates the {@link ImportWizardDialog}; it is shown later by {@link #doImport(ViewPanel, String)}.
   * Subclasses may override this to provide dialogs derived from {@link ImportWizardDialog}.
   *
   * @param owner the owner window of the dialog to create (may be {@code null},
   *          then the main frame is used)
   *
   * @return a new wizard dialog instance
   *
   * @see ImportWizardDialog#ImportWizardDialog(Window, Dialog.ModalityType, Properties, Class)
   */
  protected ImportWizardDialog createImportWizardDialog(final Window owner) {

    // A null owner is replaced by the main frame.
    return new ImportWizardDialog(
      owner == null ? Global.getMainFrame() : owner,
      Dialog.ModalityType.DOCUMENT_MODAL,
      this.properties,
      getImportWizardDialogStartPanelClass()) {

      private static final long serialVersionUID = 1L;

      private static final String DICT_VIEW_NAME = "XCNF_DICT";

      private final Map<String, Dictionary> dictCache = new HashMap<>();
      {
        // This instance initializer runs while the anonymous dialog is constructed, so multi must
        // already be parsed before createImportWizardDialog is called.
        setMultiFieldAssignmentEnabled(AbstractViewImporterWizard.this.multi);
      }

      @Override
      protected DateFormat getDateFormat() {
        // Each thread gets its own format instance, because DateFormat and NumberFormat keep
        // mutable state.
        return THREAD_LOCAL_DATE_FORMAT.get();
      }

      @Override
      protected NumberFormat getNumberFormat() {
        return THREAD_LOCAL_NUMBER_FORMAT.get();
      }

      @Override
      protected final Profile showSelectProfileDialog(final Component parentComponent) {

        final ViewDialogGenerator generator = ViewDialogGenerator.generator(AbstractViewImporterWizard.this.getViewPanel().getViewContext());
        generator.viewName("XCNF_GENERIC_IMPORT_PROFILE");
        // Only the profiles stored for the current view are offered.
        generator.andWhere("PARAM.VIEW_NAME='" + AbstractViewImporterWizard.this.viewPanel.getViewName() + "'");

        // OkCancel command panel
        generator.setCmdPanel(OkCancelCmdPanel.class, "");
        // XCNF GENERIC IMPORT PROFILE view panel
        generator.setPanelType(XcnfGenericImportProfileViewPanel.class.getName(), // further view panel type param
          AbstractViewImporterWizard.this.viewPanel.getViewName());

        // dedicated GUI customization:
        // - no insert profile button
        // - export button
        // - dedicated file import
        final String modifierDeclaration =
          "insertButton false exportButton true importAction " + XcnfGenericImportProfileImporter.class.getName();

        final SimpleViewDescModifier viewModifier = new SimpleViewDescModifier(modifierDeclaration);
        generator.viewModifier(viewModifier);

        final ViewDialog viewDialog = generator.makeViewDialog(true, false);
        final ViewPanel viewPanel = viewDialog.getViewPanel();
        viewPanel.start();

        xcnf.core.util.Utilities.centerDialogToReference(viewDialog, parentComponent);
        viewDialog.setVisible(true);
        viewDialog.dispose();

        final OkCancelCmdPanel cmdPanel = (OkCancelCmdPanel) viewPanel.getCmdPanel();
        // option 1: OK
        return cmdPanel.getOption() == 1 ? XcnfGenericImportProfiles.restoreProfileFromSelectedRowOf(viewPanel) : null;
      }

      @Override
      protected boolean doSaveProfile(final Profile profile) {
        return XcnfGenericImportProfiles.saveProfile(AbstractViewImporterWizard.this.getViewPanel().getViewContext(), AbstractViewImporterWizard.this.getViewPanel().getViewName(), profile);
      }

      /**
       * returns a {@link Dictionary} selected by the user.
       */
      @Override
      protected Dictionary showSelectDictionaryDialog(final Component parentComponent) {

        Dictionary dictionary = null;

        final ViewDialogGenerator generator = ViewDialogGenerator.generator(AbstractViewImporterWizard.this.getViewPanel().getViewContext());
        generator.viewName(DICT_VIEW_NAME);
        // OkCancel command panel
        generator.setCmdPanel(OkCancelCmdPanel.class, "");

        final ViewDialog viewDialog = generator.makeViewDialog(true, false);
        final ViewPanel viewPanel = viewDialog.getViewPanel();
        final JTable table = viewPanel.getJTable();
        // Single selection ensures that exactly one dictionary row is read on OK.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        viewDialog.setVisible(true);
        viewDialog.dispose();

        final OkCancelCmdPanel cmdPanel = (OkCancelCmdPanel) viewPanel.getCmdPanel();
        // option 1: OK
        if (cmdPanel.getOption() == 1) {
          final int selectedRow = JTables.selectedModelRowOf(table);

          // -1 means no row is selected, so null is returned even after OK.
          if (selectedRow != -1) {
            final ViewModel viewModel = viewPanel.getViewModel();
            final Object dictNr = ViewModels.getValueAt(viewModel, selectedRow, "DICT_NR");
            // Dictionaries picked in the dialog are cached under the string form of DICT_NR, the
            // same cache that doLoadDictionary reads by id.
            dictionary = this.dictCache.get(dictNr.toString());

            if (null == dictionary) {
              dictionary = makeDictionary(viewModel, selectedRow);
              this.dictCache.put(dictNr.toString(), dictionary);
            }
          }
        }

        return dictionary;
      }

      /**
       * returns a {@link Dictionary} for {@code id}.
       */
      @Override
      public Dictionary doLoadDictionary(final String id) {

        // The cache key is the id exactly as passed, while the DICT_NR lookup below uses the
        // normalized number, so "7" and " 7" are cached as separate entries.
        Dictionary dictionary = this.dictCache.get(id);

        if(null == dictionary) {

          if(id == null) {
            return null;
          }

          final String dictNr;
          try {
            // The id is normalized before it goes into the where clause, e.g. " 007 " gives 7 and
            // "1E+1" gives 10. A non-numeric id is logged and yields null.
            dictNr = new BigDecimal(id.trim()).toPlainString();
          } catch(final NumberFormatException e) {
            LOG.warn("invalid dictionary id: {}", id);
            return null;
          }

          final ViewModel viewModel =
            ViewModelGenerator.generator(AbstractViewImporterWizard.this.getViewPanel().getViewContext())
            .viewName(DICT_VIEW_NAME)
            .where("DICT_NR=" + dictNr)
            .generateViewModel();

          // A dictionary is built only when exactly one row matches; with zero or several rows,
          // null is returned and nothing is cached, so the query runs again next time.
          if(viewModel.getRowCount() == 1) {
            dictionary = makeDictionary(viewModel, 0);
            this.dictCache.put(id, dictionary);
          }
        }

        return dictionary;
      }

      private Dictionary<Object, Object> makeDictionary(final ViewModel viewModel, final int rowIndex) {

        final Object dictionaryId = ViewModels.getValueAt(viewModel, rowIndex, "DICT_NR");
        final String title = (String) ViewModels.getValueAt(viewModel, rowIndex, "NAME");
        final Boolean regex = (Boolean) ViewModels.getValueAt(viewModel, rowIndex, "REGEX");
        final Boolean cached = (Boolean) ViewModels.getValueAt(viewModel, rowIndex, "CACHED");
        final Boolean lazy = (Boolean) ViewModels.getValueAt(viewModel, rowIndex, "LAZY");
        final String query = (String) ViewModels.getValueAt(viewModel, rowIndex, "QUERY");

        return new Dictionary<Object, Object>() {

          private Map<Object, Object> map;

          @Override
          public String getID() {
            return Objects.toString(dictionaryId);
          }

          @Override
          public String getTitle() {
            return title;
          }

          @Override
          public Map<Object, Object> getMap() {

            // The map is built once, on the first getMap call, and reused afterwards.
            if(null == this.map) {

              Map ret;

              // The backing map is a MatchMap for regex, a HashMap when cached, and otherwise null
              // is passed as the backing map.
              if(regex) {
                // regex implies load-all
                ret = new MatchMap();
              } else if(cached) {
                ret = new HashMap<Object, Object>();
              } else {
                ret = null;
              }

              if(null == query) {
                // no query: use explicit view
                final String dictItemViewName = "XCNF_DICT_ITEM";
                // DICT_NR is custom foreign key to view DICT
                final String whereClause = "DICT_NR=" + dictionaryId;

                final ViewMap viewMap = new ViewMap(
                  ret,
                  AbstractViewImporterWizard.this.getViewPanel().getViewContext(),
                  dictItemViewName,
                  whereClause,
                  "IKEY",
                  "IVAL");
                // A regex dictionary is always fully loaded, even when marked lazy, because it is
                // used through its backing MatchMap rather than through the ViewMap.
                if (!lazy || regex) {
                  viewMap.loadAll();
                }

                this.map = viewMap;
              } else {
                // dictionary has a query
                final QueryMap queryMap = new QueryMap(
                  AbstractViewImporterWizard.this.getViewPanel().getViewContext(),
                  ret,
                  query);
                if(!lazy || regex) {
                  queryMap.loadAll();
                }

                this.map = queryMap;
              }

              // For regex dictionaries the MatchMap itself is returned rather than the ViewMap or
              // QueryMap, so lookups go through the MatchMap, which was filled by loadAll above.
              if(regex) {
                this.map = (Map<Object, Object>) ret;
              }
            }

            return this.map;
          }
        };
      }
    };
  }

  /**
   * Defines the {@link Class} of the first {@link ImportWizardDialog} panel.
   *
   * @return the first shown panel, by default the
   *         {@link ProfileChooserWizardPanel}
   */
  protected Class<? extends AbstractImportWizardPanel> getImportWizardDialogStartPanelClass() {
    return ProfileChooserWizardPanel.class;
  }

  /**
   * makes the target {@link DataObjectMetaData} object for {@link ImportWizardDialog} processing,
   * based on the import target {@link ViewModel}.
   *
   * @param invokerViewModel the import target {@link ViewModel}
   *
   * @return a new, simple {@link DataObjectMetaData} object referring to the {@link ViewModel} object
   */
  protected DataObjectMetaData makeTargetMetaData(final ViewModel invokerViewModel) {
    return new SimpleViewModelDataObjectMetaData(invokerViewModel);
  }

  /**
   * loads column assignment (to fields) from properties.
   *
   * <p>
   * this method also maps field names to column indices of the target {@link ViewModel}.
   * </p>
   *
   * @param props the {@link Properties}-instance holding all property-values
   * @param suffix a key suffix that gets applied when picking up values from {@code props}
   * @param targetMetaData the target {@link DataObjectMetaData}-instance
   *
   * @return an {@code int[]}-array representing the assignment (empty if {@code targetMetaData}
   *         is no {@link SimpleViewModelDataObjectMetaData}), or null if there is no mapping property
   */
  static int[] loadAssignments(
    final Properties props,
    final String suffix,
    final DataObjectMetaData targetMetaData) {

    // A null suffix reads "mappings", and suffix "1" reads "mappings1".
    final String mappings = props.getProperty("mappings" + (suffix == null ? "" : suffix));
    if (mappings == null)
      return null;
    if (!(targetMetaData instanceof SimpleViewModelDataObjectMetaData))
      return new int[0];

    final ViewModel targetModel = ((SimpleViewModelDataObjectMetaData) targetMetaData).getViewModel();
    final List<Integer> ind = new ArrayList<>();
    // Each token has the form name:index, and every token must contain ':'. For "A:0,B:-1,C:2" the
    // result is {findColumn("A"), findColumn("C")}. An index of -1 marks an unassigned field and
    // is skipped. Only the target column position is kept, not the index value.
    for (final Iterator<String> it = Splitter.on(',').split(mappings).iterator(); it.hasNext();) {
      final String token = it.next();
      final int delimx = token.indexOf(':');
      final String targetAttributeName = token.substring(0, delimx);
      final int index = Integer.parseInt(token.substring(delimx + 1));

      if (index != -1) {
        ind.add(Integer.valueOf(targetModel.findColumn(targetAttributeName)));
      }
    }

    final int[] indices = new int[ind.size()];
    for (int k = 0; k < indices.length; ++k) {
      indices[k] = ind.get(k).intValue();
    }

    return indices;
  }

  /**
   * loads all column assignments (to fields) from properties.
   *
   * <p>
   * The assignments are located by <code>mappingsN</code> (N = 1, 2, ...) until
   * the first missing one.
   * </p>
   *
   * @param props the {@link Properties}-instance holding all property-values
   * @param targetMetaData the target {@link DataObjectMetaData}-instance
   *
   * @return an array of {@code int[]}-arrays representing the assignments
   */
  static int[][] loadAssignments(final Properties props, final DataObjectMetaData targetMetaData) {
    final List<int[]> list = new ArrayList<>();
    int count = 1;

    // Reading stops at the first missing number, so with mappings1 and mappings3 present only
    // mappings1 is loaded. The result is empty when mappings1 is missing.
    for (; ;) {
      final int[] assignments = loadAssignments(props, String.valueOf(count), targetMetaData);
      if (assignments == null) {
        final int[][] ret = new int[list.size()][];
        list.toArray(ret);
        return ret;
      }
      list.add(assignments);
      ++count;
    }
  }

  @Override
  public int[][] getImportIndex() {
    // Before the first doImport there is no Result, so this throws.
    if(!(this.importResult instanceof Result))
      throw new IllegalArgumentException();
    final Result result = (Result) this.importResult;
    return loadAssignments(result.props, result.dataObjectMetaData);
  }

  @Override
  public int[] getMatchKey(final ViewModel viewModel) {

    // when there is no key defined by ViewModel, take all target columns
    int[] matchKey = viewModel.getKeyIndizes();
    // Without key columns every column is used, e.g. 3 columns give {0, 1, 2}.
    if(matchKey == null || matchKey.length == 0) {
      matchKey = new int[viewModel.getColumnCount()];
      for(int k = 0; k < matchKey.length; ++k) {
        matchKey[k] = k;
      }
    }

    return matchKey;
  }

  static class Result {

    /**
     * This is the same Properties instance the wizard filled during the import.
     */
    DataObjectMetaData dataObjectMetaData; // the target
    Properties props;

    Result(final DataObjectMetaData dataObjectMetaData, final Properties props) {
      this.dataObjectMetaData = dataObjectMetaData;
      this.props = props;
    }

  }

}
