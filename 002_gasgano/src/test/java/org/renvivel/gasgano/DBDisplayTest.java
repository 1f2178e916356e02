/*
 * Fills two H2 databases in a class-wide temporary folder, through JDBC URLs handled by the driver
 * loaded in start(). It then opens one main window, shared by every test, with settings that point
 * at those databases. Helper methods answer password dialogs by title, open the browser from the
 * File menu, and read tree-table rows as text. Each test that opens a browser disposes it at the
 * end, so open() in the next test finds the new frame.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.database.DBFileDescription;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.gui.DBTreeTableModel;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * The observations database browser with OB status, on H2 files
 * holding the schema and the sample rows of stubs/db, reached through the
 * Sybase driver stand-in: the main window labels observations with their OB
 * status; File > Browse Observations Database asks the password and shows
 * programs, observations, frames and a frame's keywords; an empty or wrong
 * password loads nothing and Load tries again.
 */
public class DBDisplayTest {

    /**
     * Static, as a class rule, because start() runs once before any test and already needs the
     * folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WindowFixture w;

    @BeforeClass
    public static void start() throws Exception {
        String res = "/org/renvivel/gasgano/datamodel/database/";
        // Both URLs carry a file path inside the folder, so each database lives in its own file.
        String obs = "jdbc:sybase:Tds:" + tmp.getRoot() + "/observations";
        String obrep = "jdbc:sybase:Tds:" + tmp.getRoot() + "/obrep2";
        // Loading the driver class registers it with DriverManager before the connections below
        // are made.
        Class.forName("com.sybase.jdbc.SybDriver");
        try (Connection c = DriverManager.getConnection(obs, "sa", "pw");
             Connection o = DriverManager.getConnection(obrep, "sa", "pw")) {
            // For each database, the schema script from the resources runs before the sample rows
            // from stubs/db, because the rows need the tables.
            RunScript.execute(c, new InputStreamReader(DBDisplayTest.class.getResourceAsStream(res + "observations.sql")));
            RunScript.execute(c, new FileReader("stubs/db/observations.sql"));
            RunScript.execute(o, new InputStreamReader(DBDisplayTest.class.getResourceAsStream(res + "obrep2.sql")));
            RunScript.execute(o, new FileReader("stubs/db/obrep2.sql"));
            // These two OB rows give observation 100 the code 'C' and observation 101 the code
            // 'Q', which observationLabelsCarryTheOBStatus checks.
            o.createStatement().execute("insert into obs_blocks values (100, '060.A-9001(A)', 'C'), (101, '060.A-9001(A)', 'Q')");
        }
        // The settings are passed as KEY=VALUE text. DBOBS_PERIOD=080 selects the single program
        // 080.A-0001(A) that the browser test expects on opening.
        w = new WindowFixture(tmp.getRoot(), "DBOBS_SERVER_URL=" + obs, "DBOBS_USERID=sa", "DBOBS_REQUIRED=true",
                              "DBOBS_PERIOD=080", "DB_INSTRUMENTS=SPECTRO;IMAGER", "DB_SERVER_URL=" + obrep,
                              "DB_USER_NAME=sa", "OB_STATUS_FROM_DB_REQUIRED=true");
        // While it starts, the window asks for the OB database password, so this is answered
        // before waiting for loading to end.
        answer("Enter OB Database password", "pw");
        w.loaded();
    }

    /** Answers the password dialog of the given title. */
    static void answer(String title, String password) throws Exception {
        // waitFor repeats the lambda until it returns a non-null value. Matching requires both the
        // exact title and a showing dialog.
        JDialog dialog = waitFor(() -> {
            // Seen under the tree lock, a showing dialog has posted its shown event, on which
            // JOptionPane clears its value: the OK below comes after it.
            Window[] windows = Window.getWindows();
            synchronized (w.window.getTreeLock()) {
                for (Window window : windows) {
                    if (window instanceof JDialog && window.isShowing()
                        && title.equals(((JDialog) window).getTitle())) return (JDialog) window;
                }
            }
            return null;
        });
        onEdt(() -> {
            // The text goes into the first password field, then every button labelled OK is
            // clicked.
            find(dialog.getContentPane(), JPasswordField.class).get(0).setText(password);
            for (AbstractButton b : find(dialog.getContentPane(), AbstractButton.class)) {
                if ("OK".equals(b.getText())) b.doClick();
            }
            return null;
        });
    }

