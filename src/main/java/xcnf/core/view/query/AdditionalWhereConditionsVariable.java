/*
 * Supplies the user's where condition to a query that places it itself, under the name taken from
 * the NO_ADDITIONAL_WHERE_CONDITIONS annotation type, with 1=1 as the default.
 */
package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.jdbc.Dbi;
import xcnf.core.view.model.ViewModel;

/**
 * {@code ${xcnf.ADDITIONAL_WHERE_CONDITIONS}}: the user's conditions of a view whose query places
 * them itself (annotated NO_ADDITIONAL_WHERE_CONDITIONS).
 */
public final class AdditionalWhereConditionsVariable extends AbstractVariable
{
    AdditionalWhereConditionsVariable()
    {
        // Optional.get throws NoSuchElementException if that type yields no basename.
        super(Variables.variableBasenameOf(Annotation.Type.NO_ADDITIONAL_WHERE_CONDITIONS).get(), "1=1");
    }

    @Override
    public Optional<Condition> getValue(ViewModel viewModel)
    {
        Dbi dbi = viewModel.getDbi();
        if (dbi == null) {
            return Optional.empty();
        }
        Condition whereUsr = dbi.getWhereUsr();
        // The result is empty with no Dbi, no user condition, or a VoidCondition.
        return (whereUsr == null || whereUsr instanceof VoidCondition) ? Optional.empty() : Optional.of(whereUsr);
    }
}
