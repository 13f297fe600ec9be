/*
 * Wraps an EditableChartPanel with Swing controls for choosing curves and editing their points,
 * and acts as the chart panel's EditOptions, so the chart panel can ask which mode is active,
 * which curves are chosen and whether zoom is on. The constructor sorts the XYKurvenSource
 * datasets of a plain or combined XY plot into lists, builds the mode radio buttons, the curve
 * list, the delete and interpolate buttons and the reset, undo, redo, save and cancel row, then
 * calls enterState. Mode changes go through enterState, which swaps the curve list contents, and
 * then updateEditUI, which marks points on the sources and repaints the chart. Listeners on the
 * buttons, the list and the datasets keep the undo, redo and save buttons in step with the chart
 * panel's history.
 */
package xcnf.core.diagramm.jfreechart;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;

/**
 * Das {@link EditPanel} enthält einen {@link EditableChartPanel} sowie
 * Steuerelemente für das bearbeiten der angezeigten Kurven wie z.B. im Verlauf
 * verschieben oder löschen von Punkten.
 *
 */
public final class EditPanel extends JPanel implements EditOptions {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed size for the delete, interpolate, save and cancel buttons, so the box layouts do not
     * stretch them.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(115, 20);

    private final EditableChartPanel mChartPanel;
    /**
     * Mode set by the edit and select radio buttons; it stays unchanged while zoom is active,
     * which lets setZoom(false) restore the matching radio button.
     */
    private State mCurrentState;
    /**
     * Zoom is tracked apart from mCurrentState: the zoom radio sets it true, a mode button sets it
     * false, and the chart panel reads it through isZoomEnabled.
     */
    private boolean mZoomEnabled;

    /**
     * One list serves both modes: its contents are replaced on each mode change (selectable curves
     * in SELECT, editable ones in EDIT), and its selected values are what getSelectedDatasets
     * returns.
     */
    private final JList<XYKurvenSource> mDataSrcBox;
    /**
     * mSources holds every dataset of the plot, mSelectableSources the selectable ones and
     * mEditableSources those that are also editable, so the editable list is always a subset of
     * the selectable one.
     */
    private final List<XYKurvenSource> mSelectableSources = new ArrayList<>();
    private final List<XYKurvenSource> mEditableSources = new ArrayList<>();
    private final List<XYKurvenSource> mSources = new ArrayList<>();

    private final JPanel mButtonPanel = new JPanel();
    private final JButton mDeleteButton = new XJButton("löschen");
    private final JButton mInterpolationButton = new XJButton("interpolieren");
    private final JButton mSaveButton = new XJButton("Speichern");
    private final JRadioButton mZoomButton = new JRadioButton("Zoomen");
    private final JRadioButton mEditButton = new JRadioButton("Einzelnen Wert anpassen");
    private final JRadioButton mSelectButton = new JRadioButton("Werte selektieren");
    private final JButton mUndoButton = new XJButton("Rückgängig");
    private final JButton mRedoButton = new XJButton("Wiederherstellen");

    /**
     * True only while setZoom(true) switched to zoom by itself; setZoom(false) ends zoom only in
     * that case and leaves a zoom chosen by hand untouched.
     */
    private boolean mTempZoom;

    /**
     * List selections remembered per mode, as indices into the editable list (EDIT) and the
     * selectable list (SELECT); enterState saves one and restores the other because the two lists
     * differ in length and order.
     */
    private int[] mEditIndices = new int[0];
    private int[] mSelectIndices = new int[0];

