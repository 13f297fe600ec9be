/*
 * Links one choice item on a form layout to the rows of an editable item model, and converts it
 * both ways between XML and that model. The protected overrides are the hooks for reading:
 * makeChoiceItem creates the mask item and keeps its options, addLabel and addField place panels
 * in the RdTableLayout, and insertIntoItemModel adds a label row and a field row holding only the
 * values that differ from the defaults. update copies edited model cells back into the shared
 * ChoiceFieldOptions and rebuilds the field. rdToXml writes the layout, the label and the
 * non-default options. The static helpers do the same work for row 0 of the "CHOICE" defaults
 * panel.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * A class for reading and writing a ChoiceItem to and from an RdTableNode.
 * <p>
 * Tags:
 * <pre>
 *      l = Label
 *      cm = ChoiceMask
 *      t = Type
 *      vc = VcolSize
 *      fc = fColSize
 *      sc = sColSize
 * </pre>
 * 
 * @see TableNode
 * @see xcnf.core.view.form.builder.SimpleRdTableNode
 * @see xcnf.core.view.form.builder.RdTextItemNode
 */
class RdChoiceItemNode extends XtChoiceItemNode implements RdTableNode {
    /**
     * Options given at construction; the item model and the defaults that update falls back to
     * both come from here.
     */
    private final XmlToRdOptions myOptions;
    /**
     * The same options object handed to makeChoiceItem; update changes it in place and
     * rebuildChoiceNode applies it to the field again.
     */
    private ChoiceFieldOptions myCfo;
    private IMaskItem myMaskItem;
    private final ViewModel myItemModel;
    /**
     * Model row of the field, -1 until insertIntoItemModel runs; myItemNr holds that row's NR
     * value so the row can be found again after the model is sorted.
     */
    private int myItemRow = -1;
    private Object myItemNr;
    /**
     * Label row and its NR value; these are set only when the item is not field-only, so they stay
     * -1 and null otherwise.
     */
    private int myLabelItemRow = -1;
    private Object myLabelItemNr;
    /**
     * Panels set by addLabel and addField, or replaced by setRdItemPanel; rdToXml looks up their
     * layout constraints.
     */
    private RdItemPanel myLabelPanel;
    private RdItemPanel myFieldPanel;
    /**
     * Set in insertIntoItemModel; getName shows null before that.
     */
    protected String myColumnName;

    /**
     * The item model is read from options here, so options.itemModel must already be set when the
     * node is built.
     */
    RdChoiceItemNode(XmlToRdOptions options) {
        myOptions = options;
        myItemModel = myOptions.itemModel;
    }

    /**
     * Builds a minimal item with the label at the given cell and the field one column to the
     * right. For example, column 2, row 3 and "NAME" give lcss "2,3,r,c", css "3,3,f,f" and column
     * "NAME".
     */
    static String makeDefaultXml(int column, int row, String columnName) {
        return  "<ci><lcss>" + column + "," + row + ",r,c" + "</lcss>" 
          + "<css>" + (column + 1) + "," + row + ",f,f" + "</css>"
          + "<column>" + columnName + "</column>"
          + "</ci>";
    }

