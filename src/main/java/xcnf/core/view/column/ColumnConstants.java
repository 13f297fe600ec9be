package xcnf.core.view.column;

/**
 * ColumnConstants
 * <br><p>Description: Constants for columnnames used in the XCNF-application.</p>
 */
public interface ColumnConstants {

	/**
	 * String 'ADD_COLUMN_TYPE_COLUMN_NAME'
	 */
	public final static String ADD_COLUMN_TYPE_COLUMN_NAME = "ADD_COLUMN_TYPE";
	/**
	 * String 'AGG_DISPLAY_COLUMN_NAME'
	 */
	public final static String AGG_DISPLAY_COLUMN_NAME = "AGG_DISPLAY";
	/**
	 * String 'AGG_FUNC_COLUMN_NAME'
	 */
	public final static String AGG_FUNC_COLUMN_NAME = "AGG_FUNC";
	/**
	 * String 'AGG_PARAM_COLUMN_NAME'
	 */
	public final static String AGG_PARAM_COLUMN_NAME = "AGG_PARAM";
	/**
	 * String 'ALIGN_NR_COLUMN_NAME'
	 */
	public final static String ALIGN_NR_COLUMN_NAME = "ALIGN_NR";
	/**
	 * String 'ALIGNMENT_COLUMN_NAME'
	 */
	public final static String ALIGNMENT_COLUMN_NAME = "ALIGNMENT";
	/**
	 * String 'ALL_DETAILS_COLUMN_NAME'
	 */
	public final static String ALL_DETAILS_COLUMN_NAME = "ALL_DETAILS";
	/**
	 * String 'APP_ID_COLUMN_NAME'
	 */
	public final static String APP_ID_COLUMN_NAME = "APP_ID";
	/**
	 * String 'B_BIG_COLUMN_NAME'
	 */
	public final static String B_BIG_COLUMN_NAME = "B_BIG";
	/**
	 * String 'B_CL_COLUMN_NAME'
	 */
	public final static String B_CL_COLUMN_NAME = "B_CL";
	/**
	 * String 'BDO_NR_COLUMN_NAME'
	 */
	public final static String BDO_NR_COLUMN_NAME = "BDO_NR";
	/**
	 * String 'C_COLS_COLUMN_NAME'
	 */
	public final static String C_COLS_COLUMN_NAME = "C_COLS";
	/**
	 * String 'C_COLUMN_LABEL_COLUMN_NAME'
	 */
	public final static String C_COLUMN_LABEL_COLUMN_NAME = "C_COLUMN_LABEL";
	/**
	 * String 'C_FCOL_SIZE_COLUMN_NAME'
	 */
	public final static String C_FCOL_SIZE_COLUMN_NAME = "C_FCOL_SIZE";
	/**
	 * String 'C_FIELD_CSS_COLUMN_NAME'
	 */
	public final static String C_FIELD_CSS_COLUMN_NAME = "C_FIELD_CSS";
	/**
	 * String 'C_SCOL_SIZE_COLUMN_NAME'
	 */
	public final static String C_SCOL_SIZE_COLUMN_NAME = "C_SCOL_SIZE";
	/**
	 * String 'C_TYPE_COLUMN_NAME'
	 */
	public final static String C_TYPE_COLUMN_NAME = "C_TYPE";
	/**
	 * String 'C_VALUE_CSS_COLUMN_NAME'
	 */
	public final static String C_VALUE_CSS_COLUMN_NAME = "C_VALUE_CSS";
	/**
	 * String 'C_VCOL_SIZE_COLUMN_NAME'
	 */
	public final static String C_VCOL_SIZE_COLUMN_NAME = "C_VCOL_SIZE";
	/**
	 * String 'CACHED_COLUMN_NAME'
	 */
	public final static String CACHED_COLUMN_NAME = "CACHED";
	/**
	 * String 'CHARSET_COLUMN_NAME'
	 */
	public final static String CHARSET_COLUMN_NAME = "CHARSET";
	/**
	 * String 'CLS_COLUMN_NAME'
	 */
	public final static String CLS_COLUMN_NAME = "CLS";
	/**
	 * String 'CMD_PANEL_PARAMS_COLUMN_NAME'
	 */
	public final static String CMD_PANEL_PARAMS_COLUMN_NAME = "CMD_PANEL_PARAMS";
	/**
	 * String 'CMD_PANEL_TYPE_COLUMN_NAME'
	 */
	public final static String CMD_PANEL_TYPE_COLUMN_NAME = "CMD_PANEL_TYPE";
	/**
	 * String 'COLUMN_LABEL_COLUMN_NAME'
	 */
	public final static String COLUMN_LABEL_COLUMN_NAME = "COLUMN_LABEL";
	/**
	 * String 'COLUMN_LAYOUT_COLUMN_NAME'
	 */
	public final static String COLUMN_LAYOUT_COLUMN_NAME = "COLUMN_LAYOUT";
	/**
	 * String 'COLUMN_MODIFIER_COLUMN_NAME'
	 */
	public final static String COLUMN_MODIFIER_COLUMN_NAME = "COLUMN_MODIFIER";
	/**
	 * String 'COLUMN_NAME_COLUMN_NAME'
	 */
	public final static String COLUMN_NAME_COLUMN_NAME = "COLUMN_NAME";
	/**
	 * String 'COLUMN_TYPE_COLUMN_NAME'
	 */
	public final static String COLUMN_TYPE_COLUMN_NAME = "COLUMN_TYPE";
	/**
	 * String 'COLUMN_WIDTH_COLUMN_NAME'
	 */
	public final static String COLUMN_WIDTH_COLUMN_NAME = "COLUMN_WIDTH";
	/**
	 * String 'COLUMNS_COLUMN_NAME'
	 */
	public final static String COLUMNS_COLUMN_NAME = "COLUMNS";
	/**
	 * String 'CONSTRAINT_NAME_COLUMN_NAME'
	 */
	public final static String CONSTRAINT_NAME_COLUMN_NAME = "CONSTRAINT_NAME";
	/**
	 * String 'CONTEXT_COLUMN_NAME'
	 */
	public final static String CONTEXT_COLUMN_NAME = "CONTEXT";
	/**
	 * String 'CONTEXT_NR_COLUMN_NAME'
	 */
	public final static String CONTEXT_NR_COLUMN_NAME = "CONTEXT_NR";
	/**
	 * String 'CRITERIA_MODIFIER_COLUMN_NAME'
	 */
	public final static String CRITERIA_MODIFIER_COLUMN_NAME = "CRITERIA_MODIFIER";
	/**
	 * String 'CRITERIA_NAME_COLUMN_NAME'
	 */
	public final static String CRITERIA_NAME_COLUMN_NAME = "CRITERIA_NAME";
	/**
	 * String 'CRITERIA_NEGATED_COLUMN_NAME'
	 */
	public final static String CRITERIA_NEGATED_COLUMN_NAME = "CRITERIA_NEGATED";
	/**
	 * String 'CRITERIA_VALUE_COLUMN_NAME'
	 */
	public final static String CRITERIA_VALUE_COLUMN_NAME = "CRITERIA_VALUE";
	/**
	 * String 'CSV_COL_DEF_COLUMN_NAME'
	 */
	public final static String CSV_COL_DEF_COLUMN_NAME = "CSV_COL_DEF";
	/**
	 * String 'CSV_COLUMN_MAP_COLUMN_NAME'
	 */
	public final static String CSV_COLUMN_MAP_COLUMN_NAME = "CSV_COLUMN_MAP";
	/**
	 * String 'CSV_VAL_DEF_COLUMN_NAME'
	 */
	public final static String CSV_VAL_DEF_COLUMN_NAME = "CSV_VAL_DEF";
	/**
	 * String 'DATA_LENGTH_COLUMN_NAME'
	 */
	public final static String DATA_LENGTH_COLUMN_NAME = "DATA_LENGTH";
	/**
	 * String 'DATA_PRECISION_COLUMN_NAME'
	 */
	public final static String DATA_PRECISION_COLUMN_NAME = "DATA_PRECISION";
	/**
	 * String 'DATA_SCALE_COLUMN_NAME'
	 */
	public final static String DATA_SCALE_COLUMN_NAME = "DATA_SCALE";
	/**
	 * String 'DATA_SIZE_COLUMN_NAME'
	 */
	public final static String DATA_SIZE_COLUMN_NAME = "DATA_SIZE";
	/**
	 * String 'DATA_TYPE_COLUMN_NAME'
	 */
	public final static String DATA_TYPE_COLUMN_NAME = "DATA_TYPE";
	/**
	 * String 'DATUM_COLUMN_NAME'
	 */
	public final static String DATUM_COLUMN_NAME = "DATUM";
	/**
	 * String 'DETAIL_VIEW_COLUMN_NAME'
	 */
	public final static String DETAIL_VIEW_COLUMN_NAME = "DETAIL_VIEW";
	/**
	 * String 'DICT_NR_COLUMN_NAME'
	 */
	public final static String DICT_NR_COLUMN_NAME = "DICT_NR";
	/**
	 * String 'DIVIDER_LOCATION_COLUMN_NAME'
	 */
	public final static String DIVIDER_LOCATION_COLUMN_NAME = "DIVIDER_LOCATION";
	/**
	 * String 'DP_DP_PARAMS_COLUMN_NAME'
	 */
	public final static String DP_DP_PARAMS_COLUMN_NAME = "DP_DP_PARAMS";
	/**
	 * String 'DP_PANE_PARAMS_COLUMN_NAME'
	 */
	public final static String DP_PANE_PARAMS_COLUMN_NAME = "DP_PANE_PARAMS";
	/**
	 * String 'DYNAMIC_COLUMN_NAME'
	 */
	public final static String DYNAMIC_COLUMN_NAME = "DYNAMIC";
	/**
	 * String 'EDITOR_PARAMS_COLUMN_NAME'
	 */
	public final static String EDITOR_PARAMS_COLUMN_NAME = "EDITOR_PARAMS";
	/**
	 * String 'EDITOR_TYPE_COLUMN_NAME'
	 */
	public final static String EDITOR_TYPE_COLUMN_NAME = "EDITOR_TYPE";
	/**
	 * String 'ERZ_BENUTZER_NR_COLUMN_NAME'
	 */
	public final static String ERZ_BENUTZER_NR_COLUMN_NAME = "ERZ_BENUTZER_NR";
	/**
	 * String 'EXCEL_TYPE_COLUMN_NAME'
	 */
	public final static String EXCEL_TYPE_COLUMN_NAME = "EXCEL_TYPE";
	/**
	 * String 'EXPORT_NAME_COLUMN_NAME'
	 */
	public final static String EXPORT_NAME_COLUMN_NAME = "EXPORT_NAME";
	/**
	 * String 'EXTRA_COLUMNS_COLUMN_NAME'
	 */
	public final static String EXTRA_COLUMNS_COLUMN_NAME = "EXTRA_COLUMNS";
	/**
	 * String 'FILTER_VALUE_COLUMN_NAME'
	 */
	public final static String FILTER_VALUE_COLUMN_NAME = "FILTER_VALUE";
	/**
	 * String 'GRID_COLUMN_NAME'
	 */
	public final static String GRID_COLUMN_NAME = "GRID";
	/**
	 * String 'HALIGN_COLUMN_NAME'
	 */
	public final static String HALIGN_COLUMN_NAME = "HALIGN";
	/**
	 * String 'HW_COLUMN_NAME'
	 */
	public final static String HW_COLUMN_NAME = "HW";
	/**
	 * String 'I_NAME_COLUMN_NAME'
	 */
	public final static String I_NAME_COLUMN_NAME = "I_NAME";
	/**
	 * String 'I_NR_COLUMN_NAME'
	 */
	public final static String I_NR_COLUMN_NAME = "I_NR";
	/**
	 * String 'I_TYPE_NR_COLUMN_NAME'
	 */
	public final static String I_TYPE_NR_COLUMN_NAME = "I_TYPE_NR";
	/**
	 * String 'ID_COLUMN_NAME'
	 */
	public final static String ID_COLUMN_NAME = "ID";
	/**
	 * String 'INIT_TYPE_COLUMN_NAME'
	 */
	public final static String INIT_TYPE_COLUMN_NAME = "INIT_TYPE";
	/**
	 * String 'INIT_PARAMS_COLUMN_NAME'
	 */
	public final static String INIT_PARAMS_COLUMN_NAME = "INIT_PARAMS";
	/**
	 * String 'INIT_SELECT_COLUMN_NAME'
	 */
	public final static String INIT_SELECT_COLUMN_NAME = "INIT_SELECT";
	/**
	 * String 'INTERVAL_COLUMN_NAME'
	 */
	public final static String INTERVAL_COLUMN_NAME = "INTERVAL";
	/**
	 * String 'IS_ENABLED_COLUMN_NAME'
	 */
	public final static String IS_ENABLED_COLUMN_NAME = "IS_ENABLED";
	/**
	 * String 'IS_KEY_COLUMN_NAME'
	 */
	public final static String IS_KEY_COLUMN_NAME = "IS_KEY";
	/**
	 * String 'IS_MODIFIED_COLUMN_NAME'
	 */
	public final static String IS_MODIFIED_COLUMN_NAME = "IS_MODIFIED";
	/**
	 * String 'ITEM_PANEL_COLUMN_NAME'
	 */
	public final static String ITEM_PANEL_COLUMN_NAME = "ITEM_PANEL";
	/**
	 * String 'KEY_COLUMN_NAME'
	 */
	public final static String KEY_COLUMN_NAME = "KEY";
	/**
	 * String 'KEY_COLUMN_COLUMN_NAME'
	 */
	public final static String KEY_COLUMN_COLUMN_NAME = "KEY_COLUMN";
	/**
	 * String 'KI_KEY_COLUMN_NAME'
	 */
	public final static String KI_KEY_COLUMN_NAME = "KI_KEY";
	/**
	 * String 'KI_SYMBOL_COLUMN_NAME'
	 */
	public final static String KI_SYMBOL_COLUMN_NAME = "KI_SYMBOL";
	/**
	 * String 'L_FG_BLUE_COLUMN_NAME'
	 */
	public final static String L_FG_BLUE_COLUMN_NAME = "L_FG_BLUE";
	/**
	 * String 'L_FG_GREEN_COLUMN_NAME'
	 */
	public final static String L_FG_GREEN_COLUMN_NAME = "L_FG_GREEN";
	/**
	 * String 'L_FG_RED_COLUMN_NAME'
	 */
	public final static String L_FG_RED_COLUMN_NAME = "L_FG_RED";
	/**
	 * String 'L_FNAME_COLUMN_NAME'
	 */
	public final static String L_FNAME_COLUMN_NAME = "L_FNAME";
	/**
	 * String 'LI_BORDER_TYPE_COLUMN_NAME'
	 */
	public final static String LI_BORDER_TYPE_COLUMN_NAME = "LI_BORDER_TYPE";
	/**
	 * String 'LI_E_BOTTOM_COLUMN_NAME'
	 */
	public final static String LI_E_BOTTOM_COLUMN_NAME = "LI_E_BOTTOM";
	/**
	 * String 'LI_E_LEFT_COLUMN_NAME'
	 */
	public final static String LI_E_LEFT_COLUMN_NAME = "LI_E_LEFT";
	/**
	 * String 'LI_E_RIGHT_COLUMN_NAME'
	 */
	public final static String LI_E_RIGHT_COLUMN_NAME = "LI_E_RIGHT";
	/**
	 * String 'LI_E_TOP_COLUMN_NAME'
	 */
	public final static String LI_E_TOP_COLUMN_NAME = "LI_E_TOP";
	/**
	 * String 'LI_ET_BLUE_COLUMN_NAME'
	 */
	public final static String LI_ET_BLUE_COLUMN_NAME = "LI_ET_BLUE";
	/**
	 * String 'LI_ET_ETCH_COLUMN_NAME'
	 */
	public final static String LI_ET_ETCH_COLUMN_NAME = "LI_ET_ETCH";
	/**
	 * String 'LI_ET_GREEN_COLUMN_NAME'
	 */
	public final static String LI_ET_GREEN_COLUMN_NAME = "LI_ET_GREEN";
	/**
	 * String 'LI_ET_RED_COLUMN_NAME'
	 */
	public final static String LI_ET_RED_COLUMN_NAME = "LI_ET_RED";
	/**
	 * String 'LI_L_BLUE_COLUMN_NAME'
	 */
	public final static String LI_L_BLUE_COLUMN_NAME = "LI_L_BLUE";
	/**
	 * String 'LI_L_GREEN_COLUMN_NAME'
	 */
	public final static String LI_L_GREEN_COLUMN_NAME = "LI_L_GREEN";
	/**
	 * String 'LI_L_RED_COLUMN_NAME'
	 */
	public final static String LI_L_RED_COLUMN_NAME = "LI_L_RED";
	/**
	 * String 'LI_L_ROUNDED_COLUMN_NAME'
	 */
	public final static String LI_L_ROUNDED_COLUMN_NAME = "LI_L_ROUNDED";
	/**
	 * String 'LI_L_THICKNESS_COLUMN_NAME'
	 */
	public final static String LI_L_THICKNESS_COLUMN_NAME = "LI_L_THICKNESS";
	/**
	 * String 'L_TEXT_COLUMN_NAME'
	 */
	public final static String L_TEXT_COLUMN_NAME = "L_TEXT";
	/**
	 * String 'LABEL_COLUMN_NAME'
	 */
	public final static String LABEL_COLUMN_NAME = "LABEL";
	/**
	 * String 'LABEL_ALIGNMENT_COLUMN_NAME'
	 */
	public final static String LABEL_ALIGNMENT_COLUMN_NAME = "LABEL_ALIGNMENT";
	/**
	 * String 'LAZY_COLUMN_NAME'
	 */
	public final static String LAZY_COLUMN_NAME = "LAZY";
	/**
	 * String 'LI_NAME_COLUMN_NAME'
	 */
	public final static String LI_NAME_COLUMN_NAME = "LI_NAME";
	/**
	 * String 'LOCKED_COLUMN_NAME'
	 */
	public final static String LOCKED_COLUMN_NAME = "LOCKED";
	/**
	 * String 'LOCKER_COLUMN_NAME'
	 */
	public final static String LOCKER_COLUMN_NAME = "LOCKER";
	/**
	 * String 'MASK_COLOUR_NR_COLUMN_NAME'
	 */
	public final static String MASK_COLOUR_NR_COLUMN_NAME = "MASK_COLOUR_NR";
	/**
	 * String 'MASK_KEY_COLUMN_NAME'
	 */
	public final static String MASK_KEY_COLUMN_NAME = "MASK_KEY";
	/**
	 * String 'MASK_LABEL_COLUMN_NAME'
	 */
	public final static String MASK_LABEL_COLUMN_NAME = "MASK_LABEL";
	/**
	 * String 'MASK_MODEL_COLUMN_NAME'
	 */
	public final static String MASK_MODEL_COLUMN_NAME = "MASK_MODEL";
	/**
	 * String 'MASK_PANE_COLUMN_NAME'
	 */
	public final static String MASK_PANE_COLUMN_NAME = "MASK_PANE";
	/**
	 * String 'MASK_POSITION_COLUMN_NAME'
	 */
	public final static String MASK_POSITION_COLUMN_NAME = "MASK_POSITION";
	/**
	 * String 'MASK_VIEWPANEL_COLUMN_NAME'
	 */
	public final static String MASK_VIEWPANEL_COLUMN_NAME = "MASK_VIEWPANEL";
	/**
	 * String 'MI_COLUMN_NAME_COLUMN_NAME'
	 */
	public final static String MI_COLUMN_NAME_COLUMN_NAME = "MI_COLUMN_NAME";
	/**
	 * String 'MI_MASK_LABEL_COLUMN_NAME'
	 */
	public final static String MI_MASK_LABEL_COLUMN_NAME = "MI_MASK_LABEL";
	/**
	 * String 'MI_STD_LABEL_COLUMN_NAME'
	 */
	public final static String MI_STD_LABEL_COLUMN_NAME = "MI_STD_LABEL";
	/**
	 * String 'NAME_COLUMN_NAME'
	 */
	public final static String NAME_COLUMN_NAME = "NAME";
	/**
	 * String 'NR_COLUMN_NAME'
	 */
	public final static String NR_COLUMN_NAME = "NR";
	/**
	 * String 'NULL_FIRST_COLUMN_NAME'
	 */
	public final static String NULL_FIRST_COLUMN_NAME = "NULL_FIRST";
	/**
	 * String 'ON_TOP_COLUMN_NAME'
	 */
	public final static String ON_TOP_COLUMN_NAME = "ON_TOP";
	/**
	 * String 'OWNER_COLUMN_NAME'
	 */
	public final static String OWNER_COLUMN_NAME = "OWNER";
	/**
	 * String 'PANE_COLUMNS_COLUMN_NAME'
	 */
	public final static String PANE_COLUMNS_COLUMN_NAME = "PANE_COLUMNS";
	/**
	 * String 'PANE_PARAMS_COLUMN_NAME'
	 */
	public final static String PANE_PARAMS_COLUMN_NAME = "PANE_PARAMS";
	/**
	 * String 'PANE_POSITION_COLUMN_NAME'
	 */
	public final static String PANE_POSITION_COLUMN_NAME = "PANE_POSITION";
	/**
	 * String 'PANE_TYPE_COLUMN_NAME'
	 */
	public final static String PANE_TYPE_COLUMN_NAME = "PANE_TYPE";
	/**
	 * String 'PARAMS_COLUMN_NAME'
	 */
	public final static String PARAMS_COLUMN_NAME = "PARAMS";
	/**
	 * String 'POS_COLUMN_NAME'
	 */
	public final static String POS_COLUMN_NAME = "POS";
	/**
	 * String 'PROFILE_KEY_COLUMN_NAME'
	 */
	public final static String PROFILE_KEY_COLUMN_NAME = "PROFILE_KEY";
	/**
	 * String 'PROFILE_NAME_COLUMN_NAME'
	 */
	public final static String PROFILE_NAME_COLUMN_NAME = "PROFILE_NAME";
	/**
	 * String 'PROFILE_NR_COLUMN_NAME'
	 */
	public final static String PROFILE_NR_COLUMN_NAME = "PROFILE_NR";
	/**
	 * String 'PROPERTIES_COLUMN_NAME'
	 */
	public final static String PROPERTIES_COLUMN_NAME = "PROPERTIES";
	/**
	 * String 'QUERY_COLUMN_NAME'
	 */
	public final static String QUERY_COLUMN_NAME = "QUERY";
	/**
	 * String 'R_OWNER_COLUMN_NAME'
	 */
	public final static String R_OWNER_COLUMN_NAME = "R_OWNER";
	/**
	 * String 'R_CONSTRAINT_NAME_COLUMN_NAME'
	 */
	public final static String R_CONSTRAINT_NAME_COLUMN_NAME = "R_CONSTRAINT_NAME";
	/**
	 * String 'REGEX_COLUMN_NAME'
	 */
	public final static String REGEX_COLUMN_NAME = "REGEX";
	/**
	 * String 'RENDERER_COLUMN_NAME'
	 */
	public final static String RENDERER_COLUMN_NAME = "RENDERER";
	/**
	 * String 'ROW_COLUMN_COLUMN_NAME'
	 */
	public final static String ROW_COLUMN_COLUMN_NAME = "ROW_COLUMN";
	/**
	 * String 'RW_COLUMN_NAME'
	 */
	public final static String RW_COLUMN_NAME = "RW";
	/**
	 * String 'RWS_COLUMN_NAME'
	 */
	public final static String RWS_COLUMN_NAME = "RWS";
	/**
	 * String 'SELECT_ENABLED_COLUMN_NAME'
	 */
	public final static String SELECT_ENABLED_COLUMN_NAME = "SELECT_ENABLED";
	/**
	 * String 'SL_NAME_COLUMN_NAME'
	 */
	public final static String SL_NAME_COLUMN_NAME = "SL_NAME";
	/**
	 * String 'SORT_COLUMN_NAME'
	 */
	public final static String SORT_COLUMN_NAME = "SORT";
	/**
	 * String 'SORTIERUNG_COLUMN_NAME'
	 */
	public final static String SORTIERUNG_COLUMN_NAME = "SORTIERUNG";
	/**
	 * String 'SWITCH_REND_COLUMN_NAME'
	 */
	public final static String SWITCH_REND_COLUMN_NAME = "SWITCH_REND";
	/**
	 * String 'T_BG_BLUE_COLUMN_NAME'
	 */
	public final static String T_BG_BLUE_COLUMN_NAME = "T_BG_BLUE";
	/**
	 * String 'T_BG_GREEN_COLUMN_NAME'
	 */
	public final static String T_BG_GREEN_COLUMN_NAME = "T_BG_GREEN";
	/**
	 * String 'T_BG_RED_COLUMN_NAME'
	 */
	public final static String T_BG_RED_COLUMN_NAME = "T_BG_RED";
	/**
	 * String 'T_BORDER_TYPE_COLUMN_NAME'
	 */
	public final static String T_BORDER_TYPE_COLUMN_NAME = "T_BORDER_TYPE";
	/**
	 * String 'T_E_BOTTOM_COLUMN_NAME'
	 */
	public final static String T_E_BOTTOM_COLUMN_NAME = "T_E_BOTTOM";
	/**
	 * String 'T_E_LEFT_COLUMN_NAME'
	 */
	public final static String T_E_LEFT_COLUMN_NAME = "T_E_LEFT";
	/**
	 * String 'T_E_RIGHT_COLUMN_NAME'
	 */
	public final static String T_E_RIGHT_COLUMN_NAME = "T_E_RIGHT";
	/**
	 * String 'T_E_TOP_COLUMN_NAME'
	 */
	public final static String T_E_TOP_COLUMN_NAME = "T_E_TOP";
	/**
	 * String 'T_ET_BLUE_COLUMN_NAME'
	 */
	public final static String T_ET_BLUE_COLUMN_NAME = "T_ET_BLUE";
	/**
	 * String 'T_ET_ETCH_COLUMN_NAME'
	 */
	public final static String T_ET_ETCH_COLUMN_NAME = "T_ET_ETCH";
	/**
	 * String 'T_ET_GREEN_COLUMN_NAME'
	 */
	public final static String T_ET_GREEN_COLUMN_NAME = "T_ET_GREEN";
	/**
	 * String 'T_ET_RED_COLUMN_NAME'
	 */
	public final static String T_ET_RED_COLUMN_NAME = "T_ET_RED";
	/**
	 * String 'T_HGAP_COLUMN_NAME'
	 */
	public final static String T_HGAP_COLUMN_NAME = "T_HGAP";
	/**
	 * String 'T_I_BORDER_TYPE_COLUMN_NAME'
	 */
	public final static String T_I_BORDER_TYPE_COLUMN_NAME = "T_I_BORDER_TYPE";
	/**
	 * String 'T_I_E_BOTTOM_COLUMN_NAME'
	 */
	public final static String T_I_E_BOTTOM_COLUMN_NAME = "T_I_E_BOTTOM";
	/**
	 * String 'T_I_E_LEFT_COLUMN_NAME'
	 */
	public final static String T_I_E_LEFT_COLUMN_NAME = "T_I_E_LEFT";
	/**
	 * String 'T_I_E_RIGHT_COLUMN_NAME'
	 */
	public final static String T_I_E_RIGHT_COLUMN_NAME = "T_I_E_RIGHT";
	/**
	 * String 'T_I_E_TOP_COLUMN_NAME'
	 */
	public final static String T_I_E_TOP_COLUMN_NAME = "T_I_E_TOP";
	/**
	 * String 'T_I_ET_BLUE_COLUMN_NAME'
	 */
	public final static String T_I_ET_BLUE_COLUMN_NAME = "T_I_ET_BLUE";
	/**
	 * String 'T_I_ET_ETCH_COLUMN_NAME'
	 */
	public final static String T_I_ET_ETCH_COLUMN_NAME = "T_I_ET_ETCH";
	/**
	 * String 'T_I_ET_GREEN_COLUMN_NAME'
	 */
	public final static String T_I_ET_GREEN_COLUMN_NAME = "T_I_ET_GREEN";
	/**
	 * String 'T_I_ET_RED_COLUMN_NAME'
	 */
	public final static String T_I_ET_RED_COLUMN_NAME = "T_I_ET_RED";
	/**
	 * String 'T_I_L_BLUE_COLUMN_NAME'
	 */
	public final static String T_I_L_BLUE_COLUMN_NAME = "T_I_L_BLUE";
	/**
	 * String 'T_I_L_GREEN_COLUMN_NAME'
	 */
	public final static String T_I_L_GREEN_COLUMN_NAME = "T_I_L_GREEN";
	/**
	 * String 'T_I_L_RED_COLUMN_NAME'
	 */
	public final static String T_I_L_RED_COLUMN_NAME = "T_I_L_RED";
	/**
	 * String 'T_I_L_ROUNDED_COLUMN_NAME'
	 */
	public final static String T_I_L_ROUNDED_COLUMN_NAME = "T_I_L_ROUNDED";
	/**
	 * String 'T_I_L_THICKNESS_COLUMN_NAME'
	 */
	public final static String T_I_L_THICKNESS_COLUMN_NAME = "T_I_L_THICKNESS";
	/**
	 * String 'T_I_T_FNAME_COLUMN_NAME'
	 */
	public final static String T_I_T_FNAME_COLUMN_NAME = "T_I_T_FNAME";
	/**
	 * String 'T_I_T_FSIZE_COLUMN_NAME'
	 */
	public final static String T_I_T_FSIZE_COLUMN_NAME = "T_I_T_FSIZE";
	/**
	 * String 'T_I_T_FSTYLE_COLUMN_NAME'
	 */
	public final static String T_I_T_FSTYLE_COLUMN_NAME = "T_I_T_FSTYLE";
	/**
	 * String 'T_I_T_JUST_COLUMN_NAME'
	 */
	public final static String T_I_T_JUST_COLUMN_NAME = "T_I_T_JUST";
	/**
	 * String 'T_I_T_POS_COLUMN_NAME'
	 */
	public final static String T_I_T_POS_COLUMN_NAME = "T_I_T_POS";
	/**
	 * String 'T_I_T_TEXT_COLUMN_NAME'
	 */
	public final static String T_I_T_TEXT_COLUMN_NAME = "T_I_T_TEXT";
	/**
	 * String 'T_L_BLUE_COLUMN_NAME'
	 */
	public final static String T_L_BLUE_COLUMN_NAME = "T_L_BLUE";
	/**
	 * String 'T_L_GREEN_COLUMN_NAME'
	 */
	public final static String T_L_GREEN_COLUMN_NAME = "T_L_GREEN";
	/**
	 * String 'T_L_RED_COLUMN_NAME'
	 */
	public final static String T_L_RED_COLUMN_NAME = "T_L_RED";
	/**
	 * String 'T_L_THICKNESS_COLUMN_NAME'
	 */
	public final static String T_L_THICKNESS_COLUMN_NAME = "T_L_THICKNESS";
	/**
	 * String 'T_L_ROUNDED_COLUMN_NAME'
	 */
	public final static String T_L_ROUNDED_COLUMN_NAME = "T_L_ROUNDED";
	/**
	 * String 'T_T_FNAME_COLUMN_NAME'
	 */
	public final static String T_T_FNAME_COLUMN_NAME = "T_T_FNAME";
	/**
	 * String 'T_T_FSIZE_COLUMN_NAME'
	 */
	public final static String T_T_FSIZE_COLUMN_NAME = "T_T_FSIZE";
	/**
	 * String 'T_T_FSTYLE_COLUMN_NAME'
	 */
	public final static String T_T_FSTYLE_COLUMN_NAME = "T_T_FSTYLE";
	/**
	 * String 'T_T_JUST_COLUMN_NAME'
	 */
	public final static String T_T_JUST_COLUMN_NAME = "T_T_JUST";
	/**
	 * String 'T_T_POS_COLUMN_NAME'
	 */
	public final static String T_T_POS_COLUMN_NAME = "T_T_POS";
	/**
	 * String 'T_T_TEXT_COLUMN_NAME'
	 */
	public final static String T_T_TEXT_COLUMN_NAME = "T_T_TEXT";
	/**
	 *	String 'T_TEXT_COLUMN_NAME'
	 */
	public final static String T_TEXT_COLUMN_NAME = "T_TEXT";
	/**
	 * String 'T_VGAP_COLUMN_NAME'
	 */
	public final static String T_VGAP_COLUMN_NAME = "T_VGAP";
	/**
	 * String 'TABLE_COLOUR_NR_COLUMN_NAME'
	 */
	public final static String TABLE_COLOUR_NR_COLUMN_NAME = "TABLE_COLOUR_NR";
	/**
	 * String 'TABLE_HEIGHT_COLUMN_NAME'
	 */
	public final static String TABLE_HEIGHT_COLUMN_NAME = "TABLE_HEIGHT";
	/**
	 * String 'TABLE_NAME_COLUMN_NAME'
	 */
	public final static String TABLE_NAME_COLUMN_NAME = "TABLE_NAME";
	/**
	 * String 'TABLE_WIDTH_COLUMN_NAME'
	 */
	public final static String TABLE_WIDTH_COLUMN_NAME = "TABLE_WIDTH";
	/**
	 * String 'TABLE_NODE_COLUMN_NAME'
	 */
	public final static String TABLE_NODE_COLUMN_NAME = "TABLE_NODE";
	/**
	 * String 'TITLE_COLUMN_COLUMN_NAME'
	 */
	public final static String TITLE_COLUMN_COLUMN_NAME = "TITLE_COLUMN";
	/**
	 * String 'TITLE_SORT_COLUMN_NAME'
	 */
	public final static String TITLE_SORT_COLUMN_NAME = "TITLE_SORT";
	/**
	 * String 'TYPE_COLUMN_NAME'
	 */
	public final static String TYPE_COLUMN_NAME = "TYPE";
	/**
	 * String 'TYPE_NR_COLUMN_NAME'
	 */
	public final static String TYPE_NR_COLUMN_NAME = "TYPE_NR";
	/**
	 * String 'TYPE_PARAMS_COLUMN_NAME'
	 */
	public final static String TYPE_PARAMS_COLUMN_NAME = "TYPE_PARAMS";
	/**
	 * String 'THEMA_COLUMN_NAME'
	 */
	public final static String THEMA_COLUMN_NAME = "THEMA";
	/**
	 * String 'TOOL_TIP_COLUMN_NAME'
	 */
	public final static String TOOL_TIP_COLUMN_NAME = "TOOL_TIP";
	/**
	 * String 'TREE_SPEC_COLUMN_NAME'
	 */
	public final static String TREE_SPEC_COLUMN_NAME = "TREE_SPEC";
	/**
	 * String 'TXT_COL_DEF_COLUMN_NAME'
	 */
	public final static String TXT_COL_DEF_COLUMN_NAME = "TXT_COL_DEF";
	/**
	 * String 'TXT_COLUMN_MAP_COLUMN_NAME'
	 */
	public final static String TXT_COLUMN_MAP_COLUMN_NAME = "TXT_COLUMN_MAP";
	/**
	 * String 'TXT_VAL_DEF_COLUMN_NAME'
	 */
	public final static String TXT_VAL_DEF_COLUMN_NAME = "TXT_VAL_DEF";
	/**
	 * String 'TXT_XCNF_COLUMN_NAME'
	 */
	public final static String TXT_XCNF_COLUMN_NAME = "TXT_XCNF";
	/**
	 * String 'UPDATE_PARAMS_COLUMN_NAME'
	 */
	public final static String UPDATE_PARAMS_COLUMN_NAME = "UPDATE_PARAMS";
	/**
	 * String 'UPDATE_TYPE_COLUMN_NAME'
	 */
	public final static String UPDATE_TYPE_COLUMN_NAME = "UPDATE_TYPE";
	/**
	 * String 'USR_NAME_COLUMN_NAME'
	 */
	public final static String USR_NAME_COLUMN_NAME = "USR_NAME";
	/**
	 * String 'V1_COLUMN_NAME'
	 */
	public final static String V1_COLUMN_NAME = "V1";
	/**
	 * String 'V5_COLUMN_NAME'
	 */
	public final static String V5_COLUMN_NAME = "V5";
	/**
	 * String 'VAL_DEF_COLUMN_NAME'
	 */
	public final static String VAL_DEF_COLUMN_NAME = "VAL_DEF";
	/**
	 * String 'VALID_COLUMN_NAME'
	 */
	public final static String VALID_COLUMN_NAME = "VALID";
	/**
	 * String 'VALIGN_COLUMN_NAME'
	 */
	public final static String VALIGN_COLUMN_NAME = "VALIGN";
	/**
	 * String 'VALUE_COLUMN_NAME'
	 */
	public final static String VALUE_COLUMN_NAME = "VALUE";
	/**
	 * String 'VALUE2_COLUMN_NAME'
	 */
	public final static String VALUE2_COLUMN_NAME = "VALUE2";
	/**
	 * String 'VALUE3_COLUMN_NAME'
	 */
	public final static String VALUE3_COLUMN_NAME = "VALUE3";
	/**
	 * String 'VALUE4_COLUMN_NAME'
	 */
	public final static String VALUE4_COLUMN_NAME = "VALUE4";
	/**
	 * String 'VALUE_COLUMN_COLUMN_NAME'
	 */
	public final static String VALUE_COLUMN_COLUMN_NAME = "VALUE_COLUMN";
	/**
	 * String 'VALUE_TYPE_COLUMN_NAME'
	 */
	public final static String VALUE_TYPE_COLUMN_NAME = "VALUE_TYPE";
	/**
	 * String 'VIEW_EXIST_COLUMN_NAME'
	 */
	public final static String VIEW_EXIST_COLUMN_NAME = "VIEW_EXIST";
	/**
	 * String 'VIEW_MODIFIER_COLUMN_NAME'
	 */
	public final static String VIEW_MODIFIER_COLUMN_NAME = "VIEW_MODIFIER";
	/**
	 * String 'VIEW_NAME_COLUMN_NAME'
	 */
	public final static String VIEW_NAME_COLUMN_NAME = "VIEW_NAME";
	/**
	 * String 'WHERE_TERM_COLUMN_NAME'
	 */
	public final static String WHERE_TERM_COLUMN_NAME = "WHERE_TERM";
	/**
	 * String 'XML_COLUMN_NAME'
	 */
	public final static String XML_COLUMN_NAME = "XML";
	/**
	 * String 'XML_COL_DEF_COLUMN_NAME'
	 */
	public final static String XML_COL_DEF_COLUMN_NAME = "XML_COL_DEF";
	/**
	 * String 'XML_COLUMN_LABEL_COLUMN_NAME'
	 */
	public final static String XML_COLUMN_LABEL_COLUMN_NAME = "XML_COLUMN_LABEL";
	/**
	 * String 'XML_COLUMN_MAP_COLUMN_NAME'
	 */
	public final static String XML_COLUMN_MAP_COLUMN_NAME = "XML_COLUMN_MAP";
	/**
	 * String 'XML_COLUMN_NAME_COLUMN_NAME'
	 */
	public final static String XML_COLUMN_NAME_COLUMN_NAME = "XML_COLUMN_NAME";
	/**
	 * String 'XML_COLUMN_WIDTH_COLUMN_NAME'
	 */
	public final static String XML_COLUMN_WIDTH_COLUMN_NAME = "XML_COLUMN_WIDTH";
	/**
	 * String 'XML_REPEAT_LABEL_COLUMN_NAME'
	 */
	public final static String XML_REPEAT_LABEL_COLUMN_NAME = "XML_REPEAT_LABEL";
	/**
	 * String 'XML_REPEAT_NAME_COLUMN_NAME'
	 */
	public final static String XML_REPEAT_NAME_COLUMN_NAME = "XML_REPEAT_NAME";
	/**
	 * String 'XML_VAL_DEF_COLUMN_NAME'
	 */
	public final static String XML_VAL_DEF_COLUMN_NAME = "XML_VAL_DEF";
	/**
	 * String 'X_POS_COLUMN_NAME'
	 */
	public final static String X_POS_COLUMN_NAME = "X_POS";
	/**
	 * String 'XPOS_COLUMN_NAME'
	 */
	public final static String XPOS_COLUMN_NAME = "XPOS";
	/**
	 * String 'XSIZE_COLUMN_NAME'
	 */
	public final static String XSIZE_COLUMN_NAME = "XSIZE";
	/**
	 * String 'XTYPE_COLUMN_NAME'
	 */
	public final static String XTYPE_COLUMN_NAME = "XTYPE";
	/**
	 * String 'Y_POS_COLUMN_NAME'
	 */
	public final static String Y_POS_COLUMN_NAME = "Y_POS";
	/**
	 * String 'YPOS_COLUMN_NAME'
	 */
	public final static String YPOS_COLUMN_NAME = "YPOS";
	
