/*
 * Writes a title line, a blank line and a fixed three-column table to the print writer set
 * beforehand, padding each cell to the width of its column. It returns false if no writer was set,
 * or if interrupt() was called while rows were being written.
 */
package org.renvivel.gasgano.tools;

import java.io.PrintWriter;

/**
 * A small fixed report, used to try the report viewer.
 */
public class TestReport extends Report {

    private PrintWriter out = null;

    private static final String[][] rows = {
        { "FILENAME",       "OBJECT",  "EXPTIME" },
        { "bias_0001.fits", "BIAS",    "0.0" },
        { "flat_0001.fits", "FLAT",    "12.5" },
        { "sci_0001.fits",  "NGC 253", "600.0" },
    };

    private static final int[] widths = { 16, 9, 8 };

    public void setPrintWriter(PrintWriter out) {
        this.out = out;
    }

    public boolean generateReport() {
        if (out == null) {
            return false;
        }
        out.println("Test Report");
        out.println();
        for (int i = 0; i < rows.length && !isInterrupted(); i++) {
            StringBuffer line = new StringBuffer();
            for (int j = 0; j < rows[i].length; j++) {
                line.append(rows[i][j]);
                // Pads with spaces up to the column width. For example, "BIAS" (4 characters) in
                // the 9-wide column gets 5 spaces, and "bias_0001.fits" (14) in the 16-wide column
                // gets 2. A cell as long as its width gets no space, so it touches the next cell.
                for (int k = rows[i][j].length(); k < widths[j]; k++) {
                    line.append(' ');
                }
            }
            // Trimming drops the padding after the last cell.
            out.println(line.toString().trim());
        }
        out.flush();
        // The flag is read again here, so an interrupt that arrives after the last row has been
        // written still yields false.
        return !isInterrupted();
    }

    public int[] getColumnWidths() {
        return widths;
    }
}
