/*
 * Mask builder node for a nested table, or submask, whose whole spec is held as an xml string and
 * written back unchanged by rdToXml. xmlToRd parses that xml with options derived from the
 * caller's and appends the submask's items to the shared mask and link item lists. On each later
 * read it first removes the items its previous read added. open edits the submask in a modal
 * dialog and reads the xml again once the dialog closes. refreshConstraints writes the node's
 * current layout position back into the xml.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

/**
 * Inner table node of the mask builder; it keeps its spec as xml.<br>
 */
final class RdInnerTableNode extends SimpleRdTableNode implements CnfBase {
   private final transient Logger logger = LoggerFactory.getLogger(getClass());

   /**
    * The submask spec; setSpec and saveSpec replace it.
    */
   private String xml;
   private String css;
   /**
    * Half-open ranges [first, last) and [firstLink, lastLink) of the entries this node added to
    * the shared mask and link item lists in its last read.
    */
   private int first, last, firstLink, lastLink;
   /**
    * The entries at first and firstLink after the last read. Other nodes may shift the ranges,
    * so each read looks these up again.
    */
   private Object firstItem, firstLinkItem;
   private final int myLevel;

   //-----------------------------------------------------------
   // Static
   //-----------------------------------------------------------
   static RdInnerTableNode makeDefaultNode(CnfBase theParentCnf, TableLayoutConstraints theConstraints, XmlToRdOptions theOptions, int theLevel) throws IOException {
      // Example: constraints at column 2, row 3 give <css>2,3,f,f</css> inside a table with two
      // columns and two rows.
      String css = "<css>" + theConstraints.col1 + "," + theConstraints.row1 + ",f,f</css>";
      String table = "<table>" //
            + css //
            + "<cols>60.0 60.0</cols>" //
            + "<rows>60. 60.0</rows>" //
            + "</table>";
      XmlInReader myIn = new XmlInReader(new StringReader(table));
      RdInnerTableNode node = new RdInnerTableNode(theOptions, theParentCnf, table, theOptions.itemModel, theLevel);
      node.xmlToRd(myIn, theOptions);
      // Opens the modal editor at once, so this method returns only after the dialog closes and
      // the xml has been read again.
      node.open(theOptions);
      return node;
   }

   //-----------------------------------------------------------
   // Constructor
   //-----------------------------------------------------------
   RdInnerTableNode(XmlToRdOptions theOptions, CnfBase theParent, String theMask, ViewModel theItemModel, int theLevel) {
      super(theOptions, theParent, theItemModel, theLevel);
      type = 17;
      xml = theMask;
      this.myLevel = theLevel;
   }

   //-----------------------------------------------------------
   // SimpleTableNode
   //-----------------------------------------------------------
   @Override
   protected final void saveCss(String theCss) {
      css = theCss;
   }

   //-----------------------------------------------------------
   // TableNode
   //-----------------------------------------------------------
   @Override
   public final String getSpec() {
      return xml;
   }

   @Override
   public final void setSpec(String theSpec) {
      xml = theSpec;
   }

   @Override
   public final void saveSpec(String theXml) {
      setSpec(theXml);
   }

   //-----------------------------------------------------------
   // XmlOutRd
   //-----------------------------------------------------------
   @Override
   public void rdToXml(XmlOutWriter theOut, String theArrayPath, RdToXmlOptions theOptions) throws IOException {
      getItemRow(false);
      theOut.putRawContents(xml);
   }

