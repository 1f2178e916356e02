package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;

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

        ProcessBuilder pb = new ProcessBuilder(commandLine);
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            pb.start();
        } catch (IOException e) {
            throw new ExternalViewerException("cannot start " + commandLine.get(0)
                                              + ": " + e.getMessage(), e);
        }
    }
}
