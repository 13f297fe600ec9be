/*
 * Provides a table-field editor that shows a JSON configuration as read-only text next to a "…"
 * button, and opens a modal dialog with a nested configuration editor to change that text. Its own
 * settings (editor class, visible lines, dialog size) live in an EditorMap that getConfigEditor
 * builds lazily. configure or parseParams must run after that map exists, because _buildGui reads
 * the line count. The button runs showPopup, which parses the text into the chosen editor through
 * _createEditor and builds the dialog. CloseListener writes the edited JSON back on OK, and
 * hidePopup disposes the dialog, popup component and editor together.
 */
package xcnf.core.configurable;

import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorLong;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.field.ConfigurableField;

public final class XJConfigurable extends JPanel implements Configurable<Object, XcnfEditContext> {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(XJConfigurable.class);

	/**
	 * Action-map key for the Escape binding, prefixed with the class name to keep it distinct from
	 * keys that other components install.
	 */
	private static final String HIDE_POPUP = XJConfigurable.class.getName() + ":HIDE_POPUP";

	/**
	 * Holds this field's own settings under the keys "class", "lines", "width" and "height". It is
	 * created on the first getConfigEditor call, and the option editors below stay null until
	 * then.
	 */
	private EditorMap<Object> ownEditor;
	private EditorSubclass<Object, Object, ConfigType> editorClass;
	private EditorLong editorLines;
	private EditorLong editorWidth;
	private EditorLong editorHeight;

	private final ConfigurableField parentField;
	private final JTextArea textArea;
	private final JButton button;

	/**
	 * Non-null only while the popup dialog exists. hidePopup resets it to null, and the button
	 * checks it to decide between opening and closing.
	 */
	private JDialog dialog;

	/**
	 * Editor built from the text for the current popup. It is null when no dialog is open or when
	 * building failed, in which case errorMessage holds the reason.
	 */
	private ConfigEditor clientEditor;
	private JComponent popupComponent;

	private final InternalEventHandler internalEventHandler;
	private String errorMessage;

	/**
	 * Only stores the collaborators; the layout is built later by _buildGui, because the line
	 * count it needs comes from configuration.
	 */
	public XJConfigurable(final ConfigurableField editField) {
		this.parentField = editField;
		this.textArea = new JTextArea();
		this.button = new JButton("…");
		this.internalEventHandler = new InternalEventHandler();
	}

