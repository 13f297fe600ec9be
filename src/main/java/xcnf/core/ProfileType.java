package xcnf.core;

/**
 * Types of the profiles of XCNF_PROFILE (column TYPE): access profiles and layout profiles.
 */
public enum ProfileType {

    /** Zugriffsprofil. */
    ACCESS(1, "Zugriffsprofil"),

    /** Layoutprofil. */
    LAYOUT(2, "Layoutprofil");

    private final Integer type;
    private final String name;

    ProfileType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * The value of column TYPE.
     */
    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
