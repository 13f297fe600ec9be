package xcnf.core.view.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A transferable of text as plain text and HTML; subclasses may offer richer flavors first.
 */
public class BasicTransferable implements Transferable {

    private static final DataFlavor HTML_FLAVOR = flavorOf("text/html;class=java.lang.String");
    private static final DataFlavor PLAIN_FLAVOR = flavorOf("text/plain;class=java.lang.String");

    private final String plainData;
    private final String htmlData;

    /**
     * @param plainData the text as plain text, may be null
     * @param htmlData the text as HTML, may be null
     */
    public BasicTransferable(String plainData, String htmlData) {
        this.plainData = plainData;
        this.htmlData = htmlData;
    }

    private static DataFlavor flavorOf(String mimeType) {
        try {
            return new DataFlavor(mimeType);
        } catch (ClassNotFoundException cannotHappen) {
            throw new IllegalStateException(cannotHappen);
        }
    }

    /**
     * @return the richer flavors of a subclass, offered before the text ones
     */
    protected DataFlavor[] getRicherFlavors() {
        return new DataFlavor[0];
    }

    /**
     * @return the data of a richer flavor
     */
    protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        final List<DataFlavor> flavors = new ArrayList<>(Arrays.asList(getRicherFlavors()));
        if (htmlData != null) {
            flavors.add(HTML_FLAVOR);
        }
        if (plainData != null) {
            flavors.add(PLAIN_FLAVOR);
            flavors.add(DataFlavor.stringFlavor);
        }
        return flavors.toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(getTransferDataFlavors()).contains(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (Arrays.asList(getRicherFlavors()).contains(flavor)) {
            return getRicherData(flavor);
        }
        if (htmlData != null && HTML_FLAVOR.equals(flavor)) {
            return htmlData;
        }
        if (plainData != null && (PLAIN_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor))) {
            return plainData;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
