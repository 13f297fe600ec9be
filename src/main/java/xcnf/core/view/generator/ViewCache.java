/*
 * Keeps two Guava loading caches keyed by view name, one for default-layout ("*") view
 * descriptions and one for link descriptions. Both share one builder's expiry and size settings.
 * Callers get copies: makeViewDesc clones the cached description or loads a fresh one for other
 * layouts, then attaches a selector and may reload columns. makeLinkDescsClone clones the cached
 * links, filters them by expert level and lets an optional modifier change them. invalidate and
 * clear drop entries so the next request loads them again.
 */
package xcnf.core.view.generator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextObject;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescModifier;

public final class ViewCache implements ViewContextObject {
	private static final Logger LOGGER = LoggerFactory.getLogger(ViewCache.class);

	private final ViewContext viewContext;
	private final LoadingCache<String, ViewDesc> viewDescDefaultLayoutCache;
	private final LoadingCache<String, LinkDesc[]> linkDescsCache;

	private LinkDescModifier linkDescModifier;

	/**
	 * An expirationTimeMinutes of 0 or less sets no time expiry. enabled=false sets a maximum size
	 * of 0, so loaded values are not retained and every get loads again.
	 */
	private ViewCache(ViewContext ctx, int expirationTimeMinutes, boolean enabled) {
		this.viewContext = ctx;
		CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();
		if (expirationTimeMinutes > 0) {
			cacheBuilder.expireAfterAccess(expirationTimeMinutes, TimeUnit.MINUTES);
		}
		if (!enabled) {
			cacheBuilder.maximumSize(0);
		}
		// Both caches come from the same builder and so get identical expiry and size settings.
		viewDescDefaultLayoutCache = cacheBuilder.build(CacheLoader.from(key -> loadViewDesc(key, "*")));
		linkDescsCache = cacheBuilder.build(CacheLoader.from(key -> LinkDesc.makeLinkDescs(ctx, key)));
	}

	static ViewCache newViewCache(ViewContext ctx, int expirationTimeMinutes, boolean enabled) {
		return new ViewCache(ctx, expirationTimeMinutes, enabled);
	}

	public void clear() {
		viewDescDefaultLayoutCache.invalidateAll();
		linkDescsCache.invalidateAll();
	}

	public void invalidate(String viewName) {
		viewDescDefaultLayoutCache.invalidate(viewName);
		linkDescsCache.invalidate(viewName);
	}

	/**
	 * Cache-loading and clone failures are rethrown unchecked as ViewGeneratorException.
	 */
	ViewDesc makeViewDesc(ViewContext viewContext, String viewName, ViewDescModifier modifier, String layoutContext,
			boolean readOnly) {
		try {
			return tryToMakeViewDesc(viewContext, viewName, modifier, layoutContext, readOnly);
		} catch (ExecutionException | CloneNotSupportedException failure) {
			throw new ViewGeneratorException("Build from cache failed.", failure);
		}
	}

	private ViewDesc tryToMakeViewDesc(ViewContext viewContext, String viewName, ViewDescModifier modifier,
			String layoutContext, boolean readOnly) throws CloneNotSupportedException, ExecutionException {
		ViewDesc viewDesc;
		if ("*".equals(layoutContext)) {
			// The cached instance is cloned, with the modifier handed to makeClone, so the
			// selector, editability and column changes below touch only the copy.
			viewDesc = viewDescDefaultLayoutCache.get(viewName).makeClone(viewContext, modifier);
		} else {
			// Any layout other than "*" bypasses the cache and is loaded, with the modifier
			// applied, on every call.
			viewDesc = loadViewDesc(viewName, layoutContext, modifier);
		}
		// The selector is built anew on each call, on both paths, and is never cached.
		viewDesc.sd = SelectorDesc.makeSelectorDesc(viewContext, viewName);
		if (readOnly) {
			viewDesc.setEditable(false);
		}
		// Columns are loaded again when the description was made read-only or a modifier was
		// given; otherwise the columns loaded with the description are used.
		if (readOnly || (modifier != null)) {
			ColumnDescs.load(viewContext, viewDesc);
		}
		return viewDesc;
	}

