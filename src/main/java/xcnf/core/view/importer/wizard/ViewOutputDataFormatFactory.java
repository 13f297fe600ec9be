package xcnf.core.view.importer.wizard;

import iowizard.io.OutputDataFormat;

import java.io.IOException;

/**
 * Makes the output data format that the import wizard writes the imported records to.
 */
public interface ViewOutputDataFormatFactory {

    OutputDataFormat makeOutputDataFormat() throws IOException;

}
