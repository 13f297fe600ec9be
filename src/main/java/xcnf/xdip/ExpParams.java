package xcnf.xdip;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;

/**
 * <p>Titel: Parameterklasse für die Parametersetzung bei der Exportformatierung</p>
 */
@Deprecated(forRemoval = false)
public final class ExpParams extends AbstractParams {
  /**
   * Both fields are set by the renderer before each evaluation: the model once, x per cell.
   */
  private SequentialViewModel myModel;
  private Object myX;

  /**
   * ctor.
   */
  public ExpParams() {

  } // ExpParams

  /**
   * setzt das Datenmodell
   *
   * @param sequentialModel SequentialViewModel
   */
  public void setModel(SequentialViewModel sequentialModel) {
    myModel = sequentialModel;
  } // setModel

  /**
   * liefert das Datenmodel
   *
   * @return ViewModel
   */
  @Override
  public ViewModel getModel() {
    return myModel;
  } // getModel

  /**
   * liefert den Wert der Variablen mit name in modelRow der Tabelle.
   *
   * @param escape Typ der Variablen
   * @param src    line, position in line
   * @param name   Variablenname
   * @param val    Wert
   * @return den Wert der Variablen in dipValue
   */
  @Override
  public IDipValue resolveVariable(final char escape,
                                   final int src,
                                   final String name,
                                   final IDipValue val) throws DipException {
    // '$' names are resolved directly as properties and skip handle resolution entirely.
    if (escape == '$') {
      return resolveProperty(name, val);
    } // if

    // Other escapes map the name to a handle first, then read the value through the handle-based
    // overload.
    final int handle = resolveHandle(escape, src, name);
    return resolveVariable(escape, src, handle, val);
  } // resolveVariable

  /**
   * liefert den Handle für eine Variable
   *
   * @param escape
   * @param src
   * @param name
   * @return Spaltenindex, 0 für x, -1 für Properties
   */
  @Override
  public int resolveHandle(final char escape, final int src, final String name)
    throws DipException {
    switch (escape) {
      case '$':
        return -1; // property hat kein handle
      case ' ':
        return myModel.findColumn(name);
      case '@':
        // Only "@x" is valid. Any other '@' name is rejected here, before evaluation.
        if ("x".equals(name)) {
          return 0;
        }
        throw new DipException("invalid variable name: " + name);
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
  } // resolveHandle

  /**
   * liefert den Wert einer Variablen jetzt ist der handle die Spaltenpositon
   *
   * @param escape variablentyp
   * @param src
   * @param handle
   * @param dipValue
   * @return dipValue
   */
  @Override
  public IDipValue resolveVariable(final char escape,
                                   final int src, final int handle,
                                   final IDipValue dipValue) throws
    DipException {
    switch (escape) {
      case ' ': {
        // No row index is passed; the SequentialViewModel decides which row is read.
        final Object value = myModel.getValueAt(handle);
        final int type = DipParser.getDipType(value);

        dipValue.setType(type);
        dipValue.setValue(value);
        break;
      } // case ' '

      // The handle is ignored and the value set by setX is returned. Its type comes from
      // getDipType, so null is passed through as it is.
      case '@': {
        dipValue.setType(DipParser.getDipType(myX));
        dipValue.setValue(myX);
        break;
      } // case '@'

      // '$' is not handled here. Properties resolve only through the name-based overload and throw
      // if they reach this method.
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
    return dipValue;
  } // resolveVariable

  /**
   * setzt den aktuellen Wert.
   *
   * @param x Object
   */
  public void setX(final Object x) {
    myX = x;
  } // setX
} // class ExpParams
