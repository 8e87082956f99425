/*
 * Checked exception carrying an optional message or a wrapped cause.
 */
package unnamed;

public final class ReportException extends Exception {
  public ReportException() { }

  public ReportException(final String message) {
    super(message);
  }

  public ReportException(final Throwable cause) {
    super(cause);
  }
}
