/*
 * Builds the transfer object for a selection in a view table, carrying tab-separated plain text,
 * an HTML table and the panel's copy buffers. Both texts come from the same row and column
 * selection and are left null when the view lacks export right. Only the copy-buffer list is
 * served under the VIEW_FLAVOR that ViewTransferHandler reads back on import; the text flavors are
 * left to BasicTransferable.
 */
package xcnf.core.view.datatransfer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.JTables;
import xcnf.core.view.ViewTableValueRetriever;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

public final class ViewTransferable extends BasicTransferable
{
	private static final Logger LOG = LoggerFactory.getLogger(ViewTransferable.class);

	// Richer flavors support types
	private static final DataFlavor[]	RICHER_FLAVORS	= {
		new DataFlavor("application/x-java-jvm-local-objectref;class=" + ViewPanel.class.getName(), "XCNF Copy Buffer")
	};

	public static final DataFlavor		VIEW_FLAVOR		= RICHER_FLAVORS[0];

	private final Object richerData;

	public ViewTransferable(String plainData, String htmlData, List<CopyBuffer> copyBufferList)
	{
		super(plainData, htmlData);

		richerData = copyBufferList;
	}

	@Override
	protected DataFlavor[] getRicherFlavors()
	{
		// Returns a clone so callers cannot change the shared static flavor array.
		return RICHER_FLAVORS.clone();
	}

	@Override
	protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any other flavor reaching this method is rejected, since the only rich data is the
		// copy-buffer list.
		if (!VIEW_FLAVOR.equals(flavor))
			throw new UnsupportedFlavorException(flavor);

		return richerData;
	}

	public static Transferable createTransferable(Component component)
	{
		LOG.debug("About to create transferable...");

		Transferable transferable = doCreateTransferable(component);

		LOG.debug("Created transferable: {}", transferable);

		return transferable;
	}

	private static Transferable doCreateTransferable(Component component)
	{
        // Returning null means Swing starts no transfer; this happens for non-table components and
        // for empty selections.
        if (!(component instanceof ViewTable))
            return null;

        ViewTable  viewTable = (ViewTable) component;
        JTable	   table     = viewTable.getComponent();
        
		if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed())
			return null;

		// If one axis cannot be selected, the whole axis is taken: with only column selection on a
		// 3-row table, rows becomes {0, 1, 2}.
		final int[] rows = table.getRowSelectionAllowed() ? JTables.selectedModelRowsOf(table) : IntStream.range(0, table.getRowCount()).toArray();
		final int[] cols = table.getColumnSelectionAllowed() ? table.getSelectedColumns() : IntStream.range(0, table.getColumnCount()).toArray();
		if ((rows.length == 0) || (cols.length == 0))
			return null;

		// Copy buffers are taken from the panel whatever the text flavors end up holding.
		List<CopyBuffer> cbList = viewTable.getViewPanel().doCopy();

		if (!viewTable.getModel().getViewDesc().hasExportRight())
			// Without export right only the copy buffers are transferred, no plain or HTML text
			return new ViewTransferable(null, null, cbList);

		StringBuilder plainBuf = new StringBuilder();
		StringBuilder htmlBuf  = new StringBuilder();

		htmlBuf.append("<html>\n<body>\n<table>\n");

		ViewTableValueRetriever tableValueRetriever = new ViewTableValueRetriever(table);
		
		for (int row : rows)
		{
			htmlBuf.append("<tr>\n");

			for (int col : cols)
			{
				Object obj = tableValueRetriever.getValueAt(row, col);
				// Null cells become empty strings, so every row keeps the same number of tabs and
				// cells.
				String val = (obj == null) ? "" : obj.toString();

				plainBuf.append(val).append('\t');
				htmlBuf.append("  <td>").append(escapeHtml(val)).append("</td>\n");
			}

			// Replaces the trailing tab with a newline: cells "a" and "b" give "a\tb\n".
			plainBuf.deleteCharAt(plainBuf.length() - 1).append('\n');
			htmlBuf.append("</tr>\n");
		}

		// Drops the final newline; the buffer cannot be empty here because rows and cols were
		// checked to be non-empty.
		plainBuf.deleteCharAt(plainBuf.length() - 1);

		htmlBuf.append("</table>\n</body>\n</html>");

		return new ViewTransferable(plainBuf.toString(),
									htmlBuf.toString(),
									cbList);
	}

	// Escapes HTML special characters so cell values stay plain text in the HTML flavor
	private static String escapeHtml(String text)
	{
		StringBuilder escaped = new StringBuilder(text.length());
		// Each special character is replaced on its own, e.g. "a<b" becomes "a&lt;b"; other
		// characters are copied unchanged.
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '<':	escaped.append("&lt;");		break;
				case '>':	escaped.append("&gt;");		break;
				case '&':	escaped.append("&amp;");	break;
				case '"':	escaped.append("&quot;");	break;
				case '\'':	escaped.append("&#39;");	break;
				default:	escaped.append(c);			break;
			}
		}
		return escaped.toString();
	}
}
