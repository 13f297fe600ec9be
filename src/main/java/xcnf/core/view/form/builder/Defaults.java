/*
 * Holds the styling defaults of a design view (table, label, button, panel and container
 * attributes) as public fields that start from the DEFAULT constants. clone produces a child copy
 * whose parent points back to the copied object, so nested levels can inherit values and then
 * override them. The static getters read an attribute by its field name through reflection and
 * turn the RdNullColor, RdNullFont and RdNoBorder markers into null. An unknown name throws
 * NoSuchElementException, and an inaccessible field is rethrown as IOException.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Class of design view defaults
 */
final class Defaults implements Cloneable
{
   /**
    * Taken from a new JLabel when the class loads, so it reflects the look and feel active at that
    * moment.
    */
   public static final Font SYSTEM_DEFAULT_FONT = ( new JLabel()).getFont();

   public static final Font DEFAULT_FONT = SYSTEM_DEFAULT_FONT;
   public static final Color SYSTEM_DEFAULT_BG = ( new JPanel()).getBackground();
   public static final Color SYSTEM_DEFAULT_FG = ( new JLabel()).getForeground();
   public static final Border SYSTEM_DEFAULT_BORDER = null;

   /**
    * A null colour or border means no explicit value, leaving the component's own default in
    * place.
    */
   public static final Color DEFAULT_BG = null;
   public static final Color DEFAULT_FG = null;
   public static final Border DEFAULT_BORDER = null;
   public static final Integer DEFAULT_T_HGAP = 6; // tabular: horizontal gap
   public static final Integer DEFAULT_T_VGAP = 6; // tabular: vertical gap

   public static final Integer DEFAULT_B_IS_BIG = 0; // button: border is small
   public static final Integer DEFAULT_C_TYPE = 1; // container type
   public static final Double DEFAULT_C_VCOL_SIZE = -1D; // tabular: column w1 size
   public static final Double DEFAULT_C_FCOL_SIZE = -2D; // tabular: column w2 size
   public static final Double DEFAULT_C_SCOL_SIZE = -1D; // tabular: column w3 size
   public static final Integer DEFAULT_C_COLS = 2; // tabular: number of columns
   public static final Integer DEFAULT_C_HGAP = 4; // composite container: horizontal gap
   public static final Integer DEFAULT_C_VGAP = 4; // composite container: vertical gap
   public static final String DEFAULT_C_VALUE_CSS = "r,c"; // tabular: value css
   public static final String DEFAULT_C_FIELD_CSS = "f,f"; // tabular: field css
   /**
    * Set only by clone; it stays null on a root instance, which makes getParentFont fall back to
    * the system font.
    */
   public Defaults parent;

   public Border tBorder = DEFAULT_BORDER;
   public Color tBackground = DEFAULT_BG;
   public Integer tHgap = DEFAULT_T_HGAP;
   public Integer tVgap = DEFAULT_T_VGAP;

   public Color lForeground = DEFAULT_FG;
   public Font lFont = DEFAULT_FONT;

   public Color mlForeground = DEFAULT_FG;
   public Font mlFont = DEFAULT_FONT;

   public Color bBackground = DEFAULT_BG;
   public Color bForeground = DEFAULT_FG;
   public Font bFont = DEFAULT_FONT;
   public Integer bIsBig = DEFAULT_B_IS_BIG;

   public Border pBorder = DEFAULT_BORDER;
   public Color pBackground = DEFAULT_BG;

   public Border lBorder = DEFAULT_BORDER;
   public Font bdFont = DEFAULT_FONT;

   public Integer cType = DEFAULT_C_TYPE;
   public Double cVcolSize = DEFAULT_C_VCOL_SIZE;
   public Double cFcolSize = DEFAULT_C_FCOL_SIZE;
   public Double cScolSize = DEFAULT_C_SCOL_SIZE;
   public Integer cCols = DEFAULT_C_COLS;
   public Border cBorder = DEFAULT_BORDER;
   public Color cBackground = DEFAULT_BG;
   public Color cForeground = DEFAULT_FG;
   public Font cFont = DEFAULT_FONT;
   public Integer cHgap = DEFAULT_C_HGAP;
   public Integer cVgap = DEFAULT_C_VGAP;
   public String cValueCss = DEFAULT_C_VALUE_CSS;
   public String cFieldCss = DEFAULT_C_FIELD_CSS;

   @Override
   protected Defaults clone()
   {
      try
      {
         // Shallow copy: every field refers to the same object as in the source, and only parent
         // is changed afterwards.
         Defaults ret = ( Defaults )super.clone();
         ret.parent = this;
         return ret;
      } catch ( CloneNotSupportedException thisShouldNeverHappen )
      {
         // Cannot be reached while the class implements Cloneable.
         throw new IllegalStateException( thisShouldNeverHappen );
      }
   }

   static Color getColor( Defaults d, String attrName ) throws IOException
   {
      try
      {
         Field field = getField( d.getClass(), attrName );
         // The cast throws ClassCastException if the named field does not hold a Color.
         Color color = ( Color )field.get( d );

         // The RdNullColor marker is reported as null, just as an unset field is.
         return ( color instanceof RdNullColor ) ? null : color;
      } catch ( IllegalAccessException exc )
      {
         throw new IOException( exc );
      }
   }

   static Font getFont( Defaults d, String attrName ) throws IOException
   {
      try
      {
         Field field = getField( d.getClass(), attrName );
         Font font = ( Font )field.get( d );

         return ( font instanceof RdNullFont ) ? null : font;
      } catch ( IllegalAccessException exc )
      {
         throw new IOException( exc );
      }
   }

   static Font getParentFont( Defaults d, String attrName ) throws IOException
   {
      // Reads the same-named field from the parent; for example getParentFont(child, "lFont")
      // returns the parent's lFont, or null if that is an RdNullFont marker.
      return ( d.parent != null ) ? getFont( d.parent, attrName ) : SYSTEM_DEFAULT_FONT;
   }

   static Border getBorder( Defaults d, String attrName ) throws IOException
   {
      try
      {
         Field field = getField( d.getClass(), attrName );
         Border border = ( Border )field.get( d );

         return ( border instanceof RdNoBorder ) ? null : border;
      } catch ( IllegalAccessException exc )
      {
         throw new IOException( exc );
      }
   }

   private static Field getField( Class<?> clazz, String attrName )
   {
      // getFields lists only public fields, so the lookup is an exact, case-sensitive name match
      // among public attributes.
      Field[] arr = clazz.getFields();

      for ( Field f : arr )
      {
         if ( f.getName().equals( attrName ))
         {
            return f;
         }
      }

      // Unchecked, so callers see it directly rather than as the IOException their signatures
      // declare.
      throw new NoSuchElementException( "attribute " + attrName + " not found" );
   }
}
