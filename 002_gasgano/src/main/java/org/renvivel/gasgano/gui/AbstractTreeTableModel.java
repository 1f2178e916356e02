package org.renvivel.gasgano.gui;

/**
 * Base of the tree-table models. The subclasses supply the root through
 * <code>getRoot()</code>, so no root is handed to the constructor.
 */
public abstract class AbstractTreeTableModel extends de.javagl.treetable.AbstractTreeTableModel
                                             implements TreeTableModel {

    public AbstractTreeTableModel() {
        super(null);
    }

    /**
     * The tree column is editable, so that the mouse events reach the tree
     * (expand and collapse handles).
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public Class getColumnClass(int column) {
        return (column == 0) ? TreeTableModel.class : Object.class;
    }
}
