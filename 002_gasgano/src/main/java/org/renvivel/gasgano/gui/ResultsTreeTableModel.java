/*
 * Presents a ResultsModel as a tree-table. Under an unseen root, the children are the model's
 * references when groupDataByLevel is 0, and there are none otherwise. A ResultsContainer lists
 * its frames first and then its labels, and only ResultsComponent nodes are leaves. Column 0 holds
 * the node itself, and the other columns come from a component's display data, named after
 * GasProp's fsDisplayColumns. setTree must be called before updateTree or expandAllTheNodes,
 * because both use the JTree it stores.
 */
package org.renvivel.gasgano.gui;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.properties.GasProp;

public class ResultsTreeTableModel extends AbstractTreeTableModel {

    private Vector treeListeners = null;
    private ResultsModel dm = null;
    private RootNode root = new RootNode();
    private Vector displayCols = null;
    /**
     * Only 0 gives the root any children; every other value leaves the root empty.
     */
    private int groupDataByLevel = 0;
    /**
     * Reused by getAllTheLeaves and cleared on each call.
     */
    protected Vector allTheLeaves = new Vector();
    private JTree theTree = null;

    public ResultsTreeTableModel(ResultsModel dm)
    {
        super();
        init(dm);
    }
    
    private void init(ResultsModel dm) 
        {
            this.dm = dm;
            treeListeners = new Vector();
            setRootLabel(null);

            displayCols = GasProp.getProperties().fsDisplayColumns;
    }

    public void setTree(JTree theTree) {
        this.theTree = theTree;
    }

    public int getGroupDataByLevel() {
        return groupDataByLevel;
    }

    public void setGroupDataByLevel(int g) {
        if (groupDataByLevel != g) {
            groupDataByLevel = g;
            // Force the rebuilding of the root's label
            setRootLabel(null);

            updateTree();
        }
    }

    /**
     * Ignores its argument and always builds the label from the model's current reference count.
     */
    public void setRootLabel(String label) {
        String newLabel = new String("Displaying " + dm.getReferenceCount() + " references ");
        root.setLabel(newLabel);
    }

    public String getRootLabel() {
        String l = null;
        if (root != null)
            l = root.getLabel();
        return l;
    }
    /**
     * @param parent Any Object present in the Tree
     * @param index
     *
     * This method returns the child (of the passed node) that is identified by
     * the passed index. If the node is the root, it returns the Reference files.
     * Otherwise, it returns the descendants (which either are ResultsComponents or 
     * ResultsContainers)
     */
    public Object getChild(Object parent,
                           int index)
    {
        Object answer = null;

        // Frames take indexes 0 to fc - 1 and labels follow. With fc = 3, index 4 yields label 1.
        if (parent == root)
        {
            if (groupDataByLevel == 0)
                answer = dm.getReferenceAt(index);
        }
        else if (parent instanceof ResultsContainer)
        {
            ResultsContainer rc = (ResultsContainer) parent;
            int fc = rc.getFramesCount();
            
            if (index >= fc)
                answer = rc.getLabelAt(index - fc);
            else
                answer = rc.getFrameAt(index);
            
        }
        else 
            answer = null;

        return answer;
    }

    /**
     * Mirrors getChild's ordering, adding the frame count to a label's index; a child that is
     * neither type yields -1.
     */
    public int getIndexOfChild(Object parent, Object child) 
    {
        int index = -1;

        if (parent == root)
        {
            if (groupDataByLevel == 0)
                index = dm.getIndexOfReference((ResultsContainer) child);
        }
        else if (parent instanceof ResultsContainer)
        {
            ResultsContainer rc = (ResultsContainer) parent;

            if (child instanceof ResultsComponent)
                index = rc.getIndexOfFrame((ResultsComponent) child);

            if (child instanceof ResultsContainer)
                index = rc.getIndexOfLabel((ResultsContainer) child) + rc.getFramesCount();
        }
        else {
            System.out.println("Child " + child + " was not located");
            index = -1;
        }

        return index;
    }


    public int getChildCount(Object node)
    {
        int count = 0;
        
        if (node == root)
        {
            if (groupDataByLevel == 0)
                count = dm.getReferenceCount();
        }
        else if (node instanceof ResultsContainer)
            count = ((ResultsContainer) node).getLabelsCount() +
                ((ResultsContainer) node).getFramesCount();
        else
            count = 0;

        return count;
    }

    public int getColumnCount()
    {
        return 1 + displayCols.size();
    }

    public String getColumnName(int column)
    {
        String value = null;
        
        if (column == 0)
            value = "File";
        else
            value = (String) displayCols.elementAt(column-1);

        return value;
    }

    /**
     * @param node
     * @param column
     */
    public Object getValueAt(Object node, int column)
    {
        Object value = null;

        // Column c > 0 maps to a component's display value c - 1, or null when that array is
        // missing or too short; containers show nothing in these columns.
        if (column > 0)
        {
            if (node instanceof ResultsComponent)
            {
                value = null;
                String[] displayValues = ((ResultsComponent) node).getDisplayData();

                if (displayValues != null)
                    if (displayValues.length >= column)
                        value = displayValues[column - 1];
            }
        }
        else
            if (node instanceof ResultsContainer)
                value = node;
            else
                value = node;
        
        return value;
    }


    public void toggleColumn()
    {
    }

    public Class getColumnClass(int column)
    {
        Class theClass = null;

        // Marking column 0 with TreeTableModel.class makes it the tree column.
        if (column == 0)
            theClass = TreeTableModel.class;
        else 
            theClass = ResultsComponent.class;

        return theClass;
    }

    public Object getRoot() {
        
        if (root == null)
            setRootLabel(null);

        return root;
    }

