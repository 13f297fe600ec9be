/*
 * Forwards generic view-model calls to an inner DelegateSelectModelAdapter, while column info,
 * cell values, edit descriptors, check and confirm go to a separately set select model, and table
 * listeners are attached to both the select and option models. parseParams extracts an inner view
 * name and a modifier string. configure must run after it and builds a ViewFrame for that view,
 * with date-group columns marked never-linked and, for names prefixed with ':', every selector and
 * column descriptor disabled. The delegate handles master-detail linking: it registers as a
 * satellite of the master model and, on refresh, passes the number from the master's first
 * selected row to the parent SelectPanelAdapter. DefaultModelAdapter supplies the no-op base for
 * that delegate.
 */
package xcnf.xselectPackage;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.model.AbstractViewModel;
import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.select.Selector;
import xcnf.core.view.validator.Validator;

public final class SelectModelAdapter extends ForwardingViewModel {
    
    /**
     * Created per instance as an inner-class object, so its findColumn can read this adapter's
     * selectModel.
     */
    private final DelegateSelectModelAdapter delegate = new DelegateSelectModelAdapter();

    /**
     * innerName and modifier are set only by parseParams and read by configure.
     */
    private String innerName;
    private String modifier;
    private ViewFrame viewFrame;
    /**
     * Set by package code and possibly null. getColumnCount, isModified and the listener methods
     * check for null, but the other data getters and confirm dereference it directly.
     */
    private IDataModel selectModel;
    private IDataModel optionModel;
    /**
     * True when the parsed name started with ':'. configure then disables the generated view's
     * descriptors.
     */
    private boolean disabled;

    @Override
    protected final IViewModelX delegate() {
        return delegate;
    }
    
    void setSelectModel(IDataModel selectModel) {
        this.selectModel = selectModel;
    }
    
    void setOptionModel(IDataModel optionModel) {
        this.optionModel = optionModel;
    }
    
    @Override
    public void addTableModelListener(TableModelListener l) {
        // A single listener is registered on both models so it sees changes from either one.
        // Removal below undoes both registrations.
        if (selectModel != null) {
            selectModel.addTableModelListener(l);
        }
        if (optionModel != null) {
            optionModel.addTableModelListener(l);
        }
    }
    
    @Override
    public void removeTableModelListener(TableModelListener l) {
        if (optionModel != null) {
            optionModel.removeTableModelListener(l);
        }
        if (selectModel != null) {
            selectModel.removeTableModelListener(l);
        }
    }
    
    @Override
    public void parseParams(String params) {

        // For example, "ORDERS {rows 5}" gives innerName "ORDERS" (the first whitespace-delimited
        // token) and modifier "rows 5 selectButton false selectFirst true". Without '{', the whole
        // string becomes the name. A '{' with no '}' after it makes substring throw, and an empty
        // name makes charAt(0) throw.
        final int startPos = params.indexOf('{');
        
        if (startPos != -1) {
            
            final StringTokenizer st = new StringTokenizer(params);
            final int endPos   = params.indexOf('}');

            innerName = st.nextToken();
            // The fixed settings are appended after the caller's text, and the else branch uses
            // them alone.
            modifier = params.substring(startPos + 1, endPos) + " selectButton false selectFirst true";
            
        } else {
            
            innerName   = params;
            modifier = "selectButton false selectFirst true";
        }
        
        // A leading ':' is stripped and recorded, so ":ORDERS" yields disabled = true and
        // innerName "ORDERS".
        if (innerName.charAt(0) == ':') {
            disabled = true;
            innerName = innerName.substring(1);
        }
    }

    @Override
    public void configure() {
        
        // Relies on parseParams having set innerName and modifier. Otherwise the generator
        // receives nulls.
        final ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
        
        generator.viewName(innerName);
        generator.viewModifier(new SimpleViewDescModifier(modifier));
        generator.columnModifier((viewName, columnDescs) -> {
            
            // Every ColumnDescDateGroup column of the generated view is marked never-linked. Other
            // column types are left untouched.
            for (AbstractColumnDesc columnDesc : columnDescs) {
                if (columnDesc instanceof ColumnDescDateGroup) {
                    ((ColumnDescDateGroup) columnDesc).setNeverLinked(true);
                }
            }
        });
        viewFrame = generator.generateViewFrame();
        
        // Appending this instance's hash code makes the id differ between adapters built for the
        // same inner view, barring a hash collision.
        viewFrame.setId(viewFrame.getId() + "@" + hashCode());
        
        if (disabled) {
            // Works on the view model of the frame just generated, so it must follow
            // generateViewFrame.
            modifySelectors(viewFrame.getViewPanel().getViewModel());
        }
    }
    
    private static void setSelectorsEnabled(Selector[] selctors, boolean enabled) {
        Stream.of(selctors).forEach(columnDesc -> columnDesc.setEnabled(enabled));
    }
    
