package xcnf.core.view.link;

/**
 * The link a {@link LinkController} enables and disables.
 */
public interface LinkControl
{
    void setEnabled(boolean enabled);
}
