/*
 * Sets the tab order so focus skips button components, and keeps focus in place when
 * EditorControl.stopEditingByTab() is false. No component gets initial focus by default.
 */
package xcnf.xselectPackage;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.LayoutFocusTraversalPolicy;

import xcnf.core.view.column.editor.EditorControl;

public final class XFocusPolicy extends LayoutFocusTraversalPolicy {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getDefaultComponent(Container aContainer) {
		return null;
	}

	@Override
	public Component getComponentAfter(Container cont, Component comp) {
		// Returning the current component keeps focus where it is.
		if (!EditorControl.stopEditingByTab())
			return comp;
		Component componentAfter = super.getComponentAfter(cont, comp);
		Component first = componentAfter;
		while (componentAfter instanceof AbstractButton) {
			componentAfter = super.getComponentAfter(cont, componentAfter);
			// Stops once the search returns to the first candidate, so a cycle made only of
			// buttons ends rather than looping forever.
			if (componentAfter == first) break;
		}
		return componentAfter;
	}
	
	@Override
	public Component getComponentBefore(Container cont, Component comp) {
		if (!EditorControl.stopEditingByTab())
			return comp;
		Component componentBefore = super.getComponentBefore(cont, comp);
		Component first = componentBefore;
		while (componentBefore instanceof AbstractButton) {
			componentBefore = super.getComponentBefore(cont, componentBefore);
			// The backward search stops the same way when it comes back to the first candidate,
			// for the same reason.
			if (componentBefore == first) break;
		}
		return componentBefore;
	}

}