    /**
     * Both the column descriptors and the selector descriptors are disabled.
     */
    private static void modifySelectors(ViewModel viewModel) {        
        setSelectorsEnabled(viewModel.getAllColumnDescs(), false);
        setSelectorsEnabled(viewModel.getAllSelectorDescs(), false);
    }

    @Override
    public int getColumnCount() {
        // Reports one column while no select model is set, which matches the delegate's findColumn
        // answering 0 for "BDO_NR" in that state.
        return selectModel == null ? 1 : selectModel.getColumnCount();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return selectModel.getColumnClass(columnIndex);
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        return selectModel.getColumnName(columnIndex);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return selectModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public EditDesc getEditDesc(int columnIndex) {
        return selectModel.getEditDesc(columnIndex);
    }

    @Override
    public boolean isModified() {
        // The option model counts only when a select model is also set. With selectModel null and
        // optionModel modified, this still returns false.
        boolean optionModified = false;
        if (optionModel != null) {
            optionModified = selectModel != null && optionModel.isModified();
        }
        return (selectModel != null && selectModel.isModified()) || optionModified;
    }
    
    @Override
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        // Only the select model is confirmed. The option model keeps its modified state.
        selectModel.confirm(onConfirmBeforeFireConsumer);
    }

    @Override
    public String checkValueAt(Object value, int rowIndex, int columnIndex) {
        return selectModel.checkValueAt(value, rowIndex, columnIndex);
    }

    ViewFrame getViewFrame() {
        return viewFrame;
    }
    
    /**
     * DelegateSelectModelAdapter.
     * This class is needed for accesing findColumn() for ( selectModel == null ),
     * to enable link with master table 
     * (MasterDetailController.switchDetailLinks - viewModel.findColumn(desc.linkColumn)
     *  and switchDetailLinks')
     *
     */
    class DelegateSelectModelAdapter extends DefaultModelAdapter {

        private static final long serialVersionUID = 1L;

        DelegateSelectModelAdapter() {
            super(null);
        }
        

        @Override
        public int findColumn(String columnName) {
            
            // The select model is read through the enclosing adapter because it can be set or
            // replaced after this delegate is created.
            if (SelectModelAdapter.this.selectModel == null) {
                // if selectModel is null , for all columns except "BDO_NR",
                // "-1" will be returned
                return "BDO_NR".equals(columnName) ? 0 : -1;
            }
            return super.findColumn(columnName);
        }


        @Override
        public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
            // Deregisters the previous satellite first, so repeated calls leave only the newest
            // master registered.
            if (myMaster != null) {
                myMaster.deregister();
            }
            myMasterModel = masterModel;
            myMaster      = new SimpleViewSatellite(myMasterModel, -1, this);
            myMaster.register();
            setLinkDesc(linkDesc);
            // Link indices are initialized only when the link descriptor names at least one
            // column. refresh reads myMasterIndex[0] and therefore depends on this having run.
            if (getLinkDesc() != null && getLinkDesc().linkColumn.length > 0) {
                initializeMasterDetailIndiciesWith(getLinkDesc().linkColumn);
            }
        }


