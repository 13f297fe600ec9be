/*
 * Builds a tree of structure types from a keylist, where each row gives a single-bit type, its
 * view, its parent type and flags. parseParams must run before build, and build before any other
 * call. build links each row to its nearest valid ancestor that has a view, then ORs every valid
 * leaf's bit into that ancestor chain. getTypeDescs creates views for the selected types and frees
 * the rest. getLeafDescs and getDelete/getInsert rely on the leafCount and the scratch array that
 * the earlier calls left behind.
 */
package xcnf.structuredPackage;

import java.util.Arrays;
import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * calculates the Type-Tree for Structure-Data, which is defined by a Keylist
 */
public final class KeylistTypeTree implements ITypeTree {
    /**
     * Keylist name and column names, all set by parseParams.
     */
    private String         keylist;
    private String         typeColumn;
    private String         viewColumn;
    private String         isLeafColumn;
    private String         parentColumn;
    private String         validColumn;
    private String         tableSynColumn;
    private String         skipFromColumn;
    /**
     * One descriptor per keylist row, in keylist order; index 0 is always included by getTypeDescs
     * and is the only row given the master model.
     */
    private TypeDesc[]     typeDescs;
    /**
     * Scratch buffer sized to the row count and reused by getTypeDescs, getDelete and getInsert;
     * callers only ever receive trimmed copies of it.
     */
    private TypeDesc[]     newTypeDesc;
    /**
     * Number of leaves counted by the last getTypeDescs call; it sizes the array built by
     * getLeafDescs(TypeDesc[]).
     */
    private int            leafCount;
    private ViewModel      masterModel;
    private int            masterRow;
    private LinkDesc       linkDesc;
    private String         whereTerm;
    private ViewContext    context;

    @Override
    public void parseParams(String p_params) {
        // Expects at least eight whitespace-separated tokens in this fixed order; with fewer,
        // nextToken throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(p_params);
        keylist = st.nextToken();
        typeColumn = st.nextToken();
        viewColumn = st.nextToken();
        isLeafColumn = st.nextToken();
        parentColumn = st.nextToken();
        validColumn = st.nextToken();
        tableSynColumn = st.nextToken();
        skipFromColumn = st.nextToken();
    }

    /**
     * baut die struktur auf
     */
    @Override
    public void build(ViewContext p_context) {
        // lese den keylist und bau daraus die tree typeDescs auf:
        context = p_context;
        KeylistManager keylistManager = context.getInstance(KeylistManager.class);
        ViewModel model = keylistManager.getKeylist(keylist).getBaseModel();
        int rows = model.getRowCount();
        typeDescs = new TypeDesc[rows];
        newTypeDesc = new TypeDesc[rows];
        for (int j = 0; j < typeDescs.length; j++) {
            TypeDesc td = new TypeDesc();
            td.type = ViewModels.getValueAt(model, j, typeColumn, Integer.class);
            td.viewName = ViewModels.getValueAt(model, j, viewColumn, String.class);
            td.isLeaf = ViewModels.getValueAt(model, j, isLeafColumn, Boolean.class);
            td.valid = ViewModels.getValueAt(model, j, validColumn, Boolean.class);
            td.tableSyn = ViewModels.getValueAt(model, j, tableSynColumn, String.class);
            td.skipFrom = ViewModels.getValueAt(model, j, skipFromColumn, Boolean.class);
            Integer parent = ViewModels.getValueAt(model, j, parentColumn, Integer.class);
            // A row without a parent gets -1, which setParent matches only if some row has type
            // -1, so normally no parent is linked.
            td.parentType = parent != null ? parent : -1;
            typeDescs[j] = td;
        }

        //Ermittle die Parent als TypeDesc
        for (TypeDesc td : typeDescs) {
            // This runs only after every row is loaded, because setParent searches the whole array
            // and may need rows that come later.
            setParent(td, td.parentType);
        }
        // bestimme Leaf-Typen aller verwendbaren Leafs:
        for (TypeDesc td : typeDescs) {
            if (td.valid && td.isLeaf) {
                // This needs the parent links from the loop above, since setLeafs walks up through
                // them.
                setLeafs(td, td.type);
            }
        }
    }

