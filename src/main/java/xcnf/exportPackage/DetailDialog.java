/*
 * Modal dialog for editing export details in a LinkTree loaded from a spec string, confirmed with
 * OK or Cancel. While it is shown, the dialog is the pushed EditorControl listener, so an editor
 * finishing with Enter, including an Enter press in the tree, moves focus to OK and clicks it.
 * Callers show the dialog, then check isCancelled and take the edited tree from getLinkTree.
 */
package xcnf.exportPackage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.tree.LinkTree;

final class DetailDialog extends JDialog implements EditorListener {
    private static final long serialVersionUID = 1L;
    
    private JButton myOkButton;
    private boolean cancelled;
    private LinkTree myLinkTree;

    /**
     * Builds and packs the content first, because setPosition uses the packed size.
     */
    public DetailDialog(final JDialog parent, final String viewName, final LinkDesc[] lds, final String spec, final ViewContext context) {
        super(parent, true);
        build(viewName,lds,spec,context);
        setPosition(parent.getLocation(), parent.getSize());
        Utilities.centerDialogToReference(this, parent);
        setTitle("Export-Details");
    }
    
    /**
     * Centres the dialog over the parent and clamps each coordinate at zero. A dialog 400 wide
     * over a parent 300 wide at x 50 gives 50 + (300 - 400) / 2 = 0.
     */
    private void setPosition(final Point location, final Dimension size) {
        final Dimension myD = getSize();
        int myX = location.x + (size.width - myD.width) / 2;
        int myY = location.y + (size.height - myD.height) / 2;
        
        if (myX < 0) {
        	myX = 0;
        }
        
        if (myY < 0) {
        	myY = 0;
        }
        
        setLocation(myX, myY);
    }
    
    private void build(final String viewName, final LinkDesc[] lds, final String spec, final ViewContext context) {
        final JButton cancelButton = new XJButton();
        cancelButton.setText(Labels.cancelLabel());
        cancelButton.addActionListener(event -> doCancel());
        
        myOkButton = new XJButton();
        myOkButton.setText(Labels.okLabel());
        myOkButton.addActionListener(event -> doOk());
	
		// Fixed spacer, 80 by 2, on the west side of the button row.
		final Dimension dim = new Dimension(80,2);
        final Box.Filler  fill = new Box.Filler(dim, dim, dim);

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(JDialogs.newOkCancelOptionPane(myOkButton, cancelButton), BorderLayout.EAST);
        buttonPanel.add(fill, BorderLayout.WEST);
        
        final LinkTree linkTree = LinkTree.make(context, viewName, lds);
        myLinkTree = linkTree;
        myLinkTree.load(spec);
        myLinkTree.addKeyListener(new KeyAdapter(){
                @Override
                public void keyPressed(final KeyEvent keyEvent) {
                    // Enter is consumed here and turned into an editor-stopped notification, which
                    // reaches editingStopped while this dialog is the pushed listener.
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        keyEvent.consume();
                        EditorControl.notifyListeners(true);
                    }
                }
             });

        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(new JScrollPane(linkTree));
        
        pack();
    }
    
    @Override
    public void setVisible(final boolean visible) {
    	if (visible) {
	    	XCursor.setDefaultCursor();
            // Defaults to cancelled, so a close by any route other than OK reports a cancel.
            cancelled = true;
            // The push on show is balanced by the pop on hide, so the dialog must be hidden
            // through setVisible(false) to leave the listener stack as it found it.
            EditorControl.pushListener(this);
        } else {
            EditorControl.popListener();
        }
    	
    	myLinkTree.requestFocus();
    	super.setVisible(visible);
    }
    
    @Override
    public void editingStopped(final boolean enter) {
        myOkButton.requestFocus();
        
        if (enter) {
            myOkButton.doClick();
        }
    }
    
    private void doCancel() {
        cancelled = true;
        setVisible(false);
    }
    
    private void doOk() {
        cancelled = false;
        setVisible(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }
    
    public LinkTree getLinkTree() {
        return myLinkTree;
    }
}
