/*
 * Lets the user edit the spec of one table sub-mask of a configurable mask pane and saves it. open
 * finds the selected tab and sub-tab and loads the matching XCNF_TAB row. It then splits the
 * pane's submask list into an XML prefix, the chosen spec and a postfix, and shows a modal mask
 * builder dialog that is handed this object. setSpec splices the edited spec back, stores it in
 * the tab model and clears the cancelled flag, after which open rebuilds and refills the pane.
 */
package xf.xt;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.XmlInReader;
import xcnf.core.swing.JTables;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.builder.CnfBase;
import xcnf.core.view.form.builder.RdPanel;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.TableMaskPane;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.updater.TabUpdater;
import xcnf.core.view.updater.Updater;

public final class ConfigureMask implements CnfBase {

	private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
	private ViewPanel     myViewPanel;
	private ViewModel  myTabModel;

	private String        mySpec;
	private String        myDip;
	private String        myOther;
	private String        myPraefix;
	private String        myPostfix;
	private String        myParams;
	/**
	 * True from the moment the dialog opens until a setSpec save succeeds; open rebuilds the pane
	 * only when this ends up false.
	 */
	private boolean       cancelled;
	private final Updater      myTabUpdater = new TabUpdater();

	@SuppressWarnings("synthetic-access")
	@Override
	public String getViewName() {
		return myViewPanel.getViewDesc().getViewName();
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public String getWhereTerm() {
		// No rows yields "1=0", which matches nothing; rows without a selection fall back to row
		// 0.
		if ( myViewPanel.getViewModel().getRowCount() == 0 )
			return "1=0";
		int row = JTables.selectedModelRowOf(myViewPanel.getJTable());
		if ( row == -1 )
			row = 0;
		return makeIdWhere(myViewPanel.getViewModel(),row);
	}

	private static String makeIdWhere(ViewModel viewmodel, int row) {
		// Example: key column ID with table synonym T and key column NR without one give "(T.ID=v1
		// and NR=v2)", each value formatted by its column's storeValue; no key columns give an
		// empty string.
		int[] keyIndex = viewmodel.getKeyIndizes();
		if ( keyIndex == null || keyIndex.length == 0 )
			return "";
		AbstractColumnDesc[] cds = viewmodel.getAllColumnDescs();
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for ( int i = 0; i < keyIndex.length; ++i ) {
			AbstractColumnDesc cd = cds[keyIndex[i]];
			String col = cd.dbColumn == null ? cd.columnName : cd.dbColumn;
			String column = cd.tableSyn != null ? cd.tableSyn+'.'+col : col;
			if ( i != 0 )
				sb.append(" and ");
			sb.append(column).append('=');
			Object value = viewmodel.getValueAt(row,keyIndex[i]);
			sb.append(cd.storeValue(value));
		}
		sb.append(')');
		return sb.toString();
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public String getSpec() {
		return mySpec;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void setSpec(String spec) {
		mySpec = spec;
		// Relies on the prefix and postfix that open prepared: the dip and other blocks, each
		// ending in a newline, then the prefix, the trimmed spec and the postfix.
		myParams = myDip != null ? myDip+'\n' : "";
		if ( myOther != null )
			myParams += myOther+'\n';
		myParams += myPraefix+spec.trim()+myPostfix;
		ViewModels.setValueAt(myTabModel,myParams,0,"PANE_PARAMS");
		// Stored, post-processed, confirmed and committed in this order; on failure the error is
		// reported and cancelled stays true, so open does not rebuild.
		try {
			myTabModel.store();
			myTabUpdater.updateAfterStore(myTabModel);
			myTabModel.confirm();
			myTabModel.commit();
			cancelled = false;
		} catch ( Exception exc ) {
			Global.err(myTabModel.getViewContext(),"can't save tab model",exc);
		}
	}

	@Override
	public void saveSpec(String spec) {
		// Only remembers the spec; nothing is persisted and cancelled is left untouched.
		mySpec = spec;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@SuppressWarnings("synthetic-access")
	public void open( ViewPanel panel ) throws IOException {
		myViewPanel = panel;
		String viewName = panel.getViewDesc().getViewName();
		String maskPane = null;
		// Remains the string "null" when no sub-tab is selected.
		String subPane = "null";
		GeneralCnfMaskPane generalMaskPane = null;

		XTabbedPane xtp = panel.getXTabbedPane();
		JTabbedPane jtp = xtp.getTabbedPane();
		int index;
		int subindex = -1;
		if ( jtp != null ) {
			if ( (index=jtp.getSelectedIndex()) >= 0 ) {
				maskPane = jtp.getTitleAt(index);
				maskPane = getTabName(maskPane);
				Component component = jtp.getComponentAt(index);
				if ( component instanceof GeneralCnfMaskPane ) {
					generalMaskPane = (GeneralCnfMaskPane)component;
					if ( generalMaskPane.getComponent() instanceof JTabbedPane ) {
						jtp = (JTabbedPane)(generalMaskPane.getComponent());
						subindex = jtp.getSelectedIndex();
						if ( subindex >= 0 ) {
							subPane = jtp.getTitleAt(subindex);
							subPane = getTabName(subPane);
						}
					}
				}
			}
		} else {
			// Without a top-level tabbed pane, the mask pane name is a single blank and the lone
			// mask pane is inspected instead.
			maskPane = " ";
			IMaskPane imp = xtp.getMaskPane();
			if ( imp instanceof GeneralCnfMaskPane ) {
				generalMaskPane = (GeneralCnfMaskPane)imp;
				if ( generalMaskPane.getComponent() instanceof JTabbedPane ) {
					jtp = (JTabbedPane)(generalMaskPane.getComponent());
					subindex = jtp.getSelectedIndex();
					if ( subindex >= 0 ) {
						subPane = jtp.getTitleAt(subindex);
						subPane = getTabName(subPane);
					}
				}
			}
		}
		// Generated once with its sort column cleared, then reused by later calls.
		if ( myTabModel == null ) {
			ViewContext viewContext = myViewPanel.getViewContext();
			myTabModel = ViewModelGenerators.generateViewModel(
					viewContext,
					"XCNF_TAB",
					true,
					(context,viewDesc) -> viewDesc.setSortColumn(null));
		}
		myTabModel.refresh("T.VIEW_NAME="+sqlLiteral(viewName)+" and T.MASK_PANE="+sqlLiteral(maskPane)+" and T.FILTER_VALUE=1");
		// Without a GeneralCnfMaskPane only the refresh happens and no dialog opens.
		if ( generalMaskPane == null )
			return;
		myDip = generalMaskPane.getDip();
		if ( myDip != null )
			myDip = "<dip>"+myDip+"</dip>";
		myOther = generalMaskPane.getOther();
		if ( myOther != null )
			myOther = "<other>"+myOther+"</other>";
		List<String> names = generalMaskPane.getNames();
		int size  = names.size();
		if ( size > 0 ) {
			int   i;
			List<String> types = generalMaskPane.getTypes();
			List<String> pars = generalMaskPane.getParams();
			// Takes the first submask that is named like the selected sub-tab and whose type maps
			// to TableMaskPane; with no match nothing is edited.
			for ( i=0; i<size; ++i ) {
				if ( names.get(i).equals(subPane) && TableMaskPane.class.getName().equals(ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(types.get(i))) )
					break;
			}
			if ( i == size )
				return;
			int found = i;
			// Example: for submasks A, B, C with B chosen, the prefix holds A in full plus B's n,
			// t and opening p, and the postfix closes p and holds C.
			StringBuilder sb = new StringBuilder();
			for ( i=0; i<found; ++i )
				submaskToXml(sb,names.get(i),types.get(i),pars.get(i));
			sb.append("<n>").append(names.get(i).trim()).append("</n>\n");
			sb.append("<t>").append(types.get(i).trim()).append("</t>\n");
			sb.append("<p>\n");
			myPraefix = sb.toString();
			sb = new StringBuilder();
			sb.append("\n</p>\n");
			for ( i=found+1; i<size; ++i )
				submaskToXml(sb,names.get(i),types.get(i),pars.get(i));
			myPostfix = sb.toString();
			JDialog dialog = new JDialog(Global.getMainFrame(),true);
			dialog.setTitle("Maskbuilder");
			mySpec = pars.get(found);
			RdPanel rdp = new RdPanel(dialog,myViewPanel,this,null,0);
			rdp.build();
			dialog.getContentPane().add(rdp);
			dialog.setPreferredSize(new Dimension(1200,600));
			dialog.pack();
			Utilities.centerDialogToReference(dialog,myViewPanel.getComponent());
			// The dialog is modal, so setVisible blocks until it closes; only a successful setSpec
			// during that time clears this flag.
			cancelled = true;
			dialog.setVisible(true);
			dialog.dispose();
			if ( ! cancelled ) {
				generalMaskPane.rebuild(myViewPanel,myParams);
				int[] rows = JTables.selectedModelRowsOf(myViewPanel.getJTable());
				generalMaskPane.fill(rows,IMaskPane.FillReason.LOAD_PANE);
				// Reselects the sub-tab using the index taken before the rebuild.
				if ( subindex != -1 && generalMaskPane.getComponent() instanceof JTabbedPane ) {
					jtp = (JTabbedPane)(generalMaskPane.getComponent());
					jtp.setSelectedIndex(subindex);
				}
			}
		}
	}

	private static String sqlLiteral(String value) {
		// Example: A'B becomes 'A''B', and null becomes the unquoted SQL null.
		return value == null ? "null" : "'"+value.replace("'","''")+"'";
	}

	private static void submaskToXml(StringBuilder sb, String name, String type, String param) {
		sb.append("<n>").append(name.trim()).append("</n>\n");
		sb.append("<t>").append(type.trim()).append("</t>\n");
		sb.append("<p>\n").append(param.trim()).append("\n</p>\n");
	}

	private String getTabName(String xml) {
		// Titles may hold XML: the first non-empty tag content is used, and the raw title is
		// returned when every content is empty or reading fails.
		try (Reader r = new StringReader(xml)) {
			XmlInReader xir = new XmlInReader(r);
			xir.getTag();
			String tabName = xir.getContents();
			while ( tabName.isEmpty() && xir.getTag() != null )
				tabName = xir.getContents();
			return tabName.isEmpty() ? xml : tabName;
		} catch ( IOException ignored ) {
			Loggers.logIgnoredThrowable(logger,ignored);
			return xml;
		}
	}

}
