package xcnf.core.view.frame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * A view frame of its own kind, created by class name with the view context; it is given the
 * master model and its parameters before it is initialized.
 */
public abstract class AbstractSpecialViewFrame extends ViewFrame {

    private static final long serialVersionUID = 1L;

    /**
     * @param context the view context
     */
    protected AbstractSpecialViewFrame(final ViewContext context) {
        super(context, "");
        setId(getClass().getName());
    }

    /**
     * @param masterModel the master model
     * @param masterRow the selected master row
     */
    public abstract void setMasterModel(ViewModel masterModel, int masterRow);

    /**
     * @param params the parameters of the frame
     */
    public abstract void parseParams(String params);
}
