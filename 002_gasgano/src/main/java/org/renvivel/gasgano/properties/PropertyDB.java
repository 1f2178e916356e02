package org.renvivel.gasgano.properties;

/**
 * The purpose og this class is to provide a central place to get and set
 * properties in a singleton fashion. The source is set once at initialization
 * time.
 */
public class PropertyDB {

    /**
     * Singleton instance
     */
    private static PropertyDB instance;

    /**
     * The source used to get and set properties.
     */
    private PropertySource source;

    /**
     * The debug level.
     */
    private int debugLevel = 0;

    /** Debug data model change events. */
    public static final int debugDataModelChange        = 1;

    /** Debug data model events. */
    public static final int debugDataModelEvent         = 2;

    /** Debug external commands events. */
    public static final int debugExternalCommands       = 3;

    /** Debug basename calculation. */
    public static final int debugBaseName               = 4;

    /** Debug timing. */
    public static final int debugTiming                 = 5;

    /** Debug event handling. */
    public static final int debugEvent                  = 6;

    /** Debug expression and rules parsing. */
    public static final int debugExpressionAndRules     = 7;

    /** Debug database commands. */
    public static final int debugDatabase               = 8;

    /** debug, debug everything */
    public static final int debugAll                    = 9;

    /**
     * Private constructor because this class is a singleton.
     */
    private PropertyDB() {
        // Do nothing
    }

    /**
     * Use this method to get the only instance of this class. If no instance
     * exists, it is created.
     * 
     * @return the only instance of this class.
     */
    public static PropertyDB getInstance() {
        // Created on first use; every later call returns the same object.
        if (instance == null) {
            instance = new PropertyDB();
        }
        return instance;
    }

    /**
     * Set the property source to be used later on.
     * 
     * @param source
     *            the source to use for finding properties
     */
    public void setPropertySource(PropertySource source) {
        // The source can be replaced at any time; a null source makes reads return null and writes
        // do nothing.
        this.source = source;
    }

    /**
     * The source set by setPropertySource, or null.
     */
    public PropertySource getPropertySource() {
        return source;
    }

    /**
     * Get a property with specified key.
     * 
     * @param key
     *            The property key.
     * 
     * @return The value, <code>null</code> if no property with this key
     *         found, or source is undefined.
     */
    public String getProperty(String key) {
        String value = null;
        // Without a source every lookup yields null.
        if (source != null) {
            value = source.getProperty(key);
        }
        return value;
    }

    /**
     * Set a property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     */
    public void setProperty(String key, String value) {
        // Without a source the value is silently dropped.
        if (source != null) {
            source.setProperty(key, value);
        }
    }

    /**
     * Is debugging enabled for the given level?
     * 
     * @param level
     *            the debug level to check for
     * 
     * @return true if debug is enabled, false otherwise
     */
    public boolean isDebug(int level) {
        boolean result = false;
        // Levels are not cumulative: level 3 enables only external-command output, not levels 1
        // and 2, while debugAll (9) enables every level. The default 0 matches none of the
        // constants.
        if ((getDebugLevel() == level) || (getDebugLevel() == debugAll)) {
            result = true;
        }
        return result;
    }

    /**
     * get the debug level
     * 
     * @return the debug level
     */
    public int getDebugLevel() {
        return debugLevel;
    }

    /**
     * Assign a new debug level
     * 
     * @param debugLevel
     *            the new debug level
     */
    public void setDebugLevel(int debugLevel) {
        // Any int is accepted; a value matching no debug constant turns off all output from
        // callers that use those constants.
        this.debugLevel = debugLevel;
    }


}
