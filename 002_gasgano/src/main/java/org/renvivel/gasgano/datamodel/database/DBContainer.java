package org.renvivel.gasgano.datamodel.database;

import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Container of objects. Can be either complete or containing advisory data
 * only. This is needed for Database connections.
 */
public class DBContainer extends SortedHashtable {

    private DBContainer father = null;
    private int filesCount = 0;
    private String desc = null;
    /**
     * Defaults to 'a', which matches none of isProgram, isTelescope or isObservation.
     */
    private char containerType = 'a';

    /**
     * Create a container with unspecified type ('a');
     */
    public DBContainer() {
        super();
    }

    /**
     * Create a labeled empty typed container.
     *
     * @param type Type of this container:
     * <ul>
     * <li> 'p': a program container;
     * <li> 't': a telescope container;
     * <li> 'o': an observation container;
     * <li> 'a': whatever.
     * </ul>
     * @param desc Label for this container.
     */
    public DBContainer(char type, String desc) {
        // The label goes to the superclass and is read back by getId. setDescription starts it
        // equal to the id, so toString and getId agree until the description is changed.
        super(desc);
        setDescription(desc);
        containerType = type;
    }

    /**
     * Determine the father of this container.
     *
     * @param father The father of this container.
     */
    public void setFather(DBContainer father) {
        this.father = father;
    }

    /**
     * Get the father of this container.
     *
     * @return The father of this container.
     */
    public DBContainer getFather() {
        return father;
    }

    /**
     * Query the container type.
     *
     * @return true if the container is a program container.
     */
    public boolean isProgram() {
        if (containerType == 'p') return true;

        return false;
    }

    /**
     * Query the container type.
     *
     * @return true if the container is a telescope container.
     */
    public boolean isTelescope() {
        if (containerType == 't') return true;

        return false;
    }

    /**
     * Query the container type.
     *
     * @return true if the container is an observation container.
     */
    public boolean isObservation() {
        if (containerType == 'o') return true;

        return false;
    }

    /**
     * Set a name for this container. This can be a label for displaying the
     * container. This description is different from the container id. For
     * example, a program container can be described with a PI name.
     *
     * @param desc Description for this container.
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * Get the description of this container.
     *
     * @return the desc String
     */
    public String toString() {
        // Null for containers built with the no-argument constructor, since nothing sets desc
        // there.
        return desc;
    }

    /**
     * Get the ID of this container.
     *
     * @return the id String.
     */
    public String getId() {
        return super.toString();
    }

    /**
     * Set a container size that is different from the real size. This can be
     * useful if containers do not actually store the desired entries, but only
     * their count. As an example, this can be used for containers with unknown
     * content.
     *
     * @param val Virtual size of the container.
     */
    public void setVirtualSize(int val) {
        filesCount = val;
    }

    /**
     * Get the size of this container. If a virtual size is specified using
     * {@link #setVirtualSize}, this method returns the virtual size only if
     * greater than the real size. Otherwise, it returns the real size of
     * the container.
     */
    public int  virtualSize() {
        // Returns the larger of the virtual and real sizes. A virtual size of 120 with 3 stored
        // entries gives 120; the default virtual size 0 with 3 entries gives 3.
        if (filesCount < super.size())
            return super.size();

        return filesCount;
    }
}
