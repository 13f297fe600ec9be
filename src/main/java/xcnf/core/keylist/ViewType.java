package xcnf.core.keylist;

/**
 * Master keylist for all the fixed "viewType" values.
 * 
 */
public final class ViewType extends BuildinKeylist {

	public static final int VIEW_FRAME = 1;
    public static final int VIEW_DIALOG_NOT_MODAL = 2;
    public static final int VIEW_DIALOG_MODAL = 3;
    
	
	/** The table content */
    private final static Object[][] DATA = {
        {VIEW_FRAME, "View frame"},
        {VIEW_DIALOG_NOT_MODAL, "View dialog - not modal"},
        {VIEW_DIALOG_MODAL, "View dialog - modal"}
    };
    
	
    /**
     * Creates a ViewType object for the specified keylist.
     * 
     * @param keylistName the name of the keylist
     */
	ViewType(String keylistName) {
		// Only the outer array is copied, so the base class cannot reorder DATA; the inner rows
		// are still shared.
		super(keylistName, DATA.clone());
	}

}
