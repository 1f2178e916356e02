package org.renvivel.gasgano.dfspipeline;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DFSPipelineEnvironmentTest {

    @Test
    public void seesWhetherTheSchedulerRuns() throws Exception {
        DFSPipelineEnvironment env = DFSPipelineEnvironment.getInstance();
        // A process whose command line names the scheduler's main class (another scheduler may
        // run on this machine as well, so only the positive case is checked).
        Process p = new ProcessBuilder("sh", "-c", "sleep 30", DFSPipelineEnvironment.RBS_MAIN_CLASS).start();
        try {
            assertTrue(env.isRBSRunning());
        } finally {
            p.destroy();
            p.waitFor();
        }
    }
}
