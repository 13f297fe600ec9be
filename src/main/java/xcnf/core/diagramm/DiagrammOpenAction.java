package xcnf.core.diagramm;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.swing.JTables;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.workspace.UICreator;

/**
 * Action fr das ffnen von Diagrammen
 *
 */
public final class DiagrammOpenAction extends AbstractAction
{
	/**
     * Serial
     */
    private static final long serialVersionUID = 1L;
    /**
     * Darstellung, ber welche die Daten gelesen werden
     */
	private final ViewPanel	viewPanel;
	/**
	 * BDO_NR des Diagrammes
	 */
	private final Long		diagrammBdoNr;
	/**
	 * Editierbar?
	 */
	private final boolean	editable;
	/**
	 * Fr jede Zeile ein eigenes Diagramm anzeigen?
	 */
	private final boolean	oneDiagrammPerSelection;

	/**
	 * The diagram last created or refilled. It is reused by later clicks without Ctrl when the
	 * action is not editable.
	 */
	private Diagramm		digaramm;

	/**
	 * Erzeugt eine neue DiagrammOpenAction
	 * @param name 			Name der Action
	 * @param viewPanel 	Darstellung, ber welche die Daten gelesen werden
	 * @param diagrammBdoNr BDO_NR des Diagrammes
	 */
	public DiagrammOpenAction (String name, ViewPanel viewPanel, Long diagrammBdoNr)
	{
		this (name, viewPanel, diagrammBdoNr, false, false);
	}

	/**
	 * Erzeugt eine neue DiagrammOpenAction
	 * @param name 			Name der Action
	 * @param viewPanel 	Darstellung, ber welche die Daten gelesen werden
	 * @param diagrammBdoNr BDO_NR des Diagrammes
	 * @param editable 		Ist das Diagramm editierbar?
	 */
	public DiagrammOpenAction (String name, ViewPanel viewPanel, Long diagrammBdoNr, boolean editable)
	{
		this (name, viewPanel, diagrammBdoNr, editable, false);
	}

	/**
	 * Erzeugt eine neue DiagrammOpenAction
	 * @param name 			Name der Action
	 * @param viewPanel 	Darstellung, ber welche die Daten gelesen werden
	 * @param diagrammBdoNr BDO_NR des Diagrammes
	 * @param editable 		Ist das Diagramm editierbar?
	 * @param oneDiagrammPerSelection Fr jede Zeile ein eigenes Diagramm anzeigen?
	 */
	public DiagrammOpenAction (String name, ViewPanel viewPanel, Long diagrammBdoNr, boolean editable, boolean oneDiagrammPerSelection)
	{
		super (name);
		this.viewPanel = viewPanel;
		this.diagrammBdoNr = diagrammBdoNr;
		this.editable = editable;
		this.oneDiagrammPerSelection = oneDiagrammPerSelection;
	}

	/**
	 * Zeigt das Diagramm an
	 * @param selectExisting Ist selektiert?
	 * @param selectedRows Selektierte Elemente
	 * @throws IOException Bei Fehlern
	 */
	private void showDiagramm (boolean selectExisting, int... selectedRows) throws IOException
	{
		// Reuse needs all three conditions: the caller asked for it, the action is read-only, and
		// a diagram exists. The existing diagram is destroyed and then refilled and reopened.
		// Editable diagrams always get a new instance.
		if (selectExisting && !editable && digaramm != null)
		{
			// vorhandenes recyceln
			digaramm.destroy();
		}
		else
		{
			digaramm = DiagrammUtilities.makeDiagramm (viewPanel.getViewContext(), diagrammBdoNr, null);
		}
		digaramm.setEditable (editable);
		
		// Werte updaten
		final ViewModel clone = viewPanel.getViewModel().copy (selectedRows, false, true);
		DiagrammUtilities.refreshExternal (digaramm, clone);

		DesktopWorkspaceManager dwm = Global.app.getWorkspaceManager();
		// The cast requires the workspace manager to return an XcnfInternalFrame here.
		XcnfInternalFrame frame = (XcnfInternalFrame) dwm.open (digaramm, new DiagrammUICreator(), true);
		
		// Alte Inhalte weg
		Container content = frame.getContentPane();
		// Clears the frame first so a reused frame does not show the old chart next to the new
		// one.
		content.removeAll();
		
		// und Neues hinzufuegen
		JComponent grafikContent = digaramm.getContent();
		// A diagram without content shows a text placeholder instead of an empty frame.
		if (grafikContent == null)
		{
			grafikContent = new JTextArea ("Es sind keine Daten vorhanden");
		}
		content.add (grafikContent);
		
		frame.pack();
	}
	
	@Override
	public void actionPerformed (ActionEvent event)
	{
		JTable jtable = viewPanel.getJTable();
		final int selectedRowCount = jtable.getSelectedRowCount ();

		// With no selection the action does nothing, and the wait cursor is not set.
		if (selectedRowCount == 0)
		{
			return;
		}

		try
		{
			XCursor.setWaitCursor (Global.getMainFrame());
			int[] selectedRows = JTables.selectedModelRowsOf (jtable);
			if (oneDiagrammPerSelection == false)
			{
				final boolean ctrlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				showDiagramm (!ctrlDown, selectedRows); // ctrl gedrueckt => neues Diagramm, sonst existierendes wiederverwenden
			}
			else
			{
				// Each row gets a new diagram, so afterwards the field refers to the one for the
				// last row.
				for (int row : selectedRows)
				{
					showDiagramm (false, row);
				}
			}
		}
		catch (IOException exc)
		{
			// An IOException for one row stops the loop, and later rows get no diagram. The cursor
			// is reset in every case by the finally block.
			Global.err ( viewPanel.getViewContext(), "Diagramm", exc );
		}
		finally
		{
			XCursor.setDefaultCursor ();
		}
	}

	private static class DiagrammUICreator implements UICreator
	{
		@Override
		public Component createUI (Object model)
		{
			// dabei Diagramm schliessen mit aufloesen
			final Diagramm diagramm = (Diagramm) model;
			// Closing the frame destroys the diagram it shows. The title is the frame's default
			// title plus the diagram name.
			JInternalFrame frame = DiagrammUtilities.makeDiagrammInternalFrame();
			frame.setTitle (frame.getTitle() + " - " + diagramm.getName());
			frame.addInternalFrameListener (new InternalFrameAdapter()
			{
				@Override
				public void internalFrameClosed (InternalFrameEvent event)
				{
					diagramm.destroy();
				}
			});
			return frame;
		}
	}
}
