/*
 * Builds and runs the main window around a tree-table of the shared DFSDataModel. The constructor
 * wires the pieces together: the table model, the table, the control panel, a split pane whose
 * lower detail pane follows the settled selection, the menu bar and an optional refresh timer.
 * Reading data never runs on the event thread: updating, reloading, reclassifying and dropped
 * files each start a named thread on the data model, and tree refreshes after reclassifying and
 * filtered reloads return to the event thread through invokeLater. Settings saved in the
 * preferences dialog come back through applyProperties, which applies them again and rereads the
 * files. main applies the startup settings, then builds the window on the event thread and calls
 * loadData.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.dfs.datatransfer.FileListEvent;
import org.renvivel.dfs.datatransfer.FileListImportListener;
import org.renvivel.dfs.services.gui.FileImageDisplayService;
import org.renvivel.gasgano.datamodel.ObsStatusDescription;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFileReport;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.dfspipeline.DFSPipelineEnvironment;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.DFSFileTreeTableModel;
import org.renvivel.gasgano.gui.DataModelUpdateDialog;
import org.renvivel.gasgano.gui.PropertyEditor;
import org.renvivel.gasgano.gui.ClassificationBuilder;
import org.renvivel.gasgano.gui.FilterBuilder;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.gui.KeywordListEditorFrame;
import org.renvivel.gasgano.gui.KeywordListLoader;
import org.renvivel.gasgano.gui.KeywordTable;
import org.renvivel.gasgano.gui.PasswordDialog;
import org.renvivel.gasgano.gui.ReportViewer;
import org.renvivel.gasgano.gui.ScriptBoard;
import org.renvivel.gasgano.keyword.ExpressionTable;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;

/**
 * The main window of Gasgano: the tree-table of the data files with its
 * control panel, and the details of the selected node below it.
 */
public class GasganoDisplay extends JFrame implements FileListImportListener {

    /**
     * Shared with the background threads started below; the window only asks it to update, reload,
     * reclassify or add files, and checks isUpdating before most of these.
     */
    private DFSDataModel dataModel;
    /**
     * Table model over the data model; it is given the table's tree right after the table is
     * built, before the first updateTree.
     */
    private DFSFileTreeTableModel model;
    private DFSFileTreeTable treeTable;
    private TreeControlPanel controlPanel;
    /**
     * Holds at most one component, the detail view of the current node; showDetail replaces it
     * each time.
     */
    private JPanel detail = new JPanel(new BorderLayout());
    /**
     * Stays null when UPDATE_TIMER is zero, negative, missing or not a number; setUpdateTimer
     * replaces it on each call.
     */
    private Timer updateTimer = null;
    /**
     * Created lazily on first use and then kept, so later calls show the same window with its
     * state.
     */
    private ScriptBoard scriptBoard = null;
    private ClassificationBuilder ruleBuilder = null;
    private KeywordListEditorFrame keywordListEditor = null;

    /** The menus on which the jobs of the main window hang. */
    private JMenu fileMenu = new JMenu("File");
    private JMenu toolsMenu = new JMenu("Tools");
    /**
     * Emptied and filled again by fillCustomMenu each time the menu is selected, so it always
     * reflects the current settings.
     */
    private JMenu customMenu = new JMenu("Custom");
    private JMenu optionsMenu = new JMenu("Options");

    public GasganoDisplay(DFSDataModel dataModel) {
        super("Gasgano");
        this.dataModel = dataModel;

        // The model is built first, the table is built from it, and then the model gets the
        // table's tree; updateTree at 106 relies on this order.
        model = new DFSFileTreeTableModel(dataModel);
        treeTable = new DFSFileTreeTable(model);
        model.setTree(treeTable.getTree());
        // Columns keep the widths they are given (no fitting to the window), so a
        // width set by hand is the one stored and restored.
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column 0, the tree column, is skipped; every other column starts at 150 pixels before
        // setColumnWidths is applied.
        for (int i = 1; i < treeTable.getColumnCount(); i++) {
            treeTable.getColumnModel().getColumn(i).setPreferredWidth(150);
        }
        treeTable.setColumnWidths();
        treeTable.setFillsViewportHeight(true);
        // Files dropped on the table arrive in importFileListEvent.
        treeTable.addFileListImportListener(this);
        // The detail pane is rebuilt only when the table reports a settled selection, not on every
        // selection change.
        treeTable.addSettledSelectionListener(new DFSFileTreeTable.SettledSelectionListener() {
            public void selectionSettled(Object node) {
                showDetailOf(node);
            }
        });
        model.updateTree();

        controlPanel = new TreeControlPanel(treeTable, model, this);
        // The control panel becomes the handler that the shared FileImageDisplayService calls to
        // display file images.
        FileImageDisplayService.getInstance().setFileImageDisplayHandler(controlPanel);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                          new JScrollPane(treeTable), detail);
        // A weight of 0.5 splits any change in window height equally between the tree and the
        // detail pane; the divider starts 380 pixels down.
        split.setResizeWeight(0.5);
        split.setDividerLocation(380);
        getContentPane().add(controlPanel, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);

