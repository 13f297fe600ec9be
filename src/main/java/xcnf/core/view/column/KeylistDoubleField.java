/*
 * Variant of KeylistField in which a plain click only selects all text, and the text field becomes
 * typeable and enabled as soon as any editor is set.
 */
package xcnf.core.view.column;

import java.awt.event.MouseEvent;

import xcnf.core.view.column.editor.Editor;

/**
 * Schlüssellistenfeld.
 */
public final class KeylistDoubleField extends KeylistField
{

    private static final long serialVersionUID = 1L;

    /**
     * Standardkonstruktor.
     */
    public KeylistDoubleField()
    {
        this(0);
    }

    /**
     * Konstruktor.
     *
     * @param pdf bei pdf=0 wird der Pfeilbutton angezeigt.
     */
    public KeylistDoubleField(final int pdf)
    {
        super(pdf);
        // These assignments run after the base field initializers have set both flags to true.
        // With myClicked false, edits started by a mouse release report an unclicked state to a
        // KeylistEditor.
        this.myMouseClicked = false;
        this.myClicked = false;
    }

    @Override
    public void mouseClicked(final MouseEvent evt)
    {
        this.myTf.selectAll();
    }

    @Override
    public void setEditor(final Editor editor)
    {
        this.myEditor = editor;
        this.myTf.setEditable(true);
        this.myTf.setEnabled(true);
        this.myAb.setEnabled(true);
    }
}
