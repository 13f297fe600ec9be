/*
 * Picks and runs the creator for a view. getCreator reads the creator column of xcnf_view for the
 * view name. A null value or an SQL failure yields a plain DefaultCreator; any other value goes to
 * makeCreator. makeCreator first tries a configured type and otherwise treats the first word as a
 * class name and the rest as parameters. An instance then either builds a new frame, inserts one
 * row and shows it (openAndCreate) or inserts into an existing panel (create); myExtern records
 * which path ran last, for subclasses to read.
 */
package xcnf.core.view.creator;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeCreator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * the creator default implementation,
 * provides own creator to open view with the creator.  
 * 
 * <p> xcnf_view: creator [<Creator Params>], if creator is null the
 * DefaultCreator is used.
 */
public class DefaultCreator implements Creator {
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCreator.class);
	
    /**
     * True after openAndCreate and false after create; SimpleLinkCreator reads it to skip
     * master-based presetting when no linked panel exists.
     */
    protected boolean myExtern;

    public static Creator getCreator(ViewContext ctx, String viewName) {
        String creator;
        try {
            creator = SqlExecutor.selectOptionalValue(ctx.getDataSource(),
                "select creator from xcnf_view where view_name=?", String.class, viewName)
                .orElse(null);
        }
        catch (SQLException ignored) {
            // A failed lookup is logged and handled exactly like a missing entry, so the caller
            // still gets a DefaultCreator.
            Loggers.logIgnoredThrowable(LOGGER, ignored);
            creator = null;
        }
        return (creator == null)
          ? new DefaultCreator()
          : makeCreator(ctx, creator);
    }
    public static Creator makeCreator(ViewContext ctx, String params) {
        // A configured type takes precedence; the class-name parsing below runs only when initFrom
        // yields nothing.
        Optional<Creator> optionalConfiguredCreator = AbstractConfigType.initFrom(new ConfigTypeCreator(), ctx, params);
        if (optionalConfiguredCreator.isPresent()) {
            return optionalConfiguredCreator.get();
        }
        else {
            String paramString = params;
            String className = paramString;
            String cParams = null;
            try {
                // Splits at the position of the first whitespace reported by getWhiteSpace; for
                // "my.pkg.MyCreator dlgView" the class is "my.pkg.MyCreator" and the trimmed
                // params are "dlgView", while a string without whitespace is all class name and
                // parseParams receives null.
                int pos = Utilities.getWhiteSpace(paramString, 0);
                if (pos != -1) {
                    className = paramString.substring(0, pos);
                    cParams = paramString.substring(pos + 1).trim();
                }
                Creator creator = ViewContexts.newInstanceOf(ctx, className, Creator.class);
                creator.parseParams(cParams);
                return creator;
            }
            catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                // Reflection failures become an unchecked IllegalArgumentException that names the
                // class, so callers of getCreator need no checked handling.
                throw new IllegalArgumentException("can't find class '" + className + "'", failure);
            }
        }	   	
    }
    
    @Override
    public void parseParams(String params)
    {
    }
    @Override
    public void openAndCreate(ViewContext context, String viewName, Icon icon,
                              ViewDescModifier viewMod)
            throws CreatorException
    {
        // Set before the frame is generated, so code that consults the flag while the frame and
        // its modifiers are built sees the extern path.
        myExtern = true;
        try {
            ViewFrame viewFrame = makeFrame(viewName, icon, viewMod, context);
            // The row is inserted into the freshly generated panel before the frame becomes
            // visible.
            viewFrame.getViewPanel().doInsert();
            viewFrame.setVisible(true);
        }
        catch (PropertyVetoException exc) {
            throw new CreatorException(exc);
        }
    }
    protected ViewFrame makeFrame(String viewName, Icon icon,
                                  ViewDescModifier viewMod, ViewContext context)
            throws PropertyVetoException
    {
        ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
        vfg.viewName(viewName);
        vfg.noData(true);
        vfg.setCreator(this);
        // These modifiers are applied after the caller's, so the first row is never auto-selected
        // and no column is select-enabled. viewModifier replaces any earlier one, so the caller's
        // modifier is run from here.
        final ViewDescModifier selectFirst = new SelectFirstModifier();
        vfg.viewModifier(viewMod == null ? selectFirst : (vc, vd) -> {
            viewMod.modifyViewDesc(vc, vd);
            selectFirst.modifyViewDesc(vc, vd);
        });
        vfg.columnModifier(new SelectEnabledModifier());
        final ViewFrame viewFrame = vfg.generateViewFrame();
        // Without an icon the generated frame keeps its defaults; with one, the icon is set and
        // setIcon(false) is called on the frame.
        if (icon != null) {
            viewFrame.setFrameIcon(icon);
            viewFrame.setIcon(false);
        }
        return viewFrame;
    }
    @Override
    public void create(ViewPanel panel)
    {
        // Marks the in-panel path, in which no new frame is built, and inserts directly into the
        // given panel.
        myExtern = false;
        panel.doInsert();
    }
    protected boolean isExtern()
    {
    	return myExtern;
    }

	/**
	 * @return true if the open detail view for empty master view is allowed.
	 */
	@Override
	public boolean mayIgnore() {
		return true;
	}
	/**
	 * @return true if creation without view open is allowed.
	 */
	@Override
	public boolean mustCommit() {
		return false;
	}
	
    private static final class SelectFirstModifier implements ViewDescModifier
    {
        @Override
        public void modifyViewDesc(ViewContext vc, ViewDesc vd)
        {
            vd.setSelectFirst(false);
        }
    }
    private static final class SelectEnabledModifier implements ColumnDescModifier
    {
        @Override
        public void modifyColumnDescs(String viewName, AbstractColumnDesc[] cds)
        {
            // Clears selectEnabled on every column description the generator passes in.
            for (int k = 0; k < cds.length; k++) {
                cds[k].selectEnabled = false;
            }
        }
    }
}
