package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.renvivel.dfs.gui.SwingFileChooser;

/**
 *  This is a panel that allows for directories and files to be selected.
 *  <p>
 *  Basic operation:
 *  <ul>
 *   <li> set initial list of files using setFileList()
 *   <li> get final (possibly) changed list of files using getFileList()
 *  <ul>
 *  <p>
 *  There is a test main routine in this class that is useful for
 *  debugging a JFileChooser and its associated file selection models.
 *
 */
public class FileListChooser extends JPanel implements ActionListener {
    
    //<<instance variables>>
    // Data
    private Vector currentList = null;
    
    // Delete and Add File Buttons
    private JButton deleteButton = null;
    private JButton addButton = null;
    private final static String deleteLabel =
    "Remove Selected Files";
    private final static String addLabel =
    "Add File";
    
    // File Browser
    private JFileChooser fileChooser = null;
    
    // Swing components
    private JList fileList = null;
    
    // Recursive traversal of directories
    private boolean emergencyBrake = false;
    /**
     * Traversal stops once more than this many directories have been collected under one selected
     * directory.
     */
    private int maxRecursiveDirs = 100;
    
    //<<test harness>>
    /** Test harness to make sure it looks ok. */
    public static void main(String s[]) {
        JFrame frame = new JFrame("FileListChooser");
        
        FileListChooser flc = new FileListChooser();
        
        Vector list = new Vector();
        list.addElement(new String("/data/raw"));
        list.addElement(new String("/data/raw/1999-05-06"));
        list.addElement(new String("/data/reduced"));
        
        flc.setFileList(list);
        
        int result = JOptionPane.showConfirmDialog(frame, flc, "Edit directory set",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            list = flc.getFileList();
        }
        
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.elementAt(i).toString());
        }
        // The explicit exit is needed because the AWT event thread started by the dialog would
        // otherwise keep the JVM running.
        System.exit(0);
    }
    
    //<<constructors>>
    public FileListChooser() {
        currentList = new Vector();
        
        //
        // Make a file chooser that will select directories and files
        // Configure for multiple selection and drag and drop.
        //
        fileChooser = new SwingFileChooser();
        fileChooser.addActionListener(this);
        // Directories may be chosen as well as files. In addFile each chosen directory is expanded
        // into its subdirectories.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setApproveButtonText(addLabel);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setDragEnabled(true);
        
        fileList = new JList();
        fileList.setListData(currentList);
        
        setLayout(new BorderLayout());
        
        //
        // Create the delete button
        //
        deleteButton = new JButton(deleteLabel);
        deleteButton.addActionListener(this);
        JPanel buttonlayout = new JPanel(new BorderLayout());
        buttonlayout.setBorder(new EmptyBorder(5,5,0,5));
        buttonlayout.add(deleteButton, BorderLayout.EAST);
        
        //
        // Create the add button
        //
        addButton = new JButton(addLabel);
        addButton.addActionListener(this);
        buttonlayout.add(addButton, BorderLayout.WEST);
        
        //
        // Layout the dialog box
        //
        JPanel mainDialog = new JPanel(new BorderLayout());
        mainDialog.add(new JLabel("Data Directories and Files:"), BorderLayout.NORTH);
        mainDialog.add(new JScrollPane(fileList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                BorderLayout.CENTER);        
        mainDialog.add(buttonlayout, BorderLayout.SOUTH);
        mainDialog.setBorder(new CompoundBorder(new LineBorder(Color.black, 1),
                new EmptyBorder(5,10,5,10)));
        mainDialog.setPreferredSize(new Dimension(450, 200));
        add(mainDialog, BorderLayout.CENTER);
    }
    
    
    //<<public methods>>
    /**
     *  Set the list of data files to be editted.
     *
     *  @param newList Set the list of files, as a Vector of Strings, to be edited.
     */
    public void setFileList(Vector newList) {
        // This class never alters the given Vector. Deletions and additions build new Vectors and
        // pass them back in here.
        currentList = newList;
        
        fileList.setListData(currentList);
    }
    
    /**
     *  Get the list of data files edited.
     *
     *  @return The possibly changed list of files, as a Vector of Strings
     */
    public Vector getFileList() {
        ListModel lm = fileList.getModel();
        Vector temp = new Vector(lm.getSize());
        
        for (int i = 0; i < lm.getSize(); i++) {
            String tempstring = lm.getElementAt(i).toString();
            if (tempstring != null && tempstring.length() > 0) {
                String fileName = tempstring;
                try {
                    // If canonicalisation fails, the path is added as listed. Entries that were
                    // empty in the model are dropped.
                    fileName = new File(tempstring).getCanonicalPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                temp.addElement(fileName);
            }
        }
        return temp;
    }
    
    /**
     * This method sets the file chooser that pops up when a user wants to add a file.
     * @param fileChooser the file chooser to use
     */
    public void setFileChooser(JFileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }
    
    /**
     * Return the file chooser in use
     * 
     * @return the fileChooser
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }
    
    
    //<<listener methods>>
    public void actionPerformed(ActionEvent event) {
        // This compares references, not contents. A button's action command defaults to its text,
        // which is the same label constant given to its constructor. Events from the chooser carry
        // the chooser's own commands, match neither branch and are ignored.
        if (event.getActionCommand() == addLabel) {
            addFile();
        } else if (event.getActionCommand() == deleteLabel) {
            deleteSelectedFiles();
        }
    }
    
    
    //<<private methods>>
    
    /*
     * Delete currently selected files.
     */
    private void deleteSelectedFiles() {
        
        //
        // Copy to a temparary list, ignoring the selected files.
        //
        ListModel lm = fileList.getModel();
        Vector temp = new Vector(lm.getSize());
        for (int i = 0; i < lm.getSize(); i++) {
            String tempstring = lm.getElementAt(i).toString();
            if (!fileList.isSelectedIndex(i) && (tempstring != null && tempstring.length() > 0)) {
                temp.addElement(tempstring);
            }
        }
        
        //
        // Now set the modified list to be displayed
        //
        setFileList(temp);
    }
    
    /*
     * Open a file dialog, get the selected file.
     * Append to file list.
     */
    private void addFile() {
        
        // Show the file browse dialog
        JFileChooser fileChooser = getFileChooser();
        // Multi-selection is set again on every use because setFileChooser may have installed a
        // chooser configured differently.
        fileChooser.setMultiSelectionEnabled(true);
        int returnVal = fileChooser.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selFiles = null;
            
            //
            // Add the selected file(s) to the list of files in the
            // panel
            //
            selFiles = fileChooser.getSelectedFiles();
            for (int i = 0; i < selFiles.length; i++) {
                File[] filesToBeAdded = null;
                
                if (selFiles[i].isDirectory()) {
                    Vector dirList = new Vector();
                    if (getAllTheDirectories(selFiles[i], dirList)) {
                        filesToBeAdded = new File[dirList.size()];
                        dirList.copyInto(filesToBeAdded);
                    } else {
                        // An aborted traversal adds nothing for this selection. The other selected
                        // items are still processed.
                        filesToBeAdded = new File[0];
                    }
                } else {
                    filesToBeAdded = new File[1];
                    filesToBeAdded[0] = selFiles[i];
                }
                
                String pathToBeAdded = null;
                // Duplicates are judged by exact string equality against the canonicalised current
                // list. The list is re-read for each selected item, so earlier items of the same
                // selection count as present.
                Vector files = getFileList();
                for (int j = 0; j < filesToBeAdded.length; j++) {
                    if (filesToBeAdded[j] != null) {
                        pathToBeAdded = filesToBeAdded[j].getPath();
                        if (!files.contains(pathToBeAdded)) {
                            files.addElement(pathToBeAdded);
                        }
                    }
                }
                setFileList(files);
            }
        }
    }
    
    /**
     * Get all the directories under this top node
     *
     * @param topNode The File object origin of the current directory that is to
     *                be traversed and added if a directory.
     * @param dirList A vector of directories into which this method inserts the
     *                directories.
     * @return false if there were too many directories and the selection was aborted
     */
    private boolean getAllTheDirectories(File topNode, Vector dirList) {
        
        // Collect all the sub directories into dirList
        dirList.removeAllElements();
        // The result holds the top node first, then every non-hidden subdirectory, depth first.
        // rec_traverse sets the instance flag emergencyBrake, and it must be reset here, or every
        // later traversal would stop at once.
        rec_traverse(topNode, dirList);
        if (emergencyBrake) {
            GUIUtils.userMessage(this, "Too many directories under " + topNode + ".\nSelection aborted");
            dirList.removeAllElements();
            emergencyBrake = false;
            return false;
        }
        return true;
    }
    
    /**
     * Recursive traverser of a file structure.  Will enumerate the
     * directories in dirList.
     */
    private void rec_traverse(File head, Vector dirList) {
        
        // Get the contents of head
        File[] temp = null;
        String[] filenames = null;
        
        // base case
        if (head.list() == null || emergencyBrake) {
            return;
        }
        
        // If it's a directory add it to the list
        dirList.addElement(head);
        // The count includes the directory just added, so with the default of 100 the 101st
        // directory trips the brake. The caller discards the partial list.
        if (dirList.size() > maxRecursiveDirs) {
            emergencyBrake = true;
            return;
        }
        
        // If it's a directory traverse all subdirs
        filenames = head.list(new DirsOnlyFilter());
        if (filenames == null) {
            return;
        }
        
        // Come up with a list of all the subdirectories
        temp = new File[filenames.length];
        for (int i = 0; i < filenames.length; i++) {
            try {
                // Children are built from the canonical parent path, so subdirectories below the
                // top node are stored as canonical paths. If canonicalisation fails, the slot
                // stays null and the loop below skips it.
                temp[i] = new File(head.getCanonicalPath() + File.separator + filenames[i]);
            } catch (IOException ignore) {
                continue;
            }
        }
        
        // Traverse the subdirectories
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] != null && temp[i].isDirectory()) {
                rec_traverse(temp[i], dirList);
            }
        }
    }
    
    /**
     * FileNameFilter class for directories only.
     */
    protected class DirsOnlyFilter implements java.io.FilenameFilter {
        public boolean accept(File dir, String name) {
            //
            // No hidden in unix
            //
            if (name.startsWith(".")) {
                return false;
            }
            
            //
            // If it is a directory say yes
            //
            File temp = new File(dir.toString()+File.separator+name);
            if (temp.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }
    }
    
}
