/*
 * Mutable state shared by the table nodes while one layout is built from XML. The nodes read the
 * mode, model and defaults, add their components to panel, add their mask items to maskItemList
 * and add their data panels to linkItemList.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.ISelectPane;

/**
 * Input/output options for XML to table/RD layout
 */
public class XmlToTableOptions
{
   public IDataPanel.Mode                     tableMode;
   public ViewPanel                           viewPanel;
   public IDataModel                          dataModel;
   public boolean                             allNew;
   public boolean[]                           modified;
   public ISelectDialogPanel                  dialogPanel;
   public JPanel                              panel;
   public TableLayout                         tableLayout;
   public boolean                             mustUse;
   /**
    * Not initialized here; XtChoiceItemNode appends to it without a null check, so it must be set
    * before choice nodes run.
    */
   public List<IMaskItem>                     maskItemList;
   public List<IDataPanel>                    linkItemList  = new ArrayList<IDataPanel>();
   public List<ISelectPane>                   linkSelectList;
   public Defaults                            defaults;
   public XtNetSourceDesc                     nsd;
   public ViewContext                         context;

   public XmlToTableOptions(Defaults def) {
      // A null argument falls back to fresh Defaults, so nodes can dereference defaults without
      // checking.
      defaults = (def != null ? def :  new Defaults());
   }
}
