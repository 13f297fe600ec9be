/*
 * Bridges Swing drag-and-drop and clipboard paste to view panels, with data moving as lists of
 * CopyBuffer objects under ViewTransferable.VIEW_FLAVOR. Exports are built by ViewTransferable
 * from the source component. Imports find the target panel, check that it accepts inserts and that
 * a drop is not onto the panel it came from, then pass the buffers to doPaste.
 */
package xcnf.core.view.datatransfer;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

public final class ViewTransferHandler extends TransferHandler
{
	private static final long	  serialVersionUID	= 1L;

	private final transient Logger logger		  = LoggerFactory.getLogger(getClass());

	@Override
	public boolean canImport(TransferHandler.TransferSupport transferSupport)
	{
		// The cheap flavor check runs first, so foreign data is rejected before the target panel
		// is looked up or the transfer data is read.
		if (!transferSupport.isDataFlavorSupported(ViewTransferable.VIEW_FLAVOR))
			return false;

		// The component may be the panel itself or one of its tables; both resolve to the same
		// panel.
		Optional<ViewPanel> targetViewPanel = getViewPanelFrom(transferSupport.getComponent());
		if (targetViewPanel.isEmpty())
			return false;

		return canImport(targetViewPanel.get(), transferSupport);
	}

	private boolean canImport(ViewPanel targetViewPanel, TransferHandler.TransferSupport transferSupport)
	{
		if (!targetViewPanel.getViewModel().canInsert(true))
			return false;

		// Even when inserts are allowed, a drop whose buffer came from this same panel is refused.
		return !isDragAndDropIntoMyself(targetViewPanel, transferSupport);
	}

	@SuppressWarnings("unchecked")
	private boolean isDragAndDropIntoMyself(ViewPanel targetViewPanel, TransferHandler.TransferSupport transferSupport)
	{
		// A paste (not a drag'n'drop operation) is never a drop into myself
		if (!transferSupport.isDrop())
			return false;

		Transferable		transferable = transferSupport.getTransferable();
		Object				transferData;
		try
		{
			transferData = transferable.getTransferData(ViewTransferable.VIEW_FLAVOR);
		}
		catch (UnsupportedFlavorException | IOException masked) {
			// Unreadable data is logged and treated as "not from myself", so the import is not
			// blocked here.
			Loggers.logMaskedThrowable(logger, masked);
			return false;
		}

		if (!(transferData instanceof List))
			return false;

		final List<CopyBuffer> transferCopyBuffers = (List<CopyBuffer>) transferData;
		// Only a single-buffer transfer is compared by source; lists with zero or several buffers
		// never count as a self-drop.
		if (transferCopyBuffers.size() != 1)
			return false;

		final Object source = transferCopyBuffers.get(0).getSource();
		// The buffer's source is matched against the source value that SimpleViewPanel derives for
		// the target panel.
		if (!SimpleViewPanel.Source.of(targetViewPanel).equals(source))
			return false;

		// We can't import data into ourselves!
		logger.trace("DND into self");
		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent component)
	{
		return ViewTransferable.createTransferable(component);
	}

	@Override
	public int getSourceActions(JComponent component)
	{
		// Only COPY is offered, so Swing never asks the source to remove data after a move.
		return TransferHandler.COPY;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport transferSupport)
	{
		// Swing calls canImport during a drag, but not for a paste, so a non-drop transfer is
		// checked here before the default import runs.
		if (!transferSupport.isDrop() && !canImport(transferSupport))
			return false;
		else
			return super.importData(transferSupport);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(JComponent comp, Transferable transferable)
	{
		logger.trace("About to import data...");

		Optional<ViewPanel> targetViewPanel = getViewPanelFrom(comp);
		if (targetViewPanel.isEmpty())
		{
			logger.trace("No data imported");
			return false;
		}

		try
		{
			Object value = transferable.getTransferData(ViewTransferable.VIEW_FLAVOR);
			if (!(value instanceof List))
				return false;

			List<CopyBuffer> copyBuffers = (List<CopyBuffer>) value;
			// The whole buffer list goes to the panel in one call.
			targetViewPanel.get().doPaste(copyBuffers, false);
			logger.trace("Data imported {}", copyBuffers);
		}
		catch (UnsupportedFlavorException | IOException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
			return false;
		}

		return true;
	}

	private static Optional<ViewPanel> getViewPanelFrom(Component comp)
	{
        // A ViewTable delegates to its owning panel; any other component yields empty, and callers
        // then refuse the import.
        if (comp instanceof ViewPanel)
        	return Optional.of((ViewPanel) comp);
		else if (comp instanceof ViewTable)
        	return Optional.of(((ViewTable) comp).getViewPanel());
        else
        	return Optional.empty();
	}
}
