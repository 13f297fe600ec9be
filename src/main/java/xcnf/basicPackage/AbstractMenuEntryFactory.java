/*
 * Builds popup menu entries from a tag sequence. Each entry is either a separator or a factory
 * type in t, followed by optional parameters in p and any number of a or m elements. For each t a
 * factory is created through the panel's view context and handed the panel and parameters, and
 * every a element adds that factory's action to the menu. On the instance side, getAction builds
 * one action per factory that calls doAction with the stored panel when it fires.
 */
package xcnf.basicPackage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.panel.ViewPanel;

/**
 * Basisimplementation für Kontextmenüeinträge für Controller.
 *
 */
public abstract class AbstractMenuEntryFactory implements IMenuEntryFactory {

	/**
	 * Erzeuge das Menü.
	 *
	 * @param xml
	 *            XML
	 * @param menu
	 *            Menü
	 * @param viewPanel
	 *            ViewPanel
	 * @throws ClassNotFoundException
	 *             Klasse nicht gefunden
	 * @throws IllegalAccessException
	 *             Zugriff verweigert
	 * @throws InstantiationException
	 *             Instanziierung fehlgeschlagen
	 */
	public static void extendMenu(final String xml, final JPopupMenu menu, final ViewPanel viewPanel)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		final XmlIn xmlIn = new XmlIn(xml);
		String tag = xmlIn.nextStartTag();

		// A null tag ends parsing, so an empty description adds nothing to the menu.
		while (tag != null) {
			// sep carries no contents: a separator is added and parsing moves on to the next start
			// tag.
			if ("sep".equals(tag)) {
				menu.addSeparator();
				tag = xmlIn.nextStartTag();
				continue;
			}

			if (!"t".equals(tag)) {
				throw new IllegalArgumentException("<t> expected");
			}

			final String type = xmlIn.readContents();
			tag = xmlIn.nextEndTag();
			if (!"t".equals(tag)) {
				throw new IllegalArgumentException("</t> expected");
			}
			final IMenuEntryFactory menuEntryFactory = ViewContexts.newInstanceOf(viewPanel.getViewContext(), type,
					IMenuEntryFactory.class);
			menuEntryFactory.setViewPanel(viewPanel);

			tag = xmlIn.nextStartTag();
			// Input ending right after the closing t leaves a factory without entries; continue
			// then ends the loop because tag is null.
			if (tag == null) {
				continue;
			}

			// Parameters are optional and must come before any a or m element.
			if ("p".equals(tag)) {
				final String params = xmlIn.readContents();
				menuEntryFactory.setParams(params);
				tag = xmlIn.nextEndTag();
				if (!"p".equals(tag)) {
					throw new IllegalArgumentException("</p> expected");
				}
				tag = xmlIn.nextStartTag();
			}

			// Stops at the first tag that is neither a nor m; that tag, such as the next t or sep,
			// is handled by the outer loop without being read again.
			for (; "a".equals(tag) || "m".equals(tag); tag = xmlIn.nextStartTag()) {
				final String contents = xmlIn.readContents();
				final String eTag = xmlIn.nextEndTag();
				if (eTag == null || !tag.equals(eTag)) {
					throw new IllegalArgumentException("</" + tag + "> expected");
				}
				// Only a elements add menu items; m elements are checked and skipped. The label is
				// the text after the first space, e.g. "x Open" gives "Open", and text without a
				// space is used whole.
				if ("a".equals(tag)) {
					final int pos = contents.indexOf(' ');
					final String label = pos != -1 ? contents.substring(pos + 1) : contents;
					menu.add(menuEntryFactory.getAction(label));
				}
			}
		}
	}

	/**
	 * Das ViewPanel.
	 */
	protected ViewPanel myViewPanel;
	/**
	 * Die Aktion.
	 */
	private Action myAction;

	@Override
	public void setParams(final String params) {
	}

	@Override
	public void setViewPanel(final ViewPanel viewPanel) {
		myViewPanel = viewPanel;
	}

	@Override
	public Action getAction(final String label) {
		// The action is built once and cached, so its label comes from the first call and each
		// later call returns the same action regardless of label.
		if (myAction == null) {
			myAction = new AbstractAction(label) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent event) {
					doAction(myViewPanel);
				}
			};
		}
		return myAction;
	}

	/**
	 * Führe die Aktion aus.
	 *
	 * @param viewPanel
	 *            ViewPanel
	 */
	protected abstract void doAction(ViewPanel viewPanel);
}
