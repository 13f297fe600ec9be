package xcnf.core.view.paster;

import java.io.IOException;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Pastes copied rows into a view in a way of its own; named in a view's copy description as
 * {@code {class params}} after the tags it serves.
 */
public interface Paster {

    /**
     * @param params the parameters following the class name
     */
    void parseParams(String params);

    void setViewContext(ViewContext viewContext);

    /**
     * @param srcModel the model the rows were copied from
     * @return the model to paste from instead
     * @throws IOException if the model cannot be derived
     */
    ViewModel getDerivedModel(ViewModel srcModel) throws IOException;

    /**
     * Pastes rows of the source into the destination.
     *
     * @return the destination rows pasted into
     */
    int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
            int[] dstIndex, boolean accessControl, boolean mustPaste, boolean ctrl);
}
