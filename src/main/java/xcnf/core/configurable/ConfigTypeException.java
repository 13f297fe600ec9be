package xcnf.core.configurable;

import org.springframework.core.NestedRuntimeException;

/**
 * Exception thrown when a configurable type can't be instantiated from its configuration.
 */
public class ConfigTypeException extends NestedRuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor for ConfigTypeException.
   *
   * @param msg the detail message
   */
  public ConfigTypeException(String msg) {
    super(msg);
  }

  /**
   * Unchecked like its parent, so declaring it is optional; a null cause yields a null message.
   */
  public ConfigTypeException(Throwable cause) {
    this(cause == null ? null : cause.toString(), cause);
  }

  /**
   * Constructor for ConfigTypeException.
   *
   * @param msg the detail message
   * @param cause the root cause
   */
  public ConfigTypeException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
