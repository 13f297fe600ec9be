package xcnf.structuredPackage;

/** The model of the test's structured view VEHICLES: a StructModel as an application derives one. */
public final class VehicleModel extends StructModel {

    private static final long serialVersionUID = 1L;

    public VehicleModel() {
        super(null);
    }
}
