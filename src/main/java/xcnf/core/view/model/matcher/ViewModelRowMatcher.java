package xcnf.core.view.model.matcher;

import xcnf.core.view.model.ViewModel;

/**
 * Tells whether a row of a view model matches.
 *
 * @param <T> the kind of model
 */
@FunctionalInterface
public interface ViewModelRowMatcher<T extends ViewModel>
{
    boolean matches(T viewModel, int rowIndex);
}
