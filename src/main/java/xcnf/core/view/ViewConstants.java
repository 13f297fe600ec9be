package xcnf.core.view;

/**
 * Static constants for names of XCNF Views.
 * <p>
 * XCNF database views presented by XTable.
 */
public interface ViewConstants {
  /**
   * Name of the view, through which XCnf-Constraints can be edited.
   */
  String X_CONSTRAINT_VIEW_VIEW_NAME = "XConstraintView";
  /**
   * Name of the View on XCNF_PROFILE, through which general XCNF Profiles can be edited.
   */
  String XCNF_PROFILE_VIEW_NAME = "XCNF_PROFILE";
  /**
   * Name des Views auf XCNF_VIEW_LAYOUT, ueber das die Darstellung von XCnf-XTable-Views editiert
   * werden kann.
   */
  String XCNF_VIEW_LAYOUT_VIEW_NAME = "XCNF_VIEW_LAYOUT";
  /**
   * Name of the view, through which Oracle constraint columns can be edited.
   */
  String XDBA_CONS_COLUMNS_VIEW_NAME = "XDBA_CONS_COLUMNS";
  /**
   * Name of the view, through which XCnf constraints can be edited.
   */
  String XDBA_CONSTRAINTS_VIEW_NAME = "XDBA_CONSTRAINTS";
  /**
   * Name des Views, ueber den User-Profile im XCnf zugeordnet werden.
   */
  String X_LAYOUT_PROFILE_VIEW_NAME = "XLayoutProfile";
}
