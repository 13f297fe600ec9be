package xcnf.structuredPackage;

/** The panel of the test's structured view VEHICLES: a StructuredPanel as an application derives one. */
public final class VehiclePanel extends StructuredPanel {

    private static final long serialVersionUID = 1L;
}
