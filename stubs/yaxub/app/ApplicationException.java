/*
 * Stand-in for yaxub.app.ApplicationException of the yaxub application library, which no
 * registry serves here. Only the members the callers use.
 */
package yaxub.app;

/**
 * A checked failure of the application, for instance a missing image.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
