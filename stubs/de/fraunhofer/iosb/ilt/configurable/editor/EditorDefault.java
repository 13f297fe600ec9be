/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.GuiFactoryFx;

import java.util.Collections;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Base of the editors: label, description, help button and the profiles the value may be edited
 * in.
 */
public abstract class EditorDefault<T> implements ConfigEditor<T> {

	/**
	 * The names of the profiles in which this editor can edit the value; empty means all.
	 */
	public Set<String> profilesEdit = Collections.emptySet();

	private String label = "";
	private String description = "";

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A small "?" button that shows the description.
	 */
	public JButton getHelpButton() {
		JButton button = new JButton("?");
		button.setToolTipText(description);
		button.addActionListener(event -> JOptionPane.showMessageDialog(button, description, label, JOptionPane.INFORMATION_MESSAGE));
		return button;
	}

	@Override
	public GuiFactoryFx getGuiFactoryFx() {
		throw new UnsupportedOperationException("This configuration editor has no JavaFX GUI.");
	}
}
