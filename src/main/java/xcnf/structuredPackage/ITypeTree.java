/*
 * Describes a tree of structure-data types. Parameters are parsed first, then the tree is built
 * against a view context. Type values, which the keylist implementation treats as bit sets, can
 * then be expanded to their ancestors, reduced to leaves, or compared to find the descriptors to
 * delete and insert.
 */
package xcnf.structuredPackage;

import xcnf.core.context.ViewContext;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

public interface ITypeTree {

    public void parseParams(String params);

    public void build(ViewContext p_context);

    public int expand(int p_type);

    public int reduce(int p_type);

    public void setMasterModel(ViewModel p_masterModel, int p_masterRow, LinkDesc p_linkDesc);

    public void setWhere(String p_whereTerm);

    public TypeDesc[] getTypeDescs(int p_type);

    public TypeDesc[] getLeafDescs(TypeDesc[] p_typeDescs);

    public TypeDesc[] getDelete(int p_oldType, int p_newType);

    public TypeDesc[] getInsert(int p_oldType, int p_newType);
}
