package xcnf.exportPackage.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTreeTable;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.TextSelector;
import xcnf.core.view.panel.CnfTablePanel;

/**
 *
 * Dies ist die erweiterte Version des {@link ColumnSelectionPanel}.
 *
 * Die Auswahl der Spalten findet hierbei zusätzlich in einer baumartigen Struktur statt.
 *
 */
public final class ExtendedColumnSelectionPanel extends ColumnSelectionPanel {
	private static final long serialVersionUID = 1L;

	private TreeTableModelAdapter myTtm;
	private final JDialog myDialog;

	public ExtendedColumnSelectionPanel(final JDialog dialog, final ViewModel viewModel, final GridColumnModel gridColumnModel, String columnModelString) {
		super(viewModel, gridColumnModel, columnModelString);
		myDialog = dialog;
	}

	@Override
	protected void initialize(Container container, String columnModelString) {
		if (columnModelString.isEmpty()) {
			// kein spezieller ColumnModel-String wurde gegeben.
			// Daher wird auf das Standardverhalten zurückgegriffen.
			super.initialize(container, columnModelString);
			return;
		}

		JPanel defaultView = new JPanel();
		super.initialize(defaultView, columnModelString);

		myTtm = new TreeTableModelAdapter(getColumnModel(), new ColumnHierarchyProvider(), "Attribut","P");
		final JXTreeTable treeTable = new JXTreeTable(myTtm);
		
		
		TableColumn secondColumn = treeTable.getColumn(1);
		secondColumn.setMaxWidth(25);
		

		JScrollPane scrollPane = new JScrollPane(treeTable);
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Liste", defaultView);
		tabbedPane.addTab("Baum", scrollPane);
		tabbedPane.addChangeListener(event -> {
				/*
				 * Bei jedem Tabwechsel werden die Spaltenbreiten zurückgesetzt:
				 * Im Listentab wird die Tabelle einmal expandiert und reduziert
				 * (bzw. umgekehrt), im Baumtab wird die Tabelle neu aufgebaut.
				 * Anschließend wird die vorherige Dialoggröße wiederhergestellt.
				 */
			
				Dimension dim = myDialog.getSize();

			if(tabbedPane.getSelectedIndex()==0) {
				if(!myGridPanel.getViewModel().isExpanded()) {
					myGridPanel.doExpand();
					myGridPanel.doReduce();
				}
				else {
					myGridPanel.doReduce();
					myGridPanel.doExpand();
				}
				
			} else if (tabbedPane.getSelectedIndex()==1) {
				if (myGridPanel instanceof CnfTablePanel) {
					((CnfTablePanel) myGridPanel).rebuild(false);	
				}
			}			
			
				myDialog.setPreferredSize(dim);
				myDialog.pack();

			
		});

		// Set "P" column to the first position.
		treeTable.moveColumn(1, 0);

		// build layout
		container.setLayout(new BorderLayout());
		container.add(tabbedPane, BorderLayout.CENTER);
		container.add(myGridPanel.getFilterPanel().getFilterPanelComponent(), BorderLayout.NORTH);

		// attach filter to tree table:
		final FilterModel tableModel = (FilterModel) cnfView.getGridModel();
		tableModel.addTableModelListener(event -> {
				final AbstractSelector sel = tableModel.getSelector(0);
				final TextSelector selector = sel instanceof TextSelector ? (TextSelector) sel : (TextSelector) tableModel.getSelector(1);
				myTtm.setSelector(selector);
				treeTable.repaint();
			});
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		if (myTtm != null) {
			myTtm.setEditable(editable);
		}
	}

}
