/*
 * Unchecked exception that wraps failures while building views. Its cause-only constructor uses
 * the cause's text as the message, or null.
 */
package xcnf.core.view.generator;

import org.springframework.core.NestedRuntimeException;

public final class ViewGeneratorException extends NestedRuntimeException {
	private static final long serialVersionUID = 1L;

	public ViewGeneratorException(String msg) {
		super(msg);
	}

	public ViewGeneratorException(Throwable cause) {
		this(cause == null ? null : cause.toString(), cause);
	}

	public ViewGeneratorException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
