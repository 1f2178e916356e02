package org.renvivel.util.misc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Runs an external command and keeps its exit status, standard output and standard error.
 * <p>
 * The command line is split at white space into the program and its arguments, with no shell in
 * between. The command runs in the working directory (the current one when null), within the
 * timeout in seconds (0 for none). One instance may be reused: setCommandLine() and execute()
 * clear the previous output, so the output strings always belong to the latest command and are
 * never null. interrupt() may be called from another thread: it ends the running command and
 * makes execute() throw InterruptedException; called before execute() starts the command, it
 * keeps the command from running.
 */
public class SystemCommand {

  static final Logger logger = Logger.getLogger(SystemCommand.class);
  private static final String classLogName = "SystemCommand";

  private File d_workingDirectory;
  private String d_commandLine;
  private long d_timeout;
  private String d_name;

  private int d_exitStatus;
  private String d_standardOutput = "";
  private String d_standardError = "";

  /** Guards d_process and d_interrupted, shared with interrupt(). */
  private final Object d_lock = new Object();
  private Process d_process;
  private boolean d_interrupted;

  public SystemCommand() {
    this(null, "", 0L, classLogName);
  }

  /**
   * @param workingDirectory directory the command runs in; null for the current one
   * @param commandLine the command line
   * @param timeout timeout in seconds; 0 for none
   * @param name name used in log messages
   */
  public SystemCommand(File workingDirectory, String commandLine, long timeout, String name) {
    d_workingDirectory = workingDirectory;
    d_commandLine = commandLine;
    d_timeout = timeout;
    d_name = name;
  }

  /**
   * Sets the command line, and clears the previous output, exit status and interrupt request.
   */
  public void setCommandLine(String commandLine) {
    synchronized (d_lock) {
      d_commandLine = commandLine;
      d_interrupted = false;
      clearResults();
    }
  }

  public void setWorkingDirectory(File workingDirectory) {
    d_workingDirectory = workingDirectory;
  }

  /**
   * @param timeout timeout in seconds; 0 for none
   */
  public void setTimeout(long timeout) {
    d_timeout = timeout;
  }

  private void clearResults() {
    d_exitStatus = 0;
    d_standardOutput = "";
    d_standardError = "";
  }

  /**
   * Runs the command and waits for it to end.
   *
   * @return the exit status
   * @throws IllegalStateException if the command line is blank
   * @throws IOException if the command cannot be started
   * @throws InterruptedException if interrupt() was called, or the calling thread was interrupted
   * @throws TimeoutException if the command ran longer than the timeout; it is then ended
   */
  public int execute() throws IOException, InterruptedException, TimeoutException {
    final String methodLogName = classLogName + "::execute() [" + d_name + "]";
    List<String> command = new ArrayList<String>();
    StringTokenizer tokens = new StringTokenizer(d_commandLine == null ? "" : d_commandLine);
    while (tokens.hasMoreTokens()) {
      command.add(tokens.nextToken());
    }
    if (command.isEmpty()) {
      throw new IllegalStateException(methodLogName + " - the command line is blank.");
    }
    clearResults();
    ProcessBuilder builder = new ProcessBuilder(command);
    if (d_workingDirectory != null) {
      builder.directory(d_workingDirectory);
    }
    Process process;
    synchronized (d_lock) {
      if (d_interrupted) {
        throw new InterruptedException(methodLogName + " - interrupted before start.");
      }
      process = builder.start();
      d_process = process;
    }
    logger.debug(methodLogName + " - started [" + d_commandLine + "].");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    Thread outReader = reader(process.getInputStream(), out);
    Thread errReader = reader(process.getErrorStream(), err);
    boolean finished = false;
    try {
      process.getOutputStream().close();
      if (d_timeout > 0) {
        finished = process.waitFor(d_timeout, TimeUnit.SECONDS);
      } else {
        process.waitFor();
        finished = true;
      }
    } finally {
      boolean interrupted;
      synchronized (d_lock) {
        d_process = null;
        interrupted = d_interrupted;
      }
      if (!finished || interrupted) {
        kill(process);
      }
      // Readers of a killed command may wait on pipes still held by orphaned children.
      long wait = finished && !interrupted ? 0 : 1000;
      outReader.join(wait);
      errReader.join(wait);
      synchronized (out) {
        d_standardOutput = out.toString();
      }
      synchronized (err) {
        d_standardError = err.toString();
      }
    }
    synchronized (d_lock) {
      if (d_interrupted) {
        throw new InterruptedException(methodLogName + " - command interrupted.");
      }
    }
    if (!finished) {
      throw new TimeoutException(methodLogName + " - timeout of " + d_timeout + " s exceeded.");
    }
    d_exitStatus = process.exitValue();
    logger.debug(methodLogName + " - exit status [" + d_exitStatus + "].");
    return d_exitStatus;
  }

  private static void kill(Process process) {
    Iterator<ProcessHandle> descendants = process.descendants().iterator();
    while (descendants.hasNext()) {
      descendants.next().destroyForcibly();
    }
    process.destroyForcibly();
  }

  private static Thread reader(final InputStream in, final ByteArrayOutputStream sink) {
    Thread t = new Thread(new Runnable() {
      public void run() {
        byte[] buffer = new byte[8192];
        try {
          int n;
          while ((n = in.read(buffer)) > 0) {
            synchronized (sink) {
              sink.write(buffer, 0, n);
            }
          }
        } catch (IOException e) {
          // the stream ends with the process
        }
      }
    });
    t.setDaemon(true);
    t.start();
    return t;
  }

  /**
   * Ends the running command from another thread; execute() then throws InterruptedException.
   */
  public void interrupt() {
    synchronized (d_lock) {
      d_interrupted = true;
      if (d_process != null) {
        kill(d_process);
      }
    }
  }

  public int getExitStatus() {
    return d_exitStatus;
  }

  /**
   * @return the standard output of the latest command; empty, never null, before it ran
   */
  public String getStandardOutputString() {
    return d_standardOutput;
  }

  /**
   * @return the standard error output of the latest command; empty, never null, before it ran
   */
  public String getStandardErrorString() {
    return d_standardError;
  }
}
