/*
 * Wraps one toggle button (a check box or a radio button) in a panel, tags it with a key, and
 * styles its CheckBoxIcon from three status bits: cleared, view-only and not-null. setCleared,
 * setViewOnly and setNotNull each change their own bit and restyle only when no stronger state
 * hides the change: cleared outranks view-only, which outranks not-null. When a stronger state
 * ends, the look of the strongest bit still set comes back. Focus handling gives the button a
 * brighter edit colour while it has focus and restores the saved colour when focus leaves.
 */
package xcnf.core.view.form.builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import xcnf.core.app.XCNFSettings;

public class ClickPanel extends JPanel implements FocusListener
{
/****************************************************************************/
    private static final long serialVersionUID = 1L;

    /**
     * Bit flags combined in status and tested with & and changed with | or &~; for example a
     * view-only, not-null panel has status 2 | 4 = 6.
     */
    private static final int CLEARED = 1;
    private static final int VIEW_ONLY = 2;
    private static final int NOT_NULL = 4;
    /**
     * Key set by the owning choice source through setKey and read back through getKey.
     */
    private Object myKey;

    protected JToggleButton toggleButton;
    protected CheckBoxIcon myCbi;
    /**
     * Starts at 0, which the state methods treat as editable, not cleared and not required.
     */
    private int status;
    /**
     * Holds the constructor colour at first; focusGained overwrites it with the button's current
     * background so focusLost can put that back.
     */
    private Color backgroundColor;

    public ClickPanel( JToggleButton toggleButton )
    { this( toggleButton, null );
    }

    /**
     * build must run before setBackgr, because setBackgr paints the toggle button that build
     * assigns.
     */
    ClickPanel( JToggleButton toggleButton, Color backgrd )
    { super( new BorderLayout());
      backgroundColor = backgrd;
      build( toggleButton );
      setBackgr( backgroundColor );
    }

    public final JToggleButton getToggleButton()
    { return toggleButton;
    }

    final void setKey( Object key )
    { myKey = key;
    }

    public final Object getKey()
    { return myKey;
    }

    /**
     * A null colour or an RdNullColor marker leaves both backgrounds at their defaults.
     */
    private void setBackgr( Color backgrd )
    { if ( backgrd != null && !( backgrd instanceof RdNullColor ))
      { setBackground( backgrd );
        toggleButton.setBackground( backgrd );
      }
    }
/**
 * Attiva/disattiva il toggle button.
 * @param ena true per attivare, false per disattivare
 */
    final void setEditable( boolean ena )
    { toggleButton.setEnabled( ena );
    }

    /**
     * Runs from the constructor; an override must still set toggleButton and myCbi, since every
     * state method uses them.
     */
    protected void build( JToggleButton toggleButton )
    { this.toggleButton = toggleButton;
      // Radio buttons get a RadioButtonIcon and a black line border; any other toggle gets a plain
      // CheckBoxIcon.
      if ( toggleButton instanceof JRadioButton )
      { myCbi = new RadioButtonIcon();
        toggleButton.setBorder( LineBorder.createBlackLineBorder() );
      }
      else myCbi = new CheckBoxIcon();
      this.toggleButton.setIcon( myCbi );
      // The panel still has its layout default background here, because setBackgr runs only after
      // build returns.
      this.toggleButton.setBackground( getBackground());
      add( this.toggleButton );
      addActionListener();
    }

    private void refreshToggle()
    { toggleButton.repaint();
    }

    void setSelected( boolean sel )
    { toggleButton.setSelected( sel );
    }
/**
 * Verifica se è attivo il toggle button
 * @return Stato del toggle button
 */
    boolean isSelected()
    { return toggleButton.isSelected();
    }

    JToggleButton getButtonComponent()
    { return toggleButton;
    }

    /**
     * Enter typed on the button sends focus up the focus cycle unless another listener has already
     * consumed the event.
     */
    protected void addActionListener()
    { toggleButton.addKeyListener( new KeyAdapter()
      { @Override
        public void keyTyped( KeyEvent evt )
        { if ( evt.isConsumed()) return;
          // Enter moves the focus out of the panel
          if ( evt.getKeyChar() == '\n' ) transferFocusUpCycle();
        }
      });
    }

    void addActionListener( ActionListener al )
    { toggleButton.addActionListener( al );
    }

