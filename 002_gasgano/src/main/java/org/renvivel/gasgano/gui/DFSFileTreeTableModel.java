package org.renvivel.gasgano.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Tree-table model over a DFSDataModel. The root's children depend on the
 * grouping level: programs at 0, directories at 1 and telescopes at 2; a
 * directory or telescope holds its programs. A program holds observations,
 * an observation its files and intermediate groups. Column 0 is the tree,
 * the other columns the keywords of GasProp.fsDisplayColumns.
 */
public class DFSFileTreeTableModel extends AbstractTreeTableModel implements DataModelChangeListener {

    private DFSDataModel dm = null;
    private RootNode root = new RootNode();
    private Vector displayCols = null;
    private int groupDataByLevel = 0;
    private JTree theTree = null;
    /** A reload of the tree is queued on the event thread. */
    private boolean reloadPending = false;

    public DFSFileTreeTableModel(DFSDataModel dm) {
        this.dm = dm;
        displayCols = GasProp.getProperties().fsDisplayColumns;
        setRootLabel(null);
        dm.addDataModelChangeListener(this);
    }

    /**
     * Sets the tree whose expansion state this model keeps.
     */
    public void setTree(JTree theTree) {
        this.theTree = theTree;
    }

    /**
     * Groups the tree by program (0), directory (1) or telescope (2).
     */
    public void setGroupDataByLevel(int groupDataByLevel) {
        if (this.groupDataByLevel != groupDataByLevel) {
            this.groupDataByLevel = groupDataByLevel;
            updateTree();
        }
    }

    /**
     * A null label builds one from the program count, the grouping and the filter.
     */
    public void setRootLabel(String label) {
        if (label == null) {
            OBComponentFilter filter = dm.getFileFilter();
            String filteredBy = (filter != null) ? "Filter: " + filter.getDescription() : "Unfiltered";
            String groupedBy = "";
            if (groupDataByLevel == 1) groupedBy = " grouped by directory";
            if (groupDataByLevel == 2) groupedBy = " grouped by telescope";
            label = "Displaying " + dm.getProgramCount() + " programs" + groupedBy + ". " + filteredBy + ".";
        }
        root.setLabel(label);
    }

    public Object getRoot() {
        return root;
    }

    /** The set whose elements are the children of the root at the current level. */
    private SortedHashtable rootSet() {
        if (groupDataByLevel == 1) return dm.getDirectorySet();
        if (groupDataByLevel == 2) return dm.getTelescopesSet();
        return dm.getProgramSet();
    }

    /** The set whose elements are the children of a node, null for a leaf. */
    private SortedHashtable childSet(Object parent) {
        if (parent == root) return rootSet();
        if (parent instanceof Program) return ((Program) parent).getObservationSet();
        if (parent instanceof Observation) return ((Observation) parent).getDescendants();
        if (parent instanceof SortedHashtable) return (SortedHashtable) parent;
        return null;
    }

    public Object getChild(Object parent, int index) {
        SortedHashtable set = childSet(parent);
        if (set == null || index < 0 || index >= set.size()) {
            return null;
        }
        return set.elementAt(index);
    }

    public int getChildCount(Object parent) {
        SortedHashtable set = childSet(parent);
        return (set == null) ? 0 : set.size();
    }

    public int getIndexOfChild(Object parent, Object child) {
        SortedHashtable set = childSet(parent);
        return (set == null) ? -1 : set.indexOf(child);
    }

    public boolean isLeaf(Object node) {
        return node instanceof OBComponent;
    }

    /**
     * The directory of a container node: a directory node's path, or the
     * directory under which a program or observation is shown; null otherwise.
     */
    public String getDirectory(Object node) {
        if (node instanceof Observation) {
            node = ((Observation) node).getProgram();
        }
        if (node instanceof Program) {
            SortedHashtable dir = ((Program) node).getDirectory();
            return (dir == null) ? null : dir.toString();
        }
        if (node instanceof SortedHashtable && !(node instanceof InterContainer)
            && dm.getDirectorySet().indexOf(node) != -1) {
            return node.toString();
        }
        return null;
    }

    public int getColumnCount() {
        return displayCols.size() + 1;
    }

    public String getColumnName(int column) {
        return (column == 0) ? "File" : (String) displayCols.elementAt(column - 1);
    }

    public Class getColumnClass(int column) {
        return (column == 0) ? TreeTableModel.class : String.class;
    }

    /**
     * Column 0 is the node itself; column n is the n-th display value of a FITS component.
     */
    public Object getValueAt(Object node, int column) {
        if (column == 0) {
            return node;
        }
        if (node instanceof KeywordContainerOBComponent) {
            String[] data = ((KeywordContainerOBComponent) node).getDisplayData();
            if (data != null && data.length >= column) {
                return data[column - 1];
            }
        }
        return null;
    }

    /**
     * Reloads the tree on the event thread; several changes in a row give one reload.
     */
    public void dataModelChanged(DataModelEvent evt) {
        synchronized (this) {
            if (reloadPending) {
                return;
            }
            reloadPending = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (DFSFileTreeTableModel.this) {
                    reloadPending = false;
                }
                updateTree();
            }
        });
    }

    /**
     * Tells the tree that its whole structure changed, keeping the expanded
     * and selected paths that still exist.
     */
    public void updateTree() {
        synchronized (dm) {
            setRootLabel(null);
            TreePath rootPath = new TreePath(root);
            Vector expanded = new Vector();
            TreePath[] selected = null;
            if (theTree != null) {
                Enumeration e = theTree.getExpandedDescendants(rootPath);
                while (e != null && e.hasMoreElements()) {
                    expanded.addElement(e.nextElement());
                }
                selected = theTree.getSelectionPaths();
            }
            fireTreeStructureChanged(this, new Object[] {root}, null, null);
            if (theTree != null) {
                theTree.expandPath(rootPath);
                for (int i = 0; i < expanded.size(); i++) {
                    TreePath path = (TreePath) expanded.elementAt(i);
                    if (exists(path)) {
                        theTree.expandPath(path);
                    }
                }
                Vector keep = new Vector();
                for (int i = 0; selected != null && i < selected.length; i++) {
                    if (exists(selected[i])) {
                        keep.addElement(selected[i]);
                    }
                }
                if (!keep.isEmpty()) {
                    theTree.setSelectionPaths((TreePath[]) keep.toArray(new TreePath[keep.size()]));
                }
            }
        }
    }

    /** Is every node of the path still a child of the one before it? */
    private boolean exists(TreePath path) {
        Object[] nodes = path.getPath();
        if (nodes.length == 0 || nodes[0] != root) {
            return false;
        }
        for (int i = 1; i < nodes.length; i++) {
            if (getIndexOfChild(nodes[i - 1], nodes[i]) == -1) {
                return false;
            }
        }
        return true;
    }

    class RootNode {
        private String label = null;

        public String toString() {
            return label;
        }

        void setLabel(String newLabel) {
            label = newLabel;
        }
    }
}
