package xcnf.core.keylist;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

/**
 * Builds the keylist manager of a view context: the built-in keylists are added and the keylists
 * of XCNF_KEYLIST that are not loaded on demand are preloaded. The VariableManager must be
 * registered with the context before.
 */
public final class KeylistManagerBuilder {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	private final ViewContext ctx;

	private KeylistManagerBuilder(ViewContext ctx) {
		this.ctx = Objects.requireNonNull(ctx);
	}

	public static KeylistManagerBuilder builder(ViewContext ctx) {
		return new KeylistManagerBuilder(ctx);
	}

	public KeylistManager build() {
		KeylistManager keylistManager = KeylistManager.newKeyListManager(ctx);
		keylistManager.init();
		keylistManager.addBuildinKeylists();
		if (ctx.getDataSource() == null) {
			// Without a data source there is no XCNF_KEYLIST to preload from.
			logger.warn("Skipped preloading of keylists, e.g. we are dealing with a class view context!");
			return keylistManager;
		}
		keylistManager.preload(KeylistDescription.queryForPreloadKeyListDescriptions(ctx));
		return keylistManager;
	}
}
