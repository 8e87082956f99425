/*
 * Checked exception that carries only a caller-supplied message.
 */
package unnamed;

public class DuplicateRecordException extends Exception {

    public DuplicateRecordException(String message) {
        super(message);
    }
}
