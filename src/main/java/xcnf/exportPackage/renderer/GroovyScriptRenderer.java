/*
 * Renders cells by running a Groovy script whose Base64-encoded source is the configuration
 * string. The script is parsed once and reused for every cell.
 */
package xcnf.exportPackage.renderer;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Base64;
import java.util.Objects;

import xcnf.core.view.model.SequentialViewModel;

public final class GroovyScriptRenderer extends PlainExportRenderer {

	private Script script;

	@Override
	public void setConfigurationString(String configurationString) {
		GroovyShell groovyShell = new GroovyShell();
		// the configuration string holds the Base64 encoded script
		byte[] decode = Base64.getDecoder().decode(configurationString);
		script = groovyShell.parse(new String(decode));
	}

	@Override
	public String renderString(SequentialViewModel model, Object value, int column) {
		// The bindings model, value and column are set again before each run. A null result
		// becomes an empty string.
		script.setProperty("model", model);
		script.setProperty("value", value);
		script.setProperty("column", column);

		return Objects.toString(script.run(), "");
	}
}