   //-----------------------------------------------------------
   // TableNode
   //-----------------------------------------------------------
   @Override
   public void xmlToRd(XmlInReader theIn, XmlToRdOptions theOptions) throws IOException {
      // drop the items added by the previous read of this node
      int at = indexOfItem(theOptions.maskItemList, firstItem, first);
      // Example: the previous read added items 4 to 6 (first 4, last 7), and two entries before
      // them have since been removed, so firstItem is found at 2. last becomes 5 and first becomes
      // 2, and indices 4, 3 and 2 are removed from the back so that lower indices stay valid.
      last += at - first;
      first = at;
      for (int i = last - 1; i >= first; i--) {
         theOptions.maskItemList.remove(i);
      }
      // Items from this read are appended at the end, so the new range starts at the current size.
      first = theOptions.maskItemList.size();
      // The link list is handled only when it holds entries; otherwise its range stays as it was.
      if (!theOptions.linkItemList.isEmpty()) {
         int atLink = indexOfItem(theOptions.linkItemList, firstLinkItem, firstLink);
         lastLink += atLink - firstLink;
         firstLink = atLink;
         for (int i = lastLink - 1; i >= firstLink; i--) {
            theOptions.linkItemList.remove(i);
         }
         firstLink = theOptions.linkItemList.size();
      }

      // The child options get a copy of the defaults and a new RdNetSourceDesc. They share the
      // item lists and panels with the caller, so the submask's items land in the same lists.
      Defaults theDefaults = theOptions.defaults.clone();
      XmlToRdOptions options = new XmlToRdOptions(theDefaults);
      options.tableMode = theOptions.tableMode;
      options.viewPanel = theOptions.viewPanel;
      options.dataModel = theOptions.dataModel;
      options.allNew = theOptions.allNew;
      options.modified = theOptions.modified;

      options.dialogPanel = theOptions.dialogPanel;
      options.maskItemList = theOptions.maskItemList;
      options.linkItemList = theOptions.linkItemList;
      options.itemPanel = theOptions.itemPanel;
      options.nsd = new RdNetSourceDesc();
      options.context = theOptions.context;

      super.xmlToTable(theIn, options);
      panel = options.panel;
      // The node is added to the layout in this.options, not in the child options, using the css
      // last passed to saveCss.
      myRdItemPanel = ((RdTableLayout) this.options.tableLayout).add(this, css, false);
      myRdItemPanel.setMarked(false);

      last = theOptions.maskItemList.size();
      // Remembers the first added entry by reference, or null when the read added none.
      firstItem = last > first ? theOptions.maskItemList.get(first) : null;
      if (!theOptions.linkItemList.isEmpty()) {
         lastLink = theOptions.linkItemList.size();
         firstLinkItem = lastLink > firstLink ? theOptions.linkItemList.get(firstLink) : null;
      }
   }

   private static int indexOfItem(List<?> theList, Object theItem, int theFallback) {
      // Compares by identity, not equals; a null item, or one no longer in the list, gives the
      // fallback index.
      if (theItem != null) {
         for (int i = 0; i < theList.size(); i++) {
            if (theList.get(i) == theItem) {
               return i;
            }
         }
      }
      return theFallback;
   }

   //-----------------------------------------------------------
   // SimpleRdTableNode
   //-----------------------------------------------------------
   @Override
   protected void fillItemModel(XmlToTableOptions theOptions, int theHgap, int theVgap, Color theBackGround, Border theBorder) throws IOException {
      getItemRow(false);
      // Writes this node's own css into its item row before the inherited filling.
      SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
      super.fillItemModel(theOptions, theHgap, theVgap, theBackGround, theBorder);
   }

   //-----------------------------------------------------------
   // Local
   //-----------------------------------------------------------
   void open(XmlToRdOptions theOptions) throws IOException {
      final JDialog dialog = new JDialog(Global.getMainFrame(), true);
      // The title shows getLevel, while the panel receives myLevel + 1.
      dialog.setTitle("MaskBuilder Submask :  " + getLevel());
      Defaults theDefs = theOptions.defaults.clone();
      RdPanel panel = new RdPanel(dialog, theOptions.viewPanel, this, theDefs, myLevel + 1);
      panel.setCss(css);
      panel.build();
      dialog.getContentPane().add(panel);
      dialog.setPreferredSize(new Dimension(1000, 600));
      dialog.pack();
      Utilities.centerDialogToReference(dialog, panel);
      // setVisible blocks while this modal dialog is open; the xml read afterwards is whatever
      // spec it holds when the dialog closes.
      dialog.setVisible(true);

      XmlInReader in = new XmlInReader(new StringReader(xml));
      xmlToRd(in, theOptions);
   }

   //-----------------------------------------------------------
   // CnfSub
   //-----------------------------------------------------------
   @Override
   public String getViewName() {
      return myBase.getViewName();
   }

   @Override
   public String getWhereTerm() {
      return myBase.getWhereTerm();
   }

   @Override
   public int getLevel() {
      // One level deeper than myBase.
      return myBase.getLevel() + 1;
   }

   void refreshConstraints() {
      TableLayoutConstraints tlc = options.tableLayout.getConstraints(myRdItemPanel);
      String newCss = RdTableLayout.constraintsToString(tlc);
      try {
         // If setConstraints throws, the IOException is only logged and the xml keeps its old
         // constraints.
         xml = CopyPaste.setConstraints(xml, null, newCss);
      } catch (IOException ignored) {
         Loggers.logIgnoredThrowable(logger, ignored);
      }
      // css is taken from the layout again, matching the constraints just written into the xml.
      css = getCss();
   }

   String getCss() {
      TableLayoutConstraints tlc = options.tableLayout.getConstraints(myRdItemPanel);
      return RdTableLayout.constraintsToString(tlc);
   }
}
