/*
 * Moves a font between three adjacent view-model columns, xml elements and java.awt.Font objects.
 * The name is at the given column index, the style at index + 1 and the size at index + 2.
 * fontToModel with a parent, and writeFontToXml, store only the parts that differ from the parent
 * font. modelToFont fills empty columns from the parent and returns the parent itself when nothing
 * differs. The name "null" marks an explicit null font in the model, and a null font is written to
 * xml with the name "null". The String overloads find the name column with ViewModels.findColumn
 * and then call the int versions.
 */
package xcnf.core.view.form.builder;

import java.awt.Font;
import java.io.IOException;
import java.util.Objects;

import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Converts fonts between the view model (name, style and size columns), xml
 * and java fonts.
 */
final class RdFont {

   /**
    * Shared marker instance: fontToModel stores it as the name "null" with empty style and size,
    * which modelToFont reads back as a null font.
    */
   public static final RdNullFont NULL_FONT = new RdNullFont();

   /**
    * Writes the font read from the model as xml.<br>
    * Nothing is written if it equals the parent font; a null font is written as
    * name "null", style 0 and size 0; otherwise only the parts differing from the
    * parent font are written:
    * <pre>
    * &lt;tag&gt;
    * &lt;name&gt;serif&lt;/name&gt;
    * &lt;style&gt;3&lt;/style&gt;
    * &lt;size&gt;20&lt;/size&gt;
    * &lt;/tag&gt;
    * </pre>
    */
   static void fontToXml(XmlOutWriter theWriter, String theElmName, ViewModel theModel, int theRow, int theFont_name, Font theParentFont) throws IOException {
      // Example: the parent is Dialog, plain, 12 and the row has empty name and size and style 3.
      // That gives Dialog italic 12, so only a style element with value 3 is written.
      Font theFont = modelToFont(theModel, theRow, theFont_name, theParentFont);
      writeFontToXml(theWriter, theElmName, theFont, theParentFont);
   }

   static void fontToXml(XmlOutWriter theWriter, String theElmName, ViewModel theModel, int theRow, String theFont_name, Font theParentFont) throws IOException {
      Font theFont = modelToFont(theModel, theRow, theFont_name, theParentFont);
      writeFontToXml(theWriter, theElmName, theFont, theParentFont);
   }

   private static void writeFontToXml(XmlOutWriter theWriter, String theElmName, Font theFont, Font theParentFont) throws IOException {
      if (theFont == null) {
         theWriter.putSTag(theElmName);
         theWriter.nl();
         theWriter.writeXml("name", "null");
         theWriter.writeXml("style", "0");
         theWriter.writeXml("size", "0");
         theWriter.putETag(theElmName);
      } else if (theFont.getName().equals(theParentFont.getName()) && theFont.getStyle() == theParentFont.getStyle() && theFont.getSize() == theParentFont.getSize()) {
         // A font equal to the parent in name, style and size produces no element at all;
         // theParentFont must be non-null whenever theFont is.
         return;
      } else {
         theWriter.putSTag(theElmName);
         theWriter.nl();
         if (!theFont.getName().equals(theParentFont.getName())) {
            theWriter.writeXml("name", theFont.getName());
         }
         if (theFont.getStyle() != theParentFont.getStyle()) {
            theWriter.writeXml("style", Integer.toString(getXcnfStyle(theFont.getStyle())));
         }
         if (theFont.getSize() != theParentFont.getSize()) {
            theWriter.writeXml("size", Integer.toString(theFont.getSize()));
         }
         theWriter.putETag(theElmName);
      }
   }

   static void fontToModel(Font theFont, ViewModel theModel, int theRow, int theFont_name, Font theParentFont) {
      // Listeners are switched off around the silent writes and switched on again after the last
      // one.
      theModel.setListenersDisabled(true);
      if (theFont instanceof RdNullFont) {
         theModel.silentSetValue("null", theRow, theFont_name);
         theModel.silentSetValue(null, theRow, theFont_name + 1);
         theModel.silentSetValue(null, theRow, theFont_name + 2);
      } else if (theFont == null) {
         // A plain null clears all three columns, unlike NULL_FONT, which keeps the name "null".
         for (int i = 0; i < 3; i++) {
            theModel.silentSetValue(null, theRow, theFont_name + i);
         }
      } else if (theParentFont != null) {
         // Only the parts that differ are written; columns for parts equal to the parent keep
         // whatever they held before.
         String theName = theFont.getName();
         String theParentName = theParentFont.getName();
         if (!theName.equals(theParentName)) {
            theModel.silentSetValue(theName, theRow, theFont_name);
         }
         int theStyle = theFont.getStyle();
         int theParentStyle = theParentFont.getStyle();
         if (theStyle != theParentStyle) {
            int theXcnfStyle = XtTableNode.getXcnfStyle(theStyle);
            theModel.silentSetValue(Integer.valueOf(theXcnfStyle), theRow, theFont_name + 1);
         }
         int theSize = theFont.getSize();
         int theParentSize = theParentFont.getSize();
         if (theSize != theParentSize) {
            theModel.silentSetValue(Integer.valueOf(theSize), theRow, theFont_name + 2);
         }
      } else {
         // Without a parent every part is stored, and the style is converted by
         // XtTableNode.getXcnfStyle.
         String theName = theFont.getName();
         theModel.silentSetValue(theName, theRow, theFont_name);
         int theStyle = theFont.getStyle();
         theModel.silentSetValue(Integer.valueOf(XtTableNode.getXcnfStyle(theStyle)), theRow, theFont_name + 1);
         int theSize = theFont.getSize();
         theModel.silentSetValue(Integer.valueOf(theSize), theRow, theFont_name + 2);
      }
      theModel.setListenersDisabled(false);
   }

