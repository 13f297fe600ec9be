/*
 * Choice node that shows only the field: it sets isFieldOnly, writes under the cf tag and reports
 * no label.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;

/**
 * Choice node without a label: RdChoiceItemNode with isFieldOnly set.
 */
final class RdChoiceFieldNode extends RdChoiceItemNode {

  RdChoiceFieldNode(final XmlToRdOptions options) {
    super(options);
    isFieldOnly = true;
    myTag = "cf";
  }
  /**
   * Column 1, row 2 and column "NAME" yield a cf element with css "1,2,f,f" and that column.
   */
  static String makeDefaultXml(final int column, final int row, final String columnName) {
    return  "<cf>"+
            "<css>"+ column +","+ row +",f,f</css>"+
            "<column>"+ columnName +"</column>"+
            "</cf>";
  }
  @Override
  public Component getLabel() { return null; } // no label
  @Override
  public String getName() { return "choiceField: " + myColumnName; }
}
