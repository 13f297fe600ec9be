package xcnf.basicPackage;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;

/**
 * Configured from a parameter string, it adjusts a view description and notifies the user. Every
 * step takes the view context.
 */
public interface IViewLocker {
	/**
	 * Set up the locker with the given parameters.
	 * 
	 * @param ctx  the view context
	 * @param code parameter string
	 */
	public void parseParams(ViewContext ctx, String code);

	/**
	 * Set up viewDesc with the modified settings.
	 * 
	 * @param ctx      the view context
	 * @param viewDesc to modify
	 */
	public void modifyViewDesc(ViewContext ctx, ViewDesc viewDesc);

	/**
	 * Notify the user.
	 * 
	 * @param ctx the view context
	 * @return the notification result
	 */
	public boolean notifyUsr(ViewContext ctx);
}
