/*
 * Deprecated alias adding nothing to RefreshMasterRowsUpdater.
 */
package xcnf.core.view.updater;

@Deprecated(since = "11.0", forRemoval = true)
public final class RefreshMasterUpdater extends RefreshMasterRowsUpdater {
}