    /**
     * Erzeugt eine neue {@link EditPanel}-Instanz.
     *
     * @param chartPanel der enthaltene {@link EditableChartPanel}
     */
    public EditPanel(final EditableChartPanel chartPanel) {
        super(new BorderLayout());

        // setup chart panel
        mChartPanel = chartPanel;
        mChartPanel.setOptions(this);
        add(mChartPanel, BorderLayout.CENTER);

        // A chart is required because all later steps read its plot.
        final JFreeChart chart = mChartPanel.getChart();
        if (chart == null) {
            throw new IllegalArgumentException("The ChartPanel must contain a chart");
        }

        // CombinedDomainXYPlot is itself an XYPlot, so plain and combined plots both get the
        // controls; any other plot gets only an empty curve list and no controls.
        if (chart.getPlot() instanceof XYPlot) {

            // Panels erzeugen
            final double tableSize[][] = {
                    {-2, -2, -2, -2, -2, -2, -2, -1, -2},
                    {-2} };
            // In TableLayout -2 means preferred size and -1 fill, so this is one row of nine
            // columns where column 7 takes the remaining width; components go into columns 1 to 7,
            // leaving columns 0 and 8 empty.
            final JPanel selectionPanel = new JPanel(new TableLayout(tableSize));
            final JPanel statePanel = new JPanel();
            statePanel.setLayout(new BoxLayout(statePanel, BoxLayout.Y_AXIS));

            // SELECT is the starting mode; the zoom flag and mCurrentState at the end of the
            // constructor are read back from these radio buttons.
            mSelectButton.setSelected(true);

            // The group keeps one of zoom, edit and select checked. Zoom has its own listener that
            // leaves mCurrentState alone, so clicking the still remembered mode button afterwards
            // only turns zoom off.
            final ButtonGroup group = new ButtonGroup();
            group.add(mZoomButton);
            group.add(mEditButton);
            group.add(mSelectButton);
            mZoomButton.addActionListener(new ZoomListener());
            mEditButton.addActionListener(new StateButtonListener(State.EDIT));
            mSelectButton.addActionListener(new StateButtonListener(State.SELECT));

            statePanel.add(mZoomButton);
            statePanel.add(mEditButton);
            statePanel.add(mSelectButton);
            selectionPanel.add(statePanel, "1, 0");



            selectionPanel.add(Box.createHorizontalStrut(15), "2, 0");

            // Each subplot is handled like a single plot: its selection renderers switch to edit
            // mode, and each dataset, which must be an XYKurvenSource, is sorted into the lists.
            // Only selectable sources get a DataChangeListener, so changes to other curves never
            // touch the undo or save buttons.
            if (chart.getPlot() instanceof CombinedDomainXYPlot) {
                final List<XYPlot> xyPlots = ((CombinedDomainXYPlot) chart.getPlot()).getSubplots();
                for (final XYPlot plot : xyPlots) {
                    setRendererInEditMode(plot, true);
                    final int size = plot.getDatasetCount();
                    for (int i = 0; i < size; i++) {
                        final XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
                        mSources.add(src);
                        if (src.isSelectable()) {
                            src.addChangeListener(new DataChangeListener());
                            mSelectableSources.add(src);
                            if (src.isEditable()) {
                                mEditableSources.add(src);
                            }
                        }
                    }
                }
            } else if (chart.getPlot() instanceof XYPlot) {
                // Same sorting as for the subplots above, for the one plot of a simple XY chart.
                final XYPlot plot = (XYPlot) chart.getPlot();
                setRendererInEditMode(plot, true);

                final int size = plot.getDatasetCount();
                for (int i = 0; i < size; i++) {
                    final XYKurvenSource src = (XYKurvenSource) plot.getDataset(i);
                    mSources.add(src);
                    if (src.isSelectable()) {
                        src.addChangeListener(new DataChangeListener());
                        mSelectableSources.add(src);
                        if (src.isEditable()) { // editable impliziert selectable
                            mEditableSources.add(src);
                        }
                    }
                }
            }

            // falls nichts angezeigt werden kann deaktivieren wir die steuerelemete
            if (mSelectableSources.isEmpty()) {
                // With no selectable curve only zooming is possible, so both mode buttons and the
                // point buttons are disabled and zoom is preselected; with selectable but no
                // editable curves only the edit mode is disabled.
                mSelectButton.setEnabled(false);
                mEditButton.setEnabled(false);
                mZoomButton.setSelected(true);

                mDeleteButton.setEnabled(false);
                mInterpolationButton.setEnabled(false);
            } else if (mEditableSources.isEmpty()) {
                mEditButton.setEnabled(false);
            }

            final JPanel dataSrcPanel = new JPanel();
            dataSrcPanel.setLayout(new BoxLayout(dataSrcPanel, BoxLayout.Y_AXIS));
            dataSrcPanel.setBorder(BorderFactory.createTitledBorder("Ausgewählte Kurven"));

            // Starts with the selectable curves, matching the initial SELECT mode; enterState
            // swaps in the editable ones for EDIT.
            mDataSrcBox = new JList<>(mSelectableSources.toArray(XYKurvenSource[]::new));
            mDataSrcBox.addListSelectionListener(new KurvenSelectionListener());

            // ensure a minimum size for the list of curves
            Dimension prefSize = mDataSrcBox.getPreferredSize();
            // A list with few or no entries still gets at least 120 by 45 pixels.
            mDataSrcBox.setPreferredSize(new Dimension(Math.max(120, prefSize.width), Math.max(45, prefSize.height)));
            dataSrcPanel.add(mDataSrcBox);
            selectionPanel.add(dataSrcPanel, "3, 0");

            selectionPanel.add(Box.createHorizontalStrut(15), "4, 0");

            mButtonPanel.setLayout(new BoxLayout(mButtonPanel, BoxLayout.Y_AXIS));
            mButtonPanel.setBorder(BorderFactory.createTitledBorder("Selektierte Punkte"));

            mDeleteButton.setPreferredSize(BUTTON_SIZE);
            mDeleteButton.setSize(BUTTON_SIZE);
            mDeleteButton.setMaximumSize(BUTTON_SIZE);
            mDeleteButton.addActionListener(new DeleteListener());
            mButtonPanel.add(mDeleteButton);

            mInterpolationButton.addActionListener(new InterpolationListener());
            mInterpolationButton.setPreferredSize(BUTTON_SIZE);
            mInterpolationButton.setSize(BUTTON_SIZE);
            mInterpolationButton.setMaximumSize(BUTTON_SIZE);
            mButtonPanel.add(mInterpolationButton);

            // Hidden until enterState(SELECT) shows it, because delete and interpolate act on
            // points selected in SELECT mode.
            mButtonPanel.setVisible(false);
            selectionPanel.add(mButtonPanel, "5, 0");
            selectionPanel.add(Box.createHorizontalStrut(15), "6, 0");

            final JButton resetButton = new XJButton("Ansicht zurücksetzen");
            resetButton.addActionListener(new ResetListener());

            mUndoButton.addActionListener(new UndoListener());
            mRedoButton.addActionListener(new RedoListener());
            // Both start disabled; updateUndoButtons re-evaluates them after each delete,
            // interpolation, undo, redo and dataset change.
            mUndoButton.setEnabled(false);
            mRedoButton.setEnabled(false);

            final JPanel savePanel = new JPanel();
            savePanel.setLayout(new BoxLayout(savePanel, BoxLayout.X_AXIS));
            savePanel.add(resetButton);
            savePanel.add(Box.createHorizontalStrut(10));
            savePanel.add(mUndoButton);
            savePanel.add(mRedoButton);
            savePanel.add(Box.createHorizontalStrut(10));

            final JButton cancelButton = new XJButton(Labels.cancelLabel());
            cancelButton.addActionListener(new CancelListener());
            cancelButton.setPreferredSize(BUTTON_SIZE);
            cancelButton.setMaximumSize(BUTTON_SIZE);

            mSaveButton.addActionListener(new SaveListener());
            mSaveButton.setMaximumSize(BUTTON_SIZE);
            // Enabled by DataChangeListener once an editable curve reports a modification, and
            // disabled again after saving.
            mSaveButton.setEnabled(false);
            mSaveButton.setPreferredSize(BUTTON_SIZE);

            savePanel.add(mSaveButton);
            savePanel.add(Box.createVerticalStrut(5));
            savePanel.add(cancelButton);

            // "c, c" centres the save row within column 7 in both directions.
            selectionPanel.add(savePanel, "7, 0, c, c");

            super.add(selectionPanel, BorderLayout.SOUTH);
        } else {
            // Without an XY plot the list stays empty, so getSelectedDatasets returns an empty
            // list and the mode switch below has no curves to act on.
            mDataSrcBox = new JList<>();
        }

        // Zoom is on only when no curve is selectable, and the mode is SELECT because the edit
        // button starts unchecked.
        mZoomEnabled = mZoomButton.isSelected();
        mCurrentState = mEditButton.isSelected() ? State.EDIT : State.SELECT;
        // Runs once here so the list, the button panel and the point selections match the starting
        // mode.
        enterState(mCurrentState);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final void add(final Component comp, final Object constraints) {
        super.add(comp, constraints);
    }

    /**
     * Versetzt die {@link XYItemRenderer} des übergebenen {@link XYPlot} in den
     * gewünschten Modus.
     *
     * @param plot
     *            der {@link XYPlot}
     * @param mode
     *            der {@link XYItemRenderer} Modus
     */
    private static void setRendererInEditMode(final XYPlot plot, final boolean mode) {
        // Only renderers of type XYSelectionLineAndShapeRenderer are switched; other renderers of
        // the plot keep their state.
        final int numRenderer = plot.getRendererCount();
        for (int i = 0; i < numRenderer; i++) {
            final XYItemRenderer renderer = plot.getRenderer(i);
            if (renderer instanceof XYSelectionLineAndShapeRenderer) {
                ((XYSelectionLineAndShapeRenderer) renderer).setIsInEditMode(mode);
            }
        }
    }

    /**
     * Versetzt das {@link EditPanel} in den gewünschten Zustand.
     *
     * @param state
     *            der Zustand
     */
    private void enterState(final State state) {
        // The current selection is saved before setListData because replacing the list data drops
        // it; the other mode's saved indices are restored after the selection mode is set. JList
        // ignores restored indices beyond the new list's length, e.g. a saved index 3 when only
        // two curves are editable.
        switch (state) {
        case EDIT:
            mButtonPanel.setVisible(false);
            // Markers belong to SELECT's point selection, so they are removed when entering EDIT.
            mChartPanel.removeMarkers();
            mSelectIndices = mDataSrcBox.getSelectedIndices();
            mDataSrcBox.setListData(mEditableSources.toArray(XYKurvenSource[]::new));
            mDataSrcBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            mDataSrcBox.setSelectedIndices(mEditIndices);
            break;
        case SELECT:
            // Leaving EDIT, the whole-curve selections made by updateEditUI are cleared before
            // point selection starts.
            for (final XYKurvenSource src : mSelectableSources) {
                src.clearSelection();
            }
            mEditIndices = mDataSrcBox.getSelectedIndices();
            mDataSrcBox.setListData(mSelectableSources.toArray(XYKurvenSource[]::new));
            mDataSrcBox.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            mButtonPanel.setVisible(true);
            mDataSrcBox.setSelectedIndices(mSelectIndices);
            break;
        default:
            break;
        }
        // With exactly one selectable curve that curve is always chosen, so the user never has to
        // pick it; updateEditUI then applies the mode to the chosen curves.
        if (mSelectableSources.size() == 1) {
            mDataSrcBox.setSelectedIndex(0); // ensure that at least one curve is selected
        }
        updateEditUI();
    }

    /**
     * Reagiert auf eine Änderung des Zustande des {@link EditPanel}s. Die
     * entsprechenden Objekte werden ausgewählt und die {@link EditableChartPanel}
     * aktualisiert.
     */
    private void updateEditUI() {
        // In EDIT all selections are cleared and then every point of each chosen editable curve is
        // selected. In SELECT the point buttons start disabled and each plot, or each subplot of a
        // combined plot, decides in updateSelectUIForPlot whether to enable them again.
        switch (mCurrentState) {
        case EDIT:
            for (final XYKurvenSource src : mSelectableSources) {
                src.clearSelection();
            }

            // alle editierbaren Punkte selektieren
            for (final XYKurvenSource src : getSelectedDatasets()) {
                if (src.isEditable()) {
                    src.selectAll();
                }
            }
            break;
        case SELECT:
            mDeleteButton.setEnabled(false);
            mInterpolationButton.setEnabled(false);
            final Plot plot = mChartPanel.getChart().getPlot();

            if (plot instanceof CombinedDomainXYPlot) {
                final List<XYPlot> xyPlots = ((CombinedDomainXYPlot) plot).getSubplots();
                for (final XYPlot xyPlot : xyPlots) {
                    updateSelectUIForPlot(xyPlot);
                }
            } else if (plot instanceof XYPlot) {
                updateSelectUIForPlot((XYPlot) plot);
            }
            break;
        default:
            break;
        }

        // Änderungen sichtbar machen
        mChartPanel.getChart().fireChartChanged();
    }

    /**
     * Asks the chart panel to select points of this plot by time; on success the point buttons are
     * enabled when any editable curve exists and this plot's marker is redrawn, otherwise all
     * markers are removed and the selection of the plot's first dataset, which must be an
     * XYKurvenSource, is cleared. In a combined plot the buttons end up enabled if any subplot
     * reports a selection, since updateEditUI disables them only once before the loop.
     */
    private void updateSelectUIForPlot(final XYPlot xyPlot) {
        if (mChartPanel.doSelectionByTime(xyPlot)) {
            if (!mEditableSources.isEmpty()) {
                mDeleteButton.setEnabled(true);
                mInterpolationButton.setEnabled(true);
            }
            mChartPanel.removeMarkers(xyPlot);
            mChartPanel.drawMarker(xyPlot);
        } else {
            mChartPanel.removeMarkers();
            ((XYKurvenSource) xyPlot.getDataset()).clearSelection();
        }
    }

    /**
     * Setzt den aktuellen {@link EditOptions.State} auf den
     * Zustand des Buttons.
     */
    private class StateButtonListener implements ActionListener {

        private final EditOptions.State mState;

        private StateButtonListener(final EditOptions.State state) {
            mState = state;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Re-entering the current mode is skipped so the remembered list selections are not
            // overwritten; zoom is switched off either way.
            if (mCurrentState != mState) {
                mCurrentState = mState;
                enterState(mState);
            }
            mZoomEnabled = false;
        }
    }

    /**
     * Löscht selektierte Punkte einer Kurve.
     */
    private class DeleteListener implements ActionListener {

        DeleteListener() {
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Delete and interpolate change the chart panel's history, so the undo and redo
            // buttons are refreshed right after.
            mChartPanel.doDelete();
            updateUndoButtons();
        }
    }

    /**
     * Interpoliert selektierte Punkte einer Kurve.
     */
    private class InterpolationListener implements ActionListener {

        InterpolationListener() {
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            mChartPanel.doInterpolation();
            updateUndoButtons();
        }
    }

    /**
     * Aktiviert den Zoom Modus.
     */
    private class ZoomListener implements ActionListener {

        ZoomListener() {
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Only the zoom flag changes; mCurrentState keeps the last edit or select mode for
            // when zoom is left.
            mZoomEnabled = true;
        }
    }

    /**
     * Reagieren auf das wählen von Kurven.
     */
    private class KurvenSelectionListener implements ListSelectionListener {

        KurvenSelectionListener() {
        }

        @Override
        public void valueChanged(final ListSelectionEvent event) {
            // Only the final event of a selection gesture is handled, so dragging over the list
            // does not reapply the mode for each intermediate selection.
            if (event.getValueIsAdjusting()) {
                return; // only fire if user finished selection
            }

            updateEditUI();
        }
    }

    /**
     * Aktualisiert die Undo-/Redo-Buttons und aktiviert den Speichern-Button,
     * sobald eine editierbare Kurve geändert wurde.
     */
    private class DataChangeListener implements DatasetChangeListener {
        DataChangeListener() {}

        @Override
        public void datasetChanged(final DatasetChangeEvent event) {
            // Undo and redo are refreshed on every change; once save is enabled the rest is
            // skipped. Otherwise save is enabled only for a change from an XYKurvenSource that
            // reports itself modified, is editable and belongs to the selectable curves.
            updateUndoButtons();
            if (mSaveButton.isEnabled()) {
                return;
            }

            if (event.getDataset() instanceof XYKurvenSource
                    && ((KurvenSource) event.getDataset()).isModified()
                    && ((KurvenSource) event.getDataset()).isEditable()
                    && mSelectableSources.contains(event.getDataset())) {
                mSaveButton.setEnabled(true);
            }
        }
    }

    /**
     * Speichert die editierbaren Kurven.
     */
    private class SaveListener implements ActionListener {

        SaveListener() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Every editable curve is saved whether or not it was modified, and save stays
            // disabled until the next modification is reported.
            mSelectableSources.stream().filter(KurvenSource::isEditable).forEach(KurvenSource::save);
            mSaveButton.setEnabled(false);
        }
    }

