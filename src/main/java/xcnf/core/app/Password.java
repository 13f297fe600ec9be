package xcnf.core.app;

/**
 * Passwords of data source configurations given with codec
 * {@link xcnf.authentication.generated.Codec#CIPHER_XCNF}.
 */
public final class Password {

    private Password() {
    }

    /**
     * The plain text of a {@code CIPHER_XCNF} password. That cipher is not available in this
     * build, so such a password is refused; give the password with codec {@code PLAIN}.
     *
     * @throws UnsupportedOperationException always
     */
    public static String decValue(String encodedValue) {
        throw new UnsupportedOperationException("CIPHER_XCNF passwords are not supported; configure the password with codec PLAIN.");
    }
}
