package xcnf.core.view.column.editor;

import java.util.StringTokenizer;

/**
 * MultipleChoiceEditor is an extension of the ChoiceEditor.
 *
 */
public class MultipleChoiceEditor extends ChoiceEditor {
  private static final long serialVersionUID = 1L;

  /** constructor */
  public MultipleChoiceEditor() {
    // Selections made through this editor are not kept in order.
    myOrdered = false;
  }

  @Override
  public void parseParams(String params) {
    // The first token is the keylist name; blank params throw NoSuchElementException.
    myParams = params;
    StringTokenizer st = new StringTokenizer(params);

    // get the name of the keylist
    setKeylistName(st.nextToken());

    // get options for the select dialog
    int index = myParams.indexOf('{');
    if (index != -1) {
      int i2 = myParams.indexOf('}');
      if (i2 != -1) {
        myDialogParams = myParams.substring(index + 1, i2);
        if (myParams.length() >= i2) {
          st = new StringTokenizer(myParams.substring(i2+1));
        } else {
          st = new StringTokenizer("");
        }
      }
    }
    parseColumns(st);
  }
}
