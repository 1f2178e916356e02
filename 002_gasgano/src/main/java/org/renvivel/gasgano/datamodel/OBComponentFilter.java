package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * A filter of the components shown by a data model.
 */
public interface OBComponentFilter {

    /** @return true if the component passes the filter. */
    public boolean accept(OBComponent component);

    public String getDescription();
}
