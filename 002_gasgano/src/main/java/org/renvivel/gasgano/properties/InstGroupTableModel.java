/*
 * Presents and edits the instrument grouping held in a GasProp as a table. Column 0 reads and
 * writes gpx.instruments, column 1 gpx.instrumentGrouping, and column 2 a per-row auto-numbering
 * flag kept only in this model. The two GasProp vectors are edited in place and used as parallel
 * lists indexed by row, so row inserts and removals touch both at the same index. Every accessor
 * reads gpx, which loadProperties sets, and the constructor calls it first.
 */
package org.renvivel.gasgano.properties;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * An instrument grouping table model.
 */
public class InstGroupTableModel extends PropertyTableModel {
    private GasProp         gpx                 = null;

    private String[]        menuLabels          = new String[4];

    private String[]        menuCommands        = new String[4];

    /**
     * One flag per row, sized from the instrument count at load time and all false then; it is not
     * written into gpx, and callers read it through getNumbering.
     */
    private Boolean[]       numbering           = null;

    /**
     * Create a new table model for the instrument grouping property.
     * 
     * @param prop
     *            Gasgano property set
     */
    public InstGroupTableModel(GasProp prop) {
        loadProperties(prop);
    }

    /**
     * Load properties from the Gasgano properties.
     * 
     * @param gpx
     *            Gasgano properties
     */
    public void loadProperties(GasProp gpx) {
        this.gpx = gpx;

        // An empty instrument list first gets one blank row, so the table has a row to edit and
        // numbering below gets length 1.
        if (this.gpx.instruments.size() == 0)
            insertRow(0);
        numbering = new Boolean[this.gpx.instruments.size()];

        for (int i = 0; i < gpx.instruments.size(); i++) {
            numbering[i] = new Boolean(false);
        }

        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return gpx.instruments.size();
    }

    public int getColumnWidth(int column) {
        if ((column == 0) || (column == 2))
            return 20;
        return 50;
    }

    public Object getValueAt(int row, int column) {
        Object value = null;

        if (column == 0)
            value = gpx.instruments.elementAt(row);

        if (column == 1)
            value = gpx.instrumentGrouping.elementAt(row);

        if (column == 2)
            value = numbering[row];

        return value;
    }

    public boolean isCellEditable(int row, int column) {
        // The column 2 flag can be edited only for a row whose grouping string is non-empty; every
        // other cell is editable.
        if ((column == 2) && (gpx.instrumentGrouping.elementAt(row).equals("")))
            return false;
        return true;
    }

    public String getColumnName(int column) {
        String name = null;

        if (column == 0)
            name = "instrument";

        if (column == 1)
            name = "keyword(s) defining group";

        if (column == 2)
            name = "auto-num.";

        return name;
    }

    public void setValueAt(Object value, int row, int column) {
        switch (column) {
        case 0:
            gpx.instruments.setElementAt(value, row);
            break;
        case 1:
            // ';' is accepted as a separator as well as ','
            String s = ((String) value).replace(';', ',');
            // Example: "A; B,,C" becomes "A, B,,C" and splits into "A", " B", "", "C"; the empty
            // piece is skipped and the others are trimmed before Keyword.validName checks them,
            // stopping at the first rejected name.
            String[] ss = s.split(",");
            boolean ok = true;
            int i = 0;
            while (ok && i < ss.length) {
                // ignore empty entries, i.e. (a,,b,,c) is same as (a,b,c)
                String kName = ss[i++].trim();
                if (kName.length() > 0)
                    ok = Keyword.validName(kName);
            }
            // Only a list whose names all pass is stored, as the ';'-converted string s,
            // untrimmed; a rejected edit keeps the old value and gives no message.
            if (ok)
                gpx.instrumentGrouping.setElementAt(s, row);
            break;
        case 2:
            numbering[row] = (Boolean) value;
            break;
        }
    }

    /**
     * Reporting Boolean for column 2 lets a JTable draw that column as a check box; an unknown
     * column gives null.
     */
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
            type = Boolean.class;
            break;
        }

        return type;
    }

    public void removeRow(int row) {
        // Vector.removeElementAt throws ArrayIndexOutOfBoundsException for a row outside the list;
        // that case is reported only in debug mode.
        try {
            gpx.instruments.removeElementAt(row);
            gpx.instrumentGrouping.removeElementAt(row);
            fireTableStructureChanged();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Ignore but print out in debug mode
            if (isDebug()) {
                System.out.println("GasPropEditor: array out of bound");
            }
        }
    }

    public void insertRow(int row) {
        try {
            // Both vectors get an empty string at the same index so they stay aligned; a row past
            // the end throws ArrayIndexOutOfBoundsException, caught below.
            gpx.instruments.insertElementAt("", row);
            gpx.instrumentGrouping.insertElementAt("", row);
            fireTableStructureChanged();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Ignore but print out in debug mode
            if (isDebug()) {
                System.out.println("GasPropEditor: array out of bound");
            }
        }
    }

    public Boolean[] getNumbering() {
        return numbering;
    }

    public void setNumbering(Boolean[] numbering) {
        this.numbering = numbering;
    }

    /**
     * main (for test purposes only).
     * 
     * @param args
     *            (unused)
     */
    public static void main(String[] args) {
        // Prints how String.split treats sample lists: trailing empty pieces are dropped, so
        // "1,,t2,  ,t3,t456,7," yields seven pieces, "," yields none, and "" yields one empty
        // piece.
        String s = "1,2,3,456,7";
        System.out.println("\n<<<" + s + ">>>\n");
        String[] ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
        s = "1, 2, 3  , 456 ,7";
        System.out.println("\n<<<" + s + ">>>\n");
        ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
        s = "1,,t2,  ,t3,t456,7,";
        System.out.println("\n<<<" + s + ">>>\n");
        ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
        s = "1";
        System.out.println("\n<<<" + s + ">>>\n");
        ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
        s = ",";
        System.out.println("\n<<<" + s + ">>>\n");
        ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
        s = "";
        System.out.println("\n<<<" + s + ">>>\n");
        ss = s.split(",");
        for (int i = 0; i < ss.length; i++) {
            System.out.println("<" + ss[i] + ">");
        }
    }
}