    /**
     * set Parent als TypeDesc, mit Maskierung
     * @param p_td TypeDesc to work on
     * @param p_type type of (grand)parent to find
     */
    private void setParent(TypeDesc p_td, int p_type) {
        // Uses the first row with the requested type. A row without a view or marked invalid is
        // skipped by recursing to its own parent. Example: for leaf 4 with parent 2 (no view),
        // whose parent 1 is valid, the leaf gets 1 as its parent. If no row matches, the parent is
        // left unchanged.
        for (TypeDesc type : typeDescs) {
            if (p_type == type.type) {
                if ((type.viewName != null) && type.valid) {
                    p_td.parent = type;
                } else {
                    setParent(p_td, type.parentType);
                }
                break;
            }
        }
    }

    private static void setLeafs(TypeDesc p_td, int p_leafType) {
        // Starts at the leaf itself, so its own leafTypes includes its bit, and stops at the root
        // or at the first invalid node.
        for (TypeDesc td = p_td; ((td != null) && td.valid); td = td.parent) {
            td.leafTypes |= p_leafType;
        }
    }

    /**
     * ergänzt die Typen jeweils um die Parent-Knoten
     * @param p_type
     * @return the extended type
     */
    @Override
    @SuppressWarnings("all")
    public int expand(int p_type) {
        // Adds the bits of all ancestors of every selected type. Because p_type grows during the
        // loop, ancestors added here are also seen by later iterations.
        for (TypeDesc td : typeDescs) {
            if ((p_type & td.type) != 0) {
                p_type = exp(td, p_type);
            }
        }
        return p_type;
    }

    private static int exp(TypeDesc td, int p_type) {
        if (td.parent != null) {
            td = td.parent;
            // The parent's bit is absent at this point, so += acts like OR. Recursion stops at the
            // first ancestor already present; its own ancestors are added when the loop reaches
            // it. Example: chain 1←2←4 gives expand(4) = 4+2+1 = 7.
            if ((p_type & td.type) == 0) {
                p_type += td.type;
                p_type = exp(td, p_type);
            }
        }
        return p_type;
    }

    /**
     * reduziert p_type auf die untersten Nodes (Leafs)
     * @param p_type gefragte Node-Typen (könnten auch innere Knoten sein)
     * @return nur Leaf-Typen
     */
    @Override
    @SuppressWarnings("all")
    public int reduce(int p_type) {
        int ret = 0;
        for (TypeDesc td : typeDescs) {
            // Keeps only leaf bits. Example: with inner types 1 and 2 and leaves 4 and 8,
            // reduce(7) = 4.
            if (((p_type & td.type) != 0) && td.isLeaf) {
                ret += td.type;
            }
        }
        return ret;
    }