    /**
     * Returns true as soon as any column or style helper reports a default value. It checks the
     * same columns, in the same order, as defaultsToXml writes them, so both lists must be changed
     * together.
     */
    static boolean hasDefaults(ViewModel viewModel, int row) {
        Object value = ViewModels.getValueAt(viewModel, row, "C_TYPE");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_VCOL_SIZE");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_FCOL_SIZE");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_SCOL_SIZE");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_COLS");
        if (value != null)
            return true;
        if (RdBorder.hasDefaultBorder(viewModel, row, "T_BORDER_TYPE"))
            return true;
        if (RdColor.tBgHasDefaultColor(viewModel, row))
            return true;
        if (RdColor.lFgHasDefaultColor(viewModel, row))
            return true;
        if (RdFont.hasDefaultFont(viewModel, row, "L_FNAME"))
            return true;
        value = ViewModels.getValueAt(viewModel, row, "T_HGAP");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "T_VGAP");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_VALUE_CSS");
        if (value != null)
            return true;
        value = ViewModels.getValueAt(viewModel, row, "C_FIELD_CSS");
        if (value != null)
            return true;
        return false;
    }

    /**
     * Loads the CHOICE tab's model for the given master row and writes a "ch" element from its
     * first row, but only when that row holds at least one default. Each plain column is written
     * only when it is non-null. Border, colours and font are written only when their helper
     * reports a default.
     */
    static void defaultsToXml(XmlOutWriter writer, RdToXmlOptions inout,
      int masterRow) throws IOException {
        ViewPanel itemPanel = inout.itemPanel;
        TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
        ViewModel choiceModel = tvp.getPanelByName("CHOICE").getViewModel();
        choiceModel.setMasterRow(masterRow);
        choiceModel.refresh(null); // need to refresh to get model data
        // With no defaults row for this master row, nothing is written, not even an empty "ch"
        // element.
        if (choiceModel.getRowCount() == 0)
            return;
        int row = 0;
        if (hasDefaults(choiceModel, 0)) {
            writer.putSTag("ch");
            Object value = ViewModels.getValueAt(choiceModel, 0, "C_TYPE");
            if (value != null)
                writer.writeXml("t", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_VCOL_SIZE");
            if (value != null)
                writer.writeXml("vc", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_FCOL_SIZE");
            if (value != null)
                writer.writeXml("fc", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_SCOL_SIZE");
            if (value != null)
                writer.writeXml("sc", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_COLS");
            if (value != null)
                writer.writeXml("cols", Objects.toString(value));
            if (RdBorder.hasDefaultBorder(choiceModel, 0, "T_BORDER_TYPE"))
                RdBorder.borderToXml(writer, inout, choiceModel, 0, 
                  RdBorder.BorderBaseType.T, true);
            if (RdColor.tBgHasDefaultColor(choiceModel, 0))
                RdColor.tBgColorToXml(writer, choiceModel, 0);
            if (RdColor.lFgHasDefaultColor(choiceModel, 0))
                RdColor.lFgColorToXml(writer, choiceModel, 0);
            // The font is encoded against the inherited "cFont", so only its differences from the
            // parent font are written.
            Font parentFont = Defaults.getParentFont(inout.defaults, "cFont");
            if (RdFont.hasDefaultFont(choiceModel, 0, "L_FNAME"))
                RdFont.fontToXml(writer, "font", choiceModel, 0, "L_FNAME",
                  parentFont);
            value = ViewModels.getValueAt(choiceModel, 0, "T_HGAP");
            if (value != null)
                writer.writeXml("hgap", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "T_VGAP");
            if (value != null)
                writer.writeXml("vgap", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_VALUE_CSS");
            if (value != null)
                writer.writeXml("vcss", Objects.toString(value));
            value = ViewModels.getValueAt(choiceModel, 0, "C_FIELD_CSS");
            if (value != null)
                writer.writeXml("fcss", Objects.toString(value));
            writer.putETag("ch");
        }
    }

    /**
     * Loads the CHOICE defaults row the same way as defaultsToXml and returns true if any of the
     * same columns, or the border, colour or font cells, carry a modified flag. An empty model
     * counts as unchanged.
     */
    static boolean defaultUpdated(ViewPanel itemPanel, int row)
      throws IOException {
        TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
        ViewModel itemModel = tvp.getPanelByName("CHOICE").getViewModel();
        itemModel.setMasterRow(row);
        itemModel.refresh(null); // need to refresh to get model data
        if (itemModel.getRowCount() == 0)
            return false;
        int itemRow = 0;
        if (ViewModels.isModified(itemModel, 0, "C_TYPE"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_VCOL_SIZE"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_FCOL_SIZE"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_SCOL_SIZE"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_COLS"))
            return true;
        if (RdBorder.isBorderModified(itemModel, 0))
            return true;
        if (RdColor.tBgIsColorModified(itemModel, 0))
            return true;
        if (RdColor.lFgIsColorModified(itemModel, 0))
            return true;
        if (RdFont.isFontModified(itemModel, 0, "L_FNAME"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "T_HGAP"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "T_VGAP"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_VALUE_CSS"))
            return true;
        if (ViewModels.isModified(itemModel, 0, "C_FIELD_CSS"))
            return true;
        return false;
    }

    /**
     * Writes this item as an element named by myTag. First come the label and field constraints
     * from the panels' current layout positions, then the column, then every option whose value
     * differs from the defaults in inout. The tableNodes set guards against the same node being
     * written twice in one pass.
     */
    public void rdToXml(XmlOutWriter writer, String css, RdToXmlOptions inout) 
      throws IOException {
        // Both rows are resolved again first, because sorting the model may have moved them since
        // they were inserted.
        getItemRow(true);
        getItemRow(false);
        // A node without a mask item writes nothing and is not added to tableNodes.
        if (myMaskItem == null)
            return;
        if (inout.tableNodes.contains(this))
            return; // prevent duplicates
        inout.tableNodes.add(this);
        writer.putSTag(myTag);
        writer.nl();
        if (!isFieldOnly) {
            TableLayoutConstraints tlc = inout.tableLayout
              .getConstraints(myLabelPanel);
            String lcss = RdTableLayout.constraintsToString(tlc);
            writer.writeXml("lcss", lcss);
        }
        TableLayoutConstraints tlc = inout.tableLayout
          .getConstraints(myFieldPanel);
        writer.writeXml("css", RdTableLayout.constraintsToString(tlc));
        String columnName = myMaskItem.getDataModel()
          .getEditDesc(myMaskItem.getColumn()).columnName;
        writer.writeXml("column", columnName);
        // The label text is written only when it differs from the edit description's mask label. A
        // label that still shows the default therefore round-trips without an "l" tag.
        if (!isFieldOnly) {
            JComponent label = myMaskItem.getLabel();
            String labelText = null;
            if (label instanceof JLabel)
                labelText = ((JLabel)label).getText();
            else if (label instanceof JButton)
                labelText = ((JButton)label).getText();
            String other = getMaskLabel();
            if (labelText != null && !labelText.equals(other))
                writer.writeXml("l", labelText);
        }
        ChoiceField choiceField = (ChoiceField)myMaskItem.getMaskField();
        ChoiceFieldOptions choiceFieldOption = choiceField.getOptions();
        getItemRow(false);
        // Each numeric option is written only when it differs from its default, and doubles are
        // compared with isDoubleEquals rather than !=. For example, a type equal to cType writes
        // no "t" tag.
        if (choiceFieldOption.getType() != inout.defaults.cType.intValue())
            writer.writeXml("t", Integer.toString(choiceFieldOption.getType()));
        if (!Utilities.isDoubleEquals(choiceFieldOption.getVcolSize(),
          inout.defaults.cVcolSize.doubleValue()))
            writer.writeXml("vc", 
              Double.toString(choiceFieldOption.getVcolSize()));
        if (!Utilities.isDoubleEquals(choiceFieldOption.getFcolSize(),
          inout.defaults.cFcolSize.doubleValue()))
            writer.writeXml("fc", 
              Double.toString(choiceFieldOption.getFcolSize()));
        if (!Utilities.isDoubleEquals(choiceFieldOption.getScolSize(),
          inout.defaults.cScolSize.doubleValue()))
            writer.writeXml("sc",
              Double.toString(choiceFieldOption.getScolSize()));
        if (choiceFieldOption.getCols() != inout.defaults.cCols.intValue())
            writer.writeXml("cols", 
              Integer.toString(choiceFieldOption.getCols()));
        // Border, colours and font are read from the item model row rather than from the field
        // options, and the helpers decide what to write.
        RdBorder.borderToXml(writer, inout, myItemModel, myItemRow,
          RdBorder.BorderBaseType.T, true);
        RdColor.tBgColorToXml(writer, myItemModel, myItemRow);
        RdColor.lFgColorToXml(writer, myItemModel, myItemRow);
        Font font = inout.defaults.cFont;
        RdFont.fontToXml(writer, "font", myItemModel, myItemRow, "L_FNAME", 
          font);
        if (choiceFieldOption.getHgap() != inout.defaults.cHgap.intValue())
            writer.writeXml("hgap", Integer.toString(choiceFieldOption.getHgap()));
        if (choiceFieldOption.getVgap() != inout.defaults.cVgap.intValue())
            writer.writeXml("vgap", Integer.toString(choiceFieldOption.getVgap()));
        if (!Objects.equals(choiceFieldOption.getValueCss(), 
          inout.defaults.cValueCss))
            writer.writeXml("vcss", choiceFieldOption.getValueCss());
        if (!Objects.equals(choiceFieldOption.getFieldCss(), 
          inout.defaults.cFieldCss))
            writer.writeXml("fcss", choiceFieldOption.getFieldCss());
        // The choice mask is not compared with a default; it is written whenever it is present.
        if (choiceFieldOption.getChoiceMask() != null)
            writer.writeXml("cm", choiceFieldOption.getChoiceMask());
        writer.putETag(myTag);
    }

    /**
     * The default label text comes from the edit description of the mask item's column. rdToXml
     * compares against it and update falls back to it.
     */
    private String getMaskLabel() {
        int column = myMaskItem.getColumn();
        EditDesc editDesc = myMaskItem.getDataModel().getEditDesc(column);
        return editDesc.maskLabel;
    }

    public void xmlToRd(XmlInReader reader,
      XmlToRdOptions inout) throws IOException {
        xmlToTable(reader, inout);
    }

    /**
     * Adds the label row (unless field-only) and the field row to the item model and fills them
     * from the field options. myMaskItem must already be set by makeChoiceItem. Each row's NR
     * value is stored right after insertion so getItemRow can find the row again later.
     */
    protected void insertIntoItemModel(String label, String lcss, 
      String css, XmlToTableOptions inout) throws IOException {
        if (!isFieldOnly) {
            myLabelItemRow = myItemModel.insertRow();
            myLabelItemNr = ViewModels.getValueAt(myItemModel, myLabelItemRow,
              "NR");
            // Label rows get TYPE 14 and field rows TYPE 22; the label's text is stored silently
            // so it does not show up as a user edit in update.
            ViewModels.setValueAt(myItemModel, 14, myLabelItemRow, "TYPE");
            SimpleRdTableNode.writeCss(lcss, myItemModel, myLabelItemRow);
            ViewModels.silentSetValue(myItemModel, label, myLabelItemRow, 
              "MI_MASK_LABEL");
        }
        myItemRow = myItemModel.insertRow();
        myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
        ViewModels.setValueAt(myItemModel, 22, myItemRow, "TYPE");
        SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
        myColumnName = myMaskItem.getDataModel()
          .getEditDesc(myMaskItem.getColumn()).columnName;
        if (!isFieldOnly)
            ViewModels.silentSetValue(myItemModel, myColumnName, 
              myLabelItemRow, "MI_COLUMN_NAME");
        ViewModels.silentSetValue(myItemModel, myColumnName, myItemRow, 
          "MI_COLUMN_NAME");
        ChoiceFieldOptions cfo 
          = ((ChoiceField)myMaskItem.getMaskField()).getOptions();
        // Only values that differ from the defaults are stored; the rest stay null. update maps
        // null back to the default, so unchanged options stay unset.
        int type = cfo.getType();
        if (type != inout.defaults.cType.intValue())
            ViewModels.silentSetValue(myItemModel, type, myItemRow, "C_TYPE");
        double vcolSize = cfo.getVcolSize();
        if (!Utilities.isDoubleEquals(vcolSize,
          inout.defaults.cVcolSize.doubleValue())) {
            // For the size columns the value is set normally and the modified flag is then
            // cleared. This keeps freshly loaded data from being reported by update or
            // defaultUpdated.
            ViewModels.setValueAt(myItemModel, vcolSize, myItemRow, 
              "C_VCOL_SIZE");
            ViewModels.setModified(myItemModel, myItemRow, "C_VCOL_SIZE", 
              false);
        }
        double fcolSize = cfo.getFcolSize();
        if (!Utilities.isDoubleEquals(fcolSize,
          inout.defaults.cFcolSize.doubleValue())) {
            ViewModels.setValueAt(myItemModel, fcolSize, myItemRow, 
              "C_FCOL_SIZE");
            ViewModels.setModified(myItemModel, myItemRow, 
              "C_FCOL_SIZE", false);
        }
        double scolSize = cfo.getScolSize();
        if (!Utilities.isDoubleEquals(scolSize,
          inout.defaults.cScolSize.doubleValue())) {
            ViewModels.setValueAt(myItemModel, scolSize, myItemRow, 
              "C_SCOL_SIZE");
            ViewModels.setModified(myItemModel, myItemRow, 
              "C_SCOL_SIZE", false);
        }
        // Border, colours and font are compared with the "c" defaults using Objects.equals, so a
        // null option equals a null default and nothing is written to the model.
        Border defaultBorder
          = Defaults.getBorder(inout.defaults, "cBorder");
        Border border = cfo.getBorder();
        if (!Objects.equals(border, defaultBorder))
            RdBorder.borderToModel(border, myItemModel, myItemRow,
              RdBorder.BorderBaseType.T);
        Color defaultBackground
          = Defaults.getColor(inout.defaults, "cBackground");
        Color background = cfo.getBackground();
        if (!Objects.equals(background, defaultBackground))
            RdColor.tBgColorToModel(background, myItemModel,
              myItemRow);
        Color defaultForeground
          = Defaults.getColor(inout.defaults, "cForeground");
        Color foreground = cfo.getForeground();
        if (!Objects.equals(foreground, defaultForeground))
            RdColor.lFgColorToModel(foreground, myItemModel, myItemRow);
        Font defaultFont = Defaults.getFont(inout.defaults, "cFont");
        Font font = cfo.getFont();
        // The font is stored relative to the default passed through getNnFont, matching the base
        // that update uses to read it back.
        if (!Objects.equals(font, defaultFont))
            RdFont.fontToModel(font, myItemModel, myItemRow, "L_FNAME",
              RdFont.getNnFont(defaultFont));
        int cols = cfo.getCols();
        if (cols != inout.defaults.cCols.intValue())
            ViewModels.silentSetValue(myItemModel, cols, myItemRow, "C_COLS");
        int hgap = cfo.getHgap();
        if (hgap != inout.defaults.cHgap.intValue())
            ViewModels.silentSetValue(myItemModel, hgap, myItemRow, "T_HGAP");
        int vgap = cfo.getVgap();
        if (vgap != inout.defaults.cVgap.intValue())
            ViewModels.silentSetValue(myItemModel, vgap, myItemRow, "T_VGAP");
        String valueCss = cfo.getValueCss();
        if (!Objects.equals(valueCss, inout.defaults.cValueCss))
            ViewModels.silentSetValue(myItemModel, valueCss, myItemRow, 
              "C_VALUE_CSS");
        String fieldCss = cfo.getFieldCss();
        if (!Objects.equals(fieldCss, inout.defaults.cFieldCss))
            ViewModels.silentSetValue(myItemModel, fieldCss, myItemRow, 
              "C_FIELD_CSS");
        // The choice mask is always stored in B_CL, even when null, because it has no default to
        // compare against.
        ViewModels.silentSetValue(myItemModel, cfo.getChoiceMask(), myItemRow, 
          "B_CL");
        // When the model has a view, its table selects the new label row, or the field row for
        // field-only items.
        ViewPanel viewPanel = myItemModel.getViewPanel();
        if (viewPanel != null) {
            int row = isFieldOnly ? myItemRow : myLabelItemRow;
            JTables.selectModelRowOf(viewPanel.getJTable(), row);
        }
    }

    /**
     * The panel is created by the RdTableLayout for this node, and the passed component is not
     * used. inout.tableLayout must be an RdTableLayout, or the cast throws.
     */
    protected void addLabel(XmlToTableOptions inout, Component label,
      String lcss) {
        myLabelPanel = ((RdTableLayout)inout.tableLayout).add(
          this, lcss, true);
    }

    protected void addField(XmlToTableOptions inout, Component field,
      String css) {
        myFieldPanel = ((RdTableLayout)inout.tableLayout).add(
          this, css, false);
    }

    /**
     * Replaces the label panel when isLabel is true and the field panel otherwise, so later
     * constraint lookups use the new panel.
     */
    public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
        if (isLabel)
            myLabelPanel = newPanel;
        else
            myFieldPanel = newPanel;
    }

    /**
     * Keeps cfo as myCfo, so edits made in update go to the same options object the field was
     * built from. It then loads value 0 into the new item.
     */
    protected IMaskItem makeChoiceItem(XmlToTableOptions inout, 
      String columnName, ChoiceFieldOptions cfo) {
        myCfo = cfo;
        myMaskItem = super.makeChoiceItem(inout, columnName, cfo);
        myMaskItem.loadValue(0);
        return myMaskItem;
    }

    public Component getLabel() {
        return myMaskItem.getLabel();
    }

    public Component getComponent() {
        return myMaskItem.getField();
    }

    public ViewModel getItemModel() {
        return myItemModel;
    }

    /**
     * Finds the row again from the stored NR value, caches the result and returns it, so callers
     * always get the row's current index after sorting.
     */
    public int getItemRow(boolean label) {
        if (label) {
            myLabelItemRow = SimpleRdTableNode.getItemRow(myItemModel,
              myLabelItemRow, myLabelItemNr);
            return myLabelItemRow;
        }
        myItemRow = SimpleRdTableNode.getItemRow(myItemModel, 
          myItemRow, myItemNr);
        return myItemRow;
    }

    /**
     * Applies every modified cell of the item model to the field options and clears that cell's
     * modified flag. A null cell means "use the default" and takes the value from
     * myOptions.defaults. The field is rebuilt only when at least one option changed.
     */
    public void update() throws IOException {
        getItemRow(true); // refresh label item row if model resorted
        getItemRow(false); // refresh item row if model resorted
        boolean modified = false;
        // Label text is applied straight to the JLabel or JButton without a rebuild. A null cell
        // restores the edit description's mask label.
        if (!isFieldOnly
          && ViewModels.isModified(myItemModel, myLabelItemRow, 
          "MI_MASK_LABEL")) {
            String text = ViewModels.getValueAt(myItemModel, myLabelItemRow, 
              "MI_MASK_LABEL", String.class);
            if (text == null)
                text = getMaskLabel();
            JComponent label = myMaskItem.getLabel();
            if (label instanceof JLabel)
                ((JLabel)label).setText(text);
            else if (label instanceof JButton)
                ((JButton)label).setText(text);
        }
        if (RdBorder.isBorderModified(myItemModel, myItemRow)) {
            modified = true;
            // The helper may yield no border; in that case the default "cBorder" is used, so the
            // options never keep a null border.
            myCfo.setBorder(RdBorder.modelToBorder(myItemModel, myItemRow,
              true, RdBorder.BorderBaseType.T));
            if (myCfo.getBorder() == null)
                myCfo.setBorder(Defaults.getBorder(myOptions.defaults, 
                  "cBorder"));
            RdBorder.resetBorderModified(myItemModel, myItemRow);
        }
        if (RdColor.tBgIsColorModified(myItemModel, myItemRow)) {
            modified = true;
            myCfo.setBackground(RdColor.tBgModelToColor(myItemModel, 
              myItemRow));
            if (myCfo.getBackground() == null)
                myCfo.setBackground(Defaults.getColor(myOptions.defaults, 
                  "cBackground"));
            RdColor.tBgResetColorModified(myItemModel, myItemRow);
        }
        if (RdColor.lFgIsColorModified(myItemModel, myItemRow)) {
            modified = true;
            myCfo.setForeground(RdColor.lFgModelToColor(myItemModel, myItemRow));
            if (myCfo.getForeground() == null)
                myCfo.setForeground(Defaults.getColor(myOptions.defaults, 
                  "cForeground"));
            RdColor.lFgResetColorModified(myItemModel, myItemRow);
        }
        if (RdFont.isFontModified(myItemModel, myItemRow, 
          "L_FNAME")) {
            modified = true;
            // The stored font is read against the non-null default font, the same base
            // insertIntoItemModel used when writing it.
            Font font = Defaults.getFont(myOptions.defaults, "cFont");
            font = RdFont.getNnFont(font);
            myCfo.setFont(RdFont.modelToFont(myItemModel, myItemRow,
              "L_FNAME", font));
            if (myCfo.getFont() == null)
                myCfo.setFont(Defaults.getFont(myOptions.defaults, 
                  "cFont"));
            RdFont.resetFontModified(myItemModel, myItemRow, "L_FNAME");
        }
        if (ViewModels.isModified(myItemModel, myItemRow, 
          "C_COLS")) {
            modified = true;
            Integer cols = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_COLS", Integer.class);
            // For example, if the user clears C_COLS, the cell reads null, and cols becomes cCols
            // from the defaults before it is set on the options.
            if (cols == null)
                cols = myOptions.defaults.cCols;
            myCfo.setCols(cols);
            ViewModels.setModified(myItemModel, myItemRow, "C_COLS", false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, 
          "C_TYPE")) {
            modified = true;
            Integer type = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_TYPE", Integer.class);
            if (type == null)
                type = myOptions.defaults.cType;
            myCfo.setType(type);
            ViewModels.setModified(myItemModel, myItemRow, "C_TYPE", false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, 
          "C_VCOL_SIZE")) {
            modified = true;
            Double size = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_VCOL_SIZE", Double.class);
            if (size == null)
                size = myOptions.defaults.cVcolSize;
            myCfo.setVcolSize(size);
            ViewModels.setModified(myItemModel, myItemRow, "C_VCOL_SIZE", 
              false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, 
          "C_FCOL_SIZE")) {
            modified = true;
            Double size = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_FCOL_SIZE", Double.class);
            if (size == null)
                size = myOptions.defaults.cFcolSize;
            myCfo.setFcolSize(size);
            ViewModels.setModified(myItemModel, myItemRow, 
              "C_FCOL_SIZE", false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, 
          "C_SCOL_SIZE")) {
            modified = true;
            Double size = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_SCOL_SIZE", Double.class);
            if (size == null)
                size = myOptions.defaults.cScolSize;
            myCfo.setScolSize(size);
            ViewModels.setModified(myItemModel, myItemRow, "C_SCOL_SIZE", 
              false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, "T_HGAP")) {
            modified = true;
            Integer hgap = ViewModels.getValueAt(myItemModel, myItemRow, 
              "T_HGAP", Integer.class);
            if (hgap == null)
                hgap = myOptions.defaults.cHgap;
            myCfo.setHgap(hgap);
            ViewModels.setModified(myItemModel, myItemRow, "T_HGAP", false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, "T_VGAP")) {
            modified = true;
            Integer vgap = ViewModels.getValueAt(myItemModel, myItemRow, 
              "T_VGAP", Integer.class);
            if (vgap == null)
                vgap = myOptions.defaults.cVgap;
            myCfo.setVgap(vgap);
            ViewModels.setModified(myItemModel, myItemRow, "T_VGAP", false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, "C_VALUE_CSS")) {
            modified = true;
            String valueCss = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_VALUE_CSS", String.class);
            if (valueCss == null)
                valueCss = myOptions.defaults.cValueCss;
            myCfo.setValueCss(valueCss);
            ViewModels.setModified(myItemModel, myItemRow, "C_VALUE_CSS", 
              false);
        }
        if (ViewModels.isModified(myItemModel, myItemRow, "C_FIELD_CSS")) {
            modified = true;
            String fieldCss = ViewModels.getValueAt(myItemModel, myItemRow, 
              "C_FIELD_CSS", String.class);
            if (fieldCss == null)
                fieldCss = myOptions.defaults.cFieldCss;
            myCfo.setFieldCss(fieldCss);
            ViewModels.setModified(myItemModel, myItemRow, "C_FIELD_CSS", 
              false);
        }
        // A null choice mask is passed on as is, because it has no default.
        if (ViewModels.isModified(myItemModel, myItemRow, "B_CL")) {
            modified = true;
            String choiceMask = ViewModels.getValueAt(myItemModel, myItemRow, 
              "B_CL", String.class);
            myCfo.setChoiceMask(choiceMask);
            ViewModels.setModified(myItemModel, myItemRow, "B_CL", false);
        }
        if (modified)
            rebuildChoiceNode();
    }

    /**
     * Puts the changed options back on the existing choice field and calls build so the new
     * options are applied.
     */
    private void rebuildChoiceNode() {
        ChoiceField choiceField = (ChoiceField)myMaskItem.getMaskField();
        choiceField.setOptions(myCfo);
        choiceField.build();
    }

    /**
     * The column name is null until insertIntoItemModel has run.
     */
    public String getName() {
        return "choiceItem: " + myColumnName;
    }

    public XmlToRdOptions getOptions() {
        return myOptions;
    }
}
