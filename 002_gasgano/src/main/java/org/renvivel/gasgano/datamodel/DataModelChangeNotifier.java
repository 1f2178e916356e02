package org.renvivel.gasgano.datamodel;

import java.util.Vector;

/**
 * Keeps a list of <code>DataModelChangeListener</code>s and sends them events.
 * Listeners may add or remove listeners while they are told of an event. An
 * event fired while another is being sent is sent after it, so that a
 * listener never receives events of its own reaction in the middle of it.
 */
public class DataModelChangeNotifier {

    private Vector listeners = new Vector();
    private Vector pending = new Vector();
    private boolean firing = false;

    public void addDataModelChangeListener(DataModelChangeListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removeDataModelChangeListener(DataModelChangeListener l) {
        listeners.removeElement(l);
    }

    public void fireDataModelChangeEvent(DataModelEvent e) {
        pending.addElement(e);
        if (firing) {
            return;
        }
        firing = true;
        try {
            while (!pending.isEmpty()) {
                DataModelEvent next = (DataModelEvent) pending.remove(0);
                Object[] copy = listeners.toArray();
                for (int i = 0; i < copy.length; i++) {
                    // A listener removed by an earlier one is no longer told.
                    if (listeners.contains(copy[i])) {
                        ((DataModelChangeListener) copy[i]).dataModelChanged(next);
                    }
                }
            }
        } finally {
            firing = false;
        }
    }
}
