/*
 * Check filter whose selector is a DipSelector built from a brace-delimited spec in the params,
 * registered on column 0. parseParams extracts the spec and the flags, addSelector builds the
 * selector, and each mouse release pushes the checkbox state into it.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.view.model.filter.DipSelector;

public class DipCheckFilter extends CheckFilter {

  private static final long serialVersionUID = 1L;

  protected String myDipSpec;
  protected DipSelector myDs;

  public DipCheckFilter(String col) {
    super(col);
  }

  @Override
  protected int addSelector() {
    myDs = new DipSelector(filterModel.getBaseModel(), 0);
    myDs.parseParams(myDipSpec);
    myDs.setVgl(value);

    return filterModel.addSelector(0, myDs, null);
  }

  @Override
  public void parseParams(List<Object> params) {
    if (params.isEmpty()) {
      initControl(false);
      return;
    }

    int index = 0;
    String s0 = (String) params.get(index++);
    // Spec tokens run until one ends with "}", and the opening token itself is dropped. For
    // ["{i","a","b}","1","1"], the spec becomes "a b", index becomes 3, value = true, and the
    // filter starts active. If nothing follows the spec, the filter starts inactive.
    if (s0.startsWith("{i")) {
      StringBuilder sb = new StringBuilder();
      s0 = "";
      while (!s0.endsWith("}")) {
        sb.append(' ').append(s0);
        s0 = (String) params.get(index++);
      }
      s0 = s0.substring(0, s0.length() - 1);
      sb.append(' ').append(s0);
      myDipSpec = sb.toString().trim();
      if (index >= params.size()) {
        initControl(false);
        return;
      }
      s0 = (String) params.get(index++);
    }

    value = !"0".equals(s0);
    initialValue = value;
    final String s1 = (String) params.get(index);
    boolean enabled = !"0".equals(s1);
    initControl(enabled);
  }

  @Override
  protected void handleMouseReleased() {
    // The selector receives the new state before the shared boxAction re-evaluates the model.
    myDs.setVgl(checkbox.isSelected());
    super.handleMouseReleased();
  }

}
