package xcnf.exportPackage.dialog;

import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableModel;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.TextSelector;

final class TreeTableModelAdapter implements TreeTableModel{ 
	

	/**
	 * This class implements a TreeTableModelAdapter for a CNF Table
	 */

	private static final String NOT_SELECTED_FORMAT = "<html><font color=#dddddd>%s</html>";
	private final ViewModel model; // Daten aus der CNF-Tabelle

	
	// maps idx in this to idx in cnf view model
	private final int[] columnMapping;

	private final int groupColumn; // Spalte nach welcher gruppiert werden soll

	private final String[] additionalColumnNames; // Spaltennamen als array

	private final Map<Object, Node> groups = new HashMap<>(); // Map mit Paar aus Gruppenknoten-Id und Knoten

	private final Set<TreeModelListener> listeners = new HashSet<>();

	private Predicate<Node> selectorPredicate; // Selektionsprädikat für die CNF-Filter Eingabe
	
	
	private final Node rootNode = new Node(Node.ROOT_NODE_ID, -1, ""); // Der Wurzelknoten, RowIdx = -1

	
	
	private boolean isEditable = true;

	/**
	 * Constructs a new tree table model
	 * 
	 * @param model
	 *            the model. Is taken over.
	 * @param hierarchy
	 *            hierarchy provider
	 * @param nameColumn
	 *            name of the tree column
	 * @param columns
	 *            names of columns to display in addition to tree
	 */
	TreeTableModelAdapter(final ViewModel model, final IHierarchyProvider hierarchy, final String nameColumn, final String... columns) {
		this.model = model;

		this.groupColumn = -1;


		this.columnMapping = new int[columns.length + 1];
		this.additionalColumnNames = columns.clone();
		
		// set dummy selector, so that selectorPredicate is always present
		setSelector(null);

		initializeColumnMapping();

		int nameColumnIdx = model.findColumn(nameColumn);
		initializeNodes(hierarchy, nameColumnIdx);


	}

	void setSelector(final TextSelector selector) {
		
		/*
		 * Ohne aktiven Selector ist jeder Knoten selektiert.
		 * 
		 * Gruppenknoten (rowIdx < 0) gelten immer als selektiert.
		 */
		selectorPredicate = input -> {
			if (selector != null && selector.isEnabled()) {
				boolean isGroupNode = input.rowIdx < 0;
				return isGroupNode || selector.rowSelected(input.getSortString());
			} else {
				return true;
			}
		};
	}

	private void initializeNodes(final IHierarchyProvider hierarchy, final int nameColumn) {
		hierarchy.initWithModel(model);
		
		// Jede Zeile besonders für sich betrachten
		for (int row = 0; row < model.getRowCount(); row++) {
			
			Boolean dependentColumn = (Boolean) model.getValueAt(row, GridColumnModel.IS_DEPENDENT_COLUMN);
			
			// Wenn bedingte Spalte true ist, wird die row hierfür übersprungen
			if (dependentColumn) {
				continue;
			} 

			Object nodeId = hierarchy.getNodeId(row); // Holt Knoten id
			
			// Holt einträge der Spalte aus dem views Modell, "name Column" wurde
			// übergeben
			String nodeDisplayString = model.getValueAt(row, nameColumn).toString(); 
			
			String firstNodeDisplayElement = Splitter.on('\n').omitEmptyStrings().split(nodeDisplayString).iterator().next(); // erste nicht-leere Zeile des Anzeigenamens
			Node rowNode = new Node(nodeId, row, firstNodeDisplayElement); // Neue node erstellen aus Anzeigename, Id und Row
			
			Object groupId = hierarchy.getParentNodeId(row); // Holt die Id des Gruppenknotens
			Node groupNode = getOrCreateGroupNode(hierarchy, groupId);
			groupNode.addChild(rowNode); // Die rowNode wird der groupNode als Kind hinzugefügt

		}
	}

	private Node getOrCreateGroupNode(final IHierarchyProvider hierarchy, final Object groupId) {
		if (groupId == null) {
			return rootNode;
		} else {
			return groups.computeIfAbsent(groupId, missingGroupId -> {
				String displayString = hierarchy.getNodeDisplayName(missingGroupId);
				Node groupNode = new Node(missingGroupId, -1, displayString);
				Object parentNodeId = hierarchy.getParentNodeId(missingGroupId);
				Node parentNode = getOrCreateGroupNode(hierarchy, parentNodeId);
				parentNode.addChild(groupNode);
				return groupNode;
			});
		}
	}

	private void initializeColumnMapping() {

		// group column
		columnMapping[0] = groupColumn;

		// all further columns
		int columnIndex = 1;
		for (String col : additionalColumnNames) {
			columnMapping[columnIndex++] = model.findColumn(col);
		}
	}

	//TreeTableModell implementation

