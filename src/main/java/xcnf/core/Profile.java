/*
 * Holds a profile's type, numeric id and optional name in final fields. The two static factories
 * fix the type as access or layout. Two default profiles are built once when the class loads, from
 * the numbers in Configuration, and are then handed out as shared instances.
 */
package xcnf.core;

import com.google.common.base.MoreObjects;

public final class Profile {
    
    /**
     * Both defaults have a null name; the access default parses the configured default string to
     * an int, while the layout default uses the Integer constant directly.
     */
    private static final Profile DEFAULT_ACCESS_PROFILE = accessProfileOf(Integer.parseInt(Configuration.DEFAULT_ACCESS_PROFILE), null);
    private static final Profile DEFAULT_LAYOUT_PROFILE = layoutProfileOf(Configuration.DEFAULT_LAYOUT_PROFILE_NR, null);

    private final ProfileType type;
    private final int id;             
    private final String name;
    
    /**
     * The constructor is package-private, so code outside xcnf.core has to use accessProfileOf or
     * layoutProfileOf.
     */
    Profile(ProfileType type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }
    
    public final ProfileType getType() {
        return type;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }
    
    public static final Profile accessProfileOf(int id, String name) {
        return new Profile(ProfileType.ACCESS, id, name);
    }
    
    public static final Profile layoutProfileOf(int id, String name) {
        return new Profile(ProfileType.LAYOUT, id, name);
    }

    public static Profile defaultAccessProfile() {
        return DEFAULT_ACCESS_PROFILE;
    }

    public static Profile defaultLayoutProfile() {
        return DEFAULT_LAYOUT_PROFILE;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("type", type).add("id", id).add("name", name).toString();
    }
}
