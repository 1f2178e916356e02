package org.renvivel.gasgano.tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Utility class to execute external commands. This can be used to avoid writing
 * repetitive code for external command execution, and to standardize this
 * action.
 */

public class Exec {

    /**
     * Run external command.
     * 
     * @param command
     *            Command name
     * 
     * @return Command exit status
     */
    public static int runCommand(String command) {
        // Stays -1 when the command cannot be started or the wait is interrupted.
        int status = -1;
        String[] commandAndArgs = new String[3];

        String cleverCommand = cleverProcessCommand( command );

        // The string goes through "sh -c" so the shell parses it, including the "cd ... ;" prefix
        // cleverProcessCommand may add.
        commandAndArgs[0] = "sh";
        commandAndArgs[1] = "-c";
        commandAndArgs[2] = cleverCommand;

        try {
            Process process = Runtime.getRuntime().exec(commandAndArgs);
            // The command's output goes to this program's console, so a command that writes much
            // does not block on a full pipe.
            copyInBackground(process.getInputStream(), System.out);
            copyInBackground(process.getErrorStream(), System.err);
            try {
                process.waitFor();
                status = process.exitValue();
            }
            catch (InterruptedException ex) {
                System.out.println("Interrupted while executing: "
                        + ex.toString());
            }
            catch (IllegalThreadStateException ex) {
                System.out.println("Interrupted while executing: "
                        + ex.toString());
            }

        }
        catch (IOException ex) {
            System.out.println("Error executing command: " + ex.toString());
        }

        return status;
    }

