package xcnf.authentication.generated;

/**
 * A user name with its password and the codec the password is given in.
 */
public class UserLogin {

    protected String userName;
    protected String password;
    protected Codec codec;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * The codec of the password, {@link Codec#PLAIN} if none is given.
     */
    public Codec getCodec() {
        return codec == null ? Codec.PLAIN : codec;
    }

    public void setCodec(Codec value) {
        this.codec = value;
    }
}
