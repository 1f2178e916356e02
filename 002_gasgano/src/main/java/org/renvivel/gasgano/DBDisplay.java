/*
 * Builds the database browser window and ties its parts together: the DBDataModel feeds a
 * DBTreeTableModel, which backs a JTreeTable whose tree is handed back to the model. Load stores
 * the period and instrument boxes' text in PropertyDB and asks the model to reload, and the
 * program field and its button are enabled only after a load succeeds. When a selection in the
 * tree-table settles, showDetailOf fills the lower pane of the split. Closing the window disposes
 * it, and the data model is then cleaned up.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.database.DBFileDescription;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.gui.DBTreeTableModel;
import org.renvivel.gasgano.gui.DFSFileTreeCellRenderer;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.gui.PasswordDialog;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The observations database browser: the programs of the chosen period and
 * instrument (DBOBS_PERIOD, DBOBS_INSTRUMENT), their observations and frames
 * in a tree-table over a DBTreeTableModel, loaded when expanded, and the
 * keywords of the selected frame below it.
 */
public class DBDisplay extends JFrame {

    private DBDataModel dm;
    private DBTreeTableModel model;
    private JTreeTable treeTable;
    private JPanel detail = new JPanel(new BorderLayout());

    private JComboBox period = new JComboBox();
    private JComboBox instrument = new JComboBox();
    private JTextField program = new JTextField(12);
    private JButton addProgram = new JButton("Add Program");
    private JLabel status = new JLabel(" ");

    public DBDisplay() {
        super("Observations Database");

        dm = new DBDataModel();
        dm.setPasswordSource(new PasswordDialog(this));
        dm.setDefaultFileDescription(new DBFileDescription());

        model = new DBTreeTableModel(dm);
        treeTable = new JTreeTable(model);
        // The table is built from the model first, and only then can the model be given the
        // table's tree.
        model.setTree(treeTable.getTree());
        treeTable.getTree().setCellRenderer(new DFSFileTreeCellRenderer());
        // The model receives the expansion events of the very tree it was handed above.
        treeTable.getTree().addTreeExpansionListener(model);
        treeTable.addSettledSelectionListener(new JTreeTable.SettledSelectionListener() {
            public void selectionSettled(Object node) {
                showDetailOf(node);
            }
        });
        treeTable.setFillsViewportHeight(true);
        treeTable.getColumnModel().getColumn(0).setPreferredWidth(350);
        model.updateTree();

        PropertyDB prop = PropertyDB.getInstance();
        period.setEditable(true);
        period.addItem("All");
        // Avoids a second "All" entry. With DBOBS_PERIOD "All" the box holds one item; with any
        // other stored value, say "X", it holds "All" and "X".
        if (!"All".equals(prop.getProperty("DBOBS_PERIOD"))) {
            period.addItem(prop.getProperty("DBOBS_PERIOD"));
        }
        period.setSelectedItem(prop.getProperty("DBOBS_PERIOD"));
        // The box is made editable before the stored value is selected. An uneditable JComboBox
        // ignores setSelectedItem for an item not in its list, so a stored instrument missing from
        // dbInstruments would not be shown.
        instrument.setEditable(true);
        instrument.addItem("All");
        Vector instruments = GasProp.getProperties().dbInstruments;
        for (int i = 0; i < instruments.size(); i++) {
            instrument.addItem(instruments.elementAt(i));
        }
        instrument.setSelectedItem(prop.getProperty("DBOBS_INSTRUMENT"));

        JButton load = new JButton("Load");
        load.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadPrograms();
            }
        });
        ActionListener add = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addSingleProgram();
            }
        };
        // The button and Enter in the field share one listener. Both stay disabled until
        // loadPrograms reports a successful load.
        addProgram.addActionListener(add);
        program.addActionListener(add);
        addProgram.setEnabled(false);
        program.setEnabled(false);

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(new JLabel("Period:"));
        controls.add(period);
        controls.add(new JLabel("Instrument:"));
        controls.add(instrument);
        controls.add(load);
        controls.add(new JLabel("   Program:"));
        controls.add(program);
        controls.add(addProgram);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                          new JScrollPane(treeTable), detail);
        split.setResizeWeight(0.5);
        split.setDividerLocation(300);
        getContentPane().add(controls, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);

        // windowClosed fires only because the close operation below disposes the frame. With
        // JFrame's default of hiding, dm.cleanup would not run.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                dm.cleanup();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(900, 700));
    }

    /**
     * Reads the programs of the chosen period and instrument (the password is
     * asked at the first connection). An empty password loads nothing; a
     * failed connection says so. Either way Load can be tried again.
     */
    public void loadPrograms() {
        // The boxes' text as typed, whether or not it has been committed yet.
        PropertyDB.getInstance().setProperty("DBOBS_PERIOD", period.getEditor().getItem().toString().trim());
        PropertyDB.getInstance().setProperty("DBOBS_INSTRUMENT", instrument.getEditor().getItem().toString().trim());
        // The old selection and detail are dropped before reloading, so the keywords of a frame
        // from the previous load do not stay on screen.
        treeTable.forgetSettledSelection();
        showDetail(null);

        // False covers both an empty password and a failed connection; the status text below names
        // both cases.
        boolean loaded = model.periodSelectionChanged();
        // The tree is refreshed whether or not the load succeeded.
        model.updateTree();
        addProgram.setEnabled(loaded);
        program.setEnabled(loaded);
        if (loaded) {
            status.setText(dm.getProgramCount() + " programs of "
                           + PropertyDB.getInstance().getProperty("DBOBS_SERVER_URL"));
        } else {
            status.setText("Nothing loaded: no password given, or no connection to "
                           + PropertyDB.getInstance().getProperty("DBOBS_SERVER_URL") + ". Load tries again.");
        }
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugDatabase))
            System.out.println("Observations database: " + status.getText());
    }

    /**
     * Adds the program named in the program field, whatever the period.
     */
    public void addSingleProgram() {
        String name = program.getText().trim();
        // A blank or all-space name is ignored and the status is left as it was.
        if (name.length() > 0) {
            model.addSingleProgram(name);
            status.setText(dm.getProgramCount() + " programs of "
                           + PropertyDB.getInstance().getProperty("DBOBS_SERVER_URL"));
        }
    }

    /**
     * Shows the keywords of the selected frame, read again from the database
     * (a frame keeps none once its observation is loaded).
     */
    private void showDetailOf(Object node) {
        JComponent c = null;
        if (node instanceof DBOBComponent) {
            DBOBComponent frame = (DBOBComponent) node;
            // The order matters here: the frame's held header is dropped, then the model reads
            // this one frame, and only then is its display component taken.
            frame.freeHeaderMemory();
            dm.selectSingleFrame(frame);
            c = frame.getDisplayComponent();
        }
        showDetail(c);
    }

    /**
     * A null component leaves the pane empty. The pane is revalidated and repainted because
     * removeAll and add alone do not lay out or redraw a container that is already shown.
     */
    private void showDetail(JComponent c) {
        detail.removeAll();
        if (c != null) {
            detail.add(c, BorderLayout.CENTER);
        }
        detail.revalidate();
        detail.repaint();
    }
}
