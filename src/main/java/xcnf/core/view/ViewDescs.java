/*
 * Resolves view titles and switches a view's action flags on or off. A title template goes to
 * PropertyUtils.replaceProperties along with a Map view of the context's XCNFProperties. In that
 * map, the key "view.layout" is answered by querying the name of the view's layout profile from
 * the context's data source rather than by reading the properties. The enable and disable helpers
 * apply one boolean to each listed action through a single switch that maps action types to
 * ViewDesc setters.
 */
package xcnf.core.view;

import com.google.common.collect.ForwardingMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.util.PropertyUtils;
import xcnf.core.Profiles;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.view.panel.StdFunc;

/**
 * Utility methods related to ViewDesc
 *
 */
public final class ViewDescs {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewDescs.class);

    /**
     * Placeholder key that PropertyResolver answers with the layout profile name instead of a
     * stored property.
     */
    public static final String PROPERTY_VIEW_LAYOUT = "view.layout";

    private ViewDescs() {

    }

    /**
     * Returns the title of the given view resolving variables if necessary
     */
    public static String getViewTitle(ViewContext context, ViewDesc viewDesc) {
        return getResolvedTitle(context, viewDesc, viewDesc.getViewTitle());
    }

    /**
     * Returns the short title of the given view resolving variables if necessary
     */
    public static String getShortTitle(ViewContext context, ViewDesc viewDesc) {
        return getResolvedTitle(context, viewDesc, viewDesc.getShortTitle());
    }

    /**
     * Both title getters go through here. Each call builds a fresh resolver, so the properties are
     * fetched from the context every time, and the layout profile name is queried only when get is
     * called with the special key.
     */
    public static String getResolvedTitle(ViewContext context, ViewDesc viewDesc,
            String titleTemplate) {
        return PropertyUtils.replaceProperties(titleTemplate, new PropertyResolver(context, viewDesc));
    }

    /**
     * Map view handed to the placeholder replacement. Every read not about "view.layout" goes to
     * the XCNFProperties delegate, so that key hides any property stored under the same name.
     */
    private static final class PropertyResolver extends ForwardingMap<Object, Object> {

        private final ViewContext context;
        private final ViewDesc viewDesc;
        private final XCNFProperties xcnfProperties;

        PropertyResolver(final ViewContext context, ViewDesc viewDesc) {
            this.context = context;
            this.viewDesc = viewDesc;
            // The context must supply an XCNFProperties instance when the resolver is built; it
            // becomes the delegate for all ordinary lookups.
            this.xcnfProperties = context.getInstance(XCNFProperties.class);
        }

        @Override
        protected final Map<Object, Object> delegate() {
            return xcnfProperties;
        }

        @Override
        public boolean containsKey(Object key) {
            // Reports the special key as present even if the delegate lacks it, so a replacement
            // that calls containsKey before get still resolves it.
            if (isSpecialKey(key)) {
                return true;
            }
            return super.containsKey(key);
        }

        @Override
        public Object get(Object key) {
            // Any key that is not a String gets null without the delegate being consulted.
            if (!(key instanceof String)) {
                return null;
            }
            return isSpecialKey(key) ? getSpecial() : super.get(key);
        }

        private static boolean isSpecialKey(Object specialKey) {
            return PROPERTY_VIEW_LAYOUT.equals(specialKey);
        }

        private Object getSpecial() {
            // Runs a database lookup on every call with nothing cached, so two reads of
            // "view.layout" query twice.
            return Profiles.queryLayoutProfileName(context.getDataSource(), viewDesc.getLayoutProfileNr());
        }

        /**
         * Equality and hash depend only on the delegate, so resolvers for different views or
         * contexts compare equal when their properties do.
         */
        @Override
        public int hashCode() {
            return delegate().hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (other == null || other.getClass() != this.getClass()) {
                return false;
            }
            PropertyResolver that = (PropertyResolver) other;
            return this.delegate().equals(that.delegate());
        }

    }

    /**
     * An empty varargs array leaves the view unchanged; actions are applied in the given order.
     */
    public static void enableActionsForView(ViewDesc viewDesc, StdFunc.ActionType... actions) {
        for (StdFunc.ActionType action : actions) {
            changeBoth(viewDesc, action, true);
        }
    }

    public static void disableActionsForView(ViewDesc viewDesc, StdFunc.ActionType... actions) {
        for (StdFunc.ActionType action : actions) {
            changeBoth(viewDesc, action, false);
        }
    }

    private static void changeBoth(ViewDesc viewDesc, StdFunc.ActionType action, boolean flag) {
        // Each case sets exactly one ViewDesc flag; an action without a case only logs a warning
        // and changes nothing.
        switch (action) {
        case CONFIG_TABLE:
            viewDesc.setConfigTable(flag);
            break;
        case CONFIG_FILTER:
            viewDesc.setConfigFilter(flag);
            break;
        case CONFIG_MASK:
            viewDesc.setConfigMask(flag);
            break;
        case CONFIG_SELECT:
            viewDesc.setConfigSelect(flag);
            break;
        case SELECT:
            viewDesc.setSelectButton(flag);
            break;
        case EXPORT:
            viewDesc.setExportButton(flag);
            break;
        case SAVE_LAYOUT:
            viewDesc.setSaveLayout(flag);
            break;
        case SORT:
            viewDesc.setSortButton(flag);
            break;
        // UP and DOWN share one flag, so enabling or disabling either one affects both actions.
        case UP:
        case DOWN:
            viewDesc.setUpDown(flag);
            break;
        case EXPAND_REDUCE:
            viewDesc.setExpandReduce(flag);
            break;
        case INSERT:
            viewDesc.setInsertButton(flag);
            break;
        case INSERT_COPY:
            viewDesc.setInsertCopy(flag);
            break;
        case DELETE:
            viewDesc.setDeleteButton(flag);
            break;
        case REFRESH:
            viewDesc.setRefreshButton(flag);
            break;
        case COPY:
            viewDesc.setCopyButton(flag);
            break;
        case PASTE:
            viewDesc.setPasteButton(flag);
            break;
        case SAVE:
            viewDesc.setSaveButton(flag);
            break;
        default:
            LOGGER.warn("Action {} can not be disabled/enabled", action);
            break;
        }
    }

}