    @Override
    @SuppressWarnings("hiding")
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        // Used only when the view of row 0 is generated; a view that already exists is not
        // regenerated with the new master.
        this.masterModel = masterModel;
        this.masterRow = masterRow;
        this.linkDesc = linkDesc;
    }

    @Override
    public void setWhere(String p_whereTerm) {
        // This is applied only to views created afterwards, prefixed with each row's table
        // synonym: a term "ID = 5" with synonym "T" becomes "T.ID = 5".
        whereTerm = p_whereTerm;
    }

    @Override
    public TypeDesc[] getTypeDescs(int p_type) {
        int count = 0;
        leafCount = 0;
        for (int j = 0; j < typeDescs.length; j++) {
            TypeDesc td = typeDescs[j];
            // && binds tighter than ||, so row 0 is included whatever p_type is, valid flag or
            // view name it has.
            if (((p_type & td.type) != 0) && (td.viewName != null) && td.valid
                    || (j == 0)) {
                // Views are created lazily with noData and reused while the type stays selected.
                if (td.vd == null) {
                    ViewModelGenerator<?> vmGen = ViewModelGenerator.generator(context);
                    vmGen.viewName(td.viewName);
                    if ((j == 0) && (masterModel != null)) {
                        vmGen.setMasterModel(masterModel, masterRow, linkDesc);
                    }
                    vmGen.noData();
                    if (whereTerm != null) {
                        vmGen.andWhere(td.tableSyn + "." + whereTerm);
                    }
                    td.model = vmGen.generateViewModel();
                    td.vd = vmGen.getViewDesc();
                }
                if (td.isLeaf) {
                    leafCount++;
                }
                newTypeDesc[count] = td;
                count++;
            } else if ((td.vd != null) && (td.viewName != null)) {
                // Views of rows that are not selected are freed, so they are built again if the
                // row is selected later.
                td.vd = null;
                td.model = null;
            } else if (((p_type & td.type) != 0) && (td.viewName == null)) {
                // A selected row without a view name gets an empty ViewDesc that allows insert and
                // delete and is still returned.
                td.vd = new ViewDesc();
                td.vd.setInsertRight(true);
                td.vd.setDeleteRight(true);
                if (td.isLeaf) {
                    leafCount++;
                }
                newTypeDesc[count] = td;
                count++;
            }
        }
        TypeDesc[] result = new TypeDesc[count];
        for (int j = 0; j < count; j++) {
            result[j] = newTypeDesc[j];
            // index is written on the shared descriptor objects, so each call renumbers them to
            // their position in the latest result.
            result[j].index = j;
        }
        return result;
    }

    @Override
    public TypeDesc[] getLeafDescs(TypeDesc[] p_typeDescs) {
        // Sized by leafCount from the last getTypeDescs call, so p_typeDescs must be that call's
        // result or the array size will not match.
        TypeDesc[] result = new TypeDesc[leafCount];
        int count = 0;
        for (TypeDesc td : p_typeDescs) {
            if (td.isLeaf) {
                result[count++] = td;
            }
        }
        return result;
    }

    /**
     * Returns every leaf row, valid or not, and selects all their bits in getTypeDescs. That call
     * builds their views and sets leafCount, and as a side effect it frees the views of inner rows
     * other than row 0.
     */
    public TypeDesc[] getLeafDescs() {
        int count = 0;
        for (TypeDesc td : typeDescs) {
            if (td.isLeaf) {
                count++;
            }
        }
        int type = 0;
        TypeDesc[] result = new TypeDesc[count];
        count = 0;
        for (TypeDesc td : typeDescs) {
            if (td.isLeaf) {
                result[count++] = td;
                type += td.type;
            }
        }
        // prepare the views and leafCount for all leaf types:
        getTypeDescs(type);
        return result;
    }

    @Override
    @SuppressWarnings("all")
    public TypeDesc[] getDelete(int p_oldType, int p_newType) {
        // Both masks include ancestors, so a parent is removed only when no type in the new
        // selection still needs it. Example: chain 1←2←4 and 1←8, old 4 expands to 7 and new 8 to
        // 9, so rows 2 and 4 are deleted.
        p_oldType = expand(p_oldType);
        p_newType = expand(p_newType);
        int count = 0;
        for (TypeDesc td : typeDescs) {
            if (((td.type & p_oldType) != 0) && ((td.type & p_newType) == 0)) {
                newTypeDesc[count++] = td;
            }
        }
        return Arrays.copyOf(newTypeDesc, count);
    }

    @Override
    @SuppressWarnings("all")
    public TypeDesc[] getInsert(int p_oldType, int p_newType) {
        p_oldType = expand(p_oldType);
        p_newType = expand(p_newType);
        int count = 0;
        for (TypeDesc td : typeDescs) {
            // This is the mirror of getDelete: rows in the expanded new mask but not the old one,
            // so in the same example only row 8 is inserted.
            if (((td.type & p_oldType) == 0) && ((td.type & p_newType) != 0)) {
                newTypeDesc[count++] = td;
            }
        }
        return Arrays.copyOf(newTypeDesc, count);
    }
}
