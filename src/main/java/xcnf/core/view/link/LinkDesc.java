/*
 * Loads the link descriptors of a master view from the link table, then attaches their column
 * pairings from a second query grouped by link name. Each link row is mapped by load, which reads
 * columns in the exact order of the select list and, for mask values 256, 512 or 1024, clears the
 * select and button flags according to status bits. Both connect methods create the link
 * controller named in the descriptor's controller text, start it and keep it in a list that
 * isEnabling consults. Lookup by name and shallow cloning let callers edit the public fields of a
 * descriptor array in place.
 */
package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;
import javax.swing.Action;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.SqlSave;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

public final class LinkDesc extends SqlSave implements Cloneable {

  private static final long serialVersionUID = 1L;

  private static final String QUERY = "select LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,PANE_POS,WHERE_TEMPLATE,CASCADE_COPY,CASCADE_DELETE,LINK_TYPE,DETAIL_TITLE,HAS_BUTTON,DEFAULT_LINK,SELECT_LINK,EXPORT_LINK,CONTEXT_MENU,DETAIL_MODIFIER,COLUMN_MODIFIER,FRAME_MODIFIER,SORT_LIST,LINK_CONTROLLER,TOOL_TIP,STATUS,LINK_PARAMS from XCNF_LINK";

  /**
   * Transient, so controllers are not serialized; only connect adds to it, and isEnabling reads
   * just the first entry.
   */
  private final transient List<LinkController> linkControllers = new ArrayList<>();
  public String linkName;
  public String detailView;
  private String linkParams;
  public String buttonLabel;
  // Rendering
  public int panePos = -1;
  public String whereTemplate;
  public boolean cascadeCopy;
  public boolean cascadeDelete;
  public int linkType;
  public String detailTitle;
  public boolean hasButton;
  public boolean defaultLink;
  public boolean selectLink;
  public boolean exportLink;
  public boolean contextMenu;
  public String viewModifier;
  public String columnModifier;
  public String frameModifier;
  public String sortList;
  public String linkController;
  /**
   * Stays empty unless the link-column query returns rows for this link name.
   */
  public LinkColumnDesc[] linkColumn = {};
  /** inverse is master view for some link columns */
  public boolean inverseLink;
  public int type = -1;
  public String toolTip;
  /**
   * Raw status bits as loaded; setLevel may already have cleared flags based on them.
   */
  public int status;
  public transient ViewPanel linkedPanel;
  /** used to implement forwarding-linkes. 
    Selection is logically negated, if 'selectNegated'=true.
   */
  public transient boolean selectNegated;

  /**
   * A mask of 0 makes bitand(...,0)=0 true for every row, so nothing is filtered and setLevel
   * takes its default branch.
   */
  public static LinkDesc[] makeLinkDescs(ViewContext ctx, String masterView) {
    return makeLinkDescs(ctx, masterView, 0);
  }

  private static LinkDesc[] makeLinkDescs(final ViewContext ctx, final String masterView, final int linkMask) {
    DataSource dataSource = ctx.getDataSource();
    // A row is dropped when its status shares any bit with linkMask; nvl makes a NULL status count
    // as 0, so such rows always pass. The select list order must match load, and PANE_POS ordering
    // gives the order of the returned array.
    final String sql = "select LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,PANE_POS,WHERE_TEMPLATE,CASCADE_COPY,CASCADE_DELETE,LINK_TYPE,DETAIL_TITLE,HAS_BUTTON,DEFAULT_LINK,SELECT_LINK,EXPORT_LINK,CONTEXT_MENU,DETAIL_MODIFIER,COLUMN_MODIFIER,FRAME_MODIFIER,SORT_LIST,LINK_CONTROLLER,TOOL_TIP,STATUS,LINK_PARAMS from XCNF_LINK where MASTER_VIEW=? and bitand(nvl(status,0),?)=0 order by PANE_POS";
    List<LinkDesc> linkDescs = new MappingSqlQuery<LinkDesc>(dataSource, sql) {
      {
        // Parameters are bound in declaration order: masterView as VARCHAR, then linkMask as
        // INTEGER.
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.INTEGER));
      }

