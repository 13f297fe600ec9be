/*
 * Gives every Paster method a default: parameters are ignored, the source model is pasted from
 * unchanged, and pasting is left to the destination model. Subclasses override only what differs
 * and read the context given by setViewContext through getViewContext.
 */
package xcnf.core.view.paster;

import java.io.IOException;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * A {@link Paster} that pastes as the destination model does; subclasses override what they need.
 */
public abstract class PasterAdapter implements Paster {

    private ViewContext viewContext;

    @Override
    public void parseParams(String params) {
        // no parameters
    }

    @Override
    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * Final, so subclasses can read the context but not replace it; it stays null until
     * setViewContext has been called.
     */
    protected final ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public ViewModel getDerivedModel(ViewModel srcModel) throws IOException {
        return srcModel;
    }

    @Override
    public int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
            int[] dstIndex, boolean accessControl, boolean mustPaste, boolean ctrl) {
        // dstSelected and ctrl are not passed on, so the destination model's own paste chooses the
        // rows it fills.
        return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
    }
}
