/*
 * Builds a one-column form with one labelled input field per column index in askIndex, each bound
 * to that column of the view model. fill then loads every field from a given model row. build must
 * run before fill, because the mask item array stays null until build creates it.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * Panel mit Eingabefeldern für die abgefragten Spalten, von oben nach unten angeordnet.
 */
final class AskPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final ViewModel myModel;
    private final int[] myAskIndex;
    private IMaskItem[] myMaskItem;

    public AskPane(final ViewModel model, final int[] askIndex) {
        super();
        this.myModel = model;
        this.myAskIndex = askIndex;
    }

    public void build() {
        int myItemCount = myAskIndex.length;		// Anzahl der MaskItems
        myMaskItem = new IMaskItem[myItemCount];

        GridbagPane itemPane = new GridbagPane();
        itemPane.setColumns(1);
        for (int i = 0; i < myItemCount; i++) {
        	AbstractColumnDesc askColumnDesc = this.myModel.getColumnDesc(this.myAskIndex[i]);
        	// Set on the column desc before createDataField, so the field is created after this
        	// change.
        	askColumnDesc.editable = 2;
            this.myMaskItem[i] = new LabelMaskItem(askColumnDesc.createDataField());
            // The field is bound to the model and to the same column index the desc came from.
            this.myMaskItem[i].setModel(this.myModel, this.myAskIndex[i]);
            itemPane.addItem(this.myMaskItem[i].getLabel(), this.myMaskItem[i].getField(), this.myMaskItem[i].getLines());
        }
        // With an empty askIndex the grid is never concluded and stays empty.
        if (myItemCount > 0) {
            itemPane.conclude();
        }
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
        
        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.add(itemPane);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        repaint();
    }

	void fill(final int row) {
		// Fields load in askIndex order. Calling this before build throws a NullPointerException
		// from Arrays.stream.
		Arrays.stream(myMaskItem).forEachOrdered(maskItem -> maskItem.loadValue(row));
	}
}