    void addMListener( MouseListener ml )
    { toggleButton.addMouseListener( ml );
    }
/**
 * Azzera (clear) il toggle button
 * @param on true per azzerare, false per ripristinarlo allo stato precedente
 */
    void setCleared( boolean on )
    { if ( on )
      { if (( status & CLEARED ) == 0 )
        { status |= CLEARED;
          // Runs only when CLEARED was not set yet, so repeated clear calls change nothing; the
          // button is deselected and given the cleared background.
          toggleButton.setSelected( false );
          myCbi.setBackground( CheckBoxIcon.CLEARED_BG );
          // disabilita il toggle
          if ( toggleButton.isEnabled()) toggleButton.setEnabled( false );
          else refreshToggle();
        }
      }
      else if (( status & CLEARED ) != 0 )
      { status &= ~CLEARED;
        // Un-clearing rebuilds the look by precedence: view-only first, then not-null, then plain
        // editable, using bits that setViewOnly and setNotNull kept up to date while the panel was
        // cleared.
        if (( status & VIEW_ONLY ) != 0 )
        { myCbi.setBorder( CheckBoxIcon.VIEW_ONLY_BD );
          myCbi.setBackground( CheckBoxIcon.VIEW_ONLY_BG );
          myCbi.setForeground( CheckBoxIcon.VIEW_ONLY_FG );
          refreshToggle();
        }
        else if (( status & NOT_NULL ) != 0 )
        { myCbi.setBorder( CheckBoxIcon.EDITABLE_BD );
          myCbi.setBackground(CheckBoxIcon.NOT_NULL_BG );
          // setEnabled is called only when the enabled state actually changes; otherwise an
          // explicit repaint makes the new icon colours show.
          if ( !toggleButton.isEnabled()) toggleButton.setEnabled( true );
          else refreshToggle();
        }
        else
        { myCbi.setBorder( CheckBoxIcon.EDITABLE_BD );
          myCbi.setBackground( CheckBoxIcon.EDITABLE_BG );
          myCbi.setForeground( CheckBoxIcon.EDITABLE_FG );
          if ( !toggleButton.isEnabled()) toggleButton.setEnabled( true );
          else refreshToggle();
        }
      }
    }
/**
 * Gestisce lo stato "Sola lettura"
 * @param on se true imposta lo stato sola lettura,
 *           altrimenti ripristina stato "modificabile"
 */
    public void setViewOnly( boolean on )
    { if (( status & CLEARED ) != 0 )
      { if ( on ) status |= VIEW_ONLY; else status &= ~VIEW_ONLY;
        // While cleared only the bit is recorded; the icon keeps its cleared look until
        // setCleared(false) applies the view-only state.
        return;
      }
      if ( on )
      { if (( status & VIEW_ONLY ) == 0 )
        { status |= VIEW_ONLY;
          // Entering view-only swaps border, background and foreground for the view-only set, then
          // disables the button.
          myCbi.setBorder( CheckBoxIcon.VIEW_ONLY_BD );
          myCbi.setBackground( CheckBoxIcon.VIEW_ONLY_BG );
          myCbi.setForeground( CheckBoxIcon.VIEW_ONLY_FG );
          if ( toggleButton.isEnabled()) toggleButton.setEnabled( false );
          else refreshToggle();
        }
      }
      else if (( status & VIEW_ONLY ) != 0 )
      { status &= ~VIEW_ONLY;
        myCbi.setBorder( CheckBoxIcon.EDITABLE_BD );
        // Leaving view-only picks the background from the not-null bit; for example status 6
        // becomes 4 and the not-null background is used.
        myCbi.setBackground((( status & NOT_NULL ) != 0 ) ? CheckBoxIcon.NOT_NULL_BG : CheckBoxIcon.EDITABLE_BG );
        myCbi.setForeground( CheckBoxIcon.EDITABLE_FG );
        if ( !toggleButton.isEnabled()) toggleButton.setEnabled( true );
        else refreshToggle();
      }
    }
/**
 * Gestisce lo stato "Obbligatorietà"
 * @param on se true bordo = bordo editabile, sfondo obbligatorio
 *           altrimenti bordo = bordo editabile, sfondo editabile
 */
    void setNotNull( boolean on )
    { if ( on )
      { if (( status & NOT_NULL ) == 0 )
        { status |= NOT_NULL;
          // The bit is recorded before returning, so a later un-clear shows the not-null look.
          // While view-only or cleared, the icon is not touched.
          if (( status & ( VIEW_ONLY | CLEARED )) != 0 ) return;
          myCbi.setBorder( CheckBoxIcon.EDITABLE_BD );
          myCbi.setBackground(CheckBoxIcon.NOT_NULL_BG );
          refreshToggle();
        }
      }
      else if (( status & NOT_NULL ) != 0 )
      { status &= ~NOT_NULL;
        // Under view-only or cleared only the bit is dropped; the icon is rebuilt when that state
        // ends.
        if (( status & ( VIEW_ONLY | CLEARED )) != 0 ) return;
        myCbi.setBorder( CheckBoxIcon.EDITABLE_BD );
        myCbi.setBackground( CheckBoxIcon.EDITABLE_BG );
        refreshToggle();
      }
    }
/**
 * Verifica il focus del toggle button
 * @return Stato del focus [true=Focus|false=Non Focus]
 */
    boolean isToggleButtonFocused()
    { return ( toggleButton != null ) ? toggleButton.hasFocus() : false;
    }

    /**
     * Each call registers the given listener and this panel again, so calling it twice adds this
     * panel's focus handling twice.
     */
    void addFocListener( FocusListener fl )
    { toggleButton.addFocusListener( fl );
      toggleButton.addFocusListener( this );
    }

    @Override
    public void focusGained( FocusEvent fe )
    { backgroundColor = toggleButton.getBackground();
      // The current background is saved first so focusLost can restore it; the highlight is the
      // configured edit colour made brighter.
      toggleButton.setBackground(XCNFSettings.getInstance().getEditColor().brighter());
    }

    @Override
    public void focusLost( FocusEvent fe )
    { toggleButton.setBackground( backgroundColor );
    }
}
