package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;

/**
 * The script board: one button for each script of the scripts directory
 * (SCRIPTS_DIR). A button runs its script on the files selected in the tree.
 */
public class ScriptBoard extends JPanel implements ActionListener {

    private DFSFileTreeTable treeTable;
    private JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 2, 2));

    /**
     * Constructor.
     * @param treeTable the tree whose selected files the scripts run on.
     */
    public ScriptBoard(DFSFileTreeTable treeTable) {
        super(new BorderLayout());
        this.treeTable = treeTable;
        setBorder(new TitledBorder("Script Board"));
        setPreferredSize(new Dimension(180, 0));
        JPanel top = new JPanel(new BorderLayout());
        top.add(buttonPanel, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
        loadScripts();
    }

    /**
     * Reads the scripts directory again: one button per executable file, in
     * the order of their names.
     */
    public void loadScripts() {
        String dir = DirUtils.convertAbsoluteDir(PropertyDB.getInstance().getProperty("SCRIPTS_DIR"));
        File[] files = new File(dir).listFiles();
        buttonPanel.removeAll();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].canExecute() && !files[i].isHidden()) {
                    JButton b = new JButton(files[i].getName());
                    b.setActionCommand(files[i].getPath());
                    b.setToolTipText("Run " + files[i].getPath() + " on the selected files");
                    b.addActionListener(this);
                    buttonPanel.add(b);
                }
            }
        }
        if (buttonPanel.getComponentCount() == 0) {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExternalCommands))
                System.out.println("No scripts in " + dir);
            buttonPanel.add(new JLabel("No scripts in " + dir));
        }
        revalidate();
        repaint();
    }

    /**
     * Runs the script of the button pressed.
     */
    public void actionPerformed(ActionEvent e) {
        runOnSelectedFiles(this, treeTable, e.getActionCommand());
    }

    /**
     * Runs a command with the paths of the files selected in the tree added
     * as its arguments, and reports a failure.
     * @param comp the component that shows the wait cursor and the messages.
     * @param treeTable the tree.
     * @param command the command.
     * @return the exit status of the command, -1 when no file is selected.
     */
    public static int runOnSelectedFiles(Component comp, DFSFileTreeTable treeTable, String command) {
        Vector files = treeTable.getSelectedFiles();
        if (files.size() == 0) {
            GUIUtils.userMessage(comp, "No files have been selected.");
            return -1;
        }
        StringBuffer cmd = new StringBuffer(command);
        for (int i = 0; i < files.size(); i++) {
            cmd.append(' ').append(files.elementAt(i));
        }
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugExternalCommands)) {
            System.out.println("Command: " + cmd);
        }
        return GUIUtils.runCommandInGui(comp, cmd.toString(), 0);
    }
}
