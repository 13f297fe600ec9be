/*
 * Pairs a mask field with an XJLabel that shows the column's mask label. setModel passes the model
 * to the mask field, installs either the select editor or the normal editor depending on
 * mySelectMode, and sets the label text and tooltip. When the field's component is a
 * JToggleButton, a click on the label toggles the value through the data model rather than through
 * the button itself.
 */
package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.XJLabel;

/**
 * Maskenelement mit Labelfeld zum editieren einer Spalte.
 */
public class LabelMaskItem extends AbstractMaskItem<IMaskField, XJLabel>
{
    private final XJLabel aLabel;

    /**
     * Konstruktor mit Angabe eines Editors.
     *
     * @param maskField IMaskField
     */
    public LabelMaskItem(final IMaskField maskField)
    {
        super(maskField);
        this.aLabel = new XJLabel(this);

        final JComponent component = maskField.getComponent();
        if (component instanceof JToggleButton)
        {
            final JToggleButton myButton = (JToggleButton) component;
            this.aLabel.addMouseListener(new MouseAdapter()
            {
                /**
                 * Klick auf Label setzt im Modell den invertierten Zustand von myButton
                 *
                 * @param me MouseEvent
                 */
                @Override
                public void mouseClicked(final MouseEvent me)
                {
                    // A disabled button ignores label clicks. The new value is the negation of the
                    // button's current selection, written at the field's row and column.
                    if (myButton.isEnabled())
                    {
                        maskField.getDataModel().setValueAt(!myButton.isSelected(), maskField.getRow(), maskField.getColumn());
                    }
                }
            });
        }
    }

    @Override
    public final XJLabel getLabel()
    {
        return this.aLabel;
    }

    @Override
    public void setModel(final IDataModel model, final int column)
    {
        this.getMaskField().setModel(model, column);
        final EditDesc ed = model.getEditDesc(column);

        // mySelectMode decides between the select editor and the normal editor of the column's
        // EditDesc.
        this.getMaskField().setEditor(this.mySelectMode ? ed.getSelectEditor() : ed.getEditor());

        this.aLabel.setText(ed.maskLabel);
        this.aLabel.setToolTipText(ed.maskLabel);
    }

    @Override
    public void setFocus()
    {
        // Without a mask field, setFocus does nothing.
        if (this.getMaskField() != null)
        {
            this.getMaskField().setFocus();
        }
    }

    @Override
    public void loadCriteria(final ICriteriaSaveModel csm)
    {
        // Nothing here
    }

    @Override
    public void saveCriteria(final ICriteriaSaveModel csm, final long aktTable)
    {
        // nothing here
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("label", this.aLabel) //
                .toString();
    }
}
