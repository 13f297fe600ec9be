/*
 * Key listener that passes each keyTyped, keyPressed and keyReleased event unchanged to the
 * listener returned by delegate(), which subclasses supply; delegate() is called again for every
 * event, so its result may change between events.
 */
package xcnf.core.awt;

import com.google.common.collect.ForwardingObject;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/** 
 * {@link KeyListener}のポリシーの委譲を扱うクラス.
 * 
 * @see KeyListener
 */
public abstract class ForwardingKeyListener extends ForwardingObject implements KeyListener {
	
	/**
	 * {@link ForwardingKeyListener}オブジェクトを新しく構築する.
	 */
	protected
	ForwardingKeyListener() {
		// NOP
	}
	
	@Override
	protected abstract KeyListener delegate();
	
	@Override
	public void keyTyped(KeyEvent e) {
		delegate().keyTyped(e);
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		delegate().keyPressed(e);
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		delegate().keyReleased(e);
	}
	
}
