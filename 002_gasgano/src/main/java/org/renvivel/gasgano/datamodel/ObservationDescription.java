package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * Gives an <code>Observation</code> its description when it is created for a component.
 */
public interface ObservationDescription {

    public void setDescription(Observation observation, OBComponent obComponent);
}
