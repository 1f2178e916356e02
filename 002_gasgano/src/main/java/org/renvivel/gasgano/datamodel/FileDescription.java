package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * Description factory of the components: it sets the description of a
 * database component and is told when a component is classified again.
 */
public interface FileDescription {

    public void setDescription(DBOBComponent component);

    public void classificationChanged(OBComponent component);
}