      @Override
      protected LinkDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException {
        LinkDesc result = new LinkDesc();
        result.load(resultSet, linkMask);
        return result;
      }

    }.execute(new Object[] { masterView, linkMask });

    // Add link columns
    makeLinkDescsLinkColumns(dataSource, linkDescs, masterView);

    return linkDescs.toArray(LinkDesc[]::new);
  }

  /**
   * Loads the link columns of the master view and assigns them to the matching link descriptors.
   */
  private static List<LinkDesc> makeLinkDescsLinkColumns(DataSource dataSource, List<LinkDesc> linkDescs, String masterView) {
    // With no links the second query is skipped entirely.
    if (!linkDescs.isEmpty()) {
      // The link-name condition completes the join from QUERY, so each column row is tied to its
      // own link even though the join itself only matches on master view.
      final String sql = LinkColumnDesc.QUERY + " where C.MASTER_VIEW=? and C.LINK_NAME=L.LINK_NAME order by L.PANE_POS";
      // Each link name maps to its column pairings in the query's row order.
      final Map<String, List<LinkColumnDesc>> linkNameToLinkColumnDescMap = new HashMap<>();
      // Result type is in this case void (null)
      new MappingSqlQuery<Void>(dataSource, sql) {
        {
          declareParameter(new SqlParameter(Types.VARCHAR));
        }

        @Override
        protected Void mapRow(ResultSet resulSet, int rowNum) throws SQLException {
          LinkColumnDesc result = new LinkColumnDesc();
          String linkName = resulSet.getString(1);
          result.load(2, resulSet);
          List<LinkColumnDesc> resultList = linkNameToLinkColumnDescMap.computeIfAbsent(linkName, key -> new ArrayList<>());
          resultList.add(result);
          return null;
        }
      }.execute(masterView);
      setLinkDescsLinkColumns(linkDescs, linkNameToLinkColumnDescMap);
    }
    return linkDescs;
  }

  private static List<LinkDesc> setLinkDescsLinkColumns(List<LinkDesc> linkDescs, Map<String, List<LinkColumnDesc>> linkNameToLinkColumnDescMap) {
    // Links with no entry in the map keep their empty column array.
    if (!linkNameToLinkColumnDescMap.isEmpty()) {
      for (LinkDesc linkDesc : linkDescs) {
        List<LinkColumnDesc> linkColumnDescList = linkNameToLinkColumnDescMap.get(linkDesc.linkName);
        if (linkColumnDescList != null) {
          linkDesc.linkColumn = linkColumnDescList.toArray(LinkColumnDesc[]::new);
        }
      }
    }
    return linkDescs;
  }

  /**
   * Linear search returning the first match or null; every descriptor in the array needs a
   * non-null name, since equals is called on it.
   */
  public static LinkDesc getByName(final LinkDesc[] linkDescs, final String linkName) {
    for (LinkDesc linkDesc : linkDescs) {
      if (linkDesc.linkName.equals(linkName)) {
        return linkDesc;
      }
    }
    return null;
  }

  /**
   * Same search as getByName but returns the position, or -1 when no name matches.
   */
  public static int getIndexByName(final LinkDesc[] linkDescs, final String linkName) {
    for (int i=0; i<linkDescs.length; i++) {
      if (linkDescs[i].linkName.equals(linkName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Reads columns 1 to 22 strictly in select-list order, so adding or moving a column in the query
   * requires the same change here.
   */
  private void load(ResultSet resulSet, int linkMask) throws SQLException {
    int start = 1;
    this.linkName = resulSet.getString(start++);
    this.detailView = resulSet.getString(start++);
    this.buttonLabel = resulSet.getString(start++);
    // JDBC getInt returns 0 for SQL NULL, so wasNull is checked to keep the -1 default instead of
    // storing 0.
    final int loadedPanePos = resulSet.getInt(start++);
    if (!resulSet.wasNull()) {
      this.panePos = loadedPanePos;
    }
    this.whereTemplate = resulSet.getString(start++);
    this.cascadeCopy = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.cascadeDelete = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.linkType = JdbcUtils.getInt(resulSet, 2, start++);
    this.detailTitle = resulSet.getString(start++);
    this.hasButton = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.defaultLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.selectLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.exportLink = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.contextMenu = SqlTools.getXcnfEncodedBooleanFrom(resulSet, start++);
    this.viewModifier = resulSet.getString(start++);
    this.columnModifier = resulSet.getString(start++);
    this.frameModifier = resulSet.getString(start++);
    this.sortList = resulSet.getString(start++);
    this.linkController = resulSet.getString(start++);
    this.toolTip = resulSet.getString(start++);
    // STATUS precedes LINK_PARAMS in the select list, which is why level handling happens before
    // the last column is read.
    setLevel(JdbcUtils.getInt(resulSet, 0, start++), linkMask);
    this.linkParams = resulSet.getString(start++);
  }

  public final String getLinkParams() {
    return linkParams;
  }

  /**
   * Only exact mask values 256, 512 or 1024 adjust flags; a combined mask such as 768 falls to the
   * default. Example: mask 512 with status 48 (16+32) clears both selectLink and hasButton, while
   * status 4 changes nothing because bit 4 belongs to the 256 level.
   */
  private void setLevel(int status, int linkMask) {
    this.status = status;
    switch (linkMask) {
    case 256:
      setSimpleLevel(status);
      break;
    case 512:
      setStandardLevel(status);
      break;
    case 1024:
      setExpertLevel(status);
      break;
    default:
      break;
    }
  }

  private void setSimpleLevel(int status) {
    if ((status & 4) != 0) {
      this.selectLink = false;
    }
    if ((status & 8) != 0) {
      this.hasButton = false;
    }
  }

  private void setStandardLevel(int status) {
    if ((status & 16) != 0) {
      this.selectLink = false;
    }
    if ((status & 32) != 0) {
      this.hasButton = false;
    }
  }

  private void setExpertLevel(int status) {
    if ((status & 64) != 0) {
      this.selectLink = false;
    }
    if ((status & 128) != 0) {
      this.hasButton = false;
    }
  }

  /**
   * Does nothing when no controller is configured; otherwise the controller is connected before it
   * is started, and only then recorded for isEnabling.
   */
  public void connect(ViewPanel controllingViewPanel, Action action) {
    LinkController linkControllerInstance;
    ViewContext ctxt = controllingViewPanel.getViewContext();
    if ((linkControllerInstance = newLinkController(ctxt)) != null) {
        linkControllerInstance.connect(controllingViewPanel, this, action);
        linkControllerInstance.start();
        linkControllers.add(linkControllerInstance);
    }
  }

  /**
   * Same sequence as the action variant, but the controller is bound to a tab of the given pane at
   * the given index.
   */
  public void connect(ViewPanel controllingViewPanel, TabbedPane pane, int index) {
    LinkController linkControllerInstance;
    ViewContext ctxt = controllingViewPanel.getViewContext();
    if ((linkControllerInstance = newLinkController(ctxt)) != null) {
        linkControllerInstance.connect(controllingViewPanel, this, pane, index);
        linkControllerInstance.start();
        linkControllers.add(linkControllerInstance);
    }
  }

  /**
   * The first whitespace-separated word is the class name and the whole text goes to parseParams,
   * e.g. "p.C x y" instantiates p.C and parses "p.C x y". Text of only whitespace makes next throw
   * NoSuchElementException, which is not caught here.
   */
  private LinkController newLinkController(ViewContext ctx) {
    if (this.linkController == null) {
      return null;
    }
    try {
      String linkControllerClassName = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(this.linkController).iterator().next();
      LinkController linkControllerInstance = ViewContexts.newInstanceOf(ctx, linkControllerClassName, LinkController.class);
      linkControllerInstance.parseParams(this.linkController);
      return linkControllerInstance;
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException instantiationFailure) {
      throw new IllegalStateException("can't create ILinkConroller: " + this.linkController, instantiationFailure);
    }
  }

  /**
   * False until connect has created a controller; afterwards only the first controller decides.
   */
  public boolean isEnabling() {
    return !this.linkControllers.isEmpty() && this.linkControllers.get(0).isEnabling();
  }

  public boolean isCascadeCopyEnabled() {
    return this.cascadeCopy;
  }

  public String getLinkName() {
    return this.linkName;
  }

  /**
   * An empty string is treated the same as null and yields an empty Optional.
   */
  public Optional<String> getViewModifier() {
    return Optional.ofNullable(Strings.emptyToNull(this.viewModifier));
  }

  public Optional<String> getColumnModifier() {
    return Optional.ofNullable(Strings.emptyToNull(this.columnModifier));
  }

  /**
   * Object.clone copies fields shallowly, so the clone shares the linkColumn array and the
   * controller list with the original.
   */
  public LinkDesc makeClone() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException failure) {
      throw new IllegalStateException("This should never happen!", failure);
    }
  }

  @Override
  protected LinkDesc clone() throws CloneNotSupportedException {
    return (LinkDesc) super.clone();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("linkName", this.linkName).add("detailView", this.detailView).toString();
  }

}