	/**
	 * String 'PDF_COLUMNS'
	 */
	public final static String PDF_COLUMNS_COLUMN_NAME = "PDF_COLUMNS";
	
	/**
	 * String 'PDF_DOC_FORMAT'
	 */
	public final static String PDF_DOC_FORMAT_COLUMN_NAME = "PDF_DOC_FORMAT";
	
	/**
	 * String 'PDF_FIXED_COLUMNS'
	 */
	public final static String PDF_FIXED_COLUMNS_COLUMN_NAME = "PDF_FIXED_COLUMNS";

	/**
	 * String 'PDF_LANDSCAPE'
	 */
	public final static String PDF_LANDSCAPE_COLUMN_NAME = "PDF_LANDSCAPE";
	
	/**
	 * Columnname $XDEL in MDR
	 */
	public static final String XDEL_COLUMN_NAME = "$XDEL";
	/**
	 * Columnname $XINS in MDR
	 */
	public static final String XINS_COLUMN_NAME = "$XINS";
	/**
	 * Columnname $XMOD in MDR
	 */
	public static final String XMOD_COLUMN_NAME = "$XMOD";
	/**
	 * Columnname $XSORT in MDR
	 */
	public static final String XSORT_COLUMN_NAME = "$XSORT";
	/**
	 * Columnname $XTYP in MDR
	 */
	public static final String XTYP_COLUMN_NAME = "$XTYP";

