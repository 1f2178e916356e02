package org.renvivel.dfs.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list of strings that several views share, for instance the keywords that
 * several combo boxes offer. An entry is held once; the list can keep itself
 * sorted. Views listen for changes with a ListDataListener.
 */
public class SharedList {

    /** The entries. */
    private Vector entries;

    /** Keep the entries sorted? */
    private boolean sortList = false;

    /** The listeners. */
    private EventListenerList listeners = new EventListenerList();

    public SharedList() {
        entries = new Vector();
    }

    /**
     * @param capacity initial capacity of the list
     */
    public SharedList(int capacity) {
        entries = new Vector(capacity);
    }

    /**
     * Keep the list sorted (by the entries' text) or in the order of adding.
     */
    public synchronized void setSortList(boolean sortList) {
        this.sortList = sortList;
        if (sortList) {
            sort();
            fireChanged(0, Math.max(0, entries.size() - 1));
        }
    }

    /**
     * Add an entry, unless the list already holds it.
     */
    public void add(Object o) {
        int index;
        synchronized (this) {
            if (o == null || entries.contains(o)) {
                return;
            }
            entries.addElement(o);
            if (sortList) {
                sort();
            }
            index = entries.indexOf(o);
        }
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index);
        Object[] l = listeners.getListenerList();
        for (int i = l.length - 2; i >= 0; i -= 2) {
            ((ListDataListener) l[i + 1]).intervalAdded(e);
        }
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized Object get(int index) {
        return entries.elementAt(index);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(ListDataListener.class, l);
    }

    private void sort() {
        Collections.sort(entries, new Comparator() {
            public int compare(Object a, Object b) {
                return a.toString().compareTo(b.toString());
            }
        });
    }

    private void fireChanged(int from, int to) {
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, from, to);
        Object[] l = listeners.getListenerList();
        for (int i = l.length - 2; i >= 0; i -= 2) {
            ((ListDataListener) l[i + 1]).contentsChanged(e);
        }
    }
}
