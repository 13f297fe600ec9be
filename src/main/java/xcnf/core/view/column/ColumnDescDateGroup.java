/*
 * Date column whose select state (enabled flag, select value, negation and modifier) is shared
 * with other columns through a named DateGroup kept in a static list. Each overridden setter
 * updates this column's fields and then copies them into the group. Each getter, and getSql, first
 * copies the group's fields back, so the last writer wins for all columns of a group. Linking
 * happens on the first such call: a local group name is prefixed with the id of the column's
 * ViewFrame, so only one frame's columns share it, while a global group is shared by name alone.
 */
package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xcnf.core.parser.LexException;
import xcnf.core.view.column.renderer.FormattingDateRenderer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

/**
 * ColumnDesc for Date Values whose select values are shared within a named group.
 */
public final class ColumnDescDateGroup extends ColumnDescDate {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance; a group stays here until closeViewFrame removes it.
	 */
	private static final List<DateGroup> DATE_GROUPS = new ArrayList<>();

	private DateGroup myGroup;

	private String myGroupName;

	/**
	 * unlinked is set when no frame could be found; neverLinked opts the column out of groups;
	 * localGroup scopes the name to the frame; linkedWithoutFrame is set by connectToGroup to join
	 * a global group without a frame.
	 */
	private boolean unlinked, neverLinked, localGroup, linkedWithoutFrame;

	/**
	 * Parse parameters. Use superclass to do common parsing and then parse member-specific
	 * parameters.
	 */
	@Override
	public void parseParams() {
		String params = parseClasses();
		if (params == null) {
			return;
		}

		// localGroup and globalGroup each take the next token as the group name and throw
		// IllegalArgumentException if no token follows; the last one given wins.
		Iterator<String> splittedParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
				.split(params).iterator();
		while (splittedParams.hasNext()) {
			String token = splittedParams.next();
			if ("dateOnly".equals(token)) {
				myDateOnly = true;
				if (getCellRenderer() == null) {
					setCellRenderer(new FormattingDateRenderer("dd.MM.yyyy"));
					myDateFormat = ((FormattingDateRenderer)getCellRenderer()).getDateFormat();
				}
			} else if ("dateBis".equals(token)) {
				myDateBis = true;
			} else if ("localGroup".equals(token)) {
				localGroup = true;
				if (!splittedParams.hasNext()) {
					throw newMissingGroupNameException();
				}
				myGroupName = splittedParams.next();
			} else if ("globalGroup".equals(token)) {
				localGroup = false;
				if (!splittedParams.hasNext()) {
					throw newMissingGroupNameException();
				}
				myGroupName = splittedParams.next();
			}
		}
	}

