/*
 * Builds context-menu actions from a pivot specification stored as a view property for the source
 * panel's view. The specification is split on whitespace and parsed by a small recursive-descent
 * parser: bracketed access-profile lists, each followed by groups of the form `number [ name ...
 * ]`. Parsing state lives in the `token` field, a one-token lookahead shared by all parse methods.
 * Entries from groups whose access list matches the current access profile become actions, and
 * choosing one opens the named profile in a lazily created panel.
 */
package xcnf.core.view.panel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.exportPackage.CmdPanelEe;
import xcnf.exportPackage.CrossTable;

final public class Pivot {
	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Created on the first open and then reused by every later action of this instance.
	 */
	private xcnf.core.view.panel.ViewPanel myEePanel;
	private final xcnf.core.view.panel.ViewPanel mySrcPanel;
	/**
	 * Pending lookahead token. Empty means the next parse step must read a fresh one. It can be
	 * left holding "[" when a profile list ends at the next access group.
	 */
	private String token = "";

	public Pivot(xcnf.core.view.panel.ViewPanel srcPanel) {
		mySrcPanel = srcPanel;
	}

	/**
	 * A database failure while loading the specification is only logged at debug level and yields
	 * no menu entries.
	 */
	List<Action> createMenuActions(String viewName) {
		try {
			final String spec = xcnf.core.view.ViewProperties.loadProperty(mySrcPanel.getViewContext().getDataSource(), viewName, xcnf.core.view.ViewProperties.ViewPropertyKey.PIVOT);
			final List<Entry> entries = getEntries(spec);
			
			if (entries.isEmpty())
				return Collections.emptyList();
			
			return createActions(entries);
		} catch (SQLException exc) {
			logger.debug("can't extend context menu by pivot", exc);
			return Collections.emptyList();
		}

	}

	/**
	 * For example, with access profile "admin", `[ admin ] 3 [ Monthly "Year end" ] [ guest ] 5 [
	 * X ]` yields (3, Monthly) and (3, Year end). The guest group is skipped.
	 */
	private List<Entry> getEntries(String spec) {
		if (spec == null)
			return Collections.emptyList();
		
		try {
			final StringTokenizer tokenizer = new StringTokenizer(spec);
			final List<Entry> entries = new ArrayList<>();
			final String accessProfile = ViewContexts.getAccessProfileFor(mySrcPanel.getViewContext());
			
			while (tokenizer.hasMoreTokens()) {
				// Reuses a "[" left pending by getProfiles instead of reading past it.
				token = token.isEmpty() ? nextToken(tokenizer) : token;
				if (matchesAccessProfile(accessProfile, tokenizer)) {
					getProfiles(tokenizer, entries);
					continue;
				} 
				skipProfiles(tokenizer);
			} 
			
			return entries;
		} catch (Exception exc) {
			logger.debug("invalid pivot spc.: " + spec, exc);
			return Collections.emptyList();
		}
	}

	/**
	 * Consumes one `[ p1 p2 ... ]` list through its closing bracket. It is true if any listed name
	 * equals the access profile or is "$all". It returns false only at end of input.
	 */
	private boolean matchesAccessProfile(String accessProfile, StringTokenizer tokenizer) throws Exception {
		if (token.isEmpty())
			token = nextToken(tokenizer);
		
		if (token.isEmpty())
			return false;
		
		if (!"[".equals(token)) {
			throw err("[ expected");
		}
		
		token = nextToken(tokenizer);
		
		if (token.isEmpty())
			throw err("missing ]");
		
		boolean res = false;
		
		while (!"]".equals(token)) {
			if (token.equals(accessProfile) || "$all".equals(token)) {
				res = true;
			}
			token = nextToken(tokenizer);
			if (token.isEmpty())
				throw err("missing ]");
		} 
		// The closing "]" is consumed; the profile groups follow.
		token = "";
		
		return res;
	}

	/**
	 * Joins a quoted name that whitespace splitting broke apart. `"Sales` followed by `2020"`
	 * gives "Sales 2020". A single token such as `"abc"` gives abc.
	 */
	private String getString(StringTokenizer tokenizer) throws Exception {
		if (token.length() > 1 && token.endsWith("\""))
			return token.substring(1, token.length() - 1);
		StringBuilder res = new StringBuilder(token.substring(1));

		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			if (token.endsWith("\"")) {
				res.append(' ').append(token.substring(0, token.length() - 1));
				return res.toString();
			}
			res.append(' ').append(token);
		}

