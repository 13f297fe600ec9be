package xcnf.core.view.model;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.Global;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeValidator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.dip.DipException;
import xcnf.core.dip.IDipValue;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.AgentType;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.swing.JTables;
import xcnf.core.util.Iterators;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Lifecycle;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.FalseCondition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;
import xcnf.core.view.validator.Validator;

/** Subklasse mit Zugriffskontrolle
 */
public abstract class AbstractAccessControlledViewModel extends AbstractViewModel {

    /** Serial UID */
    private static final long serialVersionUID = 1L;

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAccessControlledViewModel.class);

    /** Section sign */
    private static final char SECTION_SIGN = 167;

    /** Spaltenindizes ab diesem Wert beziehen sich auf die Masterview */
    public static final int MASTER_TAG = 10000;

    /** Editiermodus ? */
    private boolean myEditing;

    /** Eigene Instanz des Validators */
    private Validator myValidator;

    /** Konstruktor
     */
    protected AbstractAccessControlledViewModel(ViewContext viewContext) {
        super(viewContext);
    }

    /* AbstractViewModel Methoden: */

    /** Editierbare Spaltenbeschreibung liefern; entspricht der Spaltenbeschreibung.
     * @param pColumnIndex Spaltenindex
     * @return Editspaltenbeschreibung
     */
    @Override
    public final AbstractColumnDesc getEditDesc(int pColumnIndex) {
        return getColumnDesc(pColumnIndex);
    }

    /**
     * Editiermodus setzen.
     * Aendert sich dadurch der Bearbeitungszustand der View, wird ein Ereignis ausgeloest.
     * @param pEditing Edit-Mode an/aus.
     * @param pFire Flag zum Ausfuehren des Ereignisses
     */
    @Override
    public final void setEditing(boolean pEditing, boolean pFire) {
        // The combined state means editing, or holding modifications, insertions or deletions. An
        // event fires only when that combined state flips, and then as a single update of cell
        // (0,0).
        boolean oldState = myMod || myIns > 0 || myDel > 0 || myEditing;
        myEditing = pEditing;
        if ((myMod || myIns > 0 || myDel > 0 || myEditing) != oldState &&
            pFire) fireTableCellUpdated(0, 0);
    }

    /**
     * Feststellen ob sortieren sinnvoll und erlaubt ist.
     * @return Sortieren moeglich ?
     */
    @Override
    public boolean canSort() {
        if (myMaster != null) {
            int[] indizes = myMaster.getBaseRowIndizes();
            // Sorting is refused while more than one master base row is selected. Otherwise it
            // depends on insert permission, including access control.
            if (indizes != null && indizes.length > 1) return false;
        }
        return canInsert(true);
    }

    /***
     * Feststellen, ob die gewaehlte Zeile geloescht werden kann.
     *
     * @param pRowIndex Zeilenindex
     * @return Loeschen moeglich ?
     */
    @Override
    public boolean canDelete(int pRowIndex) {
        if (!isEditEnabled()) return false;
        if (myViewDesc == null) return true;
        if (!myViewDesc.hasDeleteRight()) return false;
        if (myViewDesc.hasIgnoreAcRight() || ViewContexts.isSuperUser(this.getViewContext())) return true;
        Integer agent;
        // Key type 3 decides per row through expression slot 1: only a Boolean true allows
        // deletion, and an evaluation error denies it. If no expression exists, the agent checks
        // below apply.
        if (myViewDesc.getKeyType() == 3) {
            try {
                makeDipAccess(DIP_DELETE, pRowIndex, -1);
                if (myDipAccess[DIP_DELETE] != null) {
                    myDipAccess[DIP_DELETE].params.setColumn(-1);
                    myDipAccess[DIP_DELETE].params.setRow(pRowIndex);
                    IDipValue res = myDipAccess[DIP_DELETE].node.evaluate(myDipAccess[DIP_DELETE].params);
                    Object resultValue = res.getValue();
                    return resultValue instanceof Boolean && (Boolean) resultValue;
                }
            } catch (DipException exc) {
                Loggers.logHandledThrowable(LOGGER, exc);
                return false;
            }
        }
        if (myViewDesc.getAgentColumn() != null) initAccessControl();
        // Agent control denies when the agent column is missing, or when the row's (or the
        // external) agent differs from the current agent key. Unless deletion is allowed
        // generally, it also denies when the owner differs. A null agent or owner does not
        // restrict.
        if (agentControlled) {
            if (myAgentIndex == -1) return false;
            if (externalAgent) agent = getExternalAgent();
            else agent = (Integer) getValueAt(pRowIndex, myAgentIndex);
            if (agent != null && agent != AgentType.getKey(getViewContext(), myViewDesc.getKeyType())) return false;
            if (myOwnerIndex != -1 && !myViewDesc.isDeleteAllowed()) {
                Integer owner = (Integer) getValueAt(pRowIndex, myOwnerIndex);
                if (owner != null && owner != AgentType.getKey(getViewContext(), myViewDesc.getKeyType())) return false;
            }
        }
        return true;
    }

    /** Sortiere
     * @param pColumnIndex Spaltenindex
     * @param pDirection Aufsteigend ?
     * @return true wenn sortiert wurde
     */
    @Override
    public boolean sort(int pColumnIndex, boolean pDirection) {
        if (myRowCount > 0 && pColumnIndex >= 0) {
            // A column-specific list comparator replaces the model comparator only for this sort.
            // It inherits the null-first setting and has it reset afterwards, so the setting does
            // not stay on the column's comparator.
            Object comparator = getColumnDesc(pColumnIndex).listComparator;
            boolean result;
            if (comparator != null) {
                DefaultComparator saveComparator = myComparator;
                myComparator = (DefaultComparator) comparator;
                if (comparator instanceof ListComparator) ((ListComparator) myComparator).upgrade();
                myComparator.setNullFirst(saveComparator.isNullFirst());
                result = internalSort(pColumnIndex, pDirection);
                myComparator.setNullFirst(false);
                myComparator = saveComparator;
            } else {
                result = internalSort(pColumnIndex, pDirection);
            }
            return result;
        }
        return false;
    }

    /** Interne Sortierroutine, muss nach eventl. Definition per Liste oder Feld ueberall zentral verwendet werden.
     * @param pColumnIndex Spaltenindex
     * @param pDirection Sortierrichtung (true: aufwaerts)
     * @return sortiert ?
     */
    protected boolean internalSort(int pColumnIndex, boolean pDirection) {
        // Hook, sort, switch update and table event run in this order on every sort path.
        beforeSortHook(pColumnIndex);
        boolean result = sortComplex(pColumnIndex, pDirection);
        updateSwitch();
        fireTableDataChanged();
        return result;
    }

    /** Hook vor dem Sortieren.
     * @param pColumnIndex Sortierspalte
     */
    protected void beforeSortHook(int pColumnIndex) {
    }

    /** Feststellen, ob Einfuegen sinnvoll und erlaubt ist.
     * @param pAccessControl Zugriffskontrolle ?
     * @return Einfuegen moeglich ?
     */
    @Override
    public boolean canInsert(boolean pAccessControl) {
        if (!isEditEnabled()) return false;
        if (myViewDesc == null) return true;
        // With pAccessControl false, the right and access checks are skipped, but edit enabling
        // and the master's own check still apply.
        if (!myViewDesc.hasInsertRight() && pAccessControl) return false;
        if (pAccessControl && !checkInsert()) return false;
        if (myMaster != null) return satCanInsert();
        return true;
    }

    /***
     *  Einzelne zugriffskontroll-abhaengige Pruefung, ob Einfuegen erlaubt ist.
     *
     * @return Einfuegen moeglich ?
     */
    final boolean checkInsert() {
        if (myViewDesc == null || myViewDesc.hasIgnoreAcRight() ||
            ViewContexts.isSuperUser(this.getViewContext())) return true;
        if (myViewDesc.getKeyType() == 3) {
            try {
                // Key type 3 evaluates expression slot 2 against every selected row of the master
                // panel, and all must give Boolean true. No selection allows insertion; a missing
                // master panel or an evaluation error denies it; without an expression, insertion
                // is allowed.
                makeDipAccess(DIP_INSERT, -1, -1);
                if (myDipAccess[DIP_INSERT] != null) {
                    ViewModel masterModel = getMasterModel();
                    if (masterModel != null) {
                        Object masterParent = masterModel.getViewPanel();
                        if (masterParent instanceof ViewPanel) {
                            ViewPanel masterPanel = (ViewPanel) masterParent;
                            int[] sel = JTables.selectedModelRowsOf(masterPanel.getJTable());
                            for (int element : sel) {
                                myDipAccess[DIP_INSERT].params.setColumn(-1);
                                myDipAccess[DIP_INSERT].params.setRow(element);
                                IDipValue res = myDipAccess[DIP_INSERT].node.evaluate(myDipAccess[DIP_INSERT].params);
                                Object resultValue = res.getValue();
                                if (!(resultValue instanceof Boolean && (Boolean) resultValue)) return false;
                            }
                            return true;
                        }
                    }
                    return false;
                }
            } catch (DipException exc) {
                Loggers.logHandledThrowable(LOGGER, exc);
                return false;
            }
            return true;
        }
        // Otherwise only master-controlled views are restricted. A missing master access column
        // denies, and so does an external agent other than the current agent key.
        if (!accessControlInitialized) initAccessControl();
        if (!masterControlled) return true;
        if (myAccessMasterIndex == -1) return false;
        Integer agent = getExternalAgent();
        if (agent != null && agent != AgentType.getKey(getViewContext(), myViewDesc.getKeyType())) return false;
        return true;
    }

    /***
     *  Pruefung durch den Master, ob Einfuegen erlaubt ist.
     *
     * @return Einfuegen moeglich ?
     */
    private boolean satCanInsert() {
        return myMaster.canInsert();
    }

    /** Liefere Selektierdefinition einer View.
     * Wenn kein Link gesetzt ist, dann wird eine alle Datensaetze umfassende Bedingung geliefert.
     * <p>
     * Bei vordefinierten Linkbedingungen werden Platzhalter ggf. durch aktuelle Objekte gefuellt.
     * @return Bedingung
     */
    @Override
    public final Condition getLinkSql() {
        // No master or no link means no restriction.
        if (myMasterModel == null || getLinkDesc() == null) {
            return VoidCondition.get();
        }
        // The condition is built once and reused while myLastLinkSql is set.
        if (myLastLinkSql != null) {
            return myLastLinkSql;
        }
        myLastLinkSql = getLinkDesc().whereTemplate == null ? this.buildLinkWhere() : this.buildLinkWhereFromTemplate();
        return myLastLinkSql;
    }

    /***
     * Liefere Where-Klausel bestehend aus der Wertemenge fuer bereits ausgewaehlte Masterzeilen
     *
     * @return SQL-Bedingung, kann leere Selektion enthalten.
     */
    private Condition buildLinkWhere() {
        // where template nicht angegeben
        LinkColumnDesc[] lcd = getLinkDesc().linkColumn;
        if (lcd.length == 0) {
            // nicht verlinkt
            return VoidCondition.get();
        }
        int[] selected = myMaster.getBaseRowIndizes(); // ignores expanded rows
        // No selection yields a condition matching nothing, whereas a link without columns yields
        // no restriction at all.
        if (selected == null || selected.length == 0 || selected[0] == -1) {
            // nothing selected
            return FalseCondition.get();
        }
        // This pairs the set of key-link column names with one value set per distinct selected
        // master row.
        return new SimpleCondition(SqlTools.toAppendableInCondition(buildLinkWhereExpression(), linkWhereKeysOf(selected)).toString());
    }

    /***
     * Liefere SQL expression fuer Bedingungsliste aus Linkspalte(n).
     *
     * @return Expression
     */
    private String buildLinkWhereExpression() {
        LinkColumnDesc[] linkColumnDescs = getLinkDesc().linkColumn;
        AbstractColumnDesc[] columnDescs = getAllColumnDescs();

        // Names here and values in buildLinkWhereKey are both filtered by keyLink in link-column
        // order, which keeps them aligned.
        Iterator<String> keyLinkColumnNames = IntStream
            .range(0, linkColumnDescs.length)
            .filter(column -> linkColumnDescs[column].keyLink)
            .mapToObj(column -> ColumnDescs.qualifiedColumnNameOf(columnDescs[myDetailIndex[column]]))
            .iterator();
        return SqlTools.toSqlSet(keyLinkColumnNames);
    }

    /***
     * Liefere Link Where-Schluessel von bereits ausgewaehlten Masterzeilen
     *
     * @param selectedRows Array selektierter Indizes von Masterzeilen (ohne expandierte)
     * @return Liste von Wertemengen
     */
    private Iterable<String> linkWhereKeysOf(int[] selectedRows) {
        // Collecting into a set drops master rows with identical key values, and the order of the
        // value sets is not kept.
        return Iterators.toIterable(IntStream
            .range(0, selectedRows.length)
            .map(rowIndex -> selectedRows[rowIndex])
            .mapToObj(this::buildLinkWhereKey)
            .collect(Collectors.toSet())
            .iterator()
        );
    }

    /***
     * Liefere Wertemenge der definierten Link-Spalten fuer angegebene Masterzeile als SQL IN Klausel
     *
     * @param row Zeilenindex
     * @return Wertemenge
     */
    private String buildLinkWhereKey(int row) {
        LinkColumnDesc[] linkColumnDescs = getLinkDesc().linkColumn;
        // Objects.toString turns a null stored value into the text null.
        Iterator<String> keyLinkValues = IntStream
            .range(0, linkColumnDescs.length)
            .filter(column -> linkColumnDescs[column].keyLink)
            .mapToObj(column -> Objects.toString(getLinkKeyValueFromMaster(row, column)))
            .iterator();
        return SqlTools.toSqlSet(keyLinkValues);
    }

    /***
     * Liefere Linkspaltenwert von angegebener Masterzeile
     *
     * @param row Zeilenindex
     * @param column Spaltenindex
     * @return store'd Linkspaltenwert
     */
    private String getLinkKeyValueFromMaster(int row, int column) {
        int masterColumn = myMasterIndex[column];
        Object value = myMaster.getValueAt(row, masterColumn);
        AbstractColumnDesc columnDesc = myMaster.getColumnDesc(masterColumn);
        // The value is formatted by the master column's storeValue, so it enters the SQL in that
        // column's literal form.
        return columnDesc.storeValue(value);
    }

    /** Liefere Bedingung aus Template
     *
     * @return Bedingung
     */
    private Condition buildLinkWhereFromTemplate() {
        int[] selected = myMaster.getBaseRowIndizes();
        // No selected master rows gives a condition that matches nothing.
        if (selected == null || selected.length == 0) return FalseCondition.get();
        StringBuilder result = new StringBuilder(128);
        result.append('(');
        String tpl = getLinkDesc().whereTemplate;
        ViewModel mmasterBaseModel = myMaster.getMasterBaseModel();
        // § references are resolved first, against the selection of the master's own master. What
        // remains is then filled from this master's selected rows.
        if (tpl.indexOf(SECTION_SIGN) != -1) {
            tpl = makeIndirectWhere(tpl, mmasterBaseModel);
        }
        // With $ references, all selected rows are substituted at once as value lists. Otherwise
        // the @ template is expanded per row and the results are joined with or. Example: two rows
        // give ((c1) or (c2)).
        if (tpl.indexOf('$') != -1) {
            result.append(buildWhere(tpl, '$', mmasterBaseModel, selected));
        } else {
            for (int i = 0; i < selected.length; i++) {
                String condition = Utilities.buildWhere(tpl, '@', mmasterBaseModel, selected[i]);
                if (i > 0) result.append(" or ");
                result.append('(').append(condition).append(')');
            }
        }
        result.append(')');
        return new SimpleCondition(result.toString());
    }

    /** Erzeuge Bedingung. Alle Referenzen der Form &sect;SSS werden durch die Werte aus Datenspalte SSS
     * der selektierten Zeilen der uebergeordneten View ersetzt.
     * @param pTemplate Template mit &sect;-Referenzen
     * @param pMasterModel Model, dessen Masterview verwendet wird
     * @return Bedingung
     */
    public static String makeIndirectWhere(String pTemplate, ViewModel pMasterModel) {
        // The template comes back unchanged, § references included, when there is no further
        // master, no panel, no table or no selection.
        ViewModel masterModel = pMasterModel.getMasterModel();
        if (masterModel == null)
            return pTemplate;
        ViewPanel masterParent = masterModel.getViewPanel();
        if (masterParent == null)
            return pTemplate;
        JTable table = masterParent.getJTable();
        if (table == null || table.getSelectionModel().isSelectionEmpty()) return pTemplate;
        return buildWhere(pTemplate, SECTION_SIGN, masterParent.getViewModel(), JTables.selectedModelRowsOf(table));
    }

    /**
     * Liefere Query von View-Select-Methode fuer where-Klausel und Orderby
     * @param pWhereTerm zu ergaenzende where-Klausel
     * @param pOrderBy mit Sortierung ?
     * @return Query
     */
    @Override
    public final ViewQuery getSelectQuery(String pWhereTerm, boolean pOrderBy) {
        // Setting the user where clause changes myDbi's state as a side effect.
        myDbi.setWhereUsr(buildWhereUsr(pWhereTerm, false));
        return myDbi.buildQuery(this, pOrderBy, false);
    }

    /** Liefere Validator; be keiner Konfiguration null
     * @return Validator
     */
    @Override
    public final Validator getValidator() {
        // No configured validator yields null.
        if (myViewDesc.getValidator() == null) return null;
        if (myValidator == null) {
            Optional<Validator> optionalConfiguredValidator = AbstractConfigType
                    .initFrom(new ConfigTypeValidator(), this.getViewContext(), myViewDesc.getValidator());
            // A validator from the config type is returned without being stored in myValidator, so
            // it is looked up again on every call.
            if (optionalConfiguredValidator.isPresent()) {
                return optionalConfiguredValidator.get();
            }
            // Otherwise the description is a type with optional parameters. The instance is
            // created once and cached, and creation failures surface as IllegalArgumentException.
            UsrType usrType = new UsrType(myViewDesc.getValidator());
            try {
                myValidator = ViewContexts.newInstanceOf(this.getViewContext(), usrType.getType(), Validator.class);
                if (usrType.hasParams())
                    myValidator.parseParams(usrType.getParams());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
                throw new IllegalArgumentException("Can't create validator from: " + myViewDesc.getValidator(), exc);
            }
        }
        return myValidator;
    }

    /** Initialize Model
     */
    @Override
    public void init(int pSize) {
        // state is INITIALIZING only while reset runs.
        state = Lifecycle.INITIALIZING;
        reset(pSize, getAllColumnDescs().length);
        state = Lifecycle.INITIALIZED;
        LOGGER.debug("Initialized view model: {}.", this);
    }

    /*
     * XCNFModel Methoden:
     */

    /**
     * Feststellen ob gerade Editiermodus aktiv.
     * @return Edit-Mode an/aus ?
     */
    @Override
    public final boolean isEditing() {
        return myEditing;
    }

    /**
     * Ist die View expandiert ?
     *
     * @return expandierbar
     */
    @Override
    public boolean isExpanded() {
        return true;
    }

    /**
     * Feststellen, ob die Zelle geaendert wurde.
     *
     * @param pRowIndex Zeilenindex
     * @param pColumnIndex Spaltenindex
     * @return modified
     */
    @Override
    public boolean isModified(int pRowIndex, int pColumnIndex) {
        // View rows are translated to storage rows through myRowMap.
        return myModified[myRowMap[pRowIndex]][pColumnIndex];
    }

    /**
     * Feststellen, ob die Zeile als geloescht markiert ist.
     *
     * @param pRowIndex Zeilenindex
     * @return geloescht ?
     */
    @Override
    public boolean isDeleted(int pRowIndex) {
        return myDeleted[myRowMap[pRowIndex]];
    }

    /** Ist irgendeine Datenspalte oder die Selektionsspalte aktiviert ?
     * @return Selectflag einer Datenspalte ?
     */
    @Override
    public final boolean isSelectOn() {
        return Arrays.stream(getAllColumnDescs()).anyMatch((desc) -> (desc.selectEnabled))
                || Arrays.stream(getAllSelectorDescs()).anyMatch((desc) -> (desc.selectEnabled));
    }

    /**
     * Model leeren.
     *
     * @param pFire Ereignisse ausloesen ?
     */
    @Override
    public final void makeEmpty(boolean pFire) {
        init(0);
        if (pFire) fireTableDataChanged();
    }

    /**
     * Einfuegen von Zeilen in Ziel-View.
     * Bereits vorhandene Zeilen werden nicht erneut eingefuegt.
     *
     * @param pSrcModel Quelldaten
     * @param pSelected Auswahl oder null bei allen
     * @param pSrcIndex source-Indizes
     * @param pDstIndex fuer Eintrag mit dst-Index
     * @param pAccessControl Zugriffskontrolle beachten ?
     * @param pMustPaste Einfuegen ohne Pruefung erzwingen ?
     * @return Zeilenindizes bereits vorhandener Zeilen, null wenn Einfuegen nicht erlaubt ist
     */
    @Override
    public int[] paste(TableModel pSrcModel, int[] pSelected, int[] pSrcIndex, int[] pDstIndex, boolean pAccessControl, boolean pMustPaste) {
        LOGGER.debug("About to paste selected rows '{}' from source model '{}'.", pSelected, pSrcModel);
        boolean modified = isModified();
        int insertCount = 0;
        // The row initializer skips the destination columns for the whole paste so it does not
        // overwrite copied values. The finally block always lifts that exclusion, including on the
        // early denial return.
        RowInitializer init = getRowInitializer();
        if (init != null) {
            init.setExcludeColumns(pDstIndex);
        }
        try {
            int[] present = null;
            // pMustPaste skips the permission check entirely. A denial returns null, and the
            // warning dialog appears only when called on the Swing event thread.
            if (!pMustPaste && !canInsert(pAccessControl)) {
                LOGGER.debug("Paste denied on destination model '{}'!", this);
                if (SwingUtilities.isEventDispatchThread())
                    JOptionPane.showMessageDialog(Global.getMainFrame(),
                            "Einfügen nicht möglich:\n    Keine Berechtigung oder\n    übergeordnetes Objekt nicht gespeichert",
                            "Einfügen", JOptionPane.WARNING_MESSAGE);
                return present;
            }
            LOGGER.debug("About to paste rows...");
            ViewModel dstBase = getBaseModel();
            int[] srcKeys = null;
            if (getKeyIndizes().length > 0) srcKeys = getSrcKeys(pSrcIndex, pDstIndex);
            int[] brIndizes = null;
            ViewSatellite satellite = getSatellite();
            if (satellite != null) brIndizes = satellite.getBaseRowIndizes();
            // Without selected master base rows the paste runs once with base row -1. With
            // several, every source row is pasted once under each of them.
            if (brIndizes == null || brIndizes.length == 0) {
                brIndizes = new int[1];
                brIndizes[0] = -1;
            }
            List<int[]> pList = new ArrayList<>();
            int oldRows = getRowCount();
            for (int brIndex : brIndizes) {
                // One blank row is inserted before it is needed and then reused. checkRow compares
                // against it, and it is filled only when the source row is not already present;
                // otherwise it waits for the next source row.
                int newRow = -1;
                if (pSelected == null) {
                    int rows = pSrcModel.getRowCount();
                    present = new int[rows];
                    if (rows > 0) {
                        for (int i = 0; i < rows; i++) {
                            if (newRow == -1) {
                                newRow = insertRow(brIndex);
                                insertCount++;
                            }
                            LOGGER.trace("About to check row at index: {}", i);
                            present[i] = checkRow(pSrcModel, dstBase, getBaseRow(newRow), pSrcIndex, pDstIndex,
                                    srcKeys, i);
                            // An index at or above oldRows is a row added earlier in this same
                            // paste, so it is reported as -1. Only rows that existed before the
                            // paste are returned as duplicates.
                            if (present[i] == -1) {
                                LOGGER.trace("About to copy row at index: {}", i);
                                copyRow(pSrcModel, i, pSrcIndex, newRow, pDstIndex);
                                newRow = -1;
                            } else if (present[i] >= oldRows) present[i] = -1;
                        }
                    }
                } else {
                    // selected rows
                    present = new int[pSelected.length];
                    for (int i = 0; i < pSelected.length; i++) {
                        if (newRow == -1) {
                            newRow = insertRow(brIndex);
                            insertCount++;
                        }
                        LOGGER.trace("About to check row at index: {}", i);
                        present[i] = checkRow(pSrcModel, dstBase, getBaseRow(newRow), pSrcIndex, pDstIndex, srcKeys,
                                pSelected[i]);
                        if (present[i] == -1) {
                            LOGGER.trace("About to copy row at index: {}", i);
                            copyRow(pSrcModel, pSelected[i], pSrcIndex, newRow, pDstIndex);
                            newRow = -1;
                        } else if (present[i] >= oldRows)
                            present[i] = -1;
                    }
                }
                // A blank row left unfilled after the last source row is removed again and not
                // counted.
                if (newRow != -1) {
                    insertCount--;
                    deleteRow(newRow);
                }
                pList.add(present);
            }
            // assemblage return array, -1 already excluded!
            present = pList.stream().flatMapToInt(IntStream::of).filter((element) -> element != -1).toArray();
            // When nothing was inserted and the model was clean beforehand, confirm() clears the
            // state left by inserting and deleting the blank row. Example: three source rows that
            // are all present give insertCount 1, then 0 after the final delete.
            if (insertCount == 0 && !modified) this.confirm();
            return present;
        } finally {
            if (init != null) init.setExcludeColumns();
        }
    }

    /**
     * Zeile in Zieltabelle kopieren.
     *
     * @param src Quelle
     * @param srcRow Zeilenindex
     * @param srcIndex Spaltenindizes der Quelle
     * @param dstRow Zeilenindex
     * @param dstIndex Spaltenindizes des Ziels
     */
    protected void copyRow(TableModel src, int srcRow, int[] srcIndex, int dstRow, int[] dstIndex) {
        LOGGER.debug("About to copy row...");
        for (int i = 0; i < dstIndex.length; i++) {
            int index = srcIndex[i];
            TableModel model = src;
            int row = srcRow;
            // Indices from MASTER_TAG up read column index - 10000 from the source's master base
            // model, with the row translated through its satellite. Without a satellite the
            // reduced index is read from the source itself. Example: 10003 reads master column 3.
            if (srcIndex[i] >= MASTER_TAG && src instanceof ViewModel) {
                index = srcIndex[i] - MASTER_TAG;
                ViewSatellite satellite = ((ViewModel) src).getSatellite();
                if (satellite != null) {
                    model = satellite.getMasterBaseModel();
                    row = satellite.resolveBaseRowIndex(row);
                }
            }
            // A source row with no master base row leaves this destination column unset.
            if (row == -1) continue;
            Object value = model.getValueAt(row, index);
            int destinationIndex = dstIndex[i];
            AbstractColumnDesc destinationColumnDesc = getColumnDesc(destinationIndex);
            // Values are converted to the destination column's type before setValue.
            Object destinationTypeCompatibleValue = destinationColumnDesc.transform(value);
            this.setValue(destinationTypeCompatibleValue, dstRow, destinationIndex);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Copied value '{}' to column '{}'.", destinationTypeCompatibleValue, this.getColumnName(destinationIndex));
            }
        }
    }

    /**
     * Zeile checken.
     *
     * @param pSrcModel Quelltabelle
     * @param pDstBase base Destination model
     * @param pBaseRow Zeilenindex der Zieltabelle
     * @param pSrcIndex Spaltenindizes der Quelle, kann bei key eine Datenspalte sein
     * @param pDstIndex Spaltenindizes des Ziels
     * @param pSrcKeys Spaltenindizes der Quelle fuer key
     * @param pRowIndex Zeilenindex
     * @return -1: Einfuegen, sonst Zielzeilenindex
     */
    private int checkRow(TableModel pSrcModel, ViewModel pDstBase, int pBaseRow, int[] pSrcIndex, int[] pDstIndex, int[] pSrcKeys, int pRowIndex) {
        LinearSearch linearSearch = new LinearSearch(pDstBase, true);
        int[] keyIndices = getKeyIndizes();
        // Without key columns, a row counts as present when all mapped columns match. With key
        // columns, only those are compared.
        if (keyIndices.length == 0) {
            for (int i = 0; i < pDstIndex.length; i++) {
                int srcColumn = pSrcIndex[i] < MASTER_TAG ? pSrcIndex[i] : pSrcIndex[i] - MASTER_TAG;
                // A source index of -1 has no source column, so the destination row's own value is
                // compared. Indices from MASTER_TAG up are reduced but still read from the source
                // model here, unlike in copyRow.
                Object srcValue = srcColumn != -1 ? pSrcModel.getValueAt(pRowIndex, srcColumn) : pDstBase.getValueAt(pBaseRow, pDstIndex[i]);
                int destinationIndex = pDstIndex[i];
                AbstractColumnDesc destinationColumnDesc = pDstBase.getColumnDesc(destinationIndex);
                Object destinationTypeCompatibleValue = destinationColumnDesc.transform(srcValue);
                // Values are converted to the destination column type first, so the search
                // compares them in the destination's form.
                linearSearch.addValue(destinationTypeCompatibleValue, pDstIndex[i]);
            }
        } else {
            for (int i = 0; i < keyIndices.length; i++) {
                // A key column not supplied by the source (-1 from getSrcKeys) is compared with
                // the value the new destination row already holds. Values set on insert therefore
                // take part in the duplicate test.
                Object value = pSrcKeys[i] != -1 ? pSrcModel.getValueAt(pRowIndex, pSrcKeys[i]) : pDstBase.getValueAt(pBaseRow, keyIndices[i]);
                int destinationIndex = keyIndices[i];
                AbstractColumnDesc destinationColumnDesc = pDstBase.getColumnDesc(destinationIndex);
                Object destinationTypeCompatibleValue = destinationColumnDesc.transform(value);
                linearSearch.addValue(destinationTypeCompatibleValue, keyIndices[i]);
            }
        }
        // The candidate row itself is excluded; otherwise the search would always find it.
        return linearSearch.findRowExcl(pBaseRow);
    }

    /**
     * Quellindizes fuer Key erzeugen.
     * @param pSrcIndex Indizes der Quelle
     * @param pDstIndex Indizes des Ziels
     * @return Indizes fuer Key
     */
    private int[] getSrcKeys(int[] pSrcIndex, int[] pDstIndex) {
        int[] keyIndices = getKeyIndizes();
        int[] result = new int[keyIndices.length];
        for (int i = 0; i < keyIndices.length; i++) {
            // -1 marks a key column that no pasted column maps to. Example: keys [4,6],
            // destination [6,2] and source [1,3] give [-1,1].
            result[i] = -1;
            for (int k = 0; k < pDstIndex.length; k++) if (keyIndices[i] == pDstIndex[k]) {
                result[i] = pSrcIndex[k];
                break;
            }
        }
        return result;
    }

    /*
     * Interface Methoden (XCNFModel und XCNFViewModel):
     */

    /** Aktualisiere einen Wert aus der Datenbank.
     * @param rowIndex Zeilenindex
     * @param columnIndex Spaltenindex
     */
    @Override
    public final void refresh(int rowIndex, int columnIndex) throws IOException {
        if (myDbi == null || getViewContext().getDataSource() == null) return;
        if (rowIndex >= getRowCount()) throw new IllegalArgumentException("invalid row");
        if (columnIndex >= getColumnCount()) throw new IllegalArgumentException("invalid column");
        try {
            AbstractColumnDesc columnDesc = getColumnDesc(columnIndex);
            String dbColumn = columnDesc.dbColumn;
            AccessDesc[] accessDescs = getAccessDescs();
            int accessIndex = SimpleViewSatellite.getAccessIndex(accessDescs, columnDesc);
            Class<?> type = getColumnDesc(columnIndex).getColumnClass();
            Object result;
            StringBuilder query = new StringBuilder().append("select ");
            // A column with a database column and a known access table is reread directly from
            // that table by key. Otherwise the view's own select is split and narrowed to this
            // row's keys, keeping its where clause and bindings.
            if (dbColumn != null && accessIndex != -1) {
                AccessDesc accessDesc = accessDescs[accessIndex];
                String dbTable = accessDesc.getDbTable();
                query.append(dbColumn).append(" from ").append(dbTable).append(" where ");
                // Keys come from the storage row that the view row maps to.
                myDbi.getKeys(query, accessIndex, this, myRowMap[rowIndex], false);
                result = SqlExecutor.selectOptionalValue(this.getViewContext(), query.toString(), type).orElse(null);
            } else {
                ViewQuery selectQuery = getSelectQuery(null, false);
                SqlSplitter splSplitter = new SqlSplitter();
                splSplitter.parseSql(selectQuery.getSQL());
                String selectClause = splSplitter.getSelect(true);
                String fromClause = splSplitter.getFrom(false);
                String whereClause = splSplitter.getWhere(false);
                query.append(columnDesc.parseSelect(selectClause));
                query.append(" from ").append(fromClause);
                query.append(" where ");
                if (!Strings.isNullOrEmpty(whereClause)) query.append(whereClause).append(" and ");
                myDbi.getKeys(query, 0, this, myRowMap[rowIndex], true);
                result = SqlExecutor.selectOptionalValue(this.getViewContext(),
                        query.toString(), type, selectQuery.getBindings().toArray(Object[]::new)).orElse(null);
            }
            Object value = columnDesc.loadValue(result);
            silentSetValue(value, rowIndex, columnIndex);
            refreshHook(rowIndex);
        } catch (SQLException exc) {
            // Database errors reach callers as IOException.
            throw new IOException(exc);
        }
    }

    /**
     * Satellite loescht bei sich, abhaengige Zeilen.
     * @param pSatIndex Satzindex
     */
    @Override
    public final void removeDependentRows(int pSatIndex) {
        if (getLinkDesc() == null || myMaster == null) return;
        LinkColumnDesc[] lcd = getLinkDesc().linkColumn;
        if (lcd.length == 0) return; // not linked
        // Link positions with master index -1 are skipped. If all are -1, every row counts as
        // dependent.
        int[] masterLinkIndex = myMaster.getMasterLinkIndex();
        Object[] mKey = myMaster.getKeys()[pSatIndex];
        boolean modified = myMod;
        int rows = getRowCount();
        // The loop walks backwards because adjustDelDependent shifts later row map entries down.
        for (int i = rows - 1; i >= 0; i--) {
            boolean remove = true;
            for (int k = 0; k < masterLinkIndex.length; k++) {
                if (masterLinkIndex[k] != -1) {
                    Object mValue = mKey[masterLinkIndex[k]];
                    Object dValue = getValueAt(i, myDetailIndex[k]);
                    if (!Objects.equals(mValue, dValue)) {
                        remove = false;
                        break;
                    }
                }
            }
            if (remove) {
                adjustDelDependent(i);
            }
        }
        // myMod is restored so that removing dependent rows does not by itself mark the model
        // modified.
        myMod = modified;
        ViewModel parentModel = getParentModel();
        if (parentModel != null)
            parentModel.remap(true);
    }

    /**
     * Entfernt eine abhaengige Zeile aus der Anzeige und markiert ihre Daten als ungueltig.
     */
    final protected void adjustDelDependent(int row) {
        // The row leaves the view and its storage slot is flagged invalid. myDel and myDeleted are
        // left unchanged.
        int vmRow = myRowMap[row];
        for (int k = 0; k < myColumnCount; k++)
            myModified[vmRow][k] = false;
        myInvalid[vmRow] = true;
        myRowCount--;
        // This closes the gap in the row map; the storage arrays keep their size.
        for (int i = row; i < myRowCount; i++)
            myRowMap[i] = myRowMap[i + 1];
        updateSwitch();
        fireTableRowsDeleted(row, row);
    }

    /** Rollback auf der Datenquelle ausfuehren.
     */
    @Override
    public final void rollback() {
        XCNFDataSource dataSource = this.getViewContext().getDataSource();
        if (dataSource != null)
            dataSource.rollback();
    }

    /**
     * Setze Masterview fuer Satellite.
     *
     * @param pModel Masterview
     * @param pLinkDesc Linkdefinition
     */
    @Override
    public void setMasterModel(ViewModel pModel, LinkDesc pLinkDesc) {
        // The old satellite is deregistered before a new one replaces it.
        if (myMaster != null)
            myMaster.deregister();
        myMasterModel = pModel;
        if (myMasterModel == null) {
            myMaster = null;
            myMasterIndex = null;
            myDetailIndex = null;
            mySortDetailIndex = null;
            setLinkDesc(null);
            return;
        }
        myMaster = new SimpleViewSatellite(myMasterModel, -1, this);
        myMaster.register();
        // Without a link description, the satellite is registered but no link indices are
        // computed.
        if (pLinkDesc == null)
            return;
        setLinkDesc(pLinkDesc);
        LinkColumnDesc[] linkColumnDescs = getLinkDesc().linkColumn;
        if (linkColumnDescs.length > 0) {
            initializeMasterDetailIndiciesWith(linkColumnDescs);
            mySortDetailIndex = getSortDetailIndex(linkColumnDescs, myDetailIndex);
        }
    }

    /***
     * Liefere Indizes aller Spalten zur Bestimmung von Master sortieren und anhaengen.
     *
     * @param lcd Linkspaltendefinition
     * @param detailIndex Spaltenindizes
     * @return Spaltenindizes
     */
    protected int[] getSortDetailIndex(LinkColumnDesc[] lcd, int detailIndex[]) {
        // master-keys for sort-column and appending
        int keyLinkCount = (int) Stream
            .of(lcd)
            .filter(LinkColumnDesc::isKeyLink)
            .count();
        // This keeps the first N detail indices, where N is the number of key-link columns. That
        // matches the key-link columns only when they come first in lcd.
        return Arrays.copyOf(detailIndex, keyLinkCount);
    }

    /**
     * Edit-Modus ein bzw- ausschalten.
     *
     * @param pMode Edit-Modus an/aus
     */
    @Override
    public final void setMultipleEdit(boolean pMode) {
        super.setMultipleEdit(pMode);
    }

    /** Setzen der Sortierliste.
     *
     * @param columnIndex Spaltenindex
     * @param list Liste
     */
    @Override
    public final void setSortList(int columnIndex, Object[] list) {
        ListComparator comparator = new ListComparator();
        comparator.init(list);
        getColumnDesc(columnIndex).listComparator = comparator;
    }

    /** Setzen der Sortierliste.
     *
     * @param columnIndex Spaltenindex
     * @param model View-Model als Sortierliste
     * @param modelColumnIndex Spaltenindex
     */
    @Override
    public final void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
        ListComparator comparator = new ListComparator();
        comparator.init(model, modelColumnIndex);
        getColumnDesc(columnIndex).listComparator = comparator;
    }

    /** Spezielles sort Interface fuer ListView.
     * @param columnIndex Spaltenindex
     * @param pDirection Aufsteigend ?
     * @param list Array
     */
    @Override
    public final void sort(int columnIndex, boolean pDirection, Object[] list) {
        // A temporary list comparator replaces the model comparator for this sort, and the saved
        // one is restored afterwards.
        DefaultComparator saveComparator = myComparator;
        myComparator = new ListComparator();
        ((ListComparator) myComparator).init(list);
        ((ListComparator) myComparator).upgrade();
        myComparator.setNullFirst(saveComparator.isNullFirst());
        internalSort(columnIndex, pDirection);
        myComparator = saveComparator;
    }

    /** Spezielles sort Interface fuer ListView.
     * @param columnIndex Spaltenindex
     * @param pDirection Aufsteigend ?
     * @param model View-Model als Sortierliste
     * @param modelColumnIndex Spaltenindex
     */
    @Override
    public final void sort(int columnIndex, boolean pDirection, ViewModel model, int modelColumnIndex) {
        DefaultComparator saveComparator = myComparator;
        myComparator = new ListComparator();
        ((ListComparator) myComparator).init(model, modelColumnIndex);
        ((ListComparator) myComparator).upgrade();
        myComparator.setNullFirst(saveComparator.isNullFirst());
        internalSort(columnIndex, pDirection);
        myComparator = saveComparator;
    }

    /**
     * Spezielles sort Interface fuer ListView.
     * Sortiere nach mehreren Spalten.
     * @param columnIndex Spaltenindizes dieser View
     * @param pDirection aufsteigend (true) oder absteigend
     * @param model View-Model fuer Vergleich
     * @param modelColumnIndex Spaltenindizes des Vergleichsmodels
     * @param selected ausgewaehlte Zeilen des Vergleichsmodels
     */
    @Override
    public final void sort(int[] columnIndex, boolean pDirection, ViewModel model, int[] modelColumnIndex, int[] selected) {
        MultiListComparator mlc = new MultiListComparator();
        mlc.init(model, modelColumnIndex, selected);
        mlc.makeValueBuf();
        mlc.upgrade();

        // This is a merge sort over the row map. to starts as a copy of from because the recursion
        // alternates the two arrays as source and target, and the sorted order ends up in to. Only
        // the first myRowCount entries are sorted.
        int[] from = myRowMap;
        int[] to = from.clone();
        multiSort(mlc, from, to, 0, myRowCount, columnIndex, pDirection);
        myRowMap = to;

        updateSwitch();
        fireTableDataChanged();
    }

    /** Multi-Sort analog SortComplex
     *
     * @param mlc Komparator
     * @param from Quellindizes
     * @param to Zielindizes
     * @param low untere Grenze
     * @param high obere Grenze (exklusiv)
     * @param columnIndex Spaltenindizes
     * @param pDirection aufsteigend ?
     */
    private void multiSort(MultiListComparator mlc, int[] from, int[] to, int low, int high, int[] columnIndex, boolean pDirection) {
        int length = high - low;

        if (length < 2) return;
        int middle = (low + high) >>> 1;

        // The halves are sorted into from, using to as the scratch source, and then merged back
        // into to.
        multiSort(mlc, to, from, low, middle, columnIndex, pDirection);
        multiSort(mlc, to, from, middle, high, columnIndex, pDirection);

        // If the last element of the left half sorts before or equal to the first of the right
        // half, the range is already in order and is copied unchanged.
        if (length >= 4 &&
            multiCompare(mlc, from[middle - 1], from[middle], columnIndex, pDirection) <= 0) {
            System.arraycopy(from, low, to, low, length);
            return;
        }

        int p = low;
        int q = middle;
        for (int i = low; i < high; i++) {
            // Taking the left element on ties keeps the sort stable.
            if (q >= high ||
                (p < middle && multiCompare(mlc, from[p], from[q], columnIndex, pDirection) <= 0))
                to[i] = from[p++];
            else
                to[i] = from[q++];
        }
    }

    /** Mutli-Compare analog DefaultComparator *1(-1)
     *
     * @param mlc Komparator
     * @param first erster Datenindex
     * @param second zweiter Datenindex
     * @param columnIndex Spaltenindizes
     * @param pDirection aufsteigend ?
     * @return Vergleichsergebnis, bei absteigend negiert
     */
    private int multiCompare(MultiListComparator mlc, int first, int second, int[] columnIndex, boolean pDirection) {
        // The comparator's own value buffers are reused, so each comparison overwrites the values
        // of the previous one.
        Object[] value1 = mlc.getValue1();
        Object[] value2 = mlc.getValue2();
        for (int col = 0; col < columnIndex.length; col++) {
            // first and second are storage indices taken from myRowMap, so values are read from
            // myValue directly.
            value1[col] = myValue[first][columnIndex[col]];
            value2[col] = myValue[second][columnIndex[col]];
        }
        int result = mlc.compare(value1, value2);
        // Descending order negates the comparator result.
        return pDirection ? result : -result;
    }

    /**
     * Abspeichern des Models.
     */
    @Override
    public final void store() throws Exception {
        this.store(true, true, true);
    }

    /*
     * IStoreValues Methoden:
     */

    /**
     * Werte-Satz-Update; Spaltenindizes -1 werden uebersprungen.
     *
     * @param pRowIndex Zeilenindex oder -1
     * @param pKey primaere Schluesselwerte
     * @param pColumnIndex Index der zu aktualisierenden Spalte
     * @param pValue Wert(e)
     * @throws SQLException wenn die Verarbeitung fehl schlaegt.
     */
    @Override
    public final void storeSetValues(int pRowIndex, Object[] pKey, int[] pColumnIndex, Object[] pValue)
            throws SQLException {
        // Without columns or without a DB interface nothing is stored, and the in-memory values
        // are not updated either.
        if (pColumnIndex.length == 0 || myDbi == null) return;
        // accessIndex starts at the access index of the first column that is not -1. Each change
        // of access index ends a run, and each run becomes one UPDATE against its own table.
        int accessIndex = -1;
        int start = 0;
        for (int element : pColumnIndex) {
            if (element != -1) {
                AbstractColumnDesc columnDesc = getColumnDesc(element);
                accessIndex = SimpleViewSatellite.getAccessIndex(this.getAccessDescs(), columnDesc);
                break;
            }
        }
        // The loop runs one step past the end with nextIndex -1 so the last run is flushed.
        // Example: columns [2,5,-1,7] with access indices 0,0,-,1 give one update for [2,5,-1] and
        // one for [7]; the -1 inside a run is skipped later.
        for (int i = 0; i <= pColumnIndex.length; i++) {
            int nextIndex;
            if (i < pColumnIndex.length) {
                if (pColumnIndex[i] == -1) continue;
                AbstractColumnDesc columnDesc = getColumnDesc(pColumnIndex[i]);
                nextIndex = SimpleViewSatellite.getAccessIndex(this.getAccessDescs(), columnDesc);
            } else {
                nextIndex = -1;
            }
            if (nextIndex != accessIndex) {
                int length = i - start;
                int[] cIndex = new int[length];
                Object[] cValue = new Object[length];
                for (int k = 0; k < length; k++) {
                    cIndex[k] = pColumnIndex[start + k];
                    cValue[k] = pValue[start + k];
                }
                this.storeSetValues(pRowIndex, pKey, cIndex, cValue, accessIndex);
                accessIndex = nextIndex;
                start = i;
            }
        }
        // With a row index, the values are also written into the mapped storage row and one cell
        // event fires per column. With -1 only the database changes.
        if (pRowIndex != -1) {
            for (int i = 0; i < pValue.length; i++) if (pColumnIndex[i] != -1) {
                myValue[myRowMap[pRowIndex]][pColumnIndex[i]] = pValue[i];
            }
            fireUpdates(pRowIndex, pColumnIndex);
        }
    }

    /**
     * Feuern von update-Ereignissen fuer Spalten.
     *
     * @param pRowIndex Zeilenindex
     * @param pColumnIndex Index der zu aktualisierenden Spalte
     */
    protected final void fireUpdates(int pRowIndex, int[] pColumnIndex) {
        // Positions holding -1 fire nothing.
        for (int col : pColumnIndex) if (col != -1)
            fireTableCellUpdated(pRowIndex, col);
    }

    /**
     * Liefere Array der geloeschten Eintraege,
     *
     * @return geloescht?
     */
    @Override
    public final boolean[] getDeleted() {
        // This returns the internal array itself, so changes by the caller affect the model.
        return myDeleted;
    }

    /**
     * Liefere den Index an dem eingefuegt werden soll.
     *
     * @return Einfuegeindex
     */
    @Override
    public final int getInsertIndex() {
        return myInsertIndex;
    }

    /**
     * Liefere die Einfuegebasis.
     *
     * @return Einfuegebasis
     */
    @Override
    public final int getInsertBase() {
        return myInsertBase;
    }

    /** Liefere Array der ungueltigen Eintraege,
     *
     * @return ungueltig ?
     */
    @Override
    public final boolean[] getInvalid() {
        return myInvalid;
    }

    /**
     * Liefere 2D-Array der bearbeiteten Eintraege,
     *
     * @return Modifizierte Zelle
     */
    @Override
    public final boolean[][] getModified() {
        return myModified;
    }

    /**
     * Stelle den Wert in einer Zelle ohne Ereignis sicher.
     *
     * @param pData Objekt zum Laden
     * @param pRowIndex Zeile
     * @param pColumnIndex Spalte
     */
    @Override
    public final void loadValue(Object pData, int pRowIndex, int pColumnIndex) {
        // pRowIndex indexes storage directly without the row map, and no event fires.
        myValue[pRowIndex][pColumnIndex] = getColumnDesc(pColumnIndex).loadValue(pData);
    }

    /**
     * Resize Table
     *
     * @param pRows Zeilenanzahl
     */
    @Override
    public final void resize(int pRows) {
        // Only the counters change; the arrays keep their size.
        myRowCount = pRows;
        myInsertIndex = pRows;
        myInsertBase = pRows;
    }

    /**
     * Werte-Satz-Update
     *
     * @param pRowIndex Zeilenindex oder -1
     * @param pKey primaere Schluesselwerte
     * @param pColumnIndex Indizes der zu aktualisierenden Spalten
     * @param pValue Werte
     * @param pAccessIndex ViewAccessor Index
     * @throws SQLException wenn die Verarbeitung fehl schlaegt.
     */
    private void storeSetValues(int pRowIndex, Object[] pKey, int[] pColumnIndex, Object[] pValue, int pAccessIndex)
            throws SQLException {
        AccessDesc accessDesc = getAccessDescs()[pAccessIndex];
        String dbTable = accessDesc.getDbTable();
        // Values are inlined as SQL literals from storeValue. Columns without a dbColumn are left
        // out, and no statement runs when none remain.
        StringBuilder sqlUpdate = new StringBuilder("update ").append(dbTable).append(" set ");
        int count = 0;
        for (int i = 0; i < pColumnIndex.length; i++) {
            if (pColumnIndex[i] != -1) {
                AbstractColumnDesc columnDesc = getColumnDesc(pColumnIndex[i]);
                if (columnDesc.dbColumn != null) {
                    if (count > 0) sqlUpdate.append(',');
                    sqlUpdate.append(columnDesc.dbColumn).append(" = ").append(columnDesc.storeValue(pValue[i]));
                    count++;
                }
            }
        }
        if (count == 0) return;
        sqlUpdate.append(" where ");
        // A row index takes the key from the model row; -1 takes it from pKey.
        if (pRowIndex != -1) {
            myDbi.getKeys(sqlUpdate, pAccessIndex, this, getValueIndex(pRowIndex), false);
        } else {
            SimpleViewSatellite.getWhereKey(sqlUpdate, this, accessDesc, pKey);
        }
        SqlExecutor.executeCmd(this.getViewContext(), sqlUpdate.toString());
    }

    /**
     * Setzen der Daten einer View.
     *
     * @param pDataSize Anzahl Zeilen in der View
     * @param pData Datenfeld
     */
    @Override
    public final void setData(int pDataSize, Object[][] pData) {
        myRowCount = pDataSize;
        // Without data, an empty block of pDataSize rows is allocated. The row map starts as
        // identity over the loaded rows.
        myValue = pData != null ? pData : new Object[pDataSize][myColumnCount];
        myInsertIndex = pDataSize;
        myInsertBase = pDataSize;
        myDataSpace = myValue.length;
        myModified = new boolean[myDataSpace][myColumnCount];
        myDeleted = new boolean[myDataSpace];
        myInvalid = new boolean[myDataSpace];
        myIndexSpace = myValue.length;
        myRowMap = IntStream.range(0, myRowCount).toArray();
        updateSwitch();
        myColumnCount = myColumnDesc.length;
        // Loaded data counts as unmodified.
        myMod = false;
        myIns = 0;
        myDel = 0;
    }

    /**
     * Setzen der Einfuegenbasis.
     *
     * @param pInsertBase Einfuegebasis, evtl. noch leer
     */
    @Deprecated(forRemoval = true)
    @Override
    public final void setInsertBase(int pInsertBase) {
        myInsertBase = pInsertBase;
        // An insert base of 0 counts every current row as inserted.
        if (pInsertBase == 0) {
            myIns = getRowCount();
        }
    }

    /**
     * Setzen der Daten einer View aus einer Zeilenliste.
     * @param pRowList Datenliste
     */
    @Override
    public void setRowList(List<Object[]> pRowList) {
        myRowCount = pRowList.size();
        myColumnCount = getAllColumnDescs().length;
        // Ten spare rows of capacity are added. Example: 5 rows give capacity 15, with rows 5 to
        // 14 as empty arrays.
        myDataSpace = myRowCount + 10;
        myValue = new Object[myDataSpace][];
        pRowList.toArray(myValue);
        // toArray into the larger array sets the slot after the last element to null. This loop
        // overwrites it and the rest with empty rows.
        for (int i = myRowCount; i < myDataSpace; i++)
            myValue[i] = new Object[myColumnCount];
        myInsertIndex = myRowCount;
        myInsertBase = myRowCount;
        myModified = new boolean[myDataSpace][myColumnCount];
        myDeleted = new boolean[myDataSpace];
        myInvalid = new boolean[myDataSpace];
        myIndexSpace = myDataSpace;
        // Row map entries past myRowCount stay 0.
        myRowMap = new int[myIndexSpace];
        for (int i = 0; i < myRowCount; i++)
            myRowMap[i] = i;
        updateSwitch();
        myMod = false;
        myIns = 0;
        myDel = 0;
    }

    /**
     * Erzeugen des fuer die Speicherung der aktuellen Zelleninformation noetigen SQL Strings.
     * Dieser enthaelt den Wert und NICHT den Fieldnamen.
     *
     * @param pRowIndex Zeilenindex
     * @param pColumnIndex Spaltenindex
     * @return SQL Format
     */
    @Override
    public final String storeValue(int pRowIndex, int pColumnIndex) {
        // pRowIndex indexes storage directly without the row map.
        return getColumnDesc(pColumnIndex).storeValue(myValue[pRowIndex][pColumnIndex]);
    }

    /**
     * liefere Spaltenanzahl der View.
     *
     * @return Spaltenanzahl
     */
    @Override
    public final int getColumnCount() {
        return myColumnCount;
    }

    /**
     *
     * Liefere Anzahl der Zeilen der View ausgeklappt.
     *
     * @return Anzahl der Zeilen
     */
    @Override
    public int getRowCount() {
        return myRowCount;
    }

    /** Erzeuge Bedingung. Alle Referenzen der Form &lt;Escape&gt;SSS werden durch die kommagetrennten Werte
     * aus Datenspalte SSS der angegebenen Zeilen ersetzt, eine Referenz auf $ durch die Dienststelle.
     * @param pTemplate Template mit Escapesequenzen
     * @param pDollar Escapezeichen der Referenzen
     * @param pDstBase Quelle
     * @param pKeyList Zeilenindizes
     * @return Bedingung
     */
    private static String buildWhere(String pTemplate, char pDollar, ViewModel pDstBase, int[] pKeyList) {
        StringBuilder result = new StringBuilder();
        String rest = pTemplate;
        while (true) {
            // Each pass replaces the first escape reference in rest. Replaced values go to result
            // and are not scanned again.
            int index = rest.indexOf(pDollar);
            if (index == -1) break; // keine weitere Referenz
            String identifier = rest.substring(index + 1);
            int length = Utilities.getIdLength(identifier);
            identifier = rest.substring(index + 1, index + length + 1);
            String val;
            // A reference whose identifier starts with '$' (for example $$ when the escape is '$')
            // becomes the Dienststelle number of the view context.
            if (identifier.charAt(0) == '$') {
                val = ViewContexts.getDienststelleNrFor(pDstBase.getViewContext());
            } else {
                int columnIndex = ViewModels.findColumn(pDstBase, identifier);
                StringBuilder whereBuilder = new StringBuilder();
                AbstractColumnDesc columnDesc = pDstBase.getColumnDesc(columnIndex);
                // Other references become the comma-separated stored values of that column over
                // all given rows. Example: $ID with rows 2 and 5 storing 7 and 9 yields 7,9.
                for (int i = 0; i < pKeyList.length; i++) {
                    Object value = pDstBase.getValueAt(pKeyList[i], columnIndex);
                    if (i > 0) whereBuilder.append(',');
                    whereBuilder.append(columnDesc.storeValue(value));
                }
                val = whereBuilder.toString();
            }
            result.append(rest.substring(0, index)).append(val);
            rest = rest.substring(index + length + 1);
        }
        // Text after the last reference is appended unchanged.
        return result + rest;
    }
}
