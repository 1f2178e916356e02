package org.renvivel.dfs.datatransfer;

import java.util.List;

/**
 * A list of files transferred to a component, e.g. dropped on it.
 */
public class FileListEvent {

    private List fileList;

    /**
     * @param fileList the <code>java.io.File</code>s
     */
    public FileListEvent(List fileList) {
        this.fileList = fileList;
    }

    public List getFileList() {
        return fileList;
    }
}
