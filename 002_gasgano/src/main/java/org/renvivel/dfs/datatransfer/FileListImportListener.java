package org.renvivel.dfs.datatransfer;

/**
 * Listener of the file lists imported into a component.
 */
public interface FileListImportListener {

    public void importFileListEvent(FileListEvent e);
}
