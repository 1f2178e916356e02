package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that reads objects written when their classes lived in
 * another package. A class that sits directly in the old package (e.g.
 * <code>oldPrefix + "Keyword"</code>) is loaded as <code>newPrefix + "Keyword"</code>;
 * classes of other packages, sub-packages of the old one included, are
 * loaded under their own names.
 */
public class UpgradingObjectInputStream extends ObjectInputStream {

    /** Package prefix (with its trailing dot) of the classes as written. */
    private String oldPrefix;

    /** Package prefix (with its trailing dot) of the classes now. */
    private String newPrefix;

    public UpgradingObjectInputStream(InputStream in, String oldPrefix, String newPrefix)
            throws IOException {
        super(in);
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
    }

    protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (name.startsWith(oldPrefix)) {
            String simpleName = name.substring(oldPrefix.length());
            if (simpleName.indexOf('.') < 0) {
                return Class.forName(newPrefix + simpleName, false,
                        UpgradingObjectInputStream.class.getClassLoader());
            }
        }
        return super.resolveClass(desc);
    }
}
