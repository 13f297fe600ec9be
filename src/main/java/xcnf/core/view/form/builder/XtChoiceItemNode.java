/*
 * Parses one choice element into a ChoiceField wrapped in a mask item, then adds its label and
 * field to the shared panel. The tag name, and whether lcss and l are read, depend on myTag and
 * isFieldOnly, which XtChoiceFieldNode switches to cf and field-only. Each optional setting starts
 * from the shared Defaults and is overridden by its tag. All settings are combined in
 * ChoiceFieldOptions before makeChoiceItem binds the field to its data column.
 * insertIntoItemModel, addLabel, addField and makeChoiceItem are hooks that subclasses can
 * override.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.Border;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * Builds a choice field with an optional label from a <code>ci</code> tag.
 */
class XtChoiceItemNode implements TableNode {
  /**
   * When true, the lcss and l tags are not read and no label is added to the panel.
   */
  protected boolean isFieldOnly;
  protected String myTag = "ci";

  @Override
  public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
    // Required tags come in the fixed order lcss (unless field-only), css, column. The optional
    // ones follow in the order l, t, vc, fc, sc, cols, then border, bg, fg and font as read by
    // XtTableNode, then the loop below.
    if (!reader.checkStartTag(myTag)) {
      throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
    }
    String lcss = null; // label css
    if (!isFieldOnly) {
      if (!reader.tryStartTag("lcss")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("lcss");
      }
      lcss = reader.readXml();
    }
    if (!reader.tryStartTag("css")) {
      throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
    }
    String css = reader.readXml();
    if (!reader.tryStartTag("column")) {
      throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
    }

    String columnName = reader.readXml();
    String label = null;
    if (!isFieldOnly && reader.tryStartTag("l")) {
      label = reader.readXml();
    }
    int type = inout.defaults.cType;
    if (reader.tryStartTag("t")) {
      // Numeric tag texts go through parseInt or parseDouble, so a malformed number throws
      // NumberFormatException rather than the reader's exception.
      type = Integer.parseInt(reader.readXml());
    }
    double vcolSize = inout.defaults.cVcolSize;
    if (reader.tryStartTag("vc")) {
      vcolSize = Double.parseDouble(reader.readXml());
    }
    double fcolSize = inout.defaults.cFcolSize;
    if (reader.tryStartTag("fc")) {
      fcolSize = Double.parseDouble(reader.readXml());
    }
    double scolSize = inout.defaults.cScolSize;
    if (reader.tryStartTag("sc")) {
      scolSize = Double.parseDouble(reader.readXml());
    }
    int cols = inout.defaults.cCols;
    if (reader.tryStartTag("cols")) {
      cols = Integer.parseInt(reader.readXml());
    }

    int hgap = inout.defaults.cHgap;
    int vgap = inout.defaults.cVgap;
    String valueCss = inout.defaults.cValueCss;
    String fieldCss = inout.defaults.cFieldCss;
    String choiceMask = null;
    // various defaults
    Border border = XtTableNode.xmlToBorder(reader, Defaults.getBorder(inout.defaults, "cBorder"), inout.defaults);
    Color background = XtTableNode.xmlToColor(reader, Defaults.getColor(inout.defaults, "cBackground"), "bg");
    Color foreground = XtTableNode.xmlToColor(reader, Defaults.getColor(inout.defaults, "cForeground"), "fg");
    Font font = XtTableNode.xmlToFont(reader, Defaults.getFont(inout.defaults, "cFont"), "font");