	private static IllegalArgumentException newMissingGroupNameException() {
		return new IllegalArgumentException("missing group name");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		storeGroupValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		loadGroupValues();
		return super.isEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelectValue(Object selectValue) {
		super.setSelectValue(selectValue);
		storeGroupValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getSelectValue() {
		loadGroupValues();
		return super.getSelectValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNegated(boolean negated) {
		super.setNegated(negated);
		storeGroupValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNegated() {
		loadGroupValues();
		return super.isNegated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModifier(String modifier) {
		super.setModifier(modifier);
		storeGroupValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getModifier() {
		loadGroupValues();
		return super.getModifier();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getSql() throws LexException {
		loadGroupValues();
		return super.getSql();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object checkSelectValue(Object value) throws LexException {
		if (value == null) {
			return null;
		}
		// Checks the value by building the SQL for it with the value
		// temporarily set as select value.
		Object save = this.selectValue;
		this.selectValue = value;
		try {
			super.getSql();
		} // the generated SQL is not used
		finally {
			this.selectValue = save;
		}
		return value;
	}

	/**
	 * Stores select values to date-group. Must be called in all set-methods to select values.
	 * 
	 * @see #setEnabled(boolean)
	 * @see #setSelectValue(Object)
	 * @see #setNegated(boolean)
	 * @see #setModifier(String)
	 */
	private void storeGroupValues() {
		// After linkToGroup, myGroup is still null whenever unlinked or neverLinked is set, so the
		// check below guards the group access.
		if (myGroup == null) {
			linkToGroup();
		}
		if (unlinked || neverLinked) {
			return;
		}
		myGroup.setSelectEnabled(this.selectEnabled);
		myGroup.setSelectValue(this.selectValue);
		myGroup.setSelectNegated(this.selectNegated);
		myGroup.setModifier(this.modifier);
	}

	/**
	 * Load select values from date-group. Must be called in all get-methods from select values.
	 * 
	 * @see #isEnabled()
	 * @see #getSelectValue()
	 * @see #isNegated()
	 * @see #getModifier()
	 */
	private void loadGroupValues() {
		if (myGroup == null) {
			linkToGroup();
		}
		if (unlinked || neverLinked) {
			return;
		}
		this.selectEnabled = myGroup.isSelectEnabled();
		this.selectValue = myGroup.getSelectValue();
		this.selectNegated = myGroup.isSelectNegated();
		this.modifier = myGroup.getModifier();
	}

	private void linkToGroup() {
		if (neverLinked) {
			return;
		}

		getFrameId();
		if (unlinked) {
			return;
		}
		// An existing group with the same, possibly frame-prefixed, name is joined; otherwise a
		// new one is created and seeded.
		for (DateGroup dateGroup : DATE_GROUPS) {
			if (dateGroup.getName().equals(this.myGroupName)) {
				myGroup = dateGroup;
				return;
			}
		}

		makeGroup();
	}

	private void makeGroup() {
		myGroup = new DateGroup(myGroupName);
		DATE_GROUPS.add(myGroup);
		// Seeds the new group with this column's current values. myGroup is already set, so this
		// does not re-enter linkToGroup.
		storeGroupValues();
	}

	private void getFrameId() {
		String res = null;
		if (getViewModel() == null) {
			unlinked = true;
		} else {
			Object parent = getViewModel().getViewPanel();
			if (parent instanceof ViewPanel) {
				ViewFrame viewFrame = getViewFrame(((ViewPanel)parent).getComponent());
				if (viewFrame != null) {
					res = viewFrame.getId();
					unlinked = false;
				} else {
					unlinked = true;
				}
			} else {
				unlinked = true;
			} // unlinked auch, wenn nicht in ViewPanel
		}

		// linkedWithoutFrame overrides a missing frame, and neverLinked overrides both.
		if (linkedWithoutFrame) {
			unlinked = false;
		}
		if (neverLinked) {
			unlinked = true;
		}

		if (!unlinked && localGroup) {
			// A local name becomes frameId$name; for example, frame F1 and group period give
			// F1$period, which closeViewFrame matches by prefix.
			myGroupName = res + "$" + myGroupName;
		}
	}

	private static ViewFrame getViewFrame(Component component) {
		if (component == null) {
			return null;
		}
		Container parent = component.getParent();
		// Walks the Swing parent chain upward from the component's parent until a ViewFrame is
		// found.
		while (parent != null) {
			if (parent instanceof ViewFrame) {
				return (ViewFrame)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public static void closeViewFrame(String id) {
		if (DATE_GROUPS.isEmpty()) {
			return;
		}
		String vid = id + "$";
		Iterator<DateGroup> dateGroupIterator = DATE_GROUPS.iterator();
		while (dateGroupIterator.hasNext()) {
			// Removes the first group whose name starts with id$ and stops there.
			if (dateGroupIterator.next().getName().startsWith(vid)) {
				dateGroupIterator.remove();
				break;
			}
		}
	}

	public void connectToGroup() {
		// Only global groups can be joined without a frame. The flag makes getFrameId treat the
		// column as linked, and then the group's values are pulled in.
		if (localGroup) {
			return;
		}
		linkedWithoutFrame = true;
		loadGroupValues();
	}

	public DateGroup getGoup() {
		return myGroup;
	}

	/**
	 * @param neverLinked
	 *            The neverLinked to set.
	 */
	public void setNeverLinked(boolean neverLinked) {
		this.neverLinked = neverLinked;
	}

}
