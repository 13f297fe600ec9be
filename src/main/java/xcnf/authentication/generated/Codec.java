package xcnf.authentication.generated;

/**
 * How a password of a {@link UserLogin} is given.
 */
public enum Codec {

    /** As plain text. */
    PLAIN,

    /** Enciphered the XCNF way. */
    CIPHER_XCNF
}