    /** Opens the browser from the main window's menu and answers its password. */
    static DBDisplay open(String password) throws Exception {
        // The click is queued rather than run through onEdt: a modal JOptionPane prompt would
        // block the click until it is answered, so the test thread stays free to answer it.
        SwingUtilities.invokeLater(() -> {
            for (JMenuItem item : find(w.window.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
                if ("Browse Observations Database...".equals(item.getText())) item.doClick();
            }
        });
        answer("Enter Observations Database password", password);
        // The browser frame is found by waiting for a showing DBDisplay among all frames.
        return waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof DBDisplay && f.isShowing()) return (DBDisplay) f;
            }
            return null;
        });
    }

    /** The rows of a tree-table as "label|column 1|column 2". */
    static List<String> rows(JTable table) throws Exception {
        return onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++) {
                String row = table.getValueAt(r, 0).toString();
                // Columns 1 and 2 are appended only while they are non-null, and appending stops
                // at the first null. A frame row reads "SPEC....fits|UNCLASSIFIED|SPECTRO", while
                // a program row is its label alone.
                for (int c = 1; c < 3 && table.getValueAt(r, c) != null; c++) row += "|" + table.getValueAt(r, c);
                rows.add(row);
            }
            return rows;
        });
    }

    static String status(DBDisplay display) throws Exception {
        // The status label is taken as the content pane's third component (index 2), so this
        // depends on how DBDisplay lays out its content.
        return onEdt(() -> ((JLabel) display.getContentPane().getComponent(2)).getText());
    }

    @Test
    public void observationLabelsCarryTheOBStatus() throws Exception {
        DFSFileTreeTable table = w.table;
        // The last row is taken after row 1 has been expanded, so it counts the rows added by that
        // expansion.
        onEdt(() -> { table.getTree().expandRow(1); table.getTree().expandRow(table.getRowCount() - 1); return null; });
        List<String> rows = rows(table);
        assertTrue(rows.toString(), rows.contains("100     (completed)"));
        // A code without a description is shown as it is.
        assertTrue(rows.toString(), rows.contains("101     (Q)"));
        // Observation 200 gets no row in the insert at start(), and is shown with no status.
        assertTrue(rows.toString(), rows.contains("200     (no status available)"));
    }

    @Test
    public void programsObservationsFramesAndKeywords() throws Exception {
        DBDisplay display = open("pw");
        JTreeTable table = onEdt(() -> find(display.getContentPane(), JTreeTable.class).get(0));
        // The first row is the root, whose label carries the status text; below it is the one
        // program of period 080.
        assertEquals("[Displaying 1 programs  Unfiltered., 080.A-0001(A)]", rows(table).toString());

        // A double click on the program's label expands it (the click reaches the tree).
        onEdt(() -> {
            // A press with click count 2 is dispatched at the centre of row 1's bounds, to the
            // table rather than to the tree.
            Rectangle r = table.getTree().getRowBounds(1);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // Four rows means the root, the program, and observations 200 and 201.
        waitFor(() -> table.getRowCount() == 4 ? "" : null);
        // Expanded again, the observation shows its frames once.
        onEdt(() -> { table.getTree().expandRow(2); table.getTree().collapseRow(2); table.getTree().expandRow(2); return null; });
        assertEquals("[Displaying 1 programs  Unfiltered., 080.A-0001(A), 200 bias_set (completed), "
                     + "SPEC.2007-10-01T01:00:00.000.fits|UNCLASSIFIED|SPECTRO, "
                     + "SPEC.2007-10-01T01:02:00.000.fits|UNCLASSIFIED|SPECTRO, 201 science_1 (accepted)]",
                     rows(table).toString());

        // Selecting a frame shows its keywords, the extension table's among them.
        onEdt(() -> { table.getTree().setSelectionRow(3); return null; });
        // The detail panel appears after the selection, so the test waits until a FitsFileDisplay
        // is present.
        FitsFileDisplay detail = waitFor(() -> {
            List<FitsFileDisplay> d = find(display.getContentPane(), FitsFileDisplay.class);
            return d.isEmpty() ? null : d.get(0);
        });
        List<String> keywords = onEdt(() -> {
            List<String> k = new ArrayList<String>();
            for (JTable t : find(detail, JTable.class)) {
                // Name=value pairs are collected from every table in the panel, so keywords from
                // the extension table are included too.
                for (int r = 0; r < t.getRowCount(); r++) k.add(t.getValueAt(r, 0) + "=" + t.getValueAt(r, 1));
            }
            return k;
        });
        assertTrue(keywords.toString(), keywords.containsAll(
            Arrays.asList("OBS.NAME=bias_set", "TELESCOP=TEL1", "DPR.TYPE=BIAS", "DET.NDIT=1")));

        // Period and instrument typed in the boxes: Load reads with them (the password is kept).
        onEdt(() -> {
            List<JComboBox> boxes = find(display.getContentPane(), JComboBox.class);
            // Setting the editors directly sets the period to "All" and the instrument to IMAGER.
            // No answer() follows, because Load reuses the password it already has.
            boxes.get(0).getEditor().setItem("All");
            boxes.get(1).getEditor().setItem("IMAGER");
            for (AbstractButton b : find(display.getContentPane(), AbstractButton.class)) {
                if ("Load".equals(b.getText())) b.doClick();
            }
            return null;
        });
        assertEquals("[Displaying 1 programs  Unfiltered., 081.B-0002(A)]", rows(table).toString());
        // Disposing the browser means the next open() cannot find this old frame still showing.
        onEdt(() -> { display.dispose(); return null; });
    }

    @Test
    public void emptyOrWrongPasswordLoadsNothingAndLoadTriesAgain() throws Exception {
        // An empty password leaves only the root row and a "Nothing loaded" status.
        DBDisplay display = open("");
        JTreeTable table = onEdt(() -> find(display.getContentPane(), JTreeTable.class).get(0));
        assertTrue(status(display), status(display).startsWith("Nothing loaded"));
        assertEquals(1, rows(table).size());

        AbstractButton load = onEdt(() -> {
            for (AbstractButton b : find(display.getContentPane(), AbstractButton.class)) {
                if ("Load".equals(b.getText())) return b;
            }
            return null;
        });
        // This is queued for the same reason as in open(): Load asks for the password again, and
        // the test answers it.
        SwingUtilities.invokeLater(load::doClick);
        answer("Enter Observations Database password", "wrong");
        assertTrue(status(display), status(display).startsWith("Nothing loaded"));

        SwingUtilities.invokeLater(load::doClick);
        answer("Enter Observations Database password", "pw");
        // Two rows means the root plus the one program.
        waitFor(() -> table.getRowCount() == 2 ? "" : null);
        assertTrue(status(display), status(display).startsWith("1 programs"));
        onEdt(() -> { display.dispose(); return null; });
    }

    /**
     * The model under the browser: filling an observation and reading one frame report success;
     * expand all expands every node on the event thread; a telescope added while the tree is
     * grouped by telescope reloads the tree.
     */
    @Test
    public void modelQueriesExpandAllAndTelescopeEvents() throws Exception {
        // The model built below takes its period and instrument from these settings in the shared
        // PropertyDB.
        PropertyDB.getInstance().setProperty("DBOBS_PERIOD", "080");
        PropertyDB.getInstance().setProperty("DBOBS_INSTRUMENT", "All");
        DBDataModel dm = new DBDataModel();
        // Returning "pw" from both methods lets the model connect without any dialog.
        dm.setPasswordSource(new PasswordSource() {
            public String getPassword(String user, String prompt, String key) { return "pw"; }
            public String popupPasswordPrompt(String user, String prompt, String key) { return "pw"; }
        });
        dm.setDefaultFileDescription(new DBFileDescription());
        // init() comes before getProgramAt(0); createObservations then gives the program its
        // observations, and fillObservation gives the observation its frames.
        assertTrue(dm.init());
        DBContainer prog = dm.getProgramAt(0);
        dm.createObservations(prog);
        DBContainer obs = (DBContainer) prog.elementAt(0);
        assertTrue(dm.fillObservation(prog, obs));
        DBOBComponent frame = (DBOBComponent) obs.elementAt(0);
        frame.freeHeaderMemory();
        // selectSingleFrame is checked on a frame whose header memory has just been freed.
        assertTrue(dm.selectSingleFrame(frame));

        DBTreeTableModel model = new DBTreeTableModel(dm);
        // The table, the model's tree and the expansion listener are all set up on the event
        // thread before updateTree.
        JTreeTable table = onEdt(() -> {
            JTreeTable t = new JTreeTable(model);
            model.setTree(t.getTree());
            t.getTree().addTreeExpansionListener(model);
            model.updateTree();
            return t;
        });
        // A Vector is used because the listener adds entries on whatever thread fires the event,
        // while the test thread reads them.
        List<Boolean> expandedOnEdt = new Vector<Boolean>();
        table.getTree().addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) { expandedOnEdt.add(SwingUtilities.isEventDispatchThread()); }
            public void treeCollapsed(TreeExpansionEvent e) { }
        });
        onEdt(() -> { model.expandAllTheNodes(0); return null; });
        // root, the program, observation 200 and its 2 frames, observation 201 and its frame
        waitFor(() -> table.getRowCount() == 7 ? "" : null);
        // The non-empty check keeps the assertion from passing when no expansion was recorded at
        // all.
        assertTrue(expandedOnEdt.toString(), !expandedOnEdt.isEmpty() && !expandedOnEdt.contains(Boolean.FALSE));

        List<TreeModelEvent> changes = new Vector<TreeModelEvent>();
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { changes.add(e); }
        });
        // Level 2 groups the tree by telescope. The changes are cleared after the regrouping, so
        // its own events are not counted.
        onEdt(() -> { model.setGroupDataByLevel(2); return null; });
        changes.clear();
        dm.fireDataModelChangeEvent(new DataModelEvent(DataModelEvent.TELESCOPE_ADDED, dm.addTelescope("TEL9")));
        // Exactly one structure change, whose path starts at the root, means the whole tree was
        // reloaded.
        assertEquals(1, changes.size());
        assertEquals(model.getRoot(), changes.get(0).getPath()[0]);
        dm.cleanup();
    }
}
