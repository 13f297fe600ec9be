package xcnf.core.view.column;

/**
 * Schlüssellistenfeld.
 */
public final class KeylistTextField extends KeylistField
{

    private static final long serialVersionUID = 1L;

    /**
     * Standardkonstruktor.
     */
    public KeylistTextField()
    {
        this(0);
    }

    /**
     * Konstruktor.
     *
     * @param pdf bei pdf=0 wird der Pfeilbutton angezeigt.
     */
    public KeylistTextField(final int pdf)
    {
        super(pdf);
        // Only myMouseClicked changes. myClicked stays true until the first arrow click outside
        // editing resets it to false.
        this.myMouseClicked = false;
    }
}