        setJMenuBar(createMenuBar());
        // Closing the main window ends the whole process, whereas a results browser is only
        // disposed.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(new Dimension(1100, 800));

        setUpdateTimer();

        // The control panel receives pipeline status only when running inside a pipeline
        // environment.
        if (DFSPipelineEnvironment.getInstance().isPipelineEnvironment()) {
            DFSPipelineEnvironment.getInstance().addDFSPipelineStatusListener(controlPanel);
        }
    }

    /**
     * Refreshes the data every UPDATE_TIMER minutes (0: never).
     */
    private void setUpdateTimer() {
        // The old timer is stopped first, so calling this again from applyProperties never leaves
        // two timers refreshing.
        if (updateTimer != null) {
            updateTimer.stop();
            updateTimer = null;
        }
        int minutes = 0;
        try {
            // A missing setting also lands in the catch, because parsing null throws
            // NumberFormatException, so minutes stays 0. For example, "5" gives a delay of 5 *
            // 60000 = 300000 ms, and the Swing timer repeats at that interval.
            minutes = Integer.parseInt(PropertyDB.getInstance().getProperty("UPDATE_TIMER"));
        } catch (NumberFormatException e) {
            System.err.println("UPDATE_TIMER is not a number of minutes: no refresh");
        }
        if (minutes > 0) {
            updateTimer = new Timer(minutes * 60000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // updateData does nothing while a reading is running, so ticks that fall
                    // during a long reading are dropped rather than queued.
                    updateData();
                }
            });
            updateTimer.start();
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenuItem update = new JMenuItem("Update");
        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateData();
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        JMenuItem preferences = new JMenuItem("Preferences...");
        preferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPreferences();
            }
        });
        optionsMenu.add(preferences);
        JMenuItem rules = new JMenuItem("Classification Rules");
        rules.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editClassificationRules();
            }
        });
        JMenuItem filter = new JMenuItem("File Filter");
        filter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFileFilter();
            }
        });
        JMenuItem keywordLists = new JMenuItem("Keyword Lists");
        keywordLists.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editKeywordLists();
            }
        });
        toolsMenu.add(rules);
        toolsMenu.add(filter);
        toolsMenu.add(keywordLists);
        fileMenu.add(update);
        JMenuItem results = new JMenuItem("Open Results Buffer...");
        results.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openResultsBuffer();
            }
        });
        fileMenu.add(results);
        JMenuItem database = new JMenuItem("Browse Observations Database...");
        database.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openDatabaseBrowser();
            }
        });
        fileMenu.add(database);
        fileMenu.addSeparator();
        fileMenu.add(exit);
        bar.add(fileMenu);
        bar.add(optionsMenu);
        bar.add(toolsMenu);
        bar.add(customMenu);
        // Filling the menu when it is selected, rather than once at startup, picks up custom
        // commands changed in the preferences without a restart.
        customMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                fillCustomMenu();
            }
            public void menuDeselected(MenuEvent e) {
            }
            public void menuCanceled(MenuEvent e) {
            }
        });
        return bar;
    }

    /**
     * Fills the custom menu with the commands of the settings (MENU_CUSTOM1..4,
     * labelled by MENU_CUSTOM1..4_LBL, and MENU_RETRIEVE); each runs on the
     * selected files.
     */
    private void fillCustomMenu() {
        PropertyDB prop = PropertyDB.getInstance();
        // Without removeAll, each opening of the menu would append a second copy of every item.
        customMenu.removeAll();
        // Passes 1 to 4 read MENU_CUSTOM1 to MENU_CUSTOM4, and pass 5 reads MENU_RETRIEVE, which
        // always gets the fixed label "Retrieve Files".
        for (int i = 1; i <= 5; i++) {
            final String cmd = prop.getProperty((i < 5) ? "MENU_CUSTOM" + i : "MENU_RETRIEVE");
            if (cmd == null || cmd.trim().equals("")) {
                continue;
            }
            String label = (i < 5) ? prop.getProperty("MENU_CUSTOM" + i + "_LBL") : "Retrieve Files";
            // A blank or missing label falls back to the command itself: MENU_CUSTOM2 set to "ls"
            // with no MENU_CUSTOM2_LBL gives an item named "ls".
            JMenuItem item = new JMenuItem((label == null || label.trim().equals("")) ? cmd : label);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The command is captured when the menu is built, but the selected files are
                    // taken from the table when the item is clicked.
                    ScriptBoard.runOnSelectedFiles(GasganoDisplay.this, treeTable, cmd);
                }
            });
            customMenu.add(item);
        }
        // The disabled placeholder appears only when all five settings were blank or missing.
        if (customMenu.getMenuComponentCount() == 0) {
            JMenuItem none = new JMenuItem("No custom commands set");
            none.setEnabled(false);
            customMenu.add(none);
        }
    }

    /**
     * Reads the data files with a progress dialog, then keeps the column
     * widths the user sets.
     */
    public void loadData() {
        // The dialog is set up with the data model, started by initTask and shown centred on the
        // window.
        DataModelUpdateDialog dialog = new DataModelUpdateDialog(this, dataModel);
        dialog.initTask();
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // invokeLater runs the column listener registration only after the events already queued
        // on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeTable.registerColumnListener();
            }
        });
    }

    /**
     * Opens the preferences dialog.
     */
    public void showPreferences() {
        new PropertyEditor(this).setVisible(true);
    }

    /**
     * Takes up the settings just saved: verbose level, RA/DEC conversion,
     * refresh timer, display columns and file names; then reads the data
     * files again, all of them if reload is true, else the new and changed ones.
     */
    public void applyProperties(boolean reload) {
        try {
            // A missing or non-numeric VERBOSE_LEVEL leaves the current debug level in place.
            PropertyDB.getInstance().setDebugLevel(
                Integer.parseInt(PropertyDB.getInstance().getProperty("VERBOSE_LEVEL")));
        } catch (NumberFormatException e) {
            System.err.println("VERBOSE_LEVEL is not a number: debug level unchanged");
        }
        // Only the exact text "true" turns the conversion on; any other value, including none,
        // turns it off.
        FitsFile.setRadecConversion("true".equals(PropertyDB.getInstance().getProperty("RADEC_CONVERSION")));
        setUpdateTimer();

        ((AbstractTableModel) treeTable.getModel()).fireTableStructureChanged();
        for (int i = 1; i < treeTable.getColumnCount(); i++) {
            treeTable.getColumnModel().getColumn(i).setPreferredWidth(150);
        }
        treeTable.setColumnWidths();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeTable.registerColumnListener();
            }
        });
        model.updateTree();
        // The settled selection is forgotten, so a node selected before the rebuild does not keep
        // showing a stale detail view.
        showBlankDetail(true);

        if (reload) {
            // The files are read anew and the tree is built collapsed.
            controlPanel.resetExpandButton();
            // If a reading is already running, no reload is started and the files are not reread
            // by this call.
            if (!dataModel.isUpdating()) {
                new Thread(new Runnable() {
                    public void run() {
                        dataModel.reload();
                    }
                }, "DataModelReload").start();
            }
        } else {
            updateData();
        }
    }

    /**
     * Reads new and changed files in the background.
     */
    public void updateData() {
        if (!dataModel.isUpdating()) {
            new Thread(new Runnable() {
                public void run() {
                    dataModel.update();
                }
            }, "DataModelUpdate").start();
        }
    }

    /**
     * Opens the classification rule builder on the rule table of the data
     * model (CLASSRULE_FILE); after each change the files are classified again.
     */
    public void editClassificationRules() {
        if (ruleBuilder == null) {
            // The data model's own rule table is reused when it has one; otherwise a table on
            // CLASSRULE_FILE is created and handed to the data model, so both share it.
            RuleTable rules = dataModel.getRuleTable();
            if (rules == null) {
                rules = new RuleTable(settingsPath("CLASSRULE_FILE"));
                dataModel.setRuleTable(rules);
            }
            // The folder that holds the rule file is created in advance, so the table can later be
            // written there.
            new File(rules.getTablePath()).getAbsoluteFile().getParentFile().mkdirs();
            // Because the builder is created only once, this listener is attached only once; each
            // change to the rules starts a reclassification thread, and the tree is then refreshed
            // on the event thread.
            rules.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    new Thread(new Runnable() {
                        public void run() {
                            dataModel.reclassify();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    model.updateTree();
                                }
                            });
                        }
                    }, "DataModelReclassify").start();
                }
            });
            ruleBuilder = new ClassificationBuilder(rules);
            ruleBuilder.pack();
            ruleBuilder.setSize(780, 640);
            ruleBuilder.setLocationRelativeTo(this);
        }
        ruleBuilder.setVisible(true);
    }

    /**
     * Lets the user choose a filter of FILTER_FILE: files that fail it leave the
     * tree. Cancel chooses no filter.
     */
    public void chooseFileFilter() {
        String path = settingsPath("FILTER_FILE");
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        // A table that cannot be read gives way to a new empty table on the same path.
        ExpressionTable table = ExpressionTable.readFile(path);
        if (table == null) {
            table = new ExpressionTable(path);
        }
        FilterBuilder builder = new FilterBuilder(this, "Filter Builder: " + path, true, table);
        builder.pack();
        builder.setLocationRelativeTo(this);
        builder.setVisible(true);
        // Whatever getSelectedFilter returns is set on the data model before the files are reread.
        dataModel.setFileFilter(builder.getSelectedFilter());
        new Thread(new Runnable() {
            public void run() {
                // A reading in progress ends first; the files are then read again with the filter.
                while (dataModel.isUpdating()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                dataModel.reload();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Refreshing the tree and resetting the expand button happen on the event
                        // thread, after the reload has finished.
                        model.updateTree();
                        controlPanel.resetExpandButton();
                    }
                });
            }
        }, "DataModelReload").start();
    }

    /**
     * Opens the keyword list editor; its file chooser opens in KEYWORDLIST_DIR.
     */
    public void editKeywordLists() {
        if (keywordListEditor == null) {
            // Here the setting names a directory, so the directory itself is created, not its
            // parent.
            new File(settingsPath("KEYWORDLIST_DIR")).mkdirs();
            keywordListEditor = new KeywordListEditorFrame();
            keywordListEditor.pack();
            keywordListEditor.setLocationRelativeTo(this);
        }
        keywordListEditor.setVisible(true);
    }

    /** A path setting, relative paths under the home directory. */
    private static String settingsPath(String key) {
        // Blanks around the setting are trimmed, so they never become part of the path.
        return DirUtils.convertAbsoluteDir(PropertyDB.getInstance().getProperty(key).trim());
    }

    /**
     * Files dropped on the tree join the data.
     */
    public void importFileListEvent(final FileListEvent e) {
        // The file list is added on its own thread without checking isUpdating.
        new Thread(new Runnable() {
            public void run() {
                dataModel.addFiles(e.getFileList());
            }
        }, "DataModelAddFiles").start();
    }

    /**
     * Shows the details of the selected file.
     */
    private void showDetailOf(Object node) {
        // Only OBComponent nodes have a detail view; any other node, or null, clears the pane.
        if (node instanceof OBComponent) {
            showDetail(((OBComponent) node).getDisplayComponent());
        } else {
            showDetail(null);
        }
    }

    private void showDetail(JComponent c) {
        // After removing and adding children, Swing does not lay out or repaint the panel by
        // itself, hence the revalidate and repaint.
        detail.removeAll();
        if (c != null) {
            detail.add(c, BorderLayout.CENTER);
        }
        detail.revalidate();
        detail.repaint();
    }

    /**
     * Clears the detail pane.
     */
    public void showBlankDetail(boolean blank) {
        // Passing false leaves both the selection and the pane unchanged.
        if (blank) {
            treeTable.forgetSettledSelection();
            showDetail(null);
        }
    }

    /**
     * Asks for a results buffer file and shows it in a results browser.
     */
    public void openResultsBuffer() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // The whole buffer is parsed from the reader before the browser window is built; a
            // read failure goes to the console and to the user, and no window opens.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            ResultsModel results = new ResultsModel(reader);
            reader.close();
            ResultsDisplay display = new ResultsDisplay(this, results, file.getName());
            display.setLocationRelativeTo(this);
            display.setVisible(true);
        } catch (IOException e) {
            System.err.println("Cannot read the results buffer " + file + ": " + e.getMessage());
            GUIUtils.userMessage(this, "Cannot read " + file);
        }
    }

    /**
     * Shows the observations database browser and loads its programs.
     */
    public void openDatabaseBrowser() {
        DBDisplay display = new DBDisplay();
        display.setLocationRelativeTo(this);
        display.setVisible(true);
        // The programs are loaded after the browser is shown, so the window appears first.
        display.loadPrograms();
    }

    /**
     * Shows or hides the script board at the right of the window; the
     * scripts directory is read again each time it is shown.
     */
    public void toggleScriptBoard() {
        // On the first call the board is created hidden and then shown by the toggle at 512; on
        // later calls the scripts are reloaded only when the board is about to be shown.
        if (scriptBoard == null) {
            scriptBoard = new ScriptBoard(treeTable);
            scriptBoard.setVisible(false);
            getContentPane().add(scriptBoard, BorderLayout.EAST);
        }
        else if (!scriptBoard.isVisible()) {
            scriptBoard.loadScripts();
        }
        scriptBoard.setVisible(!scriptBoard.isVisible());
        // validate lays out the content pane again, so the east region grows or shrinks with the
        // board.
        getContentPane().validate();
    }

    /**
     * The frames report of the selected FITS files: asks for a keyword list,
     * whose keywords and labels give the report's columns, and shows the
     * report.
     */
    public void generateReport() {
        Vector files = new Vector();
        List<OBComponent> obcs = treeTable.getSelectedOBComponents();
        for (OBComponent obc : obcs) {
            // Selected components whose source file is not a FitsFile are left out of the report.
            if (obc.getSourceFile() instanceof FitsFile) {
                files.addElement(obc.getSourceFile());
            }
        }
        if (files.size() == 0) {
            JOptionPane.showMessageDialog(this, "No FITS files have been selected.");
            return;
        }
        KeywordListLoader kwl = new KeywordListLoader();
        if (JOptionPane.showConfirmDialog(this, kwl, "Load keyword list",
                                          JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        KeywordTable kwTable = kwl.getKeywordTable();
        // An empty keyword table still holds one blank row.
        if (kwTable.getKeywordList().size() == 0 || kwTable.getKeywordList().elementAt(0).equals("")) {
            JOptionPane.showMessageDialog(this, "No keyword list has been loaded.");
            return;
        }
        ReportViewer viewer = new ReportViewer("Frames Report",
            new FitsFileReport(files, kwTable.getKeywordList(), kwTable.getKeywordLabelList()));
        viewer.setSize(1100, 500);
        viewer.setLocationRelativeTo(this);
        viewer.setVisible(true);
    }

    /**
     * Starts Gasgano on the settings of the user (GasProp).
     */
    public static void main(String[] args) {
        // The data model takes the user's settings (GasProp) as the source of PropertyDB.
        DFSDataModel.getDataModel();
        // Called after getDataModel, so the settings read here come from the source the data model
        // set up.
        PropertyDB prop = PropertyDB.getInstance();
        try {
            prop.setDebugLevel(Integer.parseInt(prop.getProperty("VERBOSE_LEVEL")));
        } catch (NumberFormatException e) {
            System.err.println("VERBOSE_LEVEL is not a number: debug output stays off");
        }
        FitsFile.setRadecConversion("true".equals(prop.getProperty("RADEC_CONVERSION")));
        // Only the exact text "true" turns on the database lookup of observation status.
        if ("true".equals(prop.getProperty("OB_STATUS_FROM_DB_REQUIRED"))) {
            // Observation labels carry the OB status from the OB repository.
            ObsStatusDescription obsStatus = new ObsStatusDescription();
            // A password dialog without an owner window supplies the password when the status
            // lookup needs one.
            obsStatus.setPasswordSource(new PasswordDialog(null));
            Program.setDefaultObservationDescription(obsStatus);
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The window is built on the event thread; loadData runs only after it has been
                // made visible.
                GasganoDisplay display = new GasganoDisplay(DFSDataModel.getDataModel());
                display.setVisible(true);
                display.loadData();
            }
        });
    }
}
