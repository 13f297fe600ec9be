/*
 * Decides, from a view description's flags and rights, whether each standard action is available
 * and whether it is also shown as a button or a menu entry. hasAction is the gate: hasButton and
 * hasMenu call it first and return false whenever it does, then check only a display flag for the
 * type. All three are static and keep no state, and the private constructor keeps the class from
 * being instantiated. Types without a case differ in outcome: hasButton returns false for them,
 * hasMenu true.
 */
package xcnf.core.view.panel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;

/**
 * Standard functions of a view and the checks whether they are available as action, button or menu.
 */
public final class StdFunc {
    /**
     * NEW_EXPORT, CLOSE and CANCEL have no case in hasAction, so they fall to its default and are
     * never available; hasButton and hasMenu then also return false for them.
     */
    public enum ActionType {
        CONFIG_TABLE,
        CONFIG_FILTER,
        CONFIG_MASK,
        CONFIG_SELECT,
        SELECT,
        EXPORT,
        SAVE_LAYOUT,
        SORT,
        EXPAND_REDUCE,
        INSERT,
        INSERT_COPY,
        DELETE,
        REFRESH,
        COPY,
        PASTE,
        SAVE,
        NEW_EXPORT,
        MULTIPLE_EDIT,
        HISTORY,
        COLUMNS_OPTIMAL,
        LOAD_LAYOUT,
        XLSX_EXPORT,
        EXPERT_DEFAULT,
        EXPERT_SIMPLE,
        EXPERT_STANDARD,
        EXPERT_EXPERT,
        CROSS_TABLE,
        IMPORT,
        UP,
        DOWN,
        OPEN,
        HELP,
        VALIDATE,
        VALIDATE_FULL,
        RENAME,
        CLOSE,
        CANCEL,
        DELETE_LAYOUT,
    }

    private StdFunc() {
        // nicht instantiierbar. no instantiating.
    }


    /**
     * Most types need both a display flag and the matching right, and every type that changes data
     * also requires isEditable, so a non-editable view offers none of INSERT, INSERT_COPY, DELETE,
     * PASTE, SAVE, UP, DOWN, MULTIPLE_EDIT or IMPORT.
     */
    public static boolean hasAction(ViewDesc viewDesc, ActionType type) {
        switch (type) {

            case CONFIG_TABLE:
                return viewDesc.isConfigTable() && viewDesc.hasCTableRight();
            case CONFIG_FILTER:
                return viewDesc.isConfigFilter() && viewDesc.hasCFilterRight();
            case CONFIG_MASK:
                return viewDesc.isConfigMask() && viewDesc.hasCMaskRight();
            case CONFIG_SELECT:
                return viewDesc.isConfigSelect();
            case SELECT:
                return viewDesc.isSelectButton() && viewDesc.hasSelectRight();
            // XLSX_EXPORT has no flag or right of its own and is available exactly when EXPORT is.
            case XLSX_EXPORT:
            case EXPORT:
                return viewDesc.isExportButton() && viewDesc.hasExportRight();
            case SAVE_LAYOUT: // no break
            case LOAD_LAYOUT: // no break
            case DELETE_LAYOUT:
                return viewDesc.isSaveLayout() && viewDesc.hasLayoutRight();
            case SORT:
                return viewDesc.isSortButton();
            case UP:  // no break
            case DOWN:
                // Moving rows up or down counts as an update, so it needs the update right as well
                // as the isUpDown flag.
                return viewDesc.isUpDown() && viewDesc.hasUpdateRight() && viewDesc.isEditable();
            case EXPAND_REDUCE:
                return viewDesc.isExpandReduce();
            case INSERT:
                return viewDesc.isInsertButton() && viewDesc.hasInsertRight() && viewDesc.isEditable();
            case INSERT_COPY:
                return viewDesc.isInsertCopy() && viewDesc.hasInsertRight() && viewDesc.isEditable();
            case DELETE:
                return viewDesc.isDeleteButton() && viewDesc.hasDeleteRight() && viewDesc.isEditable();
            case REFRESH:
                return viewDesc.isRefreshButton();
            case PASTE:
                return viewDesc.isPasteButton() && viewDesc.hasInsertRight() && viewDesc.isEditable();
            case SAVE:
                // Any one of the three data rights is enough: a view with only the insert right,
                // isSaveAction set and editable offers SAVE.
                return viewDesc.isSaveAction() && (viewDesc.hasUpdateRight() || viewDesc.hasInsertRight() || viewDesc.hasDeleteRight()) && viewDesc.isEditable();
            case MULTIPLE_EDIT:

                // MULTIPLE_EDIT has no display flag; it is on for an editable view with update
                // right unless the view property DISABLE_MULTIPLE_EDIT is present.
                return viewDesc.hasUpdateRight() && viewDesc.isEditable() && !viewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT);
            case IMPORT:
                return viewDesc.hasImportRight() && viewDesc.isEditable() && viewDesc.getImportAction() != null;
            case COLUMNS_OPTIMAL:
                return viewDesc.isOptimal();
            case EXPERT_DEFAULT:
                return hasExpertAction(viewDesc, ExpertLevel.Level.DEFAULT);
            case EXPERT_SIMPLE:
                return hasExpertAction(viewDesc, ExpertLevel.Level.SIMPLE);
            case EXPERT_STANDARD:
                return hasExpertAction(viewDesc, ExpertLevel.Level.STANDARD);
            case EXPERT_EXPERT:
                return hasExpertAction(viewDesc, ExpertLevel.Level.EXPERT);
            case CROSS_TABLE:
                // Needs isCrossTable and then either the view's PIVOT property or the global
                // cross-table setting, so one of the two alone can enable it.
                return viewDesc.isCrossTable() && (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.PIVOT) || XCNFSettings.getInstance().isCrossTable());
            case VALIDATE: // no break
            case VALIDATE_FULL: {
                return viewDesc.getValidator() != null;
            }
            case HELP:
                return viewDesc.hasProperty(ViewProperties.ViewPropertyKey.HELP);

