package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates a value generator from its parameter string; named by class in INIT_TYPE, UPDATE_TYPE
 * or a select value "[ Gen params ]".
 */
public interface ValueGeneratorFactory {

  public ValueGenerator newGenerator(ViewContext ctx, String params);
}
