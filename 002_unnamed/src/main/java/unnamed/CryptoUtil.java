package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import lombok.SneakyThrows;

/**
 * Passwords for the manager's encrypted files and the encoding of the data it sends in request
 * URLs.
 */
public class CryptoUtil {

    /**
     * The password for the encrypted zip files: the SHA-256 digest of the key, in hex. The key is
     * hashed as it is; nothing is decoded.
     */
    @SneakyThrows
    public static String derivePassword(String key) {
        MessageDigest m = MessageDigest.getInstance("SHA-256");
        m.update(key.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, m.digest()));
    }

    /**
     * URL-safe Base64 of the UTF-8 text, so it can be passed as a request parameter.
     */
    public static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
