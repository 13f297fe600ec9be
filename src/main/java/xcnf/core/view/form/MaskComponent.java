/*
 * Exposes the mask field behind a form component through one accessor.
 */
package xcnf.core.view.form;

import xcnf.basicPackage.IMaskField;

public interface MaskComponent {

  IMaskField getMaskField();

}
