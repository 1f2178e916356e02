package org.renvivel.gasgano.datamodel;

/**
 * An event telling the listeners of a data model (or of a component) that
 * a file, program, observation, directory or telescope was added or deleted.
 * <code>getFile()</code> is the object that changed.
 */
public class DataModelEvent {

    public static final int FILE_ADDED          = 0;
    public static final int FILE_DELETED        = 1;
    public static final int OBSERVATION_ADDED   = 2;
    public static final int OBSERVATION_DELETED = 3;
    public static final int PROGRAM_ADDED       = 4;
    public static final int PROGRAM_DELETED     = 5;
    public static final int DIRECTORY_ADDED     = 6;
    public static final int DIRECTORY_DELETED   = 7;
    public static final int TELESCOPE_ADDED     = 8;
    public static final int TELESCOPE_DELETED   = 9;

    private int event;
    private Object file;

    /**
     * @param event one of the constants of this class.
     * @param file the object that was added or deleted.
     */
    public DataModelEvent(int event, Object file) {
        this.event = event;
        this.file = file;
    }

    public int getEvent() {
        return event;
    }

    public Object getFile() {
        return file;
    }
}
