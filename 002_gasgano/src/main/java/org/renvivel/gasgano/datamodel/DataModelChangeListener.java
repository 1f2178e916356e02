package org.renvivel.gasgano.datamodel;

/**
 * Listener of the changes of a data model or of a component.
 */
public interface DataModelChangeListener {

    public void dataModelChanged(DataModelEvent e);
}
