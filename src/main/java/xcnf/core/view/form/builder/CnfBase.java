package xcnf.core.view.form.builder;

/**
 * The owner of a mask layout being designed: the view it belongs to, and where its spec is kept.
 */
public interface CnfBase {

	/** @return the name of the view the mask belongs to */
	String getViewName();

	/** @return a where term selecting the rows the designer shows */
	String getWhereTerm();

	/** @return the layout spec (XML) */
	String getSpec();

	/**
	 * Sets and stores the layout spec.
	 *
	 * @param spec the layout spec (XML)
	 */
	void setSpec(String spec);

	/**
	 * Keeps the layout spec without storing it.
	 *
	 * @param spec the layout spec (XML)
	 */
	void saveSpec(String spec);

	/** @return the nesting level: 0 for the mask, one more for each inner table */
	int getLevel();
}