        @Override
        public void refresh(String whereTerm) throws IOException {
            
            // whereTerm is ignored. Only the first selected master row is used, and the method
            // returns early if no row is selected or if that row's link value is null.
            int[] selected = myMaster.getBaseRowIndizes();
            if (selected.length == 0) {
                return;
            }
            
            // The value in the master's first link column is cast to Long, so any other type
            // throws ClassCastException.
            Long bdoNr = (Long) myMaster.getValueAt(selected[0], myMasterIndex[0]);
            if (bdoNr == null) {
                return;
            }
            // The view panel must be a SelectPanelAdapter, otherwise the cast throws. After the
            // new context is set, a deletion event for row 0 is fired to this delegate's
            // listeners.
            final SelectPanelAdapter parent = (SelectPanelAdapter) getViewPanel();
            parent.setNewContext(bdoNr);
            fireTableRowsDeleted(0, 0);
        }
    }
    
    /**
     * An AbstractViewModel whose overrides do nothing and return null, false, -1, 0, an empty
     * array, true or their own argument. It holds no data of its own.
     */
    static class DefaultModelAdapter extends AbstractViewModel {

        private static final long serialVersionUID = 1L;
        
        DefaultModelAdapter(ViewContext viewContext) {
            super(viewContext);
        }
        @Override
        public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {}
        @Override
        public void refresh(String whereTerm) throws IOException {}
        @Override
        public void preInit() {}
        @Override
        public void setWhere(String whereTerm) {}
        @Override
        public void parseParams(String params) {}
        @Override
        public void configure() {}
        /**
         * Callers get null here, so anything that relies on a descriptor must go through
         * SelectModelAdapter, which uses the select model instead.
         */
        @Override
        public EditDesc getEditDesc(int columnIndex) {return null; }
        @Override
        public boolean isModified() {return false;}
        @Override
        public void confirm(Consumer<Void> onConfirmBeforeFireConsumers) {}
        @Override
        public int getColumnCount() {return 0;}
        @Override
        public void init(int rows) {}
        @Override
        public void resize(int rows) {}
        @Override
        public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] desc) {}
        @Override
        public void loadValue(Object value, int rowIndex, int columnIndex) {}
        @Override
        public String storeValue(int rowIndex, int columnIndex) {
            return null;
        }
        @Override
        public boolean[] getInvalid() {
            return null;
        }
        @Override
        public boolean[] getDeleted() {
            return null;
        }
        @Override
        public boolean[][] getModified() {
            return null;
        }
        @Override
        public int getInsertIndex() {return -1;}
        @Override
        public int getInsertBase() {return -1;}
        @Override
        public void setInsertBase(int insertBase) {}
        @Override
        public void setKeys(int[] idKey) {}
        @Override
        public void setData(int dataSize, Object[][] data) {}
        @Override
        public void setRowList(List<Object[]> rowList) {}
        /**
         * Together with getColumnCount, this presents an empty zero-by-zero table.
         */
        @Override
        public int getRowCount() {return 0;}
        @Override
        public boolean isNew(int rowIndex) {return false;}
        @Override
        public boolean isModified(int rowIndex) {return false;}
        @Override
        public boolean isModified(int row, int column) {return false;}
        @Override
        public boolean isDeleted(int rowIndex) {return false;}
        @Override
        public boolean isEditing() {return false;}
        @Override
        public int insertRow() {return -1;}
        @Override
        public int restoreRow(int keyIndex, Object key) {return -1;}
        @Override
        public void insertModel(ViewModel model) {}
        @Override
        public void setRowInitializer(RowInitializer initializer) {}
        @Override
        public RowInitializer getRowInitializer() {return null;}
        @Override
        public boolean canInsert(boolean accessControl) {return false;}
        @Override
        public boolean canDelete(int rowIndex) {return false;}
        @Override
        public boolean canSort() {return false;}
        @Override
        public void deleteRow(int rowIndex) {}
        @Override
        public void deleteRows(int[] rowIndex) {}
        /**
         * Reports success without reordering anything. The other sort variants are likewise
         * no-ops.
         */
        @Override
        public boolean sort(int columnIndex, boolean ascending) {return true;}
        @Override
        public void sort(int columnIndex, boolean ascending, Object[] list) {}
        @Override
        public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {}
        @Override
        public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {}
        @Override
        public void setSortList(int columnIndex, Object[] list) {}
        @Override
        public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {}
        @Override
        public int getSortIndex() {return -1;}
        /**
         * Moving a row up or down returns the same index, so no move happens.
         */
        @Override
        public int upElement(int rowIndex) {return rowIndex;}
        @Override
        public int downElement(int rowIndex) {return rowIndex;}
        @Override
        public void exchangeRows(int rowIndex1, int rowIndex2) {}
        @Override
        public boolean isExpanded() {return false;}
        @Override
        public void save(boolean commit) throws Exception {}
        @Override
        public void rollback() {}
        @Override
        public void store() throws Exception {}
        @Override
        public void store(boolean ins, boolean upd, boolean del) throws Exception {}
        @Override
        public void commit() {}
        @Override
        public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) {}
        @Override
        public void removeDependentRows(int satIndex) {}
        @Override
        public void refresh(int rowIndex, int columnIndex) {}
        @Override
        public ViewModel makeClone() {return null;}
        /**
         * Returns an empty key array rather than null, so callers can iterate the result.
         */
        @Override
        public Object[] getKeys(int rowIndex) {return new Object[0];}
        @Override
        public int resolveKeys(int rowIndex, Object[] keys) {return -1;}
        @Override
        public ViewModel copy(int[] selected, boolean cloneDescs, boolean simple) {return null;}
        @Override
        public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {return null;}
        @Override
        public void resetModified() {}
        @Override
        public Object[][] getData() {return null;}
        @Override
        public void makeEmpty(boolean fire) {}
        @Override
        public ViewQuery getSelectQuery(String whereTerm, boolean rownum) {return null;}
        @Override
        public Validator getValidator() {return null;}
        @Override
        public void setMultipleEdit(boolean mode) {}
        @Override
        public boolean isSelectOn() {return false;}
        @Override
        public void setEditing(boolean editing, boolean fire) {}
        @Override
        public void enableChecks(boolean enabled) {}
        @Override
        public void refreshLink() {}
        @Override
        public void remap(boolean fire) {}
        @Override
        public void setExpanded(boolean expanded) {}
    }
}
