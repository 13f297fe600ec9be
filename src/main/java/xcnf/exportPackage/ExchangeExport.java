/*
 * Exports each view listed in an exchange spec to its own file in one directory. doExport loads
 * the spec and views and stops if there are no views or no directory. For each view it builds a
 * view panel filtered by that view's where term and selects all rows. It then wraps the panel in
 * an ExportDialog to get the export table, and passes that table's model and column mapping to an
 * Exporter.
 */
package xcnf.exportPackage;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.JTable;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.importPackage.Exchange;

public final class ExchangeExport extends Exchange {
    public ExchangeExport(final ViewContext context, final String exchangeName, final Component locator) {
    	super(context, exchangeName, locator);
    }
    
    public void doExport() throws Exception {
        loadExchangeSpec();
        loadExchangeViews();
        
        if (myViewName.length == 0) {
            return;
        }
        getDirPath();
        if (myDirPath == null) {
            return;
        }
        // Creates any missing parent directories; an existing directory is accepted.
        new File(myDirPath).mkdirs();
        
        for (int i = 0; i < myViewName.length; i++){
        	exportView(i);
        }        
    }

    private void exportView(final int index) throws IOException, UserErrorException {
        // The arrays are parallel by view index: each view writes to its own file name plus the
        // shared extension inside myDirPath.
        final Exporter exp = new Exporter(Path.of(myDirPath, myFileName[index] + "." + myExportExt));
    	
    	final int layoutNr = myProfileNr;
        final String profile = myProfileName;
        exp.setLayoutNr(layoutNr);         
        exp.setViewName(myViewName[index]);
        exp.setProfile(profile);
        exp.setFormat(myExportFormat);
    	
		final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
		vpg.viewName(myViewName[index]);
		if (myWhereTerm[index] != null) {
			vpg.andWhere(myWhereTerm[index]);
		}
		// Removes the selection panel and turns off first-row preselection for the generated view.
		vpg.viewModifier((viewContext, viewDesc) -> {
			viewDesc.setSelPanelType(null);
			viewDesc.setSelectFirst(false);
		});

		vpg.columnModifier(new DisableSelectModifier());
		final ViewPanel viewPanel = vpg.generateViewPanel();
		viewPanel.init();
		// Every row is selected before the export dialog is built from the panel.
		viewPanel.getJTable().selectAll();
		final ExportDialog exportDialog = new ExportDialog(viewPanel, viewPanel.getViewModel(), myProfileNr, myProfileName, context);
		final JTable exportTable = exportDialog.getExportTable();

		// The mapping translates the table's displayed column order into model column indices.
		exp.setModel((ViewModel)exportTable.getModel(), JTables.mapColumnsToModelColumnsOf(exportTable));

		exp.export();
    }
}
