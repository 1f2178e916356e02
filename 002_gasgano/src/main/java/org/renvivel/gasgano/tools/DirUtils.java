package org.renvivel.gasgano.tools;

import java.io.File;

/**
 * 
 * Directory utilities.
 * 
 */
public class DirUtils {

    /**
     * Convert path to an absolute path, if necessary. If already absolute,
     * return it unchanged.
     * 
     * @param path
     *            System path for which absolute pathname will be returned, if
     *            necessary
     * 
     * @return Absolute pathname
     */
    public static String convertAbsoluteDir(String path) {
        // Null yields an empty string; paths starting with the separator or "./" are returned as
        // given, and anything else, "../x" included, is placed under the user's home, so "data"
        // becomes "<home>/data".
        if (path == null)
            return new String("");
        // returns already absolute path
        if (path.startsWith(File.separator))
            return path;
        // returns unix relative to current path
        if (path.startsWith("./"))
            return path;

        // prepend user home dir to path
        return new String(System.getProperties().getProperty("user.home")
                + File.separator + path);
    }
}
