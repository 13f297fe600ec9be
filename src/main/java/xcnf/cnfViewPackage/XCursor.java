/*
 * Keeps a static stack of components given a wait cursor: setWaitCursor pushes, and
 * setDefaultCursor pops the top entry to restore its default cursor.
 */
package xcnf.cnfViewPackage;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Stack;

import xcnf.core.util.Utilities;

public final class XCursor {

	private XCursor() {}

	private static final Stack<Component> COMPONENT_STACK = new Stack<>();

	public static void setWaitCursor(final Component component) {
		Utilities.setCursor(Cursor.WAIT_CURSOR, component, true);
		COMPONENT_STACK.push(component);
	}

	public static void setDefaultCursor() {
		if (!COMPONENT_STACK.empty()) {
			final Component component = COMPONENT_STACK.pop();
			Utilities.setCursor(Cursor.DEFAULT_CURSOR, component, false);
		}
	}

	public static void setDefaultCursor(final Component component) {
		// Pops the top entry even when it is not component, but restores the cursor only when it
		// is; an empty stack does nothing.
		if (!COMPONENT_STACK.empty()) {
			final Component top = COMPONENT_STACK.pop();
			if (top == component) {
				Utilities.setCursor(Cursor.DEFAULT_CURSOR, component, false);
			}
		}
	}

}
