package org.renvivel.gasgano.gui;

import javax.swing.JTree;

/**
 * A table whose first column draws a tree. The tree and the table share one
 * selection: selecting a path in the tree selects its row in the table and
 * the other way round.
 */
public class JTreeTable extends de.javagl.treetable.JTreeTable {

    /** The tree that draws the first column; its model is the tree-table model. */
    protected JTree tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super(treeTableModel);
        tree = getTree();
        // The column class of the tree column is this package's TreeTableModel.
        setDefaultRenderer(TreeTableModel.class,
                           getDefaultRenderer(de.javagl.treetable.TreeTableModel.class));
        setDefaultEditor(TreeTableModel.class,
                         getDefaultEditor(de.javagl.treetable.TreeTableModel.class));
    }

    /**
     * The tree column answers with the base class's own marker, which its editor
     * looks for when it hands mouse clicks on to the tree (expand, collapse).
     */
    public Class getColumnClass(int column) {
        Class c = super.getColumnClass(column);
        return (c == TreeTableModel.class) ? de.javagl.treetable.TreeTableModel.class : c;
    }
}