    /**
     * Only ResultsComponent nodes are leaves, so an empty container is still shown as expandable.
     */
    public boolean isLeaf(Object node) {
        boolean value = false;
        
        if (node instanceof ResultsComponent)
            value = true;

        return value;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void dataModelChanged(DataModelEvent e) {
    }

    /**
     * Relabels the root with the current count, announces that the whole tree changed, and
     * re-expands the root; theTree must already be set.
     */
    public void updateTree() {
        setRootLabel(null);
        Object [] ancestorList = {getRoot()};
        fireTreeStructureChanged(this,
                                 ancestorList,
                                 null,
                                 null);
        theTree.expandPath(new TreePath(root));
    }

    /**
     * This method returns an __Enumeration__ and not an array, since it is very
     * usual to call this function with huge nodes, like root. So, it is a better
     * solution to return an Enumeration and not an array
     */
    protected Enumeration getChildren(Object node) {

        Enumeration theChildren = null;

        // Returns null for the root when grouping is not 0, and for leaves, so callers must check
        // for null.
        if (node == root)
        {
            
            if (groupDataByLevel == 0)
                theChildren = dm.getReferenceSet().elements();
        }
        else if (node instanceof ResultsContainer)
        {
            theChildren = ((ResultsContainer) node).getDescendants().elements();

            if (theChildren == null)
                System.err.println("No children");
                
        }
        else if (node instanceof ResultsComponent)
        {
            theChildren = null;
                
        }
        else 
            theChildren = null;
        
        return theChildren;
    }

    public Object[] getPathToRoot(Object node)
    {
        int i = 0;
        Object[] nodesPath = null;

        // Collects nodes from the leaf upward and then reverses them. A component c in container b
        // under reference a gives {root, a, b, c}. The do-while expects every component to have a
        // father container.
        if (node instanceof ResultsComponent) 
        {
            Vector pathToRoot = new Vector();
            ResultsComponent rc = (ResultsComponent) node;
            pathToRoot.addElement(node);

            ResultsContainer rf = (ResultsContainer) rc.getFather();
            do {
                pathToRoot.addElement(rf);
                rf = rf.getFather();
            } while (rf != null);

            pathToRoot.addElement(getRoot());

            nodesPath = new Object[pathToRoot.size()];

            for (i = 0; i < nodesPath.length; i++)
                nodesPath[nodesPath.length - i - 1] = pathToRoot.elementAt(i);
        }
        
        if (node instanceof ResultsContainer) 
        {
            ResultsContainer rc = (ResultsContainer) node;
            Vector pathToRoot = new Vector();
            pathToRoot.addElement(node);

            // A reference has no father: its path is just {root, reference}.
            ResultsContainer rf = rc.getFather();
            while (rf != null) {
                pathToRoot.addElement(rf);
                rf = rf.getFather();
            }

            pathToRoot.addElement(getRoot());

            nodesPath = new Object[pathToRoot.size()];

            for (i = 0; i < nodesPath.length; i++)
                nodesPath[nodesPath.length - i - 1] = pathToRoot.elementAt(i);
        }

        // Any other kind of node leaves nodesPath null.
        if (node instanceof RootNode) {
            nodesPath = new Object[1];
            nodesPath[0] = node;
        }
        return nodesPath;
    }

    /**
     * This methods returns all leaves present in the subtree with root 'node'
     * Parsing recursively the whole tree may cause in problem if the data is very huge.
     */
    public Vector getAllTheLeaves(Object node) {
        // The Vector returned here is the shared field, so the next call empties and refills the
        // same object.
        allTheLeaves.removeAllElements();
        rec_traverse(node);
        return allTheLeaves;
    }

    public void rec_traverse(Object node)
    {
        if (isLeaf(node))
            allTheLeaves.addElement(node);
        else {
            Enumeration children = getChildren(node);

            // The root has no children when groupDataByLevel is not 0.
            while (children != null && children.hasMoreElements())
                rec_traverse(children.nextElement());
        }
    }

    class RootNode 
    {
        private String label = null;

        public String toString()
        {
            return label;
        }

        void setLabel(String label)
        {
            this.label = label;
        }
        
        String getLabel()
        {
            return label;
        }
    }

    public void expandAllTheNodes(int selectedRow) 
    {
        // A row with no path gives null, which recExpand ignores.
        final TreePath path = theTree.getPathForRow(selectedRow);

        Runnable cc = new Runnable() {
                public void run() {
                    // The tree is expanded on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                Cursor defaultC = theTree.getCursor();
                                recExpand(path);
                                theTree.setCursor(defaultC);
                            }
                        });
                }
            };

        // A thread of its own hands the expansion to the event thread, so this call returns at
        // once; the tree's cursor is restored when it finishes.
        new Thread(cc).start();
    }

    /**
     * Expands the path and then each child's path depth-first, stopping at leaves.
     */
    private void recExpand(TreePath path) {

        if (path == null)
            return;

        Object lastNode = path.getLastPathComponent();

        theTree.expandPath(path);

        if (isLeaf(lastNode))
            return;
        
        Enumeration children = getChildren(lastNode);

        while (children != null && children.hasMoreElements())
            recExpand(path.pathByAddingChild(children.nextElement()));
    }

    /**
     * Everything except containers, including the root, is suitable for a popup.
     */
    public boolean isPopupSuitable(Object obj) {
        if (! (obj instanceof ResultsContainer))
            return true;
        else
            return false;
    }

    /**
     * When run, fires a structure change for the given ancestor path.
     */
    class Reloader implements Runnable {

        Object[] path = null;

        public Reloader(Object[] pp) {
            path = pp;
        }

        public void run() 
        {
            fireTreeStructureChanged(ResultsTreeTableModel.this,
                                     path,
                                     null,
                                     null);
        } 
    }
}