	private ViewDesc loadViewDesc(String viewName, String layoutContext) {
		ViewDesc viewDesc = new ViewDesc();
		viewDesc.layoutContext = layoutContext;
		viewDesc.load(viewContext, viewName);
		// Relevance 0 logs an error and 20 a warning, but the description is still loaded and
		// returned in both cases.
		if (viewDesc.getRelevant() == 0) {
			LOGGER.error("Load view {} from DB tagged as 'deprecated for removal'.", viewName);
		} else if (viewDesc.getRelevant() == 20) {
			LOGGER.warn("Load view {} from DB tagged as 'n/a', i.e. ambiguous relevance.", viewName);
		}
		ColumnDescs.load(viewContext, viewDesc);
		return viewDesc;
	}

	private ViewDesc loadViewDesc(String viewName, String layoutContext,
			ViewDescModifier modifier) {
		ViewDesc viewDesc = loadViewDesc(viewName, layoutContext);
		// check if the ViewDescModifier wishes to modify the ViewDesc object
		if (modifier != null) {
			modifier.modifyViewDesc(viewContext, viewDesc);
		}
		return viewDesc;
	}

	/**
	 * Sets a specific {@link LinkDescModifier}.
	 * 
	 * An associated {@link LinkDescModifier} allows to refine, override or add
	 * new {@link LinkDesc} entries.
	 * 
	 * @see LinkDescModifier
	 */
	@Deprecated(forRemoval=true)
	public final void setLinkModifier(LinkDescModifier linkDescModifier) {
		this.linkDescModifier = linkDescModifier;
	}

	
	/**
	 * Rewraps a cache-load failure as IllegalStateException.
	 */
	public LinkDesc[] makeLinkDescsClone(String masterViewName, int expertLevel) {
		try {
			return tryToMakeLinkDescsClone(masterViewName, expertLevel);
		} catch (ExecutionException failure) {
			throw new IllegalStateException(failure);
		}
	}

	private LinkDesc[] tryToMakeLinkDescsClone(String masterViewName, int expertLevel) throws ExecutionException {
		// An expertLevel of -1 means the level stored for the view's "*" layout under the
		// context's layout profile is used instead.
		final int effectiveExpertLevel = expertLevel != -1 ? expertLevel : queryExpertLevelFor(masterViewName);
		// A link is kept only when its status shares no bit with the level: status 4 with level 6
		// gives 4 and is dropped, while with level 3 it gives 0 and is kept.
		LinkDesc[] linkDescs = Arrays.stream(linkDescsCache.get(masterViewName))
				.map(LinkDesc::makeClone)
				.filter(linkDesc -> (linkDesc.status & effectiveExpertLevel) == 0)
				.toArray(LinkDesc[]::new);
		if (linkDescModifier == null) {
			return linkDescs;
		}
		linkDescModifier.modifyLinkDescs(masterViewName, linkDescs);
		// drop the entries the modifier marked as deleted
		return Arrays.stream(linkDescs).filter(linkDesc -> !"$deleted".equals(linkDesc.linkName)).toArray(LinkDesc[]::new);
	}

	private int queryExpertLevelFor(String viewName) {
		String sql = "select expert_level from xcnf_view_layout where view_name=? and profile_nr=? and context='*'";

		String layoutProfile = ViewContexts.getLayoutProfileFor(viewContext);

		Optional<Integer> result = new ExtendedJdbcTemplate(viewContext.getDataSource())
				.queryForOptionalObject(sql, Integer.class, viewName, layoutProfile);

		// With no row the level is 0, and since any status AND 0 is 0, every link passes the
		// filter.
		return result.orElse(0);
	}

}
