/*
 * Builds an inner Editor that edits a table or mask cell by picking an entry from a combo box
 * filled from a named keylist. The keylist is reached through a proxy that asks the view context's
 * KeylistManager for it by name. Before the combo is built, and on every refresh, the configured
 * filters are re-applied. Selectors added last time are removed, and each KeylistFilter adds one
 * whose value is a constant or is read from the edited row. When a value is taken outside select
 * mode, each DependentColumn copies a column of the matching keylist row into the edited row.
 * Closing the popup or pressing Enter ends editing, and Tab moves to the next cell.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorClass;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.basicPackage.IDataModel;
import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.AbstractKeylistProxy;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EmergingKeylistField;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.table.TableModels;

/**
 * Configured through its annotated fields; each Editor it creates reads these fields live through
 * the outer instance instead of copying them.
 */
@Published
@Deprecated(forRemoval = false, since = "11.1")
public final class EmergingKeylistEditor implements EditorFactory<EmergingKeylistField, EmergingKeylistField>,
	AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
	/**
	 * Read on every call of the proxy's getKeylistName, so the keylist is looked up under whatever
	 * this holds when the proxy builds its target.
	 */
	@EditorString.EdOptsString
	@ConfigurableField(editor = EditorString.class, label = "keylist", description = "The name of the designated keylist to use.")
	private String keylistName;
	
	/**
	 * Each entry adds exactly one selector to the keylist model per filterKeylist call, in list
	 * order.
	 */
	@EditorList.EdOptsList(editor = EditorClass.class)
	@EditorClass.EdOptsClass(clazz = KeylistFilter.class)
	@ConfigurableField(editor = EditorList.class, optional = true, label = "filters", description = "Filters to filter the entries of the keylist")
	private List<KeylistFilter> filters;
	
	/**
	 * Applied in list order each time updateValue runs outside select mode.
	 */
	@EditorList.EdOptsList(editor = EditorClass.class)
	@EditorClass.EdOptsClass(clazz = DependentColumn.class)
	@ConfigurableField(editor = EditorList.class, optional = true, label = "dependentColumns", description = "Columns to set with values from the keylist view, when selecting a value")
	private List<DependentColumn> dependentColumns;

	@Override
	public final xcnf.core.view.column.editor.Editor<EmergingKeylistField> getEditor(final ViewContext ctx, final EditDesc editDesc) {
		// A fresh Editor per call, bound to this factory's configuration; editDesc is not used
		// here.
		return new Editor(ctx);
	}

	@Override
	public final xcnf.core.view.column.editor.Editor<EmergingKeylistField> getSelectEditor(final ViewContext ctx,
			final EditDesc editDesc)
	{
		return this.getEditor(ctx, editDesc);
	}
	
	final class Editor extends AbstractEditor<EmergingKeylistField>
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Registered on whichever combo the editor uses, so closing the popup by choosing an entry
		 * or by clicking away both commit.
		 */
		private final PopupMenuListener popupMenuListener = new PopupMenuListener() {
			
			@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				// Commits first so the value is stored before focus leaves the combo.
				Editor.this.stopCellEditing();
				if (!Editor.this.isTableModus) {
					editorComponent.transferFocusUpCycle();
				}
			}
			
			@Override public void popupMenuCanceled(PopupMenuEvent e) {}
		};
		
		/**
		 * getViewContext delegates to the editor, so the constructor must set the context before
		 * anything touches this proxy.
		 */
		private final transient Keylist keylist = new AbstractKeylistProxy() {
			
			@Override
			public final ViewContext getViewContext() {
				return Editor.this.getViewContext();
			}
			
			@Override
			public String getKeylistName() {
				return EmergingKeylistEditor.this.keylistName;
			}
			
			@Override
			public Keylist createProxiedKeylist() {
				return this.getViewContext().getInstance(KeylistManager.class).getKeylist(this.getKeylistName());
			}
			
		};
		
		private final KeyListener keyListener = new KeyAdapter() {
			
			@Override
			public void keyPressed(final KeyEvent event) {
				char keyChar = event.getKeyChar();
				// Undefined characters and Ctrl combinations are ignored; Tab and Enter carry
				// defined characters, so they reach the switch.
				if ( ! Character.isDefined(keyChar) || event.isControlDown()) {
					return;
				}
				switch (event.getKeyCode()) {
				case KeyEvent.VK_TAB:
					editNext(event);
					break;
				case KeyEvent.VK_ENTER:
					Editor.this.stopCellEditing();
					// Commits, then moves focus out of the combo's text component so editing
					// visibly ends.
					editorComponent.getEditor().getEditorComponent().transferFocusUpCycle();
					break;
				default:
					break;
				}
			}
		};
		
		private JComboBox<EmergingKeylistField.Entry<Object, String>> editorComponent;
		/**
		 * Indices of the selectors added by the last filterKeylist call, kept so the next call can
		 * remove exactly those. It starts empty, so the first call removes nothing.
		 */
		private int[] activatedFilter = new int[0];

		
		Editor(final ViewContext ctx) {
			// Must come first, because the keylist proxy resolves through this context.
			this.setViewContext(ctx);
		}

		@Override
		public EmergingKeylistField newDataField(final int pdfModifier) {
			// The field allows null only when neither notNull nor usrNotNull is set; if usrNotNull
			// alone is true, the flag becomes false.
			EmergingKeylistField maskField =
					new EmergingKeylistField<>(this.keylist, ! getEditDesc().isNotNull() && ! getEditDesc().isUsrNotNull());
			maskField.init();
			return maskField;
		}

		@Override
		public void refresh() {
			// Re-filtering here lets filters with "@column" values follow the current row.
			filterKeylist();
		}
		
		private void filterKeylist()
		{
			// Assumes the keylist's model is a FilterModel; the cast fails otherwise.
			FilterModel keylistModel = (FilterModel) keylist.getModel();
			// Old selectors are removed and the model evaluated before new ones are added. With
			// two filters, the two indices stored last time are dropped, and two new ones replace
			// them.
			IntStream.of(activatedFilter).forEach(keylistModel::removeSelector);
			keylistModel.evaluate(-1, -1);
			// Uses myModel and myRow, so both must already be set; getTableCellEditorComponent
			// assigns them before calling initEditorComponent.
			activatedFilter = EmergingKeylistEditor.this.filters.stream().mapToInt(filter -> filter.filterModel(keylistModel, myModel, myRow)).toArray();
			keylistModel.evaluate(-1, -1);
		}

		@Override
		protected void initEditorComponent() {
			// No mask field means editing inside a table cell, so a new field and combo are built;
			// otherwise the mask field's own combo is reused.
			boolean initTableCellEditor = this.getMaskField() == null;
			// Filtering before the field is created makes the combo list only matching entries.
			filterKeylist();
			if (initTableCellEditor) {
				{ // initTableCellEditor
					EmergingKeylistField keylistField = newKeylistField();
					keylistField.filterComboBox();
					editorComponent = keylistField.getComponent();
					editorComponent.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
					editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
					// The shown value comes from the model at the converted row and column, not
					// from the value passed by the table.
					myValue = myModel.getValueAt(myRow, myColumn);
					editorComponent.setEnabled(true);
					editorComponent.setSelectedItem(keylistField.keyToEntryItem(myValue));
					// A press in the text part opens the popup, so a single click shows the list.
					editorComponent.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
						@Override public void mousePressed(final MouseEvent e) {
							editorComponent.showPopup();
						}
					});
				}
			} else {
				getMaskField().filterComboBox();
				editorComponent = getMaskField().getComponent();
			}
			{
				// Remove-then-add keeps one registration of each listener even when the reused
				// mask combo is initialised repeatedly.
				editorComponent.removePopupMenuListener(popupMenuListener);
				editorComponent.addPopupMenuListener(popupMenuListener);
				editorComponent.getEditor().getEditorComponent().removeKeyListener(keyListener);
				editorComponent.getEditor().getEditorComponent().addKeyListener(keyListener);
			}
		}
		
		private final EmergingKeylistField newKeylistField() {
			return this.newDataField(getEditDesc().getPdf());
		}

		@Override
		protected final Component getEditorComponent() {
			return editorComponent;
		}

		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
				final int row, final int column)
		{
			myModel = (IDataModel) table.getModel();
			myValue = value;
			isTableModus = true;
			isSelectMode = false;
			// View indices are converted to model indices, so sorting or reordered columns still
			// address the right cell; both must be set before initEditorComponent.
			myRow = table.convertRowIndexToModel(row);
			myColumn = table.convertColumnIndexToModel(column);
			initEditorComponent();
			myComponent = getEditorComponent();
			return myComponent;
		}
		
		@Override
		protected final Object getNewValue() {
			int selectedIndex = editorComponent.getSelectedIndex();
			// -1 means nothing is selected, which yields null.
			if (selectedIndex == -1) {
				return null;
			}
			return this.editorComponent.getItemAt(selectedIndex).getKey();
		}
		
		@Override
		protected void setNewValue(final Object value) {
			// Linear search by key equality; the first match is selected, and if nothing matches
			// the selection stays as it was.
			int size = this.editorComponent.getItemCount();
			for (int index = 0; index < size; index++) {
				EmergingKeylistField.Entry<Object, String> item = this.editorComponent.getItemAt(index);
				if (value.equals(item.getKey())) {
					this.editorComponent.setSelectedItem(item);
					break;
				}
			}
		}
		
		
		@Override
		protected void updateValue()
		{
			Object selectedItem = editorComponent.getSelectedItem();
			// A selection that is not an Entry, such as typed text, gives null.
			myValue = selectedItem instanceof EmergingKeylistField.Entry ? ((EmergingKeylistField.Entry<?, ?>)
					editorComponent.getSelectedItem()).getKey() : null;
			if (! isSelectMode) {
				// The row of the chosen key in the keylist; a negative row makes each
				// DependentColumn write null.
				int keylistRow = keylist.getRow(myValue);
				ViewModel keylistModel = keylist.getBaseModel();
				EmergingKeylistEditor.this.dependentColumns.forEach(dependentColumn -> dependentColumn.updateDependentColumn(myModel, myRow, keylistModel, keylistRow));
			}
		}
		

		@Override
		public boolean shouldSelectCell(final EventObject anEvent) {
			// Drag events never select the cell; every other event follows the base behaviour.
			if (anEvent instanceof MouseEvent) {
				MouseEvent event = (MouseEvent) anEvent;
				if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
					return false;
				}
			}

			return super.shouldSelectCell(anEvent);
		}

		@Override
		protected void startCellEditing() {
		}

		@Override
		public boolean supportEditNext() {
			return true;
		}
		
		@Override
		public void restoreCellEditing() {
		}
		
		@Override
		protected void removeListeners() {
			// Undoes the registrations made at the end of initEditorComponent.
			editorComponent.removePopupMenuListener(popupMenuListener);
			editorComponent.getEditor().getEditorComponent().removeKeyListener(keyListener);
		}
		
		@Override
		public int showErr(final String errMsg, final Component component)
		{
			// The stored model value is passed as the old value and the combo's selection as the
			// new one.
			Object oldValue = myModel.getValueAt(myRow, myColumn);
			return Editors.showErr(errMsg, component, this.isTableModus, myTable, myRow, myColumn, oldValue,
					editorComponent.getSelectedItem(), largeText);
		}

		@Override
		public String toString()
		{
			return MoreObjects
					.toStringHelper(this)
					.add("keylistName", EmergingKeylistEditor.this.keylistName)
					.toString();
		}
		
	}

	
	/**
	 * One filter condition applied to the keylist's model: compares keylistColumn against
	 * columnValue using operator.
	 */
	public static class KeylistFilter
		implements AnnotatedConfigurable<ViewContext, ConfigurableFactory>
	{
		
		@EditorString.EdOptsString
		@ConfigurableField(editor = EditorString.class, label = "keylistColumn", description = "The column from the keylist view to use for the filter")
		private String keylistColumn;
		
		@ConfigurableField(editor = EditorEnum.class, label = "operator")
		@EditorEnum.EdOptsEnum(sourceType = FilterOperator.class, dflt = "EQUALS")
		private FilterOperator operator;

		@EditorString.EdOptsString
		@ConfigurableField(editor = EditorString.class, label = "columnValue", description = "Constant value or @<columnName> for dynamic values from the current view")
		private String columnValue;

		/**
		 * Each constant carries the selector id handed to FilterModels.addSelector.
		 */
		public static enum FilterOperator {
			EQUALS (6),
			NOT_EQUALS (9);
			
			private final int selectorId;

			FilterOperator(int selectorId) {
				this.selectorId = selectorId;
			}

			public int getSelectorId() {
				return this.selectorId;
			}
		}
		
		private Object getFilterValue(final FilterModel modelToFilter, final IDataModel editorModel, final int editorRow)
		{
			// A leading "@" names a column of the edited view: "@status" reads column "status" at
			// editorRow. Any other text is a constant, converted by the keylist column's
			// description.
			if (columnValue.startsWith("@")) {
				return TableModels.getValueAt(editorModel, editorRow, this.columnValue.substring(1));
			}
			return ViewModels.findColumnDesc(modelToFilter, this.keylistColumn).loadInitialValue(this.columnValue);
		}

		
		public int filterModel(final FilterModel modelToFilter, final IDataModel editorModel, final int editorRow)
		{
			// The selector is added with a null value and then enabled with the resolved one; the
			// returned index lets the editor remove it on the next filter pass.
			int filterIndex = FilterModels.addSelector(modelToFilter, this.keylistColumn, this.operator.getSelectorId(), null);
			modelToFilter.enableSelector(filterIndex, this.getFilterValue(modelToFilter, editorModel, editorRow));
			return filterIndex;
		}
		
	}
	
	
	/**
	 * Copies one keylist column into one column of the edited row when a value is chosen.
	 */
	public static class DependentColumn
		implements AnnotatedConfigurable<ViewContext, ConfigurableFactory>
	{
		@EditorString.EdOptsString
		@ConfigurableField(editor = EditorString.class, label = "keylistColumn", description = "The column from the keylist view to copy the value from")
		private String keylistColumn;

		@EditorString.EdOptsString
		@ConfigurableField(editor = EditorString.class, label = "destinationColumn", description = "The column to copy the value to")
		private String destinationColumn;
		
		/**
		 * "." means "same name as keylistColumn": with keylistColumn "name" and destination ".",
		 * the target is "name". The result is memoized at the first get, so later changes to
		 * destinationColumn are not seen.
		 */
		private final Supplier<String> resolvedDestinationColumn = Suppliers.memoize(() -> "." .equals(this.destinationColumn)
			? this.keylistColumn : this.destinationColumn);
		
		private Object getValueToSet(final int selectedKeyRow, final ViewModel keylistModel)
		{
			// A negative row, meaning the key was not found, yields null, so the destination is
			// cleared.
			if (selectedKeyRow < 0) {
				return null;
			}
			return ViewModels.getValueAt(keylistModel, selectedKeyRow, this.keylistColumn);
		}
		
		/**
		 * Each finder is relied on to throw NoSuchElementException when its column is missing from
		 * its model.
		 */
		public void checkColumns(final ViewModel keylistModel, final IDataModel modelToUpdate) 
			throws NoSuchElementException
		{
			ViewModels.findColumn(keylistModel, this.keylistColumn);
			TableModels.findColumn(modelToUpdate, this.resolvedDestinationColumn.get());
		}

		public void updateDependentColumn(final IDataModel modelToUpdate, final int rowToUpdate, final ViewModel keylistModel, final int selectedKeyRow)
		{
			TableModels.setValueAt(modelToUpdate, this.getValueToSet(selectedKeyRow, keylistModel), rowToUpdate, resolvedDestinationColumn.get());
		}
		
	}


}