    /**
     * Beendet das Editieren ohne Speichern der geänderten Kurven.
     */
    private class CancelListener implements ActionListener {

        CancelListener() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
            // A panel shown in its own window closes that window; inside the main frame it closes
            // the enclosing JInternalFrame, if one is found.
            final Window window = SwingUtilities.getWindowAncestor(EditPanel.this);
            if (!window.equals(Global.getMainFrame())) {
                window.setVisible(false);
                window.dispose();
            } else {
                final JInternalFrame jif = getInternalFrame(EditPanel.this);
                if (jif != null) {
                    jif.setVisible(false);
                    jif.dispose();
                }
            }
        }

        /**
         * Walks up the parent chain recursively and returns the first JInternalFrame, or null once
         * a component without parent is reached.
         */
        private JInternalFrame getInternalFrame(final Component comp) {
            final Component component = comp.getParent();
            if (component instanceof JInternalFrame || component == null) {
                return (JInternalFrame) component;
            }

            return getInternalFrame(component);
        }
    }

    /**
     * Setzt die Ansicht zurück und benachrichtigt alle Kurven über eine
     * Änderung ihrer Daten.
     */
    private class ResetListener implements ActionListener {

        ResetListener() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
            mChartPanel.resetView();

            for (final KurvenSource source : mSources) {
                source.tableChanged(null);
            }
        }
    }

    /**
     * Undo and redo replay the chart panel's history; the buttons are refreshed afterwards because
     * either stack may have become empty.
     */
    private class UndoListener implements ActionListener {

        UndoListener() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
            mChartPanel.undo();
            updateUndoButtons();
        }
    }

    private class RedoListener implements ActionListener {

        RedoListener() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
            mChartPanel.redo();
            updateUndoButtons();
        }
    }

    /**
     * Each button is enabled exactly when the chart panel's matching stack holds entries.
     */
    private void updateUndoButtons() {
        mUndoButton.setEnabled(!mChartPanel.isUndoEmpty());
        mRedoButton.setEnabled(!mChartPanel.isRedoEmpty());
    }

    @Override
    public State getState() {
        return mCurrentState;
    }

    @Override
    public List<XYKurvenSource> getSelectedDatasets() {
        return mDataSrcBox.getSelectedValuesList();
    }

    @Override
    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    @Override
    public void setSelected(final XYKurvenSource... sources) {
        mDataSrcBox.clearSelection();

        final ListModel<XYKurvenSource> model = mDataSrcBox.getModel();

        for (final XYKurvenSource src : sources) {
            int index = getIndex(model, src);
            if (index >= 0) {
                mDataSrcBox.addSelectionInterval(index, index);
            }
        }

        // scrolle zur erstgewähltesten Kurve
        mDataSrcBox.ensureIndexIsVisible(mDataSrcBox.getSelectedIndex());
    }

    @Override
    public void addSelected(final XYKurvenSource... sources) {
        final ListModel<XYKurvenSource> model = mDataSrcBox.getModel();

        for (final XYKurvenSource src : sources) {
            int index = getIndex(model, src);
            mDataSrcBox.addSelectionInterval(index, index);
        }
    }

    /**
     * Gibt den index des übergebenen Objektes aus dem {@link ListModel} zurück.
     *
     * @param model
     *            das {@link ListModel}
     * @param value
     *            das Objekt dessen Indize gesucht ist
     * @return Index des Objektes oder -1 wenn kein Objekt gefunden wurde
     */
    private static int getIndex(final ListModel<XYKurvenSource> model, final XYKurvenSource value) {
        // Both lookups compare with equals. JList's array constructor and setListData install
        // models that are not DefaultListModel, so for mDataSrcBox the linear scan is the path
        // taken.
        if (value == null) {
            return -1;
        } else if (model instanceof DefaultListModel) {
            return ((DefaultListModel<XYKurvenSource>) model).indexOf(value);
        } else {
            for (int i = 0; i < model.getSize(); i++) {
                if (value.equals(model.getElementAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Setzt den Zoommodus für das {@link EditableChartPanel} vorübergehend.
     *
     * @param zoom
     *            true: aktiviert den Zoom vorübergehend, wenn er noch nicht
     *            aktiviert war<br />
     *            false: beendet einen vorübergehend aktivierten Zoom wieder
     */
    @Override
    public void setZoom(final boolean zoom) {
        // setSelected on the radio buttons fires no ActionEvent, so neither ZoomListener nor
        // StateButtonListener runs and mCurrentState keeps the mode to return to. Example: in
        // SELECT, setZoom(true) checks zoom and sets mTempZoom; setZoom(false) checks select again
        // and clears the zoom flag. If the user had picked zoom by hand, both calls change
        // nothing, because the first condition fails and mTempZoom stays false.
        if (zoom && !mZoomButton.isSelected()) { // den Zoom vorübergehend aktivieren
            mZoomEnabled = zoom;
            mEditButton.setSelected(false);
            mSelectButton.setSelected(false);
            mZoomButton.setSelected(true);
            mTempZoom = true;
        } else if (!zoom && mTempZoom) { // den vorübergehenden Zoom wieder beenden
            mZoomEnabled = zoom;
            mZoomButton.setSelected(false);

            // den vorherigen Zustand wiederherstellen
            switch (mCurrentState) {
            case EDIT:
                mEditButton.setSelected(true);
                break;
            case SELECT:
                mSelectButton.setSelected(true);
                break;
            default:
                break;
            }
            mTempZoom = false;
        }
    }
}
