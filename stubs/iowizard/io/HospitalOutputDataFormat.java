/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.io;

/**
 * Forwards to another OutputDataFormat; a record whose write fails is handed to processPatient
 * instead of ending the import. An InterruptedException from processPatient aborts the import.
 */
public abstract class HospitalOutputDataFormat<T extends OutputDataFormat> implements OutputDataFormat {

	private final T outputDataFormat;

	protected HospitalOutputDataFormat(T outputDataFormat) {
		this.outputDataFormat = outputDataFormat;
	}

	public T getOutputDataFormat() {
		return outputDataFormat;
	}

	/**
	 * Deals with a record that could not be written.
	 */
	protected abstract void processPatient(DataObject dataObject, Exception cause) throws DataFormatException, InterruptedException;

	@Override
	public void write(DataObject dataObject) throws DataFormatException, InterruptedException {
		try {
			outputDataFormat.write(dataObject);
		} catch (DataFormatException | RuntimeException failure) {
			processPatient(dataObject, failure);
		}
	}

	@Override
	public void commit() throws DataFormatException {
		outputDataFormat.commit();
	}

	@Override
	public void rollback() throws DataFormatException {
		outputDataFormat.rollback();
	}

	@Override
	public void close() {
		outputDataFormat.close();
	}
}
