package xcnf.core.diagramm.jfreechart;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Undo and redo stacks of edit steps; each step is the list of values one action changed.
 */
public final class EditHistory {

	private final Deque<List<UpdatedValue>> undos = new ArrayDeque<>();
	private final Deque<List<UpdatedValue>> redos = new ArrayDeque<>();

	/**
	 * Records a new step. Steps undone before can no longer be redone.
	 */
	public void add(List<UpdatedValue> step) {
		undos.push(step);
		redos.clear();
	}

	/**
	 * Takes the last step to undo and keeps it for redo; an empty list when there is none.
	 */
	public List<UpdatedValue> getUndo() {
		if (undos.isEmpty()) {
			return Collections.emptyList();
		}
		List<UpdatedValue> step = undos.pop();
		redos.push(step);
		return step;
	}

	/**
	 * Takes the last undone step to redo and keeps it for undo; an empty list when there is none.
	 */
	public List<UpdatedValue> getRedo() {
		if (redos.isEmpty()) {
			return Collections.emptyList();
		}
		List<UpdatedValue> step = redos.pop();
		undos.push(step);
		return step;
	}

	public boolean isUndoEmpty() {
		return undos.isEmpty();
	}

	public boolean isRedoEmpty() {
		return redos.isEmpty();
	}
}
