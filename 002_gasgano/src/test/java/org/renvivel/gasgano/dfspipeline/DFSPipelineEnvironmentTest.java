package org.renvivel.gasgano.dfspipeline;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RBS label follows a scheduler that runs in daemon mode; single-pass and
 * named-RB runs (by option or by configuration file) do not count.
 */
public class DFSPipelineEnvironmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Is a process with this command line (after the main class) seen as the daemon? */
    private boolean daemon(String... options) throws Exception {
        String[] command = new String[4 + options.length];
        command[0] = "sh";
        command[1] = "-c";
        command[2] = "sleep 30";
        command[3] = DFSPipelineEnvironment.RBS_MAIN_CLASS;
        System.arraycopy(options, 0, command, 4, options.length);
        Process p = new ProcessBuilder(command).start();
        try {
            return DFSPipelineEnvironment.isRBSDaemon(p.toHandle());
        } finally {
            p.destroy();
            p.waitFor();
        }
    }

    @Test
    public void seesTheSchedulerInDaemonMode() throws Exception {
        File daemonConfig = tmp.newFile("daemon.properties");
        File singlePassConfig = tmp.newFile("single.properties");
        Files.write(singlePassConfig.toPath(), "rbs.single.pass.mode = true\n".getBytes());

        assertEquals(true, daemon("-c", daemonConfig.getPath()));
        assertEquals(false, daemon("--single-pass"));
        assertEquals(false, daemon("-n", "a.rb"));
        assertEquals(false, daemon("--config", singlePassConfig.getPath()));
    }
}
