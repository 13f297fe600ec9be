/*
 * A command bar for a GraphMaskPane: a combo box that picks how graphs are merged, plus three
 * buttons that zoom to the selection, reset the zoom and push the graph to an external frame.
 * Every control forwards to the pane handed in through parseParams, so that call must come before
 * any control is used. init builds the controls and must run before setMerge, which otherwise
 * finds no combo box. Selecting an item in the combo box fires its action listener, so setMerge
 * also passes the new value on to the pane.
 */
package xcnf.core.diagramm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class DefaultGraphCmdPanel extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(DefaultGraphCmdPanel.class);
  /**
   * Horizontal gap in pixels put on each side of a control, so neighbouring controls end up 2 + 2
   * = 4 pixels apart.
   */
  private static final int BUTTON_PADDING = 2;

  private GraphMaskPane graphMaskPane;
  private JComboBox<Multiple> mergeBox;

  @Override
  public void parseParams(Object params) {
    // Only a GraphMaskPane is kept here; any other parameter object goes to the superclass's
    // handling.
    if (params instanceof GraphMaskPane) {
      this.graphMaskPane = (GraphMaskPane) params;
    } else {
      super.parseParams(params);
    }
  }

  @Override
  public void init() {
    this.setLayout(new GridBagLayout());

    this.mergeBox = new JComboBox<>(new Multiple[]{Multiple.NO_COMBINE, Multiple.MULTI_DIAGRAMM, Multiple.MULTI_CURVE});
    // The default is selected before the listener is registered, so this initial choice is not
    // forwarded to the pane.
    mergeBox.setSelectedItem(Multiple.MULTI_DIAGRAMM);
    mergeBox.addActionListener(this::jCheckboxMergeActionPerformed);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, BUTTON_PADDING);
    // Only the combo box has a horizontal weight, so it takes all spare width; with LINE_END it
    // and the following buttons sit against the right edge.
    gridBagConstraints.weightx = 1;
    this.add(mergeBox, gridBagConstraints);

    JButton jButtonSelection = new XJButton("Selection");
    jButtonSelection.addActionListener(this::jButtonSelectionActionPerformed);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, BUTTON_PADDING);
    this.add(jButtonSelection, gridBagConstraints);

    JButton jButtonGesamt = new XJButton("Reset Zoom");
    jButtonGesamt.addActionListener(this::jButtonGesamtActionPerformed);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, BUTTON_PADDING);
    this.add(jButtonGesamt, gridBagConstraints);

    JButton jButtonExtractGraph = new XJButton("\u2934");
    jButtonExtractGraph.addActionListener(this::jButtonExtractGraphActionPerformed);
    gridBagConstraints = new GridBagConstraints();
    // No right inset, so the last button sits flush with the panel's right edge.
    gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, 0);
    this.add(jButtonExtractGraph, gridBagConstraints);
  }

  public void setMerge(Multiple merge) {
    this.mergeBox.setSelectedItem(merge);
  }

  private void jButtonExtractGraphActionPerformed(final ActionEvent evt) {
    logger.trace("Pushing graph to external frame for action {}.", evt.getActionCommand());
    this.graphMaskPane.pushGraphToFrame();
  }

  private void jButtonGesamtActionPerformed(final ActionEvent evt) {
    logger.trace("Resetting zoom for action {}.", evt.getActionCommand());
    this.graphMaskPane.resetZoom();
  }

  private void jButtonSelectionActionPerformed(final ActionEvent evt) {
    logger.trace("Resetting zoom to selection for action {}.", evt.getActionCommand());
    this.graphMaskPane.zoomToSelection();
  }

  private void jCheckboxMergeActionPerformed(final ActionEvent evt) {
    logger.trace("Changing merge setting to {} for action {}.", mergeBox.getSelectedItem(), evt.getActionCommand());
    // The value is read from the model at the selected index and handed to the pane as the new
    // merge mode.
    this.graphMaskPane.setMergeGraphs(this.mergeBox.getModel().getElementAt(mergeBox.getSelectedIndex()));
  }
}
