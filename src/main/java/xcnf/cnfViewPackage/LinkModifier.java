package xcnf.cnfViewPackage;

import xcnf.core.context.ViewContexts;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.model.ViewModel;

/**
 * Simple ViewDesc Modifier which supports $valueGen:
 * When modifier finds a value which starts with '$' it tries to generate
 * a new value by creating an instance of 'LinkValueGen'
 * and get a new value by calling 'makeValue'
 */

final public class LinkModifier extends SimpleViewDescModifier
{
    private final ViewModel myMasterModel;
    private final ViewModel myDataModel;
    private final int myMasterRow;

    public LinkModifier(ViewModel masterModel, int masterRow, ViewModel dataModel, String data)
    {
        super(data);
        myMasterModel = masterModel;
        myMasterRow = masterRow;
        myDataModel = dataModel;
    }

    @Override
    protected String resolveValue(String value)
    {
        // An empty value throws StringIndexOutOfBoundsException. "$null" passes through unchanged.
        if (value.charAt(0) == '$' && !"$null".equals(value))
        {
            String className = value.substring(1);
            try
            {
                // The text after '$' is the class name. All three parameters are set before
                // makeValue, whose result must be a String or the cast throws ClassCastException.
                LinkValueGen valueGen = ViewContexts.newInstanceOf(myMasterModel.getViewContext(), className, LinkValueGen.class);
                valueGen.setParam(LinkValueGen.MASTER_MODEL, myMasterModel);
                valueGen.setParam(LinkValueGen.MASTER_ROW, myMasterRow);
                valueGen.setParam(LinkValueGen.DATA_MODEL, myDataModel);
                return (String)valueGen.makeValue();
            }
            catch (final ClassNotFoundException | InstantiationException | IllegalAccessException exc)
            {
                // Only reflective creation errors are wrapped.
                throw new IllegalArgumentException("can't find class '" + className + "'", exc);
            }
        }
        return value;
    }
}
