/*
 * Simple view model that counts as modified only while isEditing() holds.
 */
package xcnf.core.view.model;

public final class SilentViewModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isModified() {
        return isEditing();
    }
}