	// ////////////////////////////////////////////////////////////////////////
	// Spaltennamen für Diagrammentwicklung //
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Spaltenname ACHSE_DESCRIPTION in MDR
	 */
	public final static String ACHSE_DESCRIPTION_COLUMN_NAME = "ACHSE_DESCRIPTION";
	/**
	 * Spaltenname ACHSE_POSITION in MDR
	 */
	public final static String ACHSE_POSITION_COLUMN_NAME = "ACHSE_POSITION";
	/**
	 * Spaltename ACHSE_RGB_COLOR in MDRC
	 */
	public final static String ACHSE_RGB_COLOR_COLUMN_NAME = "ACHSE_RGB_COLOR";
	/**
	 * Spaltenname ACHSE_ZEITFORMAT in MDR
	 */
	public final static String ACHSE_ZEITFORMAT_COLUMN_NAME = "ACHSE_ZEITFORMAT";
	/**
	 * Spaltenname ANZ_GITTERLINIEN in MDR
	 */
	public final static String ANZ_GITTERLINIEN_COLUMN_NAME = "ANZ_GITTERLINIEN";
	/**
	 * Spaltenname DATUM_BIS in MDR
	 */
	public final static String DATUM_BIS_COLUMN_NAME = "DATUM_BIS";
	/**
	 * Spaltenname DATUM_VON in MDR
	 */
	public final static String DATUM_VON_COLUMN_NAME = "DATUM_VON";
	/**
	 * Spaltenname DIAGRAMM_TYP_NR in MDR
	 */
	public final static String DIAGRAMM_TYP_NR_COLUMN_NAME = "DIAGRAMM_TYP_NR";
	/**
	 * Spaltenname HEADER1_SCHRIFTGROESSE in MDR
	 */
	public final static String HEADER1_SCHRIFTGROESSE_COLUMN_NAME = "HEADER1_SCHRIFTGROESSE";
	/**
	 * Spaltenname HEADER2_SCHRIFTGROESSE in MDR
	 */
	public final static String HEADER2_SCHRIFTGROESSE_COLUMN_NAME = "HEADER2_SCHRIFTGROESSE";
	/**
	 * Spaltenname HEADER1_TEXT in MDR
	 */
	public final static String HEADER1_TEXT_COLUMN_NAME = "HEADER1_TEXT";
	/**
	 * Spaltenname HEADER2_TEXT in MDR
	 */
	public final static String HEADER2_TEXT_COLUMN_NAME = "HEADER2_TEXT";
	/**
	 * Spaltenname LEGENDE_POSITION in MDR
	 */
	public final static String LEGENDE_POSITION_COLUMN_NAME = "LEGENDE_POSITION";
	/**
	 * Spaltenname LEGENDE_SCHRIFTGROESSE in MDR
	 */
	public final static String LEGENDE_SCHRIFTGROESSE_COLUMN_NAME = "LEGENDE_SCHRIFTGROESSE";
	/**
	 * Spaltenname LEGEND_VERTICAL in MDR
	 */
	public final static String LEGEND_VERTICAL_COLUMN_NAME = "LEGEND_VERTICAL";
	/**
	 * Spaltennamen MULTIBLE in MDR
	 */
	public final static String MULTIBLE_COLUMN_NAME = "MULTIBLE";
	/**
	 * Spaltenname RGB_HEADER1 in MDR
	 */
	public final static String RGB_HEADER1_COLUMN_NAME = "RGB_HEADER1";
	/**
	 * Spaltenname RGB_HEADER2 in MDR
	 */
	public final static String RGB_HEADER2_COLUMN_NAME = "RGB_HEADER2";
	/**
	 * Spaltenname RGB_HINTERGRUND in MDR
	 */
	public final static String RGB_HINTERGRUND_COLUMN_NAME = "RGB_HINTERGRUND";
	/**
	 * Spaltenname RGB_KURVENFLAECHE in MDR
	 */
	public final static String RGB_KURVENFLAECHE_COLUMN_NAME = "RGB_KURVENFLAECHE";
	/**
	 * Spaltenname X_GROESSE in MDR
	 */
	public final static String X_GROESSE_COLUMN_NAME = "X_GROESSE";
	/**
	 * Spaltenname Y_GROESSE in MDR
	 */
	public final static String Y_GROESSE_COLUMN_NAME = "Y_GROESSE";

