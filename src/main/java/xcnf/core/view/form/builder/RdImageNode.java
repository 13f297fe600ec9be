/*
 * Mask builder node for a picture placed in the form grid. xmlToRd keeps the options and passes
 * the xml to the inherited xmlToTable. The addImage override registers the image panel in the
 * RdTableLayout. The insertIntoItemModel override adds an item-model row of type 20 holding the
 * grid constraints and the image nr, name and type. update reloads the picture from the database
 * when that row's image nr was modified. rdToXml writes the node back as an i element with its
 * current constraints and nr.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.SQLException;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Image node of the mask builder.
 */
final class RdImageNode extends XtImageNode implements RdTableNode {

   //-----------------------------------------------------------
   // Attributes
   //-----------------------------------------------------------
   private XmlToRdOptions myOptions;
   private final ViewModel myItemModel;
   /**
    * Stays -1 until insertIntoItemModel adds a row; after that it is refreshed by getItemRow.
    */
   private int myItemRow = -1;
   /**
    * The value of the row's NR column, passed to SimpleRdTableNode.getItemRow together with the
    * cached row index.
    */
   private Object myItemNr;
   private RdItemPanel myRdItemPanel;
   private ImagePanel myImagePanel;

   //-----------------------------------------------------------
   // Constructor
   //-----------------------------------------------------------
   RdImageNode(XmlToRdOptions theOptions) {
      myItemModel = theOptions.itemModel;
   }

   //-----------------------------------------------------------
   // Static
   //-----------------------------------------------------------
   static Image getImage(Object theNr, ViewContext vc) throws SQLException {
      return (new XfImageReader()).readFromDB(vc, theNr);
   }

   static void setImageIntoModel(Object theNr, ViewModel theViewModel, int theRow, ViewContext vc) throws SQLException {
      // The nr is always stored. Name and type come from the xf_image row with that nr, or are
      // cleared when the nr is null.
      ViewModels.silentSetValue(theViewModel, theNr, theRow, "I_NR");
      if (theNr != null) {
         String sql = "select name,type_nr from xf_image where nr=?";
         Object[] res = SqlExecutor.selectMultipleValues(vc, sql, 2, theNr);
         ViewModels.silentSetValue(theViewModel, res[0], theRow, "I_NAME");
         // type_nr is read as a Number and stored as an Integer.
         Number type = (Number) res[1];
         ViewModels.silentSetValue(theViewModel, Integer.valueOf(type.intValue()), theRow, "I_TYPE_NR");
      } else {
         ViewModels.silentSetValue(theViewModel, null, theRow, "I_NAME");
         ViewModels.silentSetValue(theViewModel, null, theRow, "I_TYPE_NR");
      }
   }

   static String makeDefaultXml(int gridX, int gridY) {
      // Example: gridX 2 and gridY 3 give <i><css>2,3,f,f</css><nr>10403</nr></i>, a fixed image
      // nr placed at that cell.
      StringBuilder sb = new StringBuilder(50);
      sb.append("<i><css>");
      sb.append(gridX);
      sb.append(',');
      sb.append(gridY);
      sb.append(",f,f</css>");
      sb.append("<nr>10403</nr>");
      sb.append("</i>");
      return sb.toString();
   }

   //-----------------------------------------------------------
   // Public
   //-----------------------------------------------------------
   @Override
   public void rdToXml(XmlOutWriter theOut, String theArrayPath, RdToXmlOptions theOptions) throws IOException {
      // Refreshes the cached row; a node that never received an image panel writes nothing.
      getItemRow(false);
      if (myImagePanel == null) {
         return;
      }

      // tableNodes records the nodes already written, so a node reached twice in one write is
      // written once.
      if (theOptions.tableNodes.contains(this)) {
         // already written
         return;
      }
      theOptions.tableNodes.add(this);

      theOut.putSTag("i");
      theOut.nl();
      // The css comes from the layout's current constraints for the item panel, so moves made in
      // the builder are included.
      TableLayoutConstraints c = theOptions.tableLayout.getConstraints(myRdItemPanel);
      theOut.writeXml("css", RdTableLayout.constraintsToString(c));
      theOut.writeXml("nr", myImagePanel.getNr().toString());
      theOut.putETag("i");
   }