	@Override
	public Class<?> getColumnClass(final int column) {
		// TreeTableModell Methode
		// map to idx of cnf view
		return model.getColumnClass(columnMapping[column]);
	}

	@Override
	public int getColumnCount() {
		// TreeTableModell Methode
		return columnMapping.length;
	}

	@Override
	public String getColumnName(final int column) {
		// TreeTableModell Methode
		return (column == 0) ? "" : model.getColumnName(columnMapping[column]);
	}

	@Override
	public int getHierarchicalColumn() {
		// TreeTableModell Methode
		return 0;
	}

	@Override
	public Object getValueAt(final Object node, final int column) {
		// TreeTableModell Methode 
		
		Node aNode = (Node) node;
		
		
		if (aNode.rowIdx < 0) {
			return (column == 0) ? aNode.sortString : null;
		}


		if (column == 0) {
			// Erste Spalte
			if (selectorPredicate.test(aNode)) {
				return aNode.sortString;
			} else {
				// Die Zeile passt nicht zur Filterauswahl
				// und wird daher ausgegraut.
				return String.format(NOT_SELECTED_FORMAT, aNode.sortString);
			}
		}

		return model.getValueAt(aNode.rowIdx, columnMapping[column]);
	}

	@Override
	public boolean isCellEditable(final Object node, final int column) {
		// TreeTableModell Methode 
		
		
		if (!isEditable) {
			// editable is globally disabled
			return false;
		}

		int rowIndex = ((Node) node).rowIdx;
		return rowIndex >= 0 && column != 0 && model.isCellEditable(rowIndex, columnMapping[column]);
	}

	@Override
	public void setValueAt(final Object value, final Object node, final int column) {
		// TreeTableModell Methode 
		
		
		if (((Node) node).rowIdx < 0 || column <= 0) {
			throw new IllegalArgumentException();
		}

		model.setValueAt(value, ((Node) node).rowIdx, columnMapping[column]);
	}

	@Override
	public Object getRoot() {
		// TreeTableModell Methode 
		return rootNode;
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		// TreeTableModell Methode 
		return ((Node) parent).getChild(index);
	}

	@Override
	public int getChildCount(final Object parent) {
		// TreeTableModell Methode 
		return ((Node) parent).getChildCount();
	}

	@Override
	public boolean isLeaf(final Object node) {
		// TreeTableModell Methode 
		return ((Node) node).getChildCount() == 0;
	}

	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
		// TreeTableModell Methode
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		// TreeTableModell Methode 
		return ((Node) parent).children.headSet((Node) child).size();
	}

	@Override
	public void addTreeModelListener(final TreeModelListener listener) {
		// TreeTableModell Methode 
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(final TreeModelListener listener) {
		// TreeTableModell Methode 
		listeners.remove(listener);
	}

	public void setEditable(final boolean editable) {
		isEditable = editable;
	}

	private static final class Node implements Comparable<Node> {
		// ID des Wurzelknotens
		public static final String ROOT_NODE_ID = "XXXXXX";

		
		private final Object nodeId; // TreeNode ID	


		private final SortedSet<Node> children = new TreeSet<>(); // Kinderknoten, nach sortString sortiert

		final int rowIdx; // Index der Zeile in tabelle

		private final String sortString; // Zum sortieren

		private boolean dirty = true; // Flag die anzeigt wenn der Knoten
                                      // verändert wird

		private Node[] childArray; // Kinderknoten als Array zwischengespeichert

		Node(final Object nodeId, final int rowIdx, final String sortString) {
			this.nodeId = nodeId;
			this.rowIdx = rowIdx;
			this.sortString = sortString;
		}

		Node getChild(final int index) {
			if (dirty || childArray == null) { 
				// Nur erzeugen wenn nötig
				childArray = new Node[children.size()]; 
				children.toArray(childArray);
				dirty = false;
			}
			return childArray[index];
		}

		void addChild(final Node node) {
			children.add(node); // Setzt sortiert
			dirty = true;
		}

		@Override
		public int hashCode() {
			return nodeId != null ? nodeId.hashCode() : 0;
		}

		@Override
		public boolean equals(final Object obj) {
			
			return obj instanceof Node ? 
					 // Vergleich über die ids
					nodeId.equals(((Node) obj).nodeId) 
					: super.equals(obj);
		}

		@Override
		public int compareTo(final Node node) {
			int result = getSortString().compareTo(node.getSortString());
			if (result == 0) {
				result = Integer.compare(rowIdx, node.rowIdx);
			}
			if (result == 0 && !equals(node)) {
				result = String.valueOf(nodeId).compareTo(String.valueOf(node.nodeId));
			}
			return result;
		}

		public String getSortString() {
			return sortString;
		}

		public int getChildCount() {
			return children.size();
		}
	}
}