	// ////////////////////////////////////////////////////////////////////////
	// Spaltennamen für REST-Interface //
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Spaltenname ACHSE_BESCHRIFTUNG_ROTATION in GFX_CONFIG
	 */
	public final static String ACHSE_BESCHRIFTUNG_ROTATION_COLUMN_NAME = "ACHSE_BESCHRIFTUNG_ROTATION";
	/**
	 * Spaltenname ACHSE_DESCRIPTION_ROTATION in GFX_CONFIG
	 */
	public final static String ACHSE_DESCRIPTION_ROTATION_COLUMN_NAME = "ACHSE_DESCRIPTION_ROTATION";
	/**
	 * Spaltenname AKTIV in CSV_MAPPING
	 */
	public final static String AKTIV_COLUMN_NAME = "AKTIV";
	/**
	 * Spaltenname ART in SE_IN_CSV_TV
	 */
	public final static String ART_COLUMN_NAME = "ART";
	/**
	 * Spaltenname AXISCLASS in GFX_CONFIG
	 */
	public final static String AXISCLASS_COLUMN_NAME = "AXISCLASS";
	/**
	 * Spaltenname AXIS_INVERSE in GFX_CONFIG
	 */
	public final static String AXIS_INVERSE_COLUMN_NAME = "AXIS_INVERSE";
	/**
	 * Spaltenname BESCHRIFTUNG in GFX_CONFIG
	 */
	public final static String BESCHRIFTUNG_COLUMN_NAME = "BESCHRIFTUNG";
	/**
	 * Spaltenname BESCHRIFTUNG_GROESSE in GFX_CONFIG
	 */
	public final static String BESCHRIFTUNG_GROESSE_COLUMN_NAME = "BESCHRIFTUNG_GROESSE";
	/**
	 * Spaltenname DARSTELLUNGS_ART in GFX_CONFIG
	 */
	public final static String DARSTELLUNGS_ART_COLUMN_NAME = "DARSTELLUNGS_ART";
	/**
	 * Spaltenname DESCRIPTION in GFX_CONFIG
	 */
	public final static String DESCRIPTION_COLUMN_NAME = "DESCRIPTION";
	/**
	 * Spaltenname DESCRIPTION_FONT_SIZE in GFX_CONFIG
	 */
	public final static String DESCRIPTION_FONT_SIZE_COLUMN_NAME = "DESCRIPTION_FONT_SIZE";
	/**
	 * Spaltenname FAKTOR in GFX_CONFIG
	 */
	public final static String FAKTOR_COLUMN_NAME = "FAKTOR";
	/**
	 * Spaltenname GITTERLINIE in GFX_CONFIG
	 */
	public final static String GITTERLINIE_COLUMN_NAME = "GITTERLINIE";
	/**
	 * Spaltenname GITTERLINIE_STAERKE in GFX_CONFIG
	 */
	public final static String GITTERLINIE_STAERKE_COLUMN_NAME = "GITTERLINIE_STAERKE";
	/**
	 * Spaltenname HEADER_TEXT in GFX_CONFIG
	 */
	public final static String HEADER_TEXT_COLUMN_NAME = "HEADER_TEXT";
	/**
	 * Spaltenname KEY_PARAMS in GFX_CONFIG
	 */
	public final static String KEY_PARAMS_COLUMN_NAME = "KEY_PARAMS";
	/**
	 * Spaltenname KEYS_Y_ACHSE in GFX_CONFIG
	 */
	public final static String KEYS_Y_ACHSE_COLUMN_NAME = "KEYS_Y_ACHSE";
	/**
	 * Spaltenname KURVE_NR in GFX_CONFIG
	 */
	public final static String KURVE_NR_COLUMN_NAME = "KURVE_NR";
	/**
	 * Spaltenname KURVE_SICHTBAR in GFX_CONFIG
	 */
	public final static String KURVE_SICHTBAR_COLUMN_NAME = "KURVE_SICHTBAR";
	/**
	 * Spaltenname LEGEND in GFX_CONFIG
	 */
	public final static String LEGEND_COLUMN_NAME = "LEGEND";
	/**
	 * Spaltenname LEGENDE_SICHTBAR in GFX_CONFIG
	 */
	public final static String LEGENDE_SICHTBAR_COLUMN_NAME = "LEGENDE_SICHTBAR";
	/**
	 * Spaltenname LINIEN_STAERKE in GFX_CONFIG_SY
	 */
	public final static String LINIEN_STAERKE_COLUMN_NAME = "LINIEN_STAERKE";
	/**
	 * Spaltenname MAX in GFX_CONFIG_CL
	 */
	public final static String MAX_COLUMN_NAME = "MAX";
	/**
	 * Spaltenname MAX_ANZ_SYMB in GFX_CONFIG
	 */
	public final static String MAX_ANZ_SYMB_COLUMN_NAME = "MAX_ANZ_SYMB";
	/**
	 * Spaltenname MAX_ANZAHL_BESCHR in GFX_CONFIG/GFX_CONFIG_CL
	 */
	public final static String MAX_ANZAHL_BESCHR_COLUMN_NAME = "MAX_ANZAHL_BESCHR";
	/**
	 * Spaltenname MAX_TICKS in GFX_CONFIG
	 */
	public final static String MAX_TICKS_COLUMN_NAME = "MAX_TICKS";
	/**
	 * Spaltenname MIN in GFX_CONFIG_CL
	 */
	public final static String MIN_COLUMN_NAME = "MIN";
	/**
	 * Spaltenname MIN_TICKS in GFX_CONFIG
	 */
	public final static String MIN_TICKS_COLUMN_NAME = "MIN_TICKS";
	/**
	 * Spaltenname MITTEL in GFX_CONFIG
	 */
	public final static String MITTEL_COLUMN_NAME = "MITTEL";
	/**
	 * Spaltenname OFFSET in GFX_CONFIG
	 */
	public final static String OFFSET_COLUMN_NAME = "OFFSET";
	/**
	 * Spaltenname POSITION in GFX_CONFIG
	 */
	public final static String POSITION_COLUMN_NAME = "POSITION";
	/**
	 * Spaltenname RGB in GFX_CONFIG
	 */
	public final static String RGB_COLUMN_NAME = "RGB";
	/**
	 * Spaltenname RGB_2 in GFX_CONFIG
	 */
	public final static String RGB_2_COLUMN_NAME = "RGB_2";
	/**
	 * Spaltenname RGB_BESCHRIFTUNG in GFX_CONFIG
	 */
	public final static String RGB_BESCHRIFTUNG_COLUMN_NAME = "RGB_BESCHRIFTUNG";
	/**
	 * Spaltenname RGB_COLOR in GFX_CONFIG
	 */
	public final static String RGB_COLOR_COLUMN_NAME = "RGB_COLOR";
	/**
	 * Spaltenname RGB_GITTERLINIE in GFX_CONFIG
	 */
	public final static String RGB_GITTERLINIE_COLUMN_NAME = "RGB_GITTERLINIE";
	/**
	 * Spaltenname SELECT_BDO_NR in GFX_CONFIG
	 */
	public final static String SELECT_BDO_NR_COLUMN_NAME = "SELECT_BDO_NR";
	/**
	 * Spaltenname SPALTEN_KURVENSELEKTION in GFX_CONFIG
	 */
	public final static String SPALTEN_KURVENSELEKTION_COLUMN_NAME = "SPALTEN_KURVENSELEKTION";
	/**
	 * Spaltenname SPALTEN_TEMPLATE in GFX_CONFIG
	 */
	public final static String SPALTEN_TEMPLATE_COLUMN_NAME = "SPALTEN_TEMPLATE";
	/**
	 * Spaltenname STRICH_ART in GFX_CONFIG
	 */
	public final static String STRICH_ART_COLUMN_NAME = "STRICH_ART";
	/**
	 * Spaltenname STRICH_ART_GITTERLINIE in GFX_CONFIG
	 */
	public final static String STRICH_ART_GITTERLINIE_COLUMN_NAME = "STRICH_ART_GITTERLINIE";
	/**
	 * Spaltenname SUB_HEADER_TEXT in GFX_CONFIG
	 */
	public final static String SUB_HEADER_TEXT_COLUMN_NAME = "SUB_HEADER_TEXT";
	/**
	 * Spaltenname SYMBOL in GFX_CONFIG
	 */
	public final static String SYMBOL_COLUMN_NAME = "SYMBOL";
	/**
	 * Spaltenname SYMBOL_GROESSE in GFX_CONFIG
	 */
	public final static String SYMBOL_GROESSE_COLUMN_NAME = "SYMBOL_GROESSE";
	/**
	 * Spaltenname TICK_FONT_SIZE in GFX_CONFIG
	 */
	public final static String TICK_FONT_SIZE_COLUMN_NAME = "TICK_FONT_SIZE";
	/**
	 * Spaltenname TREND in GFX_CONFIG
	 */
	public final static String TREND_COLUMN_NAME = "TREND";
	/**
	 * Spaltenname X_COL in GFX_CONFIG
	 */
	public final static String X_COL_COLUMN_NAME = "X_COL";
	/**
	 * Spaltenname Y_COLS in GFX_CONFIG
	 */
	public final static String Y_COLS_COLUMN_NAME = "Y_COLS";
	/**
	 * Spaltenname Y_DESCRIPTION in GFX_CONFIG
	 */
	public final static String Y_DESCRIPTION_COLUMN_NAME = "Y_DESCRIPTION";
};
