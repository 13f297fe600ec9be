/*
 * Serves as both a constant leaf of the result tree and its own value holder: the constructor
 * fixes an initial type and value, each evaluate copies them into the mutable current pair and
 * returns the node itself, and the setters let DipParser.copyValue overwrite that pair.
 */
package xcnf.core.dip;

/**
 * Ergebniswertknoten
 */
@Deprecated(forRemoval=false)
public final class ConstantNode implements IDipNode, IDipValue {

  /** Initialer Null Wert. */
  private static final ConstantNode NULL_CONSTANT_NODE = new ConstantNode(NULL_TYPE, null);

  /** Null Wert. */
  public static final IDipValue NULL_VALUE = ConstantNode.NULL_CONSTANT_NODE;

  /** Knoten für Null Wert. */
  public static final IDipNode NULL_NODE = ConstantNode.NULL_CONSTANT_NODE;

  /** Initialtyp. */
  private final int initialType;
  /** Initialwert. */
  private final Object initialValue;
  /** Aktueller Typ. */
  private int type;
  /** Aktueller Wert. */
  private Object value;

  /**
   * Konstruktor WertKnoten
   */
  ConstantNode(int initialType, Object initialValue) {
    super();

    this.initialType = initialType;
    this.initialValue = initialValue;
  }

  /**
   * liefert this
   */
  @Override
  public IDipNode getNode(IParams params, IDipNode node) {
    return this;
  }

  /**
   * initialtyp und wert werden übernommen.
   */
  @Override
  public IDipValue evaluate(IParams params) {
    // The reset discards anything written through the setters, so a copied value lasts only until
    // the next evaluate; before the first call the type is still the int default 0.
    this.type = this.initialType;
    this.value = this.initialValue;
    return this;
  }

  @Override
  public int getType() {
    return this.type;
  }

  @Override
  public void setType(int type) {
    this.type = type;
  }

  @Override
  public Object getValue() {
    return this.value;
  }

  @Override
  public void setValue(Object value) {
    this.value = value;
  }

}
