/*
 * A built-in keylist with one row each for ACCESS and LAYOUT of xcnf.core.ProfileType, pairing its
 * type with its name.
 */
package xcnf.core.keylist;

@SuppressWarnings("serial")
final class ProfileType extends BuildinKeylist {

    /**
     * The full name is needed because this class has the same simple name.
     */
    private static final Object[][] DATA = { //

            { xcnf.core.ProfileType.ACCESS.getType() , xcnf.core.ProfileType.ACCESS.getName() }, //
            { xcnf.core.ProfileType.LAYOUT.getType() , xcnf.core.ProfileType.LAYOUT.getName() }  //
    };

    ProfileType(String keylistName) {
        super(keylistName, DATA.clone());
    }

}
