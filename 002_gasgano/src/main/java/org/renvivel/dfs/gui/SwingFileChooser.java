package org.renvivel.dfs.gui;

import javax.swing.JFileChooser;

/**
 * The file chooser of the DFS tools: a Swing JFileChooser opening on a given
 * directory (the user's home directory when none is given).
 */
public class SwingFileChooser extends JFileChooser {

    static final long serialVersionUID = 1L;

    public SwingFileChooser() {
        super();
    }

    /**
     * @param dir the directory to open on; null for the user's home directory
     */
    public SwingFileChooser(String dir) {
        super(dir);
    }
}
