package org.renvivel.gasgano.gui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A table whose first column draws a tree. The tree and the table share one
 * selection: selecting a path in the tree selects its row in the table and
 * the other way round.
 */
public class JTreeTable extends de.javagl.treetable.JTreeTable {

    /** The tree that draws the first column; its model is the tree-table model. */
    protected JTree tree;

    private boolean settling = false;
    private Object settledNode = null;

    public JTreeTable(TreeTableModel treeTableModel) {
        super(treeTableModel);
        tree = getTree();
        // The column class of the tree column is this package's TreeTableModel.
        setDefaultRenderer(TreeTableModel.class,
                           getDefaultRenderer(de.javagl.treetable.TreeTableModel.class));
        setDefaultEditor(TreeTableModel.class,
                         getDefaultEditor(de.javagl.treetable.TreeTableModel.class));
        // A Ctrl- or Shift-press is the table's alone: handed on to the tree as well, it
        // would change the shared selection a second time.
        setDefaultEditor(de.javagl.treetable.TreeTableModel.class, new TreeTableCellEditor() {
            public boolean isCellEditable(EventObject e) {
                return !(e instanceof MouseEvent
                         && (((MouseEvent) e).isControlDown() || ((MouseEvent) e).isShiftDown()))
                    && super.isCellEditable(e);
            }
        });
    }

    /**
     * The tree column answers with the base class's own marker, which its editor
     * looks for when it hands mouse clicks on to the tree (expand, collapse).
     */
    public Class getColumnClass(int column) {
        Class c = super.getColumnClass(column);
        return (c == TreeTableModel.class) ? de.javagl.treetable.TreeTableModel.class : c;
    }

    /** Told of the lead node once the selection has settled. */
    public interface SettledSelectionListener {
        void selectionSettled(Object node);
    }

    /**
     * One click changes the selection several times (set, clear, add). The listener is told once
     * the selection has settled, with the lead node (null for none), and only when that node is
     * not the one it was last told of.
     */
    public void addSettledSelectionListener(final SettledSelectionListener listener) {
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (settling) {
                    return;
                }
                settling = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        settling = false;
                        // The tree's own lead path is updated after its listeners are told; the model's is current.
                        TreePath path = tree.getSelectionModel().getLeadSelectionPath();
                        Object node = (path == null) ? null : path.getLastPathComponent();
                        if (node != settledNode) {
                            settledNode = node;
                            listener.selectionSettled(node);
                        }
                    }
                });
            }
        });
    }

    /**
     * The next settled selection is told even when its node is the one last told of.
     */
    public void forgetSettledSelection() {
        settledNode = null;
    }
}
