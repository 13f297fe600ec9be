/*
 * Names two string attribute keys, for a mask label's font and foreground.
 */
package xcnf.core.view.form.builder;

interface AttributeConstants {

  String MASK_LABEL_FONT = "mlFont";
  String MASK_LABEL_FOREGROUND = "mlForeground";
}
