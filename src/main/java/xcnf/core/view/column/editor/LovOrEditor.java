package xcnf.core.view.column.editor;

import xcnf.core.view.column.LovField;

/**
 * List-of-values editor for a search mask that works as in editing: the LOV view opens and the
 * chosen row gives the search value (the inner select editor of {@link LovEditor} is not used).
 */
public final class LovOrEditor extends LovEditor<LovField> {

   private static final long serialVersionUID = 1L;
}
