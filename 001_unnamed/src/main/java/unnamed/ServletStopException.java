/*
 * Checked exception that carries only a caller-supplied message.
 */
package unnamed;

public class ServletStopException extends Exception {

    public ServletStopException(String message) {
        super(message);
    }
    
}
