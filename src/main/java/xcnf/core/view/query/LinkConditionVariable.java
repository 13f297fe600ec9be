/*
 * Variable whose basename comes from NO_LINK_CONDITION, with 1=1 as its default. getValue reports
 * the view model's link SQL, or empty when that link is VoidCondition, which lets the resolver
 * fall back to 1=1.
 */
package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.model.ViewModel;

public final class LinkConditionVariable extends AbstractVariable
{
    LinkConditionVariable()
    {
        super(Variables.variableBasenameOf(Annotation.Type.NO_LINK_CONDITION).get(), "1=1");
    }

    @Override
    public Optional<String> getValue(ViewModel viewModel)
    {
        Condition linkCondition = viewModel.getLinkSql();
        return (linkCondition instanceof VoidCondition) ? Optional.empty() : Optional.of(linkCondition.getSQL());
    }
}