   static void fontToModel(Font theFont, ViewModel theModel, int theRow, String theFont_name, Font theParentFont) {
      int theFont_name_i = ViewModels.findColumn(theModel, theFont_name);
      fontToModel(theFont, theModel, theRow, theFont_name_i, theParentFont);
   }

   /**
    * gets the font from the view model
    */
   static Font modelToFont(ViewModel theModel, int theRow, int theFont_name, Font theParentFont) {
      // The name column is read first. "null" means an explicit null font and the other columns
      // are not read; an empty name falls back to the parent's name.
      String theName = (String) theModel.getValueAt(theRow, theFont_name);
      if (Objects.equals(theName, "null")) {
         return null;
      } else if (theName == null) {
         theName = theParentFont.getName();
      }
      Integer theXcnfStyle = (Integer) theModel.getValueAt(theRow, theFont_name + 1);
      // Style codes use the model's numbering and are converted by getJavaStyle; an empty style or
      // size also falls back to the parent.
      int theStyle = theXcnfStyle != null ? getJavaStyle(theXcnfStyle.intValue()) : theParentFont.getStyle();
      Integer theSizeI = (Integer) theModel.getValueAt(theRow, theFont_name + 2);
      int theSize = theSizeI != null ? theSizeI.intValue() : theParentFont.getSize();
      // When all three parts match the parent, the parent instance itself is returned instead of a
      // new, equal Font.
      if (!theName.equals(theParentFont.getName()) || theStyle != theParentFont.getStyle() || theSize != theParentFont.getSize()) {
         return new Font(theName, theStyle, theSize);
      } else {
         return theParentFont;
      }
   }

   static Font modelToFont(ViewModel theModel, int theRow, String theFont_name, Font theParentFont) {
      int theFont_name_i = ViewModels.findColumn(theModel, theFont_name);
      return modelToFont(theModel, theRow, theFont_name_i, theParentFont);
   }

   static Font getNnFont(Font theFont) {
      return theFont != null ? theFont : Defaults.SYSTEM_DEFAULT_FONT;
   }

   /**
    * Checks name, then style, then size, and returns true as soon as one of the three columns
    * holds a value; it returns false only when all three are empty.
    */
   static boolean hasDefaultFont(ViewModel theModel, int theRow, String theFont_name) {
      int theFont_name_i = ViewModels.findColumn(theModel, theFont_name);
      String theName = (String) theModel.getValueAt(theRow, theFont_name_i);
      if (theName != null) {
         return true;
      }
      Integer theStyle = (Integer) theModel.getValueAt(theRow, theFont_name_i + 1);
      if (theStyle != null) {
         return true;
      }
      return theModel.getValueAt(theRow, theFont_name_i + 2) != null;
   }

   /**
    * The same three-column check as hasDefaultFont, but on the model's modified flags.
    */
   static boolean isFontModified(ViewModel theModel, int theRow, String theFont_name) {
      int theFont_name_i = ViewModels.findColumn(theModel, theFont_name);
      if (theModel.isModified(theRow, theFont_name_i)) {
         return true;
      }
      if (theModel.isModified(theRow, theFont_name_i + 1)) {
         return true;
      }
      return theModel.isModified(theRow, theFont_name_i + 2);
   }

   static void resetFontModified(ViewModel theModel, int theRow, String theFont_name) {
      int theFont_name_i = ViewModels.findColumn(theModel, theFont_name);
      // Clears the modified flag of the name, style and size columns.
      for (int i = 0; i < 3; i++) {
         theModel.setModified(theRow, theFont_name_i + i, false);
      }
   }

   private static int getJavaStyle(int theStyle) {
      // Model codes 0 and 1 both give plain, 2 gives bold, 3 italic and 4 bold italic; any other
      // code also gives plain.
      switch (theStyle) {
         case 0:
            return Font.PLAIN;
         case 1:
            return Font.PLAIN;
         case 2:
            return Font.BOLD;
         case 3:
            return Font.ITALIC;
         case 4:
            return Font.BOLD + Font.ITALIC;
      }
      return Font.PLAIN;
   }

   /**
    * default Font: 0 regular Font: 1 bold Font: 2 kursiv: 3 bold+kursiv: 4
    */
   private static int getXcnfStyle(int theStyle) {
      // Reverses getJavaStyle for the four java styles, so Font.BOLD + Font.ITALIC gives 4; any
      // other value gives 0.
      switch (theStyle) {
         case Font.PLAIN:
            return 1;
         case Font.BOLD:
            return 2;
         case Font.ITALIC:
            return 3;
         case Font.BOLD + Font.ITALIC:
            return 4;
         default:
            return 0; // indicates default
      }
   }

   private RdFont() { //DONT INSTANCIATE
   }

}
