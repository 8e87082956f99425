package unnamed;

/**
 * Provides the encoded key used for key validation.
 *
 */
public class KeyProvider {

    /**
     * Provide the key.
     *
     * @return a key
     */
    public static String getKey() {
        // Hex-encoded value; isValidKey decodes it before comparing.
        return "53556242616f397742783258496c72";
    }
}
