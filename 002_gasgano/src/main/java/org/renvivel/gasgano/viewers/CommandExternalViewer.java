/*
 * Starts an external viewer from the configured command line. The command is split into words, the
 * trimmed text of each file is appended as a further argument, and the viewer is started as a
 * process. The method returns without waiting for the viewer to finish, and both of its output
 * streams are handed to Exec. setCommand must come first; a null or blank command makes
 * displayFiles throw.
 */
package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.Exec;

/**
 * A viewer started as a command line: the command's words followed by the
 * paths of the files. Gasgano does not wait for the viewer, whose output is
 * discarded.
 */
public class CommandExternalViewer implements ExternalViewer {

    private String command = null;

    public void setCommand(String command) {
        this.command = command;
    }

    public void displayFiles(Vector files) throws ExternalViewerException {
        List<String> commandLine = new ArrayList<String>();

        if (command == null || command.trim().equals("")) {
            throw new ExternalViewerException("no viewer command is set");
        }
        // The split is on whitespace only, and quotes are not honoured. "viewer -zoom 2" gives
        // three words, and a quoted path containing a blank is split apart.
        StringTokenizer words = new StringTokenizer(command);
        while (words.hasMoreTokens()) {
            commandLine.add(words.nextToken());
        }
        for (int i = 0; i < files.size(); i++) {
            commandLine.add(files.elementAt(i).toString().trim());
        }

        if (PropertyDB.getInstance().isDebug(PropertyDB.debugExternalCommands)) {
            System.out.println("Viewer: " + commandLine);
        }

        try {
            // Passing an array to exec keeps each file path a single argument, even when it holds
            // blanks.
            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
            Exec.copyInBackground(process.getInputStream(), null);
            Exec.copyInBackground(process.getErrorStream(), null);
        } catch (IOException e) {
            // get(0) is safe to call because the blank-command check above leaves at least one
            // word.
            throw new ExternalViewerException("cannot start " + commandLine.get(0)
                                              + ": " + e.getMessage(), e);
        }
    }
}
