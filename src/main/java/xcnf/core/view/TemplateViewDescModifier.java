/*
 * Holds an optional override for each view-description property and, when modifyViewDesc runs,
 * writes onto the given ViewDesc only the overrides that were set. The fields are filled by the
 * configuration library through their ConfigurableField annotations; each is optional with a null
 * default, and null means the description keeps its current value. Text overrides pass through the
 * inherited resolveValue, together with the target description, before being stored, while Boolean
 * and Integer overrides are stored as they are. Until configuration has been loaded into an
 * instance every field is null, so modifyViewDesc then changes nothing.
 */
package xcnf.core.view;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import xcnf.core.context.ViewContext;

/**
 * Being final, no subclass can add annotated fields, so the settings the configuration library
 * sees are exactly the ones declared here. The link to the rest of the program is the
 * modifyViewDesc override inherited from the abstract parent.
 */
public final class TemplateViewDescModifier extends AbstractTemplateViewDescModifier
        implements
            AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    /**
     * Tri-state: null leaves the description's flag untouched, while an explicit false is still
     * applied and can clear a true held by the description, because modifyViewDesc tests for null,
     * not for true.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean noData;

    /**
     * Text settings like this one are not stored verbatim: modifyViewDesc passes them through
     * resolveValue with the target description. An empty string is non-null, so it is still
     * resolved and applied, unlike an absent setting.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String viewName;
    /**
     * Resolved after viewName has already been written to the description, so if resolveValue
     * reads from the description it sees the new name at this point rather than the old one.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String viewTitle;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String shortTitle;
    /**
     * Applied independently of containsWhere, which is a separate Boolean override written right
     * after it; a query override without containsWhere keeps whatever flag the description already
     * held.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String query;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean containsWhere;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String viewOrder;
    /**
     * Type and parameter text for the panel are separate overrides, so configuring only panelType
     * keeps the description's existing panelParams, and the other way round.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String panelType;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String panelParams;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String modelType;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String modelParams;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String selPanelType;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String selPanelParams;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String cmdPanelType;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String cmdPanelParams;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String sortColumn;
    /**
     * Passed through resolveValue like every other String field; the stored value is whatever that
     * resolution returns, not the raw configured text.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String dupColumns;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean selectFirst;
    /**
     * Integers are boxed so that null can mean "not configured"; a configured 0 is non-null and
     * overwrites the description's value, so zero cannot be used to mean "leave unchanged".
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer keyType;

    ////////////////////
    // Access control //
    ////////////////////
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String acSql;
    /**
     * Written independently of deleteButton and deleteRight further down; setting one of these
     * does not change the others in this class.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean deleteAllowed;
    /**
     * Copied onto the description as given, with no range check in this class; a negative or too
     * large index reaches the setter unchanged.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer acTableIndex;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String agentColumn;

    /**
     * Like every Boolean override here, written only when non-null, so false must be configured
     * explicitly to turn the flag off.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean viewTable;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String copyDesc;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String pasteDesc;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean tabbedPane;
    /**
     * Copied unchanged; any meaning of particular numbers is left to the description and the code
     * that reads it.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer detailType;
    /**
     * The config flags below are separate from the matching rights flags (cTableRight, cMaskRight,
     * cFilterRight); modifyViewDesc writes each through its own setter and relates none of them to
     * another.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean configTable;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean configFilter;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean configMask;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean configSelect;
    /**
     * Button switches are individual overrides; configuring one leaves every other button flag as
     * the description had it.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean selectButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean exportButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean saveLayout;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean sortButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean upDown;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean expandReduce;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean insertButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean insertCopy;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean deleteButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean refreshButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean copyButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean pasteButton;
    /**
     * saveButton and saveAction are distinct overrides with separate setters; setting one does not
     * imply the other.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean saveButton;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean saveAction;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean crossTable;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean optimal;
    /**
     * Resolved through resolveValue before being stored, as with the other text overrides such as
     * updater and creator.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String validator;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String viewKeys;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String updater;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean stdButtons;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String importAction;
    /**
     * Statement text, like the update and delete statements after it, goes through resolveValue,
     * so the description receives the resolved text rather than the configured text.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String insertStatements;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String updateStatements;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String deleteStatements;
    /**
     * No bounds are enforced here for selectMax or selectInterval; zero or negative values are
     * non-null and are copied as configured.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer selectMax;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer selectInterval;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String creator;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean newCascade;
    /**
     * Same tri-state rule as the other Boolean settings: absent means keep, true or false means
     * overwrite.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean wrapExport;

    /**
     * Separate from expertLevel at the end of the class; each goes through its own setter, so
     * configuring one leaves the other unchanged.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer mExpertLevel;
    /**
     * Integer copied as given; no interpretation of the number happens in this class.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer properties;
    /**
     * Text override, resolved before storage like the other String fields.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String headerSpec;

    /////////////
    // Rights  //
    /////////////
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean viewable;
    /**
     * Rights follow the same rule as all Boolean overrides: a template can revoke a right only by
     * configuring false explicitly, because an absent setting leaves the description's value in
     * place.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean editable;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean adminRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean privilegedRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean insertRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean selectRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean updateRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean deleteRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean importRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean exportRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean cTableRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean cMaskRight;
    /**
     * Set independently of acSql and the other access-control settings above; none of them is
     * checked against another here.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean ignoreAcRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean cFilterRight;
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean layoutRight;

    /**
     * User where and order text are resolved and stored separately, so either can be overridden
     * without the other.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String usrWhere;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String usrOrder;

    /**
     * Written unchanged when configured; it is independent of the size and position integers that
     * follow.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean horizontalSplit;
    /**
     * Geometry values are copied unchanged, with no check that they are non-negative or consistent
     * with one another, for example that yTop lies above yBottom.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer xWidth;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer yTop;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer yBottom;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer xPos;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer yPos;
    /**
     * Layout texts are each resolved and stored through their own setter; an empty string is
     * non-null and so replaces an existing layout.
     */
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String columnLayout;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String exportLayout;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String sortLayout;
    @ConfigurableField(
            editor = EditorString.class,
            optional = true)
    @EditorString.EdOptsString(
            dfltIsNull = true)
    private String filterLayout;
    /**
     * Boolean override with the usual rule: null skips the setter, true and false are both
     * applied.
     */
    @ConfigurableField(
            editor = EditorBoolean.class,
            optional = true)
    @EditorBoolean.EdOptsBool(
            dfltIsNull = true)
    private Boolean scrollable;
    /**
     * Integer override, written separately from the individual button Booleans above; this class
     * does not reconcile the two.
     */
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer buttons;
    @ConfigurableField(
            editor = EditorInt.class,
            optional = true)
    @EditorInt.EdOptsInt(
            dfltIsNull = true)
    private Integer expertLevel;

    /**
     * Leaves every override null, so a new instance changes nothing until the configuration
     * library has filled its fields.
     */
    public TemplateViewDescModifier() {
    }

    /**
     * Walks the overrides in declaration order and, for each non-null one, calls the matching
     * setter on viewDesc, changing it in place. Null fields are skipped, so when several modifiers
     * are applied to one description, a later one overwrites only the properties it configures.
     * viewDesc must be non-null whenever any override is set.
     */
    @Override
    public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
        // Boolean and Integer overrides go straight to the setter; only String overrides pass
        // through resolveValue.
        if (noData != null) {
            viewDesc.setNoData(noData);
        }
        if (viewName != null) {
            // Example: with only viewName configured, just this setter runs among the text
            // overrides and the title, query and all other properties keep their previous values.
            viewDesc.setViewName(resolveValue(viewDesc, viewName));
        }
        if (viewTitle != null) {
            // Because resolveValue receives the description after the earlier setters in this
            // method have run, moving these blocks could change what a resolution sees if it reads
            // the description.
            viewDesc.setViewTitle(resolveValue(viewDesc, viewTitle));
        }
        if (shortTitle != null) {
            viewDesc.setShortTitle(resolveValue(viewDesc, shortTitle));
        }
        if (query != null) {
            // The query is resolved on its own; whether it holds a where clause is recorded only
            // through the containsWhere override below.
            viewDesc.setQuery(resolveValue(viewDesc, query));
        }
        if (containsWhere != null) {
            // Runs even when query was not overridden, so this flag can be changed without
            // touching the query text.
            viewDesc.setContainsWhere(containsWhere);
        }
        if (viewOrder != null) {
            viewDesc.setViewOrder(resolveValue(viewDesc, viewOrder));
        }
        if (panelType != null) {
            viewDesc.setPanelType(resolveValue(viewDesc, panelType));
        }
        if (panelParams != null) {
            viewDesc.setPanelParams(resolveValue(viewDesc, panelParams));
        }
        if (modelType != null) {
            viewDesc.setModelType(resolveValue(viewDesc, modelType));
        }
        if (modelParams != null) {
            viewDesc.setModelParams(resolveValue(viewDesc, modelParams));
        }
        if (selPanelType != null) {
            viewDesc.setSelPanelType(resolveValue(viewDesc, selPanelType));
        }
        if (selPanelParams != null) {
            viewDesc.setSelPanelParams(resolveValue(viewDesc, selPanelParams));
        }
        if (cmdPanelType != null) {
            viewDesc.setCmdPanelType(resolveValue(viewDesc, cmdPanelType));
        }
        if (cmdPanelParams != null) {
            viewDesc.setCmdPanelParams(resolveValue(viewDesc, cmdPanelParams));
        }
        if (sortColumn != null) {
            viewDesc.setSortColumn(resolveValue(viewDesc, sortColumn));
        }
        if (dupColumns != null) {
            viewDesc.setDupColumns(resolveValue(viewDesc, dupColumns));
        }
        if (selectFirst != null) {
            viewDesc.setSelectFirst(selectFirst);
        }
        if (keyType != null) {
            // A configured 0 is applied here like any other number.
            viewDesc.setKeyType(keyType);
        }
        if (acSql != null) {
            // Access-control SQL is resolved like any other text before being stored.
            viewDesc.setAcSql(resolveValue(viewDesc, acSql));
        }
        if (deleteAllowed != null) {
            viewDesc.setDeleteAllowed(deleteAllowed);
        }
        if (acTableIndex != null) {
            // The configured index reaches the setter without validation.
            viewDesc.setAcTableIndex(acTableIndex);
        }
        if (agentColumn != null) {
            viewDesc.setAgentColumn(resolveValue(viewDesc, agentColumn));
        }
        if (viewTable != null) {
            viewDesc.setViewTable(viewTable);
        }
        if (copyDesc != null) {
            viewDesc.setCopyDesc(resolveValue(viewDesc, copyDesc));
        }
        if (pasteDesc != null) {
            viewDesc.setPasteDesc(resolveValue(viewDesc, pasteDesc));
        }
        if (tabbedPane != null) {
            viewDesc.setTabbedPane(tabbedPane);
        }
        if (detailType != null) {
            // Integer copied without resolution or range check.
            viewDesc.setDetailType(detailType);
        }
        if (configTable != null) {
            viewDesc.setConfigTable(configTable);
        }
        if (configFilter != null) {
            viewDesc.setConfigFilter(configFilter);
        }
        if (configMask != null) {
            viewDesc.setConfigMask(configMask);
        }
        if (configSelect != null) {
            viewDesc.setConfigSelect(configSelect);
        }
        if (selectButton != null) {
            // Each button block is independent; for example, configuring selectButton false and
            // leaving exportButton unset hides nothing but what the select flag controls in the
            // description.
            viewDesc.setSelectButton(selectButton);
        }
        if (exportButton != null) {
            viewDesc.setExportButton(exportButton);
        }
        if (saveLayout != null) {
            viewDesc.setSaveLayout(saveLayout);
        }
        if (sortButton != null) {
            viewDesc.setSortButton(sortButton);
        }
        if (upDown != null) {
            viewDesc.setUpDown(upDown);
        }
        if (expandReduce != null) {
            viewDesc.setExpandReduce(expandReduce);
        }
        if (insertButton != null) {
            viewDesc.setInsertButton(insertButton);
        }
        if (insertCopy != null) {
            viewDesc.setInsertCopy(insertCopy);
        }
        if (deleteButton != null) {
            viewDesc.setDeleteButton(deleteButton);
        }
        if (refreshButton != null) {
            viewDesc.setRefreshButton(refreshButton);
        }
        if (copyButton != null) {
            viewDesc.setCopyButton(copyButton);
        }
        if (pasteButton != null) {
            viewDesc.setPasteButton(pasteButton);
        }
        if (saveButton != null) {
            viewDesc.setSaveButton(saveButton);
        }
        if (saveAction != null) {
            viewDesc.setSaveAction(saveAction);
        }
        if (crossTable != null) {
            viewDesc.setCrossTable(crossTable);
        }
        if (optimal != null) {
            viewDesc.setOptimal(optimal);
        }
        if (validator != null) {
            // Resolved text replaces the description's validator; an absent setting keeps the
            // existing one.
            viewDesc.setValidator(resolveValue(viewDesc, validator));
        }
        if (viewKeys != null) {
            viewDesc.setViewKeys(resolveValue(viewDesc, viewKeys));
        }
        if (updater != null) {
            viewDesc.setUpdater(resolveValue(viewDesc, updater));
        }
        if (stdButtons != null) {
            viewDesc.setStdButtons(stdButtons);
        }
        if (importAction != null) {
            viewDesc.setImportAction(resolveValue(viewDesc, importAction));
        }
        if (insertStatements != null) {
            // The three statement overrides are resolved and written one by one; any of them can
            // be configured alone.
            viewDesc.setInsertStatements(resolveValue(viewDesc, insertStatements));
        }
        if (updateStatements != null) {
            viewDesc.setUpdateStatements(resolveValue(viewDesc, updateStatements));
        }
        if (deleteStatements != null) {
            viewDesc.setDeleteStatements(resolveValue(viewDesc, deleteStatements));
        }
        if (selectMax != null) {
            // Zero or negative limits are non-null and are passed on unchanged.
            viewDesc.setSelectMax(selectMax);
        }
        if (selectInterval != null) {
            viewDesc.setSelectInterval(selectInterval);
        }
        if (creator != null) {
            viewDesc.setCreator(resolveValue(viewDesc, creator));
        }
        if (newCascade != null) {
            viewDesc.setNewCascade(newCascade);
        }
        if (wrapExport != null) {
            viewDesc.setWrapExport(wrapExport);
        }
        if (mExpertLevel != null) {
            // Written independently of the expertLevel block at the end of the method.
            viewDesc.setMExpertLevel(mExpertLevel);
        }
        if (properties != null) {
            viewDesc.setProperties(properties);
        }
        if (headerSpec != null) {
            viewDesc.setHeaderSpec(resolveValue(viewDesc, headerSpec));
        }
        if (viewable != null) {
            // From here the rights flags are written; explicit false overrides a true the
            // description held before.
            viewDesc.setViewable(viewable);
        }
        if (editable != null) {
            viewDesc.setEditable(editable);
        }
        if (adminRight != null) {
            viewDesc.setAdminRight(adminRight);
        }
        if (privilegedRight != null) {
            viewDesc.setPrivilegedRight(privilegedRight);
        }
        if (insertRight != null) {
            viewDesc.setInsertRight(insertRight);
        }
        if (selectRight != null) {
            viewDesc.setSelectRight(selectRight);
        }
        if (updateRight != null) {
            viewDesc.setUpdateRight(updateRight);
        }
        if (deleteRight != null) {
            viewDesc.setDeleteRight(deleteRight);
        }
        if (importRight != null) {
            viewDesc.setImportRight(importRight);
        }
        if (exportRight != null) {
            viewDesc.setExportRight(exportRight);
        }
        if (cTableRight != null) {
            viewDesc.setCTableRight(cTableRight);
        }
        if (cMaskRight != null) {
            viewDesc.setCMaskRight(cMaskRight);
        }
        if (ignoreAcRight != null) {
            // Set like any other right; this method applies no special handling to it.
            viewDesc.setIgnoreAcRight(ignoreAcRight);
        }
        if (cFilterRight != null) {
            viewDesc.setCFilterRight(cFilterRight);
        }
        if (layoutRight != null) {
            viewDesc.setLayoutRight(layoutRight);
        }
        if (usrWhere != null) {
            // User filter text is resolved before storage, like usrOrder just after it.
            viewDesc.setUsrWhere(resolveValue(viewDesc, usrWhere));
        }
        if (usrOrder != null) {
            viewDesc.setUsrOrder(resolveValue(viewDesc, usrOrder));
        }
        if (horizontalSplit != null) {
            viewDesc.setHorizontalSplit(horizontalSplit);
        }
        if (xWidth != null) {
            // Size and position integers are copied as configured, each on its own, so a partial
            // override such as xWidth alone keeps the other coordinates.
            viewDesc.setXWidth(xWidth);
        }
        if (yTop != null) {
            viewDesc.setYTop(yTop);
        }
        if (yBottom != null) {
            viewDesc.setYBottom(yBottom);
        }
        if (xPos != null) {
            viewDesc.setXPos(xPos);
        }
        if (yPos != null) {
            viewDesc.setYPos(yPos);
        }
        if (columnLayout != null) {
            // Layout strings are resolved, so the stored layout is the resolution result, not the
            // raw configured text.
            viewDesc.setColumnLayout(resolveValue(viewDesc, columnLayout));
        }
        if (exportLayout != null) {
            viewDesc.setExportLayout(resolveValue(viewDesc, exportLayout));
        }
        if (sortLayout != null) {
            viewDesc.setSortLayout(resolveValue(viewDesc, sortLayout));
        }
        if (filterLayout != null) {
            viewDesc.setFilterLayout(resolveValue(viewDesc, filterLayout));
        }
        if (scrollable != null) {
            viewDesc.setScrollable(scrollable);
        }
        if (buttons != null) {
            // Applied without touching the individual button flags written earlier in this method.
            viewDesc.setButtons(buttons);
        }
        if (expertLevel != null) {
            // Last override written; since each setter is independent, the order of the blocks
            // only matters through what resolveValue may read from the description.
            viewDesc.setExpertLevel(expertLevel);
        }

    }

}