    // hgap, vgap, vcss, fcss and cm may come in any order until no start tag remains; any other
    // tag ends the loop. A repeated tag overrides the earlier value.
    for (String tag = reader.getStartTag(); tag != null; tag = reader.getStartTag()) {
      if ("hgap".equals(tag)) {
        hgap = Integer.parseInt(reader.readXml());
      } else if ("vgap".equals(tag)) {
        vgap = Integer.parseInt(reader.readXml());
      } else if ("vcss".equals(tag)) {
        valueCss = reader.readXml();
      } else if ("fcss".equals(tag)) {
        fieldCss = reader.readXml();
      } else if ("cm".equals(tag)) {
        choiceMask = reader.readXml();
      } else {
        break;
      }
    }
    ChoiceFieldOptions choiceFieldOptions = ChoiceFieldOptions.makeOptions(type, vcolSize, fcolSize, scolSize, border, background, foreground, font, hgap, vgap, cols, valueCss, fieldCss, choiceMask);
    IMaskItem maskItem = makeChoiceItem(inout, columnName, choiceFieldOptions);
    // The base makeChoiceItem never returns null; a missing column yields an EmptyMaskItem, which
    // is appended and laid out like any other item.
    inout.maskItemList.add(maskItem);
    // insert into item model
    this.insertIntoItemModel(label, lcss, css, inout);
    if (maskItem != null) {
      if (!isFieldOnly) {
        Component maskItemLabel = maskItem.getLabel();
        // The l text replaces the label only on JLabel or JButton components; other label types
        // keep their own text.
        if (label != null) {
          if (maskItemLabel instanceof JLabel) {
            ((JLabel) maskItemLabel).setText(label);
          } else if (maskItemLabel instanceof JButton) {
            ((JButton) maskItemLabel).setText(label);
          }
        }
        // The ml defaults override the label's colour and font whenever they are set and are not
        // RdNull markers, independent of the bg, fg and font read for the field.
        Color defaultForeground = Defaults.getColor(inout.defaults, "mlForeground");
        if (defaultForeground != null && !(defaultForeground instanceof RdNullColor)) {
          maskItemLabel.setForeground(defaultForeground);
        }
        Font defaultFont = Defaults.getFont(inout.defaults, "mlFont");
        if (defaultFont != null && !(defaultFont instanceof RdNullFont)) {
          maskItemLabel.setFont(defaultFont);
        }
        addLabel(inout, maskItemLabel, lcss);
      }
      IMaskField maskField = maskItem.getMaskField();
      // An EditBox field takes the current background of the target panel.
      if (maskField instanceof EditBox) {
        ((EditBox) maskField).setBg(inout.panel.getBackground());
      }
      Component field = maskItem.getField();
      addField(inout, field, css);
    }
    if (!reader.checkEndTag(myTag)) {
      throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
    }
  }

  protected void insertIntoItemModel(String labelText, String lcss, String css, XmlToTableOptions inout) throws IOException {
  }

  protected void addLabel(XmlToTableOptions inout, Component label, String lcss) {
    inout.panel.add(label, lcss);
  }

  protected void addField(XmlToTableOptions inout, Component field, String css) {
    inout.panel.add(field, css);
  }

  protected IMaskItem makeChoiceItem(XmlToTableOptions inout, String columnName, ChoiceFieldOptions cfo) {
    int col = inout.dataModel.findColumn(columnName);
    // findColumn returns -1 for an unknown column name; the placeholder item keeps the build going
    // without a data binding.
    if (col == -1) {
      return new EmptyMaskItem();
    }
    ChoiceField choiceField = new ChoiceField();
    choiceField.setOptions(cfo);
    choiceField.setModel(inout.dataModel, col);
    choiceField.setMultiple();
    choiceField.setMod(inout.tableMode);
    // SELECT mode also switches the field to select mode; setMod receives the mode in every case.
    if (inout.tableMode == IDataPanel.Mode.SELECT) {
      choiceField.setSelectMode(true);
    }
    IMaskItem maskItem = SimpleCnfMask.makeMaskItem(inout.tableMode, inout.dataModel, col, choiceField, inout.allNew, inout.modified, inout.dialogPanel);
    // build runs after the mask item has been created around the field and after all options and
    // the model are set.
    choiceField.build();
    return maskItem;
  }
}
