/*
 * A button that remembers whether its most recent mouse press was a multi-click and whether Ctrl
 * was held. Action handlers can read these after the press.
 */
package xcnf.core.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class CtrlButton extends XJButton {

    private static final long serialVersionUID = 1L;
    
    private boolean doubleClick;
    private boolean controlDown;
    
    public CtrlButton(boolean small) {
        super(small);
        initalizeMouseListener();
    }

    public CtrlButton() {
        // The null goes to the String constructor, because a boolean parameter cannot take null.
        this(null);
    }
    
    public CtrlButton(String text) {
        super(text);
        initalizeMouseListener();
    }

    private void initalizeMouseListener() {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Both values are overwritten on each press and describe only the latest press.
                doubleClick = evt.getClickCount() > 1;
                controlDown = evt.isControlDown();
            }
        });
    }
    
    public boolean isControlDown() {
        return controlDown;
    }
    
    public boolean isDoubleClick() {
        return doubleClick;
    }
}
