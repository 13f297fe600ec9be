package xcnf.basicPackage;

/**
 * Interface to be implemented for an log view that can be passed to the running
 * task.
 * 
 * @deprecated
 */
@Deprecated(forRemoval = true)
public interface ILog {
	/**
	 * Write one entry to the log.
	 * 
	 * @param s the string to write
	 */
	public void print(String s);

	/**
	 * Write one entry to the log including a line feed.
	 * 
	 * @param s the string to write
	 */
	public void println(String s);

	/**
	 * Notify log that task is finished.
	 * 
	 */
	public void notifyFinish();

	/**
	 * Check if log has been cancelled.
	 * 
	 * @return cancelled status
	 */
	public boolean isCancelled();

	/**
	 * Set (or reset) cancelled status from outside.
	 * 
	 * @param on cancelled value
	 */
	public void setCancelled(boolean on);
}
