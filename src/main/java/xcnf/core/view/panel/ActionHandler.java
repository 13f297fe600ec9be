package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * ActionHandler schaltet Aktionen eines Panels abhängig von dessen Zuständen aktiv oder inaktiv. Die Verknüpfung
 * der Zustände mit den Aktionen schaut so aus:
 * 
 * <pre>
 * 
 *     handler.add(myCopyAction, ActionHandler.FILLED | ActionHandler.SELECTED);
 * </pre>
 * 
 * Action myCopyAction wird nur aktiviert, wenn das Panel Daten geladen hat und ein Eintrag selektiert ist.
 */
public final class ActionHandler {
  /**
   * Data were retrieved.
   */
  public static final int FILLED = 1;
  /**
   * No data retrieved.
   */
  public static final int EMPTY = 2;
  /**
   * At the moment a selection is in place.
   */
  public static final int SELECTED = 4;
  /**
   * At the moment no selection at all is in place.
   */
  public static final int UNSELECTED = 8;
  /**
   * Modifications already have been stored into the DBMS.
   */
  public static final int SAVED = 16;
  /**
   * The modifications have not yet been written into the DBMS.
   */
  public static final int MODIFIED = 32;
  /**
   * Multi selected
   */
  public static final int MSELECTED = 64;
  /**
  * New selected nodes
  */
  public static final int NEW_SELECTED = 132;
  /**
   * Old selected nodes
   */
  public static final int OLD_SELECTED = 260;
  /**
   * Has this view panel some filled cells not viewable (perhaps on the right side)
   */
  public static final int SCROLLABLE = 512;

  /**
   * Set on every single select and deselect, and cleared on multiselection.
   */
  public static final int NOT_MSELECTED = 1024;

  /**
   * Es ist mehr als 1 selektiert.
   */
  public static final int MORE_THAN_ONE_SELECTED = 2048;

  /**
   * Vom Handler gesteuerte Aktionen.
   */
  private final List<ActionInfo> actions = new ArrayList<>();
  /**
   * ViewPanel
   */
  final ViewPanel viewPanel;

  /**
   * Bit set of the state flags above. It starts at 0, so no flag is set until a setter runs.
   */
  private int key;
  /**
   * View panel type.
   */
  private int type = - 1;
  private boolean novel;

  /**
   * Instanzieren des Handler
   * 
   * @param viewPanel
   *          zugehöriges Panel.
   */
  ActionHandler(final ViewPanel viewPanel) {
    this.viewPanel = viewPanel;
  }

  /**
   * Interner Zustand im Key.
   * 
   * @return interner Zustand.
   */
  final int getKey() {
    return key;
  }

  /**
   * Interner Typ.
   * 
   * @return Typ.
   */
  final int getType() {
    return type;
  }

  /**
   * Is it a new record
   * 
   * @return <code>true</code> if it is a new record, otherwise <code>false</code>.
   */
  final boolean isNew() {
    return novel;
  }

  /**
   * ActionInfo verwaltet die Aktion.
   */
  private final class ActionInfo {

    private final Action action;
    private final int lock;
    private final Access access;
    private final int linkType;

    /**
     * Instanzieren der ActionInfo.
     * 
     * @param action
     *          Aktion.
     * @param lock
     *          steuert Enable/Disable über den Key.
     * @param access
     *          erforderliches Zugriffsrecht.
     * @param type
     *          steuert Enable/Disable über den Typ.
     */
    ActionInfo(final Action action, final int lock, final Access access, final int type) {
      this.action = action;
      this.lock = lock;
      this.access = access;
      this.linkType = type;
    }

    /**
     * Aktivieren/Deaktivieren der Aktion.
     */
    void updateActionEnabledState() {
      // An action is enabled only if the panel state matches and the view desc grants the required
      // right.
      this.action.setEnabled(isApplicable() && isAccessGranted());
    }

    /**
     * Prüft, ob interner Zustand Key und Typ passen.
     * 
     * @return <code>true</code> für passende Zustände, andernfalls <code>false</code>.
     */
    private boolean isApplicable() {
      final boolean result;
      
      switch (this.lock){
        // NEW_SELECTED is 132 = 128 | SELECTED and OLD_SELECTED is 260 = 256 | SELECTED. No setter
        // sets 128 or 256, so these cases match whenever SELECTED is set and then depend on isNew.
        // Only an exact lock value reaches them.
        case NEW_SELECTED:
          result = ((getKey() & this.lock) != 0 && (getType() & this.linkType) != 0) ? isNew() : false;
          break;
        case OLD_SELECTED:
          result = ((getKey() & this.lock) != 0 && (getType() & this.linkType) != 0) ? !isNew() : false;
          break;
        default:
          // Every bit of lock must be set in key. For example, FILLED | SELECTED = 5 needs both
          // flags, and a lock of 0 always passes. The type check needs only one common bit.
          result = (getKey() & this.lock) != this.lock ? false : (getType() & this.linkType) != 0; 
          break;
      }
      
      return result;
    }

