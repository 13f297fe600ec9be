package xcnf.core.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.CompoundUpdater;
import xcnf.core.view.updater.ConfigurableUpdaterAdapter;
import xcnf.core.view.updater.Updater;

/**
 * An updater given as JSON in a view definition (XCNF_VIEW.UPDATER) is built by ConfigTypeUpdater
 * and gets its fields from that JSON.
 */
public class CompoundUpdaterConfigurationTest {

	static final List<String> CALLS = new ArrayList<>();

	/** An updater with one configurable field that records its calls. */
	public static final class RecordingUpdater extends ConfigurableUpdaterAdapter {

		@ConfigurableField(editor = EditorString.class, optional = true)
		@EditorString.EdOptsString(dflt = "unnamed")
		private String tag;

		@Override
		public void updateAfterCommit(ViewModel model) {
			CALLS.add(tag);
		}
	}

	@Test
	void compoundUpdaterRunsTheUpdatersConfiguredInItsJsonInOrder() throws Exception {
		String json = "{\"className\": \"" + CompoundUpdater.class.getName() + "\", \"classConfig\": {\"updaters\": ["
				+ "{\"className\": \"" + RecordingUpdater.class.getName() + "\", \"classConfig\": {\"tag\": \"first\"}},"
				+ "{\"className\": \"" + RecordingUpdater.class.getName() + "\"}]}}";
		CALLS.clear();

		Optional<Updater> updater = AbstractConfigType.initFrom(new ConfigTypeUpdater(), (ViewContext) null, json);

		assertTrue(updater.isPresent());
		assertInstanceOf(CompoundUpdater.class, updater.get());
		updater.get().updateAfterCommit(null);
		// the second entry has no classConfig, so its field takes the default
		assertEquals(List.of("first", "unnamed"), CALLS);
	}
}
