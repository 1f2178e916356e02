package org.renvivel.dfs.services.gui;

import org.renvivel.dfs.services.ServiceException;

/**
 * Implemented by the component that shows files for the
 * {@link FileImageDisplayService}: it locates the files and, when asked,
 * sends them to an image viewer.
 */
public interface FileImageDisplayHandler {

    /**
     * Show the given files.
     *
     * @param fileIds the ids (paths) of the files to show.
     * @param useImageViewer true to send the files to the image viewer, false
     *        only to locate them and raise the handler's window.
     * @return true if the request was carried out.
     * @throws ServiceException if the request cannot be carried out.
     */
    public boolean displayFileImages(String[] fileIds, boolean useImageViewer)
        throws ServiceException;
}
