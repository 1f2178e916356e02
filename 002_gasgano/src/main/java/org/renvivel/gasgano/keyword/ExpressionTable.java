/*
 * Single-column Swing table model that lists keyword expressions by their text, backed by a
 * Vector. The mutating methods are synchronized and fire the matching table-model event after
 * changing the Vector, so attached views refresh. readFile builds a table from a file holding a
 * serialized Vector. writeFile serializes the Vector back to the path the table was created with,
 * and the path itself is not stored.
 */
package org.renvivel.gasgano.keyword;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.dfs.io.UpgradingObjectInputStream;
import org.renvivel.gasgano.properties.PropertyDB;

public class ExpressionTable extends AbstractTableModel implements Serializable  {

    static final        long             serialVersionUID = -3380960670794527145l;
    /**
     * Elements are cast to KeywordExpression when read, so other element types break getValueAt
     * and elementAt.
     */
    private             Vector           expressions      = new Vector();
    private static      String[]         columnNames = {"Expression"};
    private             String           tablePath        = null;

    public ExpressionTable(String path) {tablePath = path;}

    public String getColumnName(int col) {return columnNames[col]; }
    public String getTablePath()         {return tablePath;        }
    public int    getColumnCount()       {return 1;                }
    public int    getRowCount()          {return expressions.size(); }
    public int    getColumnWidth(int column_number) {return 30;}

    public Object getValueAt(int row, int columnIndex) {
        // Vector.elementAt throws for a row outside 0..size-1; a null element yields a null cell.
        KeywordExpression expression = (KeywordExpression) expressions.elementAt(row);
        String result = null;
        if (expression != null) {
            result = expression.toString();
        }
        return result;
    }

    public boolean isCellEditable(int row, int column) { return false; }

    public Enumeration    elements() {return expressions.elements();}

    public final synchronized boolean    removeElement(Object expression) {
        // indexOf matches by equals, so only the first equal element is removed, and a missing one
        // returns false with no event.
        int index = expressions.indexOf(expression);
        if (index >=0) {
            expressions.removeElementAt(index);
            fireTableRowsDeleted(index, index);
        }
        return (index >= 0);
    }

    public KeywordExpression  elementAt(int row) {
        KeywordExpression  result = null;
        try {
            result = (KeywordExpression) expressions.elementAt(row);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(e.toString());
        }
        return result;
    }


    public final synchronized void    removeElementAt(int row) {
        try {
            expressions.removeElementAt(row);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(e.toString());
        }
        fireTableRowsDeleted(row, row);
    }

    public final synchronized boolean    replaceElement(Object oldExpression, Object newExpression) {
        boolean result = false;
        // Replaces the first element equal to the old one in place, keeping its row.
        int index = expressions.indexOf(oldExpression);
        if (index >=0) {
            expressions.set(index, newExpression);
            fireTableRowsUpdated(index, index);
            result = true;
        }
        return result;
    }

    public final synchronized void    addElement(Object expression) {
        expressions.addElement(expression);
        // The new row is the last index: with two rows before the call, rows 2 to 2 are reported
        // inserted.
        fireTableRowsInserted(expressions.size()-1,expressions.size()-1);
    }

    public final synchronized void    setElementAt(Object expression, int row) {
        try {
            expressions.setElementAt(expression, row);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(e.toString());
        }
        fireTableRowsUpdated(row, row);
    }



    /**
     * Read a ExpressionTable from disk.
     * Note that no check are made on the validity of the contents.
     * @param file full path name of the file on disk.
     */
    public static ExpressionTable readFile(String file)
    {
        ExpressionTable result = new ExpressionTable(file);
        ObjectInputStream objectIn = null;
        try
        {
            objectIn = new UpgradingObjectInputStream
                                          (new FileInputStream(file), "org.renvivel.gasgano.",
                                                     "org.renvivel.gasgano.keyword.");

            // Replaces the empty Vector the constructor created. The path kept is the file read,
            // so a later writeFile overwrites it.
            result.expressions = (Vector) objectIn.readObject();
        }
        catch (ClassNotFoundException e)
        {
            if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
                System.out.println("Error reading file: " + file + " " + e.toString());
            // Missing classes or read errors give a null table, printed only when the
            // expression-and-rules debug flag is on.
            result = null;
        }
        catch (IOException e)
        {
             if (PropertyDB.getInstance().isDebug(PropertyDB.debugExpressionAndRules))
                System.out.println("Error reading file: " + file + " " + e.toString());
             result = null;
        }
        finally
        {
            // A failure while closing is ignored, so the table already read is still returned.
            try
            {
                if (objectIn != null)
                    objectIn.close();
            }
            catch (IOException e)
            {
            }
        }
        return result;
    }

    /**
     * Write the ExpressionTable to its table path.
     * Throw an IOException if the file cannot be written.
     */
    public void writeFile() throws IOException
    {
        // If the file cannot be opened this throws before the try, and no stream needs closing.
        ObjectOutputStream objectOut = new ObjectOutputStream(new FileOutputStream(getTablePath()));
        try
        {
            objectOut.writeObject(expressions);
        }
        finally
        {
            objectOut.close();
        }
    }
}
