/*
 * Builds a command panel with one labelled field for choosing the structure type. init finds the
 * StructModel behind the panel's view and takes its selector description named
 * TOP_StructureSelect. It then creates an editor for that selector and binds the field to a
 * one-cell model seeded with the selector's current value. rebuild re-adds the control panel that
 * init created, so init must run first.
 */
package xcnf.structuredPackage;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import xcnf.basicPackage.SingleValueModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelType extends AbstractCmdPanel {
    private static final long        serialVersionUID = 1L;

    private JPanel                   p_control;

    @Override
    public void init() {
        // A sequential adapter wraps the real model, and the StructModel is the base model of its
        // encapsulated model; either cast throws ClassCastException if the model found is not a
        // StructModel.
        ViewModel baseModel = getViewPanel().getViewModel().getBaseModel();
        StructModel myModel;
        if (baseModel instanceof SequentialViewModelAdapter) {
            SequentialViewModelAdapter svm = (SequentialViewModelAdapter) baseModel;
            myModel = (StructModel) svm.getEncapsModel().getBaseModel();
        } else {
            myModel = (StructModel) baseModel;
        }
        setLayout(new BorderLayout());
        p_control = new JPanel();
        // ---------- Auswahl des Typs (Art der Stukturdaten) ----------
        TypeTextField data = new TypeTextField();
        SelectorDesc selectorDesc = SelectorDesc.getByName(
                myModel.getAllSelectorDescs(), "TOP_StructureSelect");
        data.setSelectorDesc(selectorDesc);
        Editor editor = null;
        try {
            EditorFactoryLegacy editorFactory = ViewContexts.newInstanceOf(
                    getViewContext(), selectorDesc.editorType, EditorFactoryLegacy.class);
            // An EditorFactory receives the whole selector description, while a legacy factory
            // receives only its editorParams string.
            if (editorFactory instanceof EditorFactory) {
                editor = ((EditorFactory) editorFactory).getEditor(
                        getViewContext(), selectorDesc);
            } else {
                editor = editorFactory
                        .getEditor(getViewContext(), selectorDesc.editorParams);
            }
        } catch (ClassNotFoundException | InstantiationException
                | IllegalAccessException exc) {
            // If reflection fails, the error is reported and editor stays null, and that null is
            // still handed to the field below.
            Global.err(getViewContext(), "can't create editor "
                    + selectorDesc.editorType, exc);
        }
        // One-cell model: row 0, column 0 holds the selector's current value, which the field
        // displays and edits.
        SingleValueModel svm = new SingleValueModel(myModel.getViewContext());
        svm.setSelectorDesc(selectorDesc);
        svm.setValueAt(selectorDesc.selectValue, 0, 0);
        data.setModel(svm, 0);
        data.setEditor(editor);
        data.setViewPanel(getViewPanel());
        JLabel lbl = new JLabel("Mst-Typen:  ");
        p_control.add(lbl);
        p_control.add(data.getComponent());
        add(p_control, BorderLayout.CENTER);
    }

    public void rebuild() {
        // Clears every child and re-adds the panel built by init; p_control is assigned only
        // there.
        removeAll();
        add(p_control, BorderLayout.CENTER);
    }

}
