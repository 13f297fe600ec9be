package xcnf.core.view.form.builder;

import xcnf.core.view.column.MultipleChoiceKeylistField;

/**
 * A choice field tied to an edit descriptor describing a keylist content. Saves the
 * status of the design panel, if any, before editing.
 */
public final class RcKeylistField extends MultipleChoiceKeylistField
{
    private static final long serialVersionUID = 1L;
    private final RdPanel rdPanel;

    public RcKeylistField( RdPanel rdp )
    { rdPanel = rdp;
    }

    /**
     * The design panel status is saved first. A failure is rethrown as IllegalStateException and
     * the base edit never starts; with no panel, editing proceeds directly.
     */
    @Override
    public void doEdit()
    { if ( rdPanel != null ) try
      { rdPanel.saveStatus( null );
      }
      catch ( Exception exc )
      { throw new IllegalStateException( exc );
      }
      super.doEdit();
    };
}
