package xcnf.core.dip;

import java.lang.reflect.Field;

/**
 * Ergebnisknoten für einen Attributzugriff.
 */
@Deprecated(forRemoval=false)
final class AttributeNode implements IDipNode {

  /** Operandenknoten. */
  private final IDipNode structure;
  /** Attribut Name. */
  private final String attribute;
  /** Auslese Feld. */
  private Field field;
  /** Attribut Wert. */
  private final DipValue value;

  /**
   * Konstruktor AttributeNode
   */
  @SuppressWarnings("hiding")
  public AttributeNode(final IDipNode structure, final String attribute) {
    super();

    this.value = new DipValue();

    this.structure = structure;
    this.attribute = attribute;
  }

  /**
   * Erzeugt fuer eine Konstante einen Knoten im Ergebnisbaum. Wenn fuer
   * <code>node</code> <code>null</code> uebergeben wird, wird eine Konstante
   * mit dem akutellen Wert angelegt.
   */
  @Override
  public IDipNode getNode(IParams params, IDipNode node) throws DipException {
    // With a ConstantNode operand the attribute is read once at parse time and replaced by a new
    // ConstantNode holding the result; otherwise this node stays and is read on each evaluation.
    return structure instanceof ConstantNode ? DipParser.copyValue(this, node, params) : this;
  }

  /**
   * Liest den Attributwert des Struktur Knotens aus.
   */
  @Override
  public IDipValue evaluate(IParams params) throws DipException {
    IDipValue evaluatedStructure = null;
    Object structureValue = null;
    Object attributeValue = null;

    // Struktur auslesen.
    evaluatedStructure = this.structure.evaluate(params);
    // Wenn null keine Werte.
    if (evaluatedStructure.getType() == NULL_TYPE) {
      // A type-0 (null) structure is returned unchanged, so null passes through attribute access
      // without any field lookup.
      return evaluatedStructure;
    }
    else if (evaluatedStructure.getType() != STRUCT_TYPE) {
      throw new DipException("struct type expected");
    }

    try {
      structureValue = evaluatedStructure.getValue();

      // Feld nur einmal bestimmen und anschließend gefundene Instanz wiederverwenden.
      if (this.field == null || !this.field.getDeclaringClass().isInstance(structureValue)) {
        // The field is resolved from the class of the current value and kept while later values
        // still fit it; getField finds public fields only, inherited ones included.
        this.field = structureValue.getClass().getField(this.attribute);
      }
      if (this.field == null) {
        throw new DipException("can't find attribute: " + this.attribute);
      }
      // The cached field fits the current value here, since it was looked up again otherwise.
      attributeValue = this.field.get(structureValue);

      // Wert übernehmen
      this.value.setType(DipParser.getDipType(attributeValue));
      this.value.setValue(attributeValue);
    }
      catch (IllegalAccessException | NoSuchFieldException | SecurityException exc) {
        throw new DipException(exc);
      }

    // The same DipValue is returned on every call and overwritten by the next one, so a caller
    // must read it before evaluating this node again.
    return this.value;
  }

}
