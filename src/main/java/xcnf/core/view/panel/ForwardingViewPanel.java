/*
 * Implements every ViewPanel operation by forwarding it, with the same arguments, to the panel
 * returned by delegate(), and returns the delegate's result unchanged. A subclass supplies
 * delegate() and overrides only the operations it wants to change; every other call reaches the
 * wrapped panel. delegate() is called afresh for each operation, so a subclass may switch the
 * target at run time. It must never return null, which makes each forward throw, or the wrapper
 * itself, which makes each forward recurse without end. Guava's ForwardingObject also forwards
 * toString, while equals and hashCode keep identity semantics.
 */
package xcnf.core.view.panel;

import com.google.common.collect.ForwardingObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.validator.ValidatorException;

//******************************************************************************
/**
 * This abstract class implements all methods of the interface {@link ViewPanel} by delegating these to another instance
 * of {@code ViewPanel}. This class is useful to extend with.
 */
public abstract class ForwardingViewPanel extends ForwardingObject implements ViewPanel {

  /**
   * Constructs a new instance of this class.
   */
  protected ForwardingViewPanel() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected abstract ViewPanel delegate();

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#registerContextObject(String, Object)
   */
  @Override
  public void registerContextObject(String objectName, Object object) {
    // The wrapper keeps no state of its own. Registration, removal and lookup all act on whatever
    // panel delegate() returns, so they agree with direct calls on the wrapped panel only while
    // delegate() keeps returning the same one.
    delegate().registerContextObject(objectName, object);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#deregisterContextObject(String)
   */
  @Override
  public Object deregisterContextObject(String objectName) {
    // The return value passes through untouched, so its meaning, including any null, is defined by
    // the delegate.
    return delegate().deregisterContextObject(objectName);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getContextObject(String, Class)
   */
  @Override
  public <T> T getContextObject(String name, Class<T> type) {
    // The type token goes through unchanged; any cast or type mismatch is handled inside the
    // delegate, not here.
    return delegate().getContextObject(name, type);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#checkForModification()
   */
  @Override
  public boolean checkForModification() {
    // Overriding isModified in a subclass does not change this result, because the delegate
    // answers from its own methods rather than the wrapper's; calls the delegate makes on itself
    // never come back through this class.
    return delegate().checkForModification();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#checkForSave(boolean)
   */
  @Override
  public Viewlet.SaveType checkForSave(boolean reload) {
    // Both the reload flag and the returned Viewlet.SaveType pass straight through, so the
    // delegate alone makes the save decision.
    return delegate().checkForSave(reload);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#validate(boolean)
   */
  @Override
  public void validate(boolean expandValidationToDetails) throws ValidatorException {
    // A ValidatorException from the delegate propagates to the caller unchanged; nothing here
    // catches or wraps it.
    delegate().validate(expandValidationToDetails);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#deepValidation()
   */
  @Override
  public void deepValidation() throws ValidatorException {
    // As with validate, a failure surfaces as the delegate's own ValidatorException.
    delegate().deepValidation();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#save(boolean)
   */
  @Override
  public void save(boolean commit) throws Exception {
    // The method is declared to throw Exception, so any checked failure from the delegate's save
    // reaches the caller as is.
    delegate().save(commit);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#store()
   */
  @Override
  public void store() throws Exception {
    // Checked exceptions propagate the same way as for save; the wrapper adds no cleanup.
    delegate().store();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#confirm()
   */
  @Override
  public void confirm() {
    delegate().confirm();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#commit()
   */
  @Override
  public void commit() throws Exception {
    // A failing commit throws out of this method immediately; the wrapper performs no rollback or
    // afterCommit call of its own.
    delegate().commit();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#afterCommit()
   */
  @Override
  public void afterCommit() {
    // The wrapper does not sequence commit and afterCommit. Each is forwarded independently, so
    // callers must keep the order the delegate needs.
    delegate().afterCommit();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#refresh()
   */
  @Override
  public void refresh() {
    delegate().refresh();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doCommit()
   */
  @Override
  public void doCommit() {
    delegate().doCommit();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doRefresh(boolean)
   */
  @Override
  public boolean doRefresh(boolean reload) {
    // The boolean comes from the delegate; the wrapper neither inspects nor alters it.
    return delegate().doRefresh(reload);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doSaveLayout()
   */
  @Override
  public void doSaveLayout() {
    delegate().doSaveLayout();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#refreshLov(int[], boolean)
   */
  @Override
  public boolean refreshLov(int[] columnIndex, boolean reload) {
    // The same array object reaches the delegate without a copy, so any change the delegate makes
    // to its elements is visible to the caller.
    return delegate().refreshLov(columnIndex, reload);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#parseParams(String)
   */
  @Override
  public void parseParams(String params) {
    // The params string is forwarded verbatim; parsing and null handling belong to the delegate.
    delegate().parseParams(params);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getViewContext()
   */
  @Override
  public ViewContext getViewContext() {
    // The context reference is returned exactly as the delegate provides it, with no wrapping
    // added.
    return delegate().getViewContext();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#init()
   */
  @Override
  public void init() {
    // The lifecycle steps init, start, close and closeForInit are forwarded one by one. The
    // wrapper enforces no order between them.
    delegate().init();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#start()
   */
  @Override
  public void start() {
    delegate().start();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#close()
   */
  @Override
  public void close() {
    delegate().close();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#closeForInit()
   */
  @Override
  public void closeForInit() {
    delegate().closeForInit();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#ignoreLayout()
   */
  @Override
  public void ignoreLayout() {
    delegate().ignoreLayout();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setModifiedLabelEnabled(boolean)
   */
  @Override
  public void setModifiedLabelEnabled(boolean enabled) {
    delegate().setModifiedLabelEnabled(enabled);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setDesiredSize(int, int)
   */
  @Override
  public void setDesiredSize(int xWidth, int yTop) {
    // Both values are plain ints passed on without a range check.
    delegate().setDesiredSize(xWidth, yTop);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setDesiredMaskSize(int, int)
   */
  @Override
  public void setDesiredMaskSize(int xWidth, int yBottom) {
    // Unlike setDesiredSize, the second value here is a bottom coordinate; both are passed on as
    // received.
    delegate().setDesiredMaskSize(xWidth, yBottom);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setParentFrame(javax.swing.JInternalFrame)
   */
  @Override
  public void setParentFrame(JInternalFrame frame) {
    // A later getParentFrame through the wrapper asks the same delegate, so setter and getter stay
    // consistent only while delegate() returns the same panel.
    delegate().setParentFrame(frame);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setCreator(xcnf.core.view.creator.Creator)
   */
  @Override
  public void setCreator(Creator creator) {
    delegate().setCreator(creator);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setParentId(String)
   */
  @Override
  public void setParentId(String parentId) {
    // The same set/get pairing applies to the parent id: both halves reach whatever panel
    // delegate() currently returns.
    delegate().setParentId(parentId);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getParentId()
   */
  @Override
  public String getParentId() {
    return delegate().getParentId();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getParentFrame()
   */
  @Override
  public JInternalFrame getParentFrame() {
    return delegate().getParentFrame();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setParentDialog(javax.swing.JDialog)
   */
  @Override
  public void setParentDialog(JDialog dialog) {
    delegate().setParentDialog(dialog);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getParentDialog()
   */
  @Override
  public JDialog getParentDialog() {
    return delegate().getParentDialog();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setPosition()
   */
  @Override
  public void setPosition() {
    delegate().setPosition();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setViewDesc(ViewDesc)
   */
  @Override
  public void setViewDesc(ViewDesc viewDesc) {
    // Setting the description on the delegate means getViewDesc and getViewName through the
    // wrapper report the delegate's values, not anything held here.
    delegate().setViewDesc(viewDesc);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getViewDesc()
   */
  @Override
  public ViewDesc getViewDesc() {
    return delegate().getViewDesc();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getViewName()
   */
  @Override
  public String getViewName() {
    return delegate().getViewName();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setViewModel(xcnf.core.view.model.ViewModel)
   */
  @Override
  public void setViewModel(ViewModel viewModel) {
    // The model is handed to the delegate as is; getViewModel through the wrapper reads it back
    // from the same place.
    delegate().setViewModel(viewModel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getViewModel()
   */
  @Override
  public ViewModel getViewModel() {
    return delegate().getViewModel();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setCmdPanel(xcnf.core.view.panel.cmd.AbstractCmdPanel)
   */
  @Override
  public void setCmdPanel(AbstractCmdPanel cmdPanel) {
    // Command and filter panels are attached to the delegate, so the wrapper has no panel of its
    // own to return.
    delegate().setCmdPanel(cmdPanel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getCmdPanel()
   */
  @Override
  public AbstractCmdPanel getCmdPanel() {
    return delegate().getCmdPanel();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setFilterPanel(xcnf.core.view.panel.filter.FilterPanel)
   */
  @Override
  public void setFilterPanel(FilterPanel filterPanel) {
    delegate().setFilterPanel(filterPanel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getFilterPanel()
   */
  @Override
  public FilterPanel getFilterPanel() {
    return delegate().getFilterPanel();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getComponent()
   */
  @Override
  public Component getComponent() {
    // This is the delegate's component. The wrapper extends ForwardingObject and is not itself a
    // Swing component, so layout code must use this value to place the panel.
    return delegate().getComponent();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getJTable()
   */
  @Override
  public JTable getJTable() {
    return delegate().getJTable();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getCnfTable()
   */
  @Override
  public ViewTable getCnfTable() {
    // Both table getters return the delegate's tables directly, without wrapping.
    return delegate().getCnfTable();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#select()
   */
  @Override
  public void select() {
    // The selection variants select, selectCount, addSelect, intersectSelect and diffSelect map
    // one to one onto the delegate's matching methods. None falls back on another.
    delegate().select();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#selectCount()
   */
  @Override
  public void selectCount() {
    delegate().selectCount();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#addSelect()
   */
  @Override
  public void addSelect() {
    delegate().addSelect();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#intersectSelect()
   */
  @Override
  public void intersectSelect() {
    delegate().intersectSelect();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#diffSelect()
   */
  @Override
  public void diffSelect() {
    delegate().diffSelect();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#sortOnLoad()
   */
  @Override
  public void sortOnLoad() {
    delegate().sortOnLoad();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setMaster(ViewPanel)
   */
  @Override
  public void setMaster(ViewPanel masterPanel) {
    // The argument goes through as is. If it is itself a forwarding panel, the delegate receives
    // the wrapper, not the panel behind it.
    delegate().setMaster(masterPanel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getMaster()
   */
  @Override
  public ViewPanel getMaster() {
    // The result is not wrapped, so callers get whatever panel object the delegate reports.
    return delegate().getMaster();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getActionHandler()
   */
  @Override
  public ActionHandler getActionHandler() {
    return delegate().getActionHandler();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#stopEditing()
   */
  @Override
  public boolean stopEditing() {
    // The delegate's boolean is returned as is; the wrapper does not retry or cancel editing when
    // it is false.
    return delegate().stopEditing();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#checkForSaveOnClose()
   */
  @Override
  public boolean checkForSaveOnClose() {
    return delegate().checkForSaveOnClose();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#checkNotNullRecursive()
   */
  @Override
  public boolean checkNotNullRecursive() {
    return delegate().checkNotNullRecursive();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#isModified()
   */
  @Override
  public boolean isModified() {
    return delegate().isModified();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#isModifiedRecursive()
   */
  @Override
  public boolean isModifiedRecursive() {
    // Recursion over detail panels, if any, runs entirely inside the delegate and never passes
    // through this wrapper.
    return delegate().isModifiedRecursive();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#showSelectDialog()
   */
  @Override
  public boolean showSelectDialog() {
    return delegate().showSelectDialog();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setContext(long)
   */
  @Override
  public void setContext(long context) {
    // The long context value is forwarded without conversion.
    delegate().setContext(context);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#silentSelection()
   */
  @Override
  public void silentSelection() {
    delegate().silentSelection();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#loadCriteria()
   */
  @Override
  public void loadCriteria() {
    delegate().loadCriteria();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getSelectDialogPanel(boolean, boolean,
   *      xcnf.basicPackage.ISelectDialogPanel)
   */
  @Override
  public ISelectDialogPanel getSelectDialogPanel(boolean linked, boolean editable, ISelectDialogPanel parent) {
    // Both flags and the parent panel reach the delegate in the order received, and the created
    // panel is returned unwrapped.
    return delegate().getSelectDialogPanel(linked, editable, parent);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getSelectPanel(boolean,
   *      xcnf.basicPackage.ISelectDialogPanel, java.lang.String)
   */
  @Override
  public ISelectDialogPanel getSelectPanel(boolean editable, final ISelectDialogPanel parent, final String columns) {
    // The final modifiers on parent and columns only prevent reassignment inside this method; they
    // have no effect on the delegate call.
    return delegate().getSelectPanel(editable, parent, columns);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#makeDetailPanel(String)
   */
  @Override
  public ViewPanel makeDetailPanel(String linkName) {
    // The new detail panel comes from the delegate and is not wrapped, so overrides in a subclass
    // of this class do not apply to it.
    return delegate().makeDetailPanel(linkName);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#makeDetailPanel(xcnf.core.view.link.LinkDesc, boolean)
   */
  @Override
  public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
    // Same as the single-argument form: the returned panel is the delegate's object, not a
    // forwarding one.
    return delegate().makeDetailPanel(linkDesc, inTabbed);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#openDetail(String, boolean)
   */
  @Override
  public ViewPanel openDetail(String linkName, boolean controlDown) {
    // The two openDetail overloads pick the detail by link name or by index, and each goes to the
    // delegate's matching overload.
    return delegate().openDetail(linkName, controlDown);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#openDetail(int, boolean)
   */
  @Override
  public ViewPanel openDetail(int index, boolean controlDown) {
    return delegate().openDetail(index, controlDown);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#openDefaultDetail(boolean)
   */
  @Override
  public ViewPanel openDefaultDetail(boolean controlDown) {
    return delegate().openDefaultDetail(controlDown);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setInner()
   */
  @Override
  public void setInner() {
    delegate().setInner();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#isInner()
   */
  @Override
  public boolean isInner() {
    return delegate().isInner();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setLinkDescs(xcnf.core.view.link.LinkDesc[])
   */
  @Override
  public void setLinkDescs(LinkDesc[] linkDescs) {
    // The array reference is handed over without a copy, so later changes the caller makes to it
    // are visible to the delegate if the delegate keeps it.
    delegate().setLinkDescs(linkDescs);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getLinkDescs()
   */
  @Override
  public LinkDesc[] getLinkDescs() {
    // The array is returned directly, so changes to its elements reach the delegate's own array if
    // it hands out its own.
    return delegate().getLinkDescs();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getDetailButtons()
   */
  @Override
  public JButton[] getDetailButtons() {
    return delegate().getDetailButtons();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getLinkDesc(String)
   */
  @Override
  public LinkDesc getLinkDesc(String linkName) {
    return delegate().getLinkDesc(linkName);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#makeEmptyDetailPanel(xcnf.core.view.link.LinkDesc)
   */
  @Override
  public ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc) {
    // Like makeDetailPanel, the resulting panel is returned unwrapped.
    return delegate().makeEmptyDetailPanel(linkDesc);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setInTabbed(boolean)
   */
  @Override
  public void setInTabbed(boolean inTabbed) {
    delegate().setInTabbed(inTabbed);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setRowSelection(int)
   */
  @Override
  public void setRowSelection(int row) {
    // The row index is not range-checked here; handling of an out-of-range value is up to the
    // delegate.
    delegate().setRowSelection(row);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#fillMaskPane(IMaskPane.FillReason)
   */
  @Override
  public void fillMaskPane(IMaskPane.FillReason fillReason) {
    delegate().fillMaskPane(fillReason);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getTabbedViewPanel()
   */
  @Override
  public TabbedViewPanel getTabbedViewPanel() {
    // Tab-related objects (tabbed view panel, tabbed panes) all come from the delegate, so tab
    // operations through the wrapper act on the delegate's tabs.
    return delegate().getTabbedViewPanel();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#resetTvp()
   */
  @Override
  public void resetTvp() {
    delegate().resetTvp();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#activateTab(String)
   */
  @Override
  public void activateTab(String tabName) {
    delegate().activateTab(tabName);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getLinkModifier(xcnf.core.view.model.ViewModel, String)
   */
  @Override
  public ViewDescModifier getLinkModifier(ViewModel model, String spec) {
    // Both modifier lookups pass the model and spec string unchanged and return the delegate's
    // result without wrapping.
    return delegate().getLinkModifier(model, spec);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getLinkCdModifier(xcnf.core.view.model.ViewModel, String)
   */
  @Override
  public ColumnDescModifier getLinkCdModifier(ViewModel model, String spec) {
    return delegate().getLinkCdModifier(model, spec);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getContextMenu()
   */
  @Override
  public JPopupMenu getContextMenu() {
    return delegate().getContextMenu();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getTabbedPane()
   */
  @Override
  public JComponent getTabbedPane() {
    return delegate().getTabbedPane();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getXTabbedPane()
   */
  @Override
  public XTabbedPane getXTabbedPane() {
    return delegate().getXTabbedPane();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#showPanel(ViewPanel)
   */
  @Override
  public boolean showPanel(ViewPanel viewPanel) {
    return delegate().showPanel(viewPanel);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#showColumn(String)
   */
  @Override
  public IMaskPane showColumn(String name) {
    return delegate().showColumn(name);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getMaskType()
   */
  @Override
  public int getMaskType() {
    return delegate().getMaskType();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doCopy()
   */
  @Override
  public List<CopyBuffer> doCopy() {
    // The returned list of CopyBuffer objects is the delegate's; its type matches what
    // doPaste(List, boolean) accepts.
    return delegate().doCopy();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#copy()
   */
  @Override
  public void copy() {
    delegate().copy();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doPaste(boolean)
   */
  @Override
  public void doPaste(boolean bypassAccCtrl) {
    // Both doPaste overloads forward the access-control bypass flag unchanged, so the wrapper
    // neither widens nor narrows it.
    delegate().doPaste(bypassAccCtrl);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doPaste(List, boolean)
   */
  @Override
  public void doPaste(List<CopyBuffer> copyBuffers, boolean bypassAccCtrl) {
    delegate().doPaste(copyBuffers, bypassAccCtrl);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doImport(boolean)
   */
  @Override
  public Importer doImport(boolean diff) {
    // The diff flag and the returned Importer pass through unchanged.
    return delegate().doImport(diff);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doExpand()
   */
  @Override
  public void doExpand() {
    delegate().doExpand();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doReduce()
   */
  @Override
  public void doReduce() {
    delegate().doReduce();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doInsert()
   */
  @Override
  public int doInsert() {
    // The int result comes straight from the delegate and is not interpreted here.
    return delegate().doInsert();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doConfirm()
   */
  @Override
  public void doConfirm() {
    delegate().doConfirm();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#saveSelection()
   */
  @Override
  public int[] saveSelection() {
    // The returned array comes from the delegate; any later restoreSelection call through the
    // wrapper also reaches the delegate, but only while delegate() returns the same panel.
    return delegate().saveSelection();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#selectFirstRow()
   */
  @Override
  public void selectFirstRow() {
    delegate().selectFirstRow();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#clearSelection()
   */
  @Override
  public void clearSelection() {
    delegate().clearSelection();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#restoreSelection(boolean)
   */
  @Override
  public void restoreSelection(boolean recursive) {
    delegate().restoreSelection(recursive);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#restoreSelection()
   */
  @Override
  public void restoreSelection() {
    // The two restoreSelection overloads are forwarded separately. If the delegate's no-argument
    // form calls its boolean form, that inner call stays inside the delegate.
    delegate().restoreSelection();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getAction(StdFunc.ActionType)
   */
  @Override
  public Action getAction(StdFunc.ActionType type) {
    return delegate().getAction(type);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getScrollPane()
   */
  @Override
  public JScrollPane getScrollPane() {
    return delegate().getScrollPane();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#configureTable(boolean, boolean, int)
   */
  @Override
  public void configureTable(boolean save, boolean scrollabel, int buttons) {
    // The arguments keep their order save, scrollabel, buttons. The meaning of the buttons int is
    // set by the delegate.
    delegate().configureTable(save, scrollabel, buttons);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#refreshSelected()
   */
  @Override
  public void refreshSelected() {
    delegate().refreshSelected();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#restrictRefresh()
   */
  @Override
  public void restrictRefresh() {
    delegate().restrictRefresh();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getDetailPanel(String)
   */
  @Override
  public ViewPanel getDetailPanel(String linkName) {
    // Looks up the detail panel on the delegate and returns it unwrapped, including any null the
    // delegate yields.
    return delegate().getDetailPanel(linkName);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#saveColumnLayout()
   */
  @Override
  public void saveColumnLayout() {
    delegate().saveColumnLayout();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#saveColumnConfig()
   */
  @Override
  public void saveColumnConfig() {
    delegate().saveColumnConfig();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setTableVisible(boolean, boolean)
   */
  @Override
  public void setTableVisible(boolean hasViewTable, boolean visible) {
    delegate().setTableVisible(hasViewTable, visible);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#openLinkDialog(xcnf.core.view.link.LinkDesc)
   */
  @Override
  public void openLinkDialog(LinkDesc linkDesc) {
    delegate().openLinkDialog(linkDesc);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#openContextMenu(MouseEvent)
   */
  @Override
  public void openContextMenu(MouseEvent event) {
    // The mouse event reaches the delegate unchanged, including its source and coordinates.
    delegate().openContextMenu(event);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getDcd()
   */
  @Override
  public DeepCopyDelete getDcd() {
    return delegate().getDcd();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#addViewPanelListener(ViewPanelListener)
   */
  @Override
  public void addViewPanelListener(ViewPanelListener listener) {
    // Listeners are registered on the current delegate. If delegate() later returns a different
    // panel, they stay attached to the old one.
    delegate().addViewPanelListener(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#removeViewPanelListener(ViewPanelListener)
   */
  @Override
  public void removeViewPanelListener(ViewPanelListener listener) {
    // Removal goes to whatever delegate() returns now. If that differs from the panel that got the
    // listener, the listener stays where it was.
    delegate().removeViewPanelListener(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#doHistory(String)
   */
  @Override
  public int doHistory(String remark) {
    return delegate().doHistory(remark);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#showSelectOn()
   */
  @Override
  public void showSelectOn() {
    delegate().showSelectOn();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#preventDefaultLink()
   */
  @Override
  public void preventDefaultLink() {
    delegate().preventDefaultLink();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#getUpdater()
   */
  @Override
  public Updater getUpdater() {
    return delegate().getUpdater();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#setEditable(boolean)
   */
  @Override
  public void setEditable(boolean editable) {
    // Editability is set on the delegate; the wrapper holds no flag of its own.
    delegate().setEditable(editable);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#addPropertyChangeListener(String, java.beans.PropertyChangeListener)
   */
  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // As with view panel listeners, add and remove reach whichever panel delegate() returns at the
    // time of the call.
    delegate().addPropertyChangeListener(propertyName, listener);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ViewPanel#removePropertyChangeListener(String, java.beans.PropertyChangeListener)
   */
  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    delegate().removePropertyChangeListener(propertyName, listener);
  }
}
