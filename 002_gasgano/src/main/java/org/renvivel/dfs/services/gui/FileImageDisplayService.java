package org.renvivel.dfs.services.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.renvivel.dfs.services.ServiceException;

/**
 * The one place through which any part of the program asks for files to be
 * shown. The request is handed to the registered {@link FileImageDisplayHandler}
 * (in Gasgano the main window's tree control panel); errors are reported in a
 * message box next to the component that asked.
 */
public class FileImageDisplayService {

    /** Singleton instance. */
    private static FileImageDisplayService instance = null;

    /** The handler that does the work, null until one is registered. */
    private FileImageDisplayHandler handler = null;

    private FileImageDisplayService() {
    }

    /**
     * @return the only instance of this class.
     */
    public static synchronized FileImageDisplayService getInstance() {
        if (instance == null) {
            instance = new FileImageDisplayService();
        }
        return instance;
    }

    /**
     * Register the handler that shows the files; it replaces any earlier one.
     *
     * @param handler the handler, or null to remove it.
     */
    public synchronized void setFileImageDisplayHandler(FileImageDisplayHandler handler) {
        this.handler = handler;
    }

    /**
     * @return the registered handler, null if none.
     */
    public synchronized FileImageDisplayHandler getFileImageDisplayHandler() {
        return handler;
    }

    /**
     * Show the given files through the registered handler.
     *
     * @param parent the component asking; error messages are shown next to it.
     * @param files the ids (paths) of the files.
     * @param useImageViewer true to send the files to the image viewer, false
     *        only to locate them and raise the handler's window.
     * @return true if the handler carried out the request.
     */
    public boolean displayFile(Component parent, String[] files, boolean useImageViewer) {
        boolean isDone = false;
        FileImageDisplayHandler h = getFileImageDisplayHandler();

        if (h == null) {
            showError(parent, "No file display is available.");
        }
        else {
            try {
                isDone = h.displayFileImages(files, useImageViewer);
            } catch (ServiceException e) {
                showError(parent, "Could not display the file: " + e.getMessage());
            }
        }
        return isDone;
    }

    private void showError(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "File Display",
                                      JOptionPane.ERROR_MESSAGE);
    }
}
