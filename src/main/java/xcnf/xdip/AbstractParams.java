package xcnf.xdip;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.context.XCNFProperties;
import xcnf.core.dip.DipException;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.func.Cd;
import xcnf.xdip.func.Column;
import xcnf.xdip.func.FindColumn;
import xcnf.xdip.func.InViewTable;
import xcnf.xdip.func.Vd;
import xcnf.xdip.func.Vm;
import xcnf.xdip.func.VmMod;

@Deprecated(forRemoval = false)
public abstract class AbstractParams implements IParams {
  /**
   * Maps each function name usable in a DIP expression to the class created for it. Lookup is
   * case-sensitive, so "Column" is not found, only "column". The map is filled once in the static
   * block and never changed afterwards.
   */
  private final static Map<String, Class<? extends FunctionNode>> BUILD_IN_XFUNCTION_NAME_TO_CLASS = new HashMap<>();

  static {
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("cd", Cd.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("column", Column.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("findColumn", FindColumn.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("inViewTable", InViewTable.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("vd", Vd.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("vm", Vm.class);
    BUILD_IN_XFUNCTION_NAME_TO_CLASS.put("vmMod", VmMod.class);
  }

  /**
   * Resolves a '$' property from the view context's XCNFProperties. It fills and returns the
   * passed value object rather than creating a new one. A missing property (null) raises
   * DipException; an empty string is accepted.
   */
  protected IDipValue resolveProperty(String name, IDipValue value) throws DipException {
    XCNFProperties props = getModel().getViewContext().getInstance(XCNFProperties.class);
    String res = props.getProperty(name);
    if (res == null) {
      throw new DipException("can't find property: " + name);
    }
    value.setType(IDipNode.STRING_TYPE);
    value.setValue(res);

    return value;
  } // resolveProperty

  public abstract ViewModel getModel();

  /**
   * liefert true, wenn die Variable einen konstanten Wert hat.
   *
   * @param escape Typ der Variablen
   * @param src    line, position in line
   * @param name   Variablenname
   * @return true, wenn die Variable einen konstanten Wert hat.
   */
  @Override
  public boolean isStatic(char escape, int src, String name)
    throws DipException {
    // The name is not consulted and handle -1 is passed, because only the escape char decides
    // whether a variable is constant.
    return isStatic(escape, src, -1);
  }

  @Override
  public boolean isStatic(char escape, int src, int handle) throws DipException {
    switch (escape) {
      case '$':
        return true; // property ist immer konstant
      case ' ':
      case '@':
        return false; // Spalten oder x sind nicht konstant
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
  } // isStatic

  /**
   * liefert eine Funktion mit dem im Parameter types definierten Typ
   *
   * @param type Typ der Function
   * @return Funktion
   * @throws DipException wenn der Typ unbekannt ist oder nicht instanziiert werden kann
   */
  @Override
  public FunctionNode getFunction(String type) throws DipException {
    // Unknown names fail with DipException instead of returning null.
    final Class<? extends FunctionNode> xfunctionClass = BUILD_IN_XFUNCTION_NAME_TO_CLASS.get(type);
    if (xfunctionClass == null) {
      throw new DipException("unknown xdip function encountered: " +
        type);
    }

    try {
      // Every call creates a new instance, so no two expression nodes share function state.
      // Instantiation failures are wrapped in DipException.
      return xfunctionClass.newInstance();
    }
    catch (InstantiationException | IllegalAccessException failure) {
      throw new DipException(failure);
    }
  } // getFunction

}
