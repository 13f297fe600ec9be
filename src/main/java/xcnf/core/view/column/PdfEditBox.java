/*
 * An edit box whose component is a click panel chosen at construction: pdf 1 gives a ClickPanel,
 * and any other value gives a ClickPanelPdf.
 */
package xcnf.core.view.column;

import javax.swing.JComponent;

import xcnf.core.view.form.builder.ClickPanel;

import xf.xt.ClickPanelPdf;

public final class PdfEditBox extends EditBox {

  private static final long serialVersionUID = 1L;

  private final ClickPanel myClickPanel;

  public PdfEditBox(final int pdf) {
    super();
    myClickPanel = pdf == 1 ? new ClickPanel(this) : new ClickPanelPdf(this);
  }

  @Override
  public JComponent getComponent() {
    return myClickPanel;
  }

}
