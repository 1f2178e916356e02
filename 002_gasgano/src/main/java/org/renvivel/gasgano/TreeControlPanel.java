/*
 * Builds the control strip for a tree-table of files: a grouping selector, an expand/collapse
 * toggle, a find box, a toolbar for the external viewer, report and script board, and a status
 * area showing the selected-file count and, in a pipeline environment, two run-state labels. Every
 * button and combo box reports to actionPerformed, which dispatches by event source or action
 * command. Searches walk the model with a TreeModelIterator from the lead selection until a match
 * or a return to the start node, then select and scroll to the match. The viewer path gathers
 * selected file ids, checks their extensions and reads command and type from PropertyDB before
 * handing files to an ExternalViewer.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.gui.FileImageDisplayHandler;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.dfspipeline.DFSPipelineEnvironment;
import org.renvivel.gasgano.dfspipeline.DFSPipelineStatusListener;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.DFSFileTreeTableModel;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.gui.TreeModelIterator;
import org.renvivel.gasgano.gui.TreeTableModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.viewers.ExternalViewer;
import org.renvivel.gasgano.viewers.ExternalViewerException;
import org.renvivel.gasgano.viewers.ExternalViewerFactory;

/**
 * The panel that decides on how the files are sorted in the tree view.
 */
public class TreeControlPanel extends JPanel 
                             implements ActionListener, 
                                        TreeSelectionListener,
                                        DFSPipelineStatusListener,
                                        FileImageDisplayHandler
{

    /**
     * Its three labels map to grouping levels 0, 1 and 2 in actionPerformed, in the order init
     * adds them.
     */
    private JComboBox groupSelector;
    /**
     * One button serves both directions. Its text is the action command actionPerformed tests, so
     * the label it shows is its state.
     */
    private JButton   expandTree;
    /**
     * Holds the search text. Only a click on findButton starts a search with its selected item.
     */
    private RecallingComboBox findEntry;
    private JButton   findButton;
    /**
     * The JTree inside this table is where searches set the selection and where valueChanged
     * listens.
     */
    private JTreeTable treeTable;
    /**
     * Walked by both searches and regrouped by groupBy; its column count bounds the text search.
     */
    private TreeTableModel   model;
    /**
     * The grouping labels are both the combo items and the values actionPerformed compares the
     * selected item against.
     */
    private static final String groupByProgLabel = "Default grouping";
    private static final String groupByDirLabel = "Group by Directory";
    private static final String groupByTelLabel = "Group by Telescope";
    /**
     * These two labels become the toggle button's action command, because its text is never set
     * apart from its command.
     */
    private static final String expandLabel = "expand";
    private static final String collapseLabel = "collapse";
    private static final String findLabel = "find";

    /**
     * Created only in a pipeline environment; their foreground colour reflects the running state.
     */
    private JLabel rbsLabel;
    private JLabel doLabel;
    
    private JLabel selectedNumber; // Keeps a tab on the number of selected  
                                   //  files in the tree
    
    private JToolBar toolBar;
    /**
     * The three toolbar buttons are told apart in actionPerformed by event source.
     */
    private JButton  displayButton;
    private JButton  reportButton;

    private JButton  scriptBoardButton;
    
    /**
     * Receives the script board toggle, report generation and the request to blank the detail view
     * when regrouping.
     */
    private GasganoDisplay mainDisplay;
    
    /**
     * Constructor.
     * @param treeTable the JTreeTable to manage.
     * @param model the TreeTableModel.
     * @param mainDisplay the main GasganoDisplay window.
     */
    public TreeControlPanel(JTreeTable treeTable, TreeTableModel model, GasganoDisplay mainDisplay) {
        this.treeTable = treeTable;
        this.model = model;
        this.mainDisplay = mainDisplay;
        // The fields must be set first, because init registers this panel as a listener on
        // treeTable's tree.
        init();
    }
    
    private void init() {

      Vector comboLabel = new Vector(2);
        
      setLayout(new BorderLayout()); 

      // add combo-box for tree mode
      comboLabel.addElement(groupByProgLabel);
      comboLabel.addElement(groupByDirLabel);
      comboLabel.addElement(groupByTelLabel);
      // Built from a Vector, the combo box shows the labels in insertion order and starts with the
      // first one, default grouping, selected.
      groupSelector = new JComboBox(comboLabel);
      // Registered after the items are in place, so building the list does not trigger a regroup.
      groupSelector.addActionListener(this);
      expandTree = new JButton(expandLabel);
      expandTree.addActionListener(this);
      
      // add search-box
      JPanel findPanel = new JPanel();
      findPanel.add(new JLabel("Find entry:"));
      findEntry = new RecallingComboBox(true,20);
      findEntry.addActionListener(this);
      findPanel.add(findEntry);
      findButton = new JButton(findLabel);
      findButton.addActionListener(this);
      findPanel.add(findButton);
      // The black line frames the label, entry box and button as one group.
      findPanel.setBorder(new LineBorder(Color.black,1));
      
      // add all components to panel
      JPanel groupPanel = new JPanel();
      groupPanel.add(groupSelector);
      groupPanel.add(expandTree);
      groupPanel.add(findPanel);
      // The central part holds grouping, expand and find controls; toolbar and status take the
      // west and east edges below.
      add(groupPanel,BorderLayout.CENTER);

      JPanel statusPanel = new JPanel(new BorderLayout());
     
      // Control how many file-ids are selected in the tree view.
      selectedNumber = new JLabel("0");
      selectedNumber.setBorder(new EmptyBorder(3,1,10,6));
      // The listener goes on the inner JTree rather than the table, so each selection change calls
      // valueChanged and refreshes the count.
      treeTable.getTree().addTreeSelectionListener(this);
      statusPanel.add(selectedNumber,BorderLayout.WEST);
      
      // Add the DO/RBS status labels for pipeline monitoring
      if (DFSPipelineEnvironment.getInstance().isPipelineEnvironment()) {
          doLabel = new JLabel("DO");
          doLabel.setHorizontalTextPosition(SwingConstants.LEFT);
          // Bold version of the label's own font, keeping its name and size.
          Font f = new Font(doLabel.getFont().getName(),
                            Font.BOLD,
                            doLabel.getFont().getSize());
          rbsLabel = new JLabel("RBS");
          rbsLabel.setHorizontalTextPosition(SwingConstants.LEFT);

          this.doLabel.setFont(f);
          this.rbsLabel.setFont(f);
          
          JPanel rbsDoPanel = new JPanel();
          // Outer empty border adds a gap around the box; the inner pair draws a blue line with
          // padding inside it.
          rbsDoPanel.setBorder( new CompoundBorder(
                     // Outer border 
                     new EmptyBorder(2,2,2,5),

                     // Inner border
                     new CompoundBorder(new LineBorder(Color.blue),                                   // Line
                                        new EmptyBorder(1,5,1,5)))); // Space
          // Two rows, one column: RBS sits above DO.
          rbsDoPanel.setLayout(new GridLayout(2,1));
          rbsDoPanel.add(rbsLabel);
          rbsDoPanel.add(doLabel);
          statusPanel.add(rbsDoPanel,BorderLayout.EAST);          
      }
      
      // Add the button panel
      this.toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.setBorder(new EmptyBorder(1,10,1,1));
      
      // This sets the delay on the shared manager, so every tooltip in the application appears
      // after 50 ms.
      ToolTipManager.sharedInstance().setInitialDelay(50);
      
      // Add the button for viewer call
      ImageIcon displayIcon = new ImageIcon(this.getClass().getResource("/org/renvivel/gasgano/gui/icons/video.gif"));
      this.displayButton = new JButton(displayIcon);
      
      // Add the button for the report
      ImageIcon reportIcon = new ImageIcon(this.getClass().getResource("/org/renvivel/gasgano/gui/icons/document.gif"));
      this.reportButton = new JButton(reportIcon);
      
      // Add the button for the script board
      ImageIcon scriptBoardIcon = new ImageIcon(this.getClass().getResource("/org/renvivel/gasgano/gui/icons/kdisknav.gif"));
      this.scriptBoardButton = new JButton(scriptBoardIcon);

      // Take care of the button actions
      displayButton.addActionListener(this);
      scriptBoardButton.addActionListener(this);
      reportButton.addActionListener(this);
    
      // Set the tooltips
      displayButton.setToolTipText("External Viewer");
      scriptBoardButton.setToolTipText("Script Board");
      reportButton.setToolTipText("Frames Report");      
      
      // Add all buttons to the panel
      toolBar.add(displayButton);
      toolBar.add(reportButton);
      toolBar.add(scriptBoardButton);

      // Toolbar on the left and status on the right of the panel, around the central controls.
      add(toolBar,BorderLayout.WEST);
      add(statusPanel,BorderLayout.EAST);
    }

    /**
     * Display the DO status by changing the color of the DoLabel
     */
    public void notifyDORunning(boolean running) {
        // Blue marks running and white marks not running; the label text stays the same.
        Color newColor = Color.blue;
        
        if (running) {
            this.doLabel.setForeground(newColor);
        }
        else {
            this.doLabel.setForeground(Color.white);
        }
    }
    
    /**
     * Display the RBS status by changing the colour of the rbs Label
     */
    public void notifyRBSRunning(boolean running) {
        // Same colour scheme as the DO label: blue when running, white otherwise.
        Color newColor = Color.blue;
        
        if (running) {
            this.rbsLabel.setForeground(newColor);
        }
        else {
            this.rbsLabel.setForeground(Color.white);
        }
    }

    /**
     * Process the actions.
     */
    public void actionPerformed(ActionEvent e) {
        // The selector is matched by source; the toggle button is matched by its action command,
        // which follows its text.
        if (e.getSource() == groupSelector) {     
            String groupingName = groupSelector.getSelectedItem().toString();
            // Each grouping resets the toggle to offer expand. Example: choosing "Group by
            // Directory" runs groupBy(1) and relabels the button "expand".
            if ( groupingName == groupByProgLabel ) { 
                groupBy(0);
                expandTree.setText(expandLabel);
            }
            if ( groupingName == groupByDirLabel ) {
                groupBy(1);
                expandTree.setText(expandLabel);
            }
            if ( groupingName == groupByTelLabel ) {
                groupBy(2);
                expandTree.setText(expandLabel);
            }
        }
        else if (e.getActionCommand() == expandLabel) {
            expandTree.setText(collapseLabel);
            expandTree();
        }
        else if (e.getActionCommand() == collapseLabel) { 
            expandTree.setText(expandLabel);
            collapseTree();
        }
        else if (e.getSource() == findButton) {
            // A search runs only when the combo box reports a selected index; at -1 the click does
            // nothing.
            if (findEntry.getSelectedIndex() > -1) {
                String newFindEntry;
                ImageIcon icon = null;
                
                newFindEntry = findEntry.getSelectedItem().toString();
                // Two particular words show an image dialog first; the normal tree search still
                // runs afterwards.
                if (newFindEntry.equalsIgnoreCase("gasgano")) {
                    // Easter egg :-)
                    // Display the Gasgano 2 logo
                    URL url;

                    // The absolute path is looked up from the classpath root. A missing image leaves
                    // icon null and skips the dialog.
                    url = TreeControlPanel.class.getResource("/org/renvivel/gasgano/gui/icons/Gasgano2.gif");
                    if (url != null) {
                        icon = new ImageIcon(url);
                    }
                }
                else if (newFindEntry.equalsIgnoreCase("podrace")) {
                    URL url;

                    url = TreeControlPanel.class.getResource("/org/renvivel/gasgano/gui/icons/podrace_bg.jpg");
                    if (url != null) {
                        icon = new ImageIcon(url);
                    }
                }

                if (icon != null) {
                    JFrame parent;
                    JOptionPane pane;
                    
                    // The dialog is shown only under a JFrame. A dialog made by createDialog is
                    // modal, so the search runs only after it is closed.
                    if (this.getTopLevelAncestor() instanceof JFrame) {
                        parent = (JFrame) this.getTopLevelAncestor();
                        pane =  new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
                        JDialog dialog   = pane.createDialog(parent, "Gasgano");
                        dialog.show();
                    }
                }
                             
                // The search starts from the current lead selection, so its result depends on
                // where the user last was.
                if (!searchTree(newFindEntry)) {
                    userMessage("'" + newFindEntry + "' not located.");
                }
            }
        }
        else if (e.getSource() == displayButton) {
            this.callExternalViewer();
        }
        else if (e.getSource() == scriptBoardButton) {
            this.mainDisplay.toggleScriptBoard();
        }
        else if (e.getSource() == reportButton) {
            mainDisplay.generateReport();
        }
    }
    
    /**
     * No wild-cards, yet!
     * @param id The file id of the object to select 
     * @return true if found or false if not found.
     */
    public boolean searchTreeForOBComponent(String id) {
       // With no lead selection, the iterator gets a null path and the root serves as the node
       // that ends the loop.
       TreePath startingPath = null;
       startingPath = treeTable.getTree().getLeadSelectionPath();
       boolean found = false;
       Object temp = null;
       Object startingLocationsLastObject;

       if (startingPath!=null) {
         startingLocationsLastObject = startingPath.getLastPathComponent();
       }
       else {
         startingLocationsLastObject = model.getRoot();
       }
       
       TreeModelIterator iterator = new TreeModelIterator(model,
                                                          startingPath);
       // The iterator moves before the first test, and the loop ends either on a match or when it
       // comes back to the starting node, compared by identity. Only OBComponent nodes are tested,
       // by exact id equality.
       do {
         iterator.iteratePath();
         temp = iterator.getCurrentPath().lastElement();
         if (temp instanceof OBComponent) {
            found = ((OBComponent)temp).getId().equals(id);
         }
       } while ((temp != startingLocationsLastObject) &&
                !found);

       if (found) {
         // The iterator's Vector path is copied into an array because TreePath is built from one.
         Vector v = iterator.getCurrentPath();
         Object []pathArray = new Object[v.size()];
         for (int i = 0; i < pathArray.length; i++) {
           pathArray[i] = v.elementAt(i);
         }
         TreePath newPath=new TreePath(pathArray);
         treeTable.getTree().setSelectionPath(newPath);
         treeTable.getTree().setSelectionPath(newPath);
         // The table row is read after the tree selection is set. Scrolling to column 0 of that
         // row brings the match into view.
         Rectangle cellRect = treeTable.getCellRect(treeTable.getSelectedRow(), 0, true);
         treeTable.scrollRectToVisible(cellRect);
       }

       return(found);
     }
    
    /**
     * Search tree for node that contains the string findStr in one of its columns.
     * No wildcards implemented yet. Search is case in-sensitive. 
     */
    public boolean searchTree(String findStr) {
       // Same walk as searchTreeForOBComponent, but every node is tested against its text in every
       // column.
       TreePath startingPath = null;
       int col = 0;
       startingPath = treeTable.getTree().getLeadSelectionPath();
       boolean found = false;
       Object temp = null;
       int numColumns = model.getColumnCount();
       Object startingLocationsLastObject;
       // Both sides are upper-cased to give a case-insensitive substring match. Example: "ccd"
       // becomes "CCD", and a cell "Ccd_Flat" becomes "CCD_FLAT", whose indexOf is 0, so it
       // matches.
       String compareStr = findStr.toUpperCase();
       Object value;

       if (startingPath!=null) {
         startingLocationsLastObject = startingPath.getLastPathComponent();
       }
       else {
         startingLocationsLastObject = model.getRoot();
       }
       
       TreeModelIterator iterator = new TreeModelIterator(model,startingPath);

       do {
         iterator.iteratePath();
         temp = iterator.getCurrentPath().lastElement();

         // Loop over all columns
         for (col = 0; col < numColumns && !found; col++) {
           value = model.getValueAt(temp, col);
           if (value != null) {
             found = (value.toString().toUpperCase().indexOf(compareStr) != -1);
           }
         }
       } while ((temp != startingLocationsLastObject) &&
                !found);

       // On a match the path is selected and scrolled into view exactly as in the id search.
       if (found) {
         Vector v = iterator.getCurrentPath();
         Object []pathArray = new Object[v.size()];
         for (int i = 0; i < pathArray.length; i++) {
           pathArray[i] = v.elementAt(i);
         }
         TreePath newPath=new TreePath(pathArray);
         treeTable.getTree().setSelectionPath(newPath);
         treeTable.getTree().setSelectionPath(newPath);
         Rectangle cellRect = treeTable.getCellRect(treeTable.getSelectedRow(), 0, true);
         treeTable.scrollRectToVisible(cellRect);
       }

       return(found);
     }

    
    /**
     * Show user message.
     * @param message The message string
     */
    private void userMessage(String message) {
        // This panel is passed as the parent component for the message.
        GUIUtils.userMessage(this, message);
    }
    
    /**
     * Group the tree-table data by level.
     * @param level an integer
     */
    public void groupBy(int level) {

    // Only a DFSFileTreeTableModel can regroup; other models leave the call without effect. The
    // selection is cleared and the detail view blanked before the model changes.
    if ( model instanceof DFSFileTreeTableModel ) {
      treeTable.getTree().clearSelection();
      mainDisplay.showBlankDetail(true);
      ((DFSFileTreeTableModel)model).setGroupDataByLevel(level);
    }
    }

    /**
     * The tree was built anew, collapsed: the button offers to expand it.
     */
    public void resetExpandButton() {
        // Only the label changes; no rows are expanded or collapsed here.
        expandTree.setText(expandLabel);
    }

    /**
     * Collapse tree.
     */
    public void collapseTree() {
        // Going from the last row up keeps the indices still to visit valid, because collapsing
        // row i removes only rows below it. Row 0 is left as it is. Example: rows 0 to 4 are
        // collapsed in the order 4, 3, 2, 1.
        for ( int i = treeTable.getRowCount()-1; i > 0 ; i-- ) {
	        treeTable.getTree().collapseRow(i);
        }
    }

    /**
     * Expand tree.
     */
    public void expandTree() {
        // The row count is read again on each pass, so rows revealed by expanding row i are
        // expanded later too. The result is a fully expanded tree.
        for ( int i = 0; i < treeTable.getTree().getRowCount(); i++ ) {
	        treeTable.getTree().expandRow(i);   
        }
    }

    /**
     * Getter for the find entry.
     * @return A combo box.
     */
    public Component getFindEntryComponent() {
        return this.findEntry;
    }

    /**
     * Check the number of selected nodes.
     *@param tse The event.
     */
    public void valueChanged(TreeSelectionEvent tse) {
        // Both type checks run. A table of neither type leaves the list null and shows "0".
        List<OBComponent> allOBCs = null;
        DFSFileTreeTable dfsTreeTable;
        
        if (this.treeTable instanceof DFSFileTreeTable) {
            dfsTreeTable = (DFSFileTreeTable)this.treeTable;
            allOBCs = dfsTreeTable.getSelectedOBComponents();
        }
        if (this.treeTable instanceof ResultsTreeTable) {
            ResultsTreeTable resTreeTable;
            
            resTreeTable = (ResultsTreeTable)this.treeTable;
            allOBCs = resTreeTable.getSelectedOBComponents();
        }
        
        if (allOBCs == null) {
            this.selectedNumber.setText("0");
        }
        else {
            // The count is of OBComponents the table reports, which need not match the number of
            // selected rows.
            this.selectedNumber.setText(String.valueOf(allOBCs.size()));
        }
    }

    /**
     * Use external viewer to show the ids currently selected.
     */
    public boolean callExternalViewer()
    {
        List<OBComponent> obcs;
        List<String> fileNames = new ArrayList<String>();
        
        // The files behind the selection of either tree-table, as in valueChanged.
        if (this.treeTable instanceof ResultsTreeTable) {
            obcs = ((ResultsTreeTable)this.treeTable).getSelectedOBComponents();
        }
        else {
            DFSFileTreeTable dfsTreeTable = (DFSFileTreeTable)this.treeTable;
        
            obcs = dfsTreeTable.getSelectedOBComponents();         
        }
        // Each component id is passed on as a file name for the viewer.
        for (OBComponent currentOBC: obcs) {
            fileNames.add(currentOBC.getId());
        }
        
        // Concrete implementation is below
        return this.callExternalViewer(fileNames);
    }

    /**
     * Picks a viewer from the file names: several files are shown as a cube, and a single file by
     * its extension. Returns true only when the viewer's displayFiles call completes without an
     * ExternalViewerException.
     */
    public boolean callExternalViewer(List fileNames)
    {
        String command = null; // The viewer command
        String viewerType = null;
        Vector files = new Vector();
        int i;
        boolean isDone = false;
        ExternalViewer viewer = null;

        // Check if selection is empty
        if (fileNames.size() == 0) {
            userMessage("No files have been selected.");
            return false;
        }
        else if (fileNames.size() > 1) {
            // Check whether every file is a fits file
            boolean isOK = true;
            // Every name must end in ".fits". The first one that does not stops the scan. Example:
            // ["a.fits", "b.fits"] gives files "a.fits " and "b.fits ", each with a trailing
            // space; ["a.fits", "t.tfits"] is rejected.
            for (i = 0; i < fileNames.size(); i++) {
                String file = (String)fileNames.get(i);
                if ( file.endsWith(".fits" )) {
                    files.addElement(file + " ");
                }
                else {
                    isOK = false;
                    break;
                }
            }
            if (! isOK) {
                userMessage("Sorry - I wouldn't know how to display that!\n" +
                            "For a cube to be displayed all files must be FITS files");
                return false;
            }
            else {
                // Get command and type
                command = PropertyDB.getInstance().getProperty("CUBE_TO_VIEWER");
                viewerType = PropertyDB.getInstance().getProperty("CUBE_VIEWER_TYPE");
                if ((command.equals("")) || (viewerType.equals(""))) {
                    userMessage("The viewer for cubes\nhas not been specified");
                    return false;
                }          
            }
        }
        else {
            // ".tfits" does not end in ".fits", so at most one of the two branches applies. A file
            // with any other ending leaves command null and files empty, which leads to the "wouldn't
            // know" message below.
            String fileName = (String)fileNames.get(0);
            // Check if fits or tfits
            if (fileName.endsWith(".fits")) {
                // A single FITS file uses its own pair of properties, checked the same way as the
                // cube pair.
                command = PropertyDB.getInstance().getProperty("FITS_TO_VIEWER");
                viewerType = PropertyDB.getInstance().getProperty("FITS_VIEWER_TYPE");
                if ((command.equals("")) || (viewerType.equals(""))) {
                    userMessage("The viewer for fits files\nhas not been specified");
                    return false;
                }
                files.addElement(fileName);
            }
            if (fileName.endsWith(".tfits")) {
                // Binary tables have a separate pair of properties and their own message when
                // unset.
                command = PropertyDB.getInstance().getProperty("TFITS_TO_VIEWER");
                viewerType = PropertyDB.getInstance().getProperty("TFITS_VIEWER_TYPE");
                if ((command.equals("")) || (viewerType.equals(""))) {
                    userMessage("The viewer for binary tables\nhas not been specified");
                    return false;
                }
                files.addElement(fileName);
            }
        }

        try {            
            // This check covers a single file with an unknown extension, which reaches here with
            // command null and files empty.
            if (command != null && viewerType != null && files.size() != 0) {
                // Create the viewer
                viewer = ExternalViewerFactory.getInstance().getExternalViewer(viewerType);
                viewer.setCommand(command);
                
                // Call the viewer
                viewer.displayFiles(files);
                
                isDone = true;  
            }
            else {
                userMessage("Sorry - I wouldn't know\nhow to display that!");
            }
        } catch (ExternalViewerException e) {
            // A viewer failure is reported to the user, and isDone stays false.
            userMessage("Error with viewer: " + e.getMessage());    
        }
        
        return isDone;
    }
    
    public boolean displayFileImages(String[] fileIds, boolean useImageViewer) throws ServiceException
    {
        // The method returns true in every case, including null or empty input and a viewer that
        // fails.
        boolean isDone = true;
        int i;
        List<String> newFileIds = new ArrayList<String>();
        
        if (fileIds != null && 
            fileIds.length > 0) {
            // The array is copied into a List because callExternalViewer takes one.
            for (i=0;i<fileIds.length;i++) {
                newFileIds.add(fileIds[i]);
            }
            
            if (fileIds.length > 0) {
                // Selects the last requested id in the tree, by exact id match, and scrolls to it.
                this.searchTreeForOBComponent(fileIds[fileIds.length -1]);
            }
            
            // Generate window rising
            if (useImageViewer == false) {
                Runnable r = new Runnable() {
                    public void run() {
                        Container c;
                        
                        c = getTopLevelAncestor();
                        // NORMAL restores an iconified frame before toFront raises it.
                        if (c != null && c instanceof JFrame) {
                            ((JFrame)c).setState(JFrame.NORMAL);
                            ((JFrame)c).toFront();
                        }
                    }                    
                };
                
                // Posted to the event dispatch thread, so the window is raised after the current
                // event work finishes.
                SwingUtilities.invokeLater(r);
            }
                                        
            isDone = true;

            if (useImageViewer) {
                // The viewer's result is not used; isDone stays true.
                this.callExternalViewer(newFileIds);
            }
        }

        return isDone;
    }

}
