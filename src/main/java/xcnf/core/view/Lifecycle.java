package xcnf.core.view;

/**
 * Zustand des Lebenszyklus einer Objektinstanz.
 */
public enum Lifecycle {
    /**
     * Objekt wurde gerade eben neu erstellt.
     */
    NEW,
    /**
     * Objekt wird gerade in einen funktionsfähigen Zustand versetzt und ist dann im Zustand
     * {@link #INITIALIZED}.
     */
    INITIALIZING,
    /**
     * Objekt ist vollständig initialisiert und muss noch nicht in Zustand {@link #DESTROYING}
     * gewechselt werden. Das Objekt soll genutzt werden können.
     */
    INITIALIZED,
    /**
     * Objekt wird gerade deinitialisiert und ist dann im Zustand {@link #DESTROYED}.
     */
    DESTROYING,
    /**
     * Objekt wurde deinitialisiert und soll nicht mehr genutzt werden. Soll in Zustand
     * {@link #INITIALIZING} versetzt werden, bevor es wieder genutzt werden darf.
     */
    DESTROYED;
}
