/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Editor of a list, kept in JSON as an array; each entry has its own editor made by the factory.
 */
public final class EditorList<U, E extends ConfigEditor<U>> extends EditorDefault<List<U>> implements Iterable<E> {

	/**
	 * The editor of the entries; it reads its own options from the same field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsList {

		@SuppressWarnings("rawtypes")
		Class<? extends ConfigEditor> editor();
	}

	private final EditorFactory<E> factory;
	private final List<E> items = new ArrayList<>();
	private JPanel component;
	private JPanel itemsPanel;

	public EditorList(EditorFactory<E> factory) {
		this.factory = factory;
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}

	/**
	 * Anything but an array gives an empty list.
	 */
	@Override
	public void setConfig(JsonElement config) {
		items.clear();
		if (config != null && config.isJsonArray()) {
			for (JsonElement itemConfig : config.getAsJsonArray()) {
				E item = factory.createEditor();
				item.setConfig(itemConfig);
				items.add(item);
			}
		}
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		JsonArray array = new JsonArray();
		for (E item : items) {
			array.add(item.getConfig());
		}
		return array;
	}

	@Override
	public List<U> getValue() throws ConfigurationException {
		List<U> values = new ArrayList<>();
		for (E item : items) {
			values.add(item.getValue());
		}
		return values;
	}

	@Override
	public void setValue(List<U> values) {
		items.clear();
		if (values != null) {
			for (U value : values) {
				E item = factory.createEditor();
				item.setValue(value);
				items.add(item);
			}
		}
		fillComponent();
	}

	private void fillComponent() {
		if (itemsPanel == null) {
			return;
		}
		itemsPanel.removeAll();
		for (E item : items) {
			addRow(item);
		}
		itemsPanel.revalidate();
		itemsPanel.repaint();
	}

	private void addRow(E item) {
		JPanel row = new JPanel(new BorderLayout());
		row.setBorder(BorderFactory.createEtchedBorder());
		row.add(item.getGuiFactorySwing().getComponent(), BorderLayout.CENTER);
		JButton remove = new JButton("-");
		remove.setToolTipText("Remove this entry");
		remove.addActionListener(event -> {
			items.remove(item);
			itemsPanel.remove(row);
			itemsPanel.revalidate();
			itemsPanel.repaint();
		});
		row.add(remove, BorderLayout.EAST);
		itemsPanel.add(row);
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				component = new JPanel(new BorderLayout());
				itemsPanel = new JPanel();
				itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
				component.add(itemsPanel, BorderLayout.CENTER);
				JButton add = new JButton("+");
				add.setToolTipText("Add an entry");
				add.addActionListener(event -> {
					E item = factory.createEditor();
					item.setConfig(null);
					items.add(item);
					addRow(item);
					itemsPanel.revalidate();
					itemsPanel.repaint();
				});
				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
				buttons.add(add);
				component.add(buttons, BorderLayout.SOUTH);
				component.setToolTipText(getDescription());
				fillComponent();
			}
			return component;
		};
	}
}
