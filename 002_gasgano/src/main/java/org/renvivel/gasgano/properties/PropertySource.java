package org.renvivel.gasgano.properties;

/**
 * A source of properties, as used by PropertyDB.
 */
public interface PropertySource {

    /**
     * Get a property.
     *
     * @param key the property key
     * @return the value, <code>null</code> if the key is not set
     */
    public String getProperty(String key);

    /**
     * Set a property.
     *
     * @param key the property key
     * @param value the property value
     * @return the previous value, <code>null</code> if there was none
     */
    public Object setProperty(String key, String value);
}