   @Override
   public void xmlToRd(XmlInReader theIn, XmlToRdOptions theOptions) throws IOException {
      // update reads the database context from these options, so xmlToRd must run before update.
      myOptions = theOptions;
      super.xmlToTable(theIn, theOptions);
   }

   //-----------------------------------------------------------
   // XtImageNode
   //-----------------------------------------------------------
   @Override
   protected void addImage(XmlToTableOptions theOptions, ImagePanel theImagePanel, String theCss) {
      myImagePanel = theImagePanel;
      myRdItemPanel = ((RdTableLayout) theOptions.tableLayout).add(this, theCss, false);

      // The options are copied to a final local for the listener; each press on the image is
      // forwarded to the layout's mouseClicked.
      final XmlToTableOptions options = theOptions;
      myImagePanel.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent evt) {
            ((RdTableLayout) options.tableLayout).mouseClicked(evt);
         }
      });
   }

   //-----------------------------------------------------------
   // RdTableNode
   //-----------------------------------------------------------
   @Override
   public void setRdItemPanel(RdItemPanel theItemPanel, boolean asLabel) {
      myRdItemPanel = theItemPanel;
   }

   //-----------------------------------------------------------
   // TableNode
   //-----------------------------------------------------------
   @Override
   protected void insertIntoItemModel(ImagePanel theImagePanel, String theCss) {
      // The new row index is cached, and the row's NR is read back at once for later lookups. TYPE
      // is set through setValueAt, while the image columns are set silently.
      myItemRow = myItemModel.insertRow();
      myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
      ViewModels.setValueAt(myItemModel, Integer.valueOf(20), myItemRow, "TYPE");
      SimpleRdTableNode.writeCss(theCss, myItemModel, myItemRow);
      ViewModels.silentSetValue(myItemModel, theImagePanel.getNr(), myItemRow, "I_NR");
      ViewModels.silentSetValue(myItemModel, theImagePanel.getName(), myItemRow, "I_NAME");
      ViewModels.silentSetValue(myItemModel, theImagePanel.getType(), myItemRow, "I_TYPE_NR");
      ViewPanel vp = myItemModel.getViewPanel();
      if (vp != null) {
         // The new row is selected in the item table only when the model has a view panel.
         JTables.selectModelRowOf(vp.getJTable(), myItemRow);
      }
   }

   //-----------------------------------------------------------
   // TableNodeBase
   //-----------------------------------------------------------
   @Override
   public Component getLabel() {
      return null;
   }

   @Override
   public Component getComponent() {
      return myImagePanel;
   }

   @Override
   public ViewModel getItemModel() {
      return myItemModel;
   }

   @Override
   public int getItemRow(boolean tolerant) {
      myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
      return myItemRow;
   }

   @Override
   public void update() {
      // Only a modified I_NR triggers a reload; changes to other columns leave the picture as it
      // is.
      getItemRow(false);

      if (ViewModels.isModified(myItemModel, myItemRow, "I_NR")) {
         Long iNr = ViewModels.getValueAt(myItemModel, myItemRow, "I_NR", Long.class);
         Integer type = ViewModels.getValueAt(myItemModel, myItemRow, "I_TYPE_NR", Integer.class);
         if (type == null) {
            // missing type_nr defaults to 1
            type = Integer.valueOf(1);
         }
         try {
            XfImageReader imageReader = new XfImageReader();
            // The name passed to setSrc comes from the reader after the read, not from the I_NAME
            // column.
            BufferedImage img = imageReader.readFromDB(myOptions.context, iNr);
            String name = imageReader.getImageName();
            myImagePanel.setContent(img);
            myImagePanel.setSrc(iNr, name, type);
         } catch (SQLException exc) {
            // On a database error the failure is reported and the panel's picture is cleared, and
            // setSrc is not called.
            Global.err(myItemModel.getViewContext(), "can't load image", exc);
            myImagePanel.setContent(null);
         }
      }
   }

   @Override
   public String getName() {
      // Requires an image panel: the name is "imageItem: " followed by the panel's nr.
      return "imageItem: " + myImagePanel.getNr();
   }

   @Override
   public XmlToRdOptions getOptions() {
      return myOptions;
   }

}
