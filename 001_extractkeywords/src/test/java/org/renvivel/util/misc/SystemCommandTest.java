package org.renvivel.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/**
 * The command runner the bulk copy and the scheduler's jobs rest on: output and exit status,
 * timeout, interrupt from another thread, and no output left over from an earlier command.
 */
public class SystemCommandTest {

  @Test
  public void runsInTheWorkingDirectoryAndKeepsOutputAndStatus() throws Exception {
    SystemCommand command = new SystemCommand(new File("/"), "ls -d .", 0L, "test");
    assertEquals(0, command.execute());
    assertEquals(".\n", command.getStandardOutputString());
    command.setCommandLine("ls /no/such/path");
    assertEquals("", command.getStandardOutputString());
    assertEquals(2, command.execute());
    assertEquals("", command.getStandardOutputString());
    assertEquals(true, command.getStandardErrorString().contains("/no/such/path"));
  }

  @Test
  public void timeoutAndInterruptEndTheCommand() throws Exception {
    final SystemCommand command = new SystemCommand(null, "sleep 20", 1L, "test");
    long start = System.currentTimeMillis();
    try {
      command.execute();
      fail("no timeout");
    } catch (TimeoutException e) {
      // expected
    }
    command.setTimeout(0);
    command.setCommandLine("sleep 20");
    new Thread() {
      public void run() {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // go on
        }
        command.interrupt();
      }
    }.start();
    try {
      command.execute();
      fail("not interrupted");
    } catch (InterruptedException e) {
      // expected
    }
    assertEquals(true, System.currentTimeMillis() - start < 10000);
  }
}
