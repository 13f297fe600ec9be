package xcnf.core.view.link;

/**
 * Finds, for detail rows, the linked master rows they belong to.
 */
public interface SatelliteLink
{
    /**
     * Reads the link columns; must run before {@link #findMasterLink(Object[])}.
     */
    void setMasterIndex();

    /**
     * @return per linked master row, whether a detail row was found for it
     */
    boolean[] getFoundIndizes();

    /**
     * Marks the master rows the detail row belongs to.
     *
     * @param detailValue the values of a detail row
     */
    void findMasterLink(Object[] detailValue);
}
