package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is a set of file used in Services Lists. Unlike Sofs it can contain 
 * data files that are normaly ignored.<p>
 * This is an extension to a FileSelectionModel class  
 * providing an addFile() and removeFile() method that is used to manualy store and remove 
 * file in SOF lists.
 */

public class ServiceFileSet extends FileSelectionModel {

    /**
     * Holds File objects in insertion order, with no duplicates kept by addFile.
     */
    List files = new ArrayList();   
    
    @Override
    public Vector getFileList() {
        // As a side effect, files that no longer exist on disk are dropped from the set, so each
        // call can shrink it.
        Vector v = new Vector();
        // Remove files that have been deleted
        List newFiles = new ArrayList();
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            if (file.exists()) {
                v.add(file.getPath());
                newFiles.add(file);
            }
        }
        files = newFiles;
        return v;
    }
    
    
    public void addFile(File file) {
        // The file is removed first so that an equal File appears only once, and re-adding moves
        // it to the end.
        removeFile(file);
        files.add(file);
    }
    
    /**
     * Remove a file from set
     * 
     * @param file The file to remove
     */
    public void removeFile(File file) {
        // File.equals compares abstract paths, so different spellings of the same file count as
        // different entries.
        files.remove(file);
    }
}
