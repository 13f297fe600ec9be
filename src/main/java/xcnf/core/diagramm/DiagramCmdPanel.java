/*
 * A configurable command panel that plots diagrams for the rows selected in its view panel's table
 * and hosts nested command panels. getConfigEditor builds, once, an editor map with a "buttons"
 * list of ButtonEditor entries and a "subPanels" list of subclass editors; configure loads JSON
 * into that editor. init then reads those editors: each button entry becomes a button that calls
 * Utils.buildDiagram, and each sub-panel entry is created, wired to the same view panel and
 * initialised. configure or getConfigEditor must therefore run before init, because the editor
 * lists do not exist until then.
 */
package xcnf.core.diagramm;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.editor.AbstractEditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorLong;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * A command panel which plots diagrams based on the current selection of its
 * view panel and which can hold further sub-panels.
 *
 */
public final class DiagramCmdPanel extends AbstractCmdPanel implements Configurable <Object, Object> {

  private static final long serialVersionUID = 1L;

  /**
   * Editor for one button entry, with the options "text", "bdo" and "title". init reads these
   * through the three getters, not through getValue.
   */
  private static final class ButtonEditor extends AbstractEditorMap<Map<String, Object>, Configurable<?, ?>> {

    private final EditorString editorLabel = new EditorString("Button Label", 1, "Button Label", "The label of the button.");
    private final EditorString editorTitle;
    private final EditorLong editorBdo;

    public ButtonEditor() {
      addOption("text", editorLabel, false);
      // The BDO number may be any long value and defaults to 0.
      editorBdo = new EditorLong(Long.MIN_VALUE, Long.MAX_VALUE, 0L, "Graph BDO", "The BDO number of the graph to paint.");
      addOption("bdo", editorBdo, false);
      editorTitle = new EditorString("", 1, "Title Suffix", "A suffix-template to append to the tile of the graph.");
      addOption("title", editorTitle, false);
    }

    @Override
    public Map<String, Object> getValue() {
      return null;
    }

    @Override
    public void setValue(Map<String, Object> t) {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getButtonLabel() {
      return editorLabel.getValue();
    }

    public String getTitleSuffix() {
      return editorTitle.getValue();
    }

    public Long getButtonBdo() {
      return editorBdo.getValue();
    }

  }

  /**
   * The three editor fields are created together in getConfigEditor and stay null until it is
   * first called.
   */
  private EditorMap<Configurable<?, ?>> configEditor;
  private EditorList<Map<String, Object>, ButtonEditor> editorButtons;
  private EditorList<AbstractCmdPanel, EditorSubclass<Object, Object, AbstractCmdPanel>> editorSubPanels;

  /**
   * Creates a new DiagramCmdPanel.
   */
  public DiagramCmdPanel() {
    super(new FlowLayout());
  }

  /**
   * Initialises the GUI of this panel: one button per configured diagram and
   * the configured sub-panels.
   */
  @Override
  public void init() {
    final ViewPanel viewPanel = getViewPanel();

    for (ButtonEditor editorButton : editorButtons) {
      // Label, BDO and suffix are read once here, so later edits to the configuration do not
      // change buttons that already exist.
      final Long buttonBdo = editorButton.getButtonBdo();
      final String buttonLabel = editorButton.getButtonLabel();
      final String titleSuffix = editorButton.getTitleSuffix();
      XJButton button = new XJButton(buttonLabel);
      // The view model and the table selection are read when the button is clicked, so each
      // diagram reflects the selection at that moment.
      button.addActionListener((ActionEvent event) -> {
        ViewModel baseViewModel = viewPanel.getViewModel();
        int[] selectedRows = JTables.selectedModelRowsOf(viewPanel.getJTable());
        Utils.buildDiagram(buttonBdo, baseViewModel, selectedRows, titleSuffix);
      });
      add(button);
    }

    for (EditorSubclass<Object, Object, AbstractCmdPanel> subPanel : editorSubPanels) {
      try {
        AbstractCmdPanel subCmdPanel = subPanel.getValue();
        // A sub-panel entry with no class chosen yields null and is skipped.
        if (subCmdPanel == null) {
          continue;
        }
        // A sub-panel that is not Configurable gets its raw class configuration as a JSON string
        // through parseParams instead.
        if (!(subCmdPanel instanceof Configurable)) {
          subCmdPanel.parseParams(subPanel.getClassConfig().getAsString());
        }
        add(subCmdPanel);
        // The view panel is set before init so the sub-panel's own init can reach it.
        subCmdPanel.setViewPanel(getViewPanel());
        subCmdPanel.init();
      } catch (ConfigurationException exc) {
        // A configuration failure aborts the whole panel build as an unchecked exception.
        throw new IllegalStateException(exc);
      }
    }
  }

  @Override
  public void configure(JsonElement config, Object context, Object edtCtx, ConfigEditor<?> configEditor) {
    final ConfigEditor<?> editor;
    // A caller-supplied editor is used as is; otherwise the panel's own editor is built or reused.
    if (configEditor != null) {
      editor = configEditor;
    } else {
      editor = getConfigEditor(context, edtCtx);
    }
    editor.setConfig(config);
  }

  @Override
  public ConfigEditor<?> getConfigEditor(Object context, Object edtCtx) {
    // The editor is built only on the first call, so the context and edtCtx captured by the
    // sub-panel factory are those of that call.
    if (configEditor == null) {
      configEditor = new EditorMap<>();

      EditorFactory<ButtonEditor> factoryButtons = ButtonEditor::new;
      editorButtons = new EditorList<>(factoryButtons);
      configEditor.addOption("buttons", editorButtons, false);

      EditorFactory<EditorSubclass<Object, Object, AbstractCmdPanel>> factorySubPanels = ()
              -> new EditorSubclass(context, edtCtx,
                      AbstractCmdPanel.class,
                      "Panels", "The sub-panels of this command panel.");
      editorSubPanels = new EditorList<>(factorySubPanels);
      // The third argument is true here and false for "buttons", marking sub-panels as optional.
      configEditor.addOption("subPanels", editorSubPanels, true);
    }
    return configEditor;
  }

}
