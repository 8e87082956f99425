/*
 * Checked exception that carries only a caller-supplied message.
 */
package unnamed;

public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
