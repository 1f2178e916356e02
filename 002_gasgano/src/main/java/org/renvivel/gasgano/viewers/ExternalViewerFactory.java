package org.renvivel.gasgano.viewers;

import java.util.Vector;

/**
 * Creates the external viewers by type. The types are the names stored in the
 * settings FITS_VIEWER_TYPE, TFITS_VIEWER_TYPE and CUBE_VIEWER_TYPE, and offered
 * in the display preferences.
 */
public class ExternalViewerFactory {

    /** A viewer started as a command line with the files as arguments. */
    public static final String COMMAND_VIEWER = "Command";

    /** Singleton instance. */
    private static ExternalViewerFactory instance = null;

    private ExternalViewerFactory() {
    }

    /**
     * @return the only instance of this class.
     */
    public static synchronized ExternalViewerFactory getInstance() {
        if (instance == null) {
            instance = new ExternalViewerFactory();
        }
        return instance;
    }

    /**
     * @return the names (Strings) of the viewer types this factory creates.
     */
    public Vector getViewerTypes() {
        Vector types = new Vector();
        types.addElement(COMMAND_VIEWER);
        return types;
    }

    /**
     * Create a viewer of the given type.
     *
     * @param type one of the names returned by {@link #getViewerTypes}.
     * @return a new viewer, whose command is still to be set.
     * @throws ExternalViewerException if the type is unknown.
     */
    public ExternalViewer getExternalViewer(String type) throws ExternalViewerException {
        if (COMMAND_VIEWER.equals(type)) {
            return new CommandExternalViewer();
        }
        throw new ExternalViewerException("unknown viewer type '" + type + "'");
    }
}