		throw err("missing \"");
	}

	/**
	 * Walks the same `number [ names ]` groups as getProfiles but records nothing. It returns at
	 * end of input or stops at the next "[".
	 */
	private void skipProfiles(StringTokenizer tokenizer) throws Exception {
		for (;;) {
			if (token.isEmpty()) {
				if (tokenizer.hasMoreTokens())
					token = tokenizer.nextToken();
				else
					return;
			}

			if (token.isEmpty() || token.startsWith("["))
				break;

			try {
				// The number is parsed only to check its syntax.
				Integer.valueOf(token);
			} catch (NumberFormatException exc) {
				throw new Exception("invalid usrNr", exc);
			}

			token = nextToken(tokenizer);
			if (!"[".equals(token)) {
				throw err("[ expected");
			}

			token = nextToken(tokenizer);
			if (token.isEmpty()) {
				throw err("missing ]");
			}

			do {
				token = nextToken(tokenizer);
				if (token.isEmpty())
					throw err("missing ]");
				if (!"]".equals(token)) {
					if (token.startsWith("\"")) {
						token = getString(tokenizer);
					}
				}
			} while (!"]".equals(token));

			token = "";
		}
	}

	/**
	 * Adds one Entry per name inside each group, paired with the group's number. It stops at end
	 * of input or at a "[" that begins the next access group.
	 */
	private void getProfiles(StringTokenizer tokenizer, List<Entry> entries) throws Exception {
		for (;;) {
			if (token.isEmpty())
				token = nextToken(tokenizer);

			if (token.isEmpty() || token.startsWith("["))
				break;

			int nr = -1;

			try {
				nr = Integer.parseInt(token);
			} catch (NumberFormatException exc) {
				throw new Exception("invalid usrNr", exc);
			}

			token = nextToken(tokenizer);
			if (!"[".equals(token)) {
				throw err("[ expected");
			}

			do {
				token = nextToken(tokenizer);
				if (token.isEmpty())
					throw err("missing ]");

				if (!"]".equals(token)) {
					if (token.startsWith("\""))
						token = getString(tokenizer);
					final String profileName = token;
					entries.add(new Entry(nr, profileName));
				}
			} while (!"]".equals(token));

			// Reads ahead so that the loop can tell whether another group or an access list
			// follows.
			token = nextToken(tokenizer);
		}
	}

	/**
	 * Returns "" at end of input, so callers test isEmpty rather than catching
	 * NoSuchElementException.
	 */
	private static String nextToken(StringTokenizer tokenizer) {
		return tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
	}

	private static Exception err(String msg) {
		return new Exception(msg);
	}

	private List<Action> createActions(List<Entry> entries) {
		final List<Action> actions = new ArrayList<>();
		for (Entry entry : entries) {
			// The name "$config" gives the cross-table configuration action instead of opening a
			// profile.
			final Action action = ("$config".equals(entry.profileName)) ? CrossTable.getAction("konfigurieren ...", mySrcPanel.getViewModel()) : new OpenAction(entry);
			actions.add(action);
		}
		return actions;
	}

	/**
	 * Passes this panel's view name, the entry's number and profile, and the source model to
	 * CmdPanelEe, which fills the shared panel.
	 */
	private void open(Entry entry) throws IOException, SQLException {
		if (myEePanel == null)
			myEePanel = CmdPanelEe.makeEePanel(mySrcPanel.getViewContext());

		String viewName = mySrcPanel.getViewDesc().getViewName();
		Integer usrNr = entry.usrNr;
		String profile = entry.profileName;
		xcnf.core.view.model.ViewModel src = mySrcPanel.getViewModel();

		CmdPanelEe.doXcnf(mySrcPanel.getViewContext(), myEePanel, viewName, usrNr, profile, src);
	}

	private final class OpenAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		final private Entry entry;

		public OpenAction(Entry entry) {
			super(entry.profileName);
			this.entry = entry;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				open(entry);
			} catch (IOException | SQLException exc) {
				Global.err(mySrcPanel.getViewContext(), "\u00d6ffnen fehlgeschlagen", exc);
			}
		}
	}

	/**
	 * One menu choice, a profile name paired with the number from its group.
	 */
	private static final class Entry {
		final Integer usrNr;
		final String profileName;

		public Entry(Integer usrNr, String name) {
			this.usrNr = usrNr;
			profileName = name;
		}
	}
}
