package org.renvivel.gasgano.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A Hashtable whose keys and elements are kept in order, so that they can be
 * reached by position (elementAt, indexOf, getKeyAt) as the nodes of a tree.
 * The order is the order of the keys; a table created with
 * <code>SortedHashtable(true)</code> orders by the elements instead where they
 * are Comparable (the keys decide between equal or incomparable elements).
 * A table may carry a label, which is its <code>toString()</code>.
 * Two tables are equal only when they are the same object.
 */
public class SortedHashtable extends Hashtable {

    static final long serialVersionUID = 1L;

    /** The keys, in order. */
    private List sortedKeys = new ArrayList();

    /** Order by the elements rather than by the keys. */
    private boolean elementOrder = false;

    /** The label of this table, null if none. */
    private String label = null;

    public SortedHashtable() {
        super();
    }

    /**
     * @param elementOrder order by the (Comparable) elements instead of the keys
     */
    public SortedHashtable(boolean elementOrder) {
        super();
        this.elementOrder = elementOrder;
    }

    /**
     * @param label the label of this table, returned by toString()
     */
    public SortedHashtable(String label) {
        super();
        this.label = label;
    }

    /**
     * @param label the label of this table, returned by toString()
     * @param elementOrder order by the (Comparable) elements instead of the keys
     */
    public SortedHashtable(String label, boolean elementOrder) {
        this(label);
        this.elementOrder = elementOrder;
    }

    private int compare(Object key1, Object key2) {
        if (elementOrder) {
            Object e1 = super.get(key1);
            Object e2 = super.get(key2);
            if (e1 instanceof Comparable && e2 != null && e1.getClass() == e2.getClass()) {
                int result = ((Comparable) e1).compareTo(e2);
                if (result != 0) {
                    return result;
                }
            }
        }
        if (key1 instanceof Comparable && key1.getClass() == key2.getClass()) {
            return ((Comparable) key1).compareTo(key2);
        }
        return key1.toString().compareTo(key2.toString());
    }

    /** Position at which a key goes in the sorted key list. */
    private int insertionPoint(Object key) {
        int low = 0;
        int high = sortedKeys.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compare(sortedKeys.get(mid), key) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (old != null) {
            sortedKeys.remove(key);
        }
        sortedKeys.add(insertionPoint(key), key);
        return old;
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null) {
            sortedKeys.remove(key);
        }
        return old;
    }

    public synchronized void clear() {
        super.clear();
        sortedKeys.clear();
    }

    /** The keys, in order. */
    public synchronized Enumeration keys() {
        return Collections.enumeration(new ArrayList(sortedKeys));
    }

    /** The elements, in order. */
    public synchronized Enumeration elements() {
        List values = new ArrayList(sortedKeys.size());
        for (int i = 0; i < sortedKeys.size(); i++) {
            values.add(super.get(sortedKeys.get(i)));
        }
        return Collections.enumeration(values);
    }

    /**
     * Get the element at a position.
     *
     * @param index position, zero based
     * @return the element
     * @throws ArrayIndexOutOfBoundsException if there is no such position
     */
    public synchronized Object elementAt(int index) {
        return super.get(getKeyAt(index));
    }

    /**
     * Get the key at a position.
     *
     * @param index position, zero based
     * @return the key
     * @throws ArrayIndexOutOfBoundsException if there is no such position
     */
    public synchronized Object getKeyAt(int index) {
        if (index < 0 || index >= sortedKeys.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return sortedKeys.get(index);
    }

    /**
     * Get the position of an element (compared by identity).
     *
     * @param element the element
     * @return its position, -1 if the table does not hold it
     */
    public synchronized int indexOf(Object element) {
        for (int i = 0; i < sortedKeys.size(); i++) {
            if (super.get(sortedKeys.get(i)) == element) {
                return i;
            }
        }
        return -1;
    }

    /** The label given at construction, else the Hashtable text. */
    public synchronized String toString() {
        return (label != null) ? label : super.toString();
    }

    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
