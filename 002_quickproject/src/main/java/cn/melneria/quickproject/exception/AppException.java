package cn.melneria.quickproject.exception;

/**
 * Checked exception of the service layer.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
