/*
 * Keeps each named Keylist of one ViewContext in a Guava LoadingCache and builds a missing one on
 * first lookup from its KeylistDescription. addBuildinKeylists puts the built-in keylists in
 * directly. Other keylists become either an instance of a class named after the keylist or an
 * ExternalKeylist over a generated view model. getKeylist turns every lookup failure into a
 * NoSuchElementException and reloads a cached keylist when it reports mustReload. Names can be
 * queued in a dirty set and flagged for reload in one pass, and init must run before class-based
 * keylists are built because it sets the default package.
 */
package xcnf.core.keylist;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.time.format.TextStyle;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextObject;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.exportPackage.ExpColDef;
import xcnf.exportPackage.ExpValDef;

public final class KeylistManager implements ViewContextObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeylistManager.class);

    /**
     * The array is static, so every manager adds and initialises the same built-in instances.
     */
    private static final BuildinKeylist[] BUILDIN_KEYLISTS = new BuildinKeylist[] { new ProfileType("SLI_ProfileType"),
            new AgentType("SLI_KeyType"), new DataType("SLI_DataType"), new ViewType("SLI_ViewType"), //
            new LinkType("SLI_LinkType"), new DetailType("SLI_DetailType"), new ExpColDef("SLI_ExpColDef"),
            new ExpValDef("SLI_ExpValDef"), new CmpType("SLI_CmpType"), //
            new ExportFormat("SLI_ExportFormat"), //
            new ButtonsType("SLI_ButtonsType"), new SerialType("SLI_SerialType"), new SortType("SLI_SortType"),
            new XColour("SLI_XColour"), new MaskStatus("SLI_MaskStatus"), new ExpertLevel("SLI_ExpertLevel"),
            new DayOfWeekKeylist("SLI_DayOfWeek", TextStyle.FULL_STANDALONE), new DayOfWeekKeylist("SLI_DayOfWeek_Narrow", TextStyle.NARROW_STANDALONE), new DayOfWeekKeylist("SLI_DayOfWeek_Short", TextStyle.SHORT_STANDALONE),
            new MonthKeylist("SLI_Month", TextStyle.FULL_STANDALONE), new MonthKeylist("SLI_Month_Narrow", TextStyle.NARROW_STANDALONE), new MonthKeylist("SLI_Month_Short", TextStyle.SHORT_STANDALONE) };

    private final ViewContext viewContext;

    /**
     * On a miss the loader queries the description for the name and builds the keylist; Guava
     * wraps loader failures, and getKeylist turns them into NoSuchElementException.
     */
    private final LoadingCache<String, Keylist> keylistCache = CacheBuilder.newBuilder().build(new CacheLoader<String, Keylist>() {

        @Override
        public Keylist load(String keylistName) throws Exception {
            return build(KeylistDescription.queryKeylistDescriptionFor(getViewContext(), keylistName));
        }
    });

    /**
     * Holds names queued by registerKeylistToReload until reloadDirtyKeylists or
     * clearDirtyKeylists empties the set.
     */
    private final Set<String> dirtyKeylists = new HashSet<>();

    private String defaultPackage;

    private KeylistManager(ViewContext ctx) {
        viewContext = ctx;
    }

    final ViewContext getViewContext() {
        return viewContext;
    }

    static KeylistManager newKeyListManager(ViewContext ctx) {
        return new KeylistManager(ctx);
    }

    void init() {
        VariableManager variableManager = getViewContext().getInstance(VariableManager.class);
        // newKeylistInstanceOf uses this when a description has no package; it is empty if the
        // variable is unset.
        defaultPackage = variableManager.getValue("KEYLIST_PACKAGE", "");
    }

    void addBuildinKeylists() {
        for (BuildinKeylist keylist : BUILDIN_KEYLISTS) {
            add(keylist);
        }
        // A missing diagram class raises NoClassDefFoundError, which is logged and ignored. If it
        // arises while the array is built, none of these seven keylists is added, and the
        // built-ins above stay registered.
        try {
            BuildinKeylist[] diagramKeylists = {
                    // Darstellungsformat der Diagramme
                    new DiagrammPositionKeyList("XD_SL_POSITION"), //
                    new DiagrammMultipleKeyList("XD_SL_MULTIPLE"), //
                    new DiagrammTypeKeyList("XD_SL_DIAGRAMM_TYP"), //
                    new DiagrammDarstellungKeyList("XD_SL_DARSTELLUNG"), //
                    new DiagrammLineStyleKeyList("XD_SL_LINIE"), //
                    new DiagrammShapeStyleKeyList("XD_SL_SYMBOL"), //
                    new DiagrammRotationKeyList("XD_SL_ROTATION") };
            for (BuildinKeylist diagramKeylist : diagramKeylists) {
                add(diagramKeylist);
            }
        } catch (NoClassDefFoundError ignored) {
            Loggers.logIgnoredThrowable(LOGGER, ignored);
        }
    }

    /**
     * Fügt eine interne Keyliste ein.
     */
    public void add(BuildinKeylist keylist) {
        try {
            keylist.init();
            // A duplicate name is only reported; the put below still replaces the earlier entry.
            if (keylistCache.getIfPresent(keylist.getKeylistName()) != null) {
                Global.err(getViewContext(), "duplicate keylist " + keylist.getKeylistName());
            }
            keylistCache.put(keylist.getKeylistName(), keylist);
        } catch (IOException exc) {
            throw new IllegalStateException("can't init internal key list " + keylist.getKeylistName(), exc);
        }
    }

    public void remove(BuildinKeylist keylist) {
        // After removal, a lookup of this name goes through the cache loader and the description
        // query instead of returning this instance.
        keylistCache.invalidate(keylist.getKeylistName());
    }

    void preload(List<KeylistDescription> descriptions) {
        // Each failing description is logged at debug level and skipped, so the rest still load.
        for (KeylistDescription description : descriptions) {
            try {
                preload(description);
            } catch (Exception loadFailure) {
                LOGGER.debug("", loadFailure);
            }
        }
    }

    private void preload(KeylistDescription description) throws Exception {
        Keylist keylist = build(description);
        keylistCache.put(description.getKeylistName(), keylist);
    }

    Keylist build(KeylistDescription description) throws Exception {
        // Without a view name the keylist is a class instance; with one it is an ExternalKeylist
        // that reads key, value and optional valid columns from the generated view model. Either
        // way it is initialised before it is returned.
        if (!description.getViewName().isPresent()) {
            Keylist keylist = newKeylistInstanceOf(description);
            keylist.init();
            return keylist;
        }
        // the system modifier stays disabled while the keylist view is generated
        ViewDescModifier keptSystemModifier = ViewModelGenerator.systemModifier;
        // systemModifier is a static field shared by all callers; the finally block restores it
        // even when generation throws.
        ViewModelGenerator.systemModifier = null;
        try {
            // Sets the model type to SimpleFilterModel only when the view description names none.
            ViewDescModifier viewModifier = (context, viewDesc) -> {
                if (viewDesc.getModelType() == null) {
                    viewDesc.setModelType(SimpleFilterModel.class.getName());
                }

            };
            ViewModel viewModel = ViewModelGenerator.generator(getViewContext()).viewName(description.getViewName().get())
                    .viewModifier(viewModifier).uninterruptible().generateViewModel();
            Keylist keylist = new ExternalKeylist(getViewContext(), description.getKeylistName(), viewModel, description.getKeyColumnName(),
                    description.getValueColumnName(), description.getValidColumnName().orElse(null));
            keylist.init();
            return keylist;
        } finally {
            ViewModelGenerator.systemModifier = keptSystemModifier;
        }
    }

    private Keylist newKeylistInstanceOf(KeylistDescription description) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Example: with no package in the description and defaultPackage "p.q", the class name is
        // "p.q." followed by stringToJava of the keylist name.
        String className = description.getPackage().orElse(defaultPackage) + '.' + Utilities.stringToJava(description.getKeylistName(), true);
        return ViewContexts.newInstanceOf(getViewContext(), className, Keylist.class);
    }

    void update(String name) {
        keylistCache.invalidate(name);
    }

    public Keylist getKeylist(String name) {
        try {
            return doGetKeylist(name);
        } catch (Exception failure) {
            // A NoSuchElementException passes through unchanged; every other failure is wrapped,
            // with the failure kept as its cause.
            Throwables.throwIfInstanceOf(failure, NoSuchElementException.class);
            throw newNoSuchElementException(name, failure);
        }
    }

    private static NoSuchElementException newNoSuchElementException(String name, Throwable cause) {
        return (NoSuchElementException) new NoSuchElementException("Keylist '" + name + "' not defined.").initCause(cause);
    }

    private Keylist doGetKeylist(String keylistName) throws Exception {
        // A trailing "+" asks for static reload: "Units+" looks up "Units" and sets static reload
        // on it if this call loads it.
        boolean reload = keylistName.endsWith("+");
        String name = reload ? keylistName.substring(0, keylistName.length() - 1) : keylistName;
        Keylist keylist = keylistCache.getIfPresent(name);
        // Only a keylist loaded by this call gets the static-reload flag, and it skips the
        // mustReload check; for a keylist already cached, the "+" is just stripped.
        if (keylist == null) {
            keylist = keylistCache.get(name);
            if (reload) {
                keylist.setStaticReload(true);
            }
            return keylist;
        }
        if (keylist.mustReload()) {
            keylist.reload();
        }
        return keylist;
    }

    /**
     * The keylist is not put into the cache, so getKeylist will not find it.
     */
    Keylist newUnmanagedKeylist(String name, String whereTerm) {
        return new TransientKeylist(getViewContext(), name, whereTerm);
    }

    // Optimierung

    public final void registerKeylistToReload(String keylistName) {
        dirtyKeylists.add(keylistName);
    }

    public final void clearDirtyKeylists() {
        dirtyKeylists.clear();
    }

    public final void clearAllKeylists() {
        // Also drops the built-in keylists; after that their names resolve only through the cache
        // loader.
        keylistCache.invalidateAll();
    }

    public void reloadDirtyKeylists() {
        // Each dirty name is flagged and then the set is emptied; if one name throws, the stream
        // stops and the set is not cleared.
        dirtyKeylists.stream().forEach(this::reloadKeylist);
        dirtyKeylists.clear();
    }

    public void reloadKeylist(String name) {
        // getUnchecked builds a keylist that is not cached yet, so flagging a name never used
        // before loads it; a failed load surfaces as an unchecked exception.
        Keylist keylist = keylistCache.getUnchecked(name);
        if (keylist == null) {
            return;
        }
        keylist.setReload(true);
    }

}
