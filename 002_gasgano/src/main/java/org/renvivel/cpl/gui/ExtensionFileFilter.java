package org.renvivel.cpl.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files whose name ends
 * with one extension.
 */
public class ExtensionFileFilter extends FileFilter {

    private String extension;
    private String description;

    /**
     * @param extension the extension, with its dot (e.g. ".so").
     * @param description the text shown for this filter.
     */
    public ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(extension);
    }

    public String getDescription() {
        return description + " (*" + extension + ")";
    }
}
