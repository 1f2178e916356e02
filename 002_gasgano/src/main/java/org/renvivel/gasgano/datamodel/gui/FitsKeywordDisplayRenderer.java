package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer to make extension rows easily spotted.
 */
class FitsKeywordDisplayRenderer implements TableCellRenderer {

    // Fields
    private TableCellRenderer defaultRenderer = null;

    /**
     * FitsKeywordDisplayRenderer class constructor.
     * @param   defaultRenderer the default renderer that is called by this 
     *          class before the background colour is adjusted.
     */
    public FitsKeywordDisplayRenderer(TableCellRenderer defaultRenderer) {
        this.defaultRenderer = defaultRenderer;
    }

    // Public methods 

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(
     *      javax.swing.JTable,              // table  The edited table.
     *      java.lang.Object,                // value The value to assign to the cell at [row, col].
     *      boolean,                         // isSelected True if cell is selected.
     *      boolean,                         // hasFocus True if cell has focus.
     *      int,                             // row The row of the cell to render.    
     *      int                              // column The column of the cell to render.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        Component component;
         
        // The delegate renders first, so text, font and border stay those of the default renderer.
        component = defaultRenderer.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);


        // The value 0 in the table model corresponds to the actual
        // name of the keyword.  The content of column 0 tells if 
        // it's an extension
        if(table.getValueAt(row,0).equals("EXTENSION")) {  
            // A selected cell is cyan whatever kind of row it is in.
            if (isSelected) {
                component.setBackground(Color.CYAN);
            }
            else {
                component.setBackground(Color.GRAY);
            }
        }
        else {
            if (isSelected) {
                component.setBackground(Color.CYAN);
            }
            else {
                component.setBackground(Color.WHITE);
            }
        }
        
 
        return component;
    }

}
