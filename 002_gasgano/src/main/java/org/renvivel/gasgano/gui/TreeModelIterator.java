package org.renvivel.gasgano.gui;

import java.util.Vector;

import javax.swing.tree.TreePath;

/*
 * Walks the leaves of a TreeTableModel. Pass to the constructor the model and
 * the starting path; each call to iteratePath() advances the path held in
 * getCurrentPath().
 */

public class TreeModelIterator {

    private TreeTableModel tm = null;
    private Vector currentPath = null;
    private boolean hasIterated = false;

    /**
     *  Starts at the given path, or at the root of the model when the path
     *  is null or empty.
     */
    public TreeModelIterator(TreeTableModel model, TreePath initPath) {

        tm = model;
        currentPath = new Vector();
        Object [] path = null;

        // A null or empty path starts the walk at the model root.
        if ((initPath == null) || (initPath.getPathCount() <= 0))
            currentPath.addElement(tm.getRoot());
        else
        {
            path = initPath.getPath();
            for (int i = 0; i < path.length; i++)
                currentPath.addElement(path[i]);
        }
    }

    public Vector getCurrentPath() {
        return currentPath;
    }

    /**
     *  Moves the path to the next sibling of the last node, descending to its
     *  first leaf, or drops the last node when it has no next sibling.
     */
    public void iteratePath() {

        int depthPath = currentPath.size();

        // Depth 1 means the path holds only the start node; that case descends to its first leaf,
        // or leaves the path unchanged when it has no children.
        Object auxNode = currentPath.elementAt(depthPath - 1);

        if (depthPath > 1)
        {
            Object parent = currentPath.elementAt(depthPath - 2);
            // Position of the last node within its parent, used to find the next sibling.
            int newIndex = tm.getIndexOfChild(parent, auxNode);

            // Check if the newIndex is the last node of the parent
            // This means the newIndex+1 doesn't exists
            if (newIndex+1 < tm.getChildCount(parent))
            {
                auxNode = tm.getChild(parent, newIndex + 1);
                // Substitute the new node for the old one
                currentPath.setElementAt(auxNode, depthPath - 1);

                // Descends through first children until it reaches a node with no children, which
                // may be an empty container.
                while (tm.getChildCount(auxNode) > 0) 
                {
                    auxNode = tm.getChild(auxNode, 0);                
                    currentPath.addElement(auxNode);
                }
            }
            else
                currentPath.removeElementAt(depthPath - 1);
        }
        else {
            while (tm.getChildCount(auxNode) > 0) {
                auxNode = tm.getChild(auxNode, 0);
                currentPath.addElement(auxNode);
            }
        }
    }
}
