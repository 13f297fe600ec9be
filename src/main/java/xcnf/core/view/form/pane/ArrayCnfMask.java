/*
 * Builds a mask as a vertical stack of blocks parsed from the parameter string in myParams. build
 * reads each block's options, then its column definitions, then its item list from a Stream, and
 * buildDataPanel turns them into one ArrayMaskPane per block. Field items become mask items whose
 * kind depends on the mode: toggle items for multi-edit, label items for normal view, select items
 * for selection. Each block appends its new items to the inherited myMaskItemList and, through
 * makeMaskItem, to myMaskItems, so both grow in parse order across blocks. An optional command
 * panel entry fills cmdPanel, which getCmdPanel returns.
 */
package xcnf.core.view.form.pane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.SelectMaskItem;

public final class ArrayCnfMask extends SimpleCnfMask {

   /**
    * Stays null unless a p option is parsed in NORMAL mode; a later such entry replaces an earlier
    * one.
    */
   private AbstractCmdPanel cmdPanel;
   
   @Override
   public void build(final Mode               type,
                     final ISelectDialogPanel dialogPanel,
                     final boolean            mEditAllExist,
                     final boolean[]          mEditExistOpen) {
      // Stored first because parseCmdPanel and buildDataPanel both branch on myType.
      myType = type;
      myPanel.setLayout(new VerticalFlowLayout());
      Stream stream = new Stream("");
      stream.setStripString(true);
      stream.parse(myParams);
      Symbol sym = null;
      // Loop über alle Items (ein Datencontainer pro Item)
      while (stream.getResetSym().getType() != Symbol.EOF_SYM) {
         // Column count and headline are reset for each block, but myTop from an h option is a
         // field and carries over into the borders of later blocks.
         int columnCount = 1;
         String headLine = null;
         // The first symbol of each block is consumed without further use; an opening brace here
         // instead ends the whole build.
         sym = stream.nextSymbol();
         if (sym.getType() == Symbol.LBRACE_SYM) {
            break;
         }
         // direkte Unterbereiche parsen
         while (true) {
            sym = stream.nextSymbol();
            // Options come as a '$' symbol followed by a letter symbol; the first symbol not
            // starting with '$' ends them and stays in sym as the first column definition.
            if (sym.getValue().charAt(0) != '$') {
               break;
            }
            sym = stream.nextSymbol();
            switch (sym.getValue().charAt(0)) {
               case 't':
                  sym = stream.nextSymbol();
                  headLine = sym.getValue();
                  break;
               // For example the symbols '$', 'c', '2' make the block read two column definitions
               // below.
               case 'c':
                  sym = stream.nextSymbol();
                  columnCount = Integer.parseInt(sym.getValue());
                  break;
               case 'h':
                  sym = stream.nextSymbol();
                  myTop = Integer.parseInt(sym.getValue());
                  break;
               case 'p':
                  // cmdpanel-Eintrag
                  try {
                     // dialogPanel must be non-null here in every mode, because it is dereferenced
                     // before parseCmdPanel checks myType.
                     parseCmdPanel(dialogPanel.getViewPanel().getViewContext(), stream);
                  } catch (final InstantiationException
                               | IllegalAccessException
                               | ClassNotFoundException exc) {
                     // The checked reflection failures are wrapped unchecked because build
                     // declares no checked exceptions.
                     throw new IllegalArgumentException(exc);
                  }
                  break;
               default:
                  throw new IllegalArgumentException("invalid token");
            }
         }
         //
         // Spalten Definitionen holen
         //
         GmlColumnDesc[] colDescs = new GmlColumnDesc[columnCount];
         // Exactly columnCount symbols are read, one per column: 'l' gives init(2, 0, 0), a bare
         // 'f' gives init(3, 0, 100000), 'f200' gives init(3, 0, 200) and 'e40' gives init(1, 40,
         // 40); any other symbol leaves that descriptor as constructed.
         for (int col = 0; col < columnCount; ++col) {
            colDescs[col] = new GmlColumnDesc();
            if ("l".equals(sym.getValue())) {
               colDescs[col].init(2, 0, 0);
            } else if (sym.getValue().startsWith("f")) {
               if (sym.getValue().length() > 1) {
                  int size = Integer.parseInt(sym.getValue().substring(1));
                  colDescs[col].init(3, 0, size);
               } else {
                  colDescs[col].init(3, 0, 100000);
               }
            } else if (sym.getValue().startsWith("e")) {
               // Unlike 'f', an 'e' column needs digits; a bare 'e' makes parseInt throw
               // NumberFormatException.
               int size = Integer.parseInt(sym.getValue().substring(1));
               colDescs[col].init(1, size, size);
            }
            sym = stream.nextSymbol();
         }
         // Item Liste einlesen
         List<GmlItemDesc> itemDescs = new ArrayList<>();
         List<String>      labelList = new ArrayList<>();
         // The loop header advances sym after each item, so each branch leaves sym on the last
         // symbol it used; the prefix checks run in order, so any value starting with 'l' is a
         // label item.
         for (; sym.getType() != Symbol.RBRACK_SYM && sym.getType() != Symbol.EOF_SYM; sym = stream.nextSymbol()) {
            GmlItemDesc itemDesc = new GmlItemDesc();
            if (sym.getValue().startsWith("l")) {
               // init itemDesc
               itemDesc.type = 1;
               if (sym.getValue().length() > 1) {
                  itemDesc.columns = Integer.parseInt(sym.getValue().substring(1));
               }
               boolean bold      = false;
               boolean underline = false;
               // NAME_SYM symbols after the label tag are style flags judged by their first
               // letter; unknown letters are ignored, and the first symbol of another type becomes
               // the label text.
               for (sym = stream.nextSymbol(); sym.getType() == Symbol.NAME_SYM; sym = stream.nextSymbol()) {
                  switch (sym.getValue().charAt(0)) {
                     case 'l':
                        itemDesc.align = 2;
                        break;
                     case 'c':
                        itemDesc.align = 1;
                        break;
                     case 'r':
                        itemDesc.align = 3;
                        break;
                     case 'f':
                        bold = true;
                        break;
                     case 'b': // border
                        itemDesc.border = true;
                        break;
                     case 'u': // underline border
                        itemDesc.border = true;
                        underline = true;
                        break;
                  }
               }
               itemDesc.comp = new JLabel(sym.getValue());
               if (itemDesc.border) {
                  ((JLabel)itemDesc.comp).setBorder(underline ? new UnderscoreBorder() : LineBorder.createGrayLineBorder());
               }
               if (bold) {
                  Font font = itemDesc.comp.getFont();
                  // The 'f' flag gives a bold and italic font, not bold alone.
                  font = font.deriveFont(Font.BOLD | Font.ITALIC);
                  itemDesc.comp.setFont(font);
               }
               itemDescs.add(itemDesc);
            } else if (sym.getValue().startsWith("f")) {
               itemDesc.type = 2;
               if (sym.getValue().length() > 1) {
                  itemDesc.columns = Integer.parseInt(sym.getValue().substring(1));
               }
               // An optional quoted string gives the field its label; without one, '.' is stored
               // so the item keeps its own label. labelList gets exactly one entry per field item,
               // in the order buildDataPanel consumes them.
               sym = stream.nextSymbol();
               if (sym.getType() == Symbol.STRING_SYM) {
                  labelList.add(sym.getValue());
                  sym = stream.nextSymbol();
               } else {
                  labelList.add(".");
               }
               // A name findColumn cannot resolve is checked against -1 later and yields an
               // EmptyMaskItem.
               itemDesc.columnIndex = myModel.findColumn(sym.getValue());
               itemDescs.add(itemDesc);
            } else if (sym.getValue().startsWith("e")) {
               itemDesc.type = 4;
               if (sym.getValue().length() > 1) {
                  itemDesc.columns = Integer.parseInt(sym.getValue().substring(1));
               }
               itemDescs.add(itemDesc);
            } else if (sym.getValue().startsWith("s")) {
               itemDesc.type = 3;
               // Separators need a row count, so 's3' passes 3 to addSeparator, while a bare 's'
               // throws NumberFormatException.
               itemDesc.rows = Integer.parseInt(sym.getValue().substring(1));
               itemDescs.add(itemDesc);
            } else {
               // unbekanntes Item samt folgendem Symbol überspringen
               stream.nextSymbol();
            }
         }
         // Each block becomes its own panel, stacked by the VerticalFlowLayout set on myPanel.
         JPanel panel = buildDataPanel(headLine,
                                      colDescs,
                                      itemDescs,
                                      labelList,
                                      dialogPanel,
                                      mEditAllExist,
                                      mEditExistOpen);
         myPanel.add(panel);
      }
   }

