/*
 * Gives graphic panes a MaskPane base whose IDataPanel methods mostly answer neutrally: no row is
 * empty, nothing is modified, refreshed or saved, there are no mask items, and the multi-edit and
 * select panel factories return null. Subclasses have to supply redraw. setModel keeps the view
 * model in the inherited dataModel field, and the pane reports itself as its own component and its
 * only data panel. The command panel comes from the inherited myCmdPanel field.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.view.Viewlet;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.ISelectPane;

public abstract class AbstractGrafikPane extends MaskPane implements IDataPanel {

   private static final long serialVersionUID = 1L;

   /**
    * Konstruktor der AbstractGrafikPane
    */
   protected AbstractGrafikPane() {
      // Without a layout argument the pane uses a BorderLayout.
      this(new BorderLayout());
   }
   
   /**
    * Konstruktor der AbstractGrafikPane
    */
   protected AbstractGrafikPane(final LayoutManager layout) {
      super(layout);
   }

   /**
    * The only abstract method; nothing in this class calls it, so when drawing happens is left to
    * callers.
    */
   public abstract void redraw();
   
   @Override
   public void clear() {
   }

   @Override
   public boolean isEmpty(final int row) {
      // No row ever counts as empty, whatever the index.
      return false;
   }

   @Override
   public boolean doRefresh(final boolean checkModif) {
      return false;
   }

   @Override
   public boolean checkForModification() {
      return false;
   }

   @Override
   public Viewlet.SaveType checkForSave(final boolean refreshFocus) {
      // NONE means nothing needs saving, matching the false from checkForModification.
      return Viewlet.SaveType.NONE;
   }

   @Override
   public boolean refreshLov(final int[] viewCols,
                             final boolean refreshFocus) {
      return false;
   }

   @Override
   public void setContainer(final JPanel actTopPanel) {
   }

   @Override
   public JPanel getMEditPanel(final String            params,
                               final IDataModel        dm,
                               final List<IMaskItem     > newMaskItems,
                               final boolean           allExist,
                               final boolean[]         mEditExistOpen) {
      // Both panel factories return null, so a graphic pane offers no multi-edit or select panel.
      return null;
   }

   @Override
   public JPanel getSelectPanel(final String            params,
                                final IDataModel        dm,
                                final List<IMaskItem     > newMaskItems,
                                final ISelectDialogPanel dialogPanel) {
      return null;
   }

   @Override
   public IMaskItem[] getMaskItem() {
      // A new zero-length array rather than null, so loops over the result simply run zero times.
      return new IMaskItem [0];
   }

   @Override
   public void fill(final int[]      rows,
                    final IMaskPane.FillReason reason) {
   }

   @Override
   public void checkSetTabColor() {
   }

   @Override
   public boolean isAnyOn() {
      return false;
   }
   
   @Override
   public void setModel(final ViewModel dm,
                        final int        idx) {
      // idx is ignored; only the model reference is kept.
      dataModel = dm;
   }

   @Override
   public final JComponent getComponent() {
      return this;
   }
   
   @Override
   public final List<IDataPanel> getDataPanels() {
      // List.of returns an unmodifiable list that holds just this pane.
      return List.of(this);
   }
   
   @Override
   public List<ISelectPane> getSelectPanel() {
      return null;
   }

   @Override
   public AbstractCmdPanel getCmdPanel() {
      // myCmdPanel is inherited and not assigned in this class.
      return myCmdPanel;
   }
}

// EOF
