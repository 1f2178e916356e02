package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.gui.ResultsTreeTableModel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The results browser: the references, labels and frames of a results buffer
 * in a ResultsTreeTable with its control panel, and the details of the
 * selected frame (the loaded file of the same name) below it.
 */
public class ResultsDisplay extends JFrame implements TreeSelectionListener {

    private ResultsTreeTableModel model;
    private ResultsTreeTable treeTable;
    private TreeControlPanel controlPanel;
    private JPanel detail = new JPanel(new BorderLayout());

    /**
     * @param mainDisplay the main window, whose toolbar actions the control panel calls.
     * @param resultsModel the parsed results buffer.
     * @param title the name of the results buffer, shown in the title.
     */
    public ResultsDisplay(GasganoDisplay mainDisplay, ResultsModel resultsModel, String title) {
        super("Results: " + title);

        model = new ResultsTreeTableModel(resultsModel);
        treeTable = new ResultsTreeTable(model);
        model.setTree(treeTable.getTree());
        treeTable.setFillsViewportHeight(true);
        treeTable.getTree().addTreeSelectionListener(this);
        model.updateTree();

        controlPanel = new TreeControlPanel(treeTable, model, mainDisplay);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                          new JScrollPane(treeTable), detail);
        split.setResizeWeight(0.5);
        split.setDividerLocation(300);
        getContentPane().add(controlPanel, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(900, 700));
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugDataModelEvent))
            System.out.println("Results browser on " + title + ": " + resultsModel.getReferenceCount() + " references");
    }

    /**
     * Shows the details of the selected frame.
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = treeTable.getTree().getSelectionModel().getLeadSelectionPath();
        Object node = (path == null) ? null : path.getLastPathComponent();
        JComponent c = null;

        if (node instanceof ResultsComponent) {
            c = ((ResultsComponent) node).getDisplayComponent();
        }
        detail.removeAll();
        if (c != null) {
            detail.add(c, BorderLayout.CENTER);
        }
        detail.revalidate();
        detail.repaint();
    }
}
