/*
 * Parses one cst element into a component made by a CustomComponentFactory named in its class tag,
 * and adds it to the shared panel under its css constraint. The component is made and added only
 * when the data model is a ViewModel, but insertIntoItemModel is called either way. Class loading
 * failures surface as IOException.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

class XtCustomNode implements TableNode {
    /** css */
    protected String myCss;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("cst")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("cst");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        // Kept in a field rather than a local, so it holds the css of the last parsed element
        // after xmlToTable returns.
        myCss = reader.readXml();
        if (!reader.tryStartTag("class")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("class");
        }
        String customType = reader.readXml();
        Component component = null;
        try {
            if ((inout.dataModel instanceof ViewModel)) {
                component = makeComponent(customType, inout.viewPanel, inout.tableMode);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            throw new IOException(exc);
        }
        this.insertIntoItemModel(customType, myCss, inout);
        if ((inout.dataModel instanceof ViewModel)) {
            addComponent(inout, component, myCss);
        }
        if (!reader.checkEndTag("cst")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("cst");
        }
    }

    public Component makeComponent(String customType, ViewPanel viewPanel, IDataPanel.Mode tableMode) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        String customParams = null;
        // The class tag may carry parameters after its first space: "a.Factory x y" loads
        // a.Factory and passes "x y". Without a space the factory gets null.
        int indexOfSpace = customType.indexOf(' ');
        if (indexOfSpace != -1) {
            customParams = customType.substring(indexOfSpace + 1);
            customType = customType.substring(0, indexOfSpace);
        }
        // Unlike the button node there is no fallback here: a missing class propagates and aborts
        // the element.
        final CustomComponentFactory factory = ViewContexts.newInstanceOf(viewPanel.getViewContext(), customType, CustomComponentFactory.class);
        return factory.createComponent(viewPanel, customParams, tableMode);
    }

    protected void addComponent(XmlToTableOptions inout, Component component, String css) {
        inout.panel.add(component, css);
    }

    protected void insertIntoItemModel(final String actionType, final String css, final XmlToTableOptions inout) {
    }
}
