package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

/**
 * {@code ${xcnf.ROWNUM_LIMIT}}: the row number limit of a view whose query places it itself
 * (annotated NO_ROWNUM_LIMIT).
 */
public final class RownumLimitVariable extends AbstractVariable
{
    RownumLimitVariable()
    {
        super(Variables.variableBasenameOf(Annotation.Type.NO_ROWNUM_LIMIT).get(), "1=1");
    }

    @Override
    public Optional<String> getValue(ViewModel viewModel)
    {
        int selectMax = viewModel.getViewDesc().getSelectMax();
        return (selectMax == ViewDesc.SELECT_MAX_DEFAULT) ? Optional.empty() : Optional.of("ROWNUM<=" + selectMax);
    }
}
