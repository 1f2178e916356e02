package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;

import org.renvivel.gasgano.tools.BaseName;

/**
 * A file of the data flow system, known by its path, with a read status.
 * The status is one of:
 * <ul>
 * <li> 0: not read yet;
 * <li> 1: the file was not found;
 * <li> 2: the file could not be read, or is invalid;
 * <li> 3: the file was read;
 * <li> 4: the file was read, but does not pass the file filter.
 * </ul>
 */
public abstract class DFSFile {

    /** Texts of the status codes. */
    private static final String[] statusText = {
        "Not read", "File not found", "Read error", "OK", "Filtered"
    };

    /** The read status. */
    private int status = 0;

    /** Last-modified time of the file when it was last read, -1 if never read. */
    private long lastRead = -1;

    /**
     * The path of the file.
     */
    public abstract File getPath();

    /**
     * Read the file and return the new status.
     */
    public abstract int readData();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The status as a text.
     */
    public String getStringStatus() {
        return (status >= 0 && status < statusText.length)
                ? statusText[status] : "Unknown status " + status;
    }

    /**
     * The name part of the path.
     */
    public String getFileName() {
        return getPath().getName();
    }

    /**
     * The path as a string.
     */
    public String getPathString() {
        return getPath().getPath();
    }

    /**
     * The base name of the file, which links raw files, products and the text
     * files and reduction blocks that belong to them.
     */
    public String getBaseName() {
        return BaseName.extractBaseName(getPathString());
    }

    /**
     * Remember that the file has just been read.
     */
    public void dataRefreshed() {
        lastRead = getPath().lastModified();
    }

    /**
     * Must the file be read (again)? True if it was never read or has changed
     * since it was read.
     */
    public boolean dataRefreshRequired() {
        return (lastRead == -1) || (getPath().lastModified() != lastRead);
    }
}