   /**
    * Joins the values up to the closing brace into one class name, dropping brace symbols; the
    * text is consumed in every mode so the stream moves past the entry, but only NORMAL mode
    * instantiates the panel.
    */
   private void parseCmdPanel(final ViewContext      viewContext,
                              final Stream           stream)
      throws
         InstantiationException,
         IllegalAccessException,
         ClassNotFoundException{
      StringBuilder buf = new StringBuilder();
      for (Symbol sym = stream.nextSymbol(); sym.getType() != Symbol.RBRACE_SYM; sym = stream.nextSymbol()) {
         if (sym.getType() != Symbol.LBRACE_SYM) {
            buf.append(sym.getValue());
         }
      }
      if (myType == Mode.NORMAL) {
         cmdPanel = ViewContexts.newInstanceOf(viewContext, buf.toString(), AbstractCmdPanel.class);
      }
   }

   @Override
   public AbstractCmdPanel getCmdPanel() {
      return cmdPanel;
   }
   
   //-----------------------------------------------------------------------------------------------//
   //-- Erzeugung JPanel ---------------------------------------------------------------------------//
   //-----------------------------------------------------------------------------------------------//

   private JPanel buildDataPanel(final String                 headLine,
                                 final GmlColumnDesc[]        columnDescs,
                                 final List<GmlItemDesc     > itemDescs,
                                 final List<String>           labelList,
                                 final ISelectDialogPanel     dialogPanel,
                                 final boolean                mEditAllExist,
                                 final boolean[]              mEditExistOpen) {
      ArrayMaskPane panel = new ArrayMaskPane();
      // A line is as high as a text field; the layout places each item by it when it is added.
      panel.setLineHeight(new JTextField().getPreferredSize().height);
      Border border = headLine != null
                    ? new TitledBorder(headLine)
                    : BorderFactory.createEmptyBorder(myTop, 0, 0, 0);
      panel.setBorder(border);
      // An empty block returns before makeMaskItem runs, so myMaskItems keeps the items of the
      // earlier blocks.
      if (itemDescs.isEmpty()) {
         return panel;
      }
      panel.setColumns(columnDescs);
      // Items already in the list belong to earlier blocks; xCount marks where this block's items
      // begin.
      int xCount = myMaskItemList.size();
      // Advances only for field items, matching the one label added per field while parsing.
      int labelIndex = 0;
      for (GmlItemDesc desc : itemDescs) {
         if (desc.type == 1) {
            panel.setItem(desc.comp, desc);
         } else if (desc.type == 3) {
            panel.addSeparator(desc.rows);
         } else if (desc.type == 4) {
            // An 'e' item places no component, only its descriptor.
            panel.setItem(null, desc);
         } else {
            String label = labelList.get(labelIndex++);
            IMaskItem item = null;
            int column = desc.columnIndex;
            if (column != -1) {
               EditDesc editDesc = myModel.getEditDesc(column);
               switch (myType) {
                  case MEDIT:
                     // Editable means always editable, or editable on insert while mEditAllExist
                     // is set, since && binds tighter than ||.
                     boolean isEditable = editDesc.editable == EditDesc.Editable.EDITABLE.ordinal()
                                       || editDesc.editable == EditDesc.Editable.ON_INSERT.ordinal() && mEditAllExist;
                     IMaskField field = editDesc.createDataField();
                     field.setMultipleEdit(true);
                     item = new ToggleMaskItem(field, isEditable);
                     item.setModel(myModel, column);
                     item.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                     item.loadValue(0);
                     // mEditExistOpen is indexed by model column, so it must be longer than any
                     // column used; setMode gets the inverse of the open flag as its first
                     // argument, and that same inverse is written to row 2 of the model column.
                     if (isEditable || mEditExistOpen[column]) {
                        item.setMode(!mEditExistOpen[column], false, null);
                     }
                     myModel.setValueAt(!mEditExistOpen[column], 2, column);
                     if (!isEditable) {
                        ((ToggleMaskItem)item).setToggleEnabled(false);
                     }
                     break;
                  case NORMAL:
                     item = new LabelMaskItem(editDesc.createDataField());
                     item.setModel(myModel, column);
                     break;
                  case SELECT:
                     item = new SelectMaskItem(editDesc.createSelectField(), false, true);
                     item.setSelectMode(editDesc.selectable);
                     item.setModel(myModel, column);
                     item.setSelectDialogPanel(dialogPanel);
                     item.setEditColor(XCNFSettings.getInstance().getEnabledColor());
                     break;
                  default:
                     // Any mode not handled above gets an EmptyMaskItem, as an unknown column
                     // does.
                     item = new EmptyMaskItem();
                     break;
               }
            } else {
               item = new EmptyMaskItem();
            }
            // '.' keeps the item's own label text; any other label replaces it only on a JLabel or
            // AbstractButton, other label components keep theirs.
            if (!".".equals(label)) {
               JComponent comp = item.getLabel();
               if (comp instanceof JLabel) {
                  ((JLabel)comp).setText(label);
               } else if (comp instanceof AbstractButton) {
                  ((AbstractButton)comp).setText(label);
               }
            }
            // The label goes into its own cell with a fixed descriptor, placed before the field.
            GmlItemDesc temp = new GmlItemDesc(1, 1, 0, 3);
            panel.setItem(item.getLabel(), temp);
            // The parsed descriptor is finished from the item: its height becomes the item's line
            // count, and EditBox fields get align 1, all others 0.
            desc.rows = item.getLines();
            JComponent comp = item.getField();
            desc.align = comp instanceof EditBox ? 1 : 0;
            panel.setItem(comp, desc);
            // Added to the inherited list that makeMaskItem copies from.
            myMaskItemList.add(item);
         }
      }
      // conclude runs once, after every item of the block is placed.
      panel.conclude();
      makeMaskItem(xCount);
      return panel;
   }