    /**
     * Copy what a process writes to the given stream (null: drop it) in a thread of
     * its own, so that the process does not block on a full pipe.
     */
    public static Thread copyInBackground(final InputStream in, final PrintStream to) {
        Thread copier = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (to != null) {
                            to.write(buffer, 0, n);
                        }
                    }
                }
                catch (IOException ex) {
                    // The stream ends with the process.
                }
            }
        });
        copier.setDaemon(true);
        copier.start();
        return copier;
    }

    /**
     * Run external command and wait for it to finish.
     * 
     * @param command
     *            Command name
     * 
     * @return Exit status
     */
    public static int runCommandInBackground(String command) {
        // Behaves like runCommand: it also blocks until the process ends.
        int status = -1;
        String[] commandAndArgs = new String[3];

        String cleverCommand = cleverProcessCommand( command );

        commandAndArgs[0] = "sh";
        commandAndArgs[1] = "-c";
        commandAndArgs[2] = cleverCommand;

        try {
            Process process = Runtime.getRuntime().exec(commandAndArgs);
            copyInBackground(process.getInputStream(), System.out);
            copyInBackground(process.getErrorStream(), System.err);
            try {
                process.waitFor();
                status = process.exitValue();
            }
            catch (InterruptedException ex) {
                System.out.println("Interrupted while executing: "
                        + ex.toString());
            }
            catch (IllegalThreadStateException ex) {
                System.out.println("Interrupted while executing: "
                        + ex.toString());
            }

        }
        catch (IOException ex) {
            System.out.println("Error executing command: " + ex.toString());
        }
        return status;
    }

    /**
     * Change command to shortern parameter paths if possible. The command can be 
     * modified to run from the associated directory of files with the filenames 
     * instead of the full path. This allows for instance to run a cp command 
     * with filenames instead of the full paths. This can be used for any command if 
     * ALL the files are in the same directory, but will only be beneficial to move
     * and copy commands. 
     * 
     * @param command
     *            Command initially determined from properties
     * 
     * @return Processsed command running from the associated directory of the files
     */
    public static String cleverProcessCommand( String command )
    {
    	StringBuffer cleverCommand = new StringBuffer();
        
        boolean youCanDoItCleverly = true;
        boolean movingOrCopying = false;
        boolean lastParameter = false;
        File currentFile;
        String currentDir = null;
        
    	// Shortening is on unless the property is exactly "false".
    	if (PropertyDB.getInstance().getProperty("SHORTEN_FILES_PATH").equals("false"))
    	    return command;

        // Identify command
    	int endOfCommand = command.indexOf(' ');
    	
    	// A command with no space has no file arguments to shorten.
    	if (endOfCommand == -1)
    	{
    	    System.out.println("Could not identify command");
    	    return command; // Should not happen! 
    	}

    	String identifiedCommand = command.substring(0, endOfCommand);

    	// For mv and cp the last argument is the destination; it keeps its full path and is exempt
    	// from the same-directory check.
    	if (identifiedCommand.equals("mv") || identifiedCommand.equals("cp"))
    	    movingOrCopying = true;
    	    
        // iterate through each parameter to check if all files are in same directory
    	for( int index=endOfCommand; 
    	((index < command.length()-1) && (index != -1)); )
    	{
    	    int firstSpace = -1;
    	    String s = null;

    	    firstSpace = command.indexOf( ' ', index+1);

    	    
    	    if (firstSpace == -1) // we are at the end of the command 
    	    {
    	        s = command.substring(index+1, command.length());
    	        if (movingOrCopying == true) // the final parameter is a destination arg( exclude this final parameter from loop)
    	            lastParameter = true;
    	    }
    	    else
    	        s = command.substring( index+1, firstSpace);
    	    
    	    
   	        // check that file we are processing is a real file, first change subtring to a file
        	currentFile = new File(s).getAbsoluteFile();
        	// Any argument that is not an existing path, such as an option, leaves the whole
        	// command unchanged.
        	if (currentFile.exists() == false)
        	{
        	    return command; // not a file ==> dont process command
        	}
 
        	// take the first one we find as the reference directory
        	if (currentDir == null)
        	    currentDir = currentFile.getParent();

        	// check if current file is in same dir as the reference one
        	if ((!currentFile.getParent().equals(currentDir)) && (lastParameter == false)) 
        	    youCanDoItCleverly = false;


    	    // Append a blank space ONLY if we are not at last parameter (last arg is determined only if the command is
        	// a copy or a move) so only if movingOrCopying is true
    	    if (lastParameter == true) 
    	        cleverCommand.append(shellQuote(currentFile.getPath()));
    	    else
    	        cleverCommand.append(shellQuote(currentFile.getName()) + " ");
    	    
    	    index = firstSpace;
    	}
    		    
    		    
    	// For example "cp /a/x /a/y /b" becomes "cd '/a' ;  cp 'x' 'y' '/b'"; if the sources are
    	// spread over directories the original unquoted command is returned.
    	if ( youCanDoItCleverly == true) 
    	{
    	    cleverCommand.insert(0, "cd " + shellQuote(String.valueOf(currentDir)) + " ;  " + identifiedCommand + " ");

    	    return cleverCommand.toString();
    	}
    	else 
    	    return command;
    }

    /**
     * Quote a single word for the shell so that it is taken literally.
     * 
     * @param word
     *            the word to quote
     * 
     * @return the word enclosed in single quotes
     */
    private static String shellQuote(String word) {
        StringBuffer quoted = new StringBuffer("'");
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // Each quote becomes '\'' (close quote, escaped quote, reopen), so it's turns into
            // 'it'\''s'.
            if (c == '\'')
                quoted.append("'\\''");
            else
                quoted.append(c);
        }
        quoted.append('\'');
        return quoted.toString();
    }
    
    
    /**
     * Run an external shell command (see Sun JDK API).
     * 
     * @param command
     *            System shell command.
     * @param shellErrorMessages
     *            Vector for collecting shell error messages.
     * @param shellOutputMessages
     *            Vector for collecting shell output messages.
     * 
     * @return Shell exit code.
     */
    public static int shellCommand(String command, Vector shellErrorMessages,
            Vector shellOutputMessages) {

        // Runtime.exec(String) splits on whitespace with no shell, so quotes, pipes and
        // redirection are not interpreted. Both vectors are cleared first, and the result is only
        // ever 0 or 1.
        String line;
        BufferedReader errorStream;
        BufferedReader outputStream;
        Process process = null;
        int exitValue = 0;

        // prepare Vectors for string output
        shellErrorMessages.removeAllElements();
        shellOutputMessages.removeAllElements();

        try {
            // launch new process for command
            process = Runtime.getRuntime().exec(command);
        }
        catch (IOException ex) { // task could not be started
            System.err.println(ex.getMessage());
            shellErrorMessages.addElement(new String("shellCommand: IOException"));
            return 1;
        }

        // wait for process to complete or be interrupted, its output collected meanwhile so that
        // it does not block on a full pipe
        ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
        if (process != null) {
            try {
                Thread errorCopier = copyInBackground(process.getErrorStream(), new PrintStream(errorBytes));
                Thread outputCopier = copyInBackground(process.getInputStream(), new PrintStream(outputBytes));
                exitValue = process.waitFor();
                errorCopier.join();
                outputCopier.join();
            }
            catch (InterruptedException ex) { // process was interrupted
                System.err
                        .println("shellCommand: spawned subshell was interrupted");
                return 1;
            }

            try {
                // if exit status indicates an error, report error output
                if (exitValue != 0) {
                    errorStream = new BufferedReader(new InputStreamReader(
                            new ByteArrayInputStream(errorBytes.toByteArray())));

                    while ((line = errorStream.readLine()) != null)
                        shellErrorMessages.addElement(line);

                    return 1;
                    // otherwise report output produced by process
                }
                else {
                    outputStream = new BufferedReader(new InputStreamReader(
                            new ByteArrayInputStream(outputBytes.toByteArray())));

                    while ((line = outputStream.readLine()) != null)
                        shellOutputMessages.addElement(line);

                    return 0;
                }
            }
            catch (IOException ex) { // an I/O error occurred
                System.err.println("Exception occurred:");
                System.err.println(ex);
                shellErrorMessages.addElement(new String(
                        "IOException occurred"));
                return 1;
            }

        }
        else {
            // if process was somehow not allocated
            shellErrorMessages.addElement(new String(
                    "shellCommand: no RunTime process allocated"));
            return 1;
        }
    }
}
