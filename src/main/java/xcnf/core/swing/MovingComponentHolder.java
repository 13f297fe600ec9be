/*
 * Keeps one client component that is shared by a group of holder panels, so that only one holder
 * displays it at a time while each of the others shows a "Move Here" button. setClient forms the
 * group: when the client already sits in another holder, this holder joins that holder's set of
 * holders, so the whole group shares one set instance. takeClient adds the client here and calls
 * clientTaken on every other member, which shows its button, moves its tab selection away and
 * notifies listeners. A holder takes the client when its button is pressed or when it becomes
 * showing.
 */
package xcnf.core.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MovingComponentHolder extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(MovingComponentHolder.class);

	private Component client;

	/**
	 * Shared by every holder of the same client; its insertion order decides which holder inherits
	 * the client in unsetClient.
	 */
	private Set<MovingComponentHolder> holders;

	/**
	 * True only while the client is added to this panel; it stops takeClient from adding it twice.
	 */
	private boolean clientHere;

	private JButton jButtonMoveHere;

	/**
	 * A copy-on-write list lets a listener register further listeners while fireClientTaken is
	 * iterating, without a concurrent modification error.
	 */
	private final List<MovingComponentListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Defines a {@link #MovingComponentHolder()} instance whose client
	 * component is not yet defined.
	 */
	public MovingComponentHolder() {
		holders = new LinkedHashSet<>();
		initComponents();
		this.clientHere = false;
	}

	/**
	 * Instantiates a {@link #MovingComponentHolder()} instance that holds
	 * {@code client}.
	 * 
	 * @param client
	 *            the component instance to be contained inside the new holder
	 */
	public MovingComponentHolder(Component client) {
		holders = new LinkedHashSet<>();
		initComponents();
		this.clientHere = false;
		setClient(client);
	}

	private void showingChanged() {
		if (isShowing()) {
			takeClient();
		}
	}

	public final void setClient(Component client) {
		// Leaves the previous group first and hands its client to another holder if this one was
		// showing it.
		unsetClient();
		this.client = client;
		if (client == null) {
			return;
		}
		Container oldParent = client.getParent();
		// Joining the old parent's set before takeClient means the old parent is told through
		// clientTaken that it lost the client.
		if (oldParent instanceof MovingComponentHolder) {
			MovingComponentHolder otherHolder = (MovingComponentHolder) oldParent;
			// Retrieve the shared set of all component holders.
			this.holders = otherHolder.getHolders();
		} else {
			this.holders = new LinkedHashSet<>();
		}
		holders.add(this);
		takeClient();
	}

	public void takeClient() {
		if (clientHere || client == null) {
			return;
		}
		clientHere = true;
		// Container.add detaches the client from its previous parent, so the former holder no
		// longer contains it.
		add(client, BorderLayout.CENTER);
		jButtonMoveHere.setVisible(false);
		for (MovingComponentHolder holder : holders) {
			if (holder == this) {
				continue;
			}
			holder.clientTaken();
		}
	}

	private void clientTaken() {
		clientHere = false;
		jButtonMoveHere.setVisible(true);
		invalidate();
		repaint();
		selectOtherParentTab();
		fireClientTaken();
	}

	private void selectOtherParentTab() {
		Container ourParent = getParent();
		if (!(ourParent instanceof JTabbedPane)) {
			return;
		}
		JTabbedPane ourTabbedParent = (JTabbedPane) ourParent;

		// Only acts when this holder is the selected tab; from index 2 it selects 0, and from
		// index 0 it selects 1 if there are at least two tabs.
		if (ourTabbedParent.getSelectedComponent() != this) {
			return;
		}
		int ourIndex = ourTabbedParent.getSelectedIndex();
		if (ourIndex > 0) {
			ourTabbedParent.setSelectedIndex(0);
		} else if (ourTabbedParent.getTabCount() > 1) {
			ourTabbedParent.setSelectedIndex(1);
		}
	}

	private void unsetClient() {
		holders.remove(this);
		if (!clientHere) {
			return;
		}
		clientHere = false;
		// With holders added as A, B, C, removing A makes B take the client; an empty set leaves
		// the client with no holder.
		Iterator<MovingComponentHolder> iterator = holders.iterator();
		if (iterator.hasNext()) {
			MovingComponentHolder newParent = iterator.next();
			newParent.takeClient();
		}
	}

	private Set<MovingComponentHolder> getHolders() {
		return holders;
	}

	private void initComponents() {
		jButtonMoveHere = new JButton();

		setLayout(new BorderLayout());

		jButtonMoveHere.setText("Move Here");
		jButtonMoveHere.addActionListener(this::jButtonMoveHereActionPerformed);
		add(jButtonMoveHere, BorderLayout.PAGE_START);

		addHierarchyListener(event -> {
			long changeFlags = event.getChangeFlags();

			// Only an event whose flags equal SHOWING_CHANGED alone triggers showingChanged.
			if (changeFlags == HierarchyEvent.SHOWING_CHANGED) {
				showingChanged();
			}
		});
	}

	private void jButtonMoveHereActionPerformed(ActionEvent evt) {
		LOGGER.trace("Taking control due to event {}.", evt.getActionCommand());
		takeClient();
	}

	public void addMovingComponentListener(MovingComponentListener listener) {
		listeners.add(listener);
	}

	private void fireClientTaken() {
		for (MovingComponentListener listener : listeners) {
			listener.clientTaken();
		}
	}

	public interface MovingComponentListener {

		void clientTaken();

	}

}
