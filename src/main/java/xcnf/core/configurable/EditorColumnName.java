/*
 * Edits a single column name through an editable, autocompleting Swing combo box whose entries
 * come from a data model's columns. The editor holds the value. The Swing factory, created lazily,
 * copies that value into the combo box when it is set and reads it back before each getConfig or
 * getValue; both directions do nothing until the component exists. Suggestions show a name
 * together with its label, but only the bare column name is stored.
 */
package xcnf.core.configurable;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import de.fraunhofer.iosb.ilt.configurable.GuiFactoryFx;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDefault;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

import xcnf.basicPackage.IDataModel;

public final class EditorColumnName extends EditorDefault<String> {
	
	private final String deflt;
	private String value;
	private final String[] suggestions;
	private final IDataModel edtCtx;
	
	private FactoryColumnNameSwing factorySwing;

	public EditorColumnName(IDataModel edtCtx, String deflt) {
		this(edtCtx, deflt, "", "");
	}
	
	public EditorColumnName(IDataModel edtCtx, String deflt, String label, String description) {
		this.edtCtx = edtCtx;
		this.deflt = deflt;
		this.value = deflt;
		setLabel(label);
		setDescription(description);
		// A null model gives zero suggestions, leaving free text entry only.
		int columnCount = edtCtx == null ? 0 : edtCtx.getColumnCount();
		// Entries follow column index order, which readComponent relies on to map a selected entry
		// back to its column; for example, column ID labelled Id shows as "ID  ( Id )".
		this.suggestions = IntStream.range(0, columnCount)
		    .mapToObj(index -> edtCtx.getColumnName(index) + "  ( " + edtCtx.getEditDesc(index).columnLabel + " )")
			.toArray(String[]::new);
	}

	@Override
	public void setConfig(JsonElement config) {
		// A missing or non-primitive config falls back to the default given at construction.
		value = config != null && config.isJsonPrimitive() ? config.getAsJsonPrimitive().getAsString() : deflt;
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		// Pulls any edit from the combo box first, so the returned JSON matches what is shown.
		readComponent();
		return new JsonPrimitive(value);
	}

	@Override
	public String getValue() {
		readComponent();
		return value;
	}
	
	/**
	 * Reads and writes the field without touching the component, so the Swing factory can exchange
	 * the value without starting another read or fill.
	 */
	String getRawValue() {
		return value;
	}
	
	void setRawValue(String value) {
		this.value = value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		fillComponent();
	}
	
	private void readComponent() {
		if (factorySwing != null)
			factorySwing.readComponent();
	}

	private void fillComponent() {
		if (factorySwing != null)
			factorySwing.fillComponent();
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		if (factorySwing == null)
			factorySwing = new FactoryColumnNameSwing(this);
		return factorySwing;
	}

	@Override
	public GuiFactoryFx getGuiFactoryFx() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public static class FactoryColumnNameSwing implements GuiFactorySwing {

		private final EditorColumnName parent;
		private JComboBox<String> items;
		private JComponent component;

		public FactoryColumnNameSwing(EditorColumnName parent) {
			this.parent = parent;
		}

		private void createComponent() {
			JPanel panel = new JPanel(new BorderLayout());
			component = panel;
			items = new JComboBox<>(parent.suggestions);
			items.setEditable(true);
			AutoCompleteDecorator.decorate(items, new ObjectToStringConverter() {
				// every part after an underscore also matches the item
				@Override
				public String[] getPossibleStringsForItem(Object item) {
					String work = getPreferredStringForItem(item);
					List<String> optionList = new ArrayList<>();
					optionList.add(work);
					// The test idx > 0 stops at a leading underscore. "ORDER_DATE  ( Date )" also
					// matches as "DATE  ( Date )", while "_X" yields only itself.
					for (int idx = work.indexOf('_'); idx > 0; idx = work.indexOf('_')) {
						work = work.substring(idx + 1);
						optionList.add(work);
					}
					return optionList.toArray(String[]::new);
				}
				@Override
				public String getPreferredStringForItem(Object item) {
					return item == null ? null : item.toString();
				}
			});
			panel.add(items, BorderLayout.CENTER);
			panel.add(parent.getHelpButton(), BorderLayout.WEST);
			fillComponent();
		}

		@Override
		public JComponent getComponent() {
			if (component == null) {
				createComponent();
			}
			return component;
		}

		private void fillComponent() {
			if (component == null)
				return;
			// A stored bare name such as "ID" does not equal a suggestion such as "ID  ( Id )", so
			// it appears as typed text with no selected index.
			items.setSelectedItem(parent.getRawValue());
		}

		public void readComponent() {
			if (component == null)
				return;
			// Stores the column name of the selected suggestion, not the displayed text.
			// Typed or loaded text that matches no suggestion is stored as it is.
			int index = items.getSelectedIndex();
			Object selected = items.getSelectedItem();
			if (index >= 0)
				parent.setRawValue(parent.edtCtx.getEditDesc(index).columnName);
			else if (selected != null)
				parent.setRawValue(selected.toString());
		}
	}
}
