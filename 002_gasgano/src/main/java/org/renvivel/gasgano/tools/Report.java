package org.renvivel.gasgano.tools;

import java.io.PrintWriter;

/**
 * A report that writes a text table to a PrintWriter. It is run by
 * ReportRunner and shown by ReportViewer.
 */
public abstract class Report {

    /** Set by interrupt(); a report may check it while generating. */
    protected volatile boolean interrupted = false;

    /**
     * Generate the report on the print writer.
     *
     * @return true if the report was generated
     */
    public abstract boolean generateReport();

    /** Set the print writer the report is written to. */
    public abstract void setPrintWriter(PrintWriter out);

    /** The widths of the report's columns, in characters. */
    public abstract int[] getColumnWidths();

    /** Ask a running report to stop. */
    public void interrupt() {
        interrupted = true;
    }

    /** Has the report been asked to stop? */
    public boolean isInterrupted() {
        return interrupted;
    }
}
