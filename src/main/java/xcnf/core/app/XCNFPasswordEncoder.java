package xcnf.core.app;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Encodes user passwords for the column XCNF_USR.USR_PASSWD and checks a typed password against
 * such a value. The value is "salt$hash" (both Base64), the hash PBKDF2 with HMAC-SHA256 of the
 * password and a random salt.
 */
public final class XCNFPasswordEncoder {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;
    private static final int SALT_LENGTH = 16;
    private static final String SEPARATOR = "$";
    private static final SecureRandom RANDOM = new SecureRandom();

    private XCNFPasswordEncoder() {
    }

    /**
     * Encodes {@code passwordInPlainText} with a new random salt.
     */
    public static String encode(String passwordInPlainText) {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(salt) + SEPARATOR + base64.encodeToString(hash(passwordInPlainText, salt));
    }

    /**
     * Whether {@code passwordInPlainText} is the password {@code encodedPassword} was made from;
     * false if either is null or the encoded value is not of this encoder.
     */
    public static boolean passwordMatches(String passwordInPlainText, String encodedPassword) {
        if (passwordInPlainText == null || encodedPassword == null) {
            return false;
        }
        int separator = encodedPassword.indexOf(SEPARATOR);
        if (separator < 0) {
            return false;
        }
        try {
            Base64.Decoder base64 = Base64.getDecoder();
            byte[] salt = base64.decode(encodedPassword.substring(0, separator));
            byte[] expected = base64.decode(encodedPassword.substring(separator + 1));
            return MessageDigest.isEqual(expected, hash(passwordInPlainText, salt));
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
    }

    private static byte[] hash(String passwordInPlainText, byte[] salt) {
        KeySpec spec = new PBEKeySpec(passwordInPlainText.toCharArray(), salt, ITERATIONS, KEY_LENGTH);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException failure) {
            throw new IllegalStateException(ALGORITHM + " not available", failure);
        }
    }
}
