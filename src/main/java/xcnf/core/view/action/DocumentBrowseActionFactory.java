/*
 * Supplies, as a single shared instance, Swing actions that open the document URL stored in the
 * selected row of a view panel in the desktop browser. The parameter string names the model column
 * holding the URL. That column is resolved once, when the action is created, and then read on each
 * invocation.
 */
package xcnf.core.view.action;

import com.google.common.base.Strings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.panel.ViewPanel;

public final class DocumentBrowseActionFactory implements ViewPanelActionFactory {

  private static final DocumentBrowseActionFactory INSTANCE = new DocumentBrowseActionFactory();

  public static DocumentBrowseActionFactory instance() {
    return INSTANCE;
  }

  @Override
  public Action createAction(ViewPanel viewPanel, String params) {
    // A null parameter fails here with NullPointerException, before any action is built.
    return new DocumentBrowseAction(viewPanel, Objects.requireNonNull(params));
  }

  private static final class DocumentBrowseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ViewPanel viewPanel;

    private final int documentUrlColumnIndex;

    public DocumentBrowseAction(ViewPanel viewPanel, String params) {
      this.viewPanel = viewPanel;
      // Stores the result of findColumn on the panel's view model for the given column name.
      this.documentUrlColumnIndex = viewPanel.getViewModel().findColumn(params);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      // Failures to parse or open the URL are reported through Global.err and are not rethrown.
      try {
        Optional<URI> documentUri = documentToBrowse(viewPanel);
        if (!documentUri.isPresent()) {
          return;
        }
        Desktop.getDesktop().browse(documentUri.get());
      } catch (IOException | URISyntaxException exc) {
        Global.err(viewPanel.getViewContext(), exc);
      }
    }

    private Optional<URI> documentToBrowse(ViewPanel viewPanel) throws IOException, URISyntaxException {
      if (viewPanel.getJTable().getSelectionModel().isSelectionEmpty()) {
        return Optional.empty();
      }
      // The row index comes from JTables.selectedModelRowOf and is used directly on the view
      // model.
      String documentUrlSpec = (String) viewPanel.getViewModel().getValueAt(
        JTables.selectedModelRowOf(viewPanel.getJTable()),
        documentUrlColumnIndex
      );
      // A null or empty cell means there is no document, so nothing is opened.
      if (Strings.isNullOrEmpty(documentUrlSpec)) {
        return Optional.empty();
      }
      // A malformed spec throws MalformedURLException, an IOException, and an invalid URI throws
      // URISyntaxException; both are handled in actionPerformed.
      return Optional.of(new URL(documentUrlSpec).toURI());
    }

  }

}
