package org.renvivel.gasgano.properties;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of editable properties, whose rows can be inserted and
 * removed by the property editor.
 */
public abstract class PropertyTableModel extends AbstractTableModel {

    /** Print debug messages when changing rows? */
    private boolean debug = false;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Insert an empty row before the given row. */
    public abstract void insertRow(int row);

    /** Remove the given row. */
    public abstract void removeRow(int row);

    /** The preferred width of a column, in pixels. */
    public abstract int getColumnWidth(int column);
}