            // OPEN, COPY, RENAME and HISTORY are always available as actions; whether COPY also
            // gets a button or menu entry still depends on isCopyButton.
            case OPEN: // no break
            case COPY: // no break
            case RENAME: // no break
            case HISTORY: // no break
                return true;

            default:
                return false;
        }
    }

    /**
     * Tests the view's expert-level bit mask against the single bit of the given level; the action
     * is available when that bit is set, whatever other bits are.
     */
    private static boolean hasExpertAction(ViewDesc viewDesc, ExpertLevel.Level level) {
        return (viewDesc.getMExpertLevel() & level.getBitMask()) != 0;
    }


    /**
     * For most types the flag checked here is already part of hasAction, so the result equals
     * hasAction; it differs for SAVE (isSaveButton instead of isSaveAction), COPY (isCopyButton),
     * and types without a case, such as LOAD_LAYOUT, XLSX_EXPORT or HISTORY, which never get a
     * button.
     */
    static boolean hasButton(ViewDesc viewDesc, ActionType type) {
        if (!hasAction(viewDesc, type)) {
            return false;
        }

        switch (type) {
            case CONFIG_TABLE:
                return viewDesc.isConfigTable();
            case CONFIG_FILTER:
                return viewDesc.isConfigFilter();
            case CONFIG_MASK:
                return viewDesc.isConfigMask();
            case CONFIG_SELECT:
                return viewDesc.isConfigSelect();
            case SELECT:
                return viewDesc.isSelectButton();
            case EXPORT:
                return viewDesc.isExportButton();
            case SAVE_LAYOUT:
                return viewDesc.isSaveLayout();
            case SORT:
                return viewDesc.isSortButton();
            case UP:
            case DOWN:
                return viewDesc.isUpDown();
            case EXPAND_REDUCE:
                return viewDesc.isExpandReduce();
            case INSERT:
                return viewDesc.isInsertButton();
            case INSERT_COPY:
                return viewDesc.isInsertCopy();
            case DELETE:
                return viewDesc.isDeleteButton();
            case REFRESH:
                return viewDesc.isRefreshButton();
            case PASTE:
                return viewDesc.isPasteButton();
            case SAVE:
                return viewDesc.isSaveButton();
            case IMPORT:
                // IMPORT has no button flag, so it gets a button whenever the action is available.
                return true;
            case COPY:
                return viewDesc.isCopyButton();
            default:
                return false;
        }
    }


    /**
     * Matches hasButton except that IMPORT has no case and the default is true, so every available
     * type without a case here, such as LOAD_LAYOUT, HISTORY or IMPORT, is shown in the menu.
     */
    public static boolean hasMenu(ViewDesc viewDesc, ActionType type) {
        if (!hasAction(viewDesc, type)) {
            return false;
        }

        switch (type) {
            case CONFIG_TABLE:
                return viewDesc.isConfigTable();
            case CONFIG_FILTER:
                return viewDesc.isConfigFilter();
            case CONFIG_MASK:
                return viewDesc.isConfigMask();
            case CONFIG_SELECT:
                return viewDesc.isConfigSelect();
            case SELECT:
                return viewDesc.isSelectButton();
            case EXPORT:
                return viewDesc.isExportButton();
            case SAVE_LAYOUT:
                return viewDesc.isSaveLayout();
            case SORT:
                return viewDesc.isSortButton();
            case UP:
            case DOWN:
                return viewDesc.isUpDown();
            case EXPAND_REDUCE:
                return viewDesc.isExpandReduce();
            case INSERT:
                return viewDesc.isInsertButton();
            case INSERT_COPY:
                return viewDesc.isInsertCopy();
            case DELETE:
                return viewDesc.isDeleteButton();
            case REFRESH:
                return viewDesc.isRefreshButton();
            case PASTE:
                return viewDesc.isPasteButton();
            case SAVE:
                return viewDesc.isSaveButton();
            case COPY:
                return viewDesc.isCopyButton();
            default:
                return true;
        }
    }


}