	/**
	 * Lays out the text area, which stretches in both directions, and the button, which is pinned
	 * to the top-right column, then wires the listeners. It reads editorLines, so getConfigEditor
	 * must already have run.
	 */
	private void _buildGui() {
		textArea.setRows(editorLines.getValue().intValue());
		final JScrollPane scrollPane = new JScrollPane(textArea);
		textArea.setEditable(false);
		button.setFocusable(true);

		setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		cons.weighty = 1;
		add(scrollPane, cons);

		cons = new GridBagConstraints();
		cons.gridx = 1;
		cons.anchor = GridBagConstraints.NORTHEAST;
		add(button, cons);

		addHierarchyBoundsListener(internalEventHandler);
		button.addActionListener(internalEventHandler);

		textArea.addPropertyChangeListener("value", internalEventHandler);
		KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape pressed while focus is inside this panel maps to HIDE_POPUP, which the next
		// statement binds to hidePopup.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escKeyStroke, HIDE_POPUP);
		getActionMap().put(HIDE_POPUP, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				hidePopup();
			}
		});
	}

	@Override
	public void configure(JsonElement config, Object context, XcnfEditContext edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException {
		// The edit context learns which field is being edited before nested editors are created,
		// so they can query it through getEditingField.
		edtCtx.setEditingField(parentField);
		// Called for its side effect: it creates ownEditor and the option editors that setConfig
		// and _buildGui rely on.
		this.getConfigEditor(context, edtCtx);
		this.ownEditor.setConfig(config);
		this._buildGui();
	}

	@Override
	public ConfigEditor getConfigEditor(Object context, XcnfEditContext edtCtx) {
		if (ownEditor == null) {
			ownEditor = new EditorMap<>();

			editorClass = new EditorSubclass<>(context, edtCtx, ConfigType.class, "Class", "The class to use as editor.");
			ownEditor.addOption("class", editorClass, false);

			editorLines = new EditorLong(1, 99, 4, "Lines", "The number of lines to show in the text area.");
			editorWidth = new EditorLong(100, 9999, 400, "Width", "Initial width of the dialog.");
			editorHeight = new EditorLong(100, 9999, 500, "Height", "Initial height of the dialog.");
			ownEditor.addOption("lines", editorLines, false);
			ownEditor.addOption("width", editorWidth, false);
			ownEditor.addOption("height", editorHeight, false);
		}
		return ownEditor;
	}

	public int getLines() {
		return editorLines.getValue().intValue();
	}

	/**
	 * Takes the first space-separated token as the editor class's JSON name, so "Foo bar" selects
	 * "Foo"; a null string leaves the class unchanged. getConfigEditor must have run first, since
	 * editorClass and editorLines are used here.
	 */
	public void parseParams(String params) {
		if (params != null) {
			final String[] split = params.split(" ");
			if (split.length > 0) {
				editorClass.setJsonName(split[0]);
			}
		}
		_buildGui();
	}

	public void addDocumentListener(DocumentListener documentListener) {
		textArea.getDocument().addDocumentListener(documentListener);
	}

	/**
	 * Detaches a document listener from the text area's document, the counterpart of
	 * addDocumentListener.
	 */
	public void removeActionListener(DocumentListener documentListener) {
		textArea.getDocument().removeDocumentListener(documentListener);
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public void setTextEditable(boolean editable) {
		textArea.setEditable(editable);
	}

	/**
	 * Call this whenever the attribute is edited or cannot be edited.
	 *
	 * @param editable True if attribute can be edited.
	 */
	public void setEditable(boolean editable) {
		setTextEditable(editable);
		button.setEnabled(editable);
	}

	/**
	 * @return True if attribute can be edited.
	 */
	public boolean isEditable() {
		// Returns true only when both the text area is editable and the button is enabled.
		return isTextEditable() && button.isEnabled();
	}

	public boolean isTextEditable() {
		return textArea.isEditable();
	}

	public void setButtonFocusable(boolean focusable) {
		button.setFocusable(focusable);
	}

	public boolean isButtonFocusable() {
		return button.isFocusable();
	}

	/**
	 * Rebuilds clientEditor from the trimmed text. Empty text passes a null config to the editor,
	 * text starting with "{" or "[" is parsed as JSON, and anything else is an error. On any error
	 * clientEditor ends up null and errorMessage explains why, which _createPopupComponent then
	 * shows.
	 */
	private void _createEditor() {
		final String json = textArea.getText().trim();

		boolean errorCreating = false;
		this.clientEditor = null;
		try {
			final ConfigType configType = editorClass.getValue();
			if (configType == null) {
				errorMessage = "Editor is not configured.";
				return;
			}
			clientEditor = configType;

			JsonElement ewConfig = null;
			// Only objects or arrays are parsed. For example, "abc" sets the error flag but still
			// reaches setConfig(null) below before the editor is discarded.
			if (!json.isEmpty() && (json.startsWith("{") || json.startsWith("["))) {
				ewConfig = JsonParser.parseString(json);
			} else if (!json.isEmpty()) {
				errorMessage = "The value is not a proper configuration.";
				errorCreating = true;
			}

			// A subclass editor first checks the parsed config with testConfig, so an unsuitable
			// config is reported instead of being applied.
			if (ewConfig != null && clientEditor instanceof EditorSubclass) {
				final EditorSubclass es = (EditorSubclass) clientEditor;
				if (es.testConfig(ewConfig)) {
					es.setConfig(ewConfig);
				} else {
					errorCreating = true;
					errorMessage = "The value is not a proper configuration.";
				}
			} else {
				clientEditor.setConfig(ewConfig);
			}
		} catch (JsonParseException | ConfigurationException exc) {
			LOGGER.info("Failed to parse json.");
			LOGGER.trace("exeption:", exc);
			LOGGER.debug("Json: {}", json);
			errorCreating = true;
			errorMessage = exc.getLocalizedMessage();
		} catch (RuntimeException exc) {
			LOGGER.error("Failed to instantiate configureable class " + editorClass.getJsonName(), exc);
			errorCreating = true;
			errorMessage = exc.getLocalizedMessage();
		}

		if (errorCreating) {
			this.clientEditor = null;
		}
	}

	/**
	 * Produces the dialog body: the client editor's Swing component in a BorderLayout center, or a
	 * text area with the error message when no editor could be built.
	 */
	private void _createPopupComponent() {
		_createEditor();

		if (clientEditor == null) {
			popupComponent = new JTextArea("Could not create editor: " + errorMessage);
			return;
		}
		final JPanel panel = new JPanel(new BorderLayout());
		final JComponent ec = clientEditor.getGuiFactorySwing().getComponent();
		panel.add(ec, BorderLayout.CENTER);
		popupComponent = panel;
	}

	/**
	 * Does nothing if a dialog already exists. The dialog is modal on the main frame, so
	 * setVisible(true) blocks until a CloseListener or hidePopup hides it. The SpringLayout pins
	 * the scroll pane to the top, left and right edges and stacks it above the Cancel/OK row,
	 * which is anchored bottom-right.
	 */
	void showPopup() {
		if (dialog == null) {
			if (popupComponent == null) {
				_createPopupComponent();
			}

			final JButton btnCancel = new JButton(Labels.cancelLabel());
			btnCancel.addActionListener(new CloseListener(false));
			final JButton btnOk = new JButton(Labels.okLabel());
			btnOk.addActionListener(new CloseListener(true));

			JPanel eastPannel = new JPanel();
			eastPannel.setLayout(new BoxLayout(eastPannel, BoxLayout.X_AXIS));
			eastPannel.add(btnCancel);
			eastPannel.add(btnOk);

			final JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(popupComponent);

			SpringLayout layout = new SpringLayout();
			JPanel mainPanel = new JPanel(layout);
			mainPanel.add(scrollPane);
			mainPanel.add(eastPannel);
			layout.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, mainPanel);
			layout.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.NORTH, mainPanel);
			layout.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, mainPanel);
			layout.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.NORTH, eastPannel);
			layout.putConstraint(SpringLayout.EAST, eastPannel, 0, SpringLayout.EAST, mainPanel);
			layout.putConstraint(SpringLayout.SOUTH, eastPannel, 0, SpringLayout.SOUTH, mainPanel);

			dialog = new JDialog(Global.getMainFrame(), true);
			dialog.setTitle(parentField.getColumnLabel());
			// Closing the window through its frame acts like Cancel, so nothing is written back.
			dialog.addWindowListener(new CloseListener(false));
			dialog.getContentPane().add(mainPanel);
			dialog.setMinimumSize(new Dimension(editorWidth.getValue().intValue(), editorHeight.getValue().intValue()));
			dialog.setResizable(true);
			dialog.pack();
			Utilities.centerDialogToReference(dialog, Global.getMainFrame());
			dialog.setVisible(true);
		}
	}

	/**
	 * Closes any open popup first so the edited state does not outlive the new text. The caret
	 * stays put if it still fits: with a 5-character value, caret 10 moves to 0 while caret 5 is
	 * kept.
	 */
	public void setValue(String value) {
		hidePopup();
		final int pos = textArea.getCaretPosition();
		textArea.setText(value);
		textArea.setCaretPosition(pos <= value.length() ? pos : 0);
	}

	/**
	 * Mouse listeners go to both children, so clicks on the text or the button reach listeners
	 * registered on this panel.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener listener) {
		textArea.addMouseListener(listener);
		button.addMouseListener(listener);
	}

	@Override
	public synchronized void removeMouseListener(MouseListener listener) {
		textArea.removeMouseListener(listener);
		button.removeMouseListener(listener);
	}

	@Override
	public synchronized void addFocusListener(FocusListener listener) {
		textArea.addFocusListener(listener);
	}

	@Override
	public synchronized void removeFocusListener(FocusListener listener) {
		textArea.removeFocusListener(listener);
	}

	/**
	 * The null check is needed because the JPanel constructor sets colors through the look and
	 * feel before textArea is assigned.
	 */
	@Override
	public void setBackground(Color color) {
		if (textArea != null) {
			textArea.setBackground(color);
		}
	}

	@Override
	public Color getBackground() {
		return textArea != null ? textArea.getBackground() : super.getBackground();
	}

	@Override
	public void setForeground(Color color) {
		if (textArea != null) {
			textArea.setForeground(color);
		}
	}

	@Override
	public Color getForeground() {
		return textArea != null ? textArea.getForeground() : super.getForeground();
	}

	@Override
	public boolean requestFocusInWindow() {
		return textArea.requestFocusInWindow();
	}

	@Override
	public void requestFocus() {
		textArea.requestFocus();
	}

	@Override
	public boolean hasFocus() {
		return textArea.hasFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		textArea.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		// Reports enabled if either child is enabled, whereas setEnabled always sets both
		// together.
		return button.isEnabled() || textArea.isEnabled();
	}

	/**
	 * Disposes the dialog and drops the popup component and client editor, so the next showPopup
	 * rebuilds them from the current text.
	 */
	public void hidePopup() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
			popupComponent = null;
			clientEditor = null;
		}
	}

	/**
	 * Handles the OK and Cancel buttons and window closing. Only a listener built with saveValue
	 * true copies the editor's config into the text area before the popup is hidden.
	 */
	private final class CloseListener extends WindowAdapter implements ActionListener {

		private final boolean saveValue;
		/**
		 * The pretty-printing Gson is created on the first save and then reused by this listener.
		 */
		private final Supplier<Gson> gsonSupplier = Suppliers.memoize(() -> new GsonBuilder().setPrettyPrinting().create());

		public CloseListener(boolean saveValue) {
			this.saveValue = saveValue;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			close();
		}

		@Override
		public void windowClosing(WindowEvent e) {
			close();
		}

		private void close() {
			if (saveValue) {
				if (clientEditor != null) {
					JsonElement config = clientEditor.getConfig();
					String newValue;
					// A null config or an empty JSON object such as {} clears the text area
					// instead of writing "{}".
					if (config == null || (config instanceof JsonObject && ((JsonObject) config).keySet().isEmpty())) {
						newValue = null;
					} else {
						newValue = gsonSupplier.get().toJson(config);
					}
					textArea.setText(newValue);
				}
			}
			hidePopup();
		}
	}

	/**
	 * Shared listener: moving or resizing an ancestor hides the popup, and the button toggles it.
	 */
	final class InternalEventHandler implements ActionListener, HierarchyBoundsListener, ChangeListener, PropertyChangeListener {

		@Override
		public void ancestorMoved(HierarchyEvent event) {
			hidePopup();
		}

		@Override
		public void ancestorResized(HierarchyEvent event) {
			hidePopup();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Clicking the button opens the dialog when none exists and hides it otherwise.
			if (e.getSource() == button) {
				if (dialog == null) {
					showPopup();
				} else {
					hidePopup();
				}
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
		}
	}

}
