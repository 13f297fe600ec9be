/*
 * Layout-based tab order for mask panels. Before moving, it asks EditorControl to stop the current
 * edit, and it keeps the focus where it is if that fails. Both directions skip components that are
 * not editable, and also buttons while isMEdit is set. Forward tabbing can additionally insert a
 * new row through the ViewPanel, either when the focus wraps back to an earlier screen position or
 * when the configured last column is left.
 */
package xcnf.core.view.column;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.MaskComponent;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class FocusPolicy extends LayoutFocusTraversalPolicy {
    private static final long serialVersionUID = 1L;
    private boolean isMEdit;
    private boolean isAutoInsert;
    private String lastColumnName;
    private int lastColumnIndex = -1;

    @Override
    public Component getDefaultComponent(Container aContainer) {
        // Returning null means no component is focused by default.
        return null;
    }

    @Override
    public Component getComponentAfter(Container cont, Component comp) {
        if (!EditorControl.stopEditingByTab()) {
            return comp;
        }

        Component componentAfter = super.getComponentAfter(cont, comp);

        if (componentAfter == null) {
            return null;
        }
        // The walk stops at the first editable candidate, or after a full cycle back to the first
        // one, which is then returned even if it is not editable. A null from the superclass ends
        // the walk with null.
        Component first = componentAfter;
        // skip non-editable components (and buttons in multiple-edit mode) until a full cycle is done
        for (boolean focusable = isComponentEditable(componentAfter); !focusable 
                || isMEdit && (componentAfter instanceof AbstractButton);
                focusable = isComponentEditable(componentAfter)) {
            componentAfter = super.getComponentAfter(cont, componentAfter);
            if (componentAfter == null) {
                return null;
            }
            if (componentAfter == first) {
                break;
            }

        }
        if (isAutoInsert) {
        	autoInsert(comp, componentAfter);
        }
        return componentAfter;
    }

    /**
     * Components that are not text fields, combo boxes or mask fields inherit the answer of their
     * nearest parent that is one, so for example a button inside a mask field counts as editable
     * when the field is. A component with no such ancestor is not editable.
     */
    private static boolean isComponentEditable(Component componentToCheck) {
        if (componentToCheck == null) {
            return false;
        }
        if (componentToCheck instanceof IMaskField) {
            return ((IMaskField) componentToCheck).isEditable();
        }
        if (componentToCheck instanceof JTextComponent) {
            return ((JTextComponent) componentToCheck).isEditable();
        }
        if (componentToCheck instanceof JComboBox) {
            return ((JComboBox<?>) componentToCheck).isEditable();
        }
        return isComponentEditable(componentToCheck.getParent());
    }
    
    private void autoInsert(Component current, Component next) {
    	// Without a configured last column, inserting happens only when the focus wraps backward
    	// on screen. Example: with current at y=300, a next component at y=40 proceeds, while one
    	// at y=320 returns.
    	if (lastColumnName == null) {
	        Point currentLocation = current.getLocationOnScreen();
	        Point nextLocation    = next.getLocationOnScreen();
	        if (   nextLocation.y >= currentLocation.y
	        	|| nextLocation.y == currentLocation.y && nextLocation.x >= currentLocation.x) {
	        	return;
	        }
    	}
        // The current component can be a MaskComponent wrapper, the mask field itself, or a
        // ToolTipTextField inside a mask field.
        IMaskField maskField = null;
        if (current instanceof MaskComponent) {
            maskField = ((MaskComponent) current).getMaskField();
        } else if (current instanceof IMaskField) {
        	maskField = (IMaskField) current;
        } else if (current instanceof ToolTipTextField) {
        	Container cont = current.getParent();
        	if (cont instanceof IMaskField) {
        		maskField = (IMaskField) cont;
        	}
        }
        if (maskField == null) {
        	return;
        }
        IDataModel dataModel = maskField.getDataModel();
        if (!(dataModel instanceof ViewModel)) {
            return;
        }
        ViewModel viewModel = (ViewModel) dataModel;
        // Every guard must pass: a ViewModel that allows inserts, a ViewPanel with a selected row,
        // and that row complete.
        if (!viewModel.canInsert(true)) {
        	return;
        }
        Object parent = viewModel.getViewPanel();
        if (!(parent instanceof ViewPanel)) {
        	return;
        }
        ViewPanel viewPanel = (ViewPanel) parent;
        if (viewPanel.getJTable().getSelectionModel().isSelectionEmpty()) {
        	return;
        }
        int row = JTables.selectedModelRowOf(viewPanel.getJTable());
        if (!ViewModels.isRowComplete(viewModel, row)) {
        	return;
        }
        if (lastColumnName != null) {
        	// The column index is looked up once by name and cached until setLastColumn is called
        	// again.
        	if (lastColumnIndex == -1) {
        		lastColumnIndex = viewModel.findColumn(lastColumnName);
        	}
        	if (maskField.getColumn() != lastColumnIndex) {
        		return;
        	}
        }
        viewPanel.doInsert();
    }

    @Override
    public Component getComponentBefore(Container cont, Component comp) {
        if (!EditorControl.stopEditingByTab()) {
            return comp;
        }
        Component componentBefore = super.getComponentBefore(cont, comp);
        if (componentBefore == null) {
            return null;
        }
        Component first = componentBefore;
        // Same skipping rules as getComponentAfter, but backward tabbing never inserts a row.
        for (boolean focusable = isComponentEditable(componentBefore); !focusable 
                || isMEdit && (componentBefore instanceof AbstractButton);
                focusable = isComponentEditable(componentBefore)) {
            componentBefore = super.getComponentBefore(cont, componentBefore);
            if (componentBefore == null) {
                return null;
            }
            if (componentBefore == first) {
                break;
            }

        }
        return componentBefore;
    }
    
    public void setAutoInsert() {
    	isAutoInsert = true;
    }
    
    public void setLastColumn(String name) {
    	// Clears the cached index so that it is looked up again for the new name; it also turns
    	// auto-insert on.
    	lastColumnName = name;
    	lastColumnIndex = -1;
    	isAutoInsert   = true;	
    }
}
