/*
 * Routes view descriptor changes by view name: subclasses fill modDescs and call init to index
 * them, and modifyViewDesc passes each ViewDesc to the modifier registered for its name, leaving
 * others unchanged.
 */
package xcnf.cnfViewPackage;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;

public class SystemModifier implements ViewDescModifier {

	private Map<String,ModDesc> modifierMap;

	protected ModDesc[] modDescs = new ModDesc[0];

	protected final void init() {

		// Must run before modifyViewDesc, which otherwise finds a null map; a repeated view name
		// keeps the later entry.
		modifierMap = new HashMap<>();
		for (final ModDesc modDesc : modDescs) {
			modifierMap.put(modDesc.viewName, modDesc);
		}
	}

	@Override
	public void modifyViewDesc(final ViewContext viewContext,
							   final ViewDesc viewDesc) {
		final ModDesc modDesc = modifierMap.get(viewDesc.getViewName());
		if (modDesc == null) {
			return;
		}
		modDesc.modifier.modifyViewDesc(viewContext, viewDesc);
	}

	protected static final class ModDesc {
		String viewName;
		ViewDescModifier modifier;
		public ModDesc(final String viewName,
					   final ViewDescModifier modifier) {

			this.viewName = viewName;
			this.modifier = modifier;
		}
	}
}
