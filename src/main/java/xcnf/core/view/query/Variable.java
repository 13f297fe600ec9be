package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * A variable {@code ${xcnf.<name>}} in the query of a view.
 */
public interface Variable
{
    /**
     * @return the base name of the variable
     */
    String getName();

    /**
     * @return the SQL that stands in for the variable when it has no value
     */
    String getDefault();

    /**
     * @return the label shown to the user
     */
    String getLabel();

    /**
     * @return the type of the variable's value
     */
    Class<?> getType();

    /**
     * @param viewModel the view model the query belongs to
     * @return the SQL of the variable for that model, empty if it has none
     */
    Optional<?> getValue(ViewModel viewModel);
}
