package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * A group of the files of an observation that share one intermediate
 * grouping value, or its calibration products. Its elements are the
 * <code>OBComponent</code>s of the group, keyed by their id.
 */
public class InterContainer extends SortedHashtable {

    private String id;

    public InterContainer(String id) {
        // Its files are in the order of an observation's own (e.g. by MJD-OBS).
        super(id, true);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return id;
    }
}
