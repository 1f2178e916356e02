package org.renvivel.gasgano.viewers;

import java.util.Vector;

/**
 * A program outside Gasgano that shows FITS files (images, tables or cubes).
 * The viewer's command is set before the files are displayed.
 */
public interface ExternalViewer {

    /**
     * Set the command that starts the viewer, as given in the settings
     * (FITS_TO_VIEWER, TFITS_TO_VIEWER or CUBE_TO_VIEWER), arguments included.
     *
     * @param command the viewer command.
     */
    public void setCommand(String command);

    /**
     * Show the files in the viewer.
     *
     * @param files the paths (Strings) of the files; leading and trailing
     *        blanks are ignored.
     * @throws ExternalViewerException if the viewer cannot be started.
     */
    public void displayFiles(Vector files) throws ExternalViewerException;
}
