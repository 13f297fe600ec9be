package xcnf.core.view.form.builder;

import xcnf.core.view.column.MultipleChoiceEditField;

/**
 * A choice field tied to an edit descriptor describing a multiple choice content. Saves the
 * status of the design panel, if any, before editing.
 */
public final class RcEditField extends MultipleChoiceEditField
{
    private static final long serialVersionUID = 1L;
    private final RdPanel panel;

    public RcEditField( RdPanel rdp )
    { panel = rdp;
    }

    /**
     * The design panel status is saved before editing. Any failure aborts the edit as
     * IllegalStateException, and a null panel skips saving.
     */
    @Override
    public void doEdit()
    { if ( panel != null ) try
      { panel.saveStatus( null );
      }
    catch ( Exception exc )
    { throw new IllegalStateException( exc );
    }  super.doEdit();
    };
}
