/*
 * Finds or builds view frames whose id joins a parent id and the view name with a dot.
 * findMakeViewFrame reuses a frame found under that id, restoring it from an icon or selecting it,
 * and otherwise generates a new one. Generation wraps the view panel in a frame titled from the
 * panel's model and returns null when the panel fails checkForOpen. Special frames are instead
 * created by class name, given the master model and their params.
 */
package xcnf.core.view.generator;

import com.google.common.base.Strings;

import java.beans.PropertyVetoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.frame.AbstractSpecialViewFrame;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

public class ViewFrameGenerator extends
		ViewPanelGenerator<ViewFrameGenerator> implements ViewPanelBuilder {
	private static final Logger logger = LoggerFactory.getLogger(ViewFrameGenerator.class);

	protected ViewFrameGenerator(ViewContext ctx) {
		super(ctx);
	}

	public static ViewFrameGenerator generator(ViewContext ctx) {
		return ViewContexts.getViewGeneratorFactory(ctx).createViewFrameGenerator(ctx);
	}
	
	public ViewFrame findViewFrame(String parentId) {
		return findViewFrame(parentId, getViewName());
	}

	public ViewFrame findViewFrame(String parentId, String leafId) {
		return ViewFrame.getViewFrame(buildId(parentId, leafId));
	}

	public ViewFrame findMakeViewFrame(String parentId, boolean newInstance) {
		return findMakeViewFrame(parentId, getViewName(), newInstance);
	}

	private ViewFrame findMakeViewFrame(String parentId, String leafId, boolean newInstance) {
		final String instanceId = buildId(parentId, leafId);
		logger.debug("Find or make view frame instance with id: {} (newInstance={})", instanceId, newInstance);
		
		ViewFrame viewFrame;
		// The lookup in the condition runs only when newInstance is false; a true newInstance
		// always generates a new frame with the same id.
		if (newInstance || (viewFrame = ViewFrame.getViewFrame(instanceId)) == null) {
			logger.debug("Make a new view frame instance with id: {}", instanceId);
			viewFrame = generateViewFrame(instanceId);
		} else {
			// An iconified frame is restored and shown; otherwise it is brought forward by
			// selection, and a vetoed change is only logged.
			if (viewFrame.isIcon()) {
				try {
					viewFrame.setIcon(false);
				} catch (PropertyVetoException ignored) {
					Loggers.logIgnoredThrowable(logger, ignored);
				}
				viewFrame.show();
			} else {
				try {
					viewFrame.setSelected(true);
				} catch (PropertyVetoException ignored) {
					Loggers.logIgnoredThrowable(logger, ignored);
				}
			}
		}

		return viewFrame;
	}

	/**
	 * For example, parent "main" and leaf "ORDERS" give "main.ORDERS", while a null or empty
	 * parent gives "ORDERS".
	 */
	private static String buildId(String parentId, String leafId) {
		StringBuilder instanceId = new StringBuilder();
		if (!Strings.isNullOrEmpty(parentId)) {
			instanceId.append(parentId).append('.');
		}
		return instanceId.append(leafId).toString();
	}

	public ViewFrame generateViewFrame() {
		return generateViewFrame(buildId(null, getViewName()));
	}

	/**
	 * With no held panel, this generator builds it and the frame is initialised with mustInit
	 * true. With a held panel, myViewDesc is refreshed from it and mustInit is false.
	 */
	private ViewFrame generateViewFrame(String viewFrameId) {
		if (myViewPanel == null) {
			return generateViewFrame(viewFrameId, this, true);
		} else {
			myViewDesc = myViewPanel.getViewDesc();
			return generateViewFrame(viewFrameId, myViewPanel);
		}
	}

	public ViewFrame generateViewFrame(ViewPanel viewPanel) {
		return generateViewFrame(buildId(null, getViewName()), viewPanel);
	}

	private ViewFrame generateViewFrame(String viewFrameId, ViewPanel viewPanel) {
		return generateViewFrame(viewFrameId, () -> viewPanel, false);
	}

	/**
	 * myViewPanel is replaced by what the builder returns, so later frame or dialog builds reuse
	 * it. Only the listed exceptions are wrapped in ViewGeneratorException.
	 */
	private ViewFrame generateViewFrame(String viewFrameId, ViewPanelBuilder viewPanelBuilder, boolean mustInit) {
		try {
			myViewPanel = viewPanelBuilder.generateViewPanel();

			// check for creation of view panel
			if (ViewPanelGenerator.checkForOpen(myViewPanel)) {
				ViewFrame frame = newViewFrame(getViewContext(), viewFrameId);
				frame.setViewPanel(myViewPanel);
				frame.init(mustInit);
				frame.setTitle(getViewFrameTitle());
				return frame;
			} else {
				return null;
			}
		} catch (ViewContextSupplierException | IllegalStateException
				| IllegalArgumentException exc) {
			throw new ViewGeneratorException(exc);
		}
	}

	private static ViewFrame newViewFrame(ViewContext ctx, String viewFrameId) {
		return new ViewFrame(ctx, viewFrameId);
	}

	@Internal
	public ViewFrame generateViewFrame(String specialViewFrameType, String params, String parentId) {
		AbstractSpecialViewFrame specialViewFrame = newSpecialViewFrameOf(specialViewFrameType, params);
		specialViewFrame.init(false);
		if (parentId != null) {
			specialViewFrame.setId(buildId(parentId, specialViewFrameType));
		}
		return specialViewFrame;
	}
	
	/* Instantiates the special view frame class named by the given type and
	 * hands it the master model and the params. */
	private final AbstractSpecialViewFrame newSpecialViewFrameOf(String specialViewFrameType, String params) {
		try {
			AbstractSpecialViewFrame specialViewFrame =
					ViewContexts.newInstanceOf(getViewContext(), specialViewFrameType, AbstractSpecialViewFrame.class, getViewContext());
			// The master model and row are passed only when a master model is set, and this
			// happens before the params are parsed.
			if (myMasterModel != null) {
				specialViewFrame.setMasterModel(myMasterModel, myMasterRow);
			}
			specialViewFrame.parseParams(params);
			return specialViewFrame;
		} catch (InstantiationException | IllegalAccessException
				| ClassNotFoundException | ViewContextSupplierException exc) {
			throw new IllegalArgumentException("can't create instance of '"
					+ specialViewFrameType + "'", exc);
		}
	}

	private String getViewFrameTitle() {
		return myViewPanel.getViewModel().getCurrentTitle();
	}

}
