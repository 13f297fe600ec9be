package xcnf.core.view.form.builder;

import xcnf.core.view.model.ViewModel;

/**
 * Input/output options for XML to RD (form) layout
 */
final class XmlToRdOptions extends RdToXmlOptions {
   /**
    * Adds the item model and replacement defaults to the RD-to-XML options.
    */
   public ViewModel itemModel;
   public Defaults  newDefaults;

   XmlToRdOptions(final Defaults def) {
      super(def);
   }
}
