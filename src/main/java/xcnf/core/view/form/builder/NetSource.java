/*
 * Choice source that creates its click panels one at a time on request instead of all at once in
 * build. build takes a keylist from the column's edit descriptor: the KeylistManager keylist named
 * by the ChoiceEditor, or the descriptor's own keylist when that lookup throws
 * NoSuchElementException. It then sizes clickPanels to the fixed size or to the row count of the
 * keylist's base model. makeClickPanel converts each key through the key column's descriptor,
 * fills the next slot and grows the array when it is full; getSymbol maps a panel's key back to
 * its keylist value.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.ChoiceEditor;
import xcnf.core.view.model.ViewModel;

/**
 * A special kind of a choice source flagged with <code>NET</code>. The symbols of the
 * items are retrieved from the associated <code>Keylist</code>.
 */
public final class NetSource extends ChoiceField 
{
   private final transient Logger logger = LoggerFactory.getLogger( getClass());
/****************************************************************************/
   private String myValueCss;
   private String myFieldCss;
   /**
    * -1 means the panel count comes from the keylist's row count; getSize returns the raw value,
    * -1 included.
    */
   private final int mySize;
   /**
    * Index of the next free slot in clickPanels, advanced by makeClickPanel.
    */
   private int myCurrent;

   NetSource( String valueCss, String fieldCss, int size )
   { myValueCss = valueCss;
     myFieldCss = fieldCss;
     mySize = size;
   }
/**
 * Builds the object.
 */
   @Override
   public void build()
   { EditDesc ed = dataModel.getEditDesc( column );

     // Any descriptor that is neither multiple-choice type is cast to ColumnDescKeylist, so
     // another type throws ClassCastException.
     if ( ed instanceof ColumnDescMultipleChoice )
     { buildMultipleChoice(( ColumnDescMultipleChoice )ed );
     }
     else if ( ed instanceof ColumnDescMultipleChoiceLong )
     { buildMultipleChoice(( ColumnDescMultipleChoiceLong )ed );
     }
     else
     { buildSingleChoice(( ColumnDescKeylist )ed );
     }

     // In select mode a column not marked selectable makes the whole choice non-editable.
     if ( selectMode && !ed.selectable ) setEditable( false );
   }
/**
 * Builds a single choice objects.
 */
   @Override
   protected void buildSingleChoice( ColumnDescKeylist ed )
   { Keylist keylist = ed.getKeyList();
     buildChoice( keylist );
   }
/**
 * Builds a multiple choice objects.
 */
   @Override
   protected void buildMultipleChoice( ColumnDescMultipleChoice ed )
   { Keylist klst;

     try
     { ChoiceEditor ce = ( ChoiceEditor )ed.getEditor();
       String klstName = ce.getKeylistName();
       // A NoSuchElementException from any step of this lookup switches to the descriptor's own
       // keylist below.
       klst = ed.getViewModel().getViewContext().getInstance( KeylistManager.class ).getKeylist( klstName );
     }
     catch ( NoSuchElementException exc )
     { logger.debug( "", exc );
       klst = ed.getKeylist(); // keylist da codifica
     }
     buildChoice( klst );
   }
/**
 * Builds a multiple choice objects.
 */
   @Override
   protected void buildMultipleChoice( ColumnDescMultipleChoiceLong ed )
   { Keylist klst;

     try
     { ChoiceEditor ce = ( ChoiceEditor )ed.getEditor();
       String klstName = ce.getKeylistName();
       klst = ed.getViewModel().getViewContext().getInstance( KeylistManager.class ).getKeylist( klstName );
     }
     catch ( NoSuchElementException exc )
     { logger.debug( "", exc );
       klst = ed.getKeyList(); // keylist da codifica
     }
     buildChoice( klst );
   }
/**
 * Builds a choice objects
 */
   @Override
   protected void buildChoice( Keylist keylist )
   { this.keylist = keylist;
     ViewModel vm = keylist.getBaseModel();
     // For example, a size of 3 gives 3 slots, while -1 with a base model of 5 rows gives 5.
     int n = ( mySize != -1 ) ? mySize : vm.getRowCount();
     clickPanels = new ClickPanel[n];
   }
/**
 * Creates a single click panel
 */
    ClickPanel makeClickPanel( Object key, Color backgr )
    { AbstractColumnDesc ed = keylist.getModel().getColumnDesc( keylist.getKeyIndex());
      // The key is passed through the key column's descriptor, so the stored key has the form the
      // keylist uses.
      key = ed.loadInitialValue( key ); 
      // Grows one slot per pass until the next index fits; with length 2 and myCurrent 2 a single
      // extend gives length 3.
      while ( myCurrent >= clickPanels.length )
      extend();

      int i = myCurrent++;
      // The multiple flag chooses a check box or a radio button, and ClickPanel then picks the
      // matching icon.
      JToggleButton toggle = multiple ? new JCheckBox() : new JRadioButton();
      toggle.setBorder( null );
      clickPanels[i] = new ClickPanel( toggle, backgr );
      clickPanels[i].setKey( key );
      // This source listens to every button it creates.
      clickPanels[i].addActionListener( this );
      return clickPanels[i];
    }

    private void extend()
    {
      clickPanels = Arrays.copyOf( clickPanels, clickPanels.length+ 1 );
    }
/**
 * Returns the keylist symbol of the key of the given click panel.
 */
    String getSymbol( ClickPanel clickPanel )
    { Object key = clickPanel.getKey();
      // The cast expects the keylist to hold String values.
      return ( String )keylist.getValue( key );
    }

    int getSize()
    { return mySize;
    }

    void setValueCss( String css )
    { myValueCss = css;
    }

    String getValueCss()
    { return myValueCss;
    }

    void setFieldCss( String css )
    { myFieldCss = css;
    }

    String getFieldCss()
    { return myFieldCss;
    }

    String getColumnName()
    { return dataModel.getColumnName( column );
    }
}
