/*
 * Shows five fixed menu entries, four custom menus and the retrieve command, as rows of a
 * three-column table: a fixed row title, a label and a command. loadProperties copies the values
 * from GasProp keys into tableContent. Later edits change only tableContent, which callers read
 * back through getTableContent; they never touch gpx or retrieveCommand.
 */
package org.renvivel.gasgano.properties;

/**
 * Table model to edit Menu commands.
 */
public class MenuTableModel extends PropertyTableModel {
    private GasProp    gpx          = null;

    /**
     * Index 0 to 3 hold the labels of custom menus 1 to 4 as read at load time; menuCommands below
     * uses the same layout.
     */
    private String[]   menuLabels   = new String[4];

    private String[]   menuCommands = new String[4];

    private Object[][] tableContent;

    private String     retrieveCommand;

    /**
     * Create a new table model for the menu command property
     * 
     * @param prop
     *            Gasgano properties
     */
    public MenuTableModel(GasProp prop) {
        loadProperties(prop);
    }

    /**
     * Load properties from Gasgano properties
     * 
     * @param gpx
     *            Gasgano properties
     */
    public void loadProperties(GasProp gpx) {
        this.gpx = gpx;
        menuLabels[0] = this.gpx.getProperty("MENU_CUSTOM1_LBL");
        menuLabels[1] = this.gpx.getProperty("MENU_CUSTOM2_LBL");
        menuLabels[2] = this.gpx.getProperty("MENU_CUSTOM3_LBL");
        menuLabels[3] = this.gpx.getProperty("MENU_CUSTOM4_LBL");
        menuCommands[0] = this.gpx.getProperty("MENU_CUSTOM1");
        menuCommands[1] = this.gpx.getProperty("MENU_CUSTOM2");
        menuCommands[2] = this.gpx.getProperty("MENU_CUSTOM3");
        menuCommands[3] = this.gpx.getProperty("MENU_CUSTOM4");
        retrieveCommand = this.gpx.getProperty("MENU_RETRIEVE");

        // This row order fixes the indices used elsewhere: rows 0 to 3 are the custom menus and
        // row 4 the retrieve entry, whose label is the fixed text "Retrieve Files". getRowCount
        // returns 5 to match.
        tableContent = new Object[][] {
                { "Custom Menu 1", menuLabels[0], menuCommands[0] },
                { "Custom Menu 2", menuLabels[1], menuCommands[1] },
                { "Custom Menu 3", menuLabels[2], menuCommands[2] },
                { "Custom Menu 4", menuLabels[3], menuCommands[3] },
                { "Retrieve Files", "Retrieve Files", retrieveCommand } };
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return 5;
    }

    public int getColumnWidth(int column) {
        if ((column == 0) || (column == 2))
            return 20;
        return 50;
    }

    public Object getValueAt(int row, int column) {
        return tableContent[row][column];
    }

    public boolean isCellEditable(int row, int column) {
        // Column 0 holds the fixed row titles and row 4's label is fixed, so neither can be
        // edited.
        if (((column == 1) && (row == 4)) || (column == 0))
            return false;
        return true;
    }

    public String getColumnName(int column) {
        String name = null;

        if (column == 0)
            name = "";

        if (column == 1)
            name = "label";

        if (column == 2)
            name = "command";

        return name;
    }

    public void setValueAt(Object value, int row, int column) {
        // Values are cast to String, so a non-string value fails here.
        tableContent[row][column] = (String) value;
    }

    public Class getColumnClass(int column) {
        Class type = null;

        switch (column) {
        case 0:
            type = String.class;
            break;
        case 1:
            type = String.class;
            break;
        case 2:
            type = String.class;
            break;
        }

        return type;
    }

    /**
     * REMOVE NOT SUPPORTED
     */
    public void removeRow(int row) {

    }

    /**
     * INSERT NOT SUPPORTED
     */
    public void insertRow(int row) {

    }

    /**
     * get the table content
     * 
     * @return table content
     */
    public Object[][] getTableContent() {
        return tableContent;
    }

    /**
     * set the table content
     * 
     * @param tableContent
     *            new table content
     */
    public void setTableContent(Object[][] tableContent) {
        this.tableContent = tableContent;
    }

    public String getRetrieveCommand() {
        return retrieveCommand;
    }

    public void setRetrieveCommand(String retrieveCommand) {
        this.retrieveCommand = retrieveCommand;
    }
}
