/*
 * Modal dialog for picking a value from a keylist shown as a tree, with a filter field above it
 * and OK and Cancel buttons below. The caller constructs it and must call init before setValue,
 * getValue or showing it. Because the dialog is modal, setVisible(true) returns only after it is
 * closed, and the caller can then read isCancelled and getValue. init builds the tree first, then
 * the scroll area, then the filter, which needs the finished tree. Each node keeps its own filter
 * text and check state, which are swapped in and out of the filter on every selection change.
 */
package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import xcnf.core.Labels;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.tree.KeylistTree;
import xcnf.core.view.panel.tree.KeylistTreeNode;
import xcnf.core.view.panel.tree.TreeFilter;

final class TreeDialog extends JDialog implements TreeSelectionListener {
  private static final long serialVersionUID = 1L;

  /**
   * Component the dialog is centred on each time it is shown.
   */
  private final Component myField;

  private final Keylist myKeylist;

  private final String myParentColumn;

  private final int myWidth;

  private final int myHeight;

  private final int myLevels;

  private KeylistTree myTree;

  /**
   * Set only by okAction and cancelAction; the window close box goes through cancelAction.
   */
  private boolean cancelled;

  private final XJButton okButton = new XJButton();

  private final XJButton cancelButton = new XJButton();

  private JPanel mainPanel;

  private JScrollPane jsp;

  private JPanel treePane;

  private TreeFilter myTreeFilter;

  /**
   * Node that receives the filter's current state on the next selection change; null until the
   * first selection.
   */
  private KeylistTreeNode myLastSelected;

  /**
   * When true, a fresh tree is built on every init even if one is passed in.
   */
  private final boolean myDynamic;

  private final KeyAdapter enterListener = new KeyAdapter() {
    @Override
    public void keyTyped(final KeyEvent event) {
      if (event.getKeyChar() == '\n') {
        okButton.doClick();
      }
    }
  };

  public TreeDialog(final Frame parent, final Component field, final Keylist keylist,
      final String parentColumn, final int width, final int height,
      final int levels, final boolean dynamic) {
    super(parent, true);
    myField = field;
    myKeylist = keylist;
    myParentColumn = parentColumn;
    myWidth = width;
    myHeight = height;
    myLevels = levels;
    myDynamic = dynamic;
  }

  /**
   * Returns the tree actually used, which is new when the given one is null or the dialog is
   * dynamic, so the caller can pass it back next time.
   */
  public KeylistTree init(final KeylistTree tree) {
    myTree = tree;
    mainPanel = new JPanel();
    final JPanel bottomPanel = new JPanel();
    final JPanel cmdPanel = new JPanel();

    cancelButton.setText(Labels.cancelLabel());
    cancelButton.addActionListener(event -> cancelAction());

    okButton.setText(Labels.okLabel());
    okButton.addActionListener(event -> okAction());

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent event) {
        cancelAction();
      }
    });
    // Closing is left entirely to the window listener, so closing the window always marks the
    // dialog as cancelled.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    cmdPanel.setLayout(new FlowLayout());
    cmdPanel.add(okButton);
    cmdPanel.add(cancelButton);

    bottomPanel.setLayout(new BorderLayout());
    bottomPanel.add(cmdPanel, BorderLayout.EAST);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    mainPanel.setPreferredSize(new Dimension(myWidth, myHeight));
    getContentPane().setLayout(new BorderLayout());

    buildTree();
    buildMainPanel();
    buildFilter();
    return myTree;
  }

  private void buildTree() {
    if (myTree == null || myDynamic) {
      myTree = KeylistTree.make(myKeylist, myParentColumn, myLevels);
      myTree.getSelectionModel()
          .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
    // Both listeners are removed again when the dialog is hidden, so a reused tree gets them back
    // here on each init.
    myTree.addTreeSelectionListener(this);
    myTree.addKeyListener(enterListener);
  }

  @Override
  public void valueChanged(final TreeSelectionEvent event) {
    final KeylistTreeNode current =
        (KeylistTreeNode) event.getPath().getLastPathComponent();
    // Saving must come first: restoring first would overwrite the filter and store the new node's
    // template into the previous node.
    saveFilter();
    restoreFilter(current);
    myLastSelected = current;
    // OK is allowed only for nodes that report themselves valid.
    okButton.setEnabled(current.isValid());
  }

  private void saveFilter() {
    if (myLastSelected != null) {
      final String template = myTreeFilter.getText();
      final boolean selected = myTreeFilter.isSelected();
      myLastSelected.setTemplate(template);
      myLastSelected.setSelected(selected);
    }
  }

  private void restoreFilter(final KeylistTreeNode current) {
    final String template = current.getTemplate();
    final boolean selected = current.isSelected();
    myTreeFilter.setText(template);
    myTreeFilter.setSelected(selected);
  }

  private void buildFilter() {
    final ViewModel viewModel = myKeylist.getModel();
    final String label =
        viewModel.getColumnDesc(myKeylist.getValueIndex()).columnLabel;
    myTreeFilter = new TreeFilter(myTree, label);
    myTreeFilter.parseParams(Collections.emptyList());
    final JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    panel.setLayout(new BorderLayout());
    panel.add(myTreeFilter.getComp(), BorderLayout.CENTER);
    mainPanel.add(panel, BorderLayout.NORTH);
  }

  private void buildMainPanel() {
    treePane = new JPanel();
    treePane.setLayout(new BorderLayout());
    treePane.add(myTree, BorderLayout.CENTER);
    jsp = new JScrollPane(treePane);
    mainPanel.add(jsp, BorderLayout.CENTER);
    // Removing first keeps the panel in the content pane only once.
    getContentPane().remove(mainPanel);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  public void setValue(final Object value) {
    myTree.setValue(value);
  }

  public Object getValue() {
    return myTree.getValue();
  }

  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      pack();
      setLocation(myField);
      // buildTree already registered this listener; removing it first avoids a duplicate that
      // would fire OK twice.
      myTree.removeKeyListener(enterListener);
      myTree.addKeyListener(enterListener);
      myTree.requestFocusInWindow();
    } else {
      // Hiding detaches the dialog from the tree, so a tree reused in a later dialog carries no
      // stale listeners.
      myTree.removeTreeSelectionListener(this);
      myTree.removeKeyListener(enterListener);
    }
    super.setVisible(visible);
  }

  public void setLocation(final Component field) {
    Utilities.centerDialogToReference(this, field);
  }

  private void okAction() {
    cancelled = false;
    setVisible(false);
  }

  private void cancelAction() {
    cancelled = true;
    setVisible(false);
  }

  boolean isCancelled() {
    return cancelled;
  }
}
