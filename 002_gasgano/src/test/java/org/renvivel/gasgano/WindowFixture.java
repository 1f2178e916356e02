/*
 * Starts the real main window for a test and drives it from the test thread. The constructor lays
 * out the data through TestData, writes a shell script that appends its arguments as one line to
 * out, points the viewer, script and custom menu settings at that script, and only then loads the
 * settings and calls main. Every Swing access goes through onEdt, and every wait through waitFor,
 * whose callables give null until their condition holds. select, pressTool and output are used in
 * that order: choose files, click a tool, then read what the script wrote.
 */
package org.renvivel.gasgano;

import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.properties.GasProp;

/**
 * The main window, started by its main on the files of TestData and the
 * given settings ("KEY=value"), whose viewer commands, scripts directory and
 * custom commands run a script that appends its arguments to the file
 * <code>out</code>.
 */
class WindowFixture {

    /**
     * The temporary root that holds data, scripts, rules, settings and out.
     */
    final File dir;
    /**
     * Canonical, so paths built from it match the ids the tree gives its file nodes.
     */
    final File data;
    /**
     * Created by the script's first run; it does not exist before then.
     */
    final File out;
    final File settings;
    final GasganoDisplay window;
    final DFSFileTreeTable table;

    WindowFixture(File dir, String... more) throws Exception {
        this.dir = dir;
        settings = TestData.make(dir);
        data = new File(dir, "data").getCanonicalFile();
        out = new File(dir, "out");
        File scripts = new File(dir, "scripts");
        scripts.mkdir();
        File script = new File(scripts, "args.sh");
        // echo "$@" writes all arguments on one line separated by spaces, so bias1.fits and
        // flat1.fits become the line bias1.fits flat1.fits.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" >> " + out + "\n").getBytes());
        script.setExecutable(true);

        // Starts from the settings that TestData wrote and adds the script-based commands to them.
        Properties p = new Properties();
        p.load(new FileInputStream(settings));
        p.setProperty("SCRIPTS_DIR", scripts.getPath());
        p.setProperty("KEYWORDLIST_DIR", dir.getPath());
        p.setProperty("FITS_TO_VIEWER", script + " -single");
        p.setProperty("FITS_VIEWER_TYPE", "Command");
        p.setProperty("CUBE_TO_VIEWER", script + " -cube");
        p.setProperty("CUBE_VIEWER_TYPE", "Command");
        p.setProperty("MENU_CUSTOM2", script + " -custom2");
        p.setProperty("MENU_CUSTOM2_LBL", "Copy them");
        p.setProperty("MENU_RETRIEVE", script + " -retrieve");
        // Loaded last, so each "KEY=value" in more replaces any value set above; the newline join
        // makes each entry its own property line.
        p.load(new StringReader(String.join("\n", more)));
        // The file has to be rewritten before GasProp reads it on the next line, or the window
        // would start without these settings.
        FileOutputStream os = new FileOutputStream(settings);
        p.store(os, null);
        os.close();
        GasProp.setProperties(new GasProp(settings));
        // main returns before the window is up, so the frame is looked for by polling.
        GasganoDisplay.main(new String[0]);
        window = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                // isShowing skips frames that exist but are not on screen.
                if (f instanceof GasganoDisplay && f.isShowing()) return (GasganoDisplay) f;
            }
            return null;
        });
        // Takes the first tree table inside the window's content pane.
        table = onEdt(() -> find(window.getContentPane(), DFSFileTreeTable.class).get(0));
    }

    /** Waits until the window has read the files. */
    void loaded() throws Exception {
        // Gives null until the model has stopped updating and holds at least one program.
        waitFor(() -> !DFSDataModel.getDataModel().isUpdating()
                       && DFSDataModel.getDataModel().getProgramCount() > 0 ? "" : null);
    }

    void close() throws Exception {
        onEdt(() -> {
            // Disposes every window in the JVM, including any dialogs the test opened, so the next
            // test starts with none.
            for (Window w : Window.getWindows()) w.dispose();
            return null;
        });
    }

    /** Selects the files of the data directory with these names. */
    void select(String... names) throws Exception {
        // The tree has no file rows until the model has read the data.
        loaded();
        List<String> ids = new ArrayList<String>();
        // Ids are full paths under the canonical data directory, the form that OBComponent.getId
        // is compared against.
        for (String name : names) ids.add(new File(data, name).getPath());
        Callable<TreePath[]> paths = () -> {
            List<TreePath> found = new ArrayList<TreePath>();
            for (int r = 0; r < table.getTree().getRowCount(); r++) {
                TreePath p = table.getTree().getPathForRow(r);
                Object node = p.getLastPathComponent();
                if (node instanceof OBComponent && ids.contains(((OBComponent) node).getId())) found.add(p);
            }
            // Gives null until there is at least one matching row per name.
            return (found.size() < ids.size()) ? null : found.toArray(new TreePath[0]);
        };
        waitFor(() -> {
            // getRowCount is read again on each pass, so rows that an expansion adds are expanded
            // in the same loop, down to the file nodes.
            for (int i = 0; i < table.getTree().getRowCount(); i++) table.getTree().expandRow(i);
            return paths.call();
        });
        // The table follows the expansion later, and would clear a selection made at once.
        onEdt(() -> {
            // The paths are looked up again on the event thread instead of reusing those found
            // while waiting.
            table.getTree().setSelectionPaths(paths.call());
            return null;
        });
    }

    /** Presses the toolbar button of this tooltip, not waiting for what it opens. */
    void pressTool(String tooltip) throws Exception {
        AbstractButton b = onEdt(() -> {
            for (AbstractButton button : find(window.getContentPane(), AbstractButton.class)) {
                if (tooltip.equals(button.getToolTipText())) return button;
            }
            throw new AssertionError("no button " + tooltip);
        });
        // doClick runs later on the event thread, so anything the button opens cannot hold up the
        // test thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The lines the script wrote, once it wrote n lines. */
    List<String> output(int n) throws Exception {
        return waitFor(() -> {
            // A missing out file counts as no lines yet.
            List<String> lines = out.exists() ? Files.readAllLines(out.toPath()) : new ArrayList<String>();
            // Returns every line once there are at least n; for example, output(1) after one run
            // gives that run's single line.
            return (lines.size() >= n) ? lines : null;
        });
    }

    String path(String name) {
        return new File(data, name).getPath();
    }
}
