package xcnf.basicPackage;

/**
 * A failure caused by the user's input or settings; its message is meant to be shown to the user.
 */
public class UserErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserErrorException(String message) {
        super(message);
    }
}
