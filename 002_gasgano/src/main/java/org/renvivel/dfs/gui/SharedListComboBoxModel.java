package org.renvivel.dfs.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.renvivel.dfs.util.SharedList;

/**
 * A combo box model over a SharedList: every combo box shows the one shared
 * list and follows its changes, while each keeps its own selection. An item
 * selected that the list does not hold yet is added to the list.
 */
public class SharedListComboBoxModel extends AbstractListModel
        implements ComboBoxModel, ListDataListener {

    static final long serialVersionUID = 1L;

    /** The shared list shown. */
    private SharedList list;

    /** The selected item of this model. */
    private Object selected = null;

    public SharedListComboBoxModel(SharedList list) {
        this.list = list;
        list.addListDataListener(this);
    }

    public int getSize() {
        return list.size();
    }

    public Object getElementAt(int index) {
        return (index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    public void setSelectedItem(Object item) {
        if (item != null && item.toString().length() > 0) {
            list.add(item);
        }
        if ((selected != null && !selected.equals(item)) || (selected == null && item != null)) {
            selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }
}
