/*
 * Variable built from one parameter annotation, which supplies its name, default, label and value
 * type. getValue looks up the view model's current value for that name.
 */
package xcnf.core.view.query;

import java.util.Date;
import java.util.Optional;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.model.ViewModel;

public final class ParameterVariable extends AbstractVariable
{
    private final String label;
    private final Class<?> type;

    ParameterVariable(ParameterAnnotation annotation)
    {
        super(annotation.getName(), annotation.getDefault());
        this.label = annotation.getLabel();
        this.type = annotation.getValueType();
    }

    @Override
    public final String getLabel()
    {
        return label;
    }

    @Override
    public final Class<?> getType()
    {
        return type;
    }

    @Override
    public Optional<String> getValue(ViewModel viewModel)
    {
        // A Date value goes through SqlTools.toSQLDate and any other value through toString. A
        // missing value stays empty, so VariableResolver uses the annotation default instead.
        return viewModel.getParameterValue(getName())
                .map(presentValue ->
                             (presentValue instanceof Date) ?
                                     SqlTools.toSQLDate((Date) presentValue) :
                                     presentValue.toString());
    }
}