    private boolean isAccessGranted() {
      boolean result;

      // access must not be null, because a switch on a null enum throws NullPointerException.
      switch (this.access) {
        case UNRESTRICTED:
          result = true;
          break;
        case EDITABLE:
          result = viewPanel.getViewDesc().isEditable();
          break;
        case EXPORTABLE:
          result = viewPanel.getViewDesc().hasExportRight();
          break;
        case PRIVILEGED:
          result = viewPanel.getViewDesc().hasPrivilegedRight();
          break;
        case ADMIN:
          result = viewPanel.getViewDesc().hasAdminRight();
          break;
        default:
          result = false;
      }

      return result;
    }
  }

  /**
   * Add 1 binary action with unrestricted visibility.
   * 
   * @param action
   *          action
   * @param lock
   *          lock
   */
  public void add(final Action action, final int lock) {
    add(action, lock, Access.UNRESTRICTED);
  }

  /**
   * Add 1 binary action.
   * 
   * @param action
   *          action
   * @param lock
   *          lock
   * @param access
   *          Zugriff
   */
  public void add(final Action action, final int lock, final Access access) {
    // A type of -1 has all bits set, so it matches every nonzero panel type.
    add(action, lock, access, -1);
  }

  /**
   * Add 1 binary action.
   * 
   * @param action
   *          action
   * @param lock
   *          lock
   * @param access
   *          Zugriff
   * @param type
   *          Actions type.
   */
  void add(final Action action, final int lock, final Access access, final int type) {
    // Actions are updated in the order they were added. If the same action is added twice, both
    // entries set it and the later one wins.
    this.actions.add(new ActionInfo(action, lock, access, type));
  }

  /**
   * Setzt Flag, dass gefüllt ist.
   * 
   * @param rows
   *          Anzahl Datenzeilen; 0 => empty.
   */
  void setFilled(final int rows) {
    // Zero or negative row counts count as EMPTY. FILLED and EMPTY are kept mutually exclusive.
    if (rows > 0) {
      this.key|=FILLED;
      this.key&=~EMPTY;
    } else {
      this.key&=~FILLED;
      this.key|=EMPTY;
    }
    update();
  }

  /**
   * Selektierung gesetzt
   *
   * @param selected
   *          record selected.
   * @param type
   *          typ.
   * @param novel
   *          new record
   */
  public void setSelected(final boolean selected, final int type, final boolean novel) {
    // Replaces the initial -1, which has all bits set and so matched any nonzero linkType. It is
    // stored first, so the update made by setSelected already uses it.
    this.type = type;
    setSelected(selected, novel);
  }

  /**
   * Selektierung gesetzt
   * 
   * @param selected
   *          record selected
   * @param novel
   *          new record
   * 
   */
  void setSelected(final boolean selected, final boolean novel) {
    // MSELECTED means at least one row is selected. NOT_MSELECTED is set in both branches because
    // a single select or deselect is never a multiselection.
    if (selected) {
      this.key|=MSELECTED;
      this.key|=SELECTED;
      this.key|=NOT_MSELECTED;
      this.key&=~UNSELECTED;
    } else {
      this.key&=~MSELECTED;
      this.key&=~SELECTED;
      this.key|=UNSELECTED;
      this.key|=NOT_MSELECTED;
    }
    // A single select or deselect always ends a multiselection.
    this.key&=~MORE_THAN_ONE_SELECTED;
    this.novel = novel;
    update();
  }

  /**
   * Multiselekt gesetzt
   */
  void setMSelected() {
    this.key|=MSELECTED;
    // Clears SELECTED and UNSELECTED, so actions meant for exactly one row are disabled while
    // several rows are selected.
    this.key&=~SELECTED;
    this.key&=~UNSELECTED;
    this.key&=~NOT_MSELECTED;
    this.key|=MORE_THAN_ONE_SELECTED;
    update();
  }

  /**
   * Setzt Flag, dass gespeichert ist.
   * 
   * @param saved
   *          true => ist gespeichert.
   */
  void setSaved(final boolean saved) {
    if (saved) {
      this.key|=SAVED;
      this.key&=~MODIFIED;
    } else {
      this.key&=~SAVED;
      this.key|=MODIFIED;
    }
    update();
  }

  /**
   * Setzt den Zustand, ob sich im Anzeigefenster noch weitere (nicht angezeigte) Daten befinden.
   * 
   * @param scrollable
   *          Zustand scrollbar.
   */
  void setScrollable(final boolean scrollable) {
    if (scrollable) {
      this.key|=SCROLLABLE;
    } else {
      this.key&=~SCROLLABLE;
    }
    update();
  }

  /**
   * Aktualisiert die Aktionen.
   */
  private void update() {
    // Runs on every state change, before the panel refreshes its buttons.
    this.actions.forEach(ActionInfo::updateActionEnabledState);
    this.viewPanel.updateButtonAndActionStatus();
  }

  /**
   * Access rights
   */
  public enum Access {
    /**
     * No restrictions
     */
    UNRESTRICTED,
    /**
     * Editing is granted
     */
    EDITABLE,
    /**
     * Export is allowed
     */
    EXPORTABLE,
    /**
     * Admin right is required
     */
    ADMIN,
    /**
     * Privileged right is required
     */
    PRIVILEGED
  }
}
