package unnamed;

/**
 * Thrown by the upload handlers when a form is not the multipart form they read.
 */
public class UploadFormException extends Exception {

    public UploadFormException(String message) {
        super(message);
    }
}
