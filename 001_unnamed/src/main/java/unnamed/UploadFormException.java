package unnamed;
public class UploadFormException extends Exception {
	public UploadFormException(String message) {
		super(message);
	}
}
