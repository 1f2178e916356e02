package org.renvivel.gasgano.datamodel.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.gui.FileImageDisplayService;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.gui.KeywordTable;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * GUI component that displays the primary header keywords
 * and keywords in the extension headers.
 * <p>
 * The display also allows navigation between extensions
 * and provides find functionality for displayed keyword
 * names and values.
 */
public class FitsFileDisplay extends JPanel 
                             implements ActionListener, KeyListener {

    static private final String findLabel = "Find in header:";
    static private final String findButtonLabel = "find";
    static private final String filterLabel = "Filter";
    static private final String autoDisplayLabel = "Auto Display";
    static private final String loadFilterLabel = "Load Filter";

    /**
     * These widgets are static and shared by every instance, so only one display is live at a
     * time. Each constructor rebuilds the panels and moves the listeners to itself.
     */
    static private JScrollPane tableView             = new JScrollPane();
    static private RecallingComboBox findEntry       = new RecallingComboBox(true, 20);
    static private JRadioButton filterView           = new JRadioButton();
    static private JRadioButton autoDisplay           = new JRadioButton();

    static private JPanel upperPanel        = new JPanel(new BorderLayout());    
    static private JPanel controlPanel      = new JPanel();   
    static private JScrollPane controlPanelScroller = new JScrollPane(controlPanel,
                                                                      JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                                                      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    static private JPanel findPanel              = new JPanel();
    static private JPanel filterPanel            = new JPanel();
    static private JPanel autoDisplayPanel       = new JPanel();
    static private JPanel extensionPanel         = new JPanel();

    static private JButton searchButton          = new JButton(findButtonLabel);
    static private JButton loadFilterButton      = new JButton(loadFilterLabel);
    static private JLabel titleLabel             = new JLabel();

    private JTable table            = null;
    private String fileName         = null;
    private FitsTableModel model    = null;
    private boolean cltrDown        = false;
    
    static private String findKeyEntry       = null;
    static private boolean filtered  = false;

    static private JComboBox extensionSelector = 
        new JComboBox();
    
    /**
     * Reference used to "remember" when an instance
     * has be created previously so that we can
     * de-register the event listeners in the UI 
     * elements.
     */
    static private FitsFileDisplay formerThis = null;

    public FitsFileDisplay(String title, FitsTableModel model) {
        super(new BorderLayout());

        // The shared panels still hold the children added by the previous instance; without
        // clearing them, every new display would add a second set of controls.
        upperPanel.removeAll();
        controlPanel.removeAll();
        extensionPanel.removeAll();
        filterPanel.removeAll();
        autoDisplayPanel.removeAll();
        findPanel.removeAll();

        titleLabel.setText(title);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setBorder(new EmptyBorder(5,0,5,0));
        titleLabel.setForeground(Color.black);
        
        this.model = model;
        table = new JTable(this.model);
        // Must run after the new JTable exists, because the renderer is installed on that table
        // and wraps its default renderer.
        setupCellRenderer();
        
        table.setCellSelectionEnabled(true);
        tableView.setViewportView(table);
        
        table.addKeyListener(this);
        // The Extension column is only hidden from the view and stays in the model. The selection
        // listener still reads model column 2, while the search and Ctrl+C work on view columns 0
        // and 1.
        table.getColumnModel().removeColumn(table.getColumnModel().getColumn(2));

        // In order to avoid multiple registrations we need to
        // deregister from the control elements.
        if (formerThis != null) {
            searchButton.removeActionListener(formerThis);
            loadFilterButton.removeActionListener(formerThis);
            findEntry.getEditor().removeActionListener(formerThis);
            filterView.removeActionListener(formerThis);
            extensionSelector.removeActionListener(formerThis);
            autoDisplay.removeActionListener(formerThis);
        }
        searchButton.addActionListener(this);
        loadFilterButton.addActionListener(this);
        // Enter in the find field's text searches; the combo's own events, which also come when
        // the field loses the focus to the find button, do not.
        findEntry.getEditor().addActionListener(this);
        filterView.addActionListener(this);
        extensionSelector.addActionListener(this);
        autoDisplay.addActionListener(this);

        // Make this FitsFileDisplay instance the former display instance.
        formerThis = this;
        
        // Filter for keywords
        model.setFiltered(filtered);
        filterView.setText(filterLabel);
        filterView.setSelected(model.isFiltered());

        upperPanel.add(titleLabel, BorderLayout.NORTH);
        
        // Extension panel
        extensionPanel.add(new JLabel("Extension: "));
        extensionPanel.add(extensionSelector);
        extensionPanel.setBorder(new LineBorder(Color.black));
        // Needs the table created above, since it registers a selection listener on it.
        setupExtensionSelector();
        controlPanel.add(extensionPanel);
        
        // Find panel
        findPanel.add(new JLabel(findLabel));
        findPanel.add(findEntry);
        findPanel.add(searchButton);
        findPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(findPanel);
        
        // Filter panel
        filterPanel.add(loadFilterButton);
        filterPanel.add(filterView);
        filterPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(filterPanel);

        // Autodiplay panel
        autoDisplayPanel.add(autoDisplay);
        autoDisplay.setText(autoDisplayLabel);
        // Starts as AUTO_DISPLAY says, which the button keeps up to date.
        autoDisplay.setSelected("true".equalsIgnoreCase(PropertyDB.getInstance().getProperty("AUTO_DISPLAY")));
        autoDisplayPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(autoDisplayPanel);


        upperPanel.add(controlPanelScroller, BorderLayout.CENTER);
        add(tableView, BorderLayout.CENTER);
        add(upperPanel, BorderLayout.NORTH);
        
        fileName = model.getFileName();
            
        // Display this file in the display tool if autoDisplay
        // is set.
        if (autoDisplay.isSelected()) {
            sendFileToDisplay();
        }
    }
    
    /**
     * Expose the JTable 
     */
    public JTable getTableComponent() {
    	return table;
    }

    // Private methods
    private void setupExtensionSelector() {
        // The combo is shared, so the previous file's entries are removed first. Index 0 is always
        // the primary header.
        extensionSelector.removeAllItems();
        extensionSelector.addItem("HEADER");
        extensionSelector.setSelectedIndex(0);
        
	    // -1 means the extensions were not loaded, so only "HEADER" is offered and the selector is
	    // disabled.
	    if (model.getExtensionCount() != -1) {
	        extensionSelector.setEnabled(true);
	        
	        // One selector entry per extension
	        int extCount = model.getExtensionCount();

	        for (int i = 0; i < extCount; i++) {
			    String extName = model.getExtensionName(i);
	            if (extName == null || extName.length() == 0) {
	                // An unnamed extension gets a 1-based label, so extension index 0 becomes "EXT
	                // 1". That matches its combo index, because "HEADER" occupies index 0.
	                extName = "EXT " + (i+1);
	            }
	            extensionSelector.addItem(extName);
	        }
	        
	        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
	                public void valueChanged(ListSelectionEvent e) {
		                int row = table.getSelectedRow();
		                // "No selection" (-1) is skipped. Column 2 holds 0 for the primary header
		                // and i+1 for extension i, which is the same as the combo index.
		                if (row >= 0) {
		                    int extNo = ((Integer) model.getValueAt(row, 2)).intValue();
			                updateExtensionSelectorSelection(extNo);
		                }
	                }
	            });
	    } 
	    else {
	        extensionSelector.setEnabled(false);
	    }
    }
    
    private void updateExtensionSelectorSelection(final int index) {
        // The listener is detached so that this programmatic selection does not reach
        // displayExtension() and jump the table to the start of the extension.
        extensionSelector.removeActionListener(this);
        extensionSelector.setSelectedIndex(index);
        extensionSelector.addActionListener(this);
    }
    
    /**
     * Send this file to the display tool.
     */         
    private void sendFileToDisplay() {
        Cursor cursor = getCursor();
        // The display call runs on the calling thread, so the wait cursor stays up until it
        // returns; the previous cursor is then restored.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
                
        FileImageDisplayService.getInstance().
            displayFile(this, new String[]{model.getFileName()}, true);

        setCursor(cursor);
    }      
          
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == filterView) {
            // Toggle filtering or not
            model.setFiltered(filterView.isSelected());
            // Remember the filter state for later instances
            filtered = model.isFiltered();
            filterView.setSelected(filtered);
        } 
        else if (e.getSource() == loadFilterButton) {
            loadFilter();
        } 
        else if (e.getSource() == extensionSelector) {
            displayExtension();
        } 
        else if (e.getSource() == autoDisplay) {
            // Persisted so the choice outlives this display.
            PropertyDB.getInstance().setProperty("AUTO_DISPLAY", 
                autoDisplay.isSelected() ? "true" : "false");
            
            if (autoDisplay.isSelected()) {
                sendFileToDisplay();
            }
        } 
        else if ((e.getSource() == searchButton && findEntry.getSelectedIndex() > -1)
                 || e.getSource() == findEntry.getEditor().getEditorComponent()) {
            
            findKeyEntry = findEntry.getText();

            // Matching is a case-insensitive substring test on both the keyword name and its
            // value.
            String findKey = findKeyEntry.toUpperCase();
    
            if (findKey.length() > 0) {
                int row = table.getSelectedRow();
                // The scan starts on the row after the selection and wraps to row 0. With 10 rows
                // and row 7 selected, it checks rows 8, 9, 0, ... 7.
                if (row < 0 || row > table.getRowCount()) {
                    row = 0;
                }
                int origin = row;
                int col = 0;
                boolean found = false;
                while (!found) {
                    if (++row == table.getRowCount()) {
                        row = 0;
                    }
                    col = 0;
                    if (((String) table.getValueAt(row, col)).toUpperCase().indexOf(findKey) != -1) {
                        found = true;
                        break;
                    }
                    col = 1;
                    if (((String) table.getValueAt(row, col)).toUpperCase().indexOf(findKey) != -1) {
                        found = true;
                        break;
                    }
                    // The origin row is checked last; after that the scan has come full circle and
                    // stops.
                    if (origin == row) {
                        break;
                    }
                    
                }
                if (found) {
                    showCell(row, col);
                } 
                else {
                    JOptionPane.showMessageDialog(this, 
                            "'" + findEntry.getText() + "' not found.");
                }
            }
        }
    }
    
    /**
     * Used by the keyword search. 
     * Arguments comply with the convention
     * used by JTable.
     *
     * @param   row     row index
     * @param   col     column index
     */
    public void showCell(int row, int col) {
        // Selects exactly one cell. Row and column are view indices.
        table.setRowSelectionInterval(row, row);
        table.setColumnSelectionInterval(col, col);
        Rectangle rect = table.getCellRect(row, col, true);
        table.scrollRectToVisible(rect);        
    }
    
    /**
     * Load a filter file.
     */
    private void loadFilter() {
        JFileChooser fc = new SwingFileChooser();
        DFSDataModel.getDataModel();
            
        // The chooser opens in the directory given by KEYWORDLIST_DIR.
        fc.setCurrentDirectory(
            new File(
                PropertyDB.getInstance().
                    getProperty("KEYWORDLIST_DIR")));
            
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setDialogTitle("Select Keyword List");
        fc.setApproveButtonText("Load");

        fc.setMultiSelectionEnabled(false);

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile() == null)
                return;
                        
            String fname = fc.getSelectedFile().getPath();

            KeywordTable kwt = new KeywordTable();
             
            // After a read error the user is warned, but the filter is still replaced with
            // whatever list was read.
            if (!kwt.readFile(fname)) {
                JOptionPane.showMessageDialog(
                    this, "Warning: error reading: "+fname);
            } 
            
            // The filter is stored statically in FitsFile. An open model only picks it up the next
            // time setFiltered(true) is called.
            FitsFile.setKeywordFilter(kwt.getKeywordList());
           
        }
    }

    /**
     * Display an extension.
     * Use the extension selector to display 
     * into another extension.
     *    
     * @param   extNo  The index (FITS seek index convention)
     *                  of the extension to display.
     */
    public void displayExtension(int extNo) {
        // -1 gives row 0 (the primary header); an index out of range gives -1, and nothing is
        // shown.
        int row = model.getExtensionStartRow(extNo);

        if (row < 0) {
            return;
        }
        showCell(row, 0);
    }
    
    /**
     * Display an extension.
     * 
     * This method uses the values from the extension
     * selector combo box.
     */
    private void displayExtension() {
        int extNo = extensionSelector.getSelectedIndex();
        
        // With nothing selected (-1) the primary header is shown.
        extNo = (extNo < 0 ) ? 0 : extNo;

        // Since index in combo starts at 1 (as 0 is Primary header)
        // we must subtract 1.
        displayExtension(extNo - 1);
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        // Ctrl is tracked by hand because only key codes are checked. Ctrl+C copies just the first
        // selected cell.
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            cltrDown = true;
        } else if (e.getKeyCode() == KeyEvent.VK_C && cltrDown) {
	        int row = -1;
	        int col = -1;
	        
	        int[] rows = table.getSelectedRows();
	        int[] cols = table.getSelectedColumns();
	        
	        if (rows.length > 0 && cols.length > 0) {
	            row = rows[0];
	            col = cols[0];
    			
	            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
		            new StringSelection((String)table.getValueAt(row, col)), null);
	        }
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_CONTROL) {
            cltrDown = false;
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }
    
    /**
     * Static method returns a boolean indicating whether or not the 
     * property SHOW_EXTENSIONS has been set.
     *
     * @return Return true if the property SHOW_EXTENSIONS is
     * set to "true".  Otherwise return false.
     */
    static public boolean isShowExtensions() {
        return PropertyDB.getInstance().
            getProperty("SHOW_EXTENSIONS").equalsIgnoreCase("true");
    }
    
    /**
     * Installs the cell renderer that is responsible for making 
     * extension rows easily spotted.
     */
    private void setupCellRenderer() {
	    // Wrap the default renderer and install the wrapper
    
	    TableCellRenderer defaultRenderer = 
	        table.getDefaultRenderer(Object.class);
		
	    // Wrapping keeps the default look and changes only the background.
	    table.setDefaultRenderer(Object.class, 
	        new FitsKeywordDisplayRenderer(defaultRenderer));
    }
}
