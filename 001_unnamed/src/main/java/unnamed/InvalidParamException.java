package unnamed;
public class InvalidParamException extends Exception {
	public InvalidParamException(String message) {
		super(message);
	}
}
