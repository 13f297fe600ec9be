/*
 * Edits and parses a list of column names held as a JSON array, with each entry edited by an
 * EditorColumnName. configure must run first: it builds the list editor, whose item editors take
 * their suggestions from the view named in the edited row's VIEW_NAME column. Every delegate below
 * forwards to that list editor. parseFrom follows the same path without an edit context to turn a
 * JSON string into plain names.
 */
package xcnf.core.configurable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;
import de.fraunhofer.iosb.ilt.configurable.GuiFactoryFx;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDefault;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorNull;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.field.ConfigurableField;
import xcnf.core.view.generator.ViewModelGenerators;

public final class ConfigTypeXdColumnList extends EditorDefault<List<String>>
		implements ConfigType<Void, XcnfEditContext, List<String>> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTypeXdColumnList.class); 
	/**
	 * Set only by configure, and every delegate dereferences it, so configure must be called
	 * before any of them.
	 */
	private EditorList<String, EditorColumnName> configEditor;
	
	@Override
	public void configure(JsonElement config, Void context, XcnfEditContext edtCtx, ConfigEditor<?> configEditor) {
		IDataModel dataModel = getDataModel(edtCtx);
		// Each new item starts with an empty default, so an array element that is not a JSON
		// primitive reads back as an empty name.
		EditorFactory<EditorColumnName> factory = () -> new EditorColumnName(dataModel, "", "Column Name", "A column name.");
		this.configEditor = new EditorList<>(factory);
	}

	@Override
	public ConfigEditor<?> getConfigEditor(Void context, XcnfEditContext edtCtx) {
		return new EditorNull();
	}
	
	public static List<String> parseFrom(String names) {
		if (names == null)
			return Collections.emptyList();
		try {
			JsonElement json = JsonParser.parseString(names);
			// Valid JSON that is not an array, such as a single quoted name, yields an empty list.
			if (!json.isJsonArray())
				return Collections.emptyList();
			ConfigTypeXdColumnList factory = new ConfigTypeXdColumnList();
			// With a null edit context the data model is null, so the item editors have no
			// suggestions; having no Swing component, they return the strings from their config
			// unchanged.
			factory.configure(json, null, null, null);
			factory.setConfig(json);
			return factory.getValue();
		} catch (JsonSyntaxException | ConfigurationException exc) {
			// Malformed JSON or a failing value conversion is logged and then treated like a
			// missing list.
			Loggers.logHandledThrowable(LOGGER, exc);
			return Collections.emptyList();
		}
	}

	// ====================
	// === DELEGATES BEGIN
	@Override public JsonElement getConfig() { return configEditor.getConfig(); }
	@Override public void setConfig(JsonElement config) { configEditor.setConfig(config); }
	@Override public void setValue(List<String> value) { configEditor.setValue(value); }
	@Override public List<String> getValue() throws ConfigurationException { return configEditor.getValue(); }
	@Override public GuiFactorySwing getGuiFactorySwing() { return configEditor.getGuiFactorySwing(); }
	@Override public GuiFactoryFx getGuiFactoryFx() { return configEditor.getGuiFactoryFx(); }
	// === DELEGATES END
	// ==================

	private static IDataModel getDataModel(XcnfEditContext editContext) {
		// Any missing link in this chain returns null, which leaves the column-name editors with
		// free text entry only.
		if (editContext == null)
			return null;
		ConfigurableField parentField = editContext.getEditingField();
		if (parentField == null)
			return null;
		IDataModel editorModel = parentField.getDataModel();
		if (editorModel == null)
			return null;
		// the columns come from the view named in the edited row
		int colIdViewName = editorModel.findColumn("VIEW_NAME");
		// A negative index means the edited model has no such column.
		if (colIdViewName < 0)
			return null;
		Object viewNameObj = editorModel.getValueAt(parentField.getRow(), colIdViewName);
		if (viewNameObj == null)
			return null;
		String viewName = viewNameObj.toString();

		return ViewModelGenerators.generateViewModel(editorModel.getViewContext(), viewName, true);
	}
}
