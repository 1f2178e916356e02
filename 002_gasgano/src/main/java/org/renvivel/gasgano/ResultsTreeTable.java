package org.renvivel.gasgano;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.gui.DFSFileTreeCellRenderer;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.gui.ResultsTreeTableModel;

/**
 * The results browser tree: references, their labels and frames, shown as a
 * tree-table over a ResultsTreeTableModel.
 */
public class ResultsTreeTable extends JTreeTable {

    static final long serialVersionUID = 1L;

    public ResultsTreeTable(ResultsTreeTableModel treeTableModel) {
        super(treeTableModel);

        // Allow multiple, non-contiguous selections
        getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        getTree().setCellRenderer(new DFSFileTreeCellRenderer());
        setIntercellSpacing(new Dimension(5,1));
    }

    /**
     * The loaded files behind the selected frames. A frame is linked to the
     * file component whose file system base name is the frame name plus
     * ".fits"; frames without such a file are left out, and a file selected
     * through several frames is listed once.
     *
     * @return a Vector of OBComponents.
     */
    public Vector<OBComponent> getSelectedOBComponents() {
        Vector<OBComponent> retval = new Vector<OBComponent>();
        TreePath paths[] = getTree().getSelectionPaths();

        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                Object node = paths[i].getLastPathComponent();
                if (node instanceof ResultsComponent) {
                    OBComponent obc = DFSDataModel.getDataModel().getObComponentByFilesystemBaseName(
                        ((ResultsComponent) node).getId() + ".fits");
                    if (obc != null && !retval.contains(obc)) {
                        retval.addElement(obc);
                    }
                }
            }
        }
        return retval;
    }
}
