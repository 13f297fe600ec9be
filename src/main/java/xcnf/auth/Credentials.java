/*
 * Holds a user name and a plain password, and turns them into a fresh UserLogin for the
 * authentication types. toString masks the password, so the object can be logged without showing
 * it.
 */
package xcnf.auth;

import com.google.common.base.MoreObjects;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.UserLogin;

/**
 * User name and plain password typed by a user.
 */
public final class Credentials {

    private final String userName;
    private final String password;

    private Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public static Credentials of(String userName, String password) {
        return new Credentials(userName, password);
    }

    /**
     * A new {@link UserLogin} with these credentials and {@link Codec#PLAIN}.
     */
    public UserLogin getUserLogin() {
        // Each call builds a new UserLogin, so a caller may change the result without touching
        // these credentials.
        UserLogin userLogin = new UserLogin();
        userLogin.setUserName(userName);
        userLogin.setPassword(password);
        // The password is marked as plain text, which matches what the user typed.
        userLogin.setCodec(Codec.PLAIN);
        return userLogin;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("userName", userName).add("password", "********").toString();
    }
}
