package org.renvivel.gasgano.datamodel.filesystem;

import java.util.Vector;

/**
 * A set of files chosen for a job, such as the set of frames (SOF) given to
 * a recipe.
 */
public abstract class FileSelectionModel {

    /**
     * @return the paths (Strings) of the files in the set.
     */
    public abstract Vector getFileList();
}