   @Override
   protected void makeMaskItem(final int xCount) {
      // Appends this block's tail of the list to the items of the earlier blocks. For example,
      // with 3 earlier items and 4 new ones, xCount is 3 and list entries 3 to 6 are appended.
      int count = myMaskItemList.size() - xCount;
      // done counts the items from earlier blocks already in the array; copyOf keeps them and adds
      // count empty slots.
      int done = myMaskItems.length;
      myMaskItems = Arrays.copyOf(myMaskItems, done + count);
      for (int row = xCount; row < myMaskItemList.size(); ++row) {
         myMaskItems[done + row - xCount] = myMaskItemList.get(row);
      }
   }

   /**
    * Paints only a gray line along the bottom edge, used for labels with the 'u' flag.
    */
   static final class UnderscoreBorder extends LineBorder {
      
      private static final long serialVersionUID = 1L;
      
      UnderscoreBorder() {
         super(Color.GRAY, 1);
      }
      
      @Override
      public void paintBorder(Component comp,
                              Graphics  g,
                              int       x,
                              int       y,
                              int       width,
                              int       height) {
         Color oldColor = g.getColor();
         g.setColor(lineColor);
         // With thickness 1 and height 20, drawRect covers rows y + 18 and y + 19 from x to x +
         // width - 1, a two-pixel line at the bottom.
         for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i + height - 2, width - i - i - 1, 1);
         }
         // Restoring the old color keeps later painting with the same Graphics untinted.
         g.setColor(oldColor);
      }
   }
}

// EOF
